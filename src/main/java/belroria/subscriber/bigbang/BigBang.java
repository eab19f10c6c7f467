/*
 * Runs once from main as a data and schema migration for SUBSCRIBERS. It first reclassifies 'TI'
 * rows as 'PS' or 'ST' by matching words in their comments, drops and adds columns, and sets every
 * password to the row id. It then walks each subscriber that also has a row in SUBSCRIBERS_new and
 * attaches service records. A 'V' account is folded into a non-'V' account that has the same
 * student email, or is retyped 'PS', and gets only a video service. An id starting with "vs" gets
 * a video service and a solution service, and every other account gets a solution service. Each
 * single statement runs through executeQuery on its own pooled connection, and a failing statement
 * is printed and skipped, so the run continues past statements that fail.
 */
package belroria.subscriber.bigbang;

import belroria.BelroRiaException;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.subscriber.service.HmService;
import belroria.subscriber.service.HmServiceManager;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class BigBang {

    /**
     * Finds the account a 'V' record belongs to: any non-'V' subscriber whose student_email equals
     * the 'V' record's email.
     */
    private static String SELECT_NON_V_TYPE_SUBSCRIBER_BY_STUDENT_EMAIL = "select id from SUBSCRIBERS where student_email =  ? and TYPE <> 'V'";

    private static void doIt() throws Exception {

        Connection conn = null;
        Statement stmt = null;
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            
            // clean-up stage!
            
            // create 'Private Student' type (PS)
            String sql = "update SUBSCRIBERS set type = 'PS'  where type = 'TI' and comments like '%student%'";
            // Matching uses SQL LIKE with '%' on both sides, so "student" anywhere in the comments
            // counts, with the database's case rules.
            executeQuery(sql);        

            // create 'Teacher' type (ST)
            sql = "update SUBSCRIBERS set type = 'ST'  where type = 'TI' and comments like '%teacher%'";
            executeQuery(sql);        

            sql = "update SUBSCRIBERS set type = 'ST'  where type = 'TI' and comments like '%teacher%'";
            executeQuery(sql);        
            
            
            // clean up extra fields
            sql = "alter table SUBSCRIBERS drop column HOW_HEARD";
            executeQuery(sql);        
            
            
            sql = "alter table SUBSCRIBERS drop column STORE_CODE";
            executeQuery(sql);        

            sql = "alter table SUBSCRIBERS drop column REMOVE_FLAG";
            executeQuery(sql);        

            sql = "alter table SUBSCRIBERS drop column PAYMENT_METHOD";
            executeQuery(sql);        
            
            sql = "alter table SUBSCRIBERS drop column VIEW_COUNT";
            executeQuery(sql);        
            
            sql = "alter table SUBSCRIBERS add column SOLUTION_VIEW_COUNT int";
            executeQuery(sql);        
            
            sql = "alter table SUBSCRIBERS drop column DATE_EXPIRE";
            executeQuery(sql);        
            
            sql = "alter table SUBSCRIBERS drop column REFERRER";
            executeQuery(sql);        
            
            sql = "alter table SUBSCRIBERS add column LINKED_ACCOUNT varchar(50)";
            executeQuery(sql);        
            
            sql = "alter table SUBSCRIBERS add column bigbang int default 0";
            executeQuery(sql);        

            // Each row's password becomes that row's own id value.
            sql = "update SUBSCRIBERS set password = id";
            executeQuery(sql);        
            
            // Status comes from SUBSCRIBERS. Expiry, creation date and referrer come from
            // SUBSCRIBERS_new, because the DATE_EXPIRE and REFERRER columns were dropped from
            // SUBSCRIBERS above. The inner join skips subscribers that have no SUBSCRIBERS_new
            // row.
            sql = "select s.id,s.student_email,s.type,s.status,n.date_expire,n.date_created,n.referrer " +
                  "  from   SUBSCRIBERS_new n INNER JOIN SUBSCRIBERS s ON n.id = s.id  order by s.id "; 

            
            // For each subscriber, create active services
            ResultSet rs = stmt.executeQuery(sql);
            while (rs.next()) {
                String id = rs.getString(1);
                
                // Each row is reloaded as a full subscriber object, so the migrated schema changes
                // above already apply to it.
                BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
                System.out.println("- sub: " + id);
                
                String subType = sub.getSubscriberType();
                // A null type is treated as empty so the equals check below cannot throw.
                if(subType == null) {
                    subType = "";
                }
                if(subType.equals("V")) {
                    Statement stmtCheck = null;
                    PreparedStatement ps = null;
                    ResultSet rs1 = null;
                    try {
                        ps = conn.prepareStatement(SELECT_NON_V_TYPE_SUBSCRIBER_BY_STUDENT_EMAIL);
                        ps.setString(1, sub.getEmail());
                        rs1 = ps.executeQuery();
                        // Only the first matching non-'V' account is used, even if several share
                        // the email.
                        if(rs1.next()) {
                            BelroRiaSubscriber subParent = BelroRiaSubscriberManager.findSubscriber(rs1.getString(1));
                            
                            // now delete the 'V' base record
                            stmtCheck = conn.createStatement();
                            // The delete must remove exactly one row. Any other count aborts the
                            // whole migration through the exception, and the outer finally
                            // releases the connection.
                            int count = stmtCheck.executeUpdate("delete from SUBSCRIBERS where id = '" + sub.getId() + "'");
                            if(count != 1) {
                                throw new BelroRiaException("Could not remove 'V' base record");
                            }
                            
                            System.out.println("- video: use parent " +  subParent.getId());
                            // From here the video service is attached to the parent account
                            // instead of the deleted 'V' record.
                            sub = subParent;
                        }
                        else {
                            System.out.println("video: no parent PS");
                            
                            // With no parent, the database row is retyped 'PS', but the in-memory
                            // sub still reports 'V'. The video service is added to this record
                            // itself.
                            sql = "UPDATE SUBSCRIBERS set type = 'PS' where id = '" + sub.getId() + "'";
                            executeQuery(sql); 
                        }
                    }
                    finally {
                        SqlUtilities.releaseResources(null, stmtCheck, null);
                        SqlUtilities.releaseResources(rs1, ps, null);
                    }
                    
                    // The service's status and dates are copied from the current joined row, so
                    // they keep the old account's values.
                    HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(HmServiceManager.SERVICE_VIDEO_ALL);
                    BelroRiaSubscriberService videoService = new BelroRiaSubscriberService();
                    videoService.setService(serviceDef);
                    videoService.setStatus(rs.getString("status"));
                    videoService.setDateExpire(rs.getDate("date_expire"));
                    videoService.setReferrer(rs.getString("referrer"));
                    videoService.setDateCreated(rs.getDate("date_created"));
                    
                    PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_VIDEO_ALL");
                    sub.addService(videoService, plan);

                    // A 'V' record gets only the video service and skips the solution service
                    // added below.
                    continue;
                }
                
                // A "vs" account gets the video service here and then falls through, so it also
                // gets the solution service.
                if(sub.getId().startsWith("vs")) {
                    // create video account for each 'vs' solution accounts
                    System.out.println("- video+solution");
                    
                    HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(HmServiceManager.SERVICE_VIDEO_ALL);
                    BelroRiaSubscriberService videoService = new BelroRiaSubscriberService();
                    videoService.setService(serviceDef);
                    videoService.setStatus(rs.getString("status"));
                    videoService.setDateExpire(rs.getDate("date_expire"));
                    videoService.setReferrer(rs.getString("referrer"));
                    videoService.setDateCreated(rs.getDate("date_created"));
                    
                    PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_VIDEO_ALL");
                    sub.addService(videoService, plan);
                                    
                }
                
                // add normal subscription service
                HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(HmServiceManager.SERVICE_SOLUTION);
                BelroRiaSubscriberService solutionService = new BelroRiaSubscriberService();
                solutionService.setService(serviceDef);
                solutionService.setStatus(rs.getString("status"));
                solutionService.setDateExpire(rs.getDate("date_expire"));
                solutionService.setReferrer(rs.getString("referrer"));
                solutionService.setDateCreated(rs.getDate("date_created"));
                
                PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_SOLUTION");
                sub.addService(solutionService, plan);
            }
        }
        finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }
        

    /**
     * Opens its own pooled connection for each statement instead of using the one in doIt. An
     * SQLException is only printed, so a statement that fails does not stop the migration; any
     * other exception still propagates.
     */
    private static void executeQuery(String sql) throws Exception {
        Connection conn = null;
        Statement stmt = null;
        
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
        
            int res = stmt.executeUpdate(sql);
            
            System.out.println("SQL: " + sql + "\n" + "Result: " + res);
        }
        catch(SQLException e) {
            System.out.println("Error: " + e.getMessage());
        }
        finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
        
    }

    /**
     * Any exception from doIt is printed. COMPLETE is still printed and the JVM exits with status
     * 0, so the exit code does not show failure.
     */
    public static void main(String args[]) {
        try {
            doIt();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("COMPLETE");
        System.exit(0);
    }

}
