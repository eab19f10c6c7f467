/*
 * Holds one tutor request row from RT_TUTOR_REQUEST as a mutable bean. The int constructor queries
 * the database and copies the first row's columns into the fields, and the field constructor fills
 * them straight from arguments without touching the database. Apart from the two book getters,
 * which read a colon-separated bookTitle, every getter returns its field as stored and every
 * setter overwrites it.
 */
package belroria.collab.helper;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.collab.NoSuchCollabClubMemberException;

import java.util.Date;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbUtilities;

public class CollabRttRequest {
    
    
    
    public CollabRttRequest() {
        
    }
    
    /**
     * Loads the request by id. No matching row raises BelroRiaException; any other failure becomes
     * NoSuchCollabClubMemberException carrying clientId, which is still null unless the failure
     * came after clientId was read.
     */
    public CollabRttRequest(int requestId) throws Exception {
        // Set before the query, so this is the only field written if the lookup fails.
        this.requestId = requestId;
        
        try {
            // The SELECT adds category_nospaces, which turns every space and then every colon into
            // an underscore. For example, "Math: Algebra" becomes "Math:_Algebra" and then
            // "Math__Algebra". The id is an int, so only digits are joined into the SQL.
            String sql = "select *,replace(replace(category, ' ', '_'), ':','_') as category_nospaces "
                         + " from RT_TUTOR_REQUEST where request_id = " + requestId;
            
            SbRecordSet rs = BelroRiaProperties.getInstance()
            .getDataSourceObject().getSbDBConnection()
            .createRecordSet("", sql);
            
            // An empty result is signalled here. The first catch below rethrows it unchanged, so
            // this message reaches the caller.
            if (rs.getTotalRowCount() == 0) {
                throw new BelroRiaException("No such RTT request: "
                        + requestId);
            }
            
            // Only the first row is read, even if the id matched more than one.
            SbRecordSetRow r = rs.getRow(0);
            
            userName = r.getString("user_name");
            password = r.getString("password");
            // active and request_time go through SbUtilities converters rather than typed row
            // getters.
            active = SbUtilities.getBoolean(r.getColumnValue("active"));
            requestTime = SbUtilities.getDate(r.getColumnValue("request_time"));
            assignedSession = r.getString("assigned_session");
            // The category field receives the underscored form, not the raw category column.
            category = r.getString("category_nospaces");
            bookTitle = r.getString("book_title");
            locationInfo = r.getString("location_info");
            sidKey = r.getString("sid_key");
            assignedSession = r.getString("assigned_session");
            clientId = r.getString("client_id");
            subscriberId = r.getString("subscriber_id");
            specialCode = r.getString("special_code");
            
            
        } catch (BelroRiaException hme) {
            throw hme;
        } catch (Exception e) {
            // Any error except BelroRiaException ends here, including failures inside the row
            // getters.
            throw new NoSuchCollabClubMemberException(clientId);
        }        
    }
    
    /**
     * Builds a request without the database. requestId is left at 0, and assignedTutor is set only
     * by this constructor and its setter, never by the database load.
     */
    public CollabRttRequest(String userName,
            String password, boolean active, Date requestTime,
            String assignedSession, String category, String bookTitle,
            String locationInfo, String sidKey, String assignedTutor, 
            String clientId, String subscriberId, String specialCode) {
        this.userName = userName;
        this.password = password;
        this.active = active;

        this.requestTime = requestTime;
        this.assignedSession = assignedSession;
        this.category = category;
        this.bookTitle = bookTitle;
        this.locationInfo = locationInfo;
        this.sidKey = sidKey;
        this.assignedTutor = assignedTutor;

        this.clientId = clientId;
        this.subscriberId = subscriberId;
        this.specialCode = specialCode;
    }

    /**
     * Stays 0 unless set by the int constructor or setRequestId.
     */
    int requestId;
    String userName;
    String password;
    boolean active;
    Date requestTime;
    String assignedSession;
    String category;
    String bookTitle;
    String locationInfo;
    String sidKey;
    String assignedTutor;
    String clientId;
    String subscriberId;
    String specialCode;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String emailAddress) {
        this.userName = emailAddress;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Date getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(Date requestTime) {
        this.requestTime = requestTime;
    }

    public String getAssignedSession() {
        return assignedSession;
    }

    public void setAssignedSession(String assignedSession) {
        this.assignedSession = assignedSession;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Asks SbUtilities.getToken for token 2 of the stored bookTitle with ":" as the separator,
     * while getBook asks for token 1. setBookTitle stores the whole combined value.
     */
    public String getBookTitle() {
        return SbUtilities.getToken(bookTitle,2,":");
    }
    
    public String getBook() {
        return SbUtilities.getToken(bookTitle,1,":");
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public String getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(String locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getSidKey() {
        return sidKey;
    }

    public void setSidKey(String sidKey) {
        this.sidKey = sidKey;
    }

    public String getAssignedTutor() {
        return assignedTutor;
    }

    public void setAssignedTutor(String assignedTutor) {
        this.assignedTutor = assignedTutor;
    }

    public String getClientId() {
        return clientId;
    }

    /**
     * The parameter is named sessionId, but the value is stored as clientId.
     */
    public void setClientId(String sessionId) {
        this.clientId = sessionId;
    }

    public String getSubscriberId() {
        return subscriberId;
    }

    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }

    public String getSpecialCode() {
        return specialCode;
    }

    public void setSpecialCode(String specialCode) {
        this.specialCode = specialCode;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }
    
    
    
    
}
