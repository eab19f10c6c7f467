/*
 * Builds the recipient lists for particular mailings. Each create method clears the campaign's
 * rows, inserts a campaign row with a fixed subject, reads the template text and subject from
 * EMAIL_TEMPLATES, queries a recipient source, and adds one BulkEmailCampaign entry per row. Each
 * entry has the row's column values substituted into the template through createReplacements and
 * SbUtilities.replaceTokens. Sending is done separately by BulkEmailCampaign, and main runs only
 * createHTCMailing.
 */
package belroria.util;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.util.SbUtilities;

/**  store info for all subscribers who should receive
 * an emailing.
 * 
 *
 */
public class BulkEmailCreator  {

    public static void main(String[] args) {
        try {
            createHTCMailing();
            System.out.println("Complete!");
            System.exit(0);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    
    public static void createBackToSchool2005() throws Exception {
        String campid = "back_to_school_2005";
        
        DataSource ds = BelroRiaProperties.getInstance().getDataSourceObject();
        Connection conn = ds.getConnection();
        Statement stmt = conn.createStatement();
        
        // The campaign id is a fixed literal placed straight into the SQL text; the same reset,
        // insert and template lookup pattern recurs in each create method.
        stmt.executeUpdate("delete from EMAIL_CAMPAIGN where campaign = '" + campid + "'");
        stmt.executeUpdate("delete from EMAIL_CAMPAIGN_ADDRESSES where campaign = '" + campid + "'");
        
        stmt.executeUpdate("insert into EMAIL_CAMPAIGN(campaign, email_subject)values('" + campid + "', 'Back to school with Belroria!')");

        // This campaign's template is looked up under the id with "-html" appended.
        String sql  = "SELECT *  FROM EMAIL_TEMPLATES  WHERE TEMPLATE_NAME = '" + campid + "-html'";
        SbRecordSet rs = ds.getSbDBConnection().createRecordSet("",sql);
        
        // Row 0 is read without a count check, so a missing template makes this call fail before
        // any entries are added.
        String emailText = rs.getRow(0).getString("template_text");
        String emailSubject = rs.getRow(0).getString("template_subject");

        sql = "SELECT *  FROM   SUBSCRIBERS  WHERE (SUBSCRIBERS.TYPE = 'ST'  And SUBSCRIBERS.STATUS = 'A'  And SUBSCRIBERS.DATE_EXPIRE > '2005-8-1')"; 
        
        rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("",sql);
      
        // The campaign object must be constructed after the insert above, because its constructor
        // throws when the campaign row is absent.
        BulkEmailCampaign bec = new BulkEmailCampaign(campid);
        for(int i=0,tc=rs.getTotalRowCount();i<tc;i++) {
            SbRecordSetRow row = rs.getRow(i);
            
            Map map = createReplacements(row);
            
            String processedText = SbUtilities.replaceTokens(emailText, map);
           
            // Each entry carries the template subject, so the subject inserted into EMAIL_CAMPAIGN
            // serves only as a default.
            bec.addEntry(row.getString("student_email"),emailSubject, processedText);
        }
            
    }

    /** create Kick off the new year mailing
     * 
     * @throws Exception
     */
    public static void createBackToSchool2006() throws Exception {
        String campid = "kick_off_new_year_2006";
        
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
        
        // Overrides the DataSource property in the shared properties object before the data source
        // is fetched, so this choice also holds for later lookups in the same process.
        BelroRiaProperties.getInstance().getPropertiesObject().put("DataSource","belroria_live");
        DataSource ds = BelroRiaProperties.getInstance().getDataSourceObject();
        Connection conn = ds.getConnection();
        
        Statement stmt = conn.createStatement();
        
        stmt.executeUpdate("delete from EMAIL_CAMPAIGN where campaign = '" + campid + "'");
        stmt.executeUpdate("delete from EMAIL_CAMPAIGN_ADDRESSES where campaign = '" + campid + "'");
        
        stmt.executeUpdate("insert into EMAIL_CAMPAIGN(campaign, email_subject)values('" + campid + "', 'Kick off the new year with the new Belroria (usage count included)')");

        String sql  = "SELECT *  FROM EMAIL_TEMPLATES  WHERE TEMPLATE_NAME = '" + campid + "'";
        SbRecordSet rs = ds.getSbDBConnection().createRecordSet("",sql);
        
        String emailText = rs.getRow(0).getString("template_text");
        String emailSubject = rs.getRow(0).getString("template_subject");

        sql = "select s.date_expire, t.email, s.id, s.date_expire, s.view_count, s.school_type " +
              "from   app_user t, htc_school hs, SUBSCRIBERS s " +
         		" where  t.school_id = hs.school_id " +
         		" and    s.id = hs.subscriber_id " +
         		" and    s.type = 'ST' " +
         		" and    s.status != 'C' " +
         		" order by email ";
        
        rs = ds.getSbDBConnection().createRecordSet("",sql);
      
        BulkEmailCampaign bec = new BulkEmailCampaign(campid);
        for(int i=0,tc=rs.getTotalRowCount();i<tc;i++) {
            SbRecordSetRow row = rs.getRow(i);
            
            // Rows with a null expiry get no formatted key, so that token stays unreplaced for
            // them.
            Date expire = (Date)row.getColumnValue("date_expire");
            
            Map map = createReplacements(row);
            
            if(expire != null) {
                String expireFormatted = sdf.format(expire);
                // Formatted as abbreviated month, two-digit day and four-digit year; the key is
                // lowercase, unlike the uppercase keys that createReplacements builds.
                map.put("date_expire_formatted",expireFormatted);
            }
            
            String processedText = SbUtilities.replaceTokens(emailText, map);
           
            bec.addEntry(row.getString("email"),emailSubject, processedText);
        }
    }
    
    /** create HTC mailing
     * 
     * @throws Exception
     */
    public static void createHTCMailing() throws Exception {
        String campid = "htc_22_jan_09";
        
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd yyyy");
        
        DataSource ds = BelroRiaProperties.getInstance().getDataSourceObject();
        Connection conn = ds.getConnection();
        
        Statement stmt = conn.createStatement();
        
        stmt.executeUpdate("delete from EMAIL_CAMPAIGN where campaign = '" + campid + "'");
        stmt.executeUpdate("delete from EMAIL_CAMPAIGN_ADDRESSES where campaign = '" + campid + "'");
        
        stmt.executeUpdate("insert into EMAIL_CAMPAIGN(campaign, email_subject)values('" + campid + "', 'News from BELRORIA.COM')");

        String sql  = "SELECT *  FROM EMAIL_TEMPLATES  WHERE TEMPLATE_NAME = '" + campid + "'";
        SbRecordSet rs = ds.getSbDBConnection().createRecordSet("",sql);
        
        String emailText = rs.getRow(0).getString("template_text");
        String emailSubject = rs.getRow(0).getString("template_subject");

        sql = "select * from htc_mail_junk ";
        
        rs = ds.getSbDBConnection().createRecordSet("",sql);
      
        BulkEmailCampaign bec = new BulkEmailCampaign(campid);
        for(int i=0,tc=rs.getTotalRowCount();i<tc;i++) {
            SbRecordSetRow row = rs.getRow(i);
                        
            Map map = createReplacements(row);
                        
            String processedText = SbUtilities.replaceTokens(emailText, map);

            String subjectProcessed = null;
            subjectProcessed = emailSubject;
            // Only this mailing also runs token replacement on the subject, so each recipient can
            // get a personalised subject line.
            subjectProcessed = SbUtilities.replaceTokens(subjectProcessed, map);
            
            bec.addEntry(row.getString("teacher_email"), subjectProcessed, processedText);
        }
    }

    
    /**
     * Maps each column name, uppercased, to the row's string value; for example, column
     * student_email becomes key STUDENT_EMAIL. Columns whose names differ only in case share one
     * key, and the later column wins.
     */
    private static Map createReplacements(SbRecordSetRow row) throws Exception {
        Map map = new HashMap();
        String[] colNames = row.getRecordSet().getColumnNames().getArray();
        for(int i=0;i<colNames.length;i++) {
            map.put(colNames[i].toUpperCase(),row.getString(colNames[i]));
        }
        return map;
    }

}
