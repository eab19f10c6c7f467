/*
 * Starts an SbServer on port 8082 with a fixed server directory by passing command-line style
 * arguments to SbServer.main; any exception is only printed.
 */
package belroria.server;

import sb.sbserver.SbServer;

public class SbServerStarter {

    public static void main(String [] args) {
        try {
            String[] sbArgs = { "-serverdir=/dev/local/belroria2/web",
                    "-port=8082"};
            SbServer.main(sbArgs);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
