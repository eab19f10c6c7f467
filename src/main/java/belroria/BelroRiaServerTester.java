/*
 * Load-tests a web application by requesting its tutor and book index pages over HTTP. The
 * constructor reads the book titles from SOLUTIONS and, for each title, fills `_asTests` with that
 * title's problem indexes. It then starts threads that walk the book index pages for every title.
 * `runTest` requests one tutor URL per entry of `_asTests`, and `doTest` repeats it a given number
 * of times. `buildRecordSetOfRandomSolutions` draws random problem indexes from TEST_ID_LOOKUP,
 * and `main` sets up options and logging before building a tester.
 */
package belroria;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetByRow;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImpl;
import sb.server.SbDBConnection;
import sb.util.SbException;
import sb.util.SbFieldInfo;
import sb.util.SbMessage;
import sb.util.SbOptions;
import sb.util.SbTestImpl;
import sb.util.SbUtilities;

public class BelroRiaServerTester implements SbTestImpl {

	/**
	 * Problem indexes of the most recently loaded book title; it is replaced on each pass of the
	 * constructor's title loop while started threads may still be running.
	 */
	String[] _asTests;
	/**
	 * Insert into LOADTEST with parameters problem index, tag, response length and elapsed
	 * milliseconds; only `runTest2` fills and executes it.
	 */
	PreparedStatement _stmtUpdate;
	
	public BelroRiaServerTester(String sDataSource, int iTestCount)
		throws SQLException, SbException {
		
		SbLogger.postMessage("Preparing tests ...", "testing");
		
		DataSource source =
			DataSourceManager.getInstance().getDataSource(sDataSource);
		
		// A second lookup of the same data source, whose JDBC connection backs `_stmtUpdate`.
		DataSource sourceLocal =
			DataSourceManager.getInstance().getDataSource(sDataSource);
		final Connection c = sourceLocal.getConnection();
		_stmtUpdate = 
			c.prepareStatement(
				"INSERT INTO LOADTEST(PROBLEMINDEX, TAG, LENGTH, REQTIME)"
					+ "VALUES(?,?,?,?)");
		
		SbDBConnection conn = source.getSbDBConnection();
		
		SbRecordSet rsText = conn.createRecordSet("",
			"SELECT BOOKTITLE,COUNT(*) as CNT FROM SOLUTIONS GROUP BY BOOKTITLE");

		for (int iText = 0; iText < rsText.getTotalRowCount(); iText++) {
			String sText = rsText.getRow(iText).getString("booktitle");
			// The cast relies on the driver returning COUNT(*) as an Integer.
			Integer oiCount = (Integer) rsText.getRow(iText).getColumnValue("cnt");
				
			SbMessage.println("Text: " + sText + " solutions: " + oiCount.intValue());
			
			SbRecordSet rsTests = 
				conn.createRecordSet("", 
					"SELECT SOLUTIONS.PROBLEMINDEX FROM SOLUTIONS WHERE "
					+ "BOOKTITLE = '"
					+ sText.replace("'", "''")
					+ "' ORDER BY PROBLEMINDEX" );
			
			_asTests = new String[rsTests.getTotalRowCount()];
			
			for (int iRow = 0; iRow < _asTests.length; iRow++) {
				_asTests[iRow] = rsTests.getRow(iRow).getString("PROBLEMINDEX");
			}
			
			// The countdown uses the constructor parameter itself, so with a count of 1 the first
			// title starts one thread, and every later title finds the count at -1 and starts
			// none.
			while (iTestCount-- > 0) {
				String sName = "Starting test: " + iTestCount;
				Thread test = 
					new Thread() {
						public void run() {
							SbMessage.println(sName);
							runTest("");
						}
					};
				
			// This is the thread that is started, and it walks the index pages of every title in
			// `rsText`.
			test = 
				new Thread() {
					public void run() {
						SbMessage.println(sName);
						runTestIndex(rsText);
					}
				};	

				test.start();	
			}
					
		}
	}
			
	
	private void runTest(String sTag) {
		
		
		SbLogger.postMessage("Starting solution tests","testing");
		for (int i = 0; i < _asTests.length; i++) {
			
			// Progress is logged every 100 requests, counting from zero, so 250 indexes log at 0,
			// 100 and 200.
			if(i%100==0){
				SbLogger.postMessage("Tested -> " + i,"testing");
			}
			String sIndex = _asTests[i];
			String sUrl =
				BelroRiaProperties.getInstance().getBelroRiaHomeURI() + "tutor?userkey=testuser&pid="
					+ sIndex;
			try {
				// A failed request is logged with its URL, and the loop goes on to the next index.
				SbUtilities.getResourceFromWebServer(new URL(sUrl));
			} catch (Exception e) {
				SbLogger.postMessage(sUrl + " -- > Error testing: " + e.getMessage(),
						"testing",e);
			}
		}
		SbLogger.postMessage("Complete","testing");
	}
	
	private void runTestIndex(SbRecordSet rsText) {
		
		try {
			for (int i = 0; i < rsText.getTotalRowCount(); i++) {
				
				String sIndex = rsText.getRow(i).getString("BOOKTITLE");
				SbLogger.postMessage("Testing index for " + sIndex, "testing");
				
				// Pages 1 through 499 are requested for each title, with both placeholders
				// substituted into the URL.
				for(int p=1; p<500; p++){
					String sUrl =
						BelroRiaProperties.getInstance().getBelroRiaHomeURI() + "BookIndexServlet?book=$BOOKTITLE&page=$PAGE";
					sUrl = SbUtilities.replaceSubString(sUrl, "$BOOKTITLE", sIndex);
					sUrl = SbUtilities.replaceSubString(sUrl, "$PAGE",p+"");
				
					try {
						String sText =
							SbUtilities.getResourceFromWebServer(new URL(sUrl));
						// A null or empty body counts as a failure even though no exception was
						// raised.
						if(sText==null || sText.length()==0){
							SbLogger.postMessage(
									sUrl + " --> Empty return string!", "testing");
						}
					} catch (Exception e) {
						SbMessage.println("Error testing index: " + e.getMessage());
					}
				}
			}
		} catch(Exception ee){
			SbMessage.println(ee,"Error");
		}
		
		SbLogger.postMessage("Complete!!","testing");
	}
	
	private void runTest2(String sTag) {
		for (int i = 0; i < _asTests.length; i++) {
			String sIndex = _asTests[i];
			String sUrl =
				"http://localhost:8080/staging/tutor2/tutor.jsp?userkey=admin&index="
					+ sIndex;
			try {
				SbMessage.println("Opening: " + sUrl);
				URL url = new URL(sUrl);
				long lngStart = System.currentTimeMillis();
				BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()));
				StringBuffer content = new StringBuffer();
				String line;
				while ((line = in.readLine()) != null) {
					content.append(line);
				}
				in.close();
				// The elapsed time includes reading the entire response body line by line.
				long lngEnd = System.currentTimeMillis() - lngStart;
				_stmtUpdate.setString(1,sIndex);
				_stmtUpdate.setString(2,sTag);
				_stmtUpdate.setInt(3,content.length());
				_stmtUpdate.setLong(4,lngEnd);
				_stmtUpdate.execute();
				
				SbMessage.println(sTag + "\t" + sIndex + "\t" + lngEnd);
			} catch (Exception e) {
				SbMessage.println("Error testing: " + e.getMessage());
			}
		}
	}
	
	int _testSequence = 0;
	public void doTest(Object out, String sFromGUI) throws SbException {
		int iTestCount = SbUtilities.getInt(sFromGUI);
		// A count of zero still runs one pass.
		if(iTestCount == 0) {
			iTestCount = 1;
		}
		for(int iTest=0; iTest<iTestCount; iTest++) {
			// `_testSequence` keeps growing across calls, so each pass gets its own tag.
			runTest("Test " + _testSequence++);
		}
	}
	
	public static SbRecordSet buildRecordSetOfRandomSolutions(int iCount)
		throws BelroRiaException {
		
		Statement statement = null;
		PreparedStatement prep = null;
		try {
			
			SbRecordSet rs =
				BelroRiaProperties.getInstance().getDataSourceObject()
					.getSbDBConnection().createRecordSet("", "SELECT COUNT(*) FROM TEST_ID_LOOKUP");
			// The row count is the upper bound for the random ROWID drawn below.
			int iTotal = SbUtilities.getInt(rs.getRow(0).getColumnValue(0));
			
			String sDef = "<Name=PROBLEMINDEX>";
			rs = new SbRecordSetByRow(new SbFieldInfo(sDef));
			
			String sSQL = 
				"SELECT PROBLEMINDEX FROM TEST_ID_LOOKUP WHERE ROWID = ?";
			
			prep =
				BelroRiaProperties.getInstance().getDataSourceObject()
					.getSbDBConnection().getConnection().prepareStatement(sSQL);
			
			while (iCount-- > 0) {
				int iIDToGet = SbUtilities.getRandomNumber(iTotal);
				// A draw of 0 or a ROWID with no row adds nothing, and draws can repeat, so the
				// result may hold fewer than `iCount` rows or duplicates.
				if (iIDToGet > 0) {
					prep.setInt(1, iIDToGet);
					ResultSet result = prep.executeQuery();
					if (result.next()) {
						String sID = result.getString(1);
						SbRecordSetRow row = new SbRecordSetRow(rs);
						row.setColumnValue(0, sID);
						rs.addRow(row);
					}
				}
			}
			return rs;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error");
		} finally {
			// Closing errors are ignored so they cannot mask the result or the wrapped exception.
			if (prep != null) {
				try {
					prep.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * example: java belroria.BelroRiaServerTester -sbhome=/java/dbtools/src/sb/client
	 * example: java belroria.BelroRiaServerTester -sbhome="/java/dbtools/src/sb/client"
	 */
	public static void main(String[] args) {

		try {
			SbUtilities.isStandAlone(true);
			SbUtilities.addOptions(args);
			String sSbHome = SbUtilities.getOption("-sbhome");
			if(sSbHome != null && sSbHome.length() > 0) {
				// Doubled backslashes in the option become forward slashes before the value is
				// stored as the sbhome property.
				sSbHome = SbUtilities.replaceSubString(sSbHome, "\\\\", "/");
				System.setProperty("sbhome", sSbHome);
			}
			// Reading the property back also picks up an sbhome given as a JVM system property
			// when no option was passed.
			sSbHome = System.getProperty("sbhome");
			if(sSbHome != null && sSbHome.length() > 0) {
				SbOptions.getNewInstance(sSbHome);
			} else {
				SbOptions.getNewInstance();
			}
			// Existing listeners are cleared before one is added for the testing category.
			SbLogger.getInstance().removeAllListeners();
			SbLogger.addLogListener(new SbLoggerListenerImpl("testing"));
			try {
				// Constructing the tester starts the load threads, so `main` returns while they
				// are still running.
				BelroRiaServerTester tester = new BelroRiaServerTester("Belroria", 1);
			} catch(Exception e) {
				SbMessage.showMessageBox(e, "Error");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
