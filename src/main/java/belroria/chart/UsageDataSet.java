/*
 * Loads a user's view counts per book and date from the database and keeps the resulting list in a
 * shared Ehcache cache keyed by id, so later instances for the same id reuse it. The query methods
 * then read that one list: totals by date, by title, within a date range, or a count of distinct
 * books. A registered flusher can empty the cache, which forces the next constructor call to run
 * the query again. When more than MAXSIZE titles appear, the lowest-ranked titles are renamed to
 * one shared label before caching.
 */
package belroria.chart;

import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheException;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.apache.commons.collections.HashBag;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UsageDataSet {

	Logger _logger = LoggerFactory.getLogger(UsageDataSet.class);

	static Cache __dataCache;

	static {
		// The Ehcache constructor arguments hold at most 2 ids in memory with no disk overflow,
		// and each entry expires after 60 seconds alive or idle.
		try {
			// Create a singleton CacheManager using defaults
			CacheManager manager = CacheManager.create();

			// Create a Cache specifying its configuration.

			__dataCache = new Cache("usageData", 2, false, false, 60, 60, false,
					4 * 60);

			manager.addCache(__dataCache);

			// Clearing the whole cache means every id is reloaded from the database on its next
			// construction.
			Flushable flusher = new Flushable() {
				public synchronized void flush() {
					try {
						__dataCache.removeAll();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};

			BelroriaFlusher.getInstance().addFlushable(flusher);

		} catch (CacheException ce) {
			ce.printStackTrace();
		}
	}

	/**
	 * When taken from the cache, this list object is shared with every other instance built for
	 * the same id.
	 */
	ArrayList<UsageData> data;

	DataPoint[] _dataPoints;

	int MAXSIZE = 5;

	/**
	 * The caller owns the connection: it is used only on a cache miss and is never closed here.
	 */
	public UsageDataSet(String id, Connection conn) throws Exception {

		// Use cached data if available, otherwise load it via Connection.

		Element cElement = __dataCache.get(id);
		if (cElement != null) {
			data = (ArrayList) cElement.getValue();
		}

		if (data == null) {

			_logger.debug("Creating usage data for: " + id);

			data = new ArrayList<UsageData>();

			// Each row is one user, book and entry date with its view count; the column positions
			// 2 to 6 are read below.
			String sql = "select userid, textcode, textname, entry_date, "
					+ "count(*) as VIEW_COUNT, author "
					+ " from   STATS_SOLUTIONS ss, SOLUTIONS s, BOOKINFO b "
					+ "where userid = ? "
					+ " and s.problemindex = ss.problemindex "
					+ " and b.textcode = s.booktitle " +

					" group by userid, booktitle, entry_date";

			PreparedStatement ps = null;
			ResultSet rs = null;

			try {
				ps = conn.prepareStatement(sql);
				ps.setString(1, id);

				rs = ps.executeQuery();
				Map<String, List<UsageData>> map = new HashMap<String, List<UsageData>>();

				while (rs.next()) {
					String bookTitle = rs.getString(3);
					String bookTextCode = rs.getString(2);
					String bookAuthor = rs.getString(6);

					Date d = rs.getDate(4);
					int vc = rs.getInt(5);

					UsageData ud = new UsageData(d, bookTextCode, bookTitle,
							bookAuthor, vc);

					data.add(ud);

					List<UsageData> list = null;
					// Rows are also grouped by title so that titles can be ranked by their total
					// views.
					if (!map.containsKey(ud.getTitle())) {
						list = new ArrayList<UsageData>();
					} else {
						list = map.get(ud.getTitle());
					}

					list.add(ud);
					map.put(ud.getTitle(), list);
				}

				// An empty result throws, and nothing is cached for this id.
				if (map.size() == 0) {
					throw new NoUsageDataException(id);
				}

				if (map.size() > MAXSIZE) {
					// need to reduce to "MAXSIZE" - a number we can sanely fit
					// on a
					// "Usage by section" chart.
					List<List<UsageData>> sortList = new ArrayList<List<UsageData>>();

					// need to group lists
					sortList.addAll(map.values());

					// reverse sort
					Collections.sort(sortList, new Comparator() {

						@SuppressWarnings("unchecked")
						public int compare(Object arg0, Object arg1) {
							long l = sumList((List) arg0);
							long r = sumList((List) arg1);
							// Subtracting left from right sorts titles by descending total views.
							return new Long(r - l).intValue();
						}

						@SuppressWarnings("unchecked")
						private long sumList(List<UsageData> l) {
							long sum = 0;
							for (UsageData ud : l) {
								sum += ud.getHitCount();
							}
							return sum;
						}

					});

					// Indexes 0 to MAXSIZE keep their names, so six titles stay distinct; with 9
					// titles, indexes 6, 7 and 8 are relabelled, giving 7 sections on a chart.
					for (int i = sortList.size() - 1; i > MAXSIZE; i--) {
						List<UsageData> toGrp = sortList.get(i);
						// group them, for now, do by book title
						for (UsageData ud : toGrp) {
							// This changes the shared UsageData objects in data, so the new title
							// is what gets cached.
							ud.setTitle("* Other books");
						}
					}
				}

				// The cache entry is stored only after all rows were read and any relabelling is
				// done.
				__dataCache.put(createNewElement(id, data));

			} catch (NoUsageDataException nude) {
				throw nude;
			} catch (Exception e) {
				// Other failures are only logged, so the object keeps whatever rows were read
				// before the error, and nothing is cached.
				_logger.info("Error creating usage data", e);
			} finally {
				SqlUtilities.releaseResources(rs, ps, null);
			}
		}

	}

	
	// number of distinct books since 'since'
	public int getCountDistinctBooksSince(Date since) {
		Iterator iter = data.listIterator();
		HashBag bag = new HashBag();
		while (iter.hasNext()) {
			UsageData usageData = (UsageData) iter.next();
			// A result above -1 means the hit date is on or after since.
			if (usageData.getHitDate().compareTo(since)>-1) {
				String tc = usageData.getTextcode();
				bag.add(tc);
			}
		}

		// The bag's unique set gives the number of distinct text codes, whatever their counts.
		int c = bag.uniqueSet().size();

		return c;

	}

	public Element createNewElement(String id, ArrayList<UsageData> ur) {
		return new Element(id, ur);
	}

	/**
	 * Both bounds are exclusive, so rows dated exactly on start or end are left out; dp.count and
	 * dp.data are reset before summing.
	 */
	public void getDataByRange(DataPoint dp) {
		ArrayList results = new ArrayList();

		Iterator iter = data.listIterator();
		dp.count = 0;
		dp.data = new ArrayList();

		while (iter.hasNext()) {
			UsageData usageData = (UsageData) iter.next();
			if (usageData.hitDate.compareTo(dp.start) > 0
					&& usageData.hitDate.compareTo(dp.end) < 0) {
				dp.count += usageData.hitCount;
				dp.data.add(usageData);
			}
		}
	}

	/**
	 * Rows are merged by hit date in first-seen order; for example (d1,5),(d2,3),(d1,2) gives
	 * [d1:7, d2:3]. A null filter takes every title.
	 */
	public ArrayList getDataByHitDate(String filterSection) {
		ArrayList results = new ArrayList();

		HashMap dateMap = new HashMap();

		Iterator iter = data.listIterator();

		int currentPosition = 0;

		while (iter.hasNext()) {
			UsageData usageData = (UsageData) iter.next();

			if (filterSection == null
					|| filterSection.equals(usageData.getTitle())) {

				Integer position = (Integer) dateMap.get(usageData
						.getHitDate());

				if (position == null) {
					// The first row for a date is copied, so adding counts later never changes the
					// cached rows.
					results.add(new UsageData(usageData.getHitDate(),
							usageData.getTextcode(), usageData.getTitle(),
							usageData.author, usageData.getHitCount()));
					dateMap.put(usageData.getHitDate(), new Integer(
							currentPosition));
					currentPosition++;
				} else {
					UsageData previousUsageData = (UsageData) results
							.get(position.intValue());
					previousUsageData.setHitCount(previousUsageData
							.getHitCount()
							+ usageData.getHitCount());
				}
			}
		}

		return results;

	}

	/**
	 * Rows are merged by title; a null date takes every date, and all "* Other books" rows fold
	 * into one entry.
	 */
	public ArrayList getDataBySection(Date filterHitDate) {
		ArrayList results = new ArrayList();

		HashMap sectionMap = new HashMap();

		Iterator iter = data.listIterator();

		int currentPosition = 0;

		while (iter.hasNext()) {
			UsageData usageData = (UsageData) iter.next();

			if (filterHitDate == null
					|| filterHitDate.equals(usageData.getHitDate())) {

				Integer position = (Integer) sectionMap.get(usageData
						.getTitle());

				if (position == null) {
					// The copy keeps the first matching row's date and text code for the merged
					// title.
					results.add(new UsageData(usageData.getHitDate(),
							usageData.getTextcode(), usageData.getTitle(),
							usageData.author, usageData.getHitCount()));
					sectionMap.put(usageData.getTitle(), new Integer(
							currentPosition));
					currentPosition++;
				} else {
					UsageData previousUsageData = (UsageData) results
							.get(position.intValue());
					previousUsageData.setHitCount(previousUsageData
							.getHitCount()
							+ usageData.getHitCount());
				}
			}
		}

		return results;

	}

	/**
	 * Used for testing.
	 * 
	 * @param String
	 *            args[].
	 */
	public static void main(String[] args) {
		try {
			// Needs the configured data source to reach the database.
			Connection conn = BelroRiaProperties.getInstance()
					.getDataSourceObject().getSbDBConnection()
					.getConnection();
			UsageDataSet whDataSet = new UsageDataSet("cpm", conn);

			// Test showing by section for a date
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy",
					Locale.UK);
			ArrayList results = whDataSet.getDataBySection(sdf
					.parse("01-Aug-2002"));
			Iterator iter = results.listIterator();
			while (iter.hasNext()) {
				UsageData wh = (UsageData) iter.next();
				System.out.println(wh.getTitle() + " - " + wh.getHitCount());

			} // end of while (iter.hasNext())

			System.out.println("Finished.");
		} catch (Exception e) {
			e.printStackTrace();
		}

	} // end of main ()

	/**
	 * The points are only stored here; no method in this class reads them.
	 */
	public DataPoint[] getDataPoints() {
		return _dataPoints;
	}

	public void setDataPoints(DataPoint[] points) {
		_dataPoints = points;
	}
}
