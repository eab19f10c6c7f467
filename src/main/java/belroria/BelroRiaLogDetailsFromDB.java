/*
 * Loads the log file into a HOTMATHLOG table and builds an in-memory pivot of login counts, with
 * one row per day and one column per user plus a total. The constructor reloads the table, runs
 * three grouped queries and joins their results in memory, and getDetailRecordSet returns the
 * pivot. The static loaders can also be called on their own to refresh the tables, and they
 * rebuild HOTMATHLOG_SOLUTIONS from the loaded rows. Any failure in the constructor is printed and
 * swallowed, so the pivot may be null or only partly filled.
 */
package belroria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetByRow;
import sb.client.data.SbRecordSetFromVectorRows;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.server.SbQuery;
import sb.util.SbException;
import sb.util.SbFieldInfo;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class BelroRiaLogDetailsFromDB extends BelroRiaLogDetails {

	List _listDates;
	List _listUsers;
	SbRecordSet _rsPivotData;
	
	public BelroRiaLogDetailsFromDB() throws SbException{
		super();
		
		try{
		
			_listDates = new ArrayList();
			_listUsers = new ArrayList();
			
			// Reloads the table from the default log file before any query, so the queries see the
			// file just loaded.
			readLogFileIntoDatbase();
			
			
			
			// ###################################################################
			// Build view from database
	 
			String sQuery;
			
			// Dates are formatted to text and grouped on that text, so each day becomes one MDATE
			// value that matches the distinct dates query.
			sQuery = "select  DATE_FORMAT(MESSAGEDATE, '%m/%d/%Y (%W, %M %D)') AS MDATE, " + 
			"USERNAME, " +
			"COUNT(*) AS LOGINS"; 
			
			sQuery += " FROM HOTMATHLOG";
			sQuery += " WHERE HOTMATHLOG.TYPE = 'L'";
			sQuery += " GROUP BY MDATE, USERNAME";
			sQuery += " ORDER BY MDATE, USERNAME";
			
			String sQueryUsers = "select USERNAME, COUNT(*) FROM HOTMATHLOG WHERE TYPE = 'L' GROUP BY USERNAME";
			String sQueryDates = "select DISTINCT DATE_FORMAT(MESSAGEDATE, '%m/%d/%Y (%W, %M %D)') AS MDATE FROM HOTMATHLOG WHERE TYPE = 'L'";
			
			DataSource source = DataSourceManager.getInstance().getDataSource(BelroRiaProperties.getInstance().getDataSource());
			SbRecordSet rsDates = source.getSbDBConnection().createRecordSet("junk", sQueryDates);
			SbRecordSet rsData = source.getSbDBConnection().createRecordSet("junk2", sQuery);
			SbRecordSet rsUsers = source.getSbDBConnection().createRecordSet("junk3", sQueryUsers);
						
			
			// Filter keys for getAllRows. MDATE is set once per date and USERNAME once per user,
			// so each lookup matches a single date and user pair.
			Hashtable ht = new Hashtable();
			
			// one column per user, plus date and total
			String sDef = "<NAME=DATE|Type=TextField>";
			for(int iUser = 0; iUser < rsUsers.getTotalRowCount(); iUser++){
				sDef += "<Name=" + rsUsers.getRow(iUser).getString("USERNAME") + "|Type=TextField>";
			}
			sDef += "<Name=Total|Type=TextField>";
			
			// Column names come from the user list, so each user's name is also the pivot column
			// key that setColumnValue uses below.
			_rsPivotData = new SbRecordSetByRow(new SbFieldInfo(sDef));
			
			for(int iDate = 0; iDate < rsDates.getTotalRowCount(); iDate++){
				String sDate = rsDates.getRow(iDate).getString("MDATE");

				ht.put("MDATE", sDate);
				
				SbRecordSetRow rowReturn = new SbRecordSetRow(_rsPivotData);
				rowReturn.setColumnValue("DATE", sDate);
				
				int iTotal = 0;
				for(int iUser = 0; iUser < rsUsers.getTotalRowCount(); iUser++){
					String sUser = rsUsers.getRow(iUser).getString("USERNAME");
					ht.put("USERNAME", sUser);
					
					// Each lookup scans rsData for the date and user, and the grouped query gives
					// at most one row, whose LOGINS value is used. Example: users a and b, where a
					// has 3 logins that day and b has none, give a=3, b="0" and Total="3".
					SbRecordSetFromVectorRows rowsVec = new SbRecordSetFromVectorRows(rsData, rsData.getAllRows(ht));
					if(rowsVec.getTotalRowCount() > 0){
						Object oLogins = rowsVec.getRow(0).getColumnValue("LOGINS");
						
						iTotal += SbUtilities.getInt(oLogins);
						
						rowReturn.setColumnValue(sUser, oLogins);
					}
					else
						rowReturn.setColumnValue(sUser, "0");
				}
				
				rowReturn.setColumnValue("Total", new Integer(iTotal) + "");
				_rsPivotData.addRow(rowReturn);
			}
			
			
		}
		catch(Exception e){
			SbMessage.println(e, "Error getting stats from database");
		}
		
	}
	
	/**
	 * Reads belroria_log.txt, resolved against the working directory, into the configured data
	 * source.
	 */
	public static void readLogFileIntoDatbase() throws SbException{
		DataSource source = DataSourceManager.getInstance().getDataSource(BelroRiaProperties.getInstance().getDataSource());
		String sLogFile = "belroria_log.txt";
		readLogFileIntoDatbase(source, sLogFile);
	}
	
	/**
	 * Drops and recreates HOTMATHLOG, inserts one row per log line, then rebuilds
	 * HOTMATHLOG_SOLUTIONS. Every failure reaches callers as SbException, including creation
	 * errors first wrapped as BelroRiaException, which also logs them.
	 */
	public static void readLogFileIntoDatbase(DataSource source, String sLogFile) throws SbException{
		
		try{
			SbLogger.postMessage("Reading log file '" + sLogFile + "' into datasource; " + source.getName(), "logfile");
			
			SbQuery query = source.getSbDBConnection().createQuery("log");
			
			
			String sCreate = "CREATE TABLE HOTMATHLOG(TYPE VARCHAR(25), MESSAGE VARCHAR(100), USERNAME VARCHAR(25), MESSAGEDATE DATETIME)";
			
			try{
				// A failed drop is ignored because the table may not exist yet.
				query.executeUpdate("DROP TABLE HOTMATHLOG");
			}
			catch(Exception e){
			}
			
			
			try{
				query.executeUpdate(sCreate);
			}
			catch(Exception exeCreate){
				throw new BelroRiaException(exeCreate, "There was a problem creating BelroRiaLog: " + exeCreate.getMessage());
			}
			
			// ###################################################################
			// Truncate table
			
			query.executeUpdate("DELETE FROM HOTMATHLOG");
			
			
			
			Connection connection = source.getConnection();
			
			String sInsert = "INSERT INTO HOTMATHLOG(TYPE, MESSAGE, USERNAME, MESSAGEDATE)VALUES(?, ?, ?, ?)";
			PreparedStatement psInsert = connection.prepareStatement(sInsert);

			
			// ###################################################################
			// Read in Belroria log file
			
			SbLogger.postMessage("Reading Belroria log file: " + sLogFile);
			
			SbStringList sblLog = new SbFile(sLogFile).getFileContents();
			
			// Matches the date form written by BelroRiaLogDetailsFixup. A line whose date fails to
			// parse is stored with the current time instead.
			SimpleDateFormat _formatParse = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
			int iCnt = 0;
			while(sblLog.isMore()){
				String sV = sblLog.getNext();

				String sT = SbUtilities.getToken(sV, TYPE, "\t");
				String sU = SbUtilities.getToken(sV, USER, "\t");
				String sMsg = SbUtilities.getToken(sV, MESSAGE, "\t");
				
				String sDate = SbUtilities.getToken(sV, LOGDATE, "\t");
				Date date = null;
				try{
					date = _formatParse.parse(sDate);
				}
				catch(Exception e){
					date = new Date();
				}
				
				psInsert.setString(1, sT);
				psInsert.setString(2, sMsg);
				psInsert.setString(3, sU);
				psInsert.setDate(4, new java.sql.Date(date.getTime()));
				
				try{
					// A failed insert is printed and skipped, so one bad line does not stop the
					// load.
					psInsert.execute();
				}
				catch(SQLException se){
					SbMessage.println("Error inserting into BelroRiaLog: " + se.getMessage());
				}
				
				iCnt++;
				
				// Posts progress every 1000 lines, so 2500 lines give messages at 1000 and 2000.
				if((iCnt % 1000) == 0){
					SbLogger.postMessage("Reading logfile -> Processed: " + iCnt, "logfile");
				}
			
			}

			// ###################################################################
			// Now add table HOTMATHLOG_SOLUTIONS 

			sCreate = "CREATE TABLE HOTMATHLOG_SOLUTIONS(PROBLEMINDEX VARCHAR(50) PRIMARY KEY)";
			query = source.getSbDBConnection().createQuery("log2");
			
			try{
				query.executeUpdate("DROP TABLE HOTMATHLOG_SOLUTIONS");
			}
			catch(Exception e){
			}
			
			
			try{
				query.executeUpdate(sCreate);
				
				// ###################################################################
				// Copy solution entries from HOTMATHLOG
				
				sCreate = "INSERT INTO HOTMATHLOG_SOLUTIONS SELECT DISTINCT MESSAGE AS PROBLEMINDEX FROM    HOTMATHLOG WHERE TYPE = 'SOLUTION'";
				// DISTINCT keeps the PROBLEMINDEX primary key unique when the same solution
				// appears on many log lines.
				query.executeUpdate(sCreate);
			}
			catch(Exception exeCreate){
				throw new BelroRiaException(exeCreate, "There was a problem creating HOTMATHLOG_SOLUTIONS: " + exeCreate.getMessage());
			}
				
			// The count is of lines read, including any whose insert failed.
			SbLogger.postMessage("Belroria log file has been read into database (records: " + sblLog.getCount() + ")", "logfile");		
		}
		catch(Exception e){
			throw new SbException(e, "Error reading in log file: " + e.getMessage());
		}
	}
	
	/**
	 * Null if the constructor failed before the pivot was created.
	 */
	public SbRecordSet getDetailRecordSet(){
		return _rsPivotData;
	}
	
	public static void main(String[] as){
		try{
			new BelroRiaLogDetailsFromDB();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
