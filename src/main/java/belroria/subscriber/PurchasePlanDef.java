/*
 * Holds one plan's settings. Its expiration is either a fixed date parsed from "yyyy-MM-dd" text,
 * or a month count applied to the current time when asked. The constructors chain into the
 * eight-argument one, which sets the common fields and tries the parse; the month and service
 * overloads then set their extra field after that call returns. getExpiration chooses between the
 * two by checking whether a parsed date is stored.
 */
package belroria.subscriber;

import belroria.BelroRiaLogger;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class PurchasePlanDef {

	String name;
	String description;
	/**
	 * This default survives only through the single-name constructor; every other constructor
	 * overwrites it.
	 */
	String email_id="Registration";  
        String prefix;
	double amount;
	Date expiration;
	int monthsToExpire;
        String schoolType;
        String zip;
        
        /**
         * Kept by the constructors that take no service argument.
         */
        String serviceName="solution";
        
	
        /** Init from params
         */
        static DateFormat __dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        public PurchasePlanDef(String name, String description, String email_id,  String prefix, double amount, String expirationText) {
        	this(name, description, email_id,  prefix, amount, expirationText, null, null); 
        }
        
	public PurchasePlanDef(String name, String description, String email_id,  String prefix, double amount, String expirationText, String schoolType, String zip) {
			this.name = name;
			this.description = description;
			this.email_id = email_id;
			this.prefix=prefix;
			this.amount = amount;
                        this.schoolType = schoolType;
                        this.zip = zip;
			// A null text, as the month-count overloads pass, leaves expiration null so that
			// getExpiration falls back to monthsToExpire. The parser is lenient by default, so
			// single-digit months and days parse as well.
			if(expirationText!=null){
			    try {
				this.expiration = __dateFormat.parse(expirationText);
			    } catch(ParseException pe) {
				// On a parse error the date stays null and monthsToExpire is still 0, so
				// getExpiration then returns the current time.
				BelroRiaLogger.logMessage(pe, "Error setting purchaseplan expiration date");
			    }
			}			
	}
	public PurchasePlanDef(String name, String description, String email_id,  String prefix, double amount, int monthsToExpire) {
		this(name,description,email_id,prefix,amount,(String)null,null,null);
		// Set after the chained call, which has already left expiration null.
		this.monthsToExpire=monthsToExpire;
	}
	public PurchasePlanDef(String name, String description, String email_id,  String prefix, double amount, int monthsToExpire,String service) {
		this(name,description,email_id,prefix,amount, monthsToExpire);
                this.serviceName=service;
	}
	static DateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	public PurchasePlanDef(String name, String description, String email_id,  String prefix, double amount, Date expireDate, String service) {
		// Formats the date to day text and parses it back, so any time of day is dropped and the
		// expiry becomes midnight of that day in the default time zone.
		this(name,description,email_id,prefix,amount,_dateFormat.format(expireDate));
                this.serviceName=service;
	}
	public PurchasePlanDef(String name, String description, String email_id,  String prefix, double amount, String expireDate, String service) {
            this(name,description,email_id,prefix,amount,expireDate);
            this.serviceName=service;
	}
	
	/** Init with defaults then set by calling other methods
	 * @param string
	 */
	public PurchasePlanDef(String string) {
		this.name = string;
	}
	
	public String getEmail_id() {
		return email_id;
	}
	public void setEmail_id(String email_id) {
		this.email_id = email_id;
	}	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
        public String getPrefix() {
                return prefix;
        }
        public void setPrefix(String prefix) {
                this.prefix=prefix;
        }
	public double getAmount() {
		return amount;
	}
	public void setAmount(double amount) {
		this.amount = amount;
	}
	public String getDescription() {
	    return description;
	}
	public void setDescription(String description) {
	    this.description = description;
	}
	public Date getExpiration() {
		// A stored date wins; otherwise the term is counted from now. The calendar clamps the day:
		// adding 2 months to a day-31 date that lands in a 30-day month gives day 30. With 0
		// months the result is just the current time.
		if (expiration != null)
			return expiration;
		
	    GregorianCalendar gc = new GregorianCalendar();
	    gc.add(Calendar.MONTH, monthsToExpire);
		return gc.getTime();
	}
	public void setExpiration(Date expiration) {
	    this.expiration = expiration;
	}
        public String getSchoolType() {
            return schoolType;
        }
        public void setSchoolType(String schoolType) {
            this.schoolType = schoolType;
        }
        public String getZip() {
            return zip;
        }
        public void setZip(String zip) {
            this.zip = zip;
        }
        public String getServiceName() {
            return serviceName;
        }
        public void setServiceName(String s) {
            this.serviceName=s;
        }
        
}
