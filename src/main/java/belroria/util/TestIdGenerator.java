package belroria.util;

import belroria.BelroRiaProperties;

import sb.client.data.SbRecordSet;
import sb.util.SbUtilities;

public class TestIdGenerator {
	private static TestIdGenerator __instance;
	
	public static TestIdGenerator getInstance() throws Exception {
		if(__instance == null)
			__instance = new TestIdGenerator();
		
		return __instance;
	}	
	
	/**
	 * Holds max(id), read once when the singleton is built. Rows added later are never counted.
	 */
	int totalRows=0;
	private TestIdGenerator() throws Exception {
		
		// get item count (max id) of existing db table
		String sql = "select max(id) from TEST_IDS";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		totalRows = SbUtilities.getInt(rs.getColumnValue(0, 0));		
	}

	/**
	 * get a random int from the id range
	 * 
	 * return row for int in db table.
	 */
	public String getProblemIndex() throws Exception {
		// The draw is bounded by max(id), so it relies on ids running from 1 with no gaps. A
		// missing id leaves no row for getRow(0).
		int keyToGet = SbUtilities.getRandomNumber(totalRows-1);
		
		keyToGet++; // must start at 1 like db table		
		String sql = "select PROBLEMINDEX FROM TEST_IDS where id = " + keyToGet;
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);		

		return rs.getRow(0).getString("PROBLEMINDEX");
	}
}
