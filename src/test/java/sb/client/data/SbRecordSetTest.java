/* Test of the stand-in for the maker's sb library record sets (written from its callers in this tree). */
package sb.client.data;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Vector;

import junit.framework.TestCase;

public class SbRecordSetTest extends TestCase {

	private static final String[] COLS = { "ID", "USERNAME", "NOTE" };
	private static final int[] TYPES = { Types.BIGINT, Types.VARCHAR, Types.VARCHAR };
	private static final Object[][] ROWS = {
		{ Long.valueOf(1), "ann", "first" },
		{ Long.valueOf(2), "bob", null },
		{ Long.valueOf(3), "ann", "third" },
	};

	/** A read-only ResultSet over ROWS, made with a Proxy (no JDBC driver on the class path). */
	private static ResultSet resultSet() {
		final ResultSetMetaData md = (ResultSetMetaData) Proxy.newProxyInstance(
				SbRecordSetTest.class.getClassLoader(), new Class[] { ResultSetMetaData.class },
				new InvocationHandler() {
					public Object invoke(Object p, Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getColumnCount"))
							return Integer.valueOf(COLS.length);
						if (n.equals("getColumnLabel") || n.equals("getColumnName"))
							return COLS[((Integer) a[0]).intValue() - 1];
						if (n.equals("getColumnType"))
							return Integer.valueOf(TYPES[((Integer) a[0]).intValue() - 1]);
						throw new UnsupportedOperationException(n);
					}
				});
		return (ResultSet) Proxy.newProxyInstance(SbRecordSetTest.class.getClassLoader(),
				new Class[] { ResultSet.class }, new InvocationHandler() {
					int row = -1;
					Object last;

					public Object invoke(Object p, Method m, Object[] a) {
						String n = m.getName();
						if (n.equals("getMetaData"))
							return md;
						if (n.equals("next"))
							return Boolean.valueOf(++row < ROWS.length);
						if (n.equals("getObject") && a[0] instanceof Integer)
							return last = ROWS[row][((Integer) a[0]).intValue() - 1];
						if (n.equals("wasNull"))
							return Boolean.valueOf(last == null);
						if (n.equals("close"))
							return null;
						throw new UnsupportedOperationException(n);
					}
				});
	}

	public void testReadRows() throws Exception {
		SbRecordSet rs = new SbRecordSetFromResultSet(resultSet(), "users");
		assertEquals(3, rs.getTotalRowCount());
		assertEquals(3, rs.getColumnCount());
		assertEquals("USERNAME", rs.getColumnName(1));
		assertEquals("bob", rs.getRow(1).getString("username"));
		assertEquals("2", rs.getRow(1).getString("Id"));
		assertEquals(Integer.valueOf(3), rs.getRow(2).getColumnValue("id"));
		assertNull(rs.getRow(1).getString("NOTE"));

		Hashtable criteria = new Hashtable();
		criteria.put("username", "ann");
		Vector rows = rs.getAllRows(criteria);
		assertEquals(2, rows.size());
		assertEquals("third", ((SbRecordSetRow) rows.get(1)).getString("note"));
		criteria.put("ID", "3");
		assertEquals(1, rs.getAllRows(criteria).size());
		assertEquals(1, new SbRecordSetFromVectorRows(rs, rs.getAllRows(criteria)).getTotalRowCount());
	}
}
