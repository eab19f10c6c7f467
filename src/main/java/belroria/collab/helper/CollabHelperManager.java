/*
 * Reads helper data from the database: the active helpers as member info objects, the book list as
 * XML, and the live queue views, which come from CollabHelperQueueManager. It keeps no state of
 * its own. getInstance hands out one shared instance, and the registered flush hook discards it so
 * the next call creates another. Each call to the two query methods runs a new query against the
 * current table contents.
 */
package belroria.collab.helper;

import belroria.BelroRiaProperties;
import belroria.collab.club.CollabClubMemberInfo;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetToXML;
import sb.util.SbException;

public class CollabHelperManager {

    static private CollabHelperManager __instance;
    
    /**
     * flush hook
     */
    static {
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            public void flush() {
                __instance = null;
            }
        });
    }
    
    static public CollabHelperManager getInstance() throws Exception {
        if (__instance == null) {
            __instance = new CollabHelperManager();
        }
        return __instance;
    }

    public CollabHelperManager() throws Exception {
      
    }
    
    
    /**
     * Produces one entry per row of the join, so a client matching several helper or member rows
     * appears more than once. Each entry is built from client_id alone.
     */
    public List<CollabClubMemberInfo> getActiveHelpers() throws Exception {
        String sql = "select h.client_id" +
                     " from RT_CLUB_HELPER h, RT_CLUB_MEMBER c" +
                     " where h.client_id = c.client_id" +
                     " and is_active = 1";
        
        
        List<CollabClubMemberInfo> helpers = new ArrayList<CollabClubMemberInfo>();
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
        for(int i=0;i<rs.getTotalRowCount();i++) {
            SbRecordSetRow row = rs.getRow(i);
            CollabClubMemberInfo helper = new CollabClubMemberInfo(row.getString("client_id"));
            helpers.add(helper);
        }
        
        return helpers;                         
    }
    
    /**
     * Returns the queue manager's in-memory views in its display order and does not re-read helper
     * rows.
     */
    public Collection<CollabHelperQueueView> getActiveQueueViews() throws Exception {       
        return CollabHelperQueueManager.getInstance().getAllActiveHelperQueues();
    }
    
    public String  getAllBookListRecordSetXml() throws SbException {
        try {
            // Only books with a positive loadorder are listed, sorted by textcode. The label
            // column joins code and name, e.g. code "alg1" and name "Algebra" give "alg1  --
            // Algebra".
            String sql = "select textcode, concat(concat(textcode, '  --  '),textname) as text_label  from BOOKINFO where loadorder > 0 order by textcode";       
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
            return SbRecordSetToXML.toXML(rs);
        }
        catch(SbException e) {
            // Rethrown unchanged, so callers see the original SbException.
            throw e;
        }
    }
    
    
    

}
