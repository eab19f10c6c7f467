/*
 * Finds solutions of even-numbered problems in controlled books that hide evens and, when asked,
 * deletes them. main reads the -delete option, attaches a file log and a verbose listener for the
 * "evens" category, and runs checkForEvens once. checkForEvens walks the books, then each book's
 * solution indexes, and tests each index through ProblemID. Matches are deleted by GUID with one
 * prepared statement on one shared connection. Each book is handled in its own transaction, and
 * the process exits once every book has been visited.
 */
package belroria;

import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/** BelroRiaSolutionEvensRemover - remove evens
 * 
 */
public class BelroRiaSolutionEvensRemover
{	
	DataSource _source;

	public BelroRiaSolutionEvensRemover()
		throws SbException
	{
		
	}
		
	/** checkForEvens - find solutions of even-numbered problems in controlled books
	 *  that do not show evens, and optionally delete them
	 * 
	 * @throws BelroRiaException
	 */
	public void checkForEvens(boolean doDelete) throws BelroRiaException
	{
		FileWriter fileOut = null;
		int cntTotalDeleted = 0;
		try
		{
			SbLogger.postMessage("Checking for evens ... delete=" + doDelete,"evens");
			
			DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();

			String del = "delete from SOLUTIONS where problemindex = ?";
			
	    // This one connection carries the prepared delete and the per-book commits and rollbacks,
	    // so each delete belongs to the transaction of the book being scanned.
	    Connection conn = source.getConnection();
	    
			PreparedStatement pDel = conn.prepareStatement(del);

			// select all controlled titles that do not show evens
			
			SbRecordSet rsTitles = source.getSbDBConnection().createRecordSet(
					"","SELECT TEXTCODE FROM BOOKINFO WHERE IS_CONTROLLED = TRUE " +
					"AND SHOWEVENS = FALSE ORDER BY TEXTCODE");
			
			for (int iBook = 0; iBook < rsTitles.getTotalRowCount(); iBook++)
			{
				String sBook = rsTitles.getRow(iBook).getString("TEXTCODE");
				
				int cntDeleted = 0;
				
				SbLogger.postMessage("Checking Book: "  + sBook,"evens");

				// quotes in the book code are doubled so they stay inside the SQL literal
				SbRecordSet rsSols = source.getSbDBConnection().createRecordSet("","SELECT PROBLEMINDEX FROM SOLUTIONS WHERE " +
					"BOOKTITLE = '" + sBook.replace("'", "''") + "' ORDER BY PROBLEMINDEX");
				
				// Auto-commit is turned off so a book's deletes are committed together at the end
				// of its loop, or rolled back together if any step throws.
				conn.setAutoCommit(false);
				
				try {
					for (int iSol = 0; iSol < rsSols.getTotalRowCount(); iSol++)
					{
						SbRecordSetRow rowSol = rsSols.getRow(iSol);
						String sSolIndex = rowSol.getString("problemindex");
						
						ProblemID pid = new ProblemID(sSolIndex);
						if (pid.isProblemNumberEven())
						{
							// The counter grows for every even found, whether or not a delete runs
							// or removes a row, so in report mode it is the number that would be
							// removed.
							cntDeleted++;
							if (doDelete)
							{
								pDel.setString(1, pid.getGUID());
								int count = pDel.executeUpdate();
								if (count == 0)
									SbLogger.postMessage("even not deleted: " + pid.getGUID(), "error");
								else
								{
									// Progress is logged only when a delete hits a row and the
									// running count is a multiple of 1000, e.g. at the 1000th and
									// 2000th even of a book.
									if (cntDeleted % 1000 == 0)
										SbLogger.postMessage("..removed: " + cntDeleted,"evens");
								}
							}
						}
					}
					conn.commit();
					if (doDelete)
						SbLogger.postMessage("total removed: " + cntDeleted,"evens");
					else
						SbLogger.postMessage("NOT deleted: " + cntDeleted,"evens");
					cntTotalDeleted += cntDeleted;
				}
				catch (Exception e)
				{
					// A failure in one book is logged and that book's deletes are rolled back. The
					// outer loop then moves on to the next book, and the failed book's count is
					// not added to the total.
					SbLogger.postMessage(e);
					if (conn != null)
						conn.rollback();
				}
			}
			
			SbLogger.postMessage("Even checking complete!!  (total: " + cntTotalDeleted + ")","evens");
			// Exits the JVM after a full run, so main never continues past checkForEvens on
			// success; failures are instead wrapped in BelroRiaException and reach main's handler.
			System.exit(0);
		}
		catch (Exception e)
		{
			throw new BelroRiaException(e, "Error checking BelroRia Solutions");
		}
		finally
		{
			try
			{
				if (fileOut != null)
				 fileOut.close();
			}
			catch (IOException ioe)
			{}
		}
	}


	
	/** main - create it and start process
	 * 
	 * @param args : -delete=true|false
	 */
	static public void main(String[] args)
	{
		try
		{
			SbUtilities.addOptions(args);

			boolean doDelete = SbUtilities.getBoolean(SbUtilities.getOption("-delete"));
			
			SbLogger.addLogListener(new SbLoggerListenerImplFile("even_checker.log",null));
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose("evens"));

			
			BelroRiaSolutionEvensRemover dbExport = new BelroRiaSolutionEvensRemover();
			dbExport.checkForEvens(doDelete);
		}
		catch (Exception e)
		{
			SbMessage.println(e,"Error checking solutions");
		}
	}
}
