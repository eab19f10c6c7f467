/*
 * Keeps the live helper queues in an in-memory map keyed by queue id. The map is rebuilt from the
 * active RT_CLUB_HELPER rows each time refreshActiveQueues runs, which the constructor does once.
 * The fixed belroria queue goes in first, then one view per distinct helper-and-restriction key,
 * created through getHelperQueue so that rows with the same key share a view. Watcher lookups
 * instead query the active helpers on every call and compare each helper's queue id with the
 * view's. The flush hook drops the shared instance, and the next getInstance builds and loads a
 * new one.
 */
package belroria.collab.helper;

import belroria.collab.club.CollabClubMemberInfo;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

/** 
 * Manages active queue information, built from
 * the restrictions of the active helpers.
 *
 */
public class CollabHelperQueueManager {
   
    static private CollabHelperQueueManager __instance;
    
	static public CollabHelperQueueManager getInstance() {
	    if (__instance == null) {
	        __instance = new CollabHelperQueueManager();
	    }
	    return __instance;
	}
		
	/**
	 * Field initializers, including the sql text and _activeQueues declared further down, run
	 * before this body, so both exist when the refresh uses them.
	 */
	private CollabHelperQueueManager() {
	    refreshActiveQueues();
	}

	/**
	 * refreshActiveQueues reads columns 1 to 5 by index, so their order here matters. Rows arrive
	 * in queue_load_order, but the HashMap they go into does not keep that order.
	 */
	String sql = "select restriction_subject,restriction_book,restriction_subid,restriction_code,client_id "+
				 " from RT_CLUB_HELPER where is_active = 1 order by queue_load_order";
	
	public void refreshActiveQueues() {         
	     Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();                        
            stmt = conn.createStatement();                        
            // Clearing first drops queues whose helper rows are no longer active. If the query
            // fails, the map keeps only what was added before the failure.
            _activeQueues.clear();
            _activeQueues.put("belroria", new CollabHelperQueueView_BelroriaTutors());
            
            // go through each row
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                // Column 5 (client_id) becomes the first argument. getHelperQueue has already
                // stored the view under the same key, so the following put rewrites that entry.
                CollabHelperQueueView queueView = getHelperQueue(rs.getString(5),rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4));
                _activeQueues.put(queueView.getQueueId(), queueView);
            }
        }
        catch(Exception e) {
            LoggerFactory.getLogger(getClass()).error("Error reading active helper queues",e);
        }
	    finally {
	        // Runs on success and failure alike, so the result set, statement and pooled
	        // connection are handed back.
	        SqlUtilities.releaseResources(rs, stmt, conn);
	    }
	}
	
	
	/**    
	 * Return number of helpers who are watch this queue
	 * 
	 * 
	 * @param view
	 * @return
	 * @throws Exception 
	 */
	public int getCountOfHelpersWatchingQueueView(CollabHelperQueueView view) throws Exception {
	    // Each call queries the active helpers again. A helper counts when its queue view's id
	    // equals this view's id.
	    int countHelpersWatching = 0;
	    for(CollabClubMemberInfo helper : CollabHelperManager.getInstance().getActiveHelpers()) {
	        if(helper.getHelperQueueView().getQueueId().equals(view.getQueueId())) {
	            countHelpersWatching += 1;
	        }
	    }
	    return countHelpersWatching;
	}
	
	/**
	 * Return a list of helpers watching this queue
	 * 
	 * @param view
	 * @return
	 * @throws Exception
	 */
	public List<CollabClubMemberInfo> getHelpersWatchingQueueView(CollabHelperQueueView view) throws Exception {
	    List<CollabClubMemberInfo> watchers = new ArrayList<CollabClubMemberInfo>();
	    for(CollabClubMemberInfo helper : CollabHelperManager.getInstance().getActiveHelpers()) {
	        if(helper.getHelperQueueView().getQueueId().equals(view.getQueueId())) {
	            watchers.add(helper);
	        }
	    }
	    return watchers;
	}
	
	
	/**
	 * Keys are queue ids: "belroria" for the fixed queue and makeKey results for the others.
	 */
	Map<String,CollabHelperQueueView> _activeQueues = new HashMap<String, CollabHelperQueueView>();	
	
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
    
    
    /**
     * Lookup-or-create: a key not yet present gets a new view stored under it, so repeated calls
     * with the same five values return the same object.
     */
    public CollabHelperQueueView getHelperQueue(String clientId, String subject, String book, String subscriberId, String code) {
        String key = CollabHelperQueueView.makeKey(clientId,subject,book,subscriberId,code);
        CollabHelperQueueView view = _activeQueues.get(key);
        if(view == null) {
            view = new CollabHelperQueueView(clientId,subject,book,subscriberId,code);
            _activeQueues.put(key,view);
        }
        return view;
    }
    
    /** 
     * Build a list of the active CollabHelperQueueView objects
     * 
     * Will put 'Belroria' first
     * 
     * @return
     * @throws Exception 
     */
    public Collection<CollabHelperQueueView> getAllActiveHelperQueues() throws Exception {
        
        
        // ordered list of queues
        List<CollabHelperQueueView> sortedList = new ArrayList<CollabHelperQueueView>();
        
        // put 'Belroria' queue first in list
        for(CollabHelperQueueView v: _activeQueues.values()) {
            // Only the first view found whose label contains "Belroria" goes at the head, and the
            // fixed queue's label matches this test.
            if(v.getLabel().indexOf("Belroria") > -1) {
                sortedList.add(v);
                break;
            }
        }
        
        // The remaining views follow in HashMap iteration order, which is unspecified. Each
        // base-class getLabel call queries for watching helpers, so building this list runs
        // database queries for every view.
        for(CollabHelperQueueView v: _activeQueues.values()) {
            if(v.getLabel().indexOf("Belroria") == -1) {
                sortedList.add(v);
            }
        }
        
        return sortedList;
    }
}
