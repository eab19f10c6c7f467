/*
 * Sells one pre-provisioned tutoring login from the signup table. The constructor turns the card
 * and address details into a BelroRiaPayment, converting the amount string to a double.
 * makePurchase first reserves a free username and password, then charges the card through
 * PayPalManager. On success it marks the row complete and emails the credentials to the buyer. The
 * row is reserved before the charge, so a declined payment leaves it marked assigned but not
 * complete.
 */
package belroria.paypal.smartthinking;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.payment.BelroRiaPayment;
import belroria.payment.PaymentResult;
import belroria.paypal.PayPalManager;
import belroria.subscriber.BelroRiaExceptionPurcaseException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;

import org.slf4j.LoggerFactory;

import sb.logger.SbLogger;
import sb.mail.SbMailManager;
import sb.util.SbUtilities;

public class SmartThinkingPurchase {
    

    BelroRiaPayment pay;
    
    String email;
        
    public SmartThinkingPurchase(String email, String ccNum, String ccType, 
            String ccCvv2,int ccExpMonth, int ccExpYear, String country, String zip,
            String state, String address1,String address2,String city,
            String firstName,String lastName,String subscriberId,String ipAddress,String amountAsStr) {
        
        this.email = email;
        double amount = SbUtilities.getDouble(amountAsStr);
        pay = new BelroRiaPayment(ccNum,ccType,ccCvv2,ccExpMonth,ccExpYear,country,zip,state,address1,
                address2,city,firstName,lastName,subscriberId,ipAddress,amount);
    }
    
    /**
     * Reserving the row first means a charged buyer always has a login to receive. Marking the row
     * complete comes before the email, so a mail failure cannot hide a finished sale.
     */
    public UserPass makePurchase() throws Exception {
        
        UserPass user = getNextFreeUserPass();
        
        LoggerFactory.getLogger(getClass()).info("Making Smarthinking Purchase");
        PaymentResult result = PayPalManager.getInstance().doDirectPayment(pay);
        boolean success = result.isSuccess();
        if(success) {
            finalizePurchase(user);
            sendSuccessEmail(user);
            return user;
        }
        else {
            // The reserved row is not released here and stays marked 'assigned' with this buyer's
            // email.
            throw new BelroRiaExceptionPurcaseException("Purchase of Smarthinking could not be completed");
        }
    }
    
    /**
     * The template's $$username$$ and $$password$$ tokens are filled from the reserved row, and a
     * copy goes to a fixed admin address. Exceptions are logged and swallowed, so makePurchase
     * still returns the user.
     */
    private void sendSuccessEmail(UserPass up) throws Exception {
        try {
            SbLogger.postMessage("Sending Smart Thinking success page '" + email + "'");
            
            String msg = _SUCCESS_MESSAGE;
            Hashtable ht = new Hashtable();
            ht.put("id", Integer.toString(up.assignedId));
            ht.put("username", up.userName);
            ht.put("password", up.password);
            msg = SbUtilities.replaceTokens(msg, ht);
            String asTo = email;
            String cc = "admin@mathsite.example";
            SbMailManager.getInstance().sendMessage(_SUCCESS_SUBJECT, msg, asTo, "registration@mathsite.example","text/plain", cc);
        }
        catch(Exception e) {    
            SbLogger.postMessage(e);
        }
    }
    
    
    /**
     * Takes the highest ST_ID whose DATE_ASSIGNED is null, reads that row's username and password,
     * then stamps the row 'assigned' with the buyer's email and the current time. If no row is
     * free, MAX yields SQL NULL, which getInt reads as 0, so the lookup searches for ST_ID 0.
     */
    private synchronized UserPass getNextFreeUserPass() throws Exception {
        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
        Statement st = conn.createStatement();
        
        ResultSet rs = st.executeQuery("SELECT MAX(ST_ID) FROM SMARTHINKING_SIGNUP WHERE DATE_ASSIGNED IS NULL");
        if(!rs.next())
            throw new BelroRiaException("Could not find a username and password set");
        int id = rs.getInt(1);
        rs = st.executeQuery("SELECT username, password FROM SMARTHINKING_SIGNUP WHERE ST_ID = " + id);
        if(!rs.next())
            throw new BelroRiaException("Could not find specified username and password");

        UserPass up = new UserPass();
        up.userName = rs.getString(1);
        up.password = rs.getString(2);
        up.assignedId = id;
        
        PreparedStatement ps = conn.prepareStatement("UPDATE SMARTHINKING_SIGNUP SET STATUS = 'assigned', EMAIL_ASSIGNED = ?" + ", DATE_ASSIGNED = now()" + "WHERE ST_ID = ?");
        ps.setString(1, email);
        ps.setInt(2, id);
        int cnt = ps.executeUpdate();
        // Exactly one row must change, since ST_ID picks a single row.
        if(cnt != 1)
            throw new BelroRiaException("Could not mark record as assigned");

        return up;
    }

    /**
     * Moves the reserved row from 'assigned' to 'complete' and requires exactly one row to change.
     */
    private synchronized void finalizePurchase(UserPass up) throws Exception {
        Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
        Statement st = conn.createStatement();
                
        int cnt = st.executeUpdate("UPDATE SMARTHINKING_SIGNUP SET STATUS = 'complete' WHERE ST_ID = " + up.assignedId);
        if(cnt != 1)
            throw new BelroRiaException("Could not mark record as assigned");
    }

    /**
     * Carries the credentials along with the table row id, so the same row can be completed and
     * its id placed in the email.
     */
    public class UserPass {
        public String userName;
        public String password;
        public int assignedId;
    }
    
    /**
     * The message holds $$username$$ and $$password$$ tokens, which sendSuccessEmail replaces
     * before sending.
     */
    String _SUCCESS_SUBJECT = "Your Smarthinking Password for Tutoring";
    String _SUCCESS_MESSAGE = "Thank you for your purchase of live math tutoring from Smarthinking.com.\n\n" +
        "You will receive up to 10 hours of math tutoring or two months of access, whichever expires first.\n\n" +
        "To access live tutoring, go to www.smarthinking.com and enter $$username$$ as the username and $$password$$ as the password. You will be asked to choose an alternate username and password that is more convenient.\n\n" +
        "If you have any questions about this service, please email info@smarthinking.com.\n\n" +
        "Thank you and good luck with your math!\n\n" +
        "The Team From Mathsite, Inc.\n" + 
        "www.mathsite.example";
}
