/*
 * Loads one subscriber row from HOTMATHSUBSCRIBERS by member key and turns it into an account
 * whose solution views are metered. The constructor reads the row once and keeps it, so getters
 * either return fields set at construction or read further columns from that cached row through
 * getProperty. aboutToViewSolution is the gate before a solution is shown: it decides whether the
 * view is free, allowed or denied, and on a counted view raises VIEWCOUNT both in memory and in
 * the table. A denial also evicts this object from BelroRiaUserManager, so the next lookup
 * rebuilds it from the database.
 */
package belroria;

import belroria.solution.Solution;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.util.SbMessage;
import sb.util.SbTimer;
import sb.util.SbUtilities;

public class BelroRiaUser {

	/**
	 * Allowance columns and the start time are filled only for active rows; for an inactive member
	 * they stay 0 and _bIsValid stays false.
	 */
	int _iMaxView;
	int _iMemberType;
	int _iViewCount;
	boolean _bIsValid;
	long _lngTimeOfStart;
	String _sMemberKey;
	String _sMemberName;
	String _sEmailAddress;
	String _sCardHolder;
	String _sCardEmail;
	DataSource _source;
	String _sSchoolCode;
	
	/**
	 * Kept whole so getProperty can read any column later without another query.
	 */
	SbRecordSetRow _row;
	
	
	public BelroRiaUser(String sMemberKey) throws BelroRiaException {
		
		_sMemberKey = sMemberKey;
		try {
		
			_bIsValid = false;
			
			_source = DataSourceManager.getInstance().getDataSource(BelroRiaProperties.getInstance().getDataSource());	
			// Single quotes in the trimmed key are doubled so the key stays inside the SQL string
			// literal; only the first matching row is used.
			SbRecordSet rs = _source.getSbDBConnection().createRecordSet("", "select * from HOTMATHSUBSCRIBERS  WHERE USERID = '" +  _sMemberKey.trim().replace("'", "''") + "'");
			
			if(rs.getTotalRowCount() == 0)
				throw new BelroRiaExceptionUserDenied(this,"Member Key '" + sMemberKey + "' is not defined");
						
			_row = rs.getRow(0);
			SbRecordSetRow row = _row;
			_sEmailAddress = row.getString("EMAIL");
			_sCardEmail = row.getString("CARDEMAIL");
			_sCardHolder = row.getString("CARDHOLDER");
			_sSchoolCode = row.getString("SCHOOLNAME");
			// Inactive members still get a usable object whose isValid returns false, which makes
			// aboutToViewSolution refuse restricted problems for them.
			if(row.getBoolean("active")) {
				_iMaxView = SbUtilities.getInt(row.getColumnValue("MAXVIEW"));															
				_iViewCount = SbUtilities.getInt(row.getColumnValue("VIEWCOUNT"));
				_bIsValid = true;
				// A null MEMBERSTART throws here and is wrapped by the catch below.
				Date date = (Date)row.getColumnValue("MEMBERSTART");	
				String sTmp = date.toString();				
				_lngTimeOfStart = date.getTime();							
				_iMemberType = SbUtilities.getInt(row.getColumnValue("MEMBERTYPE"));
			}
		} catch(Exception e) {				
			throw new BelroRiaException(e,"Error creating new user object: " + e.getMessage());	
		}	
	}

	public String getMemberKey() { return _sMemberKey; }
	public int getMemberType() { return _iMemberType; }
	public int getViewCount() { return _iViewCount;	}
	public String getMemberEmail() { return _sEmailAddress; }
	public String getMemberZip() {return getProperty("STUDENTZIP"); }
	public String getMemberName() {return getProperty("STUDENTNAME"); }
	public String getCardEmail() {return getProperty("CARDEMAIL"); }
	public String getMemberSchool() {return getProperty("SCHOOLNAME"); }
	/**
	 * Takes token 2 of the space-separated CARDHOLDER value as picked by SbUtilities.getToken; the
	 * first name uses token 1.
	 */
	public String getCardLastName() {
		return SbUtilities.getToken(_sCardHolder,2," ");
	}
	public String getCardFirstName() {
		return SbUtilities.getToken(_sCardHolder,1," ");		
	}
	
	/**
	 * An unknown column or read error is logged through SbMessage and yields null rather than an
	 * exception.
	 */
	public String getProperty(String sPropname) {
		try {			
			return _row.getString(sPropname);
		} catch(Exception e) {
			SbMessage.debugln(e,"Error getting user property: "  + sPropname);
			return null;
		}
	}
	
	public String getCardAddress() {
		return getProperty("CARDADDRESS");
	}
	
	public String getCardCity() {
		return getProperty("CARDCITY");
	}
	
	public String getCardState() {
		return getProperty("CARDSTATE");
	}
	
	public String getCardZip() {
		return getProperty("CARDZIP");
	}
	
	/**
	 * Shared by both formatted getters: abbreviated month name, unpadded day, four-digit year.
	 */
	SimpleDateFormat _dateFormat = new SimpleDateFormat("MMM d, yyyy");
	public String getStartDateFormated() {
		Date date = getStartDate();		
		return _dateFormat.format(date);
	}
	
	public String getEndDateFormated() {
		return _dateFormat.format(getEndDate());		
	}
		
	public Date getStartDate() {
		return new Date(_lngTimeOfStart);
	}
	
	public String getSchoolCode() {
		return _sSchoolCode;
	}
	
	public String getSchoolName() {
		return BelroRiaSchoolManager.getSchoolName(getSchoolCode());
	}
		
	/**
	 * Adds _iMemberType periods of HT_MINUTE*60*24*30 to the start; with HT_MINUTE as one minute
	 * in milliseconds, type 3 lands 90 days after the start, and type 0 returns the start itself.
	 */
	public static Date getEndDate(long lngTimeOfStart, int iMemberType) {
		Date date = new Date(lngTimeOfStart + ((SbTimer.HT_MINUTE * 60) * 24 * 30 * (iMemberType)));
		return date;
	}
	
	public Date getEndDate() {
		return getEndDate(_lngTimeOfStart, _iMemberType);
	}
	
	public void aboutToViewSolution(ProblemID problemID) throws BelroRiaException {
				
		// The free exits (admin, uncontrolled book, unrestricted problem) return before anything
		// is counted; only the later paths reach the increment.
		try {
			// if admin user, then free ride
			if(_sMemberKey.equalsIgnoreCase("admin"))
				return;
			
			// find out if the book is controlled
			BookInfo bookInfo;
			bookInfo = BookInfoManager.getInstance().getBookInfo(problemID.getBook());
						
			// if not controlled, then return
			if(!bookInfo.isControlled())
				return;
			
			// if the problem is not restricted then return
			if(!problemID.isRestricted()) {
				return;
			}
			
			// this user must still be active
			if(!isValid()) {
				throw new BelroRiaExceptionUserDenied(
					this,"User '" + getMemberKey() + "' is not currently active");		
			}
			
			// allowed overrides first
			if(isAllowed(problemID) || _sMemberKey.equalsIgnoreCase("school")) {
			// check the expiration of the member
			} else if (isExpired()) {
				throw new BelroRiaExceptionUserDenied(
					this,"This account has expired.  It is still available for renewal");												
			// check if there are views left
			} else if(viewsLeft() < 1) {
				throw new BelroRiaExceptionUserDenied(
					this,"This account has used up it's allocated Solution views.  It is still available for renewal");
			}
			
			// increment the view count
			try {
				// Every path that reaches here counts one view, school overrides included; the
				// in-memory count is raised before the UPDATE, so if the update fails the object
				// keeps the higher count while the table does not.
				++_iViewCount;
				// Writes the absolute count held by this object instead of adding one in SQL, so
				// the cached count replaces the stored value.
				String sQuery = "UPDATE HOTMATHSUBSCRIBERS SET VIEWCOUNT = " + _iViewCount;
				sQuery += " WHERE USERID = '" + _sMemberKey.replace("'", "''") + "'";
				_source.getSbDBConnection().createQuery("").executeUpdate(sQuery);								
			} catch(Exception e) {
				throw new BelroRiaException(e,"Error while incrementing view count");	
			}
		} catch (BelroRiaExceptionUserDenied userE) {
			// if exception removeUser
			BelroRiaUserManager.getInstance().removeUser(this);
			throw userE;
		}
	}
	
	/**
	 * Returns false for every key except school, which is routed to the school check.
	 */
	private boolean isAllowed(ProblemID problem) throws BelroRiaException {
		if(_sMemberKey.equalsIgnoreCase("school"))
			return user_School_Allowed(problem);
		return false;
	}
	
	private boolean user_School_Allowed(ProblemID problem) throws BelroRiaException {				
		BookInfo bookInfo = BookInfoManager.getInstance().getBookInfo(problem.getBook());
		String sCategory = "";
		if(!sCategory.equalsIgnoreCase("Algebra 1") &&!sCategory.equalsIgnoreCase("Algebra 2") && !sCategory.equalsIgnoreCase("Geometry"))
			throw new BelroRiaExceptionSchoolAccessDenied("'SCHOOL' access is not available for '" + sCategory + "' texts.");
		long lngTime = System.currentTimeMillis();
		Calendar rightNow = Calendar.getInstance();
		int iDayOfWeek = rightNow.get(Calendar.DAY_OF_WEEK);
		int iHour = rightNow.get(Calendar.HOUR_OF_DAY);
		if(!(iHour > 3 && iHour < 16)) {
			throw new BelroRiaExceptionSchoolAccessDenied("SCHOOL_TIME_INVALID");			
		}
		return true;						
	}

	public String getGender() {
		return getProperty("STUDENTGENDER");
	}
	
	public int getMaxView() {
		return _iMaxView;
 	}
	 
	/**
	 * Elapsed time since MEMBERSTART is compared with _iMemberType months of DAYS_OF_MONTH days;
	 * for type 1 the account expires 31 days after start, one day after the 30-day getEndDate, and
	 * type 0 with a past start is expired at once.
	 */
	public boolean isExpired() throws BelroRiaException {
		final long lngTimeNow = System.currentTimeMillis();
		final long lngLength = lngTimeNow - _lngTimeOfStart;
		final long lngMillSecondsInAMonth = (SbTimer.HT_MINUTE * 60) * 24 * DAYS_OF_MONTH;
		final long timeAllowed = (_iMemberType *  lngMillSecondsInAMonth);
		final long timeLeft = timeAllowed - lngLength; 
		if(timeLeft < 1) {
			return true;
		}
		return false;
	}
	
	/**
	 * Act as views per day and days per month, so the allowance is NUM_SOLUTIONS * DAYS_OF_MONTH
	 * for each unit of member type.
	 */
	int NUM_SOLUTIONS = 15;
	int DAYS_OF_MONTH = 31;

	/**
	 * Type 2 allows 15*31*2 = 930 views; with 900 counted this returns 30, and it goes negative
	 * once the count passes the allowance.
	 */
	public int viewsLeft() {
		final int iCntAvail = NUM_SOLUTIONS * DAYS_OF_MONTH * _iMemberType;
		final int iViewsLeft = iCntAvail - _iViewCount;
		return iViewsLeft;
	}
	
	Solution getSolution(String sGUID) throws BelroRiaExceptionTooManyViews {
		throw new BelroRiaExceptionTooManyViews(this,"Too many views");
	}
		
	public String getLastMessage() {
		return "Not a valid user id";
	}
	
	public boolean isValid() {
		return _bIsValid;
	}
}
