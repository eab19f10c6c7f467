/*
 * Loads service definitions from HM_SERVICE into a cached singleton, answers lookups by service
 * name, and builds per-subscriber service lists from SUBSCRIBERS_SERVICES rows through the service
 * factory. Those lists may also include services borrowed from a linked school account.
 * addNewService replaces a subscriber's row for one service and carries over unused time. It then
 * installs the service, writes a comment on the subscriber and records the purchase plan. Two
 * helpers count login rows reached through admin and user joins for a subscriber id.
 */
package belroria.subscriber.service;

import belroria.BelroRiaException;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.util.HMConnectionPool;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

public class HmServiceManager {
    
    // Service Names/Labels
    public static String SERVICE_TUTORING = "tutoring";
    public static String SERVICE_VIDEO_ALL = "video_all";
    public static String SERVICE_VIDEO_HS = "video_hs";
    public static String SERVICE_SOLUTION = "solution";
    public static String SERVICE_CATCHUP = "catchup";
    
    /**
     * The cached manager. It is null until the first getInstance call and is set back to null each
     * time the flusher runs.
     */
    private static HmServiceManager __instance;
    public static HmServiceManager getInstance() {
        // Rebuilds when nothing is cached or when the cached list is empty. A failed load leaves
        // an empty list (see the constructor), so the database is read again on each later call
        // until services are found.
        if(__instance == null || __instance.allServices.isEmpty()) {
            __instance = new HmServiceManager();
        }
        return __instance;
    }
    
    // drop the cached instance when the flusher runs
    static {
        // Registered once, when the class is initialised. Flushing only drops the reference: the
        // next getInstance rereads HM_SERVICE, while callers that hold the old instance keep its
        // list.
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            @Override
            public void flush() {
                __instance = null;
            }
        });
    }
    
    /**
     * Definitions in service_name order as read. The constructor never leaves this null.
     */
    List<HmService> allServices=null;
    private HmServiceManager() {
        try {
            // A read failure is logged and replaced by an empty list, so construction itself never
            // throws.
            allServices = readAllServices();
        } 
        catch(Exception e) {
            _logger.warn("Error initializing services", e);
            allServices = new ArrayList<HmService>();
        }
    }
    
    /**
     * Returns the cached list itself. Callers compare its size with per-subscriber lists to decide
     * whether anything is missing.
     */
    public List<HmService> getAllServices() {
        return allServices;
    }
    
    /**
     * Linear search by exact, case-sensitive name. An unknown name throws
     * BelroRiaExceptionSubscriberServiceNotFound instead of returning null.
     */
    public HmService getServiceDefinition(String name) throws Exception {
        for(HmService s: allServices) {
            if(s.getName().equals(name)) {
                return s;
            }
        }
        throw new BelroRiaExceptionSubscriberServiceNotFound(name);
    }

    private List<HmService> readAllServices() throws Exception {
        
        Connection conn=null;
        Statement stmt=null;
        List<HmService> services = new ArrayList<HmService>();
        try {
            conn = HMConnectionPool.getConnection();
            stmt = conn.createStatement();
            // Columns map by position: 1 name, 2 cost, 3 is_metered, 4 unit_size, 5 unit_type read
            // as a string, 6 label.
            String sql="select service_name, service_cost, is_metered, unit_size, unit_type,service_label from HM_SERVICE order by service_name";
            ResultSet rs = stmt.executeQuery(sql);
            while(rs.next()) {
                HmServiceImplDefault service = new HmServiceImplDefault();
                service.setName(rs.getString(1));
                service.setCost(rs.getDouble(2));
                // getInt and getDouble return 0 for SQL NULL, so a missing cost, metered flag or
                // unit size is stored as 0.
                service.setMetered(rs.getInt(3));
                service.setUnitSize(rs.getInt(4));
                service.setUnitType(rs.getString(5));
                service.setLabel(rs.getString(6));
                services.add(service);
            }
            return services;
        } 
        finally {
            // Statement and connection are returned through SqlUtilities even when the read
            // throws; the exception then reaches the constructor.
            SqlUtilities.releaseResources(null,stmt,conn);
        }
    }
    
    Logger _logger = LoggerFactory.getLogger(HmServiceManager.class);

    /**
     * Return all subscriber Services that belong to the subscriber.
     * 
     * May be subscribers or installed that belong to the subscriber or from the
     * accounts this subscriber is linked to - which could be a school account.
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public List<BelroRiaSubscriberService> getServices(final String id) throws BelroRiaException {
        // Default path: services from a linked account never replace services the subscriber
        // already holds.
        return getServices(id,false);
    }

    /**
     * Return services, including linked account services that duplicate
     * the subscriber's own.
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public List<BelroRiaSubscriberService> getLatestServices(final String id) throws BelroRiaException {
        // Passing true keeps linked-account services even when the subscriber holds the same
        // service, and consults the linked account even when the subscriber already has as many
        // services as are defined.
        return getServices(id, true);
    }

    /** Looks for ALL services and if student does not have a service
     * (even though he is allowed to have it) then one will be added
     * to returned list.
     *     
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public List<BelroRiaSubscriberService> getAllServices(final String id) throws BelroRiaException {
        // Filling in runs only when the list length differs from the number of definitions.
        // Example: with 5 definitions and 3 returned services, each missing name gets a new
        // factory-made service bound to the subscriber, giving 5 entries.
        List<BelroRiaSubscriberService> services = getServices(id);
        if (services.size() != getAllServices().size()) {
            BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
            for (HmService s : getAllServices()) {
                boolean found = false;
                for (BelroRiaSubscriberService srv : services) {
                    if (srv.getService().getName().equals(s.getName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // These added services are not written to SUBSCRIBERS_SERVICES. They exist
                    // only in the returned list and carry no expiry or status from the database.
                    BelroRiaSubscriberService newSub = BelroRiaSubscriberServiceFactory.create(s.getName());
                    newSub.setSubscriber(sub);
                    services.add(newSub);
                }
            }
            return services;
        } else {
            return services;
        }
    }


    /**
     * Get services.
     * 
     * @note: some services will be read from the linked account and are
     *        marked as coming from the linked account.
     *        
     * Unless isCalledFromLatest is set, linked account services will <b>not</b> 
     * overwrite an existing service belonging to the subscriber.
     */
    public List<BelroRiaSubscriberService> getServices(final String id, boolean isCalledFromLatest) throws BelroRiaException {
        
        Connection conn=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        // The subscriber is loaded before connecting. Its linked account decides whether the
        // second phase below runs.
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
        List<HmService> currAvailServices = new ArrayList<HmService>();
        
        try {
            conn = HMConnectionPool.getConnection();
            // Every row of the subscriber is read, whatever its status or expiry, in service_name
            // order.
            String sql = "select * from SUBSCRIBERS_SERVICES ss where subscriber_id = ? order by service_name";
            ps = conn.prepareStatement(sql);
            ps.setString(1, id);
            rs = ps.executeQuery();
            while(rs.next()) {
                String serviceName=rs.getString("service_name");
                try {
                    // A name the factory rejects with BelroRiaException is logged and skipped, so
                    // the list can be shorter than the row count.
                    BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
                    service.setSubscriber(sub);
                    service.setDateExpire(new java.sql.Date(rs.getDate("date_expire").getTime()));
                    service.setReferrer(rs.getString("referrer"));
                    service.setStatus(rs.getString("status"));
                    service.setUsage(rs.getInt("usage_count"));
                    service.setFromLinkedAcct(false);
                    services.add(service);
                    
                    // Records the definitions the subscriber owns directly, so linked-account
                    // copies of them can be recognised later.
                    currAvailServices.add(service.getService());
                }
                catch(BelroRiaException hme) {
                    _logger.warn("Error getting service info", hme);
                }
            }
            
            // Returns only own services when there is no linked account. It also returns early on
            // the default path when the own list already matches the definition count. Example: 4
            // definitions and 4 own rows with isCalledFromLatest false skip the linked lookup;
            // with true the lookup still runs.
            if((!isCalledFromLatest && services.size() == allServices.size()) ||
                    sub.getLinkedAccount() == null) {
                return services;
            }

            /** Now that we made services list, update from linked school account (if defined)
             * 
             */
            BelroRiaSubscriber linkedSub=null;
            // The linked account value is looked up as a school account. If none is found, a
            // warning is logged and only own services are returned.
            linkedSub = BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(sub.getLinkedAccount());
            if(linkedSub == null) {
                _logger.warn("linked school '"+ sub.getLinkedAccount() + "' does not exist for '" + sub.getId());
                return services;
            }
           
            List<BelroRiaSubscriberService> linkedServices = linkedSub.getServices();
            for(BelroRiaSubscriberService linkedService: linkedServices) {
                // On the default path, a linked service whose definition the subscriber already
                // owns is skipped. With isCalledFromLatest set, both copies appear in the result.
                if (!isCalledFromLatest && currAvailServices.contains(linkedService.getService())) {
                    continue;
                }
                // The objects returned by linkedSub.getServices() are re-pointed at this
                // subscriber and flagged as linked before they are added.
                linkedService.setSubscriber(sub);
                linkedService.setFromLinkedAcct(true);
                services.add(linkedService);
            }
            
            return services;
            
        } 
        catch(Exception e) {
            _logger.error(String.format("*** Error getting services for subscriber_id: %s",id),e);
            throw new BelroRiaException(e,"Error getting services");
        } 
        finally {
            SqlUtilities.releaseResources(rs,ps,conn);
        }
    }

    /**
     * add a service for the subscriber.
     *    
     * If the service has no expire date, the plan's expiration is used.
     * Time remaining on an existing non-linked service is added to the new expire date.
     *
     * @throws BelroRiaException
     */
    public void addNewService(BelroRiaSubscriber sub, BelroRiaSubscriberService service, PurchasePlan plan) throws BelroRiaException {
        
        // Gaps are filled before anything is written: the definition comes from the plan's
        // service, expiry from the plan, and status defaults to "A".
        if (service.getService() == null) {
            service.setService(plan.getService().getService());
        }
        
        if (service.getDateExpire() == null) {
            service.setDateExpire(plan.getExpiration());
        }
        
        if (service.getStatus() == null) {
            service.setStatus("A");
        }
        
        // Milliseconds left on the subscriber's current own copy of this service. A linked-account
        // copy, no copy, or an already expired copy gives 0. Example: 10 days left and a plan
        // expiry 365 days ahead store an expiry 375 days ahead.
        long prevExpireDate = 0;
    
        BelroRiaSubscriberService currService = sub.getService(service.getService().getName());
        if (currService != null && !SbUtilities.getBoolean(currService.getFromLinkedAcct())) {
            prevExpireDate = currService.getDateExpire().getTime() - System.currentTimeMillis();
            if (prevExpireDate < 0)
                prevExpireDate = 0;
        }

        
        Connection conn=null;
        PreparedStatement stmt=null;
        try {
            conn = HMConnectionPool.getConnection();
            String sql;
            PreparedStatement stmtDel=null;
            try {
                // Any existing row for this subscriber and service name is deleted first, so the
                // insert leaves a single row per service.
                sql = "delete from SUBSCRIBERS_SERVICES where subscriber_id = ? and service_name = ?";
                stmtDel = conn.prepareStatement(sql);
                stmtDel.setString(1,sub.getId());
                stmtDel.setString(2,service.getService().getName());
                stmtDel.executeUpdate();
            }
            finally {
                SqlUtilities.releaseResources(null, stmtDel, null);
            }
            
            sql = "insert into SUBSCRIBERS_SERVICES(subscriber_id, service_name, date_created,status, date_expire, referrer)"
               + "VALUES(?,?,?,?,?,?)";
           
            stmt = conn.prepareStatement(sql);
            stmt.setString(1,sub.getId());
            stmt.setString(2,service.getService().getName());
            // Uses the service's own creation date when set, otherwise the current time.
            java.sql.Date createDate = null;
            if(service.getDateCreated() != null)
                createDate = new java.sql.Date(service.getDateCreated().getTime());
            else
                createDate = new java.sql.Date(System.currentTimeMillis());
            
            stmt.setDate(3,createDate);
            stmt.setString(4,service.getStatus());
            // Stored expiry is the service's expiry plus the carried-over time computed above.
            java.sql.Date expireDate = new java.sql.Date(service.getDateExpire().getTime() + prevExpireDate);
            stmt.setDate(5, new java.sql.Date(expireDate.getTime()));
            stmt.setString(6, service.getReferrer());
            int rows = stmt.executeUpdate();
            // Anything other than one inserted row is an error. The BelroRiaException clause below
            // rethrows it unchanged.
            if(rows != 1)
                throw new BelroRiaException("Subscriber service was not added");
            
            // install it
            service.installService(sub, plan);
            
            // Add comment to subscriber record
            String msg = "service " + service.getService().getName() + " added: " + service.getStatusMessage() +   
                " ("+plan.getName()+")";
            // The comment text uses the service's status message as it stands after
            // installService, followed by the plan name.
            sub.addComment(msg); 

            // Add Purchase Plan
            PreparedStatement stmtPlan=null;
            try {
                
                // Records the plan name and its amount converted by SbUtilities.getInt. Failures
                // here are printed and swallowed, so the service row and installation above remain
                // in place.
                sql = "insert into SUBSCRIBERS_SERVICES_PLAN(subscriber_id, plan_name, date_created, amount)values(?,?,?,?);";
                stmtPlan = conn.prepareStatement(sql);
                stmtPlan.setString(1, sub.getId());
                stmtPlan.setString(2,plan.getName());
                stmtPlan.setDate(3,new java.sql.Date(System.currentTimeMillis()));
                stmtPlan.setInt(4, SbUtilities.getInt(plan.getAmount()));
                stmtPlan.executeUpdate();
            }
            catch(Exception e) {
                // TODO: need to fall back ?
                e.printStackTrace();
            }
            finally {
                SqlUtilities.releaseResources(null, stmtPlan, null);
            }
            
        }
        catch(BelroRiaException hme) {
            // BelroRiaException passes through unchanged; any other exception is printed and
            // wrapped.
            throw hme;
        }
        catch(Exception e) {
            e.printStackTrace();
            throw new BelroRiaException(e,"Error saving service plan info");
        }
        finally {
            SqlUtilities.releaseResources(null, stmt, conn);
        }
    }    
     
    /**
     * Own services that are active (status 'A', expiry in the future), plus active services of the
     * linked account whose names the subscriber does not hold as active. All three placeholders
     * take the subscriber id, and column 6 marks linked rows.
     */
    private static final String SELECT_UNIQUE_SERVICES_SQL = "" + 
        "select service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 0 as from_linked_acct, null as linked_account " + 
        "from SUBSCRIBERS_SERVICES ss where ss.subscriber_id = ? " + 
        "  and ss.date_expire > now() and ss.status = 'A' " + 
        "union " + 
        "select service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 1 as from_linked_acct, ss.subscriber_id as linked_account " + 
        "from SUBSCRIBERS_SERVICES ss, " + 
        "(select linked_account from SUBSCRIBERS where id = ?) la " + 
        "where la.linked_account is not null and ss.subscriber_id = la.linked_account " + 
        "  and ss.date_expire > now() and ss.status = 'A' " + 
        "  and service_name not in ( " + 
        "    select service_name from SUBSCRIBERS_SERVICES a " + 
        "    where a.subscriber_id = ? and a.date_expire > now() and a.status = 'A' " + 
        "  ) order by linked_account, service_name";

    /**
     * For each service name, takes the row with the latest expiry, whatever its status, both for
     * the subscriber and for its linked account. Linked rows are not filtered against own rows, so
     * the same name can appear twice.
     */
    private static final String SELECT_LATEST_SERVICES_SQL = "" + 
        "select ss.service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 0 as from_linked_acct, null as linked_account " + 
        "from SUBSCRIBERS_SERVICES ss where ss.subscriber_id = ? " + 
        "   and ss.date_expire = (select max(date_expire) from SUBSCRIBERS_SERVICES where service_name = ss.service_name " + 
        "  and subscriber_id = ?) " + 
        "union " + 
        "select ss.service_name, ss.payment_method, ss.date_expire, ss.referrer, ss.status, 1 as from_linked_acct, ss.subscriber_id as linked_account " + 
        "from SUBSCRIBERS_SERVICES ss, " + 
        "(select linked_account from SUBSCRIBERS where id = ?) la " + 
        "where la.linked_account is not null and ss.subscriber_id = la.linked_account " + 
        "  and ss.date_expire = (select max(date_expire) from SUBSCRIBERS_SERVICES where service_name = ss.service_name " + 
        " and subscriber_id = la.linked_account) " + 
        "order by linked_account, service_name";
    
    /** Return current services for subscriber from service table
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public List<BelroRiaSubscriberService> getServicesOld(final String id) throws BelroRiaException {
        
        Connection conn=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
        try {
            conn = HMConnectionPool.getConnection();
            // Binds the subscriber id to all three placeholders. Unlike getServices, a name the
            // factory rejects makes the whole call fail.
            ps = conn.prepareStatement(SELECT_UNIQUE_SERVICES_SQL);
            ps.setString(1,id);
            ps.setString(2,id);
            ps.setString(3,id);
            rs = ps.executeQuery();
            while(rs.next()) {
                String serviceName=rs.getString(1);
                BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
                service.setSubscriber(sub);
                service.setDateExpire(new java.sql.Date(rs.getDate(3).getTime()));
                service.setReferrer(rs.getString(4));
                service.setStatus(rs.getString(5));
                service.setFromLinkedAcct(rs.getInt(6) > 0);
                services.add(service);
            }
            return services;

            
        } 
        catch(Exception e) {
            throw new BelroRiaException(e,"Error getting services");
        } 
        finally {
            SqlUtilities.releaseResources(rs,ps,conn);
        }
    }
    
    /** Return latest services from service table.
     * 
     * @param id
     * @return
     * @throws BelroRiaException
     */
    public List<BelroRiaSubscriberService> getLatestServicesOld(final String id) throws BelroRiaException {
        
        Connection conn=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(id);
        List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(SELECT_LATEST_SERVICES_SQL);
            ps.setString(1,id);
            ps.setString(2,id);
            ps.setString(3,id);
            rs = ps.executeQuery();
            while(rs.next()) {
                String serviceName=rs.getString(1);
                BelroRiaSubscriberService service = BelroRiaSubscriberServiceFactory.create(serviceName);
                // A null expiry leaves the service's date unset instead of failing.
                if(rs.getDate(3) != null)
                    service.setDateExpire(new java.sql.Date(rs.getDate(3).getTime()));
                service.setSubscriber(sub);
                service.setReferrer(rs.getString(4));
                service.setStatus(rs.getString(5));
                service.setFromLinkedAcct(rs.getInt(6) > 0);
                services.add(service);
            }
            return services;
            
        } 
        catch(Exception e) {
            throw new BelroRiaException(e,"Error getting latest services");
        } 
        finally {
            SqlUtilities.releaseResources(rs,ps,conn);
        }
    }

    

    /**
     * Manual check that needs at least three services for "vtest". It renders a Velocity template
     * against the third one, resolving adminLogins and studentLogins on that object.
     */
    public static void main(String ar[]) {
        
        try {
            List<BelroRiaSubscriberService> services = HmServiceManager.getInstance().getAllServices("vtest");
            Map htReplacements = new HashMap();
            htReplacements.put("test",services.get(2));
            String tmp = "Admin count: ${test.adminLogins}, ${test.studentLogins}";
            String templateProcessed = VelocityTemplateFromStringManager.getInstance().processTemplate(tmp,htReplacements);
            System.out.println("service: " + templateProcessed);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts login rows of ADMIN users whose admin record belongs to the subscriber. count(*)
     * without grouping yields one row, so first() lands on it, and a subscriber with no admins
     * gives 0.
     */
    public int getCmAdminLogins(String subscriberId) throws Exception {

        Connection conn=null;
        PreparedStatement ps=null;
        ResultSet rs=null;
        String sql = "select count(*) as cnt from  HA_USER_LOGIN l " + 
            " JOIN HA_ADMIN h "  + 
            " on (l.user_id = h.aid and user_type = 'ADMIN') "  +
            " JOIN SUBSCRIBERS s "  +
            " on h.subscriber_id = s.id "  +
            " where s.id = ? ";
        
        try {
            conn = HMConnectionPool.getConnection();
            ps = conn.prepareStatement(sql);
            ps.setString(1, subscriberId);
            rs = ps.executeQuery();
            rs.first();
            return rs.getInt("cnt");
        } finally {
            SqlUtilities.releaseResources(rs,ps,conn);
        }
    }
    
	/**
	 * Counts login rows of users whose admin belongs to the subscriber, using the same single-row
	 * count read as the admin variant.
	 */
	public int getCmStudentLogins(String subscriberId) throws Exception {

		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select count(*) as cnt from HA_USER_LOGIN l " + " JOIN HA_USER u " + "    on l.user_id = u.uid "
				+ " JOIN HA_ADMIN h " + " on (u.admin_id = h.aid) " + " JOIN SUBSCRIBERS s "
				+ " on h.subscriber_id = s.id " + " where s.id = ?";

		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(sql);
			ps.setString(1, subscriberId);
			rs = ps.executeQuery();
			rs.first();
			return rs.getInt("cnt");
		} finally {
			SqlUtilities.releaseResources(rs, ps, conn);
		}
	}

}
