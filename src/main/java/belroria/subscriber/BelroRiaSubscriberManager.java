/*
 * Static helpers for subscriber accounts in the SUBSCRIBERS table: lookups by id, by email, by
 * email and password, and by password alone, plus basic account creation, a registration-key
 * check, member directory creation and an email listing a user's active accounts. Each database
 * method takes a connection from HMConnectionPool and releases the result set, statement and
 * connection in finally through SqlUtilities. Lookups pass the id they find to findSubscriber to
 * build a full BelroRiaSubscriber. Other exceptions are wrapped in BelroRiaException.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.BelroRiaExceptionUserUnknown;
import belroria.BelroRiaProperties;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import sb.logger.SbLogger;
import sb.mail.SbMailManager;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class BelroRiaSubscriberManager {
    /** id that is always valid for testing purposes.
     */
    public static final String TEST_ID_SUCCESS = "123456654321";
    
    /** id that is never valid for testing purposes
     */
    public static final String TEST_ID_FAIL = "123456123456";
    
    /**
     * Matches only active ('A') subscribers of type 'PS' by student email and password; the caller
     * uses the first id found.
     */
    private static final String FIND_SUBSCRIBER_BY_EMAIL_PASSWD_SQL = "select id from SUBSCRIBERS where type = 'PS' and status = 'A' and student_email = ? and password = ?";
    /**
     * Matches active 'PS' subscribers whose id equals their password, so that single value
     * identifies the account; createBasicAccount stores the id as the password.
     */
    private static final String SUBSCRIBER_BY_ID_PASSWORD_SQL = "select id from SUBSCRIBERS where type = 'PS' and status = 'A' and id = password and password = ?";
    /**
     * Matches active subscribers of type 'ST' or 'O' whose password equals the value given; only
     * the first matching row is used.
     */
    private static final String SUBSCRIBER_SCHOOL_BY_ID_PASSWORD = "select id from SUBSCRIBERS where type IN ('ST','O') and status = 'A' and password = ?";
    
    /**
     * Prints each request parameter name to standard output and does nothing more.
     */
    public static void validateRegistration(HttpServletRequest request) {
        Enumeration<String> en = request.getParameterNames();
        while(en.hasMoreElements()) {
            System.out.println(en.nextElement());
        }        
    }
    
    public static BelroRiaSubscriber newSubscriber(
            String type,
            String responsible_name,
            String responsible_email,
            String student_name,
            String student_email,
            String student_zip,
            String how_heard,    
            String store_code,
            String comments,
            String school_type,
            String payment_method
    ) throws BelroRiaException {
        // isCollege defaults to false
        boolean isCollege = false;
        // Every argument goes straight to the constructor, with isCollege fixed at false.
        BelroRiaSubscriber subscriber = new BelroRiaSubscriber(
                                                type,
                                                responsible_name,                                            
                                                responsible_email,
                                                student_name,
                                                student_email,
                                                student_zip,
                                                how_heard,
                                                store_code,
                                                comments,
                                                school_type,
                                                payment_method,
                                                isCollege);            
        
        return subscriber;
    }
        
    /** Find a Belroria subscriber matching id.
     * 
     * @param id
     * @return
     * @throws BelroRiaException 
     */
    public static BelroRiaSubscriber findSubscriber(String id) throws BelroRiaException {
        // Delegates entirely to the BelroRiaSubscriber(String) constructor.
        return new BelroRiaSubscriber(id);
    }
    
    /** Find a Belroria subscriber matching email.
     * 
     * @param id
     * @return
     * @throws BelroRiaException 
     */
    public static BelroRiaSubscriber findSubscriberByEmail(String id) throws BelroRiaException {
        // The one-argument form limits the search to active accounts.
        return findSubscriberByEmail(id, true);
    }
    /** Find a Belroria subscriber matching email.
     * 
     * @param email
     * @return
     * @throws BelroRiaException 
     */
    public static BelroRiaSubscriber findSubscriberByEmail(String email, boolean onlyActive) throws BelroRiaException {
        // Starts from an empty subscriber and fills it through lookupByEmail, passing onlyActive
        // through.
        BelroRiaSubscriber member = new BelroRiaSubscriber();
        member.lookupByEmail(email, onlyActive);
        return member;
    }
    
    /** Return BelroRiaSubscriber account for email/password
     * 
     * @param email
     * @param password
     * @return
     * @throws BelroRiaException
     */
    public static BelroRiaSubscriber findSubscriberByEmailPassword(String email, String password)
        throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(FIND_SUBSCRIBER_BY_EMAIL_PASSWD_SQL);
            ps.setString(1, email);
            ps.setString(2, password);
            rs = ps.executeQuery();
            // No matching row raises BelroRiaExceptionUserUnknown naming the email; if several
            // rows match, only the first id is used.
            if(!rs.next()) {
                throw new BelroRiaExceptionUserUnknown(email);
            }
            
            return findSubscriber(rs.getString("id"));
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Could not lookup user");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
    
    /** Return BelroRiaSubscriber account for id/password
     * 
     * @param password
     * @return
     * @throws BelroRiaException
     */
    public static BelroRiaSubscriber findSubscriberByIdPassword(String password)
        throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SUBSCRIBER_BY_ID_PASSWORD_SQL);
            ps.setString(1, password);
            rs = ps.executeQuery();
            // Unlike the email-and-password lookup, a miss returns null instead of throwing.
            if(!rs.next()) {
                return null;
            }
            
            return findSubscriber(rs.getString("id"));
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Could not lookup user");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
    
    
    /** Return BelroRiaSubscriber account for id/password
     * 
     * @param password
     * @return
     * @throws BelroRiaException
     */
    public static BelroRiaSubscriber findSubscriberSchoolByIdPassword(String password)
        throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SUBSCRIBER_SCHOOL_BY_ID_PASSWORD);
            ps.setString(1, password);
            rs = ps.executeQuery();
            // A miss returns null, as in findSubscriberByIdPassword.
            if(!rs.next()) {
                return null;
            }
            
            return findSubscriber(rs.getString("id"));
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Could not lookup user");
        }
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
    
    
    /**
     * Accepts keys of the form "ac<number>cd" whose number is a multiple of 7. For example, main
     * passes "ac861cd": stripping the first two characters gives "861cd", dropping the last two
     * gives "861", and 861 = 7 × 123, so the result is true.
     */
    public static boolean isValidRegistration(String key) {
        
        try {
            if(key.length() < 5)
                return false;
            // Keeps the ':'-delimited token that getToken returns for index 1 and trims spaces
            // around it. The two characters stripped from each end below are not checked to be
            // "ac" and "cd".
            key = SbUtilities.getToken(key,1,":").trim();
            
            // key number is 'ac<number>cd
            key = key.substring(2); // strip the ac
            key = key.substring(0,key.length()-2); // strip the cd
            // A middle part that is not a number throws NumberFormatException, and a token shorter
            // than four characters makes substring throw; the catch below turns both into false.
            Long longVal = new Long(key);
            long keyNumber = longVal.longValue();
                            
            // key is a multiple of 7
            if(keyNumber % 7 != 0)
                return false;
            
            return true;
            
        }
        catch(Exception e) {
            // Any exception is logged with the key and the method returns false, so malformed
            // input never reaches the caller as an error.
            SbLogger.postMessage("Error checking registration key '" + key + "': ", 
                                 "error", 
                                 e);
            return false;
        }
    }
    
    
    /** Create an active account whose password is its id.
     * 
     * @param idToUse
     * @param schooltype
     * @param type
     * @param email
     * @param comments
     * @param expireDate
     * @return
     * @throws Exception
     */
    public static BelroRiaSubscriber createBasicAccount(String idToUse, String schooltype, String type, final String email, String comments, Date expireDate) throws Exception {
        // The shorter form creates a non-college account.
        return createBasicAccount(idToUse, schooltype, type, email, comments, expireDate, false);
    }
    
    /* Add isCollege */
    public static BelroRiaSubscriber createBasicAccount(String idToUse, String schooltype, String type, final String email, String comments, Date expireDate, final boolean isCollege) throws Exception {
    		
        Connection conn = null;
        PreparedStatement ps = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            
            // The id fills both ID and PASSWORD and the email fills both student and responsible
            // email, with status 'A', today's date and IS_COLLEGE as 1 or 0.
            String sql = "INSERT INTO SUBSCRIBERS" + 
                                                    "(" + 
                                                    "ID, PASSWORD,TYPE, SCHOOL_TYPE, " +
                                                    "STUDENT_EMAIL,RESPONSIBLE_EMAIL," +
                                                    "COMMENTS,STATUS,DATE_CREATED, IS_COLLEGE" +                                                                        
                                                    ")" + 
                                                    "VALUES" +
                                                    "(" + 
                                                    "?,?,?,?,?,?,?,?,?,?" + 
                                                    ")";
                                                    
            ps = conn.prepareStatement(sql);
            
            ps.setString(1,idToUse);
            ps.setString(2,idToUse);
            ps.setString(3,type);
            ps.setString(4,schooltype);
            ps.setString(5,email); // student_email
            ps.setString(6,email); // responsible 
            ps.setString(7,comments); 
            ps.setString(8,"A"); 
            // java.sql.Date built from the current milliseconds; its date value is today's date.
            ps.setDate(9, new java.sql.Date(System.currentTimeMillis()));   
            ps.setInt(10, isCollege?1:0);
            
            ps.execute();
            
            // The account is reloaded by id, so the returned object is built from the stored row.
            return findSubscriber(idToUse);
        }
        catch(Exception e) {
            // Every exception, BelroRiaException included, is wrapped with the same "Could not
            // create account" message.
            throw new BelroRiaException(e, "Could not create account");
        }
        finally {
            // Only a statement and connection were opened here, so null is passed for the result
            // set.
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }
    
    /**
     * Builds <web base>/<static dir>/member/<id>. mkdirs creates any missing parents and mkdir
     * creates the member folder. Their return values are ignored, so an existing directory is
     * returned as it is.
     */
    public static File createMemberDirectory(String id) {
        File baseOut = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() +
                                "/" + 
                                BelroRiaProperties.getInstance().getStaticDir() + "/member/");
        baseOut.mkdirs();
        
        File memberDir = new File(baseOut,id);
        memberDir.mkdir();
        
        return memberDir;
    }
    
    public static void main(String [] args) {
        // Checks "ac861cd" and discards the result.
        long num = 861;
        isValidRegistration("ac" + num + "cd");  
    }

    public static Boolean doesEmailExistInAPersonaAccount(String email) throws BelroRiaException {
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            // Selects a constant only to test whether any matching active 'PS' row exists.
            String sql = "select 'x' from SUBSCRIBERS where student_email = ? and TYPE = 'PS' and STATUS = 'A'";
            
            ps = conn.prepareStatement(sql);
            ps.setString(1, email);
            rs = ps.executeQuery();
            // True when at least one row matches.
            return rs.first();
        }
        catch (SQLException sqe) {
            throw new BelroRiaException(sqe, "Error checking if email exists");
        } 
        finally {
            SqlUtilities.releaseResources(rs, ps, conn);
        }
        
    }    
    
    /**
     * Synchronized on the class, so calls run one at a time; each call writes the same file,
     * tmpFindPass.vm, in the temp directory.
     */
    public static synchronized void emailAllUserInfo(String email) throws BelroRiaException {
        
        ResultSet rs = null,rs2 = null;
        PreparedStatement ps = null,ps2 = null;
        Connection conn = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            
            // Keeps only active rows that have not expired yet; each one becomes a PasswordData
            // with its id and expiry date.
            String sql = "SELECT id, date_expire from SUBSCRIBERS where student_email = ? AND STATUS = 'A' and date_expire > now() ";
            
            ps = conn.prepareStatement(sql);
            ps.setString(1, email);
            rs = ps.executeQuery();
            
            List<PasswordData> list = new ArrayList<PasswordData>();
            while(rs.next()) {
                list.add(new PasswordData(rs.getString("id"),rs.getDate("date_expire")));
            }
            
            // With no active, unexpired account, the method throws a BelroRiaException naming the
            // email before any template is read.
            if(list.size()== 0) {
                throw new BelroRiaException("No valid subscriber information found for '" +  email + "'");
            }
            
            sql = "select * from EMAIL_TEMPLATES where template_name = 'User Requested Password'";
            
            ps2 = conn.prepareStatement(sql);
            rs2 = ps2.executeQuery();
            // The template 'User Requested Password' must exist, or the method throws before any
            // mail is sent.
            if(!rs2.next()) {
                throw new BelroRiaException("Email Template Not Found");
            }
            
            String templateText = rs2.getString("TEMPLATE_TEXT");
            String templateSubject = rs2.getString("TEMPLATE_SUBJECT");
            
            
            // The template text is written to a temp file, but the processing below uses the text
            // string directly.
            File fOut = new File(BelroRiaProperties.getInstance().getTempDirectory());
            fOut = new File(fOut,"tmpFindPass.vm");
            SbFile sfile = new SbFile(fOut);
            sfile.setFileContents(templateText);
            sfile.writeFileOut();
            Map<String,Object> mapData = new HashMap<String,Object>();
            
            // The template sees the accounts as "accountList"; each entry provides getId,
            // getDateExpire and getAccountType.
            mapData.put("accountList", list);
            

            String processedText = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText, mapData);
            
            // Sends the processed text as plain text to the email that was looked up.
            SbMailManager.getInstance().sendMessage(templateSubject, processedText, email, "registration@mailer.example","text/plain");
            
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Could not find user information");
        }
        finally {
            // Releases the second result set and statement first, with a null connection, then the
            // first pair together with the connection, so the connection is closed last.
            SqlUtilities.releaseResources(rs2, ps2, null);
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }

}
