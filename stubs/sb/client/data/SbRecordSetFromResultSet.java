/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

import sb.util.SbException;

/**
 * A record set holding a copy of every row of a JDBC result (the ResultSet can be closed
 * afterwards). Column names are the metadata column labels. Whole numbers that fit in an int
 * are held as Integer (callers cast COUNT(*) to Integer); CLOBs as String, BLOBs as byte[].
 */
public class SbRecordSetFromResultSet extends SbRecordSet {

	public SbRecordSetFromResultSet(ResultSet rs, String name) throws SbException {
		this(rs, name, 0);
	}

	/** Copies at most maxRows rows (all when maxRows <= 0). */
	public SbRecordSetFromResultSet(ResultSet rs, String name, int maxRows) throws SbException {
		super(name);
		try {
			ResultSetMetaData md = rs.getMetaData();
			int n = md.getColumnCount();
			int[] types = new int[n];
			for (int i = 0; i < n; i++) {
				String label = md.getColumnLabel(i + 1);
				if (label == null || label.length() == 0)
					label = md.getColumnName(i + 1);
				types[i] = md.getColumnType(i + 1);
				addColumn(label, types[i]);
			}
			int count = 0;
			while ((maxRows <= 0 || count < maxRows) && rs.next()) {
				Object[] values = new Object[n];
				for (int i = 0; i < n; i++)
					values[i] = read(rs, i + 1, types[i]);
				addLoadedRow(values);
				count++;
			}
		} catch (SQLException e) {
			throw new SbException(e, "Error reading rows for record set '" + name + "'");
		}
	}

	private static Object read(ResultSet rs, int col, int type) throws SQLException {
		Object v = rs.getObject(col);
		if (v == null || rs.wasNull())
			return null;
		if (v instanceof Clob)
			return clobText((Clob) v);
		if (v instanceof Blob) {
			Blob b = (Blob) v;
			return b.getBytes(1, (int) b.length());
		}
		if (isWholeNumberType(type)) {
			if (v instanceof java.math.BigInteger) {
				if (((java.math.BigInteger) v).bitLength() < 32)
					return Integer.valueOf(((java.math.BigInteger) v).intValue());
			} else if (v instanceof Long || v instanceof Short || v instanceof Byte) {
				long l = ((Number) v).longValue();
				if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE)
					return Integer.valueOf((int) l);
			}
		}
		return v;
	}

	private static boolean isWholeNumberType(int type) {
		return type == Types.BIGINT || type == Types.INTEGER || type == Types.SMALLINT || type == Types.TINYINT;
	}

	private static String clobText(Clob c) throws SQLException {
		Reader r = c.getCharacterStream();
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		try {
			try {
				int k;
				while ((k = r.read(buf)) > 0)
					sb.append(buf, 0, k);
			} finally {
				r.close();
			}
		} catch (java.io.IOException e) {
			throw new SQLException("Could not read CLOB: " + e.getMessage(), e);
		}
		return sb.toString();
	}
}
