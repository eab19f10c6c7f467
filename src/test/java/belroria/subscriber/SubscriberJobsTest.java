/*
 * Runs the subscriber jobs end to end. Logins and DWR calls go through the web app over HTTP;
 * purchases, pilot requests, PayPal IPN processing, timer mails, LWL tutoring and geo location go
 * through the program's classes. A TestSetup runs setUp and tearDown once around the whole suite,
 * so every test method shares the five subscribers, the subqalg book and the loaded geo ranges.
 * Results are checked by SQL queries, by mails that mailTo takes from the SMTP server's directory,
 * and by the DWR answer script that answer() unpacks.
 */
package belroria.subscriber;

import static belroria.subscriber.SubscriberTestSupport.*;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import sb.timer.TimerEvent;
import belroria.TestWebApp.Answer;
import belroria.action.BelroriaStats;
import belroria.action.CheckSubscribers;
import belroria.lwl.LWLIntegrationManager;
import belroria.paypal.ipn.PayPalIpnManager;
import belroria.paypal.ipn.PayPalIpnRequestWaiter;
import belroria.pilot.HmPilotCreate;
import belroria.util.BulkEmailCampaign;
import belroria.util.geolocation.GeoLocationChecker;
import belroria.util.geolocation.dao.GeoLocationDao;

/**
 * The subscriber jobs, each through the program's own classes (the web app over HTTP where it
 * has one) on subscribers the test makes: subqa (personal, by email and password), subqschool
 * (school password subqpw), subqgeo (school subqgeopw, restricted to NY), subqv (video key).
 */
public class SubscriberJobsTest extends TestCase {

	/**
	 * The rows made here are shared, so a test that changes a subscriber either restores it in a
	 * finally block or relies on no other assertion depending on the old value.
	 */
	public static Test suite() {
		return new TestSetup(new TestSuite(SubscriberJobsTest.class)) {
			@Override
			protected void setUp() throws Exception {
				// Clears every subq row left by an earlier run, so the inserts below start from an
				// empty set of test rows.
				cleanUp();
				// The delete runs before the insert, so the book row exists exactly once whatever
				// an earlier run left.
				update("DELETE FROM BOOKINFO WHERE TEXTCODE = 'subqalg'",
						"INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('subqalg', 'Subq Algebra')");
				addSubscriber("subqa", "subqa", "PS", "subqa@test.example", null, 0);
				addSubscriber("subqb", "subqb", "PS", "subqb@test.example", null, 0);
				addSubscriber("subqschool", "subqpw", "ST", "subqschool@test.example", "CA", 0);
				addSubscriber("subqgeo", "subqgeopw", "ST", "subqgeo@test.example", "NY", 1);
				addSubscriber("subqv", "subqv", "V", "subqv@test.example", null, 0);
				// Only subqv gets an expiry date. testDwrPasswordMails expects it in the video key
				// mail as "ID: subqv (expires".
				update("UPDATE SUBSCRIBERS SET date_expire = DATE_ADD(now(), INTERVAL 1 YEAR) WHERE id = 'subqv'");
				loadGeoLocations();
			}

			@Override
			protected void tearDown() throws Exception {
				cleanUp();
				update("DELETE FROM BOOKINFO WHERE TEXTCODE = 'subqalg'");
			}
		};
	}

	/**
	 * Finds name= in the Set-Cookie text and returns the characters up to the next ';'. Returns
	 * null when the cookie is absent.
	 */
	static String cookie(Answer a, String name) {
		int at = a.cookies.indexOf(name + "=");
		// For the cookies "belroria_registration=subqschool; Path=/", at is 0 and the value runs
		// from index 22 to the ';', which gives subqschool. A value with no ';' after it would
		// make substring throw.
		return at < 0 ? null : a.cookies.substring(at + name.length() + 1, a.cookies.indexOf(';', at));
	}

	/** The string a DWR call answered (null for none). */
	static String answer(String script) {
		// The marker is DWR's reply for batch 0, call 0. A script without it, such as an exception
		// reply, fails the test and shows the whole script.
		int at = script.indexOf("_remoteHandleCallback('0','0',");
		if (at < 0)
			throw new AssertionError(script);
		// 30 is the length of the marker, so the value starts just after it and ends before the
		// last ");".
		String v = script.substring(at + 30, script.lastIndexOf(");"));
		// Strips the surrounding quotes and unescapes quotes inside. For example, the text
		// "subqpw" in quotes becomes subqpw, and the bare word null becomes Java null.
		return v.equals("null") ? null : v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\'", "'");
	}

	/** /login sets the cookies and redirects; action=check answers OK, or REFRESH after a change. */
	public void testLoginSetsCookiesAndRedirects() throws Exception {
		// hmid alone is the school password subqpw, so the id that comes back is that of
		// subqschool. content gives the page to redirect to.
		Answer a = http("/login?hmid=subqpw&content=/index.html", null, null);
		assertEquals(302, a.status);
		assertTrue(a.location, a.location.endsWith("/index.html"));
		assertEquals("subqschool", cookie(a, "belroria_registration"));
		// The check call sends back only the hm_account cookie from the login.
		String account = "hm_account=" + cookie(a, "hm_account");
		assertEquals("OK", http("/login?action=check&hmid=subqpw", account, null).body);
		// Changing the stored email makes the account differ from what the cookie holds. After the
		// change, the same check answers REFRESH instead of OK.
		update("UPDATE SUBSCRIBERS SET student_email = 'subqschool2@test.example' WHERE id = 'subqschool'");
		assertEquals("REFRESH", http("/login?action=check&hmid=subqpw", account, null).body);

		// A personal login uses the email, URL-encoded, plus pwd.
		a = http("/login?hmid=subqa%40test.example&pwd=subqa", null, null);
		assertEquals("subqa", cookie(a, "belroria_registration"));
		assertTrue(http(a.location.substring(a.location.indexOf("/", 8)), null, null).body.contains("<h1>Belroria</h1>"));
	}

	/** Wrong password, unknown id and the geo location restriction land on the failure page. */
	public void testLoginFailures() throws Exception {
		// Covers three failures: a wrong password, an id that matches no subscriber, and a request
		// with no hmid at all.
		assertTrue(http("/login?hmid=subqa%40test.example&pwd=wrong", null, null).body.contains("Login failed"));
		assertTrue(http("/login?hmid=subqnosuch", null, null).body.contains("Login failed"));
		assertTrue(http("/login", null, null).body.contains("Login failed"));
		// subqgeo has check_geo_location 1 and time zone NY. A request from the local address
		// resolves to NY, so the login passes and redirects.
		assertEquals(302, http("/login?hmid=subqgeopw", null, null).status); // 127.0.0.1 is in NY
		// With CA stored, the NY address no longer matches. The finally block puts NY back because
		// other tests rely on it.
		update("UPDATE SUBSCRIBERS SET time_zone_code = 'CA' WHERE id = 'subqgeo'");
		try {
			assertTrue(http("/login?hmid=subqgeopw", null, null).body.contains("Login failed"));
		} finally {
			update("UPDATE SUBSCRIBERS SET time_zone_code = 'NY' WHERE id = 'subqgeo'");
		}
	}

	/** The DWR calls on an account, as the browser's DWR script makes them. */
	public void testDwrAccountCalls() throws Exception {
		// The third argument Y is the same flag testDwrErrors uses to turn on the geo check. The
		// raw script is searched rather than unpacked because the answer is an object, not a
		// string.
		String login = dwr("getLoginInfo", null, str("subqb@test.example"), str("subqb"), str("Y"));
		assertTrue(login, login.contains("accessCode") && login.contains("subqb@test.example"));
		// Links subqb to the school account whose password is subqpw. getLinkedAccount then
		// answers with that password.
		assertEquals("Update succeeded", answer(dwr("updateAccount", null, str("linkedAccount"), str("subqpw"), str("subqb"))));
		assertEquals("subqpw", answer(dwr("getLinkedAccount", null, str("subqb"))));
		String info = dwr("getAccountInfo", null, str("subqb"));
		// Subq High is the school_type that addSubscriber writes for every test subscriber.
		assertTrue(info, info.contains("Subq High"));
		// The key that comes back must equal the email_key stored for that address in
		// PROMOTION_SIGNUP.
		String key = answer(dwr("addPromotionEmail", null, str("subqp@test.example"), str("subqb"), str("news")));
		assertEquals(key, query("SELECT email_key FROM PROMOTION_SIGNUP WHERE email = 'subqp@test.example'"));
		dwr("saveComments", null, str("subq comment"), str("Firefox"), str("/tutor"), str("subqb"), str("step 2"));
		assertEquals("subqb", query("SELECT COMMENTUSER FROM SOLUTIONCOMMENTS_USER WHERE COMMENTS = 'subq comment'"));
		// The fourth argument is the password subqpw. The stored state info must hold the resolved
		// region NY and must not hold that password.
		dwr("saveLoginComments", null, str("subq login comment"), str("Firefox"), str("/login"), str("subqpw"), str(""));
		String state = query("SELECT STATEINFO FROM SOLUTIONCOMMENTS_USER WHERE COMMENTS = 'subq login comment'");
		assertTrue(state, state.contains("State-Region: [NY]") && !state.contains("subqpw"));
	}

	/** The password mails arrive at the SMTP server. */
	public void testDwrPasswordMails() throws Exception {
		// Each call must both answer the success text and put a mail in the SMTP directory. mailTo
		// also removes that mail.
		assertTrue(answer(dwr("findPassword", null, str("subqa@test.example"))).startsWith("Password has been sent"));
		assertTrue(mailTo("subqa@test.example").contains("Your Belroria ID: subqa"));
		// findPasswordAll is for video-key accounts, so subqv (type V, with an expiry date) is
		// used. The same call for subqa fails in testDwrErrors.
		assertTrue(answer(dwr("findPasswordAll", null, str("subqv@test.example"))).startsWith("Your account information has been sent"));
		assertTrue(mailTo("subqv@test.example").contains("ID: subqv (expires"));
	}

	/** signupTi makes an account with its service; signupSmarthinking is declined by the payment stand-in. */
	public void testDwrSignups() throws Exception {
		// Each c0-eN line holds one encoded field. The Object_Object parameter below builds the
		// form object by pointing at these lines by name.
		String[] form = { "c0-e1=" + str("Tim Subq"), "c0-e2=" + str("subqti@test.example"), "c0-e3=" + str("12207"), "c0-e4=" + str("High School") };
		String ok = answer(dwr("signupTi", form, "boolean:false",
				"Object_Object:{first_name:reference:c0-e1, parent_email:reference:c0-e2, zip:reference:c0-e3, sel_school_type:reference:c0-e4}", str("student")));
		assertTrue(ok, ok.startsWith("ok:"));
		// Drops the "ok:" prefix, which leaves the new subscriber's id for the queries below.
		String id = ok.substring(3);
		assertEquals("TI", query("SELECT type FROM SUBSCRIBERS WHERE id = '" + id + "'"));
		assertEquals("solution", query("SELECT service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + id + "'"));
		assertTrue(mailTo("subqti@test.example").contains("Solutions: Enabled through"));

		// Adds a free Smarthinking login for the signup to use. cleanUp removes it through its
		// subq prefix.
		update("INSERT INTO SMARTHINKING_SIGNUP(username, password) VALUES('subqst_user', 'subqst_pw')");
		String[] card = { "c0-e1=" + str("Sam"), "c0-e2=" + str("Subq"), "c0-e3=" + str("subqst@test.example"), "c0-e4=" + str("4111111111111111"),
				"c0-e5=" + str("Visa"), "c0-e6=" + str("123"), "c0-e7=" + str("12"), "c0-e8=" + str("2030") };
		assertEquals("error:Purchase of Smarthinking could not be completed", answer(dwr("signupSmarthinking", card, "boolean:false",
				"Object_Object:{first_name:reference:c0-e1, last_name:reference:c0-e2, parent_email:reference:c0-e3, card_number:reference:c0-e4,"
						+ " sel_cardtype:reference:c0-e5, card_ccv2:reference:c0-e6, sel_card_expire_month:reference:c0-e7, sel_card_expire_year:reference:c0-e8}")));
		// The declined purchase must send no mail. assertNull returns only after mailTo has waited
		// its full 10 s.
		assertNull(mailTo("subqst@test.example"));
	}

	/** The DWR calls answer the code's errors: wrong password, unknown id, bad email, invalid school, email in use. */
	public void testDwrErrors() throws Exception {
		// Each call here expects an error answer, not an exception reply; answer() fails the test
		// if the marker is missing.
		assertTrue(answer(dwr("getLoginInfo", null, str("subqa@test.example"), str("wrong"), str("Y"))).startsWith("error:"));
		update("UPDATE SUBSCRIBERS SET time_zone_code = 'CA' WHERE id = 'subqgeo'");
		try {
			// With CA stored, the Y flag applies the geo check and answers the geo error. The N
			// flag skips the check and returns the account.
			assertEquals("error: geo-location: subqgeopw", answer(dwr("getLoginInfo", null, str("subqgeopw"), str(""), str("Y"))));
			assertTrue(answer(dwr("getLoginInfo", null, str("subqgeopw"), str(""), str("N"))).contains("subqgeo@test.example"));
		} finally {
			update("UPDATE SUBSCRIBERS SET time_zone_code = 'NY' WHERE id = 'subqgeo'");
		}
		assertTrue(answer(dwr("getAccountInfo", null, str("subqnosuch"))).startsWith("error: User: subqnosuch"));
		assertTrue(answer(dwr("findPassword", null, str("subqnobody@test.example"))).contains("not found"));
		// subqa is a personal account with no video key, so findPasswordAll refuses it.
		assertTrue(answer(dwr("findPasswordAll", null, str("subqa@test.example"))).startsWith("error:No Video Access Key"));
		assertEquals("error: The specified school account is not valid",
				answer(dwr("updateAccount", null, str("linkedAccount"), str("subqnosuch"), str("subqa"))));
		// subqb already uses this email, so subqa cannot take it.
		assertTrue(answer(dwr("updateAccount", null, str("email"), str("subqb@test.example"), str("subqa"))).contains("existing Belroria account"));
		// Only the student type is accepted by signupTi, so parent gets the unknown-type error.
		assertTrue(answer(dwr("signupTi", new String[] { "c0-e1=" + str("x") }, "boolean:false", "Object_Object:{first_name:reference:c0-e1}",
				str("parent"))).equals("error:unknown signup type"));
	}

	/** A subscriber with a plan's services, their status through the templates, reset and invalidate. */
	public void testAccountsAndServices() throws Exception {
		// Creates a real subscriber through the manager; its email starts with subqpat, so cleanUp
		// removes it later.
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.newSubscriber("PS", "Pat Subq", "subqpat@test.example", "",
				"subqpat@test.example", "12207", "", "", "", "", "X");
		// As the assertions show, bundle 3 adds two service rows, solutions and school videos, and
		// no tutoring.
		sub.purchaseServices(Arrays.asList(new PurchasePlan("TYPE_SERVICE_BUNDLE_3")));
		String text = sub.getServicesStatusAsText();
		assertTrue(text, text.contains("Solutions: Enabled through") && text.contains("Math Videos: School Videos Enabled through"));
		assertTrue(sub.getServicesStatusAsHtml().contains("<td>Live Tutoring</td><td>not purchased</td>"));
		assertEquals("2", query("SELECT COUNT(*) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + sub.getId() + "'"));
		// resetAccount must delete every service row. invalidate must leave the account invalid
		// when it is read again through findSubscriber.
		sub.resetAccount();
		assertEquals("0", query("SELECT COUNT(*) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + sub.getId() + "'"));
		sub.invalidate();
		assertFalse(BelroRiaSubscriberManager.findSubscriber(sub.getId()).isValid());
	}

	/** A pilot request makes a school account with the pilot's services and mails it. */
	public void testPilotCreate() throws Exception {
		// The last argument is the id prefix. The created id must start with subqpilot, which also
		// lets cleanUp find it.
		HmPilotCreate.addPilotRequest("Ms", "Pia Subq", "Subq Middle", "12207", "subqpilot@test.example", "555-0107", "please",
				"cell", "mornings", "subqpilot");
		String id = query("SELECT id FROM SUBSCRIBERS WHERE student_email = 'subqpilot@test.example'");
		assertTrue(id, id.startsWith("subqpilot"));
		assertEquals("ST", query("SELECT type FROM SUBSCRIBERS WHERE id = '" + id + "'"));
		// The ORDER BY inside GROUP_CONCAT gives the two service names in a fixed order, so the
		// string compare does not depend on the order of the rows.
		assertEquals("solution,video_school", query("SELECT GROUP_CONCAT(service_name ORDER BY service_name) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + id + "'"));
		assertTrue(mailTo("subqpilot@test.example").contains("Your school password: " + id));
		// Besides the school, the contact address configured for pilot requests gets a mail naming
		// the new subscriber id.
		assertTrue(mailTo("contact1@company.example").contains("Subscriber ID: " + id));
	}

	/** The PayPal IPN waiter of a pending purchase sets up the account, its services and its mail. */
	public void testPayPalIpnRequest() throws Exception {
		BelroRiaSubscriberSignupInfo info = new BelroRiaSubscriberSignupInfo();
		info.setFirstName("Ida");
		info.setLastName("Subq");
		info.setBillingZip("12207");
		List<PurchasePlan> plans = Arrays.asList(new PurchasePlan("TYPE_SERVICE_SOLUTION"));
		// Registers a waiter under the key subqipn for a one-plan purchase, calls processRequest
		// on it directly, then removes it so the manager keeps no pending entry for later tests.
		PayPalIpnManager.getInstance().addPendingIpnRequest("subqipn", new PayPalIpnRequestWaiter("subqipn", null,
				"subqipn@test.example", "Ida", "Subq", "12207", "web", "", "High School", plans, info));
		PayPalIpnManager.getInstance().getPendingRequest("subqipn").processRequest();
		PayPalIpnManager.getInstance().removePendingRequest("subqipn");
		String id = query("SELECT id FROM SUBSCRIBERS WHERE student_email = 'subqipn@test.example'");
		assertEquals("Ida", query("SELECT first_name FROM SUBSCRIBERS_SIGNUP_INFO WHERE subscriber_id = '" + id + "'"));
		assertEquals("solution", query("SELECT service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + id + "'"));
		assertTrue(mailTo("subqipn@test.example").contains("Your Belroria ID: " + id));
	}

	/** A card purchase that PayPal declines adds no service and fails with the payment's result. */
	public void testDeclinedPurchaseAddsNoService() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("subqa");
		try {
			// The purchase must throw; reaching fail means the payment went through.
			sub.purchaseBelroria("127.0.0.1", Arrays.asList(new PurchasePlan("TYPE_SERVICE_SOLUTION")), "4111111111111111", "Visa",
					"123", "12", "2030", "12207", "NY", "1 Main St", "", "Albany", "Ann", "Subq");
			fail("purchase was not declined");
		} catch (BelroRiaExceptionPurcaseException e) {
			assertFalse(e.getResult().isSuccess());
		}
		// After the decline, subqa must have no service rows, and a Purchase failed note must be
		// added to its comments.
		assertEquals("0", query("SELECT COUNT(*) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = 'subqa'"));
		assertTrue(query("SELECT comments FROM SUBSCRIBERS WHERE id = 'subqa'").contains("Purchase failed"));
	}

	/** The survey form is stored in user_survey, its cookie set, and the page goes back to the start page. */
	public void testSurvey() throws Exception {
		// The cookie gives the start page to return to. The form values are placeholders.
		Answer a = http("/BelroRiaSurveyServlet", "belroria_startpage=/subq/start.html", "grade=---&rating=select");
		assertTrue(a.cookies.contains("belroria_user_survey=complete"));
		assertTrue(a.body.contains("document.location.href = '/subq/start.html'"));
		assertEquals("1", query("SELECT COUNT(*) FROM user_survey WHERE startpage = '/subq/start.html'"));
	}

	/** The timer actions and the bulk campaign send their mails through the SMTP setting. */
	public void testSubscriberMails() throws Exception {
		// Adds two legacy members: subqold1 started one month less three days ago with type 1, and
		// subqold2 started today with type 12. CheckSubscribers must mail only subqold1.
		update("INSERT INTO HOTMATHSUBSCRIBERS(USERID, EMAIL, MEMBERTYPE, MEMBERSTART, VIEWCOUNT) VALUES"
				+ " ('subqold1', 'subqold1@test.example', 1, DATE_ADD(DATE_SUB(CURDATE(), INTERVAL 1 MONTH), INTERVAL 3 DAY), 10),"
				+ " ('subqold2', 'subqold2@test.example', 12, CURDATE(), 10)");
		new CheckSubscribers().handleEvent(new TimerEvent());
		assertTrue(mailTo("subqold1@test.example").contains("440 solution views left"));
		// The first mailTo removed its file, so a null here means the second run sent no new mail.
		new CheckSubscribers().handleEvent(new TimerEvent());
		assertNull(mailTo("subqold1@test.example")); // once per subscriber and subject
		assertNull(mailTo("subqold2@test.example"));

		// Each mailTo takes one file, so both assertions pass only if at least two stats mails
		// arrive: one holding the FROM HOTMATHLOG text and one with subject HM Info.
		new BelroriaStats().handleEvent(new TimerEvent());
		assertTrue(mailTo("stats@reports.example").contains("FROM HOTMATHLOG"));
		assertTrue(mailTo("stats@reports.example").contains("Subject: HM Info"));

		// The campaign is created with one address. A new BulkEmailCampaign loads it again by name
		// and sends to that address; the address's is_sent is then 1.
		BulkEmailCampaign.createBulkEmailCampaign("subqcamp", "test", "Belroria news", "Hello from Belroria").addEntry("subqc1@test.example", null, null);
		new BulkEmailCampaign("subqcamp").sendEmails();
		assertTrue(mailTo("subqc1@test.example").contains("Hello from Belroria"));
		assertEquals("1", query("SELECT is_sent FROM EMAIL_CAMPAIGN_ADDRESSES WHERE campaign = 'subqcamp'"));
	}

	/** A solution's tutoring context goes to the LWL server (its stand-in) and the session page answers. */
	public void testLwlTutoringSession() throws Exception {
		// Starts the LWL server only if this JVM has not started it yet.
		startLwlServer();
		update("INSERT INTO LWL_TUTORING(subscriber_id, lwl_id, school_id, account_type) VALUES('subqa', 770001, 0, 0)");
		LWLIntegrationManager lwl = LWLIntegrationManager.getInstance();
		assertTrue(lwl.registerUserWithLwl(BelroRiaSubscriberManager.findSubscriber("subqa"), LWLIntegrationManager.LwlSourceApplication.BELRORIA));
		assertFalse(lwl.isStudentInActiveSession("subqa"));
		// createNewSession must return a URL that answers 200, and the student counts as in an
		// active session only after that.
		String url = lwl.createNewSession("subqa", "/tutor?pid=subqalg_1_1_1_1_10", LWLIntegrationManager.CONTENT_TYPE_SOLUTION);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		assertTrue(lwl.isStudentInActiveSession("subqa"));
		// Unregistering must succeed, which leaves subqa without an LWL session for later runs.
		assertTrue(lwl.unregisterUnser("subqa"));
	}

	/** A tutoring plan registers the student with the LWL server (its stand-in), which declines the purchase. */
	public void testTutoringPlanRegistersWithLwl() throws Exception {
		startLwlServer();
		// The tutoring plan needs both an LWL id and signup info, so this test adds both for
		// subqb.
		update("INSERT INTO LWL_TUTORING(subscriber_id, lwl_id, school_id, account_type) VALUES('subqb', 770002, 0, 0)",
				"INSERT INTO SUBSCRIBERS_SIGNUP_INFO VALUES('subqb', 'Bo', 'Subq', 'Bo', '1 Main St', 'Albany', 'NY', '12207', 'subqb@test.example')");
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("subqb");
		sub.purchaseServices(Arrays.asList(new PurchasePlan("TYPE_SERVICE_TUTORING_50_ONECHARGE")));
		assertEquals("tutoring", query("SELECT service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = 'subqb'"));
		// The purchase records the LWL registration in the comments. Because the LWL server sells
		// no minutes, the remaining minutes stay 0.
		assertTrue(query("SELECT comments FROM SUBSCRIBERS WHERE id = 'subqb'").contains("LWL registration: 770002"));
		assertEquals(0, LWLIntegrationManager.getInstance().getRemainingMinute("subqb").intValue());
	}

	/** Geo locations load from the CSVs and the checker answers for an address and an account. */
	public void testGeoLocation() throws Exception {
		assertEquals("Albany", new GeoLocationDao().getLocation("127.0.0.1").getCity());
		assertEquals("CA", GeoLocationChecker.getStateOrRegionForIPAddress("10.93.1.2"));
		assertNull(GeoLocationChecker.getStateOrRegionForIPAddress("192.0.2.7"));
		BelroRiaSubscriber ny = BelroRiaSubscriberManager.findSubscriber("subqgeo");
		// subqgeo checks geo location and is tied to NY, so only the NY address passes. An address
		// with no location is refused too.
		assertTrue(GeoLocationChecker.isIPAddressOKForAccount("127.0.0.1", ny));
		assertFalse(GeoLocationChecker.isIPAddressOKForAccount("10.93.1.2", ny));
		assertFalse(GeoLocationChecker.isIPAddressOKForAccount("192.0.2.7", ny));
		// subqschool has check_geo_location 0, so a CA address passes for it.
		assertTrue(GeoLocationChecker.isIPAddressOKForAccount("10.93.1.2", BelroRiaSubscriberManager.findSubscriber("subqschool")));
		// Rows for a single address override the range: is_restricted 0 allows the CA address, and
		// 1 blocks the NY one.
		update("INSERT INTO geoloc_ipaddr_subscriber_restrict(ip_addr, subscriber_id, is_restricted) VALUES('10.93.1.2', 'subqgeo', 0), ('127.0.0.1', 'subqgeo', 1)");
		assertTrue(GeoLocationChecker.isIPAddressOKForAccount("10.93.1.2", ny));
		assertFalse(GeoLocationChecker.isIPAddressOKForAccount("127.0.0.1", ny));
		assertTrue(GeoLocationChecker.isRestrictedForAccount("127.0.0.1", ny));
		// Removes the override rows, so other tests see only the range-based answers.
		update("DELETE FROM geoloc_ipaddr_subscriber_restrict WHERE subscriber_id = 'subqgeo'");
	}
}
