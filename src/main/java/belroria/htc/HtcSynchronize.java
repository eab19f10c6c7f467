/*
 * Opens a connection from the shared data source and runs a query for IDs of active, unexpired ST
 * subscribers that have no htc_school row; the statement is closed in finally.
 */
package belroria.htc;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.Statement;

public class HtcSynchronize {

	
	static public void syncrhonizeHtc() throws Exception {
		Connection conn = BelroRiaProperties.getInstance()
				.getDataSourceObject().getSbDBConnection().getConnection();
		
		String sql = 
			"select ID from SUBSCRIBERS " +
			" where  type='ST' and " +
			"   status = 'A' " +
			" and    date_expire > now() " +
			" and ID not in " +
			" (select subscriber_id from htc_school)";
		
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			stmt.executeQuery(sql);
			
		}
		finally {
			if (stmt != null)
				stmt.close();
		}
	}
	

}
