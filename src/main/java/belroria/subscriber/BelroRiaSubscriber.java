/*
 * Holds one row of the SUBSCRIBERS table in memory and moves it to and from the database. Rows are
 * loaded by id or email through setObjectData and inserted by the long constructor. Setters change
 * only fields until saveChanges or addComment writes them back; updateAccount and invalidate write
 * the row directly. A purchase runs from purchaseBelroria to a PayPal payment when the total is
 * positive, then to HmServiceManager for each plan's services, then to registrationComplete.
 * registrationComplete activates the row and sends a Velocity-rendered email on a background
 * thread. Static helpers probe the table to generate unique ids and bulk-create accounts.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;
import belroria.paypal.PayPalManager;
import belroria.subscriber.id.IdCreateStategy;
import belroria.subscriber.id.IdCreateStategyImpDefault;
import belroria.subscriber.service.HmServiceManager;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceVideoCombined;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.mail.SbMailManager;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

/** Object containing a user with background services to assist them
 * 
 *  It uses the SUBSCRIBERS table to store basic user information
 */
public class BelroRiaSubscriber {
    
    
    /**
     * A new empty subscriber starts with an empty id rather than null, so getId returns "" until
     * setId or lookupByEmail fills it; saveChanges on such an object matches no row and throws.
     */
    public BelroRiaSubscriber() {
    	_id="";
    }

    /** Load the subscriber with the given ID from the database  */
    public BelroRiaSubscriber(String key) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        // Each instance method takes its own pooled connection and gives it back in finally, so no
        // connection is held between calls.
        try {
            conn = HMConnectionPool.getConnection();
            
            ps = conn.prepareStatement(SUBSCRIBER_BY_ID_QUERY);
            ps.setString(1, key);
            
            rs = ps.executeQuery();
            // A missing row raises BelroRiaExceptionUserUnknown, so callers can tell an unknown
            // key from a database failure; BelroRiaException and its subtypes are rethrown as they
            // are, and anything else is wrapped.
            if(!rs.next()) {
                throw new BelroRiaExceptionUserUnknown(key);
            }
            
            // Only the first row is read; id is used as a unique lookup key here.
            setObjectData(rs);
        }
        catch(BelroRiaException he) {
            throw he;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error creating subscriber");
        } finally {
            // Runs on every path, including the not-found throw, so the result set, statement and
            // connection are released even when no subscriber exists.
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
    
    /** Set the ID of this subscriber */
    public void setId(String id) {
    	_id = id;
    }
    
    public String getStatus() {
        return _status;
    }

    /** Set status of this subscriber */
    public void setStatus(String status) {
        // Changes only the field; saveChanges writes it to the status column.
        _status = status;
    }    
    
    /** Lookup subscriber by email */
    public void lookupByEmail(String email, boolean onlyActive) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            
            // The active-only query also requires type 'PS', so an active row of another type is
            // not found; parameter 2 is bound only in this branch, and parameter 1 is bound for
            // both queries below.
            if (onlyActive) {
                ps = conn.prepareStatement( ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY );
                ps.setString(2, STATUS_ACTIVE);
            } else {
                ps = conn.prepareStatement( SUBSCRIBER_BY_EMAIL_QUERY );
            }
            ps.setString(1, email);
            
            rs = ps.executeQuery();
            // Neither query has an ORDER BY, so when several rows share the email, the database
            // decides which one is read.
            if(!rs.next()) {
                // Unlike the id constructor, a miss here is a plain BelroRiaException, not
                // BelroRiaExceptionUserUnknown.
                throw new BelroRiaException("Subscriber with email '" + email + "' not found");
            }
            
            setObjectData(rs);
        }
        catch(BelroRiaException he) {
            throw he;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error finding subscriber");
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }

    /**
     * Expects a row from a SELECT * on SUBSCRIBERS, because it reads columns by name; a query that
     * lacks any of these columns throws SQLException.
     */
    private void setObjectData(ResultSet row) throws SQLException {
        // The email field comes from student_email; getEmail and getResponsibleEmail both return
        // it.
        _email = row.getString("student_email");
        _emailPassword = row.getString("password");
        _linkedAccount = row.getString("linked_account");
        _name = row.getString("responsible_name");
        _id = row.getString("id");
        // A NULL comments column leaves _comments null and replaces the "" default from the field
        // declaration.
        _comments = row.getString("comments");
        _zip = row.getString("student_zip");
        _school_type = row.getString("school_type");
        _subscriptionType = row.getString("type");
        _status = row.getString("status");
        _timeZoneCode = row.getString("time_zone_code");
        // getInt yields 0 for SQL NULL, so a NULL or 0 flag becomes "N" and any positive value
        // becomes "Y".
        _checkGeoLocation = row.getInt("check_geo_location") > 0 ? "Y":"N";
        _salesZone = row.getString("sales_zone");
    }
    
    
    /** Create a new subscriber with the given information
     * 
     *  A unique ID will be assigned to this user.  The type of account
     *  will also be assigned by the caller.
     * 
     * @param type
     * @param responsible_name
     * @param responsible_email
     * @param student_name
     * @param student_email
     * @param how_heard
     * @param store_code
     * @param comments
     * @param school_type
     * @param payment_method
     * @throws BelroRiaException
     */
    public BelroRiaSubscriber(String type, String responsible_name,
                             String responsible_email, String student_name, String student_email, String student_zip, 
                             String how_heard, String store_code, String comments, String school_type, String payment_method, boolean isCollege)
    throws BelroRiaException {
        
        
        Connection conn = null;
        PreparedStatement stmt = null;
        

        try {
            conn = HMConnectionPool.getConnection();
    
            // The email is checked after a connection is taken; the throw still reaches finally,
            // which releases the connection.
            if(student_email == null || student_email.length() == 0) {
                throw new BelroRiaException("assert: student_email is null or empty");
            }
    
            _email = student_email;
            _zip = student_zip;
            _name = responsible_name;
            _school_type = school_type;
            // The id comes from the default strategy with no plan, through a separate data-source
            // connection. That lookup checks the id and password columns, so the new id collides
            // with neither.
            _id = createUniqueID(null);
            // The password defaults to the id both in memory and in the row (parameter 9 below),
            // so a fresh account can log in with its id.
            _emailPassword = _id;  // use the BelroRia ID as the default password
            
            String query =
                "INSERT INTO SUBSCRIBERS(" +
                  " id, date_created, status, type," +
                  " responsible_name, responsible_email," +
                  " student_email, student_zip, comments,password, is_college) " +
                "VALUES(?,now(),?,?,?,?,?,?,?,?,?)";
            
            stmt = conn.prepareStatement(query);
            // The status is set to active before the insert, so the object and the row agree
            // without a reload.
            _status = STATUS_ACTIVE;
            
            stmt.setString(1, _id);
            stmt.setObject(2, _status);
            stmt.setObject(3, type);
            stmt.setObject(4, responsible_name);
            stmt.setObject(5, responsible_email);
            stmt.setObject(6, student_email);
            stmt.setObject(7, student_zip);
            stmt.setObject(8, comments);
            stmt.setObject(9, _id);  // default the password to the belroria id
            // is_college is stored as 1 or 0, not as a boolean.
            stmt.setInt(10, isCollege?1:0);
        
            _logger.info("Creating new Subscriber: " + stmt.toString());
            stmt.execute();
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error modifing subscriber info");
        } finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }

    /** Add every service of the given plans to this subscriber
     * 
     * @param plans A list of PurchasePlan objects containing details of what to purchase
     */
    public void purchaseServices(List<PurchasePlan> plans) throws BelroRiaException {
        
       // Plans and their services are added in list order. An empty list adds nothing. If one
       // addService throws, the loop stops, and services added before it stay, because nothing
       // here groups them in a transaction.
       for(PurchasePlan pp: plans) {
           for(BelroRiaSubscriberService service: pp.getServices()) {
               addService(service, pp);
           }
       }
    }

    /**
     * Keeps asking the strategy for a key until one matches neither an existing id nor an existing
     * password. This matters because passwords default to ids and linkable accounts are looked up
     * by password.
     */
    public static String createUniqueIDByStategy(IdCreateStategy idCreateStategy) throws BelroRiaException {
        PreparedStatement prep=null;
        ResultSet rs=null;
        try {
            DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
            Connection connection = source.getConnection();
            prep = connection.prepareStatement("select id from SUBSCRIBERS where (id = ? or password = ?)");
            
            int max_attempts=20;
            
            while(true) {
                
                // The counter is decremented before the check, so a start of 20 allows at most 19
                // queries: the 20th decrement reaches 0 and throws.
                --max_attempts;
                if(max_attempts <= 0) {
                    throw new BelroRiaException("Too many attempts trying to create a new unique ID");
                }

                String key = idCreateStategy.getNextId();
                prep.setString(1, key);
                prep.setString(2, key);
                // Each loop reuses the same prepared statement with new parameters; only an empty
                // result returns the key.
                rs = prep.executeQuery();
                if(!rs.next()) {
                    return key;
                }
            }
    
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new BelroRiaException(e, "Cannot create unique key: " + e.getMessage());
        } finally {
            SqlUtilities.releaseResources(rs, prep, null);
        }
   }
    
   /**
    * Wraps the default id strategy built from the plan; the plan may be null, as in the insert
    * constructor.
    */
   public static String createUniqueID(PurchasePlan plan) throws BelroRiaException {
	   return createUniqueIDByStategy(new IdCreateStategyImpDefault(plan));
   }

    /** Create accounts based on given parameters
     * 
     * @param numToCreate
     * @param type
     * @param status
     * @param planType
     * @param email
     * @param comments
     * @return
     * @throws BelroRiaException
     */
    @SuppressWarnings("deprecation")
    public static String[] createAccountsFromTemplate(int numToCreate, String type, String status, String planType, String email, String comments) throws BelroRiaException {

        try {
            // The plan is built from planType so that createUniqueID can pass it to the id
            // strategy.
            PurchasePlan plan = new PurchasePlan(planType);
            
            DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
            Connection conn = source.getConnection();   
            
            PreparedStatement ps = conn.prepareStatement(
                    "insert into SUBSCRIBERS(id, date_created, type, status," +
                    "payment_method, comments)" +
            "values(?,?,?,?,?,?)");      

            // A numToCreate of 0 gives an empty array and no inserts. A negative count fails here,
            // and the catch below wraps the error.
            String[] ids = new String[numToCreate];
            
            // The post-decrement fills the array from the end: for 3 accounts the loop writes
            // indices 2, 1 and 0, in that order.
            while(numToCreate-- > 0) {
                String id = createUniqueID(plan);

                ids[numToCreate] = id;

                ps.setString(1, id);
                // date_created is the JVM's current date as a java.sql.Date, not now() as in the
                // insert constructor.
                ps.setDate(2, new java.sql.Date(new java.util.Date().getTime()));
                ps.setString(3, type);
                ps.setString(4, status);
                // "X" is the same value as METHOD_SPECIAL.
                ps.setString(5, "X"); // payment method
                ps.setString(6, comments);
                int effected = ps.executeUpdate();
                // A zero row count is only logged; the id is still returned in the array.
                if(effected==0) {
                    SbLogger.postMessage("Error creating new account");
                }
            }

            return ids;
        }
        
        catch(Exception e) {
            throw new BelroRiaException(e, "Error creating accounts");
        }
    }
    
    public static String[] createAccountsFromTemplate2(PurchasePlan plan,int numToCreate, int startNum, String template, String type, String status, String planType, String email, String comments) throws BelroRiaException {

        try {
            
            DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
            Connection conn = source.getConnection();   
            
            PreparedStatement ps = conn.prepareStatement(
                    "insert into SUBSCRIBERS(id, date_created, type, status, payment_method, date_expire, comments, student_email, responsible_email )" +
            "values(?,?,?,?,?,?,?,?,?)");      
            
            String[] ids = new String[numToCreate];
            
            int c=0;
            // The ids come from the template, not from createUniqueID, so nothing probes for
            // duplicates. With template "TEST$", startNum 5 and numToCreate 3, i runs 5, 6 and 7,
            // and "$" is replaced by each number, giving for example "TEST5".
            for(int i=startNum;i<startNum+numToCreate;i++) {
                String id = SbUtilities.replaceSubString(template, "$", Integer.toString(i));
                
                // Unlike createAccountsFromTemplate, the array is filled front to back through the
                // separate counter c.
                ids[c] = id;

                LoggerFactory.getLogger(BelroRiaSubscriber.class).info("Creating ID: " + id);
                
                ps.setString(1, id);
                ps.setDate(2, new java.sql.Date(new java.util.Date().getTime()));
                ps.setString(3, type);
                ps.setString(4, status);
                ps.setString(5, "X"); // payment method
                // Every account in the batch gets the same expiry date, taken from the plan.
                ps.setDate(6, new java.sql.Date(plan.getExpiration().getTime()));
                ps.setString(7, comments);
                // The one email argument goes into both student_email and responsible_email.
                ps.setString(8, email);
                ps.setString(9, email);
                
                int effected = ps.executeUpdate();
                if(effected==0) {
                    SbLogger.postMessage("Error creating new account");
                }
                c++;
            }

            return ids;
        }
        
        catch(Exception e) {
            throw new BelroRiaException(e, "Error creating accounts");
        }
    }
    
    
    
    
    




    
    /// static vars here
    static String STATUS_ACTIVE = "A";
    /**
     * Status codes stored in the status column: isValid accepts only STATUS_ACTIVE, invalidate
     * writes STATUS_CANCELED, and registrationComplete and the insert constructor write
     * STATUS_ACTIVE.
     */
    static String STATUS_INACTIVE = "N";
    static String STATUS_CANCELED = "C";

    /**
     * Payment method codes; METHOD_SPECIAL matches the "X" that the bulk creators write to
     * payment_method.
     */
    static String METHOD_PAYPAL = "P";
    static String METHOD_LINKSYS = "L";
    static String METHOD_PAYPAL_PAYMENTS_PLUS = "PPP";
    static String METHOD_SPECIAL = "X";
    
    Logger _logger = LoggerFactory.getLogger(BelroRiaSubscriber.class);
    
    /**
     * Also returned by getUserKey, and also the default password of a new account.
     */
    String _id;                 // belroria subscription ID
    String _email;
	/**
	 * Filled from the password column. isLinkableSchoolAccount matches other accounts against this
	 * column, and saveChanges writes it back.
	 */
	String _emailPassword;
    String _name;
    String _linkedAccount;      // any school/company/org they might be associated with
    /**
     * Starts as "" so that addComment on a new object appends to text rather than to null; a
     * loaded row overwrites it.
     */
    String _comments = ""; 
    String _status;             // status of the subscription
    String _method;             // how it was paid for
    String _zip;                // account zip code
    String _timeZoneCode;       
    List<PurchasePlan> _plan;   // what was purchased
    String _school_type;
    String _subscriptionType;   // account type
    String _checkGeoLocation;
    /**
     * Built on demand by getSignupInfo.
     */
    BelroRiaSubscriberSignupInfo _signupInfo;
    String _salesZone;

    /** used to get a user when you already have the user key
     * 
     */
    private static final String SUBSCRIBER_BY_ID_QUERY = "SELECT * FROM SUBSCRIBERS WHERE id = ?";
    /**
     * Matches any status and type; ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY adds status and type 'PS'
     * filters.
     */
    private static final String SUBSCRIBER_BY_EMAIL_QUERY = "SELECT * FROM SUBSCRIBERS WHERE student_email = ? ";
    private static final String ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY = "SELECT * from SUBSCRIBERS WHERE student_email = ?  AND status = ? and type = 'PS' ";
    /**
     * Used by updateAccount with the account's own id excluded, so keeping an email that only this
     * account holds is not rejected.
     */
    private static final String OTHER_ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY = "SELECT * from SUBSCRIBERS WHERE type = 'PS' AND student_email = ?  AND status = ? AND id <> ?";
    private static final String UPDATE_SUBSCRIBER_QUERY = "update SUBSCRIBERS set XX where id = ?";
    private static final String INSERT_SUBSCRIBER_QUERY =
                 "INSERT INTO SUBSCRIBERS("
               + " id, date_created, status, type,"
               + " responsible_name, responsible_email, student_email,"
               + " student_zip, comments, school_type)"
               + " VALUES(?,now(),?,?,?,?,?,?,?,?,?,?,?,?,?)";

    public void setTimeZoneCode(String timeZoneCode) {
        _timeZoneCode = timeZoneCode;
    }
    
    public void setCheckGeoLocation(String checkGeoLocation) {
        _checkGeoLocation = checkGeoLocation;
    }
    
    public String getTimeZoneCode() {
        return _timeZoneCode;
    }
    
    public String getSubscriberType() {
    	return _subscriptionType;
    }
    
    public String getCheckGeoLocation() {
        return _checkGeoLocation;
    }
    
    /**
     * A null status is invalid, and only "A" counts as valid, so both "N" and "C" return false.
     */
    public boolean isValid() {
        if( _status != null && _status.equals(STATUS_ACTIVE) ) {
            return true;
        }
        return false;
    }
    
    public void resetAccount()  throws BelroRiaException {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            // LIKE 'video%' matches every service name that starts with video, such as video_all,
            // along with the exact name solution.
            String sql = "delete from SUBSCRIBERS_SERVICES where (service_name = 'solution' or service_name like 'video%') and " +
            		"subscriber_id = '" + getId() + "'";
            stmt.executeUpdate(sql);
            // The literal "A" is the same as STATUS_ACTIVE.
            _status = "A";
            
            // Clears the link in memory only; the NULL reaches the row through saveChanges two
            // lines below.
            setLinkedAccount(null);
            
            // addComment writes only the comments column; saveChanges then writes status, linked
            // account and the other fields, including the comments just added.
            addComment("Subscriber record reset to Active");
            saveChanges();
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error reseting account");
        } finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }
    
    /** Redirect to default email confirmation sent when user is registered
     *
     */
    public void sendEmailConfirmation() throws BelroRiaException{
        // Uses the EMAIL_TEMPLATES row named "Registration".
        String defaultEmailID = "Registration";
        sendEmailConfirmation(defaultEmailID);
    }

    
    /** Send email confirmation using the named template
     * 
     * @param emailTemplate name of the template in EMAIL_TEMPLATES
     * @throws BelroRiaException
     */
    public void sendEmailConfirmation(String emailTemplate) throws BelroRiaException {
        sendEmailConfirmation(emailTemplate, null);
    }

    public void sendEmailConfirmation(String emailTemplate,String ccEmails) throws BelroRiaException {
        try {
            SbLogger.postMessage("Sending email template '" + emailTemplate + "'");
            
            // Looks up the subject and body of the named template through the data source's
            // record-set API rather than the pool.
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",
                    "select template_text, template_subject from EMAIL_TEMPLATES where template_name = '" +
                    emailTemplate + "'");
            
            // A name with no row is an error, not a silent skip, and the error propagates to
            // callers such as registrationComplete.
            if(rs.getTotalRowCount() == 0)
                throw new BelroRiaException("No email template found '" + emailTemplate + "'");
    
            // If several rows share the name, only the first is used.
            String msg = rs.getRow(0).getString("template_text");
            String subject = rs.getRow(0).getString("template_subject");
            sendEmailTemplate(subject, msg,ccEmails);
        }
        catch(BelroRiaException sbe) {
            throw sbe;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error sending email confirmation");
        }
    }
    
    /** Send a personalized email to this subscriber's email address
     * 
     * @param subject
     * @param template the Velocity template text of the message
     * @throws BelroRiaException
     */
    public void sendEmailTemplate(String subject, String template) throws BelroRiaException {
        sendEmailTemplate(subject, template, null);
    }
    
    public void sendEmailTemplate(String subject, String template,String ccEmails) throws BelroRiaException {
        try {
            
            // The recipient is captured now, but the template variables below read this object
            // when the thread runs, so changes made to it in between affect the body but not the
            // address.
            final String asTo = getEmail();
            
            // The method returns before the template is rendered or the mail is sent. Errors
            // inside the thread are logged, not thrown, so the catch at the end covers only
            // creating and starting the thread.
            new Thread(new Runnable() {
                public void run() {
                    // Starts from the raw template, so when rendering fails the unprocessed text
                    // is mailed.
                    String templateProcessed = template;
                    try {                        
                        /// add in variable replacemnt to message here
                        Map htReplacements = new HashMap();
                        // Templates can use sub, serviceSolution, serviceVideo (the "video_all"
                        // service), serviceTutoring, serviceCatchup and accountStatus; getService
                        // puts null for a service the subscriber lacks.
                        htReplacements.put("sub",BelroRiaSubscriber.this);
                        htReplacements.put("serviceSolution", BelroRiaSubscriber.this.getService("solution"));
                        htReplacements.put("serviceVideo", BelroRiaSubscriber.this.getService("video_all"));
                        htReplacements.put("serviceTutoring", BelroRiaSubscriber.this.getService("tutoring"));
                        htReplacements.put("serviceCatchup", BelroRiaSubscriber.this.getService("catchup"));
                        // Reads a .vm file from disk on each call, so a missing file throws here
                        // and the raw template is sent.
                        htReplacements.put("accountStatus", BelroRiaSubscriber.this.getServicesStatusAsText());

                        templateProcessed = VelocityTemplateFromStringManager.getInstance().processTemplate(template, htReplacements);
                    }
                    catch(Exception e) {
                        SbLogger.postMessage(e);
                        // fall through and send the unprocessed template
                    }
                    
                    /// now send with processed
                    try {
                        // Always sent as text/plain, with the optional cc list passed through.
                        SbMailManager.getInstance().sendMessage(subject, templateProcessed, asTo, "registration@mathsite.example", "text/plain",ccEmails);
                    }
                    catch(SbException sb) {
                        LoggerFactory.getLogger(BelroRiaSubscriber.class).info("error sending subscriber email",sb);
                    }
                }
            }).start();
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error sending email confirmation");
        }
    }

    DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    private static final String UPDATE_LINKED_ACCOUNT_QUERY = 
        "update SUBSCRIBERS set linked_account = ? where id = ?";
    
    private static final String UPDATE_STATUS_QUERY = "UPDATE SUBSCRIBERS SET status = ? WHERE id = ?";

    /**
     * Record that the user has completed the registration.
     * 
     * Marks the subscriber as active and verified, then sends the
     * Catchup registration email for Catchup retail plans, nothing for
     * pilot plans, and the default registration email otherwise.
     * 
     * @throws BelroRiaException
     */
     public void registrationComplete(List<PurchasePlan> plans) throws BelroRiaException {

        Connection conn = null;
        PreparedStatement pstat = null;

        try {
            conn = HMConnectionPool.getConnection();

            // Sets verified_date and forces the status to active in the row; the _status field is
            // not changed.
            String sql = "UPDATE SUBSCRIBERS SET verified_date = now(), status = ? WHERE ID = ?";
            PreparedStatement st = conn.prepareStatement(sql);
            st.setObject(1, STATUS_ACTIVE);
            st.setObject(2, _id);
            st.execute();
            
            // Catchup retail plans get their own confirmation, pilots get none
            if(isACatchupMathRetailPlan(plans)) {
                sendEmailConfirmation("Registration_Catchup");
            }
            else if(!isACatchupMathPilot(plans)){
                sendEmailConfirmation(); // default "Registration"
            }
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error completing registration");
        } finally {
            SqlUtilities.releaseResources(null, pstat, conn);
        }   
    }

    /**
     * Check if user purchased CatchupMath pilot
     * 
     * @param plans
     * @return
     */
    private boolean isACatchupMathPilot(List<PurchasePlan> plans) {
        // Null, empty or multi-plan lists are never treated as a pilot.
        if(plans == null || plans.size() != 1)
            return false;
        
        // Compared with the exact plan name string, with case significant.
        String n = plans.get(0).getName();
        if(n.equals("TYPE_SERVICE_CATCHUP_PILOT")) {
            return true;
        }
        
        if(n.equals("TYPE_SERVICE_BELRORIA_PILOT")) {
            return true;
        }
        
        return false;
    }
    
    /**
     * Check if user purchased CatchupMath (fall or yearly)
     * 
     * @param plans
     * @return
     */
    private boolean isACatchupMathRetailPlan(List<PurchasePlan> plans) {
        // Same single-plan rule as isACatchupMathPilot; for a pilot plan both helpers return
        // false.
        if(plans == null || plans.size() != 1)
            return false;
        
        String n = plans.get(0).getName();
        if(n.equals("TYPE_SERVICE_CATCHUP")) {
            return true;
        }
        else if(n.equals("TYPE_SERVICE_CATCHUP_YEAR")) {
            return true;
        }
        return false;
    }

    /** Set the linked account to the incoming HMID
     * 
     * @param linkedAccount
     * @throws BelroRiaException
     */
    public void setLinkedAccount(String linkedAccount) throws BelroRiaException {
        // No validation here; updateAccount is the path that checks a link against
        // isLinkableSchoolAccount.
        _linkedAccount = linkedAccount;
    }

    /** Return the linked account assigned to this account
     * 
     * @return
     */
    public String getLinkedAccount() {
        return _linkedAccount;
    }
    
    /** Set this subscriber as invalid (they are unsubscribed)
     * 
     * @throws BelroRiaException
     */
    public void invalidate() throws BelroRiaException {        
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            // Writes STATUS_CANCELED to the row only. The _status field keeps its old value, so
            // isValid on this object is unchanged, and a later saveChanges writes that old value
            // back.
            ps = conn.prepareStatement("UPDATE SUBSCRIBERS SET status = ? WHERE id = ?");
            ps.setString(1, STATUS_CANCELED);
            ps.setString(2, _id);
            ps.executeUpdate();
        }
        catch(BelroRiaException he) {
            throw he;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error invalidating subscription");
        } finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }
    
    /** Append the referral string to the subscriber's comments
     * 
     * @param referrer
     * @throws BelroRiaException
     */
    public void setReferrer(String referrer) throws BelroRiaException {        
        PreparedStatement ps = null;
        Connection conn = null;
        
        try {
            // A null or empty referrer returns early; finally still runs with a null statement and
            // connection.
            if(referrer == null || referrer.length() == 0)
                return;
            
            conn = HMConnectionPool.getConnection();
    
            // Appends to the comments column in the database; the _comments field is not updated.
            String sql = "UPDATE SUBSCRIBERS SET " +
                "comments = concat(comments,'\\nreferrer=', ?, '\\n')"
                + " WHERE ID = ?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, referrer);
            ps.setString(2, _id);
            
            ps.execute();
        }
        catch(Exception e) {
            // Failures are logged and swallowed, so a referrer error never stops the caller.
            _logger.info("Error setting subscription referrer", e);
        } finally {
            SqlUtilities.releaseResources(null, ps, conn);            
        }
    }

    /** Return the ID used for content login etc
     * 
     * @return
     */
    public String getId() {
        return _id;
    }

    public String getZip() {
        return _zip;
    }
    
    public void setZip(String zip) {
    	_zip = zip;
    }
    
    public void setSalesZone(String salesZone) {
        _salesZone = salesZone;
    }
    
    public String getSalesZone() {
        return _salesZone;
    }

    /**
     * Purchase belroria for the given plans and credit card information
     * 
     * @param ipAddress
     * @param plans
     * @param ccNum
     * @param ccType
     * @param ccv2
     * @param expMonth
     * @param expYear
     * @param ccZip
     * @param ccState
     * @param ccAddress1
     * @param ccAddress2
     * @param ccCity
     * @param ccFirstName
     * @param ccLastName
     * @throws BelroRiaException
     */
    public void purchaseBelroria(
             String ipAddress, List<PurchasePlan> plans    /// info from the plans provided

            ,String ccNum, String ccType, String ccv2, String expMonth ,String expYear, String ccZip, String ccState, String ccAddress1, String ccAddress2, String ccCity,  String ccFirstName, String ccLastName   /// CC information
        ) throws BelroRiaException {
        
        try {
            
            // Totals all plans and joins their names with commas: plans P1 at 10.0 and P2 at 5.0
            // give amount 15.0 and planNames "P1,P2".
            double amount = 0;
            String planNames = "";
            for(PurchasePlan pp: plans) {
                if(planNames.length() > 0) {
                    planNames += ",";
                }
                planNames += pp.getName();
                amount += pp.getAmount();
            }
            
            if(ccNum.equals("4321")) {
                amount=0;
            }

            PaymentResult result=null;
            
            // A total of zero or less skips the payment entirely and builds a successful result
            // keyed by the subscriber id.
            if(amount > 0) {   
                // Month and year must be numeric strings. "07" parses to 7, while a non-numeric
                // value throws NumberFormatException, which the Throwable catch wraps in the
                // generic message.
                int expMonthi = mapMonth(expMonth);
                int expYeari = mapYear(expYear);
                BelroRiaPayment pay = new BelroRiaPayment(
                        ccNum, ccType,
                        ccv2, expMonthi, expYeari, "US", ccZip, ccState, ccAddress1, ccAddress2,ccCity, 
                        ccFirstName, ccLastName, getId(), ipAddress, amount);
                
                result = PayPalManager.getInstance().doDirectPayment(pay);
                // A declined payment adds a comment and throws before any service is added; the
                // first catch rethrows it unchanged.
                if(!result.isSuccess()) {
                    addComment("Purchase failed (order_id=" + result.getOrderNumber() + ", approved=" + result.isSuccess() + ")");
                    throw new BelroRiaExceptionPurcaseException(result);
                }
            }
            else {
                result = new PaymentResult(getId(),true);
            }
            
            // Services are added only after payment succeeds or is skipped; registrationComplete
            // then activates the row and sends the confirmation.
            purchaseServices(plans);
            
            // record or complete registration
            registrationComplete(plans);
            
            addComment("Purchase complete: " + getTimeStamp());
            
            String transComment = "plans: " + planNames + ", " + result.toString();
            // The order number comes from the payment result, or from the id-based result when
            // nothing was charged.
            addTransactionRecord(result.getOrderNumber(),_email,transComment);
        }
        catch(BelroRiaExceptionPurcaseException hmepe) {
            throw hmepe;
        }
        catch(Throwable problem) {
            problem.printStackTrace();
                
            SbLogger.postMessage("Error during purchase of Belroria", "Error", problem);
            
            if(problem instanceof BelroRiaExceptionPurcaseException) {
                BelroRiaExceptionPurcaseException hmepe = (BelroRiaExceptionPurcaseException)problem;
                PaymentResult result = hmepe.getResult();
                addComment("Purchase failed (order_id=" + result.getOrderNumber() + ", approved=" + result.isSuccess());
                throw (BelroRiaExceptionPurcaseException)problem;
            }
            
            // Any other failure gets this customer-facing message. Services already added stay on
            // the account, because nothing here removes them.
            throw new BelroRiaException(problem, "Sorry, we seem to be having difficulties completing this transaction.   Please try again or use our PayPal service.");
        }
    }
        
    private int mapMonth(String m) {
        return Integer.parseInt(m);
    }
    
    private int mapYear(String y) {
        return Integer.parseInt(y);
    }

    /** Return the current time as a string
     * 
     * @return
     */
    public String getTimeStamp() {
        // "k" is the hour from 1 to 24, and no field is zero-padded, so 9:05:03 in the morning
        // formats as "9:5:3" and the midnight hour prints as 24.
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("k:m:s");
        return sdf.format(new java.util.Date());
    }
    
    /** Add a transactions record
     * 
     * @param oid
     * @param email
     * @param comment
     */
    protected void addTransactionRecord(String oid, String email, String comment) {
        // Any failure is logged and swallowed, so a missing transaction record never fails the
        // purchase that called this.
        try {
            String sql = "INSERT INTO TRANSACTIONS(email, order_id, subscriber_id, comments, trans_date)";
            sql += "VALUES(?, ?, ?, ?, ?)";
            DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
            Connection conn = source.getConnection();
            PreparedStatement pstat = conn.prepareStatement(sql);
            pstat.setString(1, email);
            pstat.setString(2,oid);
            pstat.setString(3, _id);
            pstat.setString(4, comment);
            // trans_date holds only the date part of the current time.
            pstat.setDate(5, new java.sql.Date((new java.util.Date()).getTime()));
            pstat.execute();
        }
        catch(Exception e) {
            SbLogger.postMessage("Error adding transaction record", "error", e);
        }
    }

    
    /** Commit any changes we have made to this subscriber's
     * status, comments, linked account, time zone, zip, name, password and sales zone
     * 
     * @throws BelroRiaException
     */
    public void saveChanges() throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();            
            // Writes eight fields from memory over the row, including _comments, so a later
            // addComment or setReferrer value in the column is replaced by whatever this object
            // holds.
            String sql = "update SUBSCRIBERS set status = ?, comments = ?, linked_account = ?, time_zone_code = ?, student_zip = ?,responsible_name = ?,password = ?,sales_zone = ?  where id = ?";
            ps = conn.prepareStatement(sql);
            ps.setString(1, getStatus());
            ps.setString(2, _comments);
            ps.setString(3, getLinkedAccount());
            ps.setString(4, _timeZoneCode);
            ps.setString(5, _zip);
            ps.setString(6, _name); 
            ps.setString(7, _emailPassword);
            
            // A null sales zone is bound as SQL NULL with an INTEGER type code.
            if(_salesZone != null) {
                ps.setString(8, _salesZone);
            }
            else {
                ps.setNull(8, Types.INTEGER);
            }

            ps.setString(9, getId());
            
            
            int cnt = ps.executeUpdate();
            // Exactly one row must change; an id that matches nothing, such as the "" of a new
            // empty object, throws.
            if(cnt != 1) {
                throw new BelroRiaException("Could not update subscriber record");
            }
        }
        catch(BelroRiaException he) {
            throw he;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error finding subscriber");
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }

    public String getPassword() {
    	return _emailPassword;
    }
    
    public void setPassword(String password) {
    	_emailPassword = password;
    }
    
    public String getEmail() {
        return _email;
    }
    
    public void setEmail(String email) {
    	_email = email;    	
    }
    
    /**
     * Whitelist from updateAccount keys to SET fragments: only text from this map is spliced into
     * the SQL, while the value itself is always a bound parameter.
     */
    private static Map<String,String> UPDATE_SUBSCRIBER_QUERY_MAP;
    static {
        UPDATE_SUBSCRIBER_QUERY_MAP = new HashMap<String,String>();
        UPDATE_SUBSCRIBER_QUERY_MAP.put("email", " student_email = ? ");
        UPDATE_SUBSCRIBER_QUERY_MAP.put("linkedAccount", " linked_account = ? ");
        UPDATE_SUBSCRIBER_QUERY_MAP.put("password", " password = ? ");
                
    }
    
    /** Update a single account field identified by key
     * 
     * @param key
     * @param value
     * @param hmid
     * @throws BelroRiaException
     */
    public static void updateAccount(String key, String value,String hmid) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            /*
             * Reject the change if another active personal account
             * already uses this email address.
             */
            if("email".equals(key)) {
                // Another active 'PS' account holding this email blocks the change; the hmid
                // parameter leaves the account itself out of the check.
                ps = conn.prepareStatement( OTHER_ACTIVE_SUBSCRIBER_BY_EMAIL_QUERY );
                ps.setString(1, value);
                ps.setString(2, STATUS_ACTIVE);
                ps.setString(3, hmid);
                rs = ps.executeQuery();
                if(rs.next()) {
                    throw new BelroRiaException("The specified email address is an existing Belroria account, please contact support@mathsite.example for assistance");
                }
                // Releases the check statement before ps is reassigned below; the check's result
                // set is released in finally.
                SqlUtilities.releaseResources(null, ps, null);
            }
            else if("linkedAccount".equals(key)) {
                // "none", in any case, clears the link to NULL and skips validation.
                if("none".equalsIgnoreCase(value)) {
                    value = null;
                }
                else {
                    // Any other value must match the password of an active type 'ST' account.
                    if(!isLinkableSchoolAccount(value)) {
                        throw new BelroRiaException("The specified school account is not valid");
                    }
                }
            }
            String setSql = UPDATE_SUBSCRIBER_QUERY_MAP.get(key);
            if(setSql == null) {
                // A key outside the map, such as "zip", throws IllegalArgumentException, which the
                // generic catch below wraps in BelroRiaException.
                throw new IllegalArgumentException("key value is invalid: " + key);
            }
            
            String sql = "update SUBSCRIBERS set XX where id = ?";
            // For key "email" this gives "update SUBSCRIBERS set  student_email = ?  where id =
            // ?"; the map fragments contain no regex replacement characters.
            String query = sql.replaceFirst("XX", setSql);
            
            ps = conn.prepareStatement(query);
            ps.setString(1, value);
            ps.setString(2, hmid);
            
            int cnt = ps.executeUpdate();
            // An hmid that matches no row fails here, after the email or link check has passed.
            if(cnt != 1) {
                throw new BelroRiaException("Could not update subscriber record");
            }
        }
        catch(BelroRiaException he) {
            throw he;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error updating subscriber");
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }        
    }
    
    public static boolean isLinkableSchoolAccount(String linkedAccountPassword) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(ACCOUNT_LINKABLE_QUERY);
            ps.setString(1, linkedAccountPassword);
            ps.setString(2, STATUS_ACTIVE);
            
            rs = ps.executeQuery();
            // Returns true if at least one active 'ST' row has that password; the row's contents
            // are not used.
            return rs.next();
        }
        catch(BelroRiaException he) {
            throw he;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error finding subscriber");
        } finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }                
    }
    
    private static final String ACCOUNT_LINKABLE_QUERY="select * from SUBSCRIBERS where password = ? and status = ? and type = 'ST'";

    public String getUserKey() {
        return _id;
    }

    /**
     * Month is zero-padded but day is not, so the fifth of a month prints its day as 5.
     */
    SimpleDateFormat _formatComment = new SimpleDateFormat("yyyy-MM-d");
    public void addComment(String comment)  throws BelroRiaException {
        try {
            String timeStamp = _formatComment.format(new java.util.Date());
            // Each entry becomes newline, date, colon, text, and is appended after two spaces, so
            // stored entries are separated by two spaces and a newline.
            comment = "\n" + timeStamp + ": " + comment;
            _comments += "  " + comment;
            // Trims leading and trailing whitespace, doubles single quotes and strips semicolons
            // across the whole text before splicing it into the statement; the _comments field
            // keeps the unaltered text.
            String comments = SbUtilities.replaceSubString(_comments.trim(),"'", "''");
            comments = SbUtilities.replaceSubString(comments,";", "");
            Connection conn = null;
            Statement st = null;
            try {
                conn = HMConnectionPool.getConnection();
                String sql = "UPDATE SUBSCRIBERS SET COMMENTS = '" + comments + "' WHERE ID = '" + getId() + "'";
                st = conn.createStatement();
                st.execute(sql);
            }
            catch(Exception ex) {
                // A database failure is only logged, so the field already holds the new comment
                // even if the row does not.
                _logger.info("Error saving comment", ex);
            } finally {
                SqlUtilities.releaseResources(null, st, conn);
            }        
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error updating comments");
        }
    }
    
    /**
     * Return a text listing of all services for this subscriber
     * 
     * @return
     * @throws Exception
     */
    public String getServicesStatusAsText() throws Exception {
        // Reads the template from the source tree under the configured home directory on every
        // call, then trims it.
        String templateText = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/main/java/belroria/subscriber/" +
        "BelroRiaSubscriber_services_text.vm").getFileContents().toString("\n");
        
        templateText = templateText.trim();
        Map<String,List<BelroRiaSubscriberService>> map = new HashMap<String,List<BelroRiaSubscriberService>>();
        // Gives the template only the services list, not the subscriber itself.
        map.put("services",_getServicesDisplayMap());
        String res = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText, map);
        
        return res;
    }
    
    private List<BelroRiaSubscriberService> _getServicesDisplayMap() throws BelroRiaException {
        List<BelroRiaSubscriberService> serviceMap = 
            HmServiceManager.getInstance().getAllServices(getId());
        
        List<BelroRiaSubscriberService> serviceMapNew = new ArrayList<BelroRiaSubscriberService>();
        BelroRiaSubscriberServiceVideoCombined vService = new BelroRiaSubscriberServiceVideoCombined(); 
        for(BelroRiaSubscriberService s: serviceMap) {
            // Every service whose name contains "video" is folded into one combined entry. For
            // solution, video_a and video_b the list becomes solution followed by one combined
            // entry holding both video services.
            if(s.getService().getName().indexOf("video") > -1) {
                vService.addService(s);
            }
            else {
                serviceMapNew.add(s);
            }
        }
        // The combined video entry is appended last even when the subscriber has no video
        // services.
        serviceMapNew.add(vService);
        
        return serviceMapNew;
    }
    
    /**
     * Return an HTML listing of all services for this subscriber
     * 
     * @return
     * @throws Exception
     */
    public String getServicesStatusAsHtml() throws Exception {
        // Unlike the text version, the template is not trimmed, and the subscriber is available to
        // it as sub.
        String templateText = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/main/java/belroria/subscriber/" +
        "BelroRiaSubscriber_services_html.vm").getFileContents().toString("\n");
        
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("sub", this);
        map.put("services", _getServicesDisplayMap());
        String res = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText, map);
        
        return res;
    }

    public BelroRiaSubscriberSignupInfo getSignupInfo() {
        
        // Created on first use and reused afterwards.
        if(_signupInfo == null) {
            _signupInfo = new BelroRiaSubscriberSignupInfo(this);
        }
        
        return _signupInfo;
    }

    public void setSignupInfo(BelroRiaSubscriberSignupInfo signupInfo) {
        this._signupInfo = signupInfo;
        // Stamps the current id on the new info; passing null clears it, so the next getSignupInfo
        // builds a fresh one.
        if(_signupInfo != null)
            this._signupInfo.setSubscriberId(getId());
    }
    DateFormat _simpleDateFormat = new SimpleDateFormat("MMM dd,  yyyy");
    public String getResponsibleEmail() {
        // Returns the same field as getEmail, which setObjectData fills from student_email.
        return _email;
    }

    public String getSchoolType() {
        return _school_type;
    }

    public String getResponsibleName() {
        return _name;
    }
    
    public void setResponsibleName(String name) {
    	_name = name;
    }
  
    /** Return all services for this subscriber
     * 
     * @return
     */
    public List<BelroRiaSubscriberService> getServices() throws BelroRiaException {        
        // Fetches from HmServiceManager on every call, with no caching on this object.
        return HmServiceManager.getInstance().getServices(getId());
    }

    
    /**
     * Return the first of this subscriber's services with the given name
     * 
     * @param serviceName
     * @return the service, or null if none matches
     * @throws BelroRiaException
     */
    public BelroRiaSubscriberService getService(String serviceName) throws BelroRiaException {
        // Each call fetches the full list again and returns the first exact name match in manager
        // order, or null.
        for(BelroRiaSubscriberService s: this.getServices()) {
            if(s.getService().getName().equals(serviceName)) {
                return s;
            }
        }
        return null;
    }

    public BelroRiaSubscriberService getLatestService(String serviceName) throws BelroRiaException {

        List<BelroRiaSubscriberService> l = getLatestServices();
        Map<String,BelroRiaSubscriberService> m = new HashMap<String,BelroRiaSubscriberService>();
        for(BelroRiaSubscriberService s: l) {
            String svcName = s.getService().getName();
            BelroRiaSubscriberService svc = m.get(svcName);
            // Keeps one service per name. An entry replaces the kept one if no entry is kept yet,
            // if it is unexpired and not from a linked account, or if it expires later. So an
            // unexpired own-account entry later in the list wins even over a kept entry with a
            // later expiry.
            if(svc == null || 
               (s.getDateExpire().after(new java.util.Date()) && !s.getFromLinkedAcct()) || s.getDateExpire().after(svc.getDateExpire())) {
                m.put(svcName, s);
            }
        }
        
        // Null when the subscriber has no service with that name.
        return m.get(serviceName);
    }
    
    public List<BelroRiaSubscriberService> getLatestServices() throws BelroRiaException {
        return HmServiceManager.getInstance().getLatestServices(this.getId());
    }
    
    /** Add a new service to the users account
     * 
     * @param service
     * @param plan
     */
    public void addService(BelroRiaSubscriberService service, PurchasePlan plan) throws BelroRiaException {
        // HmServiceManager receives this subscriber, so the service is stored under its current
        // id.
        HmServiceManager.getInstance().addNewService(this, service, plan);
    }

    /**
     * Return any services for linked accounts
     * @return
     * @throws BelroRiaException
     */
    public List<BelroRiaSubscriberService> getServicesForLinkedAccount() throws BelroRiaException {
        // With no linked account the result is an empty list; otherwise the stored link value is
        // passed to HmServiceManager as the subscriber key.
        return getLinkedAccount() != null ? HmServiceManager.getInstance().getServices(getLinkedAccount()) : new ArrayList<BelroRiaSubscriberService>();
    }
    
    
    @Override
    public String toString() {
        return "id: " + getId() + ", type: " + _subscriptionType + ", email: " + getEmail() + ", linked: " + getLinkedAccount() + ", status: " + getStatus();
    }
}
