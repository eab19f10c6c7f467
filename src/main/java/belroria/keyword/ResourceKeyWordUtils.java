/*
 * Finds which stored solutions match keyword sequences, and rebuilds the SOLUTION_RESOURCES link
 * table along with per-resource and per-solution match counts. getListOfSolutionMatches reads
 * solution text for problem indexes that fit a LIKE pattern and tests each one against the
 * sequences of a keyword string. updateSolutionResourceTable walks every book in BOOKINFO, then
 * every solution of that book, and asks ResourceKeyWordManager for the matching resources. It then
 * replaces that solution's link rows and raises the counters, which are zeroed before the walk
 * starts.
 */
package belroria.keyword;

import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sb.client.data.SbRecordSet;

public class ResourceKeyWordUtils {

	/** Get list of keywordHits matching either keywords or keyword sequence
	 */
	public static List<KeyWordHit> getListOfSolutionMatches(String keyWordText, String problemIndex) throws Exception {
		
		// The sequences checked below come from this set once its keyword text has been assigned.
		ResourceKeyWordSet kwSet = new ResourceKeyWordSet();
		kwSet.setKeyWordText(keyWordText);
		
		Connection conn = null;
		try {
			conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
			PreparedStatement pStat = conn
					.prepareStatement("select PROBLEMINDEX, SOLUTIONXML from SOLUTIONS where problemindex like ?");
			// The index is bound as a LIKE pattern, so a caller can pass wildcards such as '%' to
			// scan many problems, while a plain index matches only itself.
			pStat.setString(1, problemIndex);
			ResultSet rs = pStat.executeQuery();
			List<KeyWordHit> hits =  new ArrayList<KeyWordHit>();
			while (rs.next()) {
				String id = rs.getString(1);
				String text = rs.getString(2);
				// only the first matching sequence is recorded per solution
				for(KeyWordSequence sequence: kwSet.getKeyWordSequences()) {
					if(sequence.containsKeyWord(text)) {
						hits.add(new KeyWordHit(sequence.toString(), id));
						break;
					}
				}
			}
			return hits;
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Passing 0 selects the all-resources branch of every choice below: all resource counters
	 * reset and all link rows of each solution are deleted.
	 */
	public static void updateSolutionResourceTable() throws Exception {
		updateSolutionResourceTable(0);
	}
	
	/** Update or create the SOLUTION_RESOURCES table
	 * 
	 * contains all problemindex matches for each resource
	 */
	public static void updateSolutionResourceTable(int resourceId) throws Exception {
		
		BelroRiaLogger.logMessage("keyword", "Creating or updating SOLUTION_RESOURCES table (resource_id=" + resourceId + ")", "");

		String sql = "select textcode from BOOKINFO order by textcode";
		SbRecordSet rsBooks = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);

		
		Connection conn = null;
		conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();

		PreparedStatement pHit = conn
				.prepareStatement("insert into SOLUTION_RESOURCES(problemindex, resource_id, keyword_sequence)values(?,?,?)");

		// With a positive resourceId only that resource's links are deleted before reinsertion, so
		// rows linking the same solution to other resources stay in place.
		PreparedStatement pDel = conn
				.prepareStatement(resourceId > 0
						? "delete  from SOLUTION_RESOURCES where problemindex = ? and resource_id = " + resourceId
						: "delete  from SOLUTION_RESOURCES where problemindex = ?");
		
		
		PreparedStatement pSol = conn
				.prepareStatement("select SOLUTIONXML from SOLUTIONS where problemindex = ?");

		PreparedStatement pUp = conn
				.prepareStatement("update RESOURCE_KEYWORDS set match_count = match_count + 1 where resource_id = ?");

		
		// The solution count is recomputed from all rows in SOLUTION_RESOURCES for that problem,
		// so after a single-resource run it still includes links to every resource.
		PreparedStatement pUpSol = conn
				.prepareStatement("UPDATE SOLUTIONS set match_count = (select count(*) from SOLUTION_RESOURCES where problemindex = ?) where problemindex = ?");

		
		// Counters are reset before the walk because pUp only increments; without the reset,
		// counts from earlier runs would accumulate.
		Statement stmt = conn.createStatement();
		if (resourceId > 0)
			stmt.execute("UPDATE RESOURCE_KEYWORDS set match_count = 0 where resource_id = " + resourceId);
		else
			stmt.execute("UPDATE RESOURCE_KEYWORDS set match_count = 0");
		
		try {
			for (int i = 0, t = rsBooks.getTotalRowCount(); i < t; i++) {
				String booktitle = rsBooks.getRow(i).getString("textcode");
				System.out.println("Processing book: " + booktitle);
				PreparedStatement pStat = conn
						.prepareStatement("select PROBLEMINDEX from SOLUTIONS where booktitle like ?");
				pStat.setString(1, booktitle);
				ResultSet rs = pStat.executeQuery();
				while (rs.next()) {
					String id = rs.getString(1);
					pSol.setString(1, id);
					ResultSet rsSol = pSol.executeQuery();
					rsSol.next();
					String text = rsSol.getString(1);
					// The same resourceId scope given to this method is passed on to the manager.
					List<ResourceMatch> resources = ResourceKeyWordManager.getInstance().getResourcesFor(new ProblemID(id),text, resourceId);
					
					// clean out old ones
					pDel.setString(1, id);
					pDel.execute();
					
					for (ResourceMatch resMatch : resources) {
						Resource res = resMatch.getResource();
						pHit.setString(1, id);
						pHit.setInt(2, res.getId());
						pHit.setString(3, resMatch.getSequence().toString());
						pHit.execute();
						
						pUp.setInt(1, res.getId());
						pUp.execute();
					}
					
					pUpSol.setString(1, id);
					pUpSol.setString(2, id);
					pUpSol.execute();
				}
			}
		} catch (Exception e) {
			// A failure ends the whole walk and is only logged, not rethrown, so rows written
			// before it remain and the final "updated" message is still logged.
			BelroRiaLogger.logMessage(e, "Error creating keyword match table");
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
		}
		
		BelroRiaLogger.logMessage("keyword", "SOLUTION_RESOURCES has been updated", "");

		
	}
	
}
