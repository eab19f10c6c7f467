/*
 * Checked exception signalling that no usage rows exist, carrying the queried id.
 */
package belroria.chart;

public class NoUsageDataException extends NoDataException {
	
	String _id;
	public NoUsageDataException(String id) {
		_id = id;
	}
	
	public NoUsageDataException() {
	}
	
	public String getId() {
		return _id;
	}
}
