/*
 * Fetches each selected solution's page from the tutor web application and saves it as a static
 * index.html inside the solution image tree. The constructor loads the list of problem indexes
 * once. buildStaticPages then downloads the page for each index, resolves the solution's path
 * through SolutionManager, and writes the file under base dir / solution path / index. Failures
 * are printed per solution and the loop goes on.
 */
package belroria;

import belroria.solution.Solution;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.sql.SQLException;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.server.SbDBConnection;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/** BelroRiaSolutionStaticBuilder - fetches each solution page from the tutor
 *  and writes it as a static index.html into the solution directory
 */
public class BelroRiaSolutionStaticBuilder
{
	SbRecordSet _rsIndex;
		
	public BelroRiaSolutionStaticBuilder() throws SQLException, SbException
	{				
		DataSource source = DataSourceManager.getInstance().getDataSource(
				BelroRiaProperties.getInstance().getDataSource());
			
		source.getConnection();
		SbDBConnection conn = source.getSbDBConnection();		
		// Only solutions created after a fixed cutoff are selected; the record set is kept in
		// _rsIndex for buildStaticPages.
		_rsIndex = conn.createRecordSet("","SELECT PROBLEMINDEX FROM SOLUTIONS WHERE CREATEDATE > '2003-1-1'");
	}
		
	public void buildStaticPages() throws SbException
	{
		String sBaseDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
		File fileDir = new File(sBaseDir);
		fileDir.mkdirs();
		
		int iTotalCnt = _rsIndex.getTotalRowCount();
		for (int iIndex = 0; iIndex < iTotalCnt; iIndex++)
		{
			SbRecordSetRow row = _rsIndex.getRow(iIndex);
			String sIndex = row.getString("problemindex");
			
			String sUrl = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
			// The home URI gets "tutor?pid=" and the index appended with no separator added, so
			// the URI is expected to end in a slash.
			sUrl += "tutor?pid=" + sIndex;
			
			try
			{				
				long lngStart = System.currentTimeMillis();
				String sHTML = SbUtilities.getResourceFromWebServer(new URL(sUrl));
				long lngEnd = System.currentTimeMillis() - lngStart;
				// A fetch error skips the write through the outer catch; a lookup or write error
				// is caught here, so one bad solution never stops the run.
				try
				{
					Solution solution = SolutionManager.getSolution(sIndex);
					String sSolutionPath = sBaseDir + "/" + solution.getSolutionPath() + "/" + sIndex;
					File file = new File(sSolutionPath);
					// mkdirs creates any missing folders along the solution path before index.html
					// is written into it.
					file.mkdirs();
					
					file = new File(file,"index.html");
					FileWriter fw = new FileWriter(file); 
					fw.write(sHTML);
					fw.flush();
					fw.close();
					
					SbMessage.println("Wrote: " + file.getCanonicalPath());
					
				}
				catch (Exception npee)
				{
					SbMessage.println(npee,"Error writing file");
				}
			}
			catch (Exception me)
			{
				SbMessage.println("Error testing: " + me.getMessage());
			}			
		}
	}	
	/** main 
	 */
	static public void main(String[] args)
	{		
		try
		{
			BelroRiaSolutionStaticBuilder builder = new BelroRiaSolutionStaticBuilder();
			builder.buildStaticPages();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
