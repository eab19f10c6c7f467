/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import sb.util.SbFieldInfo;

/** An empty record set with columns defined by hand; rows are added with addRow. */
public class SbRecordSetByRow extends SbRecordSet {

	/** Columns from a definition such as "<Name=DATE|Type=TextField><Name=X|Type=TextField>". */
	public SbRecordSetByRow(SbFieldInfo fields) {
		super("");
		for (int i = 0; i < fields.getFieldCount(); i++)
			addColumn(fields.getFieldName(i));
	}

	/** A record set with no columns and no rows (the result of a statement that is not a query). */
	public SbRecordSetByRow(String name) {
		super(name);
	}
}
