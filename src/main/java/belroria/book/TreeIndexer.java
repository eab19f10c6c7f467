/*
 * Command-line entry point that writes tree-style book indexes. It reads options, logs to both
 * console and file, requires a -book text code, and passes each matching book to a tree-index
 * visitor that writes under the output directory.
 */
package belroria.book;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.book.visitor.BookVisitorImplTreeIndex;
import belroria.book.visitor.BookVistorManager;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

public class TreeIndexer {

	public static void main(String[] args) {
		try {
			SbUtilities.addOptions(args);
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

			// The log file defaults to "bookindexes2_write.log", and the output directory defaults
			// to the configured static directory.
			String logFile = SbUtilities.getOption("bookindexes2_write.log", "-log");
			String outputDir = SbUtilities.getOption(
					BelroRiaProperties.getInstance().getStaticDir(), "-output");

			SbLogger.addLogListener(new SbLoggerListenerImplFile(logFile, null));

			String tc = SbUtilities.getOption(null, "-book");
			if (tc == null) {
				// The usage message gives "%" as the value that selects all books.
				throw new BelroRiaException("Please specify a textcode with -book.  Use -book=% for all");
			}

			BookVisitorImplTreeIndex treeVisitor = new BookVisitorImplTreeIndex(outputDir);
			BookVistorManager.visitBooks(tc, treeVisitor);
			
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}

		SbLogger.postMessage("Non JS bookindexes complete!", "indexes");
		// The process exits with status 0 even after an error was caught and logged above.
		System.exit(0);
	}
}
