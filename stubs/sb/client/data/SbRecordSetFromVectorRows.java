/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import java.util.Vector;

/** A record set with the columns of a template and copies of the given rows (e.g. from getAllRows). */
public class SbRecordSetFromVectorRows extends SbRecordSet {

	public SbRecordSetFromVectorRows(SbRecordSet template, Vector rows) {
		super(template.getName());
		for (int i = 0; i < template.getColumnCount(); i++)
			addColumn(template.getColumnName(i), template.getColumnType(i));
		if (rows == null)
			return;
		for (Object o : rows) {
			SbRecordSetRow row = (SbRecordSetRow) o;
			Object[] values = new Object[getColumnCount()];
			SbRecordSet from = row.getRecordSet();
			for (int i = 0; i < from.getColumnCount(); i++) {
				int to = findColumn(from.getColumnName(i));
				if (to >= 0)
					values[to] = row.getValue(i);
			}
			addLoadedRow(values);
		}
	}
}
