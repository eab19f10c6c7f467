/*
 * Parses an INMH XML document with Commons Digester into an INMH root holding HelpReference
 * objects, each of which holds INeedMoreHelpItem objects, then loads that tree into the database.
 * Before loading, process() can wipe every row tied to the document's textcode. It then rebuilds
 * each reference's inmh_range row and its inmh_range_map rows, and writes one inmh_map row for
 * every pair of help item and covered guid. Help files missing on disk are still loaded, but they
 * are collected and reported once at the end. main runs the same steps over a directory of .inmh
 * files or a comma-separated list of files.
 */
package belroria.inmh;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/**
 * Class to process 'INeedMoreHelp' XML files and load the data into the
 * 'inmh_range', 'inmh_range_map' and 'inmh_map' tables. Each guid covered by
 * a help reference is mapped to the help files of that reference.
 */
public class INeedMoreHelpIndex {
	/**
	 * Root of the parsed tree, set once by the constructor and read by process() and getIndex().
	 */
	INMH helpIndex;

	/**
	 * Wraps any parse failure as an INeedMoreHelpException, so a malformed document fails here
	 * rather than later in process(). A root that is not an INMH fails the cast and is wrapped the
	 * same way.
	 */
	public INeedMoreHelpIndex(String xml) throws INeedMoreHelpException {
		try {
			this.helpIndex = parseXML(xml);
		} catch (Exception e) {
			throw new INeedMoreHelpException(e);
		}
	}

	public INeedMoreHelpIndex(File file) throws INeedMoreHelpException, SbException {
		// Joins the file's lines with "\n" and parses them through the String constructor; read
		// failures surface as SbException.
		this(new SbFile(file).getFileContents().toString("\n"));
	}

	public void process() throws BelroRiaException {
		// Names of help files not found on disk. A HashSet reports a file only once, even when
		// several ranges reference it.
		Set set = new HashSet();
		Connection conn = null;
		try {
			String deleteMap = "delete from inmh_map where guid = ? and file = ?";
			// Backticks quote the column name range as an identifier.
			String insertMap = "insert into inmh_map(file,title,guid,`range`)values(?,?,?,?)";
					
			String deleteRange = "delete from inmh_range where `range` = ?";
			String insertRange = "insert into inmh_range(`range`, textcode) values(?,?)";
			
			String deleteIndex = "delete from inmh_range_map where `range` = ?";
			String insertIndex = "insert into inmh_range_map(`range`,file)values(?,?)";
			
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			// Help file paths are checked relative to the belroria_help directory under the web
			// base.
			File baseHelpFileDir = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "belroria_help");

			PreparedStatement prepInsertMap = conn.prepareStatement(insertMap);
			PreparedStatement prepDelMap = conn.prepareStatement(deleteMap);

			PreparedStatement prepRange = conn.prepareStatement(insertRange);
			PreparedStatement prepDelRange = conn.prepareStatement(deleteRange);
			
			PreparedStatement prepIndex = conn.prepareStatement(insertIndex);
			PreparedStatement prepDelIndex = conn.prepareStatement(deleteIndex);
			
			String txtcode = this.helpIndex.getTextcode();
			// Runs only for a non-empty textcode. The two subselect deletes must come before the
			// inmh_range delete, because once the inmh_range rows are gone the subselects match
			// nothing and the map rows would stay.
			if(txtcode != null && txtcode.length() > 0) {
				SbLogger.postMessage("Removing all INMH entries for textcode '" + txtcode + "'", "inmh");
				String sd = "delete from inmh_map where  `range` in (" + 
				            "    select `range`" +
				            "    from   inmh_range" + 
				            "    where  textcode = ?" + 
				            ")";
				PreparedStatement stmt = conn.prepareStatement(sd);
				stmt.setString(1, txtcode);
				int result = stmt.executeUpdate();
				SbLogger.postMessage("Removed " + result + " inmh_map records");
				
				sd = "delete from inmh_range_map where  `range` in (" + 
	            "    select `range`" +
	            "    from   inmh_range" + 
	            "    where  textcode = ?" + 
	            ")";
				
				stmt = conn.prepareStatement(sd);
				stmt.setString(1, txtcode);
				result = stmt.executeUpdate();
				SbLogger.postMessage("Removed " + result + " inmh_range_map records");
				
				stmt = conn.prepareStatement("delete from inmh_range where textcode = ?");
				stmt.setString(1, txtcode);
				result = stmt.executeUpdate();
				SbLogger.postMessage("Removed " + result + " inmh_range records");
			}

			// Optional prefix for item files. With fileBase 'algebra1', the file
			// 'order_of_operations.html' is stored and checked as
			// 'algebra1/order_of_operations.html'.
			String helpItemsBase = this.helpIndex.getFileBase();
			HelpReference[] hr = this.helpIndex.getReferences();
			for (int r = 0, refCount = hr.length; r < refCount; r++) {

				HelpReference helpRef = hr[r];
				
				// Guids covered by this reference's range; each one gets an inmh_map row per help
				// item below.
				String[] guids = helpRef.getSolutions();
				
				INeedMoreHelpItem[] items = helpRef.getHelpItems();
				
				String range = helpRef.getRange();
				
				// Failure of the delete is ignored. A failure of the insert that follows is not
				// caught here, so it ends the whole run through the outer catch.
				try {
					prepDelRange.setString(1, range);
					prepDelRange.execute();
				}
				catch(Exception e) {
				}
				
				prepRange.setString(1, range);
				// The textcode column takes the book from the reference's solution range, not the
				// document's textcode attribute.
				prepRange.setString(2,helpRef.getSolutionRange().getBook());
				prepRange.execute();

				// now all refs for this range
				try {
					// Clears the file list for this range so the loop below rebuilds it from this
					// document alone.
					prepDelIndex.setString(1, range);
					prepDelIndex.execute();
				}
				catch(Exception e) {
				}
				
				for (int h = 0, itemCount = items.length; h < itemCount; h++) {
					INeedMoreHelpItem helpItem = items[h];

					String fileName = helpItem.getFile();
					if (helpItemsBase != null) {
						fileName = helpItemsBase + "/" + fileName;
					}

					String title = helpItem.getTitle();

					// verify the file exists
					File file = new File(baseHelpFileDir, fileName);
					// A missing file only produces a warning; its rows are still inserted.
					if (!file.exists()) {
						SbLogger.postMessage("warning: Help file not found '" + fileName + "'", "inmh");
						set.add(fileName);
					}

					prepIndex.setString(1, range);
					prepIndex.setString(2, fileName);
					prepIndex.execute();
					
					// Each guid/file pair is deleted and then reinserted. The delete is keyed on
					// guid and file but not range, so when two references map the same guid to the
					// same file, the later reference's range and title are kept. An SQLException
					// is logged and the loop moves on to the next guid.
					for (int g = 0, guidCount = guids.length; g < guidCount; g++) {
						String s = guids[g];

						try {
							prepDelMap.setString(1, s);
							prepDelMap.setString(2, fileName);
							prepDelMap.execute();
						} catch (SQLException e) {
							SbLogger.postMessage(e);
						}
						
						try {
							prepInsertMap.setString(1, fileName);
							prepInsertMap.setString(2, title);
							prepInsertMap.setString(3, s);
							prepInsertMap.setString(4, range);
							prepInsertMap.execute();
						} catch (SQLException sq) {
							SbLogger.postMessage(sq);
						}
					}
				} // end:for(helpItems)
			} // end:for(range)
		} catch (Exception e) {
			// Any other failure aborts the remaining references and is rethrown; only the
			// connection is handed to releaseResources.
			e.printStackTrace();
			throw new BelroRiaException(e, "Error loading database tables");
		} finally {
			SqlUtilities.releaseResources(null, null, conn);
		}
		
		// Reached only when loading finished without an exception, and after the connection has
		// been released.
		if(set.size() > 0) {
			SbStringList sbl = new SbStringList();
			Iterator it = set.iterator();
			while(it.hasNext())
				sbl.addElement(it.next());
			String out = sbl.toString(", ");
			SbLogger.postMessage("HELP ITEMS NOT FOUND: " + out, "inmh");
		}
		
	}

	public INMH getIndex() {
		return this.helpIndex;
	}

	/**
	 * Validation is off. addSetProperties copies XML attributes onto same-named bean properties,
	 * such as fileBase, range, title and file. The body text of key-words goes to setKeyWords.
	 */
	private INMH parseXML(String xml) throws SAXException, IOException {
		Digester digester = new Digester();
		digester.setValidating(false);

		digester.addObjectCreate("inmh", "belroria.inmh.INMH");
		digester.addSetProperties("inmh");

		digester.addObjectCreate("inmh/help-reference", "belroria.inmh.HelpReference");
		digester.addSetProperties("inmh/help-reference");
		digester.addCallMethod("inmh/help-reference/key-words", "setKeyWords", 0);

		digester.addObjectCreate("inmh/help-reference/help-items/help-item", "belroria.inmh.INeedMoreHelpItem");
		digester.addSetProperties("inmh/help-reference/help-items/help-item");
		// Adds each help-item to the enclosing HelpReference when the help-item element ends.
		digester.addSetNext("inmh/help-reference/help-items/help-item", "addHelpItem");

		// Attaches the finished reference to the INMH root when its element closes, after all of
		// its items have been added.
		digester.addSetNext("inmh/help-reference", "addHelpReference");

		StringReader reader = new StringReader(xml);
		Object o = digester.parse(reader);
		return (INMH) o;
	}

	/**
	 * When both options are given, -dir wins. Each file is processed in its own try, so one bad
	 * file does not stop the rest. The program always exits with status 0, even after a usage
	 * error.
	 */
	public static void main(String[] _args) {
		try {
			SbUtilities.addOptions(_args);
			
			String dir = SbUtilities.getOption(null, "-dir");
			String files = SbUtilities.getOption(null, "-files");
			
			if(dir == null && files == null) {
				throw new Exception("Usage: -dir=DIR_OF_INMH_FILES | -files=LIST_OF_COMMA_SEP_INMH_FILES");
			}
			
			File[] inmhFiles = null;
			if (dir == null) {
				// Names are split on commas as given, with no trimming.
				String[] fileNames = files.split(",");
				inmhFiles = new File[fileNames.length];
				for (int i = 0, t = fileNames.length; i < t; i++) {
					inmhFiles[i] = new File(fileNames[i]);
				}
			} else {
				File thisDir = new File(dir);
				// Only names ending in ".inmh" are kept. listFiles returns null when the path is
				// not a readable directory, and then nothing is processed.
				inmhFiles = thisDir.listFiles(new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.endsWith(".inmh"))
							return true;
						return false;
					}
				});
			}

			if (inmhFiles != null) {
				System.out.println("Processing " + inmhFiles.length + " INMH files");
				for (File inmhFile : inmhFiles) {
					System.out.println("INMH File: " + inmhFile);

					try {
						new INeedMoreHelpIndex(inmhFile).process();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Complete");
		System.exit(0);
	}

}
