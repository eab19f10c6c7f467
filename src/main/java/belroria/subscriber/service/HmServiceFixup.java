/*
 * Walks every subscriber row whose TYPE is 'V', in order of latest expiry first, loads that
 * subscriber, and attaches one or two service records to it depending on its subscriber type. Each
 * record copies status, expiry, referrer and creation date from the current row and is passed to
 * addService together with a purchase plan. For type "V", a non-'V' subscriber with the same
 * student email takes over: the 'V' row is deleted and the video service goes to that account. One
 * connection serves the outer query and the inner statements, and it is released when the loop
 * ends or fails.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class HmServiceFixup {
    
    /**
     * Finds ids of subscribers whose student_email equals the bound email and whose TYPE is
     * anything but 'V'; doIt uses only the first id returned.
     */
    private static final String SELECT_NON_VIDEO_SUBSCRIBER_BY_STUDENT_EMAIL = "select id from SUBSCRIBERS where student_email = ? and TYPE <> 'V'";

    /**
     * Any exception ends the run at the current row and propagates to main, after the outer
     * statement and connection are released in the finally below.
     */
    private static void doIt() throws Exception {
     
        Connection conn=null;
        Statement stmt=null;
        
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            
            // Later reads use column positions: 1 id, 2 status, 4 date_expire, 5 referrer, 6
            // date_created.
            ResultSet rs = stmt.executeQuery("select ID, status, payment_method, date_expire, referrer, date_created from SUBSCRIBERS WHERE TYPE = 'V' order by date_expire desc");
            while(rs.next()) {
                
                String id = rs.getString(1);
                // Loads the full subscriber for the row id. Its subscriber type, not the TYPE
                // column selected above, decides which branch below runs.
                BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
                
                System.out.println("Writting sub: " + id);
                
                String subType = sub.getSubscriberType();
                // A null type becomes empty so the equals chain cannot throw; it falls through to
                // the final else and receives a single-student solutions service.
                if(subType == null)
                    subType = "";
                
                // Type "ST" gets only the school one-year solutions service. getServiceDefinition
                // throws when the name is not loaded from HM_SERVICE, which aborts the whole run.
                if(subType.equals("ST")) {
                    String serviceName="solutions_school_one_year";
                    HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(serviceName);
                    BelroRiaSubscriberService solutionService = new BelroRiaSubscriberService();
                    solutionService.setService(serviceDef);
                    solutionService.setStatus(rs.getString(2));
                    solutionService.setDateExpire(rs.getDate(4));
                    solutionService.setReferrer(rs.getString(5));
                    solutionService.setDateCreated(rs.getDate(6));
                    
                    // add as solution service
                    PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_SOLUTION");
                    sub.addService(solutionService,plan);
                }
                else if(subType.equals("V")) {
                    
                    // All three start null so the finally can release whichever of them was
                    // actually created on this pass.
                    PreparedStatement stmtCheck=null;
                    ResultSet rs1 = null;
                    PreparedStatement ps = null;

                    try {
                    
                        // is there a non-'V' with the students email
                        ps = conn.prepareStatement(SELECT_NON_VIDEO_SUBSCRIBER_BY_STUDENT_EMAIL);
                        ps.setString(1, sub.getEmail());
                        rs1 = ps.executeQuery();
                        // Example: this 'V' subscriber has email e, and another subscriber of type
                        // 'ST' has student_email e. The 'V' row is deleted and sub switches to
                        // that account, so the video service below is added there instead.
                        if(rs1.next()) {
                            // yes, so we want to remove the 'V' sub and use
                            // the normal parent account
                            BelroRiaSubscriber subParent = BelroRiaSubscriberManager.findSubscriber(rs1.getString(1));
                            stmtCheck = conn.prepareStatement("delete from SUBSCRIBERS where id = ?");
                            stmtCheck.setString(1, sub.getId());
                            int count = stmtCheck.executeUpdate();
                            // Exactly one deleted row is expected; zero or several raise a
                            // BelroRiaException that stops the run.
                            if(count != 1) {
                                throw new BelroRiaException("Could not remove 'V' base record");
                            }
                            // From here on sub is the parent account, but the values copied into
                            // the video service still come from the outer row of the deleted 'V'
                            // record.
                            sub = subParent;
                        }
                    } finally {
                        SqlUtilities.releaseResources(rs1, ps, null);
                        SqlUtilities.releaseResources(null, stmtCheck, null);
                    }
                
                    // add as video only
                    String serviceName="videos_one_year";
                    HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(serviceName);
                    BelroRiaSubscriberService videoService = new BelroRiaSubscriberService();
                    videoService.setService(serviceDef);
                    videoService.setStatus(rs.getString(2));
                    videoService.setDateExpire(rs.getDate(4));
                    videoService.setReferrer(rs.getString(5));
                    videoService.setDateCreated(rs.getDate(6));
                    
                    PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_VIDEO");
                    sub.addService(videoService,plan);
                }
                else if(subType.equals("VS")) {

                    // add video service
                    String serviceName="videos_one_year";
                    HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(serviceName);
                    BelroRiaSubscriberService videoService = new BelroRiaSubscriberService();
                    videoService.setService(serviceDef);
                    videoService.setStatus(rs.getString(2));
                    videoService.setDateExpire(rs.getDate(4));
                    videoService.setReferrer(rs.getString(5));
                    videoService.setDateCreated(rs.getDate(6));

                    // add solutions as well 
                    serviceName="solutions_single_student_one_year";
                    serviceDef = HmServiceManager.getInstance().getServiceDefinition(serviceName);
                    BelroRiaSubscriberService solutionService = new BelroRiaSubscriberService();
                    solutionService.setService(serviceDef);
                    solutionService.setStatus(rs.getString(2));
                    solutionService.setDateExpire(rs.getDate(4));
                    solutionService.setReferrer(rs.getString(5));
                    solutionService.setDateCreated(rs.getDate(6));
                                        
                    PurchasePlan planS = new PurchasePlan("TYPE_SERVICE_SOLUTION");
                    PurchasePlan planV = new PurchasePlan("TYPE_SERVICE_VIDEO");
                    
                    // The solutions service is added before the video service, each with its own
                    // plan type.
                    sub.addService(solutionService,planS);
                    sub.addService(videoService,planV);
                }
                else {
                    // add as solution service
                    String serviceName="solutions_single_student_one_year";
                    // Every other type, including the empty string mapped from null, gets the
                    // single-student solutions service only.
                    HmService serviceDef = HmServiceManager.getInstance().getServiceDefinition(serviceName);
                    BelroRiaSubscriberService solutionService = new BelroRiaSubscriberService();
                    solutionService.setService(serviceDef);
                    solutionService.setStatus(rs.getString(2));
                    solutionService.setDateExpire(rs.getDate(4));
                    solutionService.setReferrer(rs.getString(5));
                    solutionService.setDateCreated(rs.getDate(6));
                                        
                    PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_SOLUTION");
                    sub.addService(solutionService,plan);
                }
            }
        }
        finally {
            // Releases the outer statement and the connection that the inner prepared statements
            // also used.
            SqlUtilities.releaseResources(null, stmt, conn);    
        }
    }
    
    /**
     * Runs the migration once. A failure is only printed, so "COMPLETE" is printed and the JVM
     * exits with status 0 in either case.
     */
    public static void main(String ar[]) {
        try {
            doIt();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        System.out.println("COMPLETE");
        System.exit(0);
        
    }
}
