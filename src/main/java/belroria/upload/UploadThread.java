/*
 * Runs one upload on a background thread. The constructor opens log.txt in the temp directory and
 * registers an SbLogger listener, so matching messages are copied there; start writes an HTML note
 * linking to that directory to the caller's writer, then starts the thread. run uses the first set
 * flag among concordance, inmh, inmh link and inmh assessment, otherwise loads the solutions
 * directory and post processes by the book's index type, then flushes the server. In finally it
 * removes the listener and closes the log.
 */
package belroria.upload;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaDatabaseLoader;
import belroria.BelroRiaProperties;
import belroria.concordance.ConcordanceFile;
import belroria.flusher.BelroriaFlusher;
import belroria.inmh.INeedMoreHelpIndex;
import belroria.inmh.link.HelpReferenceLinks;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import sb.logger.SbLogger;
import sb.logger.SbLoggerEvent;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImpl;

public class UploadThread extends Thread {
	
	File file;
	String tempDirectory;
	boolean isConcordance;
	boolean isInmh;
	boolean isInmhLink;
	boolean isInmhAssessment;
	
	PrintWriter responsePrintWriter;
	
	File logFile;
	PrintWriter logFileOut;
	
	SbLoggerListener logListener = new UploadLogListener();
	
	public UploadThread(File file, String tempDirectory, PrintWriter responsePrintWriter, 
			boolean isConcordance, boolean isInmh, boolean isInmhLink, boolean isInmhAssessment) 
		throws IOException {
		this.file = file;
		this.isInmh = isInmh;
		this.isInmhAssessment = isInmhAssessment;
		this.isConcordance = isConcordance;
		this.isInmhLink = isInmhLink;
		this.tempDirectory = tempDirectory;
		this.responsePrintWriter = responsePrintWriter;
		
		
		// start links to the log by its folder's name, e.g. a temp directory .../temp/abc gives
		// /temp/abc.
		logFile = new File(tempDirectory + "/log.txt");
		logFileOut = new PrintWriter(new FileWriter(logFile));
		logFileOut.println("Belroria Database Loading: " + file.getName());
		logFileOut.println("\nPRESS REFRESH TO GET LATEST STATUS!\n");
		
		SbLogger.addLogListener(logListener);
		
	}
	
	/**
	 * Runs an upload as the upload page does, writing the page's answer to the console:
	 * UploadThread <solutions folder | file> [concordance | inmh | inmh_link | inmh_assessment].
	 * Solutions are loaded from the folder (a file's own folder), where the log (log.txt) is written.
	 */
	public static void main(String[] args) throws Exception {
		// A file argument uses its own folder as temp directory; any second argument other than
		// the four type words, or none, loads solutions.
		File file = new File(args[0]).getAbsoluteFile();
		String type = args.length > 1 ? args[1] : "";
		PrintWriter out = new PrintWriter(System.out, true);
		UploadThread upload = new UploadThread(file, file.isDirectory() ? file.getPath() : file.getParent(), out,
				type.equals("concordance"), type.equals("inmh"), type.equals("inmh_link"), type.equals("inmh_assessment"));
		upload.start();
		// join waits for run to end, so System.exit does not cut the upload short.
		upload.join();
		out.println();
		System.exit(0);
	}

	public File getLogFile() {
		return logFile;
	}
	
	@Override
	public synchronized void start() {
		
		String logDirName = logFile.getParentFile().getName();
		
		responsePrintWriter.println("<br><br>Database upload process has been started.");
		responsePrintWriter.println("<br>You can monitor it's progress from:");
		responsePrintWriter.println("<br><a href='/temp/" + logDirName + "'>" + "Upload directory</a>");
		
		// The note is written before the thread starts, so it reaches the caller even if the
		// upload fails at once.
		super.start();
	}


	@Override
	public void run() {
		
		try {
			if (isConcordance) {
				new ConcordanceFile(file);
			}							
			else if(isInmh)	{
				new INeedMoreHelpIndex(file).process();
			}
			else if(isInmhLink) {
				HelpReferenceLinks.parseXml(file).processLinks();
			}
			else if(isInmhAssessment) {
				new InmhAssessmentUpload(file);
			}
			else {
				BelroRiaDatabaseLoader loader = new BelroRiaDatabaseLoader(BelroRiaProperties.getInstance().getDataSource(),true);
				// The log directory is set before parsing so the results carry it into post
				// processing.
				loader.getResults().setLogDirectory(logFile.getParentFile());
				// The loader reads tempDirectory, not the file itself.
				loader.parseDirectory(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), tempDirectory);
				postProcessUpload(loader.getResults());
			}
			SbLogger.postMessage("\n!!! Processing of '" + file.getName() + "' completed !!!\n", "upload");

			SbLogger.postMessage("Flushing Belroria server ...");
			BelroriaFlusher.getInstance().flushAll();

		}
		catch (Exception e)  {
			SbLogger.postMessage("Error loading solutions",  "error", e);
		} finally {
			// The listener is removed before the log is closed, so later messages no longer go to
			// the log.
			SbLogger.getInstance().removeLogListener(logListener);
			try {
				logFileOut.flush();
				logFileOut.close();
			} catch (Exception e) {
				SbLogger.postMessage("Error closing log file", "error", e);
			}
		}
	}

	private void postProcessUpload(UploadResults results) throws Exception {
	    BookInfo book = BookInfoManager.getInstance().getBookInfo(results.getTextCode());
	    String indexType = book.getIndexType();
	    UploadPostProcess postProcessor = UploadPostProcessFactory.create(indexType);
	    postProcessor.process(results);
	}
	
    class UploadLogListener extends SbLoggerListenerImpl {
        public UploadLogListener() {
            super(null);
        }
        public void handleMessageEvent(SbLoggerEvent e) {
            String type = e.getType();
            // All messages are logged for inmh and inmh link uploads; otherwise only concordance,
            // upload, indexes and testset types are, and other types just have their type printed.
            if (isInmh || isInmhLink || type.equals("concordance") || type.equals("upload") | type.equals("indexes") | type.equals("testset")) {
                String msg = "";
                Throwable t = e.getThrowable();
                if (t != null) {
                    msg = "Exception: " + t.getMessage() + "  ";
                }
                msg += e.getMessage();
                // Each message is flushed at once so reloading the log shows the latest status.
                logFileOut.write(msg + "\n");
                logFileOut.flush();
            } else {
                System.out.println(type);
            }
        }
    }

}
