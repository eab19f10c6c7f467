/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

/** Facts about a record set: the SQL it was read with (empty when unknown or cleared). */
public class SbRecordSetInfo {

	private String _sourceSQL = "";

	public String getSourceSQL() {
		return _sourceSQL;
	}

	public void setSourceSQL(String sql) {
		_sourceSQL = sql == null ? "" : sql;
	}
}
