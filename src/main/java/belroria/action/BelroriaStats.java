/*
 * Rebuilds the HOTMATHLOG table from a tab-separated log file, then counts SOLUTION entries per
 * MESSAGEDATE and mails that table as HTML. The constructor runs the whole job once through
 * handleEvent, so creating an instance (as main does) does the work, and a timer event repeats it.
 * readLogFileIntoDatbase is static and takes the data source, so it can run on its own.
 */
package belroria.action;

import belroria.BelroRiaProperties;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetToHTML;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.mail.SbMailManager;
import sb.server.SbQuery;
import sb.timer.TimerAction;
import sb.timer.TimerEvent;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class BelroriaStats implements TimerAction{
	
	String _sMessage;
	String _sErrorMessage;
	
	SbRecordSetRow _rowProcess;

	/**
	 * One-based token positions of the fields in a log line, in the same order as the literal
	 * indices readLogFileIntoDatbase passes to getToken.
	 */
	final static int TYPE = 1;
	final static int MESSAGE = 2;
	final static int USER			= 3;
	final static int LOGDATE			= 4;


	DataSource _source;

	/**
	 * Runs a full pass at construction, with a null timer event, so construction fails with
	 * SbException if the job fails.
	 */
	public BelroriaStats() throws SbException{
		handleEvent(null);
	}
	public void handleEvent(TimerEvent te) throws SbException{
		try{			
			
			String sDataSource = BelroRiaProperties.getInstance().getDataSource();
			_source = DataSourceManager.getInstance().getDataSource(sDataSource);
			BelroriaStats.readLogFileIntoDatbase(_source);
			
			// Gives one row per distinct MESSAGEDATE with its SOLUTION count, newest first.
			String sQuery = "SELECT MESSAGEDATE, COUNT(*) AS CNT FROM HOTMATHLOG "+
							"WHERE TYPE='SOLUTION'"+
							"GROUP BY MESSAGEDATE ORDER BY MESSAGEDATE DESC";
			
			SbRecordSet rs = _source.getSbDBConnection().createRecordSet("", sQuery);
			
			// The query text is passed along with the rows to build the HTML.
			String sHTML = SbRecordSetToHTML.toHTMLTransform(rs, sQuery);
			
			String[] asTo = {"stats@reports.example"}; 
			SbMailManager.getInstance().sendMessage("HM Info", sHTML, asTo, SbMailManager.getInstance().getFrom());
		}
		catch(Exception e){
			// Any failure while loading, querying or mailing is rethrown as SbException.
			throw new SbException(e, "Error while checking subscribers");
		}
	}

	public void setMessage(String sMsg) {
		_sMessage = sMsg;
	}

	public String getMessage() {
		return _sMessage;
	}

	public String getTransferPage() {
		return null;
	}
	
	/** Recreates the HOTMATHLOG table and fills it from the tab separated log file.
	 */
	public static void readLogFileIntoDatbase(DataSource source) throws SbException{
		
		Connection connection = null;
		PreparedStatement psInsert = null;
		try{
			SbQuery query = source.getSbDBConnection().createQuery("log");

			String sCreate = "CREATE TABLE HOTMATHLOG(TYPE VARCHAR(25), "+
				 "MESSAGE VARCHAR(100), "+
				 "USERNAME VARCHAR(25), "+
				 "MESSAGEDATE DATETIME)";
			
			// Dropping first discards every earlier import, so each run starts from an empty
			// table; a failed drop, such as on the first run, is ignored.
			try{
				query.executeUpdate("DROP TABLE HOTMATHLOG");
			}
			catch(Exception e){}
			
			try{
				query.executeUpdate(sCreate);
			}
			catch(Exception exeCreate){
				// Unlike the drop, a failed create aborts the import, because no row could be
				// inserted.
				throw new SbException(exeCreate, "There was a problem creating BelroRiaLog: " + exeCreate.getMessage());
			}
			query.executeUpdate("DELETE FROM HOTMATHLOG");
			 
			String sLogFilePath = BelroRiaProperties.getInstance().getBelroRiaHome() + "/etc/belroria_log.txt";

			connection = source.getConnection();
			String sInsert = "INSERT INTO HOTMATHLOG(TYPE, MESSAGE, USERNAME, MESSAGEDATE)";
			sInsert += "VALUES(?, ?, ?, ?)";
			psInsert = connection.prepareStatement(sInsert);

			String sLogFile = BelroRiaProperties.getInstance().getBelroRiaHome() + "/etc/belroria_log.txt";
			SbMessage.println("Reading Belroria log file: " + sLogFile);
			// The whole log file is read into memory before any insert.
			SbStringList sblLog = new SbFile(sLogFile).getFileContents();
			
			// Single-letter month and day fields also accept one-digit values as well as
			// zero-padded ones.
			SimpleDateFormat _formatParse = new SimpleDateFormat("yyyy-M-d HH:mm:ss");

			int iCnt = 0;
			while(sblLog.isMore()){
				
				String sV = sblLog.getNext();
				// Tabs split each line into type, message, user and date, as tokens 1 to 4.
				String sT = SbUtilities.getToken(sV, 1, "\t");
				String sU = SbUtilities.getToken(sV, 3, "\t");
				String sMsg = SbUtilities.getToken(sV, 2, "\t");
				String sDate = SbUtilities.getToken(sV, 4, "\t");
				Date date = null;
				try{
					date = _formatParse.parse(sDate);
				}
				catch(Exception e){
					// An unreadable date does not skip the line: the row is stored with the
					// current time instead.
					date = new Date();
				}
				
				psInsert.setString(1, sT);
				psInsert.setString(2, sMsg);
				psInsert.setString(3, sU);
				
				psInsert.setDate(4, new java.sql.Date(date.getTime()));
				
				try{
					// A failing insert is logged and the loop moves on, so one bad line does not
					// stop the import.
					psInsert.execute();
				}
				catch(SQLException se){
					SbMessage.println("Error inserting into BelroRiaLog: " + se.getMessage());
				}
				
				iCnt++;
				// Logs progress every 1000 lines, after the 1000th, the 2000th and so on.
				if((iCnt % 1000) == 0){
					SbMessage.println("Processed: " + iCnt);
				}
			}
			
			// getCount counts lines read, so the total includes lines whose insert failed.
			SbMessage.println("Belroria log file has been read into database (records: "+ sblLog.getCount() + ")");
		}
		catch(Exception e){
			throw new SbException(e, "Error reading in log file: " + e.getMessage());
		}
		finally{
			// Runs after success or failure; psInsert and connection are still null if the failure
			// came before they were made.
			SqlUtilities.releaseResources(null, psInsert, connection);
		}
	}
	
	/**
	 * Runs one pass through the constructor and shows any error in a message box.
	 */
	public static void main(String[] args) {
		try{
			new BelroriaStats();
		}
		catch(Exception e){
			SbMessage.showMessageBox(e, "Error");
		}
	}
}
