/*
 * Builds one static HTML page per book category by fetching a server-side list page for each
 * category and saving the response to disk. writeLibrary does the work: it reads the distinct
 * categories from the database, calls the template URL with each one as the subject parameter, and
 * writes one file per category. writeLibraryAsync runs the same job on a background thread with a
 * per-run log file, and main runs it from the command line. A failure stops the loop and leaves
 * pages already written in place.
 */
package belroria.library;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;

import java.io.File;
import java.net.URLEncoder;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImplFile;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

/** Create a static library.
 *
 * java belroria.library.LibraryWriter
 * 
 * <pre>
 * -library_template template (default: http://localhost:8080/booklist.jsp)
 * -output  output directory for the static library files
 *      (default: web base + static library dir)
 * </pre>
 * 
 */

public class LibraryWriter {
    /**
     * Output base given at construction; the no-argument constructor uses the web base directory.
     */
    File _outputBase;

    /**
     * Returns before any page is written. The result is /temp/<millis>, naming a fresh temp folder
     * whose library_writer.txt collects the run's log, or null if setup fails.
     */
    public static String writeLibraryAsync() {

        try {
            final String tmp = BelroRiaProperties.getInstance().getTempDirectory() + "/"
                    + System.currentTimeMillis();
            File fileTmp = new File(tmp);
            fileTmp.mkdirs();

            // The listener is added before the thread starts so early messages are captured, and
            // the thread removes it in finally whether the run succeeds or fails.
            final SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/library_writer.txt", "library");
            SbLogger.addLogListener(logListener);
            
            SbLogger.postMessage("Writing static library files");

            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        LibraryWriter writer = new LibraryWriter();
                        // Null arguments make writeLibrary use its default template URL and output
                        // directory.
                        writer.writeLibrary(null, null);
                    } catch (SbException sbException) {
                        SbLogger.postMessage("Error checking solutions", "checker", sbException);
                    } finally {
                        SbLogger.getInstance().removeLogListener(logListener);
                    }
                }
            };

            th.start();

            // Only the folder name is returned, placed under /temp, not the file-system path.
            String logPath = "/temp/" + fileTmp.getName();
            return logPath;
            
        } catch(Exception e) {
            SbLogger.postMessage(e);
            return null;
        }
    }
    
    public LibraryWriter(File out) {
        _outputBase = out;
    }

    public LibraryWriter() {
        this(new File(BelroRiaProperties.getInstance().getBelroRiaWebBase()));
    }

    /**
     * Distinct category names in sorted order; each one becomes one output page.
     */
    static String categoriesSQL = "select DISTINCT category FROM BOOKINFO_CATEGORIES ORDER BY category";
    
    public void writeLibrary(String libraryTemplate, String output) throws BelroRiaException {

        if (libraryTemplate == null) {
            libraryTemplate = "http://localhost:8080/booklist.jsp";
        }

        if (output == null) {
            String base = BelroRiaProperties.getInstance().getBelroRiaWebBase();
            // Default output is <web base>/<static library dir>.
            output = base = base + "/" + BelroRiaProperties.getInstance().getStaticLibraryDir();
        }

        SbLogger.postMessage("booklist template: " + libraryTemplate);
        SbLogger.postMessage("Output dir: " + output);

        int outputCount = 0;
        try {
            
            SbLogger.postMessage("Writing static library files to output base '" + _outputBase + "'","library");
            File outputDir = new File(output);
            outputDir.mkdirs();

            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                    .createRecordSet("", categoriesSQL);

            int rowCount = rs.getTotalRowCount();
            for (int i = 0; i < rowCount; i++) {
                SbRecordSetRow row = rs.getRow(i);
                
                String subject = row.getString("category");
                // Subject "Earth Science" gives <template>?subject=Earth+Science, because
                // URLEncoder encodes spaces as '+'.
                String link = libraryTemplate + "?subject=" + URLEncoder.encode(subject,"UTF-8");
                
                SbLogger.postMessage("calling: " + link,"library");
                
                String htmlText = SbUtilities.getResourceFromWebServer(link);
                // The file name is makeGUID applied to the subject plus '-library.html',
                // lowercased, with every ':' removed.
                String fileName = BelroRiaUtilities.makeGUID(subject+"-library.html").toLowerCase();
                fileName = fileName.replace(":","");
                SbFile sfile = new SbFile(new File(outputDir, fileName));
                
                SbLogger.postMessage("writing: " + sfile.getOutputFile(),"library");
                sfile.setFileContents(htmlText);
                sfile.writeFileOut();
                
                outputCount++;
            }

            SbLogger.postMessage("Static library files created","library");
        } catch (Exception e) {
            SbLogger.postMessage("Error writing library: ", "library", e);
            throw new BelroRiaException(e, "Error writing library");
        }
        
        // Reached only when every category was written, since an exception skips this count
        // message.
        SbLogger.postMessage("Wrote '" + outputCount + "' static library files", "library");
    }

    public static void main(String[] args) {

        try {
            BelroRiaProperties.getInstance();
            
            LoggerFactory.getLogger(LibraryWriter.class).info("Starting library static writer");
            SbLogger.addLogListener(new SbLoggerListenerImplFile("library_writer.txt", "library"));

            LibraryWriter lWriter = new LibraryWriter();

            SbUtilities.addOptions(args);
            // -library_template defaults to the local booklist page. The -output value is passed
            // through, and if it is null writeLibrary picks the web-base static directory.
            String serverPage = SbUtilities.getOption("http://localhost:8080/booklist.jsp",
                    "-library_template");
            String output = SbUtilities.getOption("-output");
            lWriter.writeLibrary(serverPage, output);

            LoggerFactory.getLogger(LibraryWriter.class).info("Library static writer complete");
        } catch (Exception e) {
            LoggerFactory.getLogger(LibraryWriter.class).info("Error writing static files", e);
        }

        // The exit status is 0 whether or not the write succeeded, because errors are only logged
        // above.
        System.exit(0);
    }


}
