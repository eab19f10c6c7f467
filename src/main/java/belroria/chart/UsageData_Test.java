/*
 * JUnit checks that a monthly chart and a range query for a fixed id return data.
 */
package belroria.chart;

import junit.framework.TestCase;

import sb.util.SbUtilities;

/**
 * Test UsageData
 *
 */
public class UsageData_Test extends TestCase {
	
	public void testCreateChart() throws Exception {
		
		String result = UsageReport.generateBarChart_Monthly("encartaCd", null);
		
		assertNotNull(result);
	}
	
	public void testUsageData() throws Exception {
		// With a null connection the query throws inside the try and is only logged, so data stays
		// empty unless this id is already cached.
		UsageDataSet ud = new UsageDataSet("encartaCd", null);
		assertNotNull(ud);
		
		DataPoint dp = new DataPoint();
		dp.start = SbUtilities.getDate("2005-1-1");
		dp.end = SbUtilities.getDate("2007-1-1");
		
		ud.getDataByRange(dp);
		
		assertTrue(dp.data.size() > 0);
	}
}
