/*
 * Loads one subscriber's solution-view statistics for a date range from the database and groups
 * them for display. The constructor runs a single join query ordered by book, chapter, section,
 * problem set, page and problem number, then walks the rows in that order. With uniqueValuesOnly
 * set, it blanks titles that repeat the previous row and starts a new SolutionStat only when the
 * problem set changes. Every row's problem number and view count is appended to the current group.
 * getStats returns the list built by the constructor, and nothing is read after construction.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.LoggerFactory;

public class UserStats implements Serializable {

	private static final long serialVersionUID = -8808902553373411631L;
	/**
	 * Groups in query order; stays null if the constructor fails before the query returns.
	 */
	List<SolutionStat> _stats;

	/** Create SolutionStats for user with 'id'
	 * 
	 * @param id
	 * @param uniqueValuesOnly reduce the number of repeated values
	 * @throws Exception
	 */
	public UserStats(String id, boolean uniqueValuesOnly, Calendar beginCal, Calendar endCal) throws Exception {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String beginDate;
			String endDate;
			
			// Each instance borrows its own connection, which the finally block always attempts to
			// close.
			conn = BelroRiaProperties.getInstance().getDataSourceObject()
					.getSbDBConnection().getConnection();
			// The secondary sort on the unsigned cast puts problem "2" before "10" within a page;
			// the raw string sort then breaks ties between non-numeric numbers.
			stmt = conn.prepareStatement("SELECT SPS.PROBLEMINDEX, S.BOOKTITLE, S.CHAPTERTITLE, S.SECTIONTITLE, S.PROBLEMSET, "
					+ "     S.PROBLEMNUMBER, S.PAGENUMBER, SPS.VIEW_COUNT AS VIEW_COUNT, "
					+ "      CAST(S.PROBLEMNUMBER AS UNSIGNED) as PROBLEMNUMBER_INT "
					+ " FROM " 
						 + " solution_problemindex_stats SPS, " 
						 + "SOLUTIONS S "
					+ " WHERE SPS.SUBSCRIBER_ID = ? "
					+ "  AND SPS.ENTRY_DATE between ? and ? "
					+ "  AND S.PROBLEMINDEX = SPS.PROBLEMINDEX "
					+ " ORDER BY "
						+ "S.BOOKTITLE, "
						+ "S.CHAPTERTITLE, "
						+ "S.SECTIONTITLE, "
						+ "S.PROBLEMSET, "
						+ "S.PAGENUMBER, "
						+ "PROBLEMNUMBER_INT, "
						+ "S.PROBLEMNUMBER");

			stmt.setString(1, id);
			
				// ENTRY_DATE is compared against yyyy-MM-dd strings, and BETWEEN includes both end
				// days.
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				beginDate = format.format (beginCal.getTime());
				endDate = format.format (endCal.getTime());
			
			stmt.setString(2, beginDate);
			stmt.setString(3, endDate);
			
			rs = stmt.executeQuery();

			_stats = new ArrayList<SolutionStat>();
			SolutionStat st = null;

			// The previous row's titles, used to detect repeats; they start empty, so a first row
			// with non-empty titles is always printed in full.
			String lastBt = "";
			String lastChap = "";
			String lastSect = "";
			String lastPs = "";

			boolean uniqit = uniqueValuesOnly;

			SolutionStat psSolStat = null;

			while (rs.next()) {
				String bt = rs.getString(2);
				if (uniqit && bt.equals(lastBt)) {
					bt = "";
				} else {
					// A new book clears the remembered chapter and problem set so both are shown
					// again under it, even if their text repeats.
					lastBt = bt;
					lastChap = "";
					lastPs = "";
				}

				String ct = rs.getString(3);
				if (uniqit && ct.equals(lastChap)) {
					ct = "";
				} else {
					lastChap = ct;
					lastPs = "";
				}

				String sectt = rs.getString(4);
				if (uniqit && sectt.equals(lastSect)) {
					sectt = "";
				} else {
					lastSect = sectt;
					lastPs = "";
				}

				String ps = rs.getString(5);
				// An empty or null problem set is grouped under "Unspecified", so ps is never null
				// or empty by the check below.
				if (ps == null || ps.length() == 0) {
					ps = "Unspecified";
				}

				st = null;

				String pn = rs.getString(6);
				int viewCount = rs.getInt(8);

				// Without uniqueValuesOnly every row becomes its own SolutionStat; otherwise a row
				// only opens a group when its problem set differs from the last one.
				if (!uniqit || ps == null || ps.length() <= 0 || !ps.equals(lastPs)) {
					st = new SolutionStat(rs.getString(1), bt, ct, sectt, ps, pn,
							rs.getInt(7), viewCount);
					lastPs = ps;
					psSolStat = st;
					_stats.add(st);
				}

				// The entry is appended to the current group: problem "12" seen 3 times adds
				// "12(3)".
				psSolStat.getListOfProblems().add(pn + "(" + viewCount + ")");
			}
		} catch (Exception e) {
			// Errors are logged, not rethrown, so callers get an object whose stats may be null or
			// partly filled.
			LoggerFactory.getLogger(getClass()).info(
					"Error creating UserStat", e);
		} finally {
			// Each close has its own try so a null or failing resource does not stop the others
			// from closing.
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				conn.close();
			} catch (Exception e) {
			}

		}
	}

	public List<SolutionStat> getStats() {
		return _stats;
	}
	
	private static final String STATS_QUERY =
		"SELECT SPS.PROBLEMINDEX, S.BOOKTITLE, S.CHAPTERTITLE, S.SECTIONTITLE, S.PROBLEMSET, "
		+ "     S.PROBLEMNUMBER, S.PAGENUMBER, SPS.VIEW_COUNT AS VIEW_COUNT, "
		+ "      CAST(S.PROBLEMNUMBER AS UNSIGNED) as PROBLEMNUMBER_INT "
		+ " FROM " 
			 + " solution_problemindex_stats SPS, " 
			 + "SOLUTIONS S "
		+ " WHERE SPS.SUBSCRIBER_ID = ? "
		+ "  AND SPS.ENTRY_DATE between ? and ? "
		+ "  AND S.PROBLEMINDEX = SPS.PROBLEMINDEX "
		+ " ORDER BY "
			+ "S.BOOKTITLE, "
			+ "S.CHAPTERTITLE, "
			+ "S.SECTIONTITLE, "
			+ "S.PROBLEMSET, "
			+ "S.PAGENUMBER, "
			+ "PROBLEMNUMBER_INT, "
			+ "S.PROBLEMNUMBER";
}
