/*
 * One-off tool, run from main, that sets each SOLUTIONS row's LOADORDER to the number SbUtilities
 * extracts from its PROBLEMNUMBER, matching rows by PROBLEMINDEX. The constructor does all the
 * work against a data source named in the code.
 */
package belroria;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.server.SbDBConnection;
import sb.util.SbException;
import sb.util.SbUtilities;

public class BelroRiaLoadOrderFixUp {

	public BelroRiaLoadOrderFixUp() throws SbException {
		String sSource = "MySQL, db.belroria.com";
		DataSource source = DataSourceManager.getInstance().getDataSource(
				sSource);
		SbDBConnection dbConn = source.getSbDBConnection();
		
		SbRecordSet rs = dbConn.createRecordSet("", "SELECT PROBLEMINDEX, PROBLEMNUMBER FROM SOLUTIONS");
		try{
			PreparedStatement psUpdate = source.getConnection().prepareStatement("UPDATE SOLUTIONS SET LOADORDER = ? WHERE PROBLEMINDEX = ?");
			// Rows are updated one statement at a time. An SQLException stops the loop, and rows
			// already updated are not rolled back here.
			for(int iRow = 0; iRow < rs.getTotalRowCount(); iRow++){
				SbRecordSetRow row = rs.getRow(iRow);
				String sProbIndex = row.getString("PROBLEMINDEX");
				String sProbNum = row.getString("PROBLEMNUMBER");
				int iLoadOrder = SbUtilities.getNumberFromString(sProbNum);
				
				psUpdate.setInt(1, iLoadOrder);
				psUpdate.setString(2, sProbIndex);
				psUpdate.executeUpdate();
			}
		}
		catch(SQLException e){
			throw new SbException(e, "Error updating load order");
		}
	}
	
	public static void main(String[] as){
		try {
			new BelroRiaLoadOrderFixUp();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
