/*
 * Warns subscribers who are close to running out of views or membership days. handleEvent
 * computes, for each subscriber, views left (MEMBERTYPE times 450 minus VIEWCOUNT) and days until
 * the membership ends (MEMBERTYPE months after MEMBERSTART), then calls sendEmailToUser_Expiring
 * for those below the thresholds. The connection opened in handleEvent is kept in _connection and
 * used by the send method for its duplicate check and send record. It is closed when handleEvent
 * finishes, so that method works only during a pass.
 */
package belroria.action;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetToXML;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImpl;
import sb.mail.SbMailManager;
import sb.timer.TimerAction;
import sb.timer.TimerEvent;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class CheckSubscribers implements TimerAction{
	
	String _sMessage;
	String _sErrorMessage;
	
	SbRecordSetRow _rowProcess;

	/**
	 * _dateFormatIn reads MEMBEREND as year-month-day, and _dateFormatOut rewrites it as day,
	 * short month name and year for the email text.
	 */
	SimpleDateFormat _dateFormatOut = new SimpleDateFormat("d MMM, yyyy");
	SimpleDateFormat _dateFormatIn = new SimpleDateFormat("yyyy-MM-dd");

	DataSource _source;
	
	Connection _connection;

	public void handleEvent(TimerEvent te) throws SbException{
		try{
			_source = DataSourceManager.getInstance().getDataSource("Belroria");
			
			// Warning thresholds: fewer than 7 days or fewer than 15 views left.
			final int MIN_DAYSLEFT = 7;
			final int MIN_SOLSLEFT = 15;
			
			// Example: MEMBERTYPE 2 gives MAXVIEW 900; with VIEWCOUNT 890 that leaves VIEWSLEFT
			// 10, and MEMBEREND falls two months after MEMBERSTART.
			String sQuery = "SELECT USERID, EMAIL,MEMBERTYPE,VIEWCOUNT, "+
			 				"(MEMBERTYPE * 450) as MAXVIEW, "+ 
			 				"(MEMBERTYPE * 450) - VIEWCOUNT AS VIEWSLEFT,"+ 
			 				"date_add(MEMBERSTART, interval MEMBERTYPE month) AS MEMBEREND, "+
			 				"MEMBERSTART, "+ 
			 				"TO_DAYS(NOW()) - TO_DAYS(MEMBERSTART) AS MEMBERDAYS, "+ 
			 				"TO_DAYS(date_add(MEMBERSTART, interval MEMBERTYPE month)) - TO_DAYS(NOW())  as DAYSLEFT, "+ 
			 				"UPDATEDATE, "+
			 				"CREATEDATE, "+
			 				"COMMENTS FROM HOTMATHSUBSCRIBERS";
			
			SbRecordSet rs = _source.getSbDBConnection().createRecordSet("", sQuery);
			
			_connection = _source.getConnection();
			
			for(int iSub = 0; iSub < rs.getTotalRowCount(); iSub++){
				SbRecordSetRow row = rs.getRow(iSub);
				
				int iViewsLeft = SbUtilities.getInt(row.getColumnValue("VIEWSLEFT"));
				int iDaysLeft = SbUtilities.getInt(row.getColumnValue("DAYSLEFT"));
				
				// Only counts from 1 to 14 views or 1 to 6 days qualify; zero or negative counts
				// are skipped. VIEWSLEFT 10 alone is enough even when DAYSLEFT is 40.
				if((iViewsLeft > 0 && iViewsLeft < MIN_SOLSLEFT) || 
					iDaysLeft > 0 && iDaysLeft < MIN_DAYSLEFT){
					String sEndDate = row.getString("MEMBEREND");
					// DateFormat.parse reads only the start of the text, so a MEMBEREND that also
					// holds a time still parses.
					Date dateIn = _dateFormatIn.parse(sEndDate);
					sEndDate = _dateFormatOut.format(dateIn);
					sendEmailToUser_Expiring(row.getString("USERID"), row.getString("EMAIL"), sEndDate, iDaysLeft, iViewsLeft); 
				}
			}
		}
		catch(Exception e){
			throw new SbException(e, "Error while checking subscribers");
		}
		finally{
			// Closes the shared connection whether the pass succeeded or failed, ending its use by
			// sendEmailToUser_Expiring.
			if(_connection != null) try{_connection.close();}catch(Exception e){}
		}
		// Reached only when no exception was thrown above.
		SbLogger.postMessage("CheckSubscribers complete!", "belroria");
	}

	/**
	 * Mails the tooMany.txt text as it stands, with no token replacement; failures are logged, not
	 * rethrown.
	 */
	private void sendEmailToUser_TooManySolutions(String sUser, String sEmail, int iDaysLeft, int iSolsLeft) {
		try{
			String sEmailFile = BelroRiaProperties.getInstance().getBelroRiaHome() + "/etc/tooMany.txt";
			String sRawEmail = new SbFile(sEmailFile).getFileContents().toString("\n");
			String sFrom = "admin@mathsite.example";
			
			SbMailManager.getInstance().sendMessage("Belroria Subscription:  running out of views", 
													sRawEmail, 
													sEmail, 
													sFrom,													
													"text/plain");
			SbLogger.postMessage("Subscription warning: too many solutions -> " + sEmail, "belroria");
		}
		catch(Exception e){
			SbLogger.postMessage("Error notifing subscriber of too many solutions", "belroria", e);
		}
	}

	/** Sends the expiration warning, but only once per subscriber and subject.
	 */
	private void sendEmailToUser_Expiring(String sUser, String sEmail, String sEndDate, int iDaysLeft, int iSolsLeft) {
		try{
			String sEmailFile = BelroRiaProperties.getInstance().getBelroRiaHome() + "/etc/expireSoon.txt";
			String sEmailText = new SbFile(sEmailFile).getFileContents().toString("\n");
			
			// The enddate and viewsleft values are filled into the template text.
			Hashtable ht = new Hashtable();
			ht.put("enddate", sEndDate);
			ht.put("viewsleft", Integer.toString(iSolsLeft));
			sEmailText = SbUtilities.replaceTokens(sEmailText, ht);
			
			String[] asEmail = {sEmail};
			
			String sSubject = "Belroria Subscription:  expiring soon";
			
			// Looks for an earlier record with this member key and subject; because the subject is
			// fixed, each subscriber gets this warning at most once.
			String sSQL = "select 'x' from HOTMATHSUBSCRIBERS_EMAILS"+
						  " where MEMBERKEY = ?";
			sSQL += " and SUBJECT = ?";
			
			PreparedStatement stmt = _connection.prepareStatement(sSQL);
			stmt.setString(1, sUser);
			stmt.setString(2, sSubject);
			SbRecordSet rs = new SbRecordSetFromResultSet( stmt.executeQuery(), "");
			
			// The send is recorded only after mailing; if the insert fails, no record exists and a
			// later pass will mail again.
			if(rs.getTotalRowCount() == 0){			
				SbMailManager.getInstance().sendMessage(sSubject, sEmailText, asEmail, "admin@mathsite.example", "text/plain");
				SbLogger.postMessage("Subscription warning: subscription expiring in '"+ iDaysLeft + "',  "+ iSolsLeft + " views left -> " + sEmail, "belroria");
				
				sSQL = "INSERT INTO HOTMATHSUBSCRIBERS_EMAILS(MEMBERKEY, SUBJECT, SEND_DATE)";
				sSQL += " VALUES(?, ?, ?)";
				
				PreparedStatement prep = _connection.prepareStatement(sSQL);
				prep.setString(1, sUser);
				prep.setString(2, sSubject);
				prep.setDate(3, new java.sql.Date((new Date()).getTime()));
				prep.execute();
			}		
		}
		catch(Exception e){
			// Errors are logged and swallowed so that one subscriber's failure does not stop the
			// loop in handleEvent.
			SbLogger.postMessage("Error notifing subscriber", "belroria", e);
		}
	}
	
	public void setMessage(String sMsg) {
		_sMessage = sMsg;
	}

	public String getMessage() {
		return _sMessage;
	}
	
	/**
	 * Puts the SOLUTIONS row count, as XML, into the message as a check of the data source; errors
	 * are only logged.
	 */
	public void test(DataSource source){
		try{
			_sMessage =  SbRecordSetToXML.toXML(source.getSbDBConnection().createRecordSet("", "SELECT COUNT(*) FROM SOLUTIONS"));
		}
		catch(Exception e){
			SbLogger.postMessage("error testing source", "error", e);
		}
	}

	public String getTransferPage() {
		return null;
	}
	
	/**
	 * Runs one pass in stand-alone mode, with a log listener added first.
	 */
	public static void main(String[] args) {
		try{
			SbLogger.addLogListener(new SbLoggerListenerImpl(null));
			SbUtilities.isStandAlone(true);
			CheckSubscribers t = new CheckSubscribers();
			t.handleEvent(null);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
