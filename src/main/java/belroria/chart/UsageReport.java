package belroria.chart;

import belroria.BelroRiaProperties;
import belroria.subscriber.BelroRiaSubscriberManager;

import java.awt.Color;
import java.io.File;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monthly usage charts of a member (solutions viewed, from UsageDataSet),
 * written as PNG files into the member's directory.
 */
public class UsageReport {

	static Logger __logger = LoggerFactory.getLogger(UsageReport.class);

	/**
	 * Bar chart of the solutions viewed in each of the last 12 months
	 * (this month included).
	 * 
	 * @return the chart's web path
	 * @throws NoUsageDataException if the member viewed no solution
	 */
	public static String generateBarChart_Monthly(String accountId, Connection conn) throws Exception {
		// Throws NoUsageDataException when the member viewed no solution.
		UsageDataSet uds = new UsageDataSet(accountId, conn);
		DataPoint[] points = getMonthlyDataPoints(uds);

		DefaultCategoryDataset ds = new DefaultCategoryDataset();
		for (DataPoint dp : points) {
			ds.addValue(dp.count, "Solutions viewed", dp.label);
		}
		JFreeChart chart = ChartFactory.createBarChart3D("Monthly Usage", "Month", "# solutions viewed", ds,
				PlotOrientation.VERTICAL, false, true, false);
		chart.setBackgroundPaint(Color.white);
		return writeChart(accountId, "monthly_bar_chart.png", chart);
	}

	/**
	 * Pie chart of the books whose solutions were viewed in the given month
	 * ("jan".."dec") of the last 12 months; the no-usage-data image if none were.
	 * 
	 * @return the chart's web path
	 */
	public static String generatePieChart_Monthly(String id, String month, Connection conn) throws Exception {
		UsageDataSet uds = new UsageDataSet(id, conn);
		DataPoint dp = null;
		for (DataPoint p : getMonthlyDataPoints(uds)) {
			// Month keys are the lower-case US short names, unique within the 12 months, so at
			// most one point matches.
			if (p.key.equals(month.toLowerCase()))
				dp = p;
		}
		if (dp == null)
			throw new IllegalArgumentException("Unknown month: " + month);

		String fileName = "monthly_pie_chart_" + dp.key + ".png";
		// A month with no views gets a copy of the shared no-data image under the usual file name,
		// so the returned path works the same way.
		if (dp.count == 0) {
			File noData = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "usage/no_usage_data_pie.png");
			FileUtils.copyFile(noData, new File(BelroRiaSubscriberManager.createMemberDirectory(id), fileName));
			return getWebPath(id, fileName);
		}

		Map<String, Long> books = new LinkedHashMap<String, Long>();
		// Views are summed per book title. The LinkedHashMap keeps the books in the order they
		// first appear.
		for (Object o : dp.data) {
			UsageData ud = (UsageData) o;
			Long sum = books.get(ud.getTitle());
			books.put(ud.getTitle(), (sum == null ? 0 : sum) + ud.getHitCount());
		}
		DefaultPieDataset ds = new DefaultPieDataset();
		for (Map.Entry<String, Long> e : books.entrySet()) {
			ds.setValue(e.getKey(), e.getValue());
		}
		// end is the start of the next month, so end minus 1 ms falls in this point's own month.
		JFreeChart chart = ChartFactory.createPieChart3D("Usage by book: " + new SimpleDateFormat("MMM yyyy", Locale.US).format(dp.end.getTime() - 1), ds, true, true, false);
		chart.setBackgroundPaint(Color.white);
		return writeChart(id, fileName, chart);
	}

	/** One DataPoint a month, oldest first, for the last 12 months, counted from the data set. */
	static DataPoint[] getMonthlyDataPoints(UsageDataSet uds) {
		// The US locale makes the labels and keys English ("Jan", "jan") whatever the server's
		// locale is.
		SimpleDateFormat label = new SimpleDateFormat("MMM", Locale.US);
		Calendar cal = new GregorianCalendar();
		// The calendar starts at midnight on the 1st of this month and then goes back 11 months.
		// In May, for example, the points run from June of the previous year to this May.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.MONTH, -11);

		DataPoint[] points = new DataPoint[12];
		for (int i = 0; i < points.length; i++) {
			DataPoint dp = new DataPoint();
			dp.label = label.format(cal.getTime());
			dp.key = dp.label.toLowerCase();
			// getDataByRange excludes both ends
			dp.start = new Date(cal.getTimeInMillis() - 1);
			// Moving forward one month makes this point's end the next point's start, so no
			// instant falls into two points.
			cal.add(Calendar.MONTH, 1);
			dp.end = cal.getTime();
			uds.getDataByRange(dp);
			points[i] = dp;
		}
		// The points are also kept on the data set, besides being returned.
		uds.setDataPoints(points);
		return points;
	}

	private static String writeChart(String id, String fileName, JFreeChart chart) throws Exception {
		// Creating the member directory here means a member's first chart needs no other setup.
		File file = new File(BelroRiaSubscriberManager.createMemberDirectory(id), fileName);
		ChartUtilities.saveChartAsPNG(file, chart, 500, 300);
		__logger.debug("Chart written: " + file);
		return getWebPath(id, fileName);
	}

	private static String getWebPath(String id, String fileName) {
		return BelroRiaProperties.getInstance().getStaticDir() + "/member/" + id + "/" + fileName;
	}
}
