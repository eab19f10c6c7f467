/*
 * Creates batches of subscriber accounts from a BULK_ID_SETUP entry. Each id is the batch prefix
 * followed by a number from an inclusive range. createBulkIds reads the entry, wraps it in a
 * zero-priced plan named "BULK_<bid>", and passes the range to createAccounts. createAccounts
 * stages the rows in SUBSCRIBERS_TEMP, refuses to go on if any staged id already exists in
 * SUBSCRIBERS, copies the rows across, and gives each new account a solution service and a school
 * video service. checkForConflicts runs the same id clash test ahead of time, without creating
 * anything.
 */
package belroria.subscriber.bulk;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.subscriber.PurchasePlanDef;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceFactory;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class BulkIdCreationManager {

	public static int createBulkIds(String bid) throws Exception {
		BulkId bi = new BulkId(bid);

		// The plan definition carries the batch's zip, school type and expiry, and createAccounts
		// reads zip, school type and expiration from it.
		PurchasePlanDef pDef = new PurchasePlanDef("BULK_" + bi.getBid(), bi.getComments(),
				bi.getStudentEmail(), bi.getPrefix(), 0.0, bi.getDateExpire(),bi.getSchoolType(),bi.getZip());

		PurchasePlan plan = new PurchasePlan(pDef);

		// Every account is created with status "A". The batch email is used for both the student
		// and responsible email columns.
		return createAccounts(plan, bi.getNumToCreate(), bi.getStart(),
				bi.getPrefix(), bi.getType(), "A", plan.getName(), bi
						.getStudentEmail(), bi.getComments(), bi
						.getResponsibleName());
	}
	
	/**
	 * Returns the number of ids the batch would create, or throws if any of them already exist. It
	 * writes only to the scratch table BULK_ID_SETUP_TEMP.
	 */
	public static int checkForConflicts(String bid) throws Exception {
		BulkId bi = new BulkId(bid);

		PurchasePlanDef pDef = new PurchasePlanDef("BULK_" + bid, bi.getComments(),
				bi.getStudentEmail(), bi.getPrefix(), 0.0, bi.getDateExpire(),bi.getSchoolType(),bi.getZip());

		
		@SuppressWarnings("unused")
		PurchasePlan plan = new PurchasePlan(pDef);
		
		// create list of subscribers to generate
		String[] ids = createIds(bi.getPrefix(), bi.getStart(), bi.getNumToCreate());
		   
        Statement st = null;
        Connection conn = null;
        PreparedStatement ps = null;
        try {
        	conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
    		ps = conn.prepareStatement("insert into BULK_ID_SETUP_TEMP(id)values(?)");	        	 
        	
    		st = conn.createStatement();
	    	 
            // The scratch table is dropped and rebuilt on every call, so it starts empty and holds
            // only this batch's ids.
            st.execute("DROP TABLE IF EXISTS BULK_ID_SETUP_TEMP");
            st.execute("CREATE TABLE BULK_ID_SETUP_TEMP(id varchar(50))DEFAULT CHARACTER SET latin1 COLLATE latin1_swedish_ci;");
            
			int c = 0;
    		
			int startNum = bi.getStart();
			int numToCreate = bi.getNumToCreate();
			
			// The loop variable i only bounds the loop, and c indexes the generated ids.
			for (int i = startNum; i < startNum + numToCreate; i++, c++) {
				ps.setString(1, ids[c]);
				
				int effected = ps.executeUpdate();
				// A failed insert is logged and the loop goes on, so the conflict count below can
				// miss that id.
				if (effected == 0) {
					SbLogger.postMessage("Error adding temp record");
				}
			}
			
			
			// Compares the batch ids against existing subscribers. Any match throws, and the catch
			// below wraps that exception in BelroRiaException.
			String sql = "SELECT COUNT(*) FROM SUBSCRIBERS where id in (select id from BULK_ID_SETUP_TEMP)";
			ResultSet rs2 = st.executeQuery(sql);				    	     
		    
			int dups = 0;
		    if(rs2.next()) {
		   		dups = rs2.getInt(1);
		   		if(dups > 0) {
		   			throw new Exception("Conflicts found (" + dups + ")");
		   		}
		   	}
		        
		    return numToCreate;
        }
        catch(Exception e) {
        	throw new BelroRiaException(e, "Error creating accounts");
        }
        finally {
            SqlUtilities.releaseResources(null, st, null);
            SqlUtilities.releaseResources(null, ps, conn);
        }
	}

	/**
	 * Builds each id by putting the number where the "$$$" marker appended to the prefix stands,
	 * with no padding. For example, prefix "sch", start 7 and count 3 give sch7, sch8, sch9.
	 */
	public static String[] createIds(String prefix, int startNum, int numToCreate) {
		String[] ids = new String[numToCreate];
		int c = 0;
		for(int i=startNum;i<startNum+numToCreate;i++) {
			String id = SbUtilities.replaceSubString(prefix + "$$$", "$$$", Integer.toString(i));
			ids[c] = id;
			c++;
		}
		return ids;
	}
	
	/**
	 * Returns the number of rows staged in SUBSCRIBERS_TEMP. Zip and school type come from the
	 * plan's definition, not from the other arguments.
	 */
	public static int createAccounts(PurchasePlan plan, int numToCreate, int startNum, String template,
			String type, String status, String planType, String email, String comments,
			String responsibleName) throws Exception {
		
		Connection conn = null;
        PreparedStatement ps = null;
        Statement st = null;
        try {
        	conn = HMConnectionPool.getConnection();
	    	 
        	st = conn.createStatement();
        	
            // create empty temp table with the SUBSCRIBERS layout; used for the id conflict testing below.
            st.execute("DROP TABLE IF EXISTS SUBSCRIBERS_TEMP");
            st.execute("CREATE TABLE SUBSCRIBERS_TEMP AS SELECT * FROM SUBSCRIBERS WHERE 1 = 2;");

            // The password is set to the id. The one email value fills both student_email and
            // responsible_email.
            String sql = "insert into SUBSCRIBERS_TEMP(id, password,date_created, type, status, comments,"
    		+ " student_email, responsible_email,responsible_name,student_zip, school_type)values(?,?,?,?,?,?,?,?,?,?,?)";
    		ps = conn.prepareStatement(sql);	        	 

    		// create list of subscribers to generate
    		String ids[] = createIds(template, startNum, numToCreate);
            
    		int added = 0;
    		for (int c = 0; c < ids.length; c++) {
    			String id = ids[c];
    			ps.setString(1, id);
    			ps.setString(2, id);
    			// The creation date is the current date, taken separately for each row.
    			ps.setDate(3, new java.sql.Date(new java.util.Date().getTime()));
    			ps.setString(4, type);
    			ps.setString(5, status);
    			ps.setString(6, comments);
    			ps.setString(7, email);
    			ps.setString(8, email);
    			ps.setString(9, responsibleName);
    			ps.setString(10, plan.getPurchasePlanDef().getZip());
    			ps.setString(11, plan.getPurchasePlanDef().getSchoolType());
    			int effected = ps.executeUpdate();
    			// A row that is not inserted is logged and left out of the count, and the loop
    			// goes on.
    			if (effected == 0) {
    				SbLogger.postMessage("Error creating new account");
    			}
    			else {
    				added++;
    			}
    		}
    		
    		// The conflict check runs before anything is written to SUBSCRIBERS. A clash therefore
    		// leaves SUBSCRIBERS unchanged, and only the scratch table is filled.
    		sql = "SELECT COUNT(*) FROM SUBSCRIBERS where id in (select id from SUBSCRIBERS_TEMP)";
			ResultSet rs2 = st.executeQuery(sql);				    	     
		    
			int dups = 0;
		    if(rs2.next()) {
		   		dups = rs2.getInt(1);
		   		if(dups > 0) {
		   			throw new Exception("Conflicts found (" + dups + ")");
		   		}
		   	}
		    		    
		    	
	        // create real records

            st.execute("INSERT INTO SUBSCRIBERS SELECT * FROM SUBSCRIBERS_TEMP");
	        
		    // After the staged rows are copied into SUBSCRIBERS, each id is reloaded through the
		    // manager so that services can be attached to it.
		    ResultSet rs3 = st.executeQuery("select ID from SUBSCRIBERS_TEMP");
		    while(rs3.next()) {
		    	String id = rs3.getString("id");
		    	BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
		    
		    	// create on-line solution service
		    	BelroRiaSubscriberService solService = BelroRiaSubscriberServiceFactory.create("solution");
		        // Both services expire on the plan's expiration date and take the account's
		        // status.
		        solService.setDateExpire(new java.sql.Date(plan.getExpiration().getTime()));
				solService.setStatus(status);
				sub.addService(solService, new PurchasePlan("TYPE_SERVICE_SOLUTION"));

				// create video account for new school registrations
		    	BelroRiaSubscriberService vidService = BelroRiaSubscriberServiceFactory.create("video_school");
		    	vidService.setDateExpire(new java.sql.Date(plan.getExpiration().getTime()));
				vidService.setStatus(status);
				sub.addService(vidService, new PurchasePlan("TYPE_SERVICE_VIDEO_SCHOOL"));
		    }
		    
		    return added;
        }
        catch(Exception e) {
        	throw new BelroRiaException(e, "Error creating accounts");
        }
        finally {
            SqlUtilities.releaseResources(null, st, null);
            SqlUtilities.releaseResources(null, ps, conn);        	
        }
	}
}
