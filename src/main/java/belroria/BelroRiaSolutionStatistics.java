/*
 * Rebuilds the SOLUTIONSTATS table with one row per solution, holding its image count, figure
 * count, step unit count and total size. The constructor drops and recreates the table and
 * prepares the insert. getStatistics then walks every book title in SOLUTIONS and every problem
 * index of that book. For each solution it loads the XML and the Solution object and extracts src
 * and figure attribute values with getImageList. It adds the sizes of the image files found on
 * disk to the XML length and writes the row through writeRecord. Missing images are printed but
 * still counted in the image and figure columns.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionIndexManager;

import java.io.BufferedWriter;
import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerDialog;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbException;
import sb.util.SbMessage;

/** BelroRiaSolutionStatistics - build Statistics for BelroRia Database
 * 
 */
public class BelroRiaSolutionStatistics
{
	final int IMAGE_MAX_SIZE = 4096;
	final int IMAGE_MAX_COUNT = 10;
	
	long lngTotalImageSize;
	long lngTotalImageCnt;
	
	long lngMaxImageSize;
	long lngMinImageSize;
	
	
	PreparedStatement _stmtInsert;
	DataSource _source;
	
	String sCreateTableSQL = 
		"CREATE TABLE SOLUTIONSTATS(" +
		"PROBLEMINDEX VARCHAR(25) NOT NULL, " +
		"IMAGES INT, " +
		"FIGURES INT , " +
		"STEPUNITS INT, " +
		"TOTALSIZE INT" + 
		")";
	String sInsert = 
		"INSERT INTO SOLUTIONSTATS" +
		"(PROBLEMINDEX, IMAGES, FIGURES, STEPUNITS, TOTALSIZE)" +
		"VALUES(?,?,?,?, ?)";
		
	public BelroRiaSolutionStatistics()
		throws SbException
	{		
		try
		{	
			String sBelroRiaDS = BelroRiaProperties.getInstance().getDataSource();
			_source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
	    Connection connection = _source.getConnection();
	    Statement stmt = connection.createStatement();
	    
	    try
			{
	    	// Dropping fails when the table does not exist yet, so that error is ignored and each
	    	// run starts from an empty, freshly created table.
	    	stmt.execute("DROP TABLE SOLUTIONSTATS");
			}
			catch (Exception e) {}
	    
			try
			{
				stmt.execute(sCreateTableSQL);
				_stmtInsert = connection.prepareStatement(sInsert);
			}
			catch (Exception e)
			{
				throw new SbException(e,"Could not create log table: SOLUTIONSTATS");
			}
		}
		catch (SbException se)
		{
			// SbException from the create step is rethrown as is, so only other failures get the
			// general message.
			throw se;
		}
		catch (Exception e)
		{
			throw new SbException(e,"Error creating Solution statistics");
		}
	}
	
	/** getStatistics - get ter statistics !
	 * 
	 * @throws BelroRiaException
	 */
	public void getStatistics() throws BelroRiaException
	{
		BufferedWriter bwErrorLog = null;
		try
		{
			String sBelroRiaDS = BelroRiaProperties.getInstance().getDataSource();
			DataSource source = DataSourceManager.getInstance().getDataSource(sBelroRiaDS);
			
			SbRecordSet rsTitles = _source.getSbDBConnection().createRecordSet("","SELECT DISTINCT BOOKTITLE FROM SOLUTIONS ORDER BY BOOKTITLE");
			
			for (int iBook = 0; iBook < rsTitles.getTotalRowCount(); iBook++)
			{
				String sBook = rsTitles.getRow(iBook).getString("BOOKTITLE");
				SbMessage.println("Checking Book: "  + sBook);

				// quotes in the book title are doubled so they stay inside the SQL literal
				SbRecordSet rsSols = source.getSbDBConnection().createRecordSet("","SELECT PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = '" + sBook.replace("'", "''") + "' ORDER BY PROBLEMINDEX");
				
				for (int iSol = 0; iSol < rsSols.getTotalRowCount(); iSol++)
				{
					SbRecordSetRow rowSol = rsSols.getRow(iSol);
					String sSolIndex = rowSol.getString("problemindex");
					
					String sSolXML = SolutionIndexManager.getInstance().getSolutionXML(sSolIndex);

					Solution solution = SolutionManager.getSolution(source.getSbDBConnection().getConnection(), sSolIndex, false);
					SolutionManager.flushCache();
					
					// The map holds one list per attribute prefix. A key can be absent if the scan
					// threw before reaching it, so the null checks below leave that count at zero.
					Map imageTypeMap = getImageList(sSolXML);
					
					List listImages = new ArrayList();
					int iImageCnt = 0;
					List listType = (List)imageTypeMap.get("src=\"");
					if (listType != null)
						iImageCnt = listType.size();
					int iFigureCnt = 0;
					listType = (List)imageTypeMap.get("figure=\"");

					if (listType != null)
						iFigureCnt = listType.size();
					
					// Values of both kinds are pooled for the file checks, so a path named twice
					// is checked, and its size added, twice.
					Iterator iter = imageTypeMap.values().iterator();
					while (iter.hasNext())
						listImages.addAll((List)iter.next());
					
					String sImageDir = solution.getSolutionPath();
					String sHomeDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
					
					// The size starts at the XML length in characters and grows by the byte length
					// of each image file that exists. For example, 2,000 characters plus files of
					// 3,000 and 1,500 bytes gives 6,500.
					long lTotalSize = sSolXML.length(); 			
					// Images are resolved under home dir / solution path / problem index, the same
					// layout the static builder writes its pages into.
					sImageDir = sHomeDir + "/" + sImageDir + "/" + sSolIndex;
					
					int iSolErrCnt = 0;
					for (int iImage = 0; iImage < listImages.size(); iImage++)
					{
						String sImage = (String)listImages.get(iImage);
						
						File fileImage = new File(sImageDir + "/" + sImage);
						if (! fileImage.exists())
						{
							logError(sSolIndex, sImage, 0, "missing");
						}
						else
						{
							long lngFileSize = fileImage.length();
							lTotalSize += lngFileSize;
							// lngTotalImageCnt accumulates over every book for the whole run and
							// is not reset per solution.
							lngTotalImageCnt++;
						}
					}
					
					writeRecord(sSolIndex, iImageCnt, iFigureCnt, solution.getStepUnits().length, lTotalSize);
					
					if (iSol+1 == 0)
						SbMessage.println("Processed: " + iSol);
				}
			}
			SbMessage.println("Statistics complete!");
		}
		catch (Exception e)
		{
			throw new BelroRiaException(e, "Error checking BelroRia Solutions");
		}
	}
	
	private void writeRecord(String sSol, int iImageCnt, int iFigureCnt, int iStepUnitCnt, long lTotalSize) throws SbException
	{
		try
		{			
			_stmtInsert.setString(1, sSol);
			_stmtInsert.setInt(2, iImageCnt);
			_stmtInsert.setInt(3, iFigureCnt);
			_stmtInsert.setInt(4, iStepUnitCnt);
			_stmtInsert.setLong(5, lTotalSize);
												
			_stmtInsert.execute();
		}
		catch (Exception e)
		{
			throw new SbException(e,"Error writing record");
		}
	}
	
	private void logError(String sSolIndex, String sImage, long lSize, String sMsg) throws SbException
	{
		try
		{
			SbMessage.println("Error: " + sSolIndex + " " + sMsg + " " + sImage);
		}
		catch (Exception e)
		{
			throw new SbException(e, "Error while logging");
		}
	}
	
	/** getImageList - get list of images used ... finds links with src="AA1234.gif and figure="StepImages/image.gif"
	 * 
	 * @param sSolXML 
	 * @return
	 */
	private Map getImageList(String sSolXML)
	{
		// Maps each of the two attribute prefixes to the list of values found after it, in
		// document order.
		Map imageTypeMap = new HashMap();
		
		try
		{
			String[] asTokens = {"src=\"", "figure=\""};
			for (int iToken = 0; iToken < asTokens.length; iToken++)
			{
				String sToken = asTokens[iToken];
				
				List list = new ArrayList();
				
				imageTypeMap.put(sToken, list);
				
				int iIndexSrc = -1;
				// A start of -1 works on the first pass because indexOf treats a negative start as
				// 0.
				int iIndexCurrent = -1;
				for (;;)
				{
					int iLenToken = sToken.length();
					
					iIndexSrc = sSolXML.indexOf(sToken, iIndexCurrent);
					if (iIndexSrc == -1)
						break;
					
					String sStartOfSrc = sSolXML.substring(iIndexSrc + iLenToken);
					int iIndexEndOfSrc = sStartOfSrc.indexOf('\"');
					
					// For <a src="A1.gif"/>, the token is found at 3, the text after it starts at
					// 8, the closing quote is 6 characters on, and "A1.gif" is taken.
					String sFullPath = sStartOfSrc.substring(0,iIndexEndOfSrc);
					
					list.add(sFullPath);
					
					// The next search starts just past the value, at 3 + 5 + 6 = 14 in the
					// example, so each attribute is taken once.
					iIndexCurrent = iIndexSrc + iLenToken + sFullPath.length();				
				}
			}
		}
		catch (Exception e)
		{
			// A value with no closing quote makes substring throw; the lists collected so far are
			// kept, and any prefix not yet scanned has no entry.
			SbMessage.println(e,"Error getting list of images");
		}
		
		return imageTypeMap;
	}
	
	/** main - create it and start process
	 * 
	 * @param args : not used
	 */
	static public void main(String[] args)
	{		
		try
		{
			SbLoggerDialog.getInstance().setVisible(true);
			SbLogger.addLogListener(new SbLoggerListenerImpl(null));
			
			BelroRiaSolutionStatistics belroriaStats = new BelroRiaSolutionStatistics();
			belroriaStats.getStatistics();
		}
		catch (Exception e)
		{
			SbMessage.println(e,"Error building statistics");
		}
	}
}
