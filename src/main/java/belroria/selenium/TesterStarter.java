/*
 * Launches the Swing JUnit runner with the given arguments, printing any exception.
 */
package belroria.selenium;

import junit.swingui.TestRunner;

public class TesterStarter {
    public static void main(String[] argv)  {
        try {
            TestRunner.main(argv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
