/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

import java.util.NoSuchElementException;

/** Walks the rows of a record set in order. */
public class SbRecordSetIterator {

	private final SbRecordSet _rs;
	private int _next;

	public SbRecordSetIterator(SbRecordSet rs) {
		_rs = rs;
	}

	public boolean hasNext() {
		return _next < _rs.getTotalRowCount();
	}

	public SbRecordSetRow nextRow() {
		if (!hasNext())
			throw new NoSuchElementException("No more rows in record set '" + _rs.getName() + "'");
		return _rs.getRow(_next++);
	}
}
