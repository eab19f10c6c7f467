/*
 * Serves a monthly usage bar chart in two requests that share one HTTP session. A "map" request
 * loads the subscriber's monthly stats for July of BEGIN_YEAR through June of the next year and
 * renders them as a PNG. It stores that PNG under the session attribute "chart-image" and writes
 * the chart's HTML image map as the response. A later "img" request streams that stored PNG and
 * removes it, so each map request feeds one image request. When there are no stats, a placeholder
 * PNG read from the web base directory is stored instead and the map is left blank.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.chart.urls.StandardCategoryURLGenerator;
import org.jfree.data.category.DefaultCategoryDataset;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A servlet for displaying the bar chart for monthly usage stats.
 * This servlet also generates an HTML fragment for the image map / bar chart as an include
 * for the main jsp page.
 */
public class BarChartServlet extends HttpServlet {
	
	private static final long serialVersionUID = -4591844584917146185L;
	
	/**
	 * Year whose July opens the twelve-month reporting window used by handleMap.
	 */
	private static final int BEGIN_YEAR = 2014;
	private static Logger logger = LoggerFactory.getLogger(BarChartServlet.class);
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		// Any failure, including Error, is only logged, so the client gets whatever was written
		// before it; a type other than "img" or "map" writes nothing.
		try {
			String subscriberId = req.getParameter("subId");
			String type = req.getParameter("type");
			HttpSession sess = req.getSession();
			if ("img".equals(type)) {
				handleImg(resp, sess);
			}
			if ("map".equals(type)) {
				handleMap(resp, subscriberId, sess);
			}
		} catch (Throwable e) {
			logger.error("Could not generate bar chart",e);
		}
	}

	private void handleMap(HttpServletResponse resp, String subscriberId,
			HttpSession sess) throws Exception, IOException {
		SolutionTextcodeStatsDao dao = new SolutionTextcodeStatsDao();
		Calendar beginCal = new GregorianCalendar();
		// Calendar months are zero-based, so 6 is July; the time of day stays at the current time.
		beginCal.set(Calendar.MONTH,6);
		beginCal.set(Calendar.DATE,1);
		beginCal.set(Calendar.YEAR,BEGIN_YEAR);
		
		// End is midnight on June 30, which still lets the loop in initStatsDataset include the
		// June 1 category.
		Calendar endCal = new GregorianCalendar(BEGIN_YEAR + 1, Calendar.JUNE, 30);
		List<SolutionTextcodeStatsDao.SolutionTextcodeStat> stats = dao.getMonthlyStatsForSubscriber(subscriberId,beginCal,endCal);
		
		resp.setContentType("text/html");
		ServletOutputStream out =  resp.getOutputStream();
		if (stats.size() <= 0) {
			String webBase = BelroRiaProperties.getInstance().getBelroRiaWebBase();
			ByteArrayOutputStream imgOut = new ByteArrayOutputStream(10000);
			try (InputStream is = new FileInputStream(webBase + "/usage/no_usage_data_bar.png")) {
				byte[] buffer = new byte[1000];
				int len;
				// read returns -1 at end of file, which ends the copy.
				while((len=is.read(buffer)) > 0) {
					imgOut.write(buffer,0,len);
				}
			}
			// Stored for the following "img" request; the single space written next keeps the map
			// fragment empty.
			sess.setAttribute("chart-image", imgOut);
			out.print(" ");// empty map
		} else {
			// convert stats to dataset
			DefaultCategoryDataset cds = convertStatsToDataset(stats,beginCal,endCal);
			JFreeChart chart = createChart(cds);
			
			ChartRenderingInfo info = new ChartRenderingInfo(new StandardEntityCollection());
			OutputStream imgOut = new ByteArrayOutputStream(100000);
			// Fills info with one entity per bar, which getImageMap turns into area tags with the
			// links and tooltips set in createChart.
			ChartUtilities.writeChartAsPNG(imgOut, chart, 500, 300, info);
			sess.setAttribute("chart-image", imgOut);
			
			String mapInfo = ChartUtilities.getImageMap("image-map", info);
			out.print(mapInfo);
		}
		out.flush();
		out.close();
	}

	private void handleImg(HttpServletResponse resp,
			HttpSession sess) throws IOException {
		resp.setContentType("image/png");
		ServletOutputStream out = resp.getOutputStream();
		// Present only if a "map" request in this session ran first; otherwise the response has an
		// empty body.
		ByteArrayOutputStream os = (ByteArrayOutputStream) sess.getAttribute("chart-image");
		if (os != null) {
			os.writeTo(out);
		}
		// Removed after one use, so reloading the image without a new map request returns nothing.
		sess.removeAttribute("chart-image");
		out.flush();
		out.close();				
	}

	private JFreeChart createChart(DefaultCategoryDataset cds) {
		
		DateFormat df = new SimpleDateFormat("d-MMM-yyyy");
		Calendar rightNow = new GregorianCalendar();
		// The calendar is lenient, so hour -24 resolves to midnight at the start of the previous
		// day, giving yesterday's date for the title.
		rightNow.set(Calendar.HOUR_OF_DAY, -24);
		String yesterday = df.format(rightNow.getTime());

		String title = "Usage Bar Chart Through " + yesterday;
		String subtitle = "(Click a bar to see per-textbook usage for that month)";
		
		CategoryAxis categoryAxis = new CategoryAxis("Click Any Bar for Textbook Usage");
		ValueAxis valueAxis = new NumberAxis("# solutions viewed");
		BarRenderer  renderer = new BarRenderer3D();
		// Each bar links to the pie-chart page, passing the series key ("hits") as "series" and
		// the month label as "value".
		StandardCategoryURLGenerator gen = new StandardCategoryURLGenerator("/usage/monthly-usage-pie-chart.html", "series", "value");
		renderer.setBaseItemURLGenerator(gen);
		renderer.setSeriesItemURLGenerator(0,gen);
		renderer.setBaseToolTipGenerator(new StandardCategoryToolTipGenerator());
		Plot plot = new CategoryPlot(cds, categoryAxis, valueAxis, renderer);
		JFreeChart chart = new JFreeChart(title,JFreeChart.DEFAULT_TITLE_FONT, plot,false);
		chart.addSubtitle(new TextTitle(subtitle));
		chart.setBackgroundPaint(Color.white);
		return chart;
	}

	private DefaultCategoryDataset convertStatsToDataset(List<SolutionTextcodeStatsDao.SolutionTextcodeStat> list,Calendar beginCal,Calendar endCal) throws Exception {
		DefaultCategoryDataset ds = new DefaultCategoryDataset();
		// init categories (months)
		SimpleDateFormat sdf1 = new SimpleDateFormat("MMM",Locale.US);
		// Creates a zero bar for each month in the window first, so months with no stats still
		// appear in order.
		initStatsDataset(beginCal,endCal,ds,sdf1);
		// add data
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
		for (SolutionTextcodeStatsDao.SolutionTextcodeStat stat : list) {
			// Converts an entry date such as "2014-09-15" to the category "Sep"; addValue replaces
			// that month's zero placeholder, and a second stat in the same month replaces the
			// first.
			String label = sdf1.format(sdf2.parse(stat.getEntryDate()));
			ds.addValue(stat.getCount(), "hits", label);
		}
		return ds;
	}

	private void initStatsDataset(Calendar beginCal, Calendar endCal,
			DefaultCategoryDataset ds,SimpleDateFormat sdf1) {
		// Cloned so stepping through months does not move the caller's beginCal, which later calls
		// still use.
		Calendar begMonthCal = (Calendar) beginCal.clone();
		Date currentDate = begMonthCal.getTime();
		Date endDate = endCal.getTime();
		while (!currentDate.after(endDate)) {
			ds.addValue(0.0, "hits", sdf1.format(currentDate));
			// Steps one month forward; moving past December (11) wraps to January (0) and
			// increments the year. Starting at July 1, the loop adds Jul through Jun of the next
			// year, then stops at the next July 1, which is after endDate.
			int month = begMonthCal.get(Calendar.MONTH) + 1;
			if (month > 11) {
				month = 0;
				begMonthCal.set(Calendar.YEAR, begMonthCal.get(Calendar.YEAR)+1);
			}
			begMonthCal.set(Calendar.MONTH, month);
			currentDate = begMonthCal.getTime();
		}
	}
}
