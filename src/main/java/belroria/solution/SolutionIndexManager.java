package belroria.solution;

import belroria.BelroRiaException;
import belroria.BelroRiaProblemSet;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.HMConnectionPool;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.server.SbDBConnection;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/**
 * Class(s) for searching and returning lists of problems from the problem
 * index.
 * 
 * 
 */
public class SolutionIndexManager {


	/**
	 * Created on the first call to getInstance and then reused for every later call.
	 */
	static private SolutionIndexManager instance;
	/**
	 * Stays null if the lookup in the constructor fails. Every query method below then fails
	 * inside its try block and returns its empty result.
	 */
	DataSource _source;
	
	static public SolutionIndexManager getInstance() {
		if (instance == null) {
			instance = new SolutionIndexManager();
		}
		return instance;
	}

	/**
	 * Lookup failures are printed, not thrown, so getInstance still returns an instance when no
	 * data source can be found.
	 */
	private SolutionIndexManager() {
		
		try {
			
			String sDataSource = BelroRiaProperties.getInstance().getDataSource();
			
			this._source = DataSourceManager.getInstance().getDataSource(sDataSource);
			
			flushCache();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Nothing is cached at present. */
	public void flushCache() {
		
 
	}

	/** Doubles single quotes so a value can be embedded in a quoted SQL literal. */
	private static String escapeSql(String value) {
		// Doubles each quote, so O'Neil becomes O''Neil. A null stays null, and the string
		// concatenation in the callers then embeds the text null between the quotes.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Get array of unique book titles
	 * 
	 * @return A string array of book titles
	 */
	public String[] getBooks() {
		// Any failure returns an empty array, so callers cannot tell a failed query from a table
		// with no rows.
		try {
			SbRecordSet rsBooks = getSbDBConnection().createRecordSet("Books", "SELECT DISTINCT BOOKTITLE FROM SOLUTIONS ORDER BY BOOKTITLE");
			// The array is sized from the total row count, so row i fills index i.
			String[] asBooks = new String[rsBooks.getTotalRowCount()];
			for (int iRow = 0; iRow < asBooks.length; iRow++) {
				asBooks[iRow] = rsBooks.getRow(iRow).getString("BOOKTITLE");
			}
			return asBooks;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}
	
	/** get an BelroRia SbDBConnection
	 *  
	 */
	private SbDBConnection getSbDBConnection() throws SbException {
		return  this._source.getSbDBConnection();
	}

	/**
	 * Get an array of the chapters associated with the book title
	 * 
	 * @param sBookTitle
	 *            The title of the book
	 * @return A string array of book chapters
	 */
	public String[] getChapters(String sBookTitle) {
		try {
			String sSql = "SELECT DISTINCT CHAPTERTITLE FROM SOLUTIONS ";
			sSql += "WHERE BOOKTITLE = '" + escapeSql(sBookTitle) + "'";
			sSql += " ORDER BY CHAPTERTITLE";
			SbRecordSet rsChapters = getSbDBConnection().createRecordSet("Chapters", sSql);
			String[] asChapters = new String[rsChapters.getTotalRowCount()];
			for (int iRow = 0; iRow < asChapters.length; iRow++) {
				asChapters[iRow] = rsChapters.getRow(iRow).getString("CHAPTERTITLE");
			}
			return asChapters;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * Get an array of sections associated with the book chapter.
	 * 
	 * @param sBookTitle
	 *            The title of the book
	 * @param sChapter
	 *            The chapter title
	 * @return A string array containing the sections
	 */
	public String[] getSections(String sBookTitle, String sChapter) {
		try {
			String sSql = "SELECT DISTINCT SECTIONTITLE FROM SOLUTIONS ";
			sSql += "WHERE BOOKTITLE = '" + escapeSql(sBookTitle) + "'";
			sSql += " AND CHAPTERTITLE = '" + escapeSql(sChapter) + "' ORDER BY CHAPTERTITLE";

			SbRecordSet rsSections = getSbDBConnection().createRecordSet("Sections", sSql);
			String[] asSections = new String[rsSections.getTotalRowCount()];
			for (int iRow = 0; iRow < asSections.length; iRow++) {
				asSections[iRow] = rsSections.getRow(iRow).getString("SECTIONTITLE");
			}
			return asSections;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * Get array of problem sets for a book,chapter, and section
	 * 
	 * @param sBookTitle
	 *            The title of the book
	 * @param sChapter
	 *            The chapter title
	 * @param sSection
	 *            The section title
	 * @return A string array of problem sets
	 */
	public String[] getProblemSets(String sBookTitle, String sChapter,
			String sSection) {
		
		try {
			String sSql = "SELECT DISTINCT PROBLEMSET FROM SOLUTIONS ";
			sSql += "WHERE BOOKTITLE = '" + escapeSql(sBookTitle) + "'";
			sSql += " AND CHAPTERTITLE = '" + escapeSql(sChapter) + "' AND SECTIONTITLE = '" + escapeSql(sSection) + "'";
			sSql += " ORDER BY CHAPTERTITLE";

			SbRecordSet rsSets = getSbDBConnection().createRecordSet("ProblemSet", sSql);
			String[] asSets = new String[rsSets.getTotalRowCount()];
			for (int iRow = 0; iRow < asSets.length; iRow++) {
				asSets[iRow] = rsSets.getRow(iRow).getString("PROBLEMSET");
			}
			return asSets;
			
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0];
		}
	}

	/**
	 * Get array of problem numbers and problem ids for the complete
	 * book-chapter-section-problempart specification string values. An element
	 * is provided for each problem that comprises the specification string.
	 * 
	 * @param sBookTitle
	 *            The title of the book
	 * @param sChapter
	 *            The chapter title
	 * @param sSection
	 *            The section title
	 * @param sSet
	 *            The problem set name
	 * @return The array of problem numbers and problem ids
	 */
	public String[][] getSolutions(String sBookTitle, String sChapter,
			String sSection, String sSet) {
		try {
			String sSql = "SELECT PROBLEMINDEX, PROBLEMNUMBER FROM SOLUTIONS WHERE ";
			sSql += "BOOKTITLE = '" + escapeSql(sBookTitle) + "'";
			sSql += " AND CHAPTERTITLE = '" + escapeSql(sChapter) + "'";
			sSql += " AND SECTIONTITLE = '" + escapeSql(sSection) + "'";
			sSql += " AND PROBLEMSET = '" + escapeSql(sSet) + "'";
			sSql += " ORDER BY LOADORDER, PROBLEMNUMBER";

			SbRecordSet rsSolutions = getSbDBConnection().createRecordSet("Solutions", sSql);
			// Each entry is a pair: index 0 holds the problem number and index 1 holds the problem
			// index that getSolutionXML expects.
			String[][] asSolutions = new String[rsSolutions.getTotalRowCount()][2];
			for (int iRow = 0; iRow < asSolutions.length; iRow++) {
				asSolutions[iRow][0] = rsSolutions.getRow(iRow).getString("PROBLEMNUMBER");
				asSolutions[iRow][1] = rsSolutions.getRow(iRow).getString("PROBLEMINDEX");
			}
			return asSolutions;
		} catch (Exception e) {
			e.printStackTrace();
			return new String[0][0];
		}
	}


	/**
	 * Get the solution XML for a specific problems.
	 * 
	 * @param sProblemIndex
	 *            The index
	 * @return The problem solution XML.
	 */
	public String getSolutionXML(String sProblemIndex) {
		try {
			String sSql = "SELECT SOLUTIONXML FROM SOLUTIONS ";
			sSql += "WHERE PROBLEMINDEX = '" + escapeSql(sProblemIndex) + "'";
			
			SbRecordSet rs = getSbDBConnection().createRecordSet("xml", sSql);
			// An unknown index returns an empty string, the same result as a query failure.
			if (rs.getTotalRowCount() <= 0) {
				return "";
			}
				// If several rows share the index, only the first row's XML is returned.
				return rs.getRow(0).getString("SOLUTIONXML");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Return the array of BelroRiaProblemSet objects that match the search
	 * criteria
	 * 
	 * @param sBook
	 *            The book title
	 * @param iPage
	 *            The page number
	 * @return Array of the BelroRiaProblemSet match objects
	 * @throws BelroRiaException
	 */
	public BelroRiaProblemSet[] doSearch(String sBook, int iPage) throws BelroRiaException, SQLException {
		// The pooled connection is closed in finally, even when the search throws.
		Connection conn = HMConnectionPool.getConnection();
		try {
			return doSearch(conn, sBook, iPage);
		} finally {
			conn.close();
		}
	}
		
	/**
	 * The caller keeps ownership of conn, and this method does not close it.
	 */
	public BelroRiaProblemSet[] doSearch(Connection conn, String sBook, int iPage) throws BelroRiaException {
		try {
			StringBuilder sbSql = new StringBuilder(200);
			sbSql.append("SELECT PROBLEMINDEX, PROBLEMSET, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PAGENUMBER, PROBLEMNUMBER FROM SOLUTIONS");
			sbSql.append(" WHERE BOOKTITLE = '").append(escapeSql(sBook)).append("'");
			// Three-page inclusive window: for iPage 10 this matches pages 9, 10 and 11.
			sbSql.append(" AND PAGENUMBER BETWEEN ").append(iPage - 1).append(" AND ").append(iPage + 1);
			sbSql.append(" AND ACTIVE = 1");
			// PROBLEMSET must be the first sort key, because the loop groups rows by comparing
			// each one only with the previous row.
			sbSql.append(" ORDER BY PROBLEMSET, LOADORDER, PROBLEMNUMBER");

			Statement ps = conn.createStatement();
			ResultSet rs = ps.executeQuery(sbSql.toString());
			List<BelroRiaProblemSet> probSets = new ArrayList<BelroRiaProblemSet>();
			// Starting value, so the first row opens a new group unless its set is itself named
			// __.
			String sLastSet = "__";
			BelroRiaProblemSet setCurrent = null;
			while (rs.next()) {
				String sSet = rs.getString("PROBLEMSET");
				// The comparison ignores case, so adjacent sets that differ only in case share one
				// group. A null PROBLEMSET throws here and is reported as a BelroRiaException.
				if (!sSet.equalsIgnoreCase(sLastSet)) {
					setCurrent = new BelroRiaProblemSet(sSet);
					probSets.add(setCurrent);
				}
				sLastSet = sSet;
				ProblemID probID = ProblemID.getProblemID(rs.getString("booktitle"), rs.getString("chaptertitle"), rs.getString("sectiontitle"),
						rs.getString("problemnumber"), rs.getString("problemset"), rs.getInt("pagenumber"));
				setCurrent.addProblem(probID);
			}
			BelroRiaProblemSet[] aProbSets = probSets.toArray(new BelroRiaProblemSet[0]);
			return aProbSets;
		} catch (Exception e) {
			// Every failure, including SQL errors, reaches the caller as a BelroRiaException.
			throw new BelroRiaException(e, "Error while searching for problem sets");
		}
	}

	/**
	 * return page number with most solutions defined.
	 * 
	 * @param book
	 *            The book title
	 * @return page number
	 */
	public int pageWithMostSolutions(String book) {
		
		try {
			
			// Returns the page with the most rows for the book. When pages tie, the database
			// decides which one comes first. If the book has no rows, or on error, the method
			// returns 0.
			String sql = "select PAGENUMBER, count(*) as CNT FROM   SOLUTIONS "
						+ "WHERE  "
						+ "BOOKTITLE = '" + escapeSql(book)  + "'"
						+ " GROUP BY PAGENUMBER"
						+ " ORDER BY CNT DESC"
						+ " LIMIT 1";

			SbRecordSet rsSolutions = getSbDBConnection().createRecordSet("minPageNumber", sql);
			if (rsSolutions.getTotalRowCount() <= 0) {
				return 0;
			}
			// Column 0 is PAGENUMBER.
			return SbUtilities.getInt(rsSolutions.getRow(0).getColumnValue(0));
		} catch (Exception e) {
			SbLogger.postMessage(e);
			return 0;
		}
	}

	/**
	 * first page number after startFrom that has one or more problems with
	 * numbers ending in 15 or containing 25 or 35
	 * 
	 * @param book
	 *            The book title
	 * @return page number
	 */
	public int firstPageWithSolutions(String book, int startFrom) {
		
		try {
			
			// MIN without GROUP BY returns one row even when nothing matches. That row holds a
			// null, which is passed on to SbUtilities.getInt, so the row-count check below does
			// not catch the no-match case.
			String sql = "SELECT MIN(PAGENUMBER) FROM SOLUTIONS ";
				   sql += " WHERE BOOKTITLE = '" + escapeSql(book)  + "'";
				   sql += " AND   PAGENUMBER > '" + startFrom  + "'";
				   // '%15' matches only numbers ending in 15, such as 115. '%25%' and '%35%' match
				   // anywhere, such as 250 or 1351.
				   sql += " AND   ( PROBLEMNUMBER LIKE '%15'";
				   sql += "\t\t   OR PROBLEMNUMBER LIKE '%25%'";
				   sql += "           OR PROBLEMNUMBER LIKE '%35%'";
				   sql += "        )";

			SbRecordSet rsSolutions = getSbDBConnection().createRecordSet("minPageNumber", sql);
			if (rsSolutions.getTotalRowCount() <= 0) {
				return 0;
			}
			return SbUtilities.getInt(rsSolutions.getRow(0).getColumnValue(0));
		} catch (Exception e) {
			SbLogger.postMessage(e);
			return 0;
		}
	}
	
	
	/**
	 * Query the solutions of the specified book around the specified
	 * page number. The default is current page, -1, +1
	 * 
	 * @param sBook
	 *            The book title
	 * @param iPage
	 *            The page number
	 * @return always null
	 * @throws BelroRiaException
	 */
	public Solution[] getSolutionsAroundPage(String sBook, int iPage)
			throws BelroRiaException {
		try {
			String sSql = "SELECT PROBLEMINDEX FROM SOLUTIONS";
			sSql += " WHERE BOOKTITLE = '" + escapeSql(sBook) + "' ";
			// Uses the same three-page window as doSearch, but rows are not filtered on ACTIVE.
			sSql += " AND PAGENUMBER BETWEEN " + (iPage - 1) + " AND "
					+ (iPage + 1);
			sSql += " ORDER BY PROBLEMSET, LOADORDER, PROBLEMNUMBER";
			SbRecordSet rsSolutions = getSbDBConnection().createRecordSet("SolutionsOnPage", sSql);
			for (int iRow = 0; iRow < rsSolutions.getTotalRowCount(); iRow++) {
				rsSolutions.getRow(iRow);
			}
			/** TODO: this looks incomplete, currently it does nothing **/
			return null;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error finding solutions around page");
		}
	}

	/**
	 * Lists every book title from the configured data source.
	 */
	public static void main(String[] args) {
		try {

			SolutionIndexManager sol = SolutionIndexManager.getInstance();
			String[] asBooks = sol.getBooks();
			for (int i = 0; i < asBooks.length; i++) {
				System.out.println("Book: " + asBooks[i]);
			}
		} catch (Exception e) {
			SbMessage.println(e, "Error testing index manager");
		}
	}
}
