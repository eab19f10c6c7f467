/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import sb.util.SbException;
import sb.util.SbStringList;

/**
 * Rows of named columns held in memory. Column names are looked up without regard to case.
 * Rows added with addRow and rows whose values were changed are written back by saveData.
 */
public class SbRecordSet {

	private final String _name;
	private final List<SbRecordSetColumn> _columns = new ArrayList<SbRecordSetColumn>();
	private final Map<String, Integer> _index = new HashMap<String, Integer>();
	private final Vector<SbRecordSetRow> _rows = new Vector<SbRecordSetRow>();
	private final SbRecordSetInfo _info = new SbRecordSetInfo();

	protected SbRecordSet(String name) {
		_name = name == null ? "" : name;
	}

	/** Columns are added by the subclasses while the set is built, before any row is made. */
	protected void addColumn(String name, int sqlType) {
		String key = key(name);
		if (!_index.containsKey(key))
			_index.put(key, Integer.valueOf(_columns.size()));
		_columns.add(new SbRecordSetColumn(name, sqlType));
	}

	protected void addColumn(String name) {
		addColumn(name, Types.VARCHAR);
	}

	/** Adds a row read from the source: it counts as unchanged for saveData. */
	protected void addLoadedRow(Object[] values) {
		_rows.add(new SbRecordSetRow(this, values, false));
	}

	public String getName() {
		return _name;
	}

	public SbRecordSetInfo getInfo() {
		return _info;
	}

	public int getTotalRowCount() {
		return _rows.size();
	}

	public int getRowCount() {
		return _rows.size();
	}

	public SbRecordSetRow getRow(int i) {
		return _rows.get(i);
	}

	/**
	 * Adds a row. A row made for this set is added as it is; a row of another set is copied
	 * by column name. Either way saveData will INSERT it.
	 */
	public void addRow(SbRecordSetRow row) {
		if (row.getRecordSet() == this) {
			_rows.add(row);
			return;
		}
		SbRecordSetRow copy = new SbRecordSetRow(this);
		SbRecordSet other = row.getRecordSet();
		for (int i = 0; i < other.getColumnCount(); i++) {
			int to = findColumn(other.getColumnName(i));
			if (to >= 0)
				copy.set(to, row.getValue(i));
		}
		_rows.add(copy);
	}

	public int getColumnCount() {
		return _columns.size();
	}

	public String getColumnName(int i) {
		return _columns.get(i).getName();
	}

	/** The java.sql.Types code of column i. */
	public int getColumnType(int i) {
		return _columns.get(i).getSqlType();
	}

	public SbStringList getColumnNames() {
		SbStringList list = new SbStringList();
		for (SbRecordSetColumn c : _columns)
			list.addElement(c.getName());
		return list;
	}

	/** The column of that name (any case). */
	public SbRecordSetColumn getColumn(String name) throws SbException {
		return _columns.get(columnIndex(name));
	}

	public Object getColumnValue(int row, String column) throws SbException {
		return getRow(row).getColumnValue(column);
	}

	public Object getColumnValue(int row, int column) throws SbException {
		return getRow(row).getColumnValue(column);
	}

	/**
	 * The rows whose columns equal all the given values, compared as strings
	 * (a null criterion value matches SQL NULL). Criteria naming a column this set lacks match nothing.
	 */
	public Vector getAllRows(Hashtable criteria) {
		Vector<SbRecordSetRow> found = new Vector<SbRecordSetRow>();
		int n = criteria == null ? 0 : criteria.size();
		int[] cols = new int[n];
		String[] wanted = new String[n];
		if (n > 0) {
			int k = 0;
			for (Object o : criteria.entrySet()) {
				Map.Entry e = (Map.Entry) o;
				cols[k] = findColumn(String.valueOf(e.getKey()));
				if (cols[k] < 0)
					return found;
				wanted[k] = e.getValue() == null ? null : e.getValue().toString();
				k++;
			}
		}
		for (SbRecordSetRow row : _rows) {
			boolean match = true;
			for (int k = 0; k < n && match; k++) {
				String v = row.stringAt(cols[k]);
				match = wanted[k] == null ? v == null : wanted[k].equals(v);
			}
			if (match)
				found.add(row);
		}
		return found;
	}

	/**
	 * Writes added rows (INSERT of the columns that were set) and changed rows (UPDATE of the
	 * changed columns WHERE the key columns equal their read values) to the handler's table,
	 * one statement per row through handler.sendToServer. Rows the handler accepts count as saved.
	 */
	public void saveData(SbRecordSetUpdateHandlerDefaultImpl handler) throws SbException {
		String table = handler.getTableName();
		if (table == null || table.trim().length() == 0)
			throw new SbException("saveData: no table name for record set '" + _name + "'");
		for (SbRecordSetRow row : _rows) {
			String sql = row.isNew() ? insertSQL(table, row) : updateSQL(table, row);
			if (sql == null)
				continue;
			if (!handler.sendToServer(sql))
				throw new SbException("saveData: the server refused: " + sql);
			row.saved();
		}
	}

	private String insertSQL(String table, SbRecordSetRow row) {
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < _columns.size(); i++) {
			if (!row.isChanged(i))
				continue;
			if (names.length() > 0) {
				names.append(", ");
				values.append(", ");
			}
			names.append(getColumnName(i));
			values.append(sqlLiteral(row.getValue(i)));
		}
		if (names.length() == 0)
			return null;
		return "INSERT INTO " + table + " (" + names + ") VALUES (" + values + ")";
	}

	private String updateSQL(String table, SbRecordSetRow row) throws SbException {
		StringBuilder set = new StringBuilder();
		for (int i = 0; i < _columns.size(); i++) {
			if (!row.isChanged(i))
				continue;
			if (set.length() > 0)
				set.append(", ");
			set.append(getColumnName(i)).append(" = ").append(sqlLiteral(row.getValue(i)));
		}
		if (set.length() == 0)
			return null;
		StringBuilder where = new StringBuilder();
		for (int i = 0; i < _columns.size(); i++) {
			if (!_columns.get(i).isKey())
				continue;
			if (where.length() > 0)
				where.append(" AND ");
			Object key = row.getOriginalValue(i);
			where.append(getColumnName(i)).append(key == null ? " IS NULL" : " = " + sqlLiteral(key));
		}
		if (where.length() == 0)
			throw new SbException("saveData: record set '" + _name + "' has a changed row but no key column (use getColumn(name).setIsKey())");
		return "UPDATE " + table + " SET " + set + " WHERE " + where;
	}

	/**
	 * A value as an SQL literal: NULL, numbers as they are, booleans as 1/0, dates as
	 * 'yyyy-MM-dd HH:mm:ss', anything else as a quoted string with ' doubled and \ doubled
	 * (MySQL reads \ as an escape inside strings).
	 */
	static String sqlLiteral(Object v) {
		if (v == null)
			return "NULL";
		if (v instanceof Boolean)
			return ((Boolean) v).booleanValue() ? "1" : "0";
		if (v instanceof java.math.BigDecimal)
			return ((java.math.BigDecimal) v).toPlainString();
		if (v instanceof Number) {
			double d = ((Number) v).doubleValue();
			if (!Double.isNaN(d) && !Double.isInfinite(d))
				return v.toString();
		}
		String s;
		if (v instanceof Date)
			s = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) v);
		else if (v instanceof byte[])
			s = SbRecordSetRow.bytesToString((byte[]) v);
		else
			s = v.toString();
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'')
				sb.append("''");
			else if (c == '\\')
				sb.append("\\\\");
			else
				sb.append(c);
		}
		return sb.append('\'').toString();
	}

	/** Index of the column of that name (any case), or -1. */
	public int findColumn(String name) {
		Integer i = name == null ? null : _index.get(key(name));
		return i == null ? -1 : i.intValue();
	}

	int columnIndex(String name) throws SbException {
		int i = findColumn(name);
		if (i < 0)
			throw new SbException("Record set '" + _name + "' has no column '" + name + "'");
		return i;
	}

	int columnIndex(int i) throws SbException {
		if (i < 0 || i >= _columns.size())
			throw new SbException("Record set '" + _name + "' has no column " + i + " (it has " + _columns.size() + ")");
		return i;
	}

	private static String key(String name) {
		return name.toLowerCase(Locale.ENGLISH);
	}

	@Override
	public String toString() {
		return "SbRecordSet " + _name + ": " + getColumnNames().toString(", ") + " (" + _rows.size() + " rows)";
	}
}
