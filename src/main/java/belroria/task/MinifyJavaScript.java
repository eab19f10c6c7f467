/*
 * Ant task that minifies one JavaScript file by running the YUI Compressor jar in a separate java
 * process. The output is written beside the source with a -min.js suffix. The work is skipped when
 * that output exists and is not older than the source.
 */
package belroria.task;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class MinifyJavaScript extends Task {

    private String source;

    public void setFile1(String source) {
        this.source = source;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.apache.tools.ant.Task#execute()
     */
    public void execute() throws BuildException {
        if (this.source == null) {
            throw new BuildException("source  must be set");
        }
        try {
            File sourceFile = new File(source);

            String p = sourceFile.getPath();
            // Cuts the path at the first .js, so scripts/app.js gives scripts/app-min.js; a path
            // without .js makes indexOf return -1, so substring throws and the build fails.
            int ip = p.indexOf(".js");
            File destFile = new File(p.substring(0, ip) + "-min.js");

            boolean doIt = !destFile.exists()
                    || sourceFile.lastModified() > destFile.lastModified();
            if (doIt) {
                String cmd = "java -jar tools/yuicompressor-2.3.1/build/yuicompressor-2.3.1.jar -o "
                        + destFile.getPath()
                        + " "
                        + sourceFile.getPath()
                        + " --charset utf-8";

                log("Compressing: " + sourceFile.getPath() + " into: "
                        + destFile.getPath());

                Runtime rt = Runtime.getRuntime();
                Process proc = rt.exec(cmd);
                int exitVal = proc.waitFor();
                
                if (exitVal != 0) {
                	throw new BuildException("Compression failed with error: " + exitVal);
                }
            }
        } catch (Exception ioe) {
            // Every failure, including the nonzero-exit BuildException thrown above, is rewrapped
            // in a new BuildException.
            throw new BuildException(ioe);
        }
    }
}
