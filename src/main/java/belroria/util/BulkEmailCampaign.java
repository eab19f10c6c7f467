/*
 * Stores and sends bulk email campaigns held in two tables: EMAIL_CAMPAIGN, with one row per
 * campaign carrying default subject, text and sender, and EMAIL_CAMPAIGN_ADDRESSES, with one row
 * per recipient that can override text, subject and mime type. createBulkEmailCampaign resets and
 * inserts the campaign row, addEntry appends recipients, the campaign-id constructor loads the
 * defaults and takes a snapshot of the unsent recipients, and sendEmails mails that snapshot and
 * records each result. Because the snapshot is taken only in the constructor, recipients added
 * later are sent only by a newly constructed instance.
 */
package belroria.util;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Types;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.mail.SbMailManager;
import sb.server.SbDBConnection;
import sb.util.SbUtilities;

/** create an email bulk mailing by specifying a campaign name and email addresses
 * to send to.
 * 
 *
 */
public class BulkEmailCampaign {

     String _email_text;
    String _email_subject;
    String _email_from;
    String _campaign;
    /**
     * Unsent recipient rows, loaded once by the campaign-id constructor and never refreshed.
     */
    SbRecordSet _rsAddresses;

    /** Create the tables necessary to begin a Bulk mailing.
     * 
     * @param cid
     * @param description
     * @param subjectText
     * @param emailText
     * @throws BelroRiaException
     */
    static public BulkEmailCampaign createBulkEmailCampaign(String cid, String description, String subjectText, String emailText) throws BelroRiaException {
        Connection conn=null;
        try {
            conn = HMConnectionPool.getConnection();
            
            // Existing campaign and recipient rows for this id are removed first, so calling this
            // again with the same id starts from an empty campaign.
            PreparedStatement st = conn.prepareStatement("delete from EMAIL_CAMPAIGN where campaign = ?");
            st.setString(1,cid);
            st.executeUpdate();
            st = conn.prepareStatement("delete from EMAIL_CAMPAIGN_ADDRESSES where campaign = ?");
            st.setString(1,cid);
            st.executeUpdate();
            
            PreparedStatement stmt = conn.prepareStatement("insert into EMAIL_CAMPAIGN(campaign, email_subject, email_text, description)values(?,?,?,?)");
            stmt.setString(1,cid);
            stmt.setString(2,subjectText);
            stmt.setString(3,emailText);
            stmt.setString(4,description);
            
            // Exactly one inserted row counts as success; any other count raises an exception.
            int result = stmt.executeUpdate();
            if(result != 1)
                throw new BelroRiaException("entry could not be created for '" + cid + "'");
                    
            // The returned object is loaded back from the database, so its recipient snapshot is
            // empty because the addresses were just deleted.
            return new BulkEmailCampaign(cid);
        }
        catch(BelroRiaException hme) {
            // Rethrown unchanged so the general handler below does not wrap it a second time.
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error adding entry");
        } finally {
            // The empty catch also absorbs the NullPointerException raised when getConnection
            // itself failed and conn is still null.
            try { conn.close(); } catch(Exception e) {}
        }
    }
    
    /**
     * Leaves every field null; only the campaign-id constructor loads data.
     */
    public BulkEmailCampaign() {        
    }
    
    public BulkEmailCampaign(String cid) throws BelroRiaException {
        try {
            // get data for bulk email campaign (campaign name)
            DataSource source = BelroRiaProperties.getInstance().getDataSourceObject();
            SbDBConnection sbconn = source.getSbDBConnection();
            // Single quotes are doubled so the id can sit inside a SQL literal; for example, o'x
            // becomes o''x. A null id becomes the text "null".
            String quotedCid = String.valueOf(cid).replace("'", "''");
            SbRecordSet rsCampaign = 
                sbconn.createRecordSet("","select * from EMAIL_CAMPAIGN where campaign = '" + quotedCid + "'");
            // A missing campaign row raises an exception; when several rows match, only the first
            // is used.
            if(rsCampaign.getTotalRowCount() == 0) {
                throw new BelroRiaException("No such campaign '" + cid + "'");
            }
            SbRecordSetRow rowCampaign = rsCampaign.getRow(0);
            
            // get addresses into memory
            String sql = "select * from EMAIL_CAMPAIGN_ADDRESSES  WHERE CAMPAIGN = '" + quotedCid + "'" +
                    " AND (is_sent = 0 OR is_sent is null)" +
                    " ORDER BY address";
            _rsAddresses = sbconn.createRecordSet("", sql);
            
            // setup member variables
            _campaign = rowCampaign.getString("campaign");
            _email_text = rowCampaign.getString("email_text");
            _email_subject = rowCampaign.getString("email_subject");
            _email_from = rowCampaign.getString("email_from");
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error during email campaign creation");
        }
    }

    /** use the records in EMAIL_CAMPAIGN_ADDRESSES to send emails.
     * 
     * @throws BelroRiaException
     */
    public void sendEmails() throws BelroRiaException {
        sendEmails(_rsAddresses);
    }

    private void sendEmails(SbRecordSet rsAddresses) throws BelroRiaException {
        Connection conn=null;
        try {
            conn = HMConnectionPool.getConnection();
            PreparedStatement ps = conn.prepareStatement("update EMAIL_CAMPAIGN_ADDRESSES SET sent_date = now()," +
                    "is_sent = ?, MESSAGE = ?  WHERE CAMPAIGN = ? AND ADDRESS = ?");
            // The row count is read once, and a single prepared update is reused for each
            // recipient.
            for(int t = rsAddresses.getTotalRowCount(),r=0;r<t;r++) {
                SbRecordSetRow row = rsAddresses.getRow(r);
                String address = row.getString("address");
                String emailText = row.getString("email_text");
                
                String msg = "";
                int is_sent=0;
                
                // An empty or null per-recipient text or subject falls back to the campaign
                // default.
                if(emailText == null || emailText.length() == 0) {
                    emailText = _email_text;
                }
                
                String emailSubject = row.getString("email_subject");
                if(emailSubject == null || emailSubject.length() == 0) {
                    emailSubject = _email_subject;
                }
                
                try {
                    String mimeType = row.getString("mime_type");
                    // Without a stored mime type, text starting with exactly "<html>" is sent as
                    // text/html; "<HTML>" or leading whitespace gives text/plain. If both texts
                    // are null, startsWith throws and the inner catch records the failure.
                    if(mimeType == null || mimeType.length() == 0) {
                        if(emailText.startsWith("<html>"))
                            mimeType = "text/html";
                        else
                            mimeType = "text/plain";
                    }
                    
                    SbLogger.postMessage("Sending '" + mimeType + "' email (" + _campaign + "): " + address,"email_campaign");
                    SbMailManager.getInstance().sendMessage(
                            emailSubject,
                            emailText, 
                            address,
                            _email_from,
                            mimeType);
                    is_sent=1;
                }
                catch(Exception e) {
                    // A failed send is recorded with is_sent 0 and the exception message, and the
                    // loop carries on with the next recipient.
                    msg = e.getMessage();
                }
                
                // The update runs whether or not sending succeeded, so sent_date is set on
                // failures too; it matches on campaign and address, so duplicate addresses share
                // one outcome.
                ps.setInt(1, is_sent);
                ps.setString(2,msg);
                ps.setString(3,_campaign);
                ps.setString(4,address);
                System.out.println("sql: " + ps);
                ps.execute();
            }
        }
        catch(Exception e) {
            // A database error stops the loop; rows already updated keep their recorded state.
            throw new BelroRiaException(e,"Error sending campaign emails");
        } finally {
            try { conn.close(); } catch(Exception e) {}
        }
    }

    /** Add entry into EMAIL_CAMPAIGN_ADDRESSES with summary of data to send
     * 
     * @param address
     * @param emailSubject
     * @param emailText
     * @throws Exception
     */
    public void addEntry(String address, String emailSubject,String emailText) throws Exception {
        try {
            Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
            PreparedStatement stmt = conn.prepareStatement("insert into EMAIL_CAMPAIGN_ADDRESSES(campaign, address, email_text, email_subject)values(?,?,?,?)");
            stmt.setString(1,_campaign);
            stmt.setString(2,address);          
            // Null text or subject is stored as SQL NULL, which makes sendEmails use the campaign
            // defaults.
            if(emailText != null)
                stmt.setString(3,emailText);
            else
                stmt.setNull(3,Types.VARCHAR);
            
            if(emailSubject != null)
                stmt.setString(4,emailSubject);
            else
                stmt.setNull(4,Types.VARCHAR);
            
            int result = stmt.executeUpdate();
            if(result != 1)
                throw new BelroRiaException("entry could not be created for '" + address + "'");
        }
        catch(BelroRiaException hme) {
            throw hme;
        }
        catch(Exception e) {
            throw new BelroRiaException(e,"Error adding entry");
        }
    }

    /****
     * main to facilitate command-line entry
     * 
     * @param args
     */
    static public void main(String args[]) {
        try {            
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
            if(args.length == 0) {
                throw new BelroRiaException("must supply -campaign=CAMPAIGNID argument");
            }
            // Options are passed in the form -campaign=ID; the id is then looked up with a null
            // default.
            SbUtilities.addOptions(args);
            String campid = SbUtilities.getOption(null,"-campaign");
            if(campid == null) {
                throw new BelroRiaException("must supply -campaign=CAMPAIGNID argument");
            }
            BulkEmailCampaign bec = new BulkEmailCampaign(campid);
            bec.sendEmails();            
            SbLogger.postMessage("Complete");
            // The process exits with status 0 only on success; on failure the exception is logged
            // and main returns normally.
            System.exit(0);
        }
        catch(Exception e) {
            SbLogger.postMessage(e);
        }
    }
}
