package belroria;

import java.sql.Connection;
import java.sql.PreparedStatement;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;
import sb.util.SbStringList;

/** Import data into the database.  The first line of the
 * file is the table name, the second line the colon separated
 * field names, and each following line the colon separated
 * values of one row.  For example the following would import
 * into a test table:
 * 
 * <blockquote><code>
 * TEST
 * RANK:TYPE:PRICE
 * 1:TOAST:39
 * 2:CAKE:25
 * 3:RICE:49
 * </code></blockquote>
 */
public class DataImport {

	/**
	 * The first two lines are table name and fields; every later line becomes one row.
	 */
	public void importData(String n) throws Exception {
		SbFile f = new SbFile(n);
		SbStringList sbl = f.getFileContents();
		String tableName = sbl.getElementAt(0);
		String fields = sbl.getElementAt(1);
		
		// Removed highest index first, since removing 0 first would shift the field line to index
		// 0.
		sbl.removeElementAt(1);
		sbl.removeElementAt(0);
		
		Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
		String sql = "INSERT INTO " + tableName;
		
		SbStringList sblFields = new SbStringList(fields, ":");
		int i = 0;
		sql += "(";
		String values = "";
		// "RANK:TYPE:PRICE" gives "INSERT INTO TEST(RANK, TYPE, PRICE)VALUES(?, ?, ?)".
		while(sblFields.isMore()) {
			if(i++ > 0) {
			   sql += ", ";
			   values += ", ";
			}
			sql += sblFields.getNext();
			values += "?";
		}
		sql += ")VALUES(" + values + ")";
		SbLogger.postMessage(sql);
		PreparedStatement ps = conn.prepareStatement(sql);
		
		int rows = 0;
		sbl.setHead();
		while(sbl.isMore()) {
			// Values bind in order from 1, always as strings; each line should hold as many values
			// as there are fields.
			SbStringList sblValues = new SbStringList(sbl.getNext(), ":");
			int v=1;
			while(sblValues.isMore()) {
				ps.setObject(v++, sblValues.getNext());
			}
			// Each row executes on its own, so a failing row stops the import after earlier rows
			// were executed.
			ps.execute();
			rows++;
		}
		SbLogger.postMessage("Added " + rows + " rows");
	}
	
	/**
	 * Expects the import file path as the first argument.
	 */
	public static void main(String[] as) {
		try {
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
			String f = as[0];
			new DataImport().importData(f);
		} catch(Exception e) {
			SbLogger.postMessage("Error importing", "error", e);
		}
	}
}
