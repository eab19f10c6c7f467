/*
 * Builds per-subscriber usage reports and sends them as a bulk email campaign. The constructor
 * looks up the subscriber and counts solution views per book title over a date range.
 * getReportText and getEmailSubject then turn those counts into a Velocity-rendered body and a
 * tokenized subject. Both pick a "not yet using" variant when fewer than two views were counted.
 * main ties it together: for each active ST subscriber linked to an htc_school row, it builds one
 * report and adds an entry for every app_user email at that school.
 */
package belroria.htc;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.util.BulkEmailCampaign;
import belroria.util.VelocityTemplateClassPathManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetIterator;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

public class UsageReport {

	/**
	 * Returns one row per book title with the number of matching STATS_SOLUTIONS rows for the
	 * user; parameters are user id, then the two range bounds.
	 */
	String _sqlGetTextCodes = "select s.BOOKTITLE, count(*) as VIEW_COUNT from   STATS_SOLUTIONS ss, SOLUTIONS s " +
			" where  ss.userid = ? " +
			" and    s.problemindex = ss.PROBLEMINDEX " +
			"  and    ss.ENTRY_DATE between ? and ?" +
			" group by s.BOOKTITLE ";

	String _emailAddress;
	
	int _totalViewed;
	String _id;
	String _schoolName;
	ViewInfo[] _viewInfo;
	
	/**
	 * $$dateRange$$ is a token replaced in main.
	 */
	static final String _title = "Belroria Usage Report for $$dateRange$$";

	@SuppressWarnings("unchecked")
	public UsageReport(String id, Date start, Date end) throws BelroRiaException {

		Connection connection = null;
		try {
			_id = id;

			SbLogger.postMessage("Creating usage report for: " + id, "usage_report");
			connection = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			
			BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
			// The school name field is taken from the subscriber's getSchoolType().
			_schoolName = sub.getSchoolType();
			_viewInfo = findTextCodesUsed(connection, id, start, end);
			
			int total = 0;
			// Sums per-title counts, e.g. counts 3 and 4 give a total of 7.
			for (int i = 0; i < _viewInfo.length; i++) {
				total += _viewInfo[i].getViewCount();
			}
			_totalViewed = total;
			_emailAddress = sub.getResponsibleEmail();
			
			SbLogger.postMessage("usage report ready", "usage_report");
		}
		catch(Exception e) {
			throw new BelroRiaException(e, "Error creating usage report for '" + id + "'");
		}
		finally {
			try {
				if (connection != null)
					connection.close();
			} catch(Exception e) {}
		}
	}
	
	@SuppressWarnings("unchecked")
	public String getReportText(String email) throws BelroRiaException {

		Connection connection = null;
		String reportText;
		try {
			connection = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			
			Map map = new HashMap();
			map.put("subscriber_id", _id);
			map.put("schoolName",_schoolName);
			map.put("email",email);
			map.put("viewInfo",_viewInfo);
			map.put("totalViewed",new Long(_totalViewed));
			// noViews is true only for exactly zero views, while the template choice below also
			// treats one view as no use.
			map.put("noViews",new Boolean(_totalViewed == 0));
			// Totals of 0 or 1 render usage_report_nouse.vm; 2 or more render usage_report.vm.
			if (_totalViewed < 2) {
				reportText = VelocityTemplateClassPathManager.getInstance().processTemplate("belroria/resources/velocity/usage_report_nouse.vm",map);
			}
			else {
				reportText = VelocityTemplateClassPathManager.getInstance().processTemplate("belroria/resources/velocity/usage_report.vm",map);
			}
			SbLogger.postMessage("usage report created for " + email, "usage_report");
        } catch (Exception e) {
			throw new BelroRiaException(e, "Error creating usage report for '" + _id + "'");
		} finally {
			try {
				if (connection != null)
					connection.close();
			} catch (Exception e) {
			}
        }

		return reportText;
	}
	
	public int getTotalViewCount() {
		return _totalViewed;
	}
	
	/**
	 * Uses the same under-two threshold as getReportText. For example, 5 views at school X gives
	 * "5 Belroria solutions viewed for X".
	 */
	public String getEmailSubject() {
		Map map = new HashMap();
		map.put("schoolName",_schoolName);
		map.put("totalViewed",Integer.toString(getTotalViewCount()));
		String subject = null;
		if(getTotalViewCount() < 2) {
			subject = "Students at $$schoolName$$ are not yet using Belroria.com";
		}
		else {
			subject = "$$totalViewed$$ Belroria solutions viewed for $$schoolName$$";
		}
		subject = SbUtilities.replaceTokens(subject, map);
		return subject;
	}
	
	@SuppressWarnings("unchecked")
	private ViewInfo[] findTextCodesUsed(Connection conn, String id, Date start, Date end) throws Exception {
    	 PreparedStatement ps = conn.prepareStatement(_sqlGetTextCodes);
    	 ps.setString(1, id);
    	 // Date parameters are bound as java.sql.Date built from the given millisecond values.
    	 ps.setDate(2, new java.sql.Date(end.getTime()));
    	 ps.setDate(3, new java.sql.Date(start.getTime()));
    	 ResultSet rs = ps.executeQuery();
    	 List list = new ArrayList();
    	 while (rs.next()) {
    		 // The int count is widened to the long that ViewInfo stores.
    		 list.add(new ViewInfo(rs.getString(1),rs.getInt(2)));
    	 }
    	 return (ViewInfo[])list.toArray(new ViewInfo[list.size()]);
     } 

	public String getEmailAddress() {
		return _emailAddress;
	}
	
	/**
	 * Inner (non-static) class: one book title with its view count and the BookInfo found for that
	 * title.
	 */
	public class ViewInfo {
		
		BookInfo _book;
		long _viewCount;
		String _textCode;

		public ViewInfo(String textCode, long viewCount) throws BelroRiaException {
			_textCode = textCode;
			// Looked up once at construction; a lookup exception propagates out of
			// findTextCodesUsed and the UsageReport constructor.
			_book = BookInfoManager.getInstance().getBookInfo(textCode);
			_viewCount = viewCount;
		}

		public String getTextCode() {
			return _textCode;
		}

		public long getViewCount() {
			return _viewCount;
		}

		public BookInfo getBookInfo() {
			return _book;
		}
	}


	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
			
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calNow = new GregorianCalendar();
			// The start string is the current date formatted as yyyy-MM-dd.
			String start = df.format(calNow.getTime());
			calNow.setTime(df.parse("2005-7-1"));
			String end = df.format(calNow.getTime());
			
			Date startDate = SbUtilities.getDate(start);
			Date endDate = SbUtilities.getDate(end);
			
			String title = SbUtilities.replaceSubString(_title, "$$dateRange$$", start + " -- " + end);
			// The campaign id embeds both date strings, so runs over the same range produce the
			// same id.
			String cid = "usage_" + start + "-" + end;
			BulkEmailCampaign campaign = BulkEmailCampaign.createBulkEmailCampaign(cid, title,title,"");
			String sqlEmails = "select email from app_user where school_id = ? order by email";
			Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			// One prepared statement is reused for every school, with its parameter rebound each
			// time.
			PreparedStatement ps = conn.prepareStatement(sqlEmails);
			
			// Rows come ordered by responsible_email, so entries are added in that order.
			SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", 
					"Select s.id, h.school_id " +
					" from SUBSCRIBERS s, htc_school h " +
					" where s.type = 'ST' " +
					" and s.status = 'A' " +
					" and s.date_expire > now() " +
					" and h.subscriber_id = s.id " +
					" order by s.responsible_email");
			SbRecordSetIterator rsIter = new SbRecordSetIterator(rs); 
			
			Map map = new HashMap();
			while (rsIter.hasNext()) {
				SbRecordSetRow row = rsIter.nextRow();
				String id = row.getString("id");
				int schoolId = SbUtilities.getInt(row.getString("school_id"));
				// A failure for one subscriber is logged and the loop moves on to the next.
				try {
					
					UsageReport ur = new UsageReport(id,startDate,endDate);
					ps.setInt(1,schoolId);
					ResultSet rsEmails = ps.executeQuery();
					while (rsEmails.next()) {
						String email = rsEmails.getString(1);
				
						// Every email at the school shares one report, its subject and counts, but
						// gets its own rendered body.
						campaign.addEntry(email,ur.getEmailSubject(), ur.getReportText(email));
					}
				}
				catch(BelroRiaException hme) {
					SbLogger.postMessage("Error creating report for '" + id + "'","error", hme);
				}
			}
			SbLogger.postMessage("Usage reports created","usage_report");
			SbLogger.postMessage("email campaign: " + cid);
			System.exit(0);
		}
		catch(Exception e) {
			SbLogger.postMessage(e);
		}
	}
	

}
