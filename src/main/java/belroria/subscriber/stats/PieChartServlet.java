/*
 * Serves a PNG pie chart of one subscriber's most-viewed text codes for a chosen month. doGet maps
 * the month parameter to a calendar month and a fixed year and builds that month's first and last
 * day. It then asks the stats DAO for at most ten entries in that range. With no entries it
 * streams a stored placeholder image. Otherwise it labels each entry by text name, sums the counts
 * for a subtitle and renders a 500x300 3D chart.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;
import belroria.subscriber.stats.SolutionTextcodeStatsDao.SolutionTextcodeStat;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieToolTipGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.UnknownKeyException;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.ui.RectangleInsets;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PieChartServlet extends HttpServlet {
	private static final long serialVersionUID = 8581120889947199924L;
	private static Logger logger = LoggerFactory.getLogger(PieChartServlet.class);
	/**
	 * Keys are upper-case three-letter abbreviations, matched against the upper-cased request
	 * parameter; values are zero-based Calendar month constants.
	 */
	private static final Map<String, Integer> monthMap = new HashMap<String, Integer>(12);
	/**
	 * Pins each month to one year: July to December to 2014, January to June to 2015.
	 */
	private static final Map<String, Integer> yearMap;	
	private static final int TOP_USAGE_LIMIT = 10;

	static {
		monthMap.put("JAN", Calendar.JANUARY);
		monthMap.put("FEB", Calendar.FEBRUARY);
		monthMap.put("MAR", Calendar.MARCH);
		monthMap.put("APR", Calendar.APRIL);
		monthMap.put("MAY", Calendar.MAY);
		monthMap.put("JUN", Calendar.JUNE);
		monthMap.put("JUL", Calendar.JULY);
		monthMap.put("AUG", Calendar.AUGUST);
		monthMap.put("SEP", Calendar.SEPTEMBER);
		monthMap.put("OCT", Calendar.OCTOBER);
		monthMap.put("NOV", Calendar.NOVEMBER);
		monthMap.put("DEC", Calendar.DECEMBER);

		yearMap = new HashMap<String, Integer>(12);
		yearMap.put("JUL", 2014);
		yearMap.put("AUG", 2014);
		yearMap.put("SEP", 2014);
		yearMap.put("OCT", 2014);
		yearMap.put("NOV", 2014);
		yearMap.put("DEC", 2014);
		yearMap.put("JAN", 2015);
		yearMap.put("FEB", 2015);
		yearMap.put("MAR", 2015);
		yearMap.put("APR", 2015);
		yearMap.put("MAY", 2015);
		yearMap.put("JUN", 2015);
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
		//TODO: verify authorization.
		try {
			// get parameters
			String monthStr = req.getParameter("value").toUpperCase();
			// A month missing from the map makes get return null, and unboxing it throws
			// NullPointerException, which ends in the catch below.
			int month = monthMap.get(monthStr);
			int year = yearMap.get(monthStr);
			String subscriberId = req.getParameter("subId");

			ServletOutputStream out=null;
		    SolutionTextcodeStatsDao dao = new SolutionTextcodeStatsDao();

		    // begin of month
		    Calendar beginCal = new GregorianCalendar();
		    beginCal.set(Calendar.MONTH, month);
		    beginCal.set(Calendar.DAY_OF_MONTH, 1);
		    beginCal.set(Calendar.YEAR, year);

		    // end of month
		    Calendar endCal = new GregorianCalendar();
		    // Day 1 of the next month, stepped back one day, lands on this month's last day; e.g.
		    // month 3 (APRIL) becomes May 1, then April 30, before the year is applied.
		    endCal.set(Calendar.MONTH, month+1);
		    endCal.set(Calendar.DAY_OF_MONTH, 1);
		    endCal.add(Calendar.DATE, -1);
		    endCal.set(Calendar.YEAR, year);
		    
		    // get list of usage for the subscriber for the month
	    	List<SolutionTextcodeStat> stats = 
		    	dao.getTopStatsByTextcodeForSubscriber(subscriberId, TOP_USAGE_LIMIT, beginCal, endCal);  

			out = resp.getOutputStream();
		    // An empty result streams the placeholder image from the web base directory in
		    // 1000-byte chunks instead of drawing a chart.
		    if (stats.size() <= 0) {
		    	String webBase = BelroRiaProperties.getInstance().getBelroRiaWebBase();
				InputStream is =
						new FileInputStream(webBase+"/usage/no_usage_data_pie.png");

				byte[] b = new byte[1000];
				int len;
				while ((len=is.read(b)) > 0) {
					out.write(b,0,len);
				}
				is.close();
		    } else {
			    // Codes without a text name keep the code itself as their slice label.
			    Map<String,String> textnameMap = dao.getTextnamesForTextcodes(stats);
			    DefaultPieDataset pds = convertStatsToPieDataset(stats, textnameMap);
			    Integer total = totalSolutionsViewed(stats);
				JFreeChart chart = createPieChart(pds,beginCal, total);
				ChartUtilities.writeChartAsPNG(out, chart,500,300,null); 
		    }
			out.flush();
			out.close();
		} catch (Throwable e) {
			// Throwable is caught so every failure, including a bad month parameter, is only
			// logged and never thrown out of doGet.
			logger.error("Could not generate pie chart",e);
		}
	}
	
	
	/**
	 * Titles the chart with cal's month and year, e.g. "Mar 2015", and adds the total as a
	 * subtitle; the final true adds a legend.
	 */
	private JFreeChart createPieChart(DefaultPieDataset pds, Calendar cal, Integer total) {
		PiePlot plot = new PiePlot3D(pds);
		plot.setInsets(new RectangleInsets(0, 5, 5, 5) );
		
		plot.setToolTipGenerator(new StandardPieToolTipGenerator());
		
		SimpleDateFormat df = new SimpleDateFormat("MMM yyyy");
		JFreeChart chart = new JFreeChart(df.format(cal.getTime()),JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		chart.addSubtitle(new TextTitle("Total of "+total+" solution(s) viewed"));
		chart.setBackgroundPaint(Color.white);
		
		return chart;
	}

	
	/**
	 * Builds one slice per stat, valued by its count. When a label is already present, adjustKey
	 * appends dots, so a second "Algebra" becomes "Algebra." and keeps its own slice. getValue
	 * throws UnknownKeyException for a label not yet present, which is the normal case that is
	 * caught.
	 */
	private DefaultPieDataset convertStatsToPieDataset(List<SolutionTextcodeStat> list, Map<String, String> textnameMap) throws Exception {
		DefaultPieDataset ds = new DefaultPieDataset();
		for (SolutionTextcodeStat stat: list) {
			String textcode = stat.getTextcode();
			Number value = new Long((long)stat.getCount().intValue());
			String key = textnameMap.get(textcode)!=null?textnameMap.get(textcode):textcode;
			try {
				if (ds.getValue(key) != null) {
					key = adjustKey(key,ds);
				}
			} catch (UnknownKeyException e) {
			}
			ds.setValue(key, value);
		}
		return ds;
	}
	
	/**
	 * Sums all counts for the subtitle; an empty list gives 0.
	 */
	private Integer totalSolutionsViewed(List<SolutionTextcodeStat> list) {
		Integer total = new Integer(0);
		for (SolutionTextcodeStat stat: list) {
			total += stat.getCount();
		}
		return total;
	}

	/**
	 * Appends dots until the label is absent, which is signalled by getValue throwing
	 * UnknownKeyException; e.g. with "X" and "X." taken it returns "X..".
	 */
	private String adjustKey(String key, DefaultPieDataset ds) {
		StringBuilder sb = new StringBuilder(key);
		try {
			while (ds.getValue(sb.toString()) != null) {
				sb.append(".");
			}
		} catch (UnknownKeyException e) {
		}
		return sb.toString();
	}
	
}
