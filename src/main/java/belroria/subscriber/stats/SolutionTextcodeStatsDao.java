package belroria.subscriber.stats;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides methods for providing viewing count-to-textcode statistics for 
 * solution views for a given user.
 */
public class SolutionTextcodeStatsDao {

	private static final Logger logger = LoggerFactory.getLogger(SolutionTextcodeStatsDao.class);

	/**
	 * Return aggregate stats for a given subscriberId for a given date range.
	 * 
	 * The {@link Calendar} values passed in are only used for year and month values
	 * (the day of month and time of day values are ignored).  The relationship
	 * between the start {@link Calendar}s must not be such that it results in a 'negative'
	 * monthly range being checked (e.g. January 2006 - December 2005), as an
	 * {@link IllegalArgumentException} will be thrown if beginCal is after endCal.
	 * 
	 * @param subscriberId the subscriber ID to obtain the stats for
	 * @param beginCal the start date to use for the stats (only the year and month values are used, not the actual day and time)
	 * @param endCal the end date to use for the stats (only the year and month values are used, not the actual day and time)
	 * @return a {@link List} of {@link SolutionTextcodeStat}s matching the given parameters
	 */
	public List<SolutionTextcodeStat> getMonthlyStatsForSubscriber(String subscriberId, Calendar beginCal, Calendar endCal)  {
		// This compares full instants, so a begin later in the same month than the end still
		// throws, even though only the month is used afterwards.
		if(beginCal.after(endCal)) {
			throw new IllegalArgumentException("endCal cannot be before beginCal");
		}
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// One row per month that has any views, with the first day of that month as entry date and
		// "all" as textcode. A month without data yields no row, because the outer group by over
		// an empty set returns nothing.
		List<SolutionTextcodeStat> l = null;
		try {
			conn = HMConnectionPool.getConnection();
			if(logger.isDebugEnabled()) {
				String version = conn.getMetaData().getDriverVersion();
				String name = conn.getMetaData().getDriverName();
				logger.debug("+++ driver info: name, version: " + name + ", " + version);
			}
			ps = prepareQuery(subscriberId, beginCal, endCal, conn, USAGE_FOR_DATE_RANGE_QUERY);
			if(logger.isDebugEnabled()) {
				logger.debug("+++ getMonthlyStatsForSubscriber(): ps: " + ps.toString());
			}
			rs = ps.executeQuery();
			// There could possibly be close to 12 rows in the resultset, so use that 
			// value as list size
			l = new ArrayList<SolutionTextcodeStat>(12);
			while(rs.next()) {
				l.add(new SolutionTextcodeStat(
						rs.getString(1),  // subscriberId 
						"all",            // textcode
						rs.getString(2),  // entry date
						rs.getInt(3)));   // total
			}
				
		} catch(Exception e) {
			logger.error("*** subscriberId: " + subscriberId, e);			
			// Any failure, SQL errors included, reaches callers as an unchecked RuntimeException
			// wrapping the cause.
			throw new RuntimeException("Unable to retrieve monthly stats for subscriberId: " + subscriberId, e);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		return l;
	}
	
	/**
	 * Return textcode stats for a given subscriberId for a given date range.
	 * 
	 * The {@link Calendar} values passed in are only used for year and month values
	 * (the day of month and time of day values are ignored).  The relationship
	 * between the start {@link Calendar}s must not be such that it results in a 'negative'
	 * monthly range being checked (e.g. January 2006 - December 2005), as an
	 * {@link IllegalArgumentException} will be thrown if beginCal is after endCal.
	 * 
	 * @param subscriberId the subscriber ID to obtain the stats for
	 * @param beginCal the start date to use for the stats (only the year and month values are used, not the actual day and time)
	 * @param endCal the end date to use for the stats (only the year and month values are used, not the actual day and time)
	 * @return a {@link List} of {@link SolutionTextcodeStat}s matching the given parameters
	 */
	public List<SolutionTextcodeStat> getMonthlyStatsByTextcodeForSubscriber(String subscriberId, Calendar beginCal, Calendar endCal) {
		if(beginCal.after(endCal)) {
			throw new IllegalArgumentException("endCal must be after beginCal");
		}
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<SolutionTextcodeStat> l = null;
		try {
			conn = HMConnectionPool.getConnection();
			if(logger.isDebugEnabled()) {
				String version = conn.getMetaData().getDriverVersion();
				String name = conn.getMetaData().getDriverName();
				logger.debug("+++ driver info: name, version: " + name + ", " + version);
			}
			ps = prepareQuery(subscriberId, beginCal, endCal, conn, USAGE_BY_TEXTCODE_FOR_DATE_RANGE_QUERY);
			if(logger.isDebugEnabled()) {
				logger.debug("+++ getMonthlyStatsByTextcodeForSubscriber(): ps: " + ps.toString());
			}
			rs = ps.executeQuery();
			/*-- There could be a number of rows in the resultset; arbitrarily set list size
			 *   to a value (may be extended later if exceeded)
			 */
			l = new ArrayList<SolutionTextcodeStat>(500);
			// One row per textcode per month with views; the entry date is the first day of that
			// month.
			while(rs.next()) {
				
				l.add(new SolutionTextcodeStat(
						rs.getString(1),  // subscriberId 
						rs.getString(2),  // textcode
						rs.getString(3),  // entry date
						rs.getInt(4)));   // total
				
			}
		} catch(Exception e) {
			logger.error("*** subscriberId: " + subscriberId, e);			
			throw new RuntimeException("Unable to retrieve monthly textcode stats for subscriberId: " + subscriberId, e);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		return l;
	}
	
	/**
	 * Return the top <code>n</code> textcode stats for a given subscriberId 
	 * for a given date range.  A field is provided to report a roll-up for 
	 * the rest of the textcodes.  For example, if retrieving the top 5 
	 * textcodes, this method will also return the total for all of the other 
	 * textcodes by detecting how many there are and providing a total at 
	 * the end -- the actual textcode names are not provided in this case.
	 * 
	 * The {@link Calendar} values passed in are used as dates (yyyy-MM-dd)
	 * for the range.  An {@link IllegalArgumentException} will be thrown if 
	 * beginCal is after endCal.
	 * 
	 * @param subscriberId the subscriber ID to obtain the stats for
	 * @param topN the number of rows to return (i.e. the top <code>n</code> stats)
	 * @param beginCal the start date to use for the stats
	 * @param endCal the end date to use for the stats
	 * @return a {@link List} of {@link SolutionTextcodeStat}s matching the given parameters
	 */
	public List<SolutionTextcodeStat> getTopStatsByTextcodeForSubscriber(String subscriberId, int topN, Calendar beginCal, Calendar endCal) {
		// Here the full dates are used for the range, so the check matches how the range is
		// applied.
		if(beginCal.after(endCal)) {
			throw new IllegalArgumentException("endCal must be after beginCal");
		}
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<SolutionTextcodeStat> l = null;
		try {
			conn = HMConnectionPool.getConnection();
			if(logger.isDebugEnabled()) {
				String version = conn.getMetaData().getDriverVersion();
				String name = conn.getMetaData().getDriverName();
				logger.debug("+++ driver info: name, version: " + name + ", " + version);
			}
			ps = prepareQuery(subscriberId, topN, beginCal, endCal, conn, TOP_USAGE_BY_TEXTCODE_FOR_DATE_RANGE_QUERY, false);
			if(logger.isDebugEnabled()) {
				logger.debug("+++ getMonthlyStatsByTextcodeForSubscriber(): ps: " + ps.toString());
			}
			rs = ps.executeQuery();
			/*-- There could be a number of rows in the resultset; arbitrarily set list size
			 *   to a value (may be extended later if exceeded)
			 */
			l = new ArrayList<SolutionTextcodeStat>(500);
			while(rs.next()) {
				
				l.add(new SolutionTextcodeStat(
						rs.getString(1),  // subscriberId 
						rs.getString(2),  // textcode
						rs.getString(3),  // entry date
						rs.getInt(4)));   // total
				
			}
			// The first result set and statement are handed back here because rs and ps are
			// reassigned next. The connection is kept for the remainder query and released in
			// finally.
			SqlUtilities.releaseResources(rs, ps, null);
			ps = prepareQuery(subscriberId, topN, beginCal, endCal, conn, REMAINDER_USAGE_FOR_DATE_RANGE_QUERY, true);
			if(logger.isDebugEnabled()) {
				logger.debug("+++ getMonthlyStatsByTextcodeForSubscriber(): ps: " + ps.toString());
			}
			// The remainder query yields at most one row, with textcode "other (N)", where N is
			// the number of textcodes beyond the top topN and the total is their summed views.
			// With no more than topN textcodes the inner set is empty, its group by returns no row
			// and the cross join returns nothing, so no "other" row is appended.
			rs = ps.executeQuery();
			while(rs.next()) {				
				l.add(new SolutionTextcodeStat(
						rs.getString(1),  // subscriberId 
						rs.getString(2),  // textcode
						rs.getString(3),  // entry date
						rs.getInt(4)));   // total
				
			}
						
		} catch(Exception e) {
			logger.error("*** subscriberId: " + subscriberId, e);			
			throw new RuntimeException("Unable to retrieve top textcode stats for subscriberId: " + subscriberId, e);
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		return l;
	}
	
	/**
	 * Return a {@link Map} of the textnames for a given {@link List} of {@link SolutionTextcodeStat}s.
	 * The textnames are pulled from the <code>BOOKINFO</code> table, based on the 
	 * textcode values found in the {@link SolutionTextcodeStat}s.
 	 * 
	 * @param textcodes a {@link List} of {@link SolutionTextcodeStat}s
	 * @return a {@link Map} of {@link String}s, where the keys are the textcodes and the values are the textnames
	 */
	public Map<String, String> getTextnamesForTextcodes(List<SolutionTextcodeStat> textcodes) {
		// The built query always holds at least one placeholder, which an empty list would leave
		// unbound.
		if(textcodes == null || textcodes.size() < 1) {
			throw new IllegalArgumentException("List of textcodes cannot be null or empty");
		}
		
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String> m = new HashMap<String, String>(textcodes.size());
		try {
			// Build the query using a IN clause with the needed number
			// of '?' marks for parameters for dynamic values
			conn  = HMConnectionPool.getConnection();
			ps = prepareTextnameQuery(textcodes, conn);
			rs = ps.executeQuery();
			while(rs.next()) {
				// Keyed by textcode. Textcodes with no BOOKINFO row are missing from the map, and
				// duplicates collapse to one entry.
				m.put(rs.getString(1), rs.getString(2));
			}
			if(logger.isDebugEnabled()) {
				logger.debug("+++ textnamesMap: " + m);
			}
		} catch(Exception e) {
			// Unlike the stats methods, failures here are only logged. The caller gets whatever
			// was put into the map before the error, possibly nothing.
			logger.error("textcodes: " + textcodes, e);			
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		return m;
	}
	
	private PreparedStatement prepareTextnameQuery(List<SolutionTextcodeStat> textcodes, Connection conn) throws Exception {
		StringBuilder sb = new StringBuilder();
		
		sb.append(TEXTNAME_QUERY_BEGIN);
		// One placeholder per stat: BEGIN supplies the first and MID adds the rest, so three stats
		// give "in (?, ?, ?)". Duplicate textcodes are each bound.
		if(textcodes.size() > 1) {
			for(int i = 1; i < textcodes.size(); i++) {
				sb.append(TEXTNAME_QUERY_MID);
			}
		}
		sb.append(TEXTNAME_QUERY_END);
		PreparedStatement ps = conn.prepareStatement(sb.toString());
		int arg = 1;
		for(SolutionTextcodeStat stat : textcodes) {
			ps.setString(arg++, stat.getTextcode());
		}
		if(logger.isDebugEnabled()) {
			logger.debug("+++ textname PS: " + ps.toString());
		}
		return ps;
	}
	
	/*-- Common queries for calendar-style monthly stats 
	 *   (e.g. see getMonthlyStatsForSubscriber() and getMonthlyStatsByTextcodeForSubscriber().
	 */
	private PreparedStatement prepareQuery(String subscriberId, 
										   Calendar beginCal, 
										   Calendar endCal,
										   Connection conn, 
										   String query) throws Exception {
		
		// Calendar months are 0-based (January is 0).
		int beginMonth = beginCal.get(Calendar.MONTH);
		int beginYear  = beginCal.get(Calendar.YEAR);
		
		int endMonth = endCal.get(Calendar.MONTH);
		int endYear  = endCal.get(Calendar.YEAR);
		
		// If range spans more than a single year, increase number of months to get
		// off-year date into range effectively (e.g. December 2005 to January
		// 2006 will use endMonth = 13)
		int lastMonth = 0;
		if(beginYear != endYear) {
			// Months become one running index so the loop can step across year boundaries; the
			// year itself is tracked on the calendars. For example, March 2005 to February 2007
			// gives 2..25, i.e. 24 months.
			endMonth += (12 * (endYear - beginYear));
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("+++ prepareQuery(): beginMonth, beginYear, endMonth, endYear, lastMonth: " + 
							beginMonth + ", " + beginYear + ", " + endMonth + ", " + endYear + ", " + lastMonth);
		}
		
		// Build the query using a union with the needed number of queries,
		// to allow for automatically handling entire ranges of months
		String sql = buildQueryString(beginMonth, endMonth, query);
		
		if(logger.isDebugEnabled()) {
			logger.debug("+++ prepareQuery(): sql: " + sql);
		}
		
		// Iterate over the same number of months as were used to build the query,
		// and set each argument accordingly
		Calendar begMonthCal = (Calendar) beginCal.clone();
		// Forcing day 1 makes the first range start at the beginning of beginCal's month whatever
		// its day. The yyyy-MM-dd format drops the time of day.
		begMonthCal.set(Calendar.DAY_OF_MONTH, 1);
		Calendar endMonthCal = (Calendar) beginCal.clone();
		endMonthCal.set(Calendar.MONTH, begMonthCal.get(Calendar.MONTH) + 1);
		endMonthCal.set(Calendar.DAY_OF_MONTH, 1);
		// Stepping back one day from the first of the next month gives the last day of the current
		// month. For example, a September 2006 begin gives 2006-09-01 to 2006-09-30.
		// GregorianCalendar is lenient by default, so month 12 rolls into January of the next
		// year, and day 0 of the year lands on December 31.
		endMonthCal.set(Calendar.DAY_OF_YEAR, endMonthCal.get(Calendar.DAY_OF_YEAR) - 1);
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement ps = conn.prepareStatement(sql);
		int arg = 1;
		// Four parameters are bound per month, in the order the placeholders appear in the query:
		// entry_date label, subscriber ID, range start, range end. The loop runs exactly as many
		// times as buildQueryString repeated the query, so the counts match. For December 2005 to
		// January 2006, idx runs 11..12, giving two union parts and eight parameters.
		for(int idx = beginMonth; idx <= endMonth; idx++) {
			String beginDateStr = df.format(begMonthCal.getTime());
			String endDateStr = df.format(endMonthCal.getTime());
			
			if(logger.isDebugEnabled()) {
				logger.debug("+++ prepareQuery(): beginDateStr, endDateStr: " + beginDateStr + ", " + endDateStr);
			}
			
			ps.setString(arg++, beginDateStr); 
			ps.setString(arg++, subscriberId); 
			ps.setString(arg++, beginDateStr);
			ps.setString(arg++, endDateStr);

			if(idx < endMonth) {
				int month = begMonthCal.get(Calendar.MONTH) + 1;
				// Wrapping past December moves both calendars into the next year before the month
				// is set. endMonthCal then takes month + 1, which for December is 12 and rolls
				// over as described above.
				if(month > 11) {
					month = 0;
					begMonthCal.set(Calendar.YEAR, begMonthCal.get(Calendar.YEAR) + 1);
					endMonthCal.set(Calendar.YEAR, begMonthCal.get(Calendar.YEAR));
				}
				begMonthCal.set(Calendar.MONTH, month);
				endMonthCal.set(Calendar.MONTH, month + 1);
				endMonthCal.set(Calendar.DAY_OF_MONTH, 1);
				endMonthCal.set(Calendar.DAY_OF_YEAR, endMonthCal.get(Calendar.DAY_OF_YEAR) - 1);
			}
		}
		return ps;
	}
	
	/*-- Single (non-union) query over the whole date range, with a topN limit
	 *   and optionally the parameters for the remainder part of the query.
	 */
	private PreparedStatement prepareQuery(String subscriberId, int topN, 
										   Calendar beginCal, 
										   Calendar endCal,
										   Connection conn, 
										   String query, 
										   boolean doRemainder) throws Exception {
		
		int beginMonth = beginCal.get(Calendar.MONTH);
		int beginYear  = beginCal.get(Calendar.YEAR);
		
		int endMonth = endCal.get(Calendar.MONTH);
		int endYear  = endCal.get(Calendar.YEAR);
		
		// If range spans more than a single year, increase number of months to get
		// off-year date into range effectively (e.g. December 2005 to January
		// 2006 will use endMonth = 13)
		int lastMonth = 0;
		if(beginYear != endYear) {
			endMonth += (12 * (endYear - beginYear));
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("+++ prepareQuery(): beginMonth, beginYear, endMonth, endYear, lastMonth: " + 
							beginMonth + ", " + beginYear + ", " + endMonth + ", " + endYear + ", " + lastMonth);
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug("+++ prepareQuery(): sql: " + query);
		}
		
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		PreparedStatement ps = conn.prepareStatement(query);
		int arg = 1;
		// Unlike the monthly queries, the exact days are used, not whole months.
		String beginDateStr = df.format(beginCal.getTime());
		String endDateStr = df.format(endCal.getTime());
		
		if(logger.isDebugEnabled()) {
			logger.debug("+++ prepareQuery(): beginDateStr, endDateStr: " + beginDateStr + ", " + endDateStr);
		}
		
		ps.setString(arg++, beginDateStr); 
		ps.setString(arg++, subscriberId); 
		ps.setString(arg++, beginDateStr);
		ps.setString(arg++, endDateStr);
		// topN is the row count of "limit ?" in the top query, and the offset of "limit ?, 999999"
		// in the remainder query. So both queries split the same descending list at the same
		// point.
		ps.setInt(arg++, topN);
		// The remainder query repeats the same five-parameter block for each of its two
		// subqueries, ten parameters in all.
		if(doRemainder) {
			ps.setString(arg++, beginDateStr); 
			ps.setString(arg++, subscriberId); 
			ps.setString(arg++, beginDateStr);
			ps.setString(arg++, endDateStr);
			ps.setInt(arg, topN);
		}
		return ps;
	}
	
	/**
	 * The inner query sums views per textcode and the outer one sums those totals per subscriber.
	 * The first placeholder only labels the row with its month start.
	 */
	private static String USAGE_FOR_DATE_RANGE_QUERY = 
		  "select a.subscriber_id, ? as entry_date, sum(a.total)"
		+ " from"
		+ " ("
		+ " select t1.subscriber_id, t1.textcode, sum(t1.view_count) as total"
		+ " from solution_textcode_stats t1"
		+ " where t1.subscriber_id = ?"
		+ " and t1.entry_date between ? and ?" 
		+ " group by t1.subscriber_id, t1.textcode"
		+ " )"
		+ " a group by a.subscriber_id";
		
	private static String USAGE_BY_TEXTCODE_FOR_DATE_RANGE_QUERY = 
		"select t1.subscriber_id, t1.textcode, ? as entry_date, sum(t1.view_count) as total" 
		+ " from solution_textcode_stats t1"
		+ " where t1.subscriber_id = ?"
		+ " and t1.entry_date between ? and ?" 
		+ " group by t1.subscriber_id, t1.textcode";
	
	private static String TOP_USAGE_BY_TEXTCODE_FOR_DATE_RANGE_QUERY = 
		"select t1.subscriber_id, t1.textcode, ? as entry_date, sum(t1.view_count) as total" 
		+ " from solution_textcode_stats t1"
		+ " where t1.subscriber_id = ?"
		+ " and t1.entry_date between ? and ?" 
		+ " group by t1.subscriber_id, t1.textcode"
		+ " order by total desc"
		+ " limit ?";
	
	/*-- The 999999 in here emulates a sort of 'limit ?, *' usage (an offset
	 *   with no upper bound on the number of rows).
	 */
	private static String REMAINDER_USAGE_FOR_DATE_RANGE_QUERY = 
		
		"select aa.subscriber_id,"
		+ " concat('other (', bb.num, ')') as textcode,"
		+ " aa.entry_date,"
		+ " aa.total"
		+ " from"
		+ " (select a.subscriber_id, a.entry_date as entry_date, sum(a.total) as total"
		+ "  from " 
		+ "  (select t1.subscriber_id, t1.textcode, ? as entry_date, sum(t1.view_count) as total"
		+ "   from solution_textcode_stats t1"
		+ "   where t1.subscriber_id = ?"
		+ "   and t1.entry_date between ? and ?"
		+ "   group by t1.subscriber_id, t1.textcode"
		+ "   order by total desc"
		+ "   limit ?, 999999) as a" 
		+ "  group by subscriber_id) as aa,"
		
		+ " (select count(distinct b.textcode) as num"
		+ "  from"
		+ "   (select t1.subscriber_id, t1.textcode, ? as entry_date, sum(t1.view_count) as total"
		+ "    from solution_textcode_stats t1"
		+ "    where t1.subscriber_id = ?"
		+ "    and t1.entry_date between ? and ?"
		+ "    group by t1.subscriber_id, t1.textcode"
		+ "    order by total desc"
		+ "    limit ?, 999999) as b) as bb";
	
	private static String UNION = " union ";
	
	private String buildQueryString(int beginMonth, int endMonth, String query) {
		// One copy of the query per month, joined by UNION; months 11..12 give two copies. The
		// capacity is only a size estimate.
		StringBuilder sb = new StringBuilder(500 * (endMonth + 1 - beginMonth));
		for(int idx = beginMonth; idx <= endMonth; idx++) {
			sb.append(query);
			if(idx < endMonth) {
				sb.append(UNION);
			}
		}
		return sb.toString();
	}
	
	
	private static String TEXTNAME_QUERY_BEGIN = "select textcode, textname from BOOKINFO where textcode in (?";
	private static String TEXTNAME_QUERY_MID = ", ?";
	private static String TEXTNAME_QUERY_END = ")";
	
	/**
	 * Internal class for associating usage stats with a given solution 
	 * textcode value.
	 */
	public class SolutionTextcodeStat {
		
		/**
		 * As a non-static inner class, each stat holds a reference to the DAO instance that
		 * created it.
		 */
		private String subscriberId;
		private String textcode;
		private String entryDate;
		private Integer count;
		
		SolutionTextcodeStat(String id, String code, String entryDate, int count) {
			this.subscriberId = id;
			this.textcode = code;
			this.entryDate = entryDate;
			this.count = new Integer(count);
		}

		public String getSubscriberId() {
			return subscriberId;
		}

		public String getTextcode() {
			return textcode;
		}

		public String getEntryDate() {
			return entryDate;
		}

		public Integer getCount() {
			return count;
		}		
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(100);
			sb.append("subscriberId: ").append(getSubscriberId()).append("\n");
			sb.append("textcode    : ").append(getTextcode()).append("\n");
			sb.append("entryDate   : ").append(getEntryDate()).append("\n");
			sb.append("count       : ").append(getCount());
			return sb.toString();
		}
		
	}

	/**
	 * A random main method for testing.
	 * @param args
	 */
	public static void main(String[] args) {
		SolutionTextcodeStatsDao sd = new SolutionTextcodeStatsDao();
		
		// Arbitrary date range and an example of approximately how to set Calendar params
		Calendar bc = new GregorianCalendar();
		// The range runs from September 1 to the last day of October of the current year; one day
		// back from November 1 gives October 31.
		bc.set(Calendar.MONTH, 8); // These months are 0-based (see Javadoc)
		bc.set(Calendar.DAY_OF_MONTH, 1);

		Calendar ec = new GregorianCalendar();
		ec.set(Calendar.MONTH, 10); // These months are 0-based (see Javadoc)
		ec.set(Calendar.DAY_OF_MONTH, 1);
		ec.set(Calendar.DAY_OF_YEAR, ec.get(Calendar.DAY_OF_YEAR) -1);
		
		try {
			List<SolutionTextcodeStat> l = sd.getMonthlyStatsForSubscriber("demo0001", bc, ec);
			for(SolutionTextcodeStat s: l) {
				System.out.println(s.toString());
			}
			System.out.println("===========");
			List<SolutionTextcodeStat> lt = sd.getMonthlyStatsByTextcodeForSubscriber("demo0001", bc, ec);
			for(SolutionTextcodeStat s: lt) {
				System.out.println(s.toString());
			}
			System.out.println("===========");
			// Asks for the ten textcodes with most views over the same range, plus an "other" row
			// if more exist.
			List<SolutionTextcodeStat> ltn = sd.getTopStatsByTextcodeForSubscriber("demo0001", 10, bc, ec);
			for(SolutionTextcodeStat s: ltn) {
				System.out.println(s.toString());
			}
		} catch (Exception e) {
			System.err.println("Exception: " + e.getMessage());
			return;
		}
	}
}
