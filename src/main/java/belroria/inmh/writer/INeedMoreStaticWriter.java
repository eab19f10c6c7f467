/*
 * Command-line batch that writes a help-resource file for every problem of the selected books.
 * Book codes come from BOOKINFO, matched with LIKE against the -book option, and problem indexes
 * come from SOLUTIONS for each book. For each problem, the HTML from
 * INeedMoreHelpResourceListWriter.getHtml is written as inmh_list.json in that problem's solution
 * directory under the web base, which is created first if it is missing.
 */
package belroria.inmh.writer;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;
import sb.util.SbUtilities;

/** Will write out a file for every problem in the SOLUTIONS table of the matching books.
 * 
 * The file will be output into the solution directories under the web base path.
 * 
 * - Uses INeedMoreHelpResourceListWriter to write out resource files under the solution 
 *   directories.
 * 
 * 
 * USAGE: java ... INeedMoreStaticWriter -book <bookname or %>
 *
 */
public class INeedMoreStaticWriter {

	String book;
	
	public INeedMoreStaticWriter(String book) {
		this.book = book;
	}
	
	public void writeFiles() throws Exception {

		// The book value is a LIKE pattern, so the default "%" selects every book, and ordering by
		// textcode fixes the processing order.
		List<String> textCodes = queryColumn("select textcode from BOOKINFO where textcode like ? order by textcode", book, "textcode");
		for (String textCode : textCodes) {

			SbLogger.postMessage("Processing INMH: " + textCode, "inmh");
		
			// distinct gives one file write per problem index even when SOLUTIONS holds several
			// rows for it.
			List<String> problemIndexes = queryColumn("select distinct problemindex from SOLUTIONS where booktitle = ?", textCode, "problemindex");
					
			for (String problemIndex : problemIndexes) {
				ProblemID pid = new ProblemID(problemIndex);

				String path = BelroRiaProperties.getInstance().getBelroRiaWebBase() + pid.getSolutionPath_DirOnly("solutions");
				File file = new File(path);
				if (!file.exists()) {
					file.mkdirs();
				}

				// A failed lookup still writes a file: getHtml logs the error and returns "", so
				// that file is written empty.
				SbFile sbFile = new SbFile(file + "/" + INeedMoreHelpResourceListWriter.INMH_LIST_FILE);

				sbFile.setFileContents(new INeedMoreHelpResourceListWriter().getHtml(pid.getGUID()));
				sbFile.writeFileOut();
			}
		}
	}

	/**
	 * Runs a one-parameter query and collects one string column from every row; no rows gives an
	 * empty list. The result set, statement and connection are released in the finally block even
	 * when the query throws.
	 */
	private List<String> queryColumn(String sql, String param, String column) throws Exception {
		List<String> values = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, param);
			rs = ps.executeQuery();
			while (rs.next()) {
				values.add(rs.getString(column));
			}
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (ps != null) {
				ps.close();
			}
			SqlUtilities.releaseResources(null, null, conn);
		}
		return values;
	}

	public static void main(String as[]) {
		try {
			
		
			SbUtilities.addOptions(as);
			String book = SbUtilities.getOption("%", "-book");
			
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

			SbLogger.postMessage("Creating I Need More Help Files (" + INeedMoreHelpResourceListWriter.INMH_LIST_FILE + ") files for: " + book, "inmh");
			
			new INeedMoreStaticWriter(book).writeFiles();
			} catch(Exception e) {
				SbLogger.postMessage(e);
			} 
		
			SbLogger.postMessage("Complete INMH write", "inmh");
		
			// Exits with status 0 whether or not writeFiles threw, because the catch only logs.
			System.exit(0);
	}

}
