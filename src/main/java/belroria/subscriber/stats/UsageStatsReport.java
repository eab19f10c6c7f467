/*
 * Builds a subscriber's usage report files in their member directory and marks completion with a
 * ".completed" file holding "OK". generateReportsIfNeeded calls generateReports only when
 * areReportsCurrent finds that marker missing, wrong or stale. generateReports writes the
 * viewed-solutions HTML page, then the monthly bar chart page and twelve monthly pie charts, and
 * writes the marker last, so the marker's age decides when the next run happens.
 */
package belroria.subscriber.stats;

import belroria.BelroRiaProperties;
import belroria.chart.UsageDataSet;
import belroria.chart.UsageReport;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.util.VelocityTemplateFilePathManager;

import java.io.File;
import java.sql.Connection;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbFile;
import sb.util.SbUtilities;

public class UsageStatsReport {
	
	Logger _logger = LoggerFactory.getLogger(UsageStatsReport.class);
	
	String id;
	File memberDir;
	
	public UsageStatsReport(String id) {
		this.id = id;
		memberDir = BelroRiaSubscriberManager.createMemberDirectory(id);
	}

	String jspFile = "/usage/solutions_viewed.jsp";
	String outputFileName = "recent_solutions_viewed.html";
	
	public void generateReportsIfNeeded(Connection conn) throws Exception {
		if(!areReportsCurrent())
			generateReports(conn);
	}
	
	/**
	 * Opens its own connection and closes it in the finally block, even when report generation
	 * throws.
	 */
	public void generateReportsIfNeeded() throws Exception {
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		try {
			generateReportsIfNeeded(conn);
		}
		finally {
			conn.close();
		}
	}
	
	public void generateReports(Connection conn) throws Exception {
		long start = System.currentTimeMillis();
		_logger.info("Creating usage charts for '" + id +  "'");
		
		File memberDir = BelroRiaSubscriberManager.createMemberDirectory(id);
		String server = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
		
		String resource = server + jspFile + "?id=" + id;
	
		// The page is rendered by the web server at the configured home URI, e.g.
		// ".../usage/solutions_viewed.jsp?id=abc"; if this fetch throws, the exception propagates
		// and no marker is written.
		String html = SbUtilities.getResourceFromWebServer(resource);
		
		SbFile fileOut = new SbFile(new File(memberDir,outputFileName));		
		fileOut.setFileContents(html);
		fileOut.writeFileOut();
		
		// Write Bar Charts
		try {
			UsageReport.generateBarChart_Monthly(id,conn);
			
			VelocityTemplateFilePathManager temp = VelocityTemplateFilePathManager.getInstance();
			Map<String,Object> map = new HashMap<String,Object>();
			map.put("id", id);
			map.put("showPie", ifMoreThanOneBookViewedCurrentMonth(id,conn));
			String usageChartHtml = temp.processTemplate("/usage/monthly_bar_chart.html",map);
			
			fileOut = new SbFile(new File(memberDir,"monthly_bar_chart.html"));
			fileOut.setFileContents(usageChartHtml);
			fileOut.writeFileOut();
			
			// Write Pie Charts
			String[] months = new String[] {"jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec"};
			for(int m=0; m < months.length; m++) {
				UsageReport.generatePieChart_Monthly(id,months[m],conn);
			}	
		}
		catch (Exception exe) {
			_logger.info("Create default no usage data for: " + id);
		}
		
		// set as complete
		SbFile sFile = new SbFile(new File(memberDir,".completed"));
		sFile.setFileContents("OK");
		sFile.writeFileOut();
		
		_logger.info("Usage chart created: " + (System.currentTimeMillis() - start));
	}
	
	public boolean areReportsCurrent() throws Exception {
		File completeFile = new File(memberDir, ".completed");
		if(completeFile.exists()) {
			String contents = new SbFile(completeFile).getFileContents().toString();
			if(contents != null && contents.equals("OK")) {
				long now = System.currentTimeMillis();
				// Current means modified within the last 1000*60*60*24 = 86,400,000 ms: a marker
				// written 23 hours ago returns true, one from 25 hours ago returns false.
				if(completeFile.lastModified() > now - (1000 * 60 * 60 * 24)) { 
					return true;
				}
			}
		}
		return false;
	}
	
	private Boolean ifMoreThanOneBookViewedCurrentMonth(String id,Connection conn) throws Exception {
		UsageDataSet uds = new UsageDataSet(id,conn);
		Calendar cal = new GregorianCalendar();
		// Day 1 plus truncating the time gives midnight on the first of this month, e.g. March 17
		// 14:30 becomes March 1 00:00.
		cal.set(Calendar.DATE, 1);
		int count = uds.getCountDistinctBooksSince(DateUtils.truncate(cal.getTime(), Calendar.DATE));
		if(count > 1) {
			return Boolean.TRUE;
		}
		else {
			return Boolean.FALSE;
		}
	}
}
