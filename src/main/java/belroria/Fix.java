/*
 * Stand-alone batch run that reads every problemindex from a user comments table and converts each
 * one with makeGUID. For each, it issues an UPDATE on SOLUTIONS that replaces the old index with
 * the new one, printing the statement first. Any exception ends the run and is shown in a message
 * box.
 */
package belroria;

import sb.client.data.SbRecordSet;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.server.SbDBConnection;
import sb.server.SbQuery;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/** Batch operations fix utility.
 */
public class Fix {
	
	public static void main(String as[]) {
		try {
			SbUtilities.isStandAlone(true);
			
			DataSource source = DataSourceManager.getInstance().getDataSource("Belroria, Testing");
			SbDBConnection conn = source.getSbDBConnection();
			// One query object is reused for every update in the loop.
			SbQuery query = conn.createQuery("");
			SbRecordSet rs = conn.createRecordSet("", "SELECT * FROM HOTMATHCOMMENTS_USER");
			for(int i=0;i<rs.getTotalRowCount();i++) {
				String sOld = rs.getRow(i).getString("problemindex");
				String sNew = BelroRiaUtilities.makeGUID(sOld);
				String sUp  = "UPDATE SOLUTIONS SET PROBLEMINDEX = '" + sNew + "'";
				sUp				+= "WHERE PROBLEMINDEX = '" + sOld + "'";
				SbMessage.println("Updating: " + sUp);
				query.executeUpdate(sUp);
			}
			SbMessage.println("Done");
		
		} catch(Exception e) {
			SbMessage.showMessageBox(e, "Error");
		}
	}
}
