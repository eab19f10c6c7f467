/*
 * Maps a plan name to one row of a fixed static table of plan definitions. It exposes that row's
 * name, description, email id, prefix, amount and expiration, and builds subscriber service
 * objects from it. A constructor picks the row: the first table row by default, a case-insensitive
 * name match, or a definition passed in directly. Every later getter reads the chosen definition
 * through the single field the constructor set. getService and getServices ask the service factory
 * for objects named by the definition's service name, and stamp each one with the current time,
 * the plan's expiration and status "A".
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceFactory;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Define Belroria Purchase Plans.
 * 
 * Plan can be selected by giving name in contructor or letting a default be
 * assigned.
 * 
 * Default plan is always the first one listed in the plan table.
 * 
 * 
 */

public class PurchasePlan {

    /**
     * Static table shared by every instance. Rows built with an int end their term that many
     * months after each expiration lookup, while rows built with date text have a fixed end. Rows
     * given no service argument keep the definition's default service name. Order matters: the
     * no-argument constructor takes row zero, and the name search stops at the first equal name,
     * so a later row reusing a name would never be reached. Input is upper-cased before matching,
     * so a name here is only reachable if it is already upper case, spaces included.
     */
    private static PurchasePlanDef _plans[] = {
            new PurchasePlanDef("TYPE_ONE", "Type ONE two months",
                    "Registration", "", 29, 2),
            new PurchasePlanDef("TYPE_TWO", "Type TWO 12 months",
                    "Registration", "", 49, 12),
            new PurchasePlanDef("TYPE_THREE", "Type THREE 12 months+Videos",
                    "Registration With Videos", "vs", 78, 12),
            new PurchasePlanDef("TYPE_CLARK_FREE_TRIAL",
                    "Clark County Free Trial", "Registration", "", 0,
                    "2006-11-30"),
            new PurchasePlanDef("TYPE_MORGAN", "Morgan", "Registration", "", 0,
            "2007-1-31"),
            new PurchasePlanDef("TYPE_2006_FALL",
                    "Fall 2006 Show Trials", "Registration", "", 0,
                    "2007-1-15"),
            
            new PurchasePlanDef("TYPE_2006_FALL_DREW",
                    "Fall 2006 Show Trials", "Registration", "", 0,
                    "2007-11-30"),
            new PurchasePlanDef("TYPE_NETTREKKER",
                            "netTrekker trial account", "Registration", "", 0,
                            "2015-8-31"),
            
            new PurchasePlanDef("TYPE_NETTREKKER_60",
                            "netTrekker trial account (60 day)", "Registration", "", 0, 2),

            new PurchasePlanDef("TYPE_DEMO", "Generic Demo Account",
            "Registration", "", 0, 2),                             

            new PurchasePlanDef("TYPE_TI_SPECIAL", "Type TI student special",
                    "Registration", "tt", 0, 2),  
            new PurchasePlanDef("TYPE_TI_SPECIAL_TEACHER", "Type TI teacher special",
                            "School-Teacher License", "tt", 0, 3),             

            new PurchasePlanDef("TYPE_CONF_022806", "Conference - 2/28/2006",
                    "CONF Password", "ct", 0, "2006-02-28"),

            new PurchasePlanDef("TYPE_TISHOW_022206",
                    "TI Show 22 feb", "Registration_TISHOW_022206", "", 0,
                    "2006-05-31"),

            new PurchasePlanDef("TYPE_TELEMARKET_030806",
                    "School telemarketers", "Registration", "", 0,
                    "2006-06-15"),

            new PurchasePlanDef("TYPE_LAC_SHOW_032406",
                    "LACTMA Trial", "Registration", "", 0,
                    "2006-06-30"),
                    
            new PurchasePlanDef("TYPE_QED_PILOT_0406",
                    "QED Pilot email April 2006", "Registration", "", 0,
                    "2006-06-30"),            

            new PurchasePlanDef("TYPE_NCTM STL 0406",
                            "NCTM STL April 2006", "Registration", "", 0,
                            "2006-06-30"),            
                    
            new PurchasePlanDef("TYPE_MDR_PILOT_0506",
                    "MDR Pilot email May 2006", "Registration", "", 0,
                    "2006-07-31"),            
                                
            
            new PurchasePlanDef("TYPE_ROBIN_FALL_06_TRIALS",
                    "Robin Fall 06 Trials", "Registration", "", 0,
                    "2006-11-30"),            

            new PurchasePlanDef("TYPE_CAMT06",
                    "CAMT06", "Registration", "", 0,
                    "2006-11-30"),            
                                
            new PurchasePlanDef("TYPE_VIDEO", "Video Access Key",
                    "Video Registration", "vk", 29, 12), 
                    
            new PurchasePlanDef("TYPE_SERVICE_SOLUTION", "Service Solution",
            "Service Solution", "", 49, 12),

            new PurchasePlanDef("TYPE_SERVICE_SOLUTION_DEMO", "Service Solution Demo",
            		"Service Solution Demo", "", 0, 3),
            
            new PurchasePlanDef("TYPE_SERVICE_SOLUTION_3MONTH", "Service Solution 3 Month",
            		"Service Solution 3 Month", "", 29, 3), 		    
            
            new PurchasePlanDef("TYPE_SERVICE_VIDEO_ALL", "Service Video,All",
            "Service Video,All", "", 29, 12,"video_all"),  

            new PurchasePlanDef("TYPE_SERVICE_VIDEO_SCHOOL", "Service Video,School",
            "Service Video,School", "", 0, 12,"video_school"), 
                         
            new PurchasePlanDef("TYPE_SERVICE_VIDEO_ALL_DEMO", "Service Video Demo",
            		"Service Video Demo", "", 0, 3,"video_all"),

            new PurchasePlanDef("TYPE_SERVICE_VIDEO_SCHOOL_DEMO", "Service Video Demo",
            		"Service Video Demo", "", 0, 3,"video_school"),
            		
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_AUTORECHARGE",
            		"Service Tutoring", "Tutoring Service, 50 minutes, auto-recharge", "", 20, 12, "tutoring"),

            new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_INTRO_AUTORECHARGE",
            		"Service Tutoring Introduction", "Tutoring Service, 50 minutes introduction, auto-recharge", "", 5, 12, "tutoring"),
            		
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_ONECHARGE",
                    "Service Tutoring", "Tutoring Service, 50 minutes, one-time charge", "", 20, 12, "tutoring"),
            
            // allows for tutoring service without minutes assingment (used to establish student with tutoring service)
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_0",
            		"Service Tutoring", "Tutoring Service, setup only", "", 0, 12, "tutoring"),
            		            		
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_180",
                    "Service Tutoring", "Tutoring Service, 180 minutes", "", 49, 12, "tutoring"),
                    
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_100",
                    "Service Tutoring", "Tutoring Service, 100 minutes", "", 40, 12, "tutoring"),
                    
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_600",
                    "Service Tutoring", "Tutoring Service, 600 minutes", "", 199, 12, "tutoring"),
          
            new PurchasePlanDef("TYPE_SERVICE_TUTORING_50_14",
                    "Service Tutoring", "Tutoring Service, 50 minutes for 14", "", 14, 12, "tutoring"),
                    
            new PurchasePlanDef("TYPE_SERVICE_BUNDLE_1",
            	"Service Bundle: solutions, school videos, tutoring", 
            	"Service Bundle: solutions, school videos, tutoring", "", 69, 12, "solution,video_school,tutoring"),
    		
            new PurchasePlanDef("TYPE_SERVICE_BUNDLE_2",
                "$59 Grades 6-10 Bundle: Answers, Videos and 100 minutes of Live Help", 
                "$59 Grades 6-10 Bundle: Answers, Videos and 100 minutes of Live Help", "", 59, 3, "solution,video_school,tutoring"),

            new PurchasePlanDef("TYPE_SERVICE_BUNDLE_3",
		    "$19 Super-saver tune-up bundle: Answers and School Videos for 45 days", 
		    "$19 Super-saver tune-up bundle: Answers and School Videos for 45 days", "", 19, 2, "solution,video_school"),

            new PurchasePlanDef("TYPE_SERVICE_CATCHUP",
			"Catchup Math single signup", 
			"Catchup Math single signup", "", 99, 3, "catchup"),
            		                    
            new PurchasePlanDef("TYPE_SERVICE_CATCHUP_PILOT",
			"Catchup Math pilot signup", 
			"Catchup Math pilot signup", "", 0, 2, "catchup"),

            new PurchasePlanDef("TYPE_SERVICE_CATCHUP_MONTH",
                        "Catchup Math single signup, 1 month", 
                        "Catchup Math single signup, 1 month", "", 0, 2, "catchup"),
 		
            new PurchasePlanDef("TYPE_SERVICE_CATCHUP_YEAR",
                        "Catchup Math single signup, 12 months", 
                        "Catchup Math single signup, 12 months", "", 199, 12, "catchup"),

            new PurchasePlanDef("TYPE_SERVICE_CATCHUP_ONE_TEACHER_ORDER",
			"Catchup Math one-teacher signup thru 2015-07-31, ", 
			"Catchup Math one-teacher signup, through 2015-07-31", "", 249, "2015-07-31", "catchup"),

            new PurchasePlanDef("TYPE_SERVICE_BELRORIA_PILOT",
		    "Belroria Pilot", 
		    "Belroria Pilot", "", 0, 2, "solution,video_school")

    };

    /** Plan in use */
    PurchasePlanDef _planInUse;

    /**
     * Takes row zero of the table as the plan, so reordering the table changes the default.
     */
    public PurchasePlan() throws IllegalArgumentException {
        
        // Default Plan
        _planInUse = _plans[0];
    }
    
    /**
     * Uses a definition from outside the table as given. Nothing checks for null here, so a null
     * argument first fails as a NullPointerException in whichever getter runs first.
     */
    public PurchasePlan(PurchasePlanDef planDef) {
        _planInUse = planDef;
    }


    public PurchasePlan(String plan) throws IllegalArgumentException {
        // Upper-casing lets callers pass any case: "type_one" matches TYPE_ONE. A null name throws
        // NullPointerException here, before the search starts.
        plan = plan.toUpperCase();
        for (int i = 0; i < _plans.length; i++) {
            // Linear scan over the table; the break keeps the first row whose name is equal.
            if (_plans[i].getName().equals(plan)) {
                _planInUse = _plans[i];
                break;
            }
        }
        // The field starts null and is only set on a match, so null here means no row matched. The
        // message shows the upper-cased name.
        if (_planInUse == null)
            throw new IllegalArgumentException("unknown plan '" + plan + "'");
    }

    public String getName() {
        return _planInUse.getName();
    }

    public String getEmailID() {
        return _planInUse.getEmail_id();
    }
    
    public String getPrefix() {
        return _planInUse.getPrefix();
    }
    
    public String getDescription() {
        return _planInUse.getDescription();
    }

    /** Return amount to be charged for this plan */
    public double getAmount() {
        // Copied straight from the definition; the trial, demo and pilot rows hold 0.
        return _planInUse.getAmount();
    }

    DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /** Return expiration as a date */
    public Date getExpiration() {
        // For month-based rows the date is recomputed from the current clock on each call, so two
        // calls can differ by the time between them. Dated rows return the same parsed Date every
        // time.
        return _planInUse.getExpiration();
    }

    DateFormat _dateFormatOut = new SimpleDateFormat("dd MMM, yyyy");

    /** Return expiration as a formated string */
    public String getExpirationString() {
        // The pattern gives day, abbreviated month and four-digit year, and the month text follows
        // the JVM default locale. Each call reads the expiration afresh.
        String ed = _dateFormatOut.format(getExpiration());
        return ed;
    }
    
    public PurchasePlanDef getPurchasePlanDef() {
        // Returns the very definition object this plan reads. Setters called on it change this
        // plan and, for table rows, every plan built on that shared row.
        return _planInUse;
    }
    
    

    /**
     * Return single BelroRiaSubscriberService which was created from
     * getServiceName()
     * 
     */
    public BelroRiaSubscriberService getService() throws BelroRiaException {
        
        // Passes the whole service name unsplit, so for a comma list such as the bundle rows the
        // factory receives the full text. getServices splits the list instead.
        BelroRiaSubscriberService s = BelroRiaSubscriberServiceFactory.create(_planInUse.getServiceName());
        s.setDateCreated(new Date());
        // The expiration is taken at this moment, so on month rows the service ends that many
        // months after this call.
        s.setDateExpire(_planInUse.getExpiration());
        s.setStatus("A");
        
        return s;
    }
    
    /**
     * Return list of services which were created from
     * getServiceName()
     * 
     */
    public List<BelroRiaSubscriberService> getServices() throws BelroRiaException {
        
    	List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
    	
    	// Splitting on commas turns "solution,video_school,tutoring" into three names and so three
    	// services, while a name with no comma yields one. Nothing is trimmed, so a space after a
    	// comma would stay part of the next name.
    	String serviceList[] = _planInUse.getServiceName().split(",");
    	for (String serviceName: serviceList) {
    		
	        // An exception from the factory ends the loop, and the services already built are not
	        // returned.
	        BelroRiaSubscriberService s = BelroRiaSubscriberServiceFactory.create(serviceName);
	        s.setDateCreated(new Date());
	        // getExpiration runs once per service, so on month rows the dates may differ by a few
	        // milliseconds.
	        s.setDateExpire(_planInUse.getExpiration());
	        s.setStatus("A");
	        
	        services.add(s);
    	}
    	
        // The list keeps the order of the names in the definition.
        return services;
    }

    @Override
    public String toString() {
        // Calls getExpiration twice, once directly and once through getExpirationString, and each
        // call is evaluated separately.
        return "PurchasePlan: name=" + getName() + ", expiration="
                + getExpiration() + ", expiration str="
                + getExpirationString();
    }

}
