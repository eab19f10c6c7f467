/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import java.nio.charset.StandardCharsets;

import sb.util.SbException;

/**
 * One row of a record set. Values are the JDBC objects read (null for SQL NULL) or whatever
 * was set. Columns are named without regard to case.
 */
public class SbRecordSetRow {

	private final SbRecordSet _rs;
	private final Object[] _values;
	private Object[] _original;
	private boolean[] _changed;
	private boolean _isNew;

	/** A new, empty row with the columns of rs; add it with rs.addRow(row). */
	public SbRecordSetRow(SbRecordSet rs) {
		this(rs, new Object[rs.getColumnCount()], true);
	}

	SbRecordSetRow(SbRecordSet rs, Object[] values, boolean isNew) {
		_rs = rs;
		_values = values;
		_isNew = isNew;
		_changed = new boolean[values.length];
	}

	public SbRecordSet getRecordSet() {
		return _rs;
	}

	/** The value as a string; null for SQL NULL. */
	public String getString(String column) throws SbException {
		return stringAt(_rs.columnIndex(column));
	}

	public Object getColumnValue(String column) throws SbException {
		return _values[_rs.columnIndex(column)];
	}

	public Object getColumnValue(int column) throws SbException {
		return _values[_rs.columnIndex(column)];
	}

	/** True for Boolean true, a non-zero number, or the text "true", "1", "y" (any case). */
	public boolean getBoolean(String column) throws SbException {
		Object v = getColumnValue(column);
		if (v == null)
			return false;
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue();
		if (v instanceof Number)
			return ((Number) v).doubleValue() != 0;
		String s = stringAt(_rs.columnIndex(column)).trim();
		return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("y");
	}

	public void setColumnValue(String column, Object value) throws SbException {
		set(_rs.columnIndex(column), value);
	}

	public void setColumnValue(int column, Object value) throws SbException {
		set(_rs.columnIndex(column), value);
	}

	String stringAt(int i) {
		Object v = _values[i];
		if (v == null)
			return null;
		if (v instanceof byte[])
			return bytesToString((byte[]) v);
		return v.toString();
	}

	Object getValue(int i) {
		return _values[i];
	}

	void set(int i, Object value) {
		if (_original == null)
			_original = _values.clone();
		_values[i] = value;
		_changed[i] = true;
	}

	boolean isNew() {
		return _isNew;
	}

	boolean isChanged(int i) {
		return _changed[i];
	}

	/** The value as read (before any change since the last save). */
	Object getOriginalValue(int i) {
		return _original == null ? _values[i] : _original[i];
	}

	/** Called after the row was written: it now matches the table. */
	void saved() {
		_isNew = false;
		_original = null;
		_changed = new boolean[_values.length];
	}

	static String bytesToString(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _values.length; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(_rs.getColumnName(i)).append('=').append(stringAt(i));
		}
		return sb.toString();
	}
}
