/*
 * Renders solution pages into static index.html files, either for one solution index or for every
 * solution not yet processed. The entry point sets up the home directory, options and logging,
 * then constructs the processor, whose constructor does all the work. In batch mode it groups
 * solutions by book title and, for each book, selects the indexes created after their PROCESSDATE
 * or never processed. For each index it fetches the rendered HTML from a web server, writes it
 * under the output base plus the solution's path, and then stamps PROCESSDATE. A failure on one
 * solution is printed and skipped, so that solution is selected again on the next run.
 */
package belroria.solution;

import belroria.BelroRiaException;
import belroria.SolutionManager;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbMessage;
import sb.util.SbOptions;
import sb.util.SbUtilities;

public class SolutionXMLProcessor {
	String[] _asTests;
	/**
	 * Prepared once per batch run and reused for each solution, with the index bound as its only
	 * parameter; it stays null in single-id mode.
	 */
	PreparedStatement _stmtUpdate;
	/**
	 * Output root: each page lands at base/solutionPath/index/index.html.
	 */
	String _fileBase;

	public SolutionXMLProcessor(String id, String base, String sDataSource) throws BelroRiaException {
		try {
			_fileBase = base;

			SbLogger.postMessage("Preparing ...", "process");

			// A non-empty id writes only that page and returns before any database work, so its
			// PROCESSDATE is not stamped.
			if (id != null && id.length() > 0) {
				writeOutFile(id);
				return;
			}

			DataSource source = DataSourceManager.getInstance().getDataSource(sDataSource);

			Connection connection = source.getConnection();

			_stmtUpdate = connection.prepareStatement("UPDATE SOLUTIONS SET PROCESSDATE = NOW() WHERE PROBLEMINDEX = ?");

			int _count = 0;
			Statement stateBooks = connection.createStatement();
			ResultSet rsBooks = stateBooks
					.executeQuery("SELECT BOOKTITLE,COUNT(*) as CNT FROM SOLUTIONS GROUP BY BOOKTITLE");
			SbRecordSet rsText = new SbRecordSetFromResultSet(rsBooks, "");

			for (int iText = 0; iText < rsText.getTotalRowCount(); iText++) {
				String book = rsText.getRow(iText).getString("booktitle");
				SbLogger.postMessage("Text: " + book + " solutions: " + rsText.getRow(iText).getColumnValue("cnt"),
						"process");

				// solutions of this book created since their last processing, or never processed
				PreparedStatement statIDS = connection
						.prepareStatement("SELECT SOLUTIONS.PROBLEMINDEX FROM SOLUTIONS WHERE (CREATEDATE > PROCESSDATE OR PROCESSDATE IS NULL) AND BOOKTITLE = ? ORDER BY PROBLEMINDEX");
				statIDS.setString(1, book);
				ResultSet rsIDS = statIDS.executeQuery();

				SbRecordSet rsTests = new SbRecordSetFromResultSet(rsIDS, "");

				for (int s = 0; s < rsTests.getTotalRowCount(); s++) {
					String sIndex = rsTests.getRow(s).getString("PROBLEMINDEX");
					SbLogger.postMessage("Processing: " + sIndex, "process");
					// The date update comes after the write, so a failed write throws past it and
					// leaves the solution selected for the next run.
					try {
						writeOutFile(sIndex);
						_stmtUpdate.setString(1, sIndex);
						_stmtUpdate.executeUpdate();
						_count++;
						// Progress is logged at every hundredth success, e.g. at 100 and 200.
						if (_count % 100 == 0)
							SbLogger.postMessage("Processed: " + _count, "process");
					} catch (Exception e) {
						SbMessage.println("Error processing XML: " + e.getMessage());
					}
				}
			}
		} catch (Exception ex) {
			throw new BelroRiaException(ex, "Error processing XML");
		}
	}

	private void writeOutFile(String sIndex) throws BelroRiaException {
		try {
			String sUrl = "http://tutor-server.example/tutor2/tutor_static.jsp?template=template_sample&index" + "=" + sIndex;
			long lngStart = System.currentTimeMillis();
			String sHTML = SbUtilities.getResourceFromWebServer(new URL(sUrl));
			long lngEnd = System.currentTimeMillis() - lngStart;

			Solution solution = SolutionManager.getSolution(sIndex);
			String sSolutionPath = _fileBase + "/" + solution.getSolutionPath() + "/" + sIndex;

			File file = new File(sSolutionPath);
			// Creates the solution directory and any missing parents before the file inside it is
			// opened.
			file.mkdirs();

			System.out.println("Writing: " + file.getPath());
			file = new File(file, "index.html");

			// FileWriter uses the platform default character encoding.
			FileWriter fw = new FileWriter(file);
			fw.write(sHTML);
			fw.flush();
			fw.close();
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error writing out solution");
		}
	}

	/**
	 * Writes out the static solution pages, either for the single solution given
	 * by the "id" option or for all unprocessed solutions in the data source.
	 */
	public static void main(String[] args) {
		try {
			SbUtilities.isStandAlone(true);
			SbUtilities.addOptions(args);

			String sSbHome = SbUtilities.getOption("-sbhome");
			if (sSbHome != null && sSbHome.length() > 0) {
				sSbHome = SbUtilities.replaceSubString(sSbHome, "\\\\", "/");
				// Ensures a trailing slash, e.g. C:/sb becomes C:/sb/.
				if (sSbHome.charAt(sSbHome.length() - 1) != '/')
					sSbHome += "/";
				// A drive-letter path has ':' at position 1, so C:/sb/ becomes file:/C:/sb/.
				if (sSbHome.charAt(1) == ':')
					sSbHome = "file:/" + sSbHome;

				System.setProperty("sbhome", sSbHome);
			}

			// Rereads the system property, so a value set outside the command-line options is also
			// honored.
			sSbHome = System.getProperty("sbhome");
			if (sSbHome != null && sSbHome.length() > 0)
				SbOptions.getNewInstance(sSbHome);
			else
				SbOptions.getNewInstance();

			try {
				// The verbose listener on the "process" channel makes the progress messages posted
				// by the processor visible.
				SbLogger.addLogListener(new SbLoggerListenerImplVerbose("process"));

				// Defaults: an empty id selects batch mode, output goes to the current directory,
				// and the data source is Belroria.
				new SolutionXMLProcessor(SbUtilities.getOption("", "id"),
						SbUtilities.getOption(".", "output"), SbUtilities.getOption("Belroria", "datasource"));
			} catch (Exception e) {
				// Processing errors are printed here rather than rethrown.
				SbMessage.println(e, "Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
