/*
 * Holds a subscriber's signup name, billing address and card details. The constructor loads the
 * saved row for the subscriber's id from SUBSCRIBERS_SIGNUP_INFO. save() replaces that row with a
 * delete followed by an insert on one connection. Card type, number, ccv and expiry are only
 * reached through setters and getters; neither the constructor nor save reads or writes them, so
 * they exist only on the instance. A failed read is logged and leaves fields null, while a failed
 * save throws to the caller.
 */
package belroria.subscriber;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Name, billing and card details given by a subscriber when signing up.
 * 
 *  The name and billing address are kept in SUBSCRIBERS_SIGNUP_INFO;
 *  the card details are only held for the purchase in progress.
 */
public class BelroRiaSubscriberSignupInfo {
    
    /**
     * Key of the table row: set from the subscriber or through setSubscriberId, and used by both
     * the delete and the insert in save.
     */
    String subscriberId;
    String firstName;
    String lastName;
    String studentName;
    String billingAddress;
    String billingCity;
    String billingState;
    String billingZip;
    /**
     * The only card field that is loaded and stored; the five card fields below it never reach the
     * table.
     */
    String cardEmail;
    String cardType;
    String cardNumber;
    String cardCcv;
    String cardExpMonth;
    String cardExpYear;
    
    static Logger __logger = LoggerFactory.getLogger(BelroRiaSubscriberSignupInfo.class);
    
    public BelroRiaSubscriberSignupInfo() {
    }
    
    /** Read the saved signup information of this subscriber, if any */
    public BelroRiaSubscriberSignupInfo(BelroRiaSubscriber sub) {
        // Set before the query runs, so the id is kept, and named in the log, even when the read
        // fails.
        subscriberId = sub.getId();
        
        Connection conn = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement("select * from SUBSCRIBERS_SIGNUP_INFO where subscriber_id = ?");
            ps.setString(1, subscriberId);
            rs = ps.executeQuery();
            // Only the first matching row is used. With no row, every field except subscriberId
            // stays null, just as it does after a failed read.
            if(rs.next()) {
                firstName = rs.getString("first_name");
                lastName = rs.getString("last_name");
                studentName = rs.getString("student_name");
                billingAddress = rs.getString("billing_address");
                billingCity = rs.getString("billing_city");
                billingState = rs.getString("billing_state");
                billingZip = rs.getString("billing_zip");
                cardEmail = rs.getString("card_email");
            }
        }
        catch(Exception e) {
            // Any failure, including failing to get a connection, is only logged. The caller then
            // gets an object it cannot tell apart from one for a subscriber with no saved row.
            __logger.warn("Error reading signup info for '" + subscriberId + "'", e);
        }
        finally {
            // releaseResources skips null arguments and ignores close errors, so this is fine even
            // when the failure came before ps or rs was assigned.
            SqlUtilities.releaseResources(rs, ps, conn);
        }
    }
    
    /** Store the name and billing address of this subscriber
     * 
     * @throws Exception
     */
    public void save() throws Exception {
        Connection conn = null;
        PreparedStatement ps = null;
        try {
            conn = HMConnectionPool.getConnection();
            // Deleting first makes save an overwrite: it works the same whether or not a row
            // already exists.
            ps = conn.prepareStatement("delete from SUBSCRIBERS_SIGNUP_INFO where subscriber_id = ?");
            ps.setString(1, subscriberId);
            ps.executeUpdate();
            // Closes only the delete statement and keeps the connection for the insert. ps is then
            // reassigned, so the finally block closes the insert statement.
            SqlUtilities.releaseResources(null, ps, null);
            
            // Nine placeholders, bound below in column order, from subscriber_id through
            // card_email.
            ps = conn.prepareStatement("insert into SUBSCRIBERS_SIGNUP_INFO(subscriber_id, first_name, last_name, student_name, " +
                    "billing_address, billing_city, billing_state, billing_zip, card_email)values(?,?,?,?,?,?,?,?,?)");
            ps.setString(1, subscriberId);
            ps.setString(2, firstName);
            ps.setString(3, lastName);
            ps.setString(4, studentName);
            ps.setString(5, billingAddress);
            ps.setString(6, billingCity);
            ps.setString(7, billingState);
            ps.setString(8, billingZip);
            ps.setString(9, cardEmail);
            // No commit or rollback is issued here, so whether a failed insert also undoes the
            // delete depends on the connection's auto-commit setting.
            ps.executeUpdate();
        }
        finally {
            // No result set is opened in save, so only the statement and the connection are
            // released.
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }
    
    public void setSubscriberId(String subscriberId) {
        this.subscriberId = subscriberId;
    }
    public String getFirstName() {
        return firstName;
    }
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }
    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }
    public String getBillingAddress() {
        return billingAddress;
    }
    public void setBillingAddress(String billingAddress) {
        this.billingAddress = billingAddress;
    }
    public String getBillingCity() {
        return billingCity;
    }
    public void setBillingCity(String billingCity) {
        this.billingCity = billingCity;
    }
    public String getBillingState() {
        return billingState;
    }
    public void setBillingState(String billingState) {
        this.billingState = billingState;
    }
    public String getBillingZip() {
        return billingZip;
    }
    public void setBillingZip(String billingZip) {
        this.billingZip = billingZip;
    }
    public String getCardEmail() {
        return cardEmail;
    }
    public void setCardEmail(String cardEmail) {
        this.cardEmail = cardEmail;
    }
    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }
    public String getCardNumber() {
        return cardNumber;
    }
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }
    public String getCardCcv() {
        return cardCcv;
    }
    public void setCardCcv(String cardCcv) {
        this.cardCcv = cardCcv;
    }
    public String getCardExpMonth() {
        return cardExpMonth;
    }
    public void setCardExpMonth(String cardExpMonth) {
        this.cardExpMonth = cardExpMonth;
    }
    public String getCardExpYear() {
        return cardExpYear;
    }
    public void setCardExpYear(String cardExpYear) {
        this.cardExpYear = cardExpYear;
    }
}
