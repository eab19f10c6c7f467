/*
 * Exercises the shared LWLIntegrationManager instance through its getInstance() accessor, always
 * against the fixed account id in TEST_ID (plus one separate id for the school lookup). Tests
 * register the subscriber, fetch its integration key and school id, open sessions for several
 * context types, buy tutoring plans and read back the remaining minutes, remove the user, and
 * check that card data stays out of a prepared request string. Subscribers come from
 * BelroRiaSubscriberManager.findSubscriber, and each purchase test attaches fresh signup info
 * before calling the manager. Balances and registration are read and changed through the same id,
 * so outcomes depend on what other tests have already done to that account.
 */
package belroria.lwl;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.BelroRiaSubscriberSignupInfo;
import belroria.subscriber.PurchasePlan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

import sb.util.SbUtilities;

public class LwlIntegrationManager_Test extends TestCase {
	/**
	 * Account id shared by every test below, so registration, sessions, purchases and minute
	 * balances all act on one account.
	 */
	String TEST_ID = "vtest";

	/**
	 * JUnit 3 constructor: the name selects which test method this TestCase instance runs.
	 */
	public LwlIntegrationManager_Test(String name) {
		super(name);
	}

	public void testShowSessionForSchoolType1() throws Exception {
	    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
	    
		// Registers through the two-argument overload, tagged with the BELRORIA source
		// application.
		Boolean registered = LWLIntegrationManager.getInstance().registerUserWithLwl(sub, LWLIntegrationManager.LwlSourceApplication.BELRORIA);
		
		// The Boolean is unboxed for assertTrue, so a null result throws NullPointerException
		// instead of failing the assertion.
		assertTrue(registered);
	}
	
	public void testRegisterWithLwl() throws Exception {
	    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
	    
		Boolean registered = LWLIntegrationManager.getInstance().registerUserWithLwl(sub, LWLIntegrationManager.LwlSourceApplication.BELRORIA);
		
		assertTrue(registered);
	}
	
	public void testRegisterSchoolWithLwl() throws Exception {
	    BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);
	    
	    // Reads the existing account info first so the three-argument overload gets the stored ids
	    // with only the school id replaced by 9000.
	    LWLIntegrationManager.LwlAccountInfo info = LWLIntegrationManager.getInstance().getLwlIntegrationKey(TEST_ID);
	    info.setSchoolId(9000);
	    
		Boolean registered = LWLIntegrationManager.getInstance().registerUserWithLwl(sub, info, LWLIntegrationManager.LwlSourceApplication.BELRORIA);
		
		assertTrue(registered);
	}
	
	/**
	 * Separate account id used only by testGetSchoolId, which expects it to already carry a
	 * school.
	 */
	String TEST_SCHOOL_ID = "school_test";

	public void testCreateSession6ContextBookindex() throws Exception {		
		// Arguments are the account id, the content path the session should open, and a context
		// type name; each session test checks only that the returned URL contains both the
		// SchoolNumber and ContentDirection names, not their values.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/login?hmid=lwl100&content=/help/bookindexes/bailey109/index.html?myhm=true" ,
				"bookindex");
		
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	
	/**
	 * Passes only if the account info exists and its school id is positive.
	 */
	public void testGetSchoolId() throws Exception {
	    LWLIntegrationManager.LwlAccountInfo accountInfo = LWLIntegrationManager.getInstance().getLwlIntegrationKey(TEST_SCHOOL_ID);

	    assertNotNull(accountInfo);
	    assertTrue(accountInfo.getSchoolId()>0);
	}
	
	public void testCreateSession1ContextSolution() throws Exception {		
		// Solution context with the problem id in the query string of a tutor path.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/tutor?pid=mini6and7gt_2_1_1_1_10" ,
				"solution");
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}
	
	
	public void testCreateSession2ContextSolution() throws Exception {		
		// Same problem id, placed after a # fragment on a bookindex path.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/help/bookindexes/mini6and7gt#pid=mini6and7gt_2_1_1_1_10" ,
				"solution");
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}
	
	public void testCreateSession3ContextSolution() throws Exception {		
		// Problem id follows both a query string and a fragment.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/help/bookindexes/brown97/index.html?myhm=true#pid=brown97_8_8_WrittenExercises_25_387" ,
				"solution");
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}
	
	public void testCreateSession4ContextBookindex() throws Exception {		
		// Bookindex context with a bare path and no pid at all.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/help/bookindexes/mini6and7gt" ,
				"bookindex");
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}
	
	public void testCreateSession5ContextBookindex() throws Exception {		
		// Fragment pid of "index" under a bookindex context.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "/help/bookindexes/brown97/index.html?myhm=true#pid=index" ,
				"bookindex");
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	public void testCreateSession5ContextVideo() throws Exception {		
		// Video context passes a numeric id rather than a path.
		String url = LWLIntegrationManager.getInstance().createNewSession(
				TEST_ID, "10010" ,
				"video");
		
		assertTrue(url.indexOf("SchoolNumber") > -1);
		assertTrue(url.indexOf("ContentDirection") > -1);
	}

	
	
	public void testPurchasePricePlan1() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);

		SbUtilities.getDate("2010-12-1");
		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_50_AUTORECHARGE");

		// purchasePricePlan receives only the subscriber and plan, so billing and card details
		// must be set on the subscriber's signup info before the call.
		BelroRiaSubscriberSignupInfo signupInfo = new BelroRiaSubscriberSignupInfo();
		signupInfo.setBillingAddress("BillingAddTest");
		signupInfo.setBillingCity("Potomac");
		signupInfo.setBillingState("MD");
		signupInfo.setBillingZip("12345");
		signupInfo.setFirstName("FirstNameTest");
		signupInfo.setLastName("LastNameTest");
		signupInfo.setCardType("Visa");
		signupInfo.setCardNumber("4012888888881881");
		signupInfo.setCardCcv("999");
		signupInfo.setCardExpMonth("12");
		signupInfo.setCardExpYear("10");
		signupInfo.setCardEmail(TEST_ID + "@mail.example");

		sub.setSignupInfo(signupInfo);

		Boolean b = LWLIntegrationManager.getInstance().purchasePricePlan(sub, plan);

		// assertNotNull accepts FALSE as well, so whether the purchase went through is checked
		// only through the minute balance read afterwards.
		assertNotNull(b);
		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(
				TEST_ID);
		// With the autorecharge plan the balance only needs to be positive.
		assertTrue(mins > 0);
	}

	public void testRegisterRemoveUser() throws Exception {
	    
	    BelroRiaSubscriberManager.findSubscriber(TEST_ID);
	    
		// Passes only if unregisterUnser returns TRUE for the account id.
		Boolean registered = LWLIntegrationManager.getInstance().unregisterUnser(TEST_ID);

		assertTrue(registered);
	}

	public void testGetIntegrationKey() throws Exception {
		// Chains straight to getStudentId, so a missing account info throws NullPointerException;
		// the student id must be positive.
		Integer key = LWLIntegrationManager.getInstance().getLwlIntegrationKey(
				TEST_ID).getStudentId();
		assertNotNull(key);
		assertTrue(key > 0);
	}

	public void testPurchasePricePlan2() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);

		SbUtilities.getDate("2010-12-1");

		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_50_ONECHARGE");

		BelroRiaSubscriberSignupInfo signupInfo = new BelroRiaSubscriberSignupInfo();
		signupInfo.setBillingAddress("BillingAddTest");
		signupInfo.setBillingCity("Potomac");
		signupInfo.setBillingState("MD");
		signupInfo.setBillingZip("12345");
		signupInfo.setFirstName("FirstNameTest");
		signupInfo.setLastName("LastNameTest");
		signupInfo.setCardType("Visa");
		signupInfo.setCardNumber("4012888888881881");
		signupInfo.setCardCcv("999");
		signupInfo.setCardExpMonth("12");
		signupInfo.setCardExpYear("10");
		signupInfo.setCardEmail("noone@nowhere.com");

		sub.setSignupInfo(signupInfo);

		Boolean b = LWLIntegrationManager.getInstance().purchasePricePlan(sub, plan);

		assertNotNull(b);
		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(
				TEST_ID);
		// The exact 50 here and 230 in testPurchasePricePlan3 compare the whole balance rather
		// than the amount added, so both depend on the minutes the account held before the
		// purchase.
		assertTrue(mins == 50);
	}

	public void testPurchasePricePlan3() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber(TEST_ID);

		SbUtilities.getDate("2010-12-1");

		PurchasePlan plan = new PurchasePlan("TYPE_SERVICE_TUTORING_180");

		BelroRiaSubscriberSignupInfo signupInfo = new BelroRiaSubscriberSignupInfo();

		signupInfo.setBillingAddress("BillingAddTest");
		signupInfo.setBillingCity("Potomac");
		signupInfo.setBillingState("MD");
		signupInfo.setBillingZip("12345");
		signupInfo.setFirstName("FirstNameTest");
		signupInfo.setLastName("LastNameTest");
		signupInfo.setCardEmail("noone@nowhere.com");
		signupInfo.setCardType("Visa");
		signupInfo.setCardNumber("4012888888881881");
		signupInfo.setCardCcv("999");
		signupInfo.setCardExpMonth("12");
		signupInfo.setCardExpYear("10");

		sub.setSignupInfo(signupInfo);

		Boolean b = LWLIntegrationManager.getInstance().purchasePricePlan(sub,
				plan);

		assertNotNull(b);
		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(
				TEST_ID);
		assertTrue(mins == 230);
	}

	public void testGetRemainingMinutes() throws Exception {
		Integer mins = LWLIntegrationManager.getInstance().getRemainingMinute(
				TEST_ID);
		// Prints the balance and checks only that some value came back.
		System.out.println("Remaining minute: " + mins);
		assertNotNull(mins);
	}

	public void testIsStudentActive() throws Exception {
		Boolean b = LWLIntegrationManager.getInstance().isStudentInActiveSession(
				TEST_ID);
		// Either TRUE or FALSE passes; only a null answer fails.
		assertNotNull(b);
	}

	public void testObfuscateLwlXmlRpcCC() throws Exception {
		Map<String, Object> htParams = new HashMap<String, Object>();
		htParams.put("PL", "2");
		htParams.put("SecurityKey", "SECURITY_KEY");
		htParams.put("PLStudentNumber", "1234");
		htParams.put("CardHolderFirstName", "FirstNameTest");
		htParams.put("CardHolderLastName", "LastNameTest");
		htParams.put("CardType", "VISA");
		htParams.put("CCNumber", "4012888888881881");
		htParams.put("CVV", "999");
		htParams.put("DateExpire", "1210");
		htParams.put("BillingAddress", "123 A Street");
		htParams.put("City", "Hayward");
		htParams.put("State", "CA");
		htParams.put("ZipCode", "94541");
		htParams.put("PricePlan", "85");
		htParams.put("Email", "support@mail.example");

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		list.add(htParams);
		
		String result = LWLIntegrationManager.getInstance().obfuscateLwlXmlRpcCC(list);
		
		// card number and CVV must not appear in the obfuscated output
		assertTrue(result.indexOf((String)htParams.get("CCNumber")) <0);
		assertTrue(result.indexOf((String)htParams.get("CVV")) <0);
		
	}
}
