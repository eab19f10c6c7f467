/*
 * Models one helper queue as a filter over tutor requests, keyed by a client id, subject, book,
 * subscriber id and special code. getQuerySql turns those fields into a database query.
 * getRequests, getRequestsAsXml and the counting methods all run that query, so they see the same
 * rows in request_id order. wouldContainThisRequest applies the same fields to a single request in
 * memory. Helper counts come from CollabHelperQueueManager, and getCountOfTutors caches its count
 * on the instance.
 */
package belroria.collab.helper;

import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.collab.club.CollabClubMemberInfo;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetToXML;
import sb.util.SbUtilities;

/**
 * Each Active Helper has their own queue.
 * 
 * 'Belroria' has a queue that receives all unclaimed requests
 * 
 * 
 */
public class CollabHelperQueueView {

    /**
     * Key of this queue: the query matches it against helper_queue, and the live constructor
     * derives it from the five filter fields below.
     */
    String queueId;
    String label;
    String clientId;
    String subject;
    String book;
    String subscriberId;
    String specialCode;

    static Logger __logger = LoggerFactory.getLogger(CollabHelperQueueView.class);
    
    /**
     * Requests whose age, in whole minutes floored, reaches this value are left out of the query,
     * so a request is visible for at most 199 full minutes.
     */
    static final int MAX_MINUTES_REQUEST_AGE = 200;
    
    /**
     * Use when lookup will be done in HashMap (admin page)
     * 
     * @param id the queue id
     */  
    public CollabHelperQueueView(String id) {
        // Only the key is set, so the filter fields stay null: getQuerySql then falls back to the
        // 1 = 1 restriction, and wouldContainThisRequest accepts every request.
        queueId = id;
    }
    
    /** for live use
     * 
     * @param clientId the helper client id
     * @param subject subject to help with
     * @param book book to help with
     * @param subscriberId subscriber id to help with
     * @param specialCode speical code to help with
     */
    public CollabHelperQueueView(String clientId, String subject, String book, String  subscriberId, String specialCode) {
        this.clientId = clientId;
        this.subject = subject;
        this.book = book;
        this.subscriberId  =subscriberId;
        this.specialCode = specialCode;
        // The key is computed once here; changing a filter field later does not update queueId,
        // though toString recomputes from the current fields.
        queueId = makeKey(this.clientId,subject,book,subscriberId,specialCode);
    }
    
    public static String makeKey(String clientId, String subject, String book, String subid, String specialCode) {
        // The fields are joined with ", " before being passed to makeGUID, and a null field joins
        // as the text "null".
        return BelroRiaUtilities.makeGUID(clientId + ", " + subject + ", " + book + ", " + subid + ", " + specialCode);
    }
	
    public String toString() {
        return makeKey(this.clientId, this.subject,this.book, this.subscriberId, this.specialCode);
    }
        
    protected String getQuerySql() {
        
        String restriction = "";
        
        // add category to restriction
        if(isSpecified(this.book)) {
            // Book takes precedence over subject, and only one of them restricts the query: a book
            // b matches titles that begin with "b:".
            restriction += "  book_title like '" + escapeSqlLiteral(this.book) + ":%' ";
        }
        else if(isSpecified(this.subject)) {
            // The subject is compared against category with spaces and colons turned into
            // underscores, e.g. category "Math: Algebra" becomes "Math__Algebra".
            restriction += " replace(replace(category, ' ', '_'), ':','_') = '" + escapeSqlLiteral(this.subject) + "' ";      
        }
        
        // add special_code to restriction
        if(isSpecified(this.specialCode)) {
            if(restriction.length() > 0) {
                restriction += " AND ";
            }
            restriction += " special_code = '" + escapeSqlLiteral(this.specialCode) + "' ";
        }
        
        
        // add subscriber_id to restriction
        if(isSpecified(this.subscriberId)) {
            if(restriction.length() > 0) {
                restriction += " AND ";
            }
            restriction += " subscriber_id = '" + escapeSqlLiteral(this.subscriberId) + "' ";
        }
        
        // if no restriction
        if(restriction.length() == 0) {
            // Without this always-true condition, the AND ( ) group below would be empty and the
            // SQL would not parse.
            restriction = "1 = 1 ";    // no conditions
        }
        
        
        // this works like this:
        // take all ACTIVE, unassigned requests younger than MAX_MINUTES_REQUEST_AGE
        // that are either sent to THIS queue, or sent to no queue and match the restriction.
        String sql = " select request_id, subscriber_id,client_id, active,user_name,assigned_session,category,book_title,location_info,sid_key,special_code  " +
                     ",replace(replace(category, ' ', '_'), ':','_') as category_nospaces " +                     
                     ",request_time, date_format(request_time, '%r') as request_time_formatted, " +
                     " helper_queue,  minute(now()) - minute(request_check) as request_check_last"+
                     " from   RT_TUTOR_REQUEST  " +
                     "WHERE (" +
                     "          floor(time_to_sec(timediff(now(), request_time))/60) <  " + MAX_MINUTES_REQUEST_AGE +                      
                     "          AND active = 1 AND (assigned_session is null or assigned_session = '')" +   // only not in session                    
                     "        )" +
                     "        AND (" + 
                     "                helper_queue = '" + escapeSqlLiteral(this.getQueueId()) + "' " +
                     "               OR " +
                     "               ( " + 
                     "                   (helper_queue is null or helper_queue = '') " +
                     "                   AND ( " + restriction + "                   ) " + 
                     "               ) " +                      
                     "       ) " +
                     " ORDER BY request_id";
        
        return sql;
    }
    
    private static String escapeSqlLiteral(String value) {
        if(value == null) {
            return null;
        }
        // Each backslash and single quote is doubled so the value stays inside its quoted literal,
        // e.g. O'Neil becomes O''Neil. A null input is returned unchanged.
        return value.replace("\\", "\\\\").replace("'", "''");
    }
    
    private boolean isSpecified(String s1) {
        // Null and the empty string both count as unspecified, which makes that field a wildcard.
        if(s1 != null && s1.length() > 0) {
            return true;
        }
        return false;
    }
    
	public List<CollabRttRequest> getRequests() throws BelroRiaException {
	    try {
    
            String sql = getQuerySql();
            
            List<CollabRttRequest> requests = new ArrayList<CollabRttRequest>();
            // The query is re-run on every call, so results reflect the table at call time and are
            // never cached.
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);           
            for(int i=0;i<rs.getTotalRowCount();i++) {
                SbRecordSetRow r = rs.getRow(i);        
                // Maps each row in query order. The second argument is always empty, and
                // assigned_session is supplied in two argument positions.
                CollabRttRequest request = new CollabRttRequest(r.getString("user_name"), 
                                                                "", 
                                                                SbUtilities.getBoolean(r.getString("active")), 
                                                                SbUtilities.getDate(r.getColumnValue("request_time")), 
                                                                r.getString("assigned_session"), 
                                                                r.getString("category_nospaces"), 
                                                                r.getString("book_title"), 
                                                                r.getString("location_info"), 
                                                                r.getString("sid_key"), 
                                                                r.getString("assigned_session"),
                                                                r.getString("client_id"), 
                                                                r.getString("subscriber_id"),
                                                                r.getString("special_code"));
                // The request id is set separately from the constructor and is read from the row's
                // request_id column.
                request.setRequestId(SbUtilities.getInt(r.getColumnValue("request_id")));
                requests.add(request);
            }
            
            return requests;
	    }
	    catch(Exception e) {
	        // Any failure, including connection or row conversion errors, is wrapped so callers
	        // only handle BelroRiaException.
	        throw new BelroRiaException(e,"Error getting request");
	    }
	}
	
	public String getRequestsAsXml() throws BelroRiaException {
	    try {
    
            String sql = getQuerySql();            
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);           
            // The record set's stored source SQL is blanked before the set is converted to XML.
            rs.getInfo().setSourceSQL("");
            String xml = SbRecordSetToXML.toXML(rs);
            return xml;
	    }
	    catch(Exception e) {
	        throw new BelroRiaException(e,"Error getting request");
	    }
	}


    public String getLabel() {
        
        try {
            
            String label = "";
            if(isSpecified(this.subscriberId)) {
                try {
                    // Subscriber id takes precedence over book and subject. An unknown subscriber
                    // is caught here so that it does not reach the outer catch.
                    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(this.subscriberId);                
                    label = "Students of " + sub.getSchoolType();                
                }
                catch (BelroRiaExceptionUserUnknown huk) {
                    label = "Students of unknown school: " + this.subscriberId;
                }
            }
            else if(isSpecified(this.book)) {
                label = String.format("Public help for book '%s'", BookInfoManager.getInstance().getBookInfo(this.book).getTitle());
            }        
            else if(isSpecified(this.subject)) {
                label = "Public " + this.subject + " help";
            }
            else {
                label = "Public help";
            }
            
    		// Each helper watching this view contributes one div holding its helper message; with
    		// no watchers the result is the empty string.
    		List<CollabClubMemberInfo> watchers = CollabHelperQueueManager.getInstance().getHelpersWatchingQueueView(this);	
    		String memberMessages = "";
    		for(CollabClubMemberInfo m: watchers) {
    		    memberMessages += "<div> " + m.getHelperMessage() + "</div>";
    		}
    
    		return memberMessages;
        }
        catch(Exception e) {
            e.printStackTrace();
            // Any failure, such as a book lookup error, falls back to the queue's key text.
            return toString();
        }
	}
	

    public void setLabel(String label) {
        // This value is stored only and is not read by getLabel.
        this.label = label;
    }
    

    public boolean wouldContainThisRequest(CollabRttRequest request) {
        
        // Every specified field must match the request and unspecified fields are skipped. This
        // check never looks at helper_queue or request age, and when both are set it tests subject
        // and book together.
        if(isSpecified(this.subject)) {
            if(!CollabClubMemberInfo.isStringEqualTo(this.subject, request.getCategory())) {
                return false;
            }
        }
        
        if(isSpecified(this.book)) {
            if(!CollabClubMemberInfo.isStringEqualTo(this.book, request.getBook())) {
                return false;
            }
        }
        
        if(isSpecified(this.subscriberId)) {
            if(!CollabClubMemberInfo.isStringEqualTo(this.subscriberId, request.getSubscriberId())) {
                return false;
            }
        }
        
        if(isSpecified(this.specialCode)) {
            if(!CollabClubMemberInfo.isStringEqualTo(this.specialCode, request.getSpecialCode())) {
                return false;
            }
        }
        
        return true;
    }   
    
    /**
     * Count the number of Tutor Requesters connected to this helper queue 
     * 
     * @return
     * @throws Exception
     */
    private int getCountOfTutorRequesters() throws Exception {
        // This runs the full query, so the count follows the same age, activity and queue rules as
        // getRequests.
        return getRequests().size();        
    }
    
    /**
     * Cached count of the tutors watching this queue, -1 until computed
     */
    int _tutorCount = -1;

    
    
    private int getCountOfTutorsAux() throws Exception {

        if (_tutorCount == -1) {
            _tutorCount = CollabHelperQueueManager.getInstance().getCountOfHelpersWatchingQueueView(this);
        }
        
        return _tutorCount;
    }
    
    /**
     * Count the number of tutors assigned to this queue
     * 
     * @return
     */
    public int getCountOfTutors() {
        try {
            // Errors from the manager are printed and reported as zero tutors.
            return getCountOfTutorsAux();
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }
    
    /**
     * Get an estimated wait time for this queue
     * 
     *  waitTime = avgTime * number_of_requesters / number_of_tutors
     *        
     *  For now, set the avgTime to 20.
     *  
     * @return estimated time in minutes
     * @throws Exception 
     */
    public int getEstimatedWaitTime(int requestId) throws Exception {
        int avg_time = 20;
        // The manager is asked directly here rather than through the cached _tutorCount, so this
        // always uses the current count. Zero tutors is rejected before the division below.
        int numTutors = CollabHelperQueueManager.getInstance().getCountOfHelpersWatchingQueueView(this); 
        if (numTutors == 0) {
            throw new Exception("No tutors available in queue");
        }
        int requesters = 0;
        // A requestId of 0 means the caller is not yet queued, so they are counted as one more
        // behind everyone already waiting.
        if (requestId == 0) {
            requesters = getCountOfTutorRequesters() + 1; // join if we were new requester.
        } else {
            requesters = getCountOfTutorRequestersInQueueBeforeRequester(requestId);
        }
        
        // Integer division truncates: 3 requesters and 2 tutors give 60/2 = 30 minutes, and 1
        // requester with 3 tutors gives 20/3 = 6.
        int waitMinutes = (requesters * avg_time) / numTutors;       
        
        return waitMinutes;
    }
    
    /**
     * get the number of requesters in the queue before the requester id provided.
     * 
     * @param requestId
     * @return the number of requesters in this queue prior to this request_id
     * @throws BelroRiaException
     */
    public int getCountOfTutorRequestersInQueueBeforeRequester(int requestId) throws BelroRiaException {    	
        int countBefore = 0;
        // Walks the requests in request_id order. The result is the number of requests ahead of
        // the match, e.g. 2 if the match is third.
        for(CollabRttRequest request: getRequests()) {
            if(request.getRequestId() == requestId) {
                return countBefore;
            }
            countBefore += 1;
        }
        // Reached when the id is not in the current results, such as an expired or assigned
        // request, and then equals the total count.
        return countBefore;
    }

	public String getQueueId() {
		return queueId;
	}

	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}
	
	
}
