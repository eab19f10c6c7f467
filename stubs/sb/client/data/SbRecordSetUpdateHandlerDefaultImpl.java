/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import sb.util.SbException;

/**
 * Receives the INSERT/UPDATE statements that SbRecordSet.saveData makes for a table.
 * This default has no connection to run them on, so subclasses override sendToServer
 * (as BelroRiaSurveyServlet does) to execute each statement and return whether it worked.
 */
public class SbRecordSetUpdateHandlerDefaultImpl {

	private final SbRecordSet _rs;
	private final String _table;

	public SbRecordSetUpdateHandlerDefaultImpl(SbRecordSet rs, String table) throws SbException {
		if (rs == null)
			throw new SbException("Update handler needs a record set");
		if (table == null || table.trim().length() == 0)
			throw new SbException("Update handler for record set '" + rs.getName() + "' needs a table name");
		_rs = rs;
		_table = table.trim();
	}

	public SbRecordSet getRecordSet() {
		return _rs;
	}

	public String getTableName() {
		return _table;
	}

	/** Runs one statement; true when it worked. The default cannot run anything. */
	public boolean sendToServer(String sql) throws SbException {
		throw new SbException("No server to send to; override sendToServer to run: " + sql);
	}
}
