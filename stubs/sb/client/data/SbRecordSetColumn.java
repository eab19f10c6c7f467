/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

/** A column of a record set: its name, JDBC type and whether it is the key used by saveData. */
public class SbRecordSetColumn {

	private final String _name;
	private final int _sqlType;
	private boolean _isKey;

	SbRecordSetColumn(String name, int sqlType) {
		_name = name;
		_sqlType = sqlType;
	}

	public String getName() {
		return _name;
	}

	/** The java.sql.Types code, or java.sql.Types.VARCHAR for columns defined by hand. */
	public int getSqlType() {
		return _sqlType;
	}

	/** Marks this column as (part of) the key that saveData uses in UPDATE ... WHERE. */
	public void setIsKey() {
		_isKey = true;
	}

	public boolean isKey() {
		return _isKey;
	}

	@Override
	public String toString() {
		return _name;
	}
}
