/*
 * Generates a static HTML page for each solution of every book whose title starts with a given
 * prefix, and copies that solution's image files next to the page. The constructor does all the
 * work. It queries the matching book titles, then each book's problem indexes. It renders each
 * solution through the tutor template and writes it to
 * output/solutionPath/problemIndex/index.html, calling copyImages, which uses copyFile. main reads
 * command-line options, rejects identical image and output directories, then runs the constructor
 * with file logging.
 */
package belroria.solution;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.PreparedStatement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStreamCopier;
import sb.util.SbUtilities;

public class SolutionFixupWriteStatic {

	PreparedStatement _prepSt;
	/**
	 * Running total of pages written across all books, used for the progress and final log
	 * messages.
	 */
	int _count;

	public SolutionFixupWriteStatic(String book, String tutor, String output, String imagesBaseDir)
			throws SbException {

		try {
			SbLogger.postMessage("writing index.html for: " + book, "staticwriter");
			SbLogger.postMessage("images directory: " + imagesBaseDir, "staticwriter");
			SbLogger.postMessage("output directory: " + output, "staticwriter");

			DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();


			// The trailing % makes this a prefix match, so book "ALG" selects both "ALG" and
			// "ALG2"; main's default "%" selects every title.
			String sSQL = "select DISTINCT BOOKTITLE FROM SOLUTIONS WHERE BOOKTITLE LIKE '"
					+ escapeSql(book) + "%' ORDER BY BOOKTITLE";
			SbRecordSet rsB = source.getSbDBConnection().createRecordSet("", sSQL);

			for (int iB = 0; iB < rsB.getTotalRowCount(); iB++) {
				String sBook = (String) rsB.getColumnValue(iB, "BOOKTITLE");

				// The title comes back from the database but is still escaped, because it is
				// embedded in a quoted literal.
				sSQL = "select PROBLEMINDEX FROM SOLUTIONS S WHERE BOOKTITLE = '"
						+ escapeSql(sBook) + "' ORDER BY PROBLEMINDEX";
				SbRecordSet rs = source.getSbDBConnection().createRecordSet("", sSQL);
				SbLogger.postMessage("updating book: " + sBook + "(solutions: " + rs.getTotalRowCount() + ")",
						"staticwriter");
				int t = rs.getTotalRowCount();
				for (int i = 0; i < t; i++) {
					SbRecordSetRow row = rs.getRow(i);
					String sID = row.getString("PROBLEMINDEX");

					Solution solution = SolutionManager.getSolution(sID);
					String html = Solution.getProcessedHTML(sID, BelroRiaProperties.getInstance().getDefaultBelroriaTutorTemplate(),
							tutor, null, true);
					// Example: output "out", solution path "alg/ch1" and sID "42" give
					// "out/alg/ch1/42/index.html"; the check adds a separator only when the
					// solution path lacks one.
					String path = output + "/" + solution.getSolutionPath();
					if (!path.endsWith("/")) {
						path += "/";
					}
					path += sID;

					String outFileName = path + "/index.html";
					int ii = 2;

					File pathFile = new File(path);
					// The problem directory must exist before the page file is written into it.
					pathFile.mkdirs();

					SbFile sf = new SbFile(outFileName);
					sf.setFileContents(html);
					sf.writeFileOut();

					// Images are copied only when a non-empty images directory was given; its
					// layout mirrors the output, imagesBaseDir/solutionPath/sID.
					if (imagesBaseDir != null && imagesBaseDir.length() > 0) {
						File imageDir = new File(imagesBaseDir + "/"
								+ solution.getSolutionPath(), sID);
						copyImages(imageDir, pathFile);
					}

					_count++;
					// Logs progress once per thousand pages, at 1000, 2000 and so on.
					if (_count % 1000 == 0) {

						SbLogger.postMessage("wrote: " + _count, "staticwriter");
					}
				}
			}

			SbLogger.postMessage("total written: " + _count, "staticwriter");

		} catch (Exception e) {
			// Any failure ends the whole run, and pages already written stay on disk.
			throw new SbException(e,
					"Error creating static solution writer");
		}
	}

	/** Doubles single quotes so the value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		// Example: O'Neil becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	private void copyImages(File from, File to) throws SbException {
		try {
			// Copies only the direct entries of the source directory into the page's directory.
			File[] fileKids = from.listFiles();
			for (int iKid = 0; iKid < fileKids.length; iKid++) {
				File fileKid = fileKids[iKid];
				String sFileName = fileKid.getName();

				// Skipped so a source index.html does not replace the page generated just before.
				if (sFileName.equals("index.html")) {
					continue;
				}

				String sSource = fileKid.getCanonicalPath();
				String sFileDest = to.toString() + "/" + sFileName;

				copyFile(sSource, sFileDest);
			}
		} catch (Exception e) {
			throw new SbException(e, "Error copying all files: " + from.getPath());
		}

	}

	public static void copyFile(String sSourceFile, String sDestFile) throws SbException {

		try {
			File fileSource = new File(sSourceFile);
			// This SbException is rethrown as is by the first catch rather than wrapped again.
			if (!fileSource.exists()) {
				throw new SbException("Source '" + sSourceFile
						+ "' does not exist");
			}

			File fileDest = new File(sDestFile);
			// Creates missing destination directories so the output stream can open.
			if (!fileDest.getParentFile().exists()) {
				fileDest.getParentFile().mkdirs();
			}

			FileInputStream fis = new FileInputStream(fileSource);
			FileOutputStream fos = new FileOutputStream(fileDest);
			try {

				SbStreamCopier.copy(fis, fos);
			} finally {
				fis.close();
				fos.close();
			}

		}
		catch(SbException se) {
			throw se;
		}
		catch (Exception e) {
			throw new SbException(e, "Error copying: " + sSourceFile + " to "
					+ sDestFile);
		}
	}

	public static void main(String args[]) {
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

		try {
			SbUtilities.addOptions(args);
			// Counts raw arguments, so at least three options must be given even though each has a
			// default.
			if (args.length < 3) {
				throw new Exception(
				"Usage: -book=TEXTCODE -tutor=[DefaultTutorVelocityTemplate setting] -output=[./solutionimages_out] -images=solutionimages_tocopy");
			}

			String book = SbUtilities.getOption("%", "-book");
			String tutor = SbUtilities.getOption(BelroRiaProperties.getInstance().getDefaultTutorVelocityTemplate(), "-tutor");
			String baseDir = SbUtilities.getOption("./solutionimages_out",
					"-output");
			String imagesBaseDir = SbUtilities.getOption(null, "-images");

			// The two paths are compared as plain strings.
			if (imagesBaseDir != null && imagesBaseDir.equals(baseDir)) {
				throw new Exception("images and basedir cannot be the same.  Do not want to overwrite, do you?");
			}

			SbUtilities.isStandAlone(true);
			// The log file listener is added only after the options pass validation.
			SbLogger.addLogListener(new SbLoggerListenerImplFile("static_writer.log",null));
			
			new SolutionFixupWriteStatic(book,tutor, baseDir, imagesBaseDir);
			System.out.println("Complete!!");
			// Exits only on success; on failure the exception is logged and main simply returns.
			System.exit(0);
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}
	}

}
