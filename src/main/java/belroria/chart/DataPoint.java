/*
 * Date-range chart bucket; getDataByRange fills in its hit total and matching records.
 */
package belroria.chart;

import java.util.Date;
import java.util.List;

public class DataPoint {
	public String label;
	public String key;
	public Date start;
	public Date end;
	public int weekNumber;
	public int count;
	public List data;
}
