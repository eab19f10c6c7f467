/*
 * Fixed catch-all queue under the id "belroria", which the queue manager adds on every refresh and
 * lists first. It accepts every request and takes its tutor count and wait estimate from
 * TutorConnectionManager instead of counting watching helpers. It also selects requests with its
 * own query rather than the restriction-based one.
 */
package belroria.collab.helper;

import belroria.collab.connection.TutorConnectionManager;

/** Special queue just for belroria tutors
 * 
 *
 */
public class CollabHelperQueueView_BelroriaTutors extends CollabHelperQueueView {

    public CollabHelperQueueView_BelroriaTutors() {
        // The id-only constructor leaves every restriction unset.
        super("belroria");
    }
    
    public boolean wouldContainThisRequest(CollabRttRequest request) {
        return true;
    }
    
    public int getCountOfTutors() { 
        try {
            // Reports zero whenever tutoring is not currently active, and zero on any error.
            if(!TutorConnectionManager.getInstance().isTutoringCurrentlyActive()) {
                return 0;
            }
            return TutorConnectionManager.getInstance().getCountOfAvailableTutors();
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Fixed, so this view reports "belroria" whatever setQueueId was given.
     */
    public String getQueueId() {
        return "belroria";
    }
    
    public String getLabel() {
        // Contains "Belroria", which getAllActiveHelperQueues uses to put this queue first.
        return "Belroria's Professional Tutors";
    }
    
    public int getEstimatedWaitTime(int requestId) throws Exception {
        return TutorConnectionManager.getInstance().getEstimatedWaitTime(requestId);
    }
    
    /**
     * Unlike the base query, this has no helper_queue or assigned_session condition. It therefore
     * includes requests routed to other queues and requests already in a session, as long as they
     * are active and under the age limit.
     */
    protected String getQuerySql() {        
        
        String sql = "select request_id, subscriber_id,client_id, active,user_name,assigned_session,category,book_title,location_info,sid_key,special_code " +
                     ",replace(replace(category, ' ', '_'), ':','_') as category_nospaces " +                     
                     ",request_time, date_format(request_time, '%r') as request_time_formatted from   RT_TUTOR_REQUEST  " +
                     "WHERE floor(time_to_sec(timediff(now(), request_time))/60) <  " + MAX_MINUTES_REQUEST_AGE +                      
                     " AND active = 1 ";
        
        
        sql += " ORDER BY request_id ";
        
        return sql;
    }
}
