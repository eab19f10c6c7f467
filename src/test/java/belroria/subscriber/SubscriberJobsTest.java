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
 * has one) on subscribers the test makes: sub7a (personal, by email and password), sub7school
 * (school password sub7pw), sub7geo (school sub7geopw, restricted to NY), sub7v (video key).
 */
public class SubscriberJobsTest extends TestCase {

	public static Test suite() {
		return new TestSetup(new TestSuite(SubscriberJobsTest.class)) {
			@Override
			protected void setUp() throws Exception {
				cleanUp();
				update("DELETE FROM BOOKINFO WHERE TEXTCODE = 'sub7alg'",
						"INSERT INTO BOOKINFO(TEXTCODE, TEXTNAME) VALUES('sub7alg', 'Sub7 Algebra')");
				addSubscriber("sub7a", "sub7a", "PS", "sub7a@test.example", null, 0);
				addSubscriber("sub7b", "sub7b", "PS", "sub7b@test.example", null, 0);
				addSubscriber("sub7school", "sub7pw", "ST", "sub7school@test.example", "CA", 0);
				addSubscriber("sub7geo", "sub7geopw", "ST", "sub7geo@test.example", "NY", 1);
				addSubscriber("sub7v", "sub7v", "V", "sub7v@test.example", null, 0);
				update("UPDATE SUBSCRIBERS SET date_expire = DATE_ADD(now(), INTERVAL 1 YEAR) WHERE id = 'sub7v'");
				loadGeoLocations();
			}

			@Override
			protected void tearDown() throws Exception {
				cleanUp();
				update("DELETE FROM BOOKINFO WHERE TEXTCODE = 'sub7alg'");
			}
		};
	}

	static String cookie(Answer a, String name) {
		int at = a.cookies.indexOf(name + "=");
		return at < 0 ? null : a.cookies.substring(at + name.length() + 1, a.cookies.indexOf(';', at));
	}

	/** The string a DWR call answered (null for none). */
	static String answer(String script) {
		int at = script.indexOf("_remoteHandleCallback('0','0',");
		if (at < 0)
			throw new AssertionError(script);
		String v = script.substring(at + 30, script.lastIndexOf(");"));
		return v.equals("null") ? null : v.substring(1, v.length() - 1).replace("\\\"", "\"").replace("\\'", "'");
	}

	/** /login sets the cookies and redirects; action=check answers OK, or REFRESH after a change. */
	public void testLoginSetsCookiesAndRedirects() throws Exception {
		Answer a = http("/login?hmid=sub7pw&content=/index.html", null, null);
		assertEquals(302, a.status);
		assertTrue(a.location, a.location.endsWith("/index.html"));
		assertEquals("sub7school", cookie(a, "belroria_registration"));
		String account = "hm_account=" + cookie(a, "hm_account");
		assertEquals("OK", http("/login?action=check&hmid=sub7pw", account, null).body);
		update("UPDATE SUBSCRIBERS SET student_email = 'sub7school2@test.example' WHERE id = 'sub7school'");
		assertEquals("REFRESH", http("/login?action=check&hmid=sub7pw", account, null).body);

		a = http("/login?hmid=sub7a%40test.example&pwd=sub7a", null, null);
		assertEquals("sub7a", cookie(a, "belroria_registration"));
		assertTrue(http(a.location.substring(a.location.indexOf("/", 8)), null, null).body.contains("<h1>Belroria</h1>"));
	}

	/** Wrong password, unknown id and the geo location restriction land on the failure page. */
	public void testLoginFailures() throws Exception {
		assertTrue(http("/login?hmid=sub7a%40test.example&pwd=wrong", null, null).body.contains("Login failed"));
		assertTrue(http("/login?hmid=sub7nosuch", null, null).body.contains("Login failed"));
		assertTrue(http("/login", null, null).body.contains("Login failed"));
		assertEquals(302, http("/login?hmid=sub7geopw", null, null).status); // 127.0.0.1 is in NY
		update("UPDATE SUBSCRIBERS SET time_zone_code = 'CA' WHERE id = 'sub7geo'");
		try {
			assertTrue(http("/login?hmid=sub7geopw", null, null).body.contains("Login failed"));
		} finally {
			update("UPDATE SUBSCRIBERS SET time_zone_code = 'NY' WHERE id = 'sub7geo'");
		}
	}

	/** The DWR calls on an account, as the browser's DWR script makes them. */
	public void testDwrAccountCalls() throws Exception {
		String login = dwr("getLoginInfo", null, str("sub7b@test.example"), str("sub7b"), str("Y"));
		assertTrue(login, login.contains("accessCode") && login.contains("sub7b@test.example"));
		assertEquals("Update succeeded", answer(dwr("updateAccount", null, str("linkedAccount"), str("sub7pw"), str("sub7b"))));
		assertEquals("sub7pw", answer(dwr("getLinkedAccount", null, str("sub7b"))));
		String info = dwr("getAccountInfo", null, str("sub7b"));
		assertTrue(info, info.contains("Sub7 High"));
		String key = answer(dwr("addPromotionEmail", null, str("sub7p@test.example"), str("sub7b"), str("news")));
		assertEquals(key, query("SELECT email_key FROM PROMOTION_SIGNUP WHERE email = 'sub7p@test.example'"));
		dwr("saveComments", null, str("sub7 comment"), str("Firefox"), str("/tutor"), str("sub7b"), str("step 2"));
		assertEquals("sub7b", query("SELECT COMMENTUSER FROM SOLUTIONCOMMENTS_USER WHERE COMMENTS = 'sub7 comment'"));
		dwr("saveLoginComments", null, str("sub7 login comment"), str("Firefox"), str("/login"), str("sub7pw"), str(""));
		String state = query("SELECT STATEINFO FROM SOLUTIONCOMMENTS_USER WHERE COMMENTS = 'sub7 login comment'");
		assertTrue(state, state.contains("State-Region: [NY]") && !state.contains("sub7pw"));
	}

	/** The password mails arrive at the SMTP server. */
	public void testDwrPasswordMails() throws Exception {
		assertTrue(answer(dwr("findPassword", null, str("sub7a@test.example"))).startsWith("Password has been sent"));
		assertTrue(mailTo("sub7a@test.example").contains("Your Belroria ID: sub7a"));
		assertTrue(answer(dwr("findPasswordAll", null, str("sub7v@test.example"))).startsWith("Your account information has been sent"));
		assertTrue(mailTo("sub7v@test.example").contains("ID: sub7v (expires"));
	}

	/** signupTi makes an account with its service; signupSmarthinking is declined by the payment stand-in. */
	public void testDwrSignups() throws Exception {
		String[] form = { "c0-e1=" + str("Tim Sub7"), "c0-e2=" + str("sub7ti@test.example"), "c0-e3=" + str("12207"), "c0-e4=" + str("High School") };
		String ok = answer(dwr("signupTi", form, "boolean:false",
				"Object_Object:{first_name:reference:c0-e1, parent_email:reference:c0-e2, zip:reference:c0-e3, sel_school_type:reference:c0-e4}", str("student")));
		assertTrue(ok, ok.startsWith("ok:"));
		String id = ok.substring(3);
		assertEquals("TI", query("SELECT type FROM SUBSCRIBERS WHERE id = '" + id + "'"));
		assertEquals("solution", query("SELECT service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + id + "'"));
		assertTrue(mailTo("sub7ti@test.example").contains("Solutions: Enabled through"));

		update("INSERT INTO SMARTHINKING_SIGNUP(username, password) VALUES('sub7st_user', 'sub7st_pw')");
		String[] card = { "c0-e1=" + str("Sam"), "c0-e2=" + str("Sub7"), "c0-e3=" + str("sub7st@test.example"), "c0-e4=" + str("4111111111111111"),
				"c0-e5=" + str("Visa"), "c0-e6=" + str("123"), "c0-e7=" + str("12"), "c0-e8=" + str("2030") };
		assertEquals("error:Purchase of Smarthinking could not be completed", answer(dwr("signupSmarthinking", card, "boolean:false",
				"Object_Object:{first_name:reference:c0-e1, last_name:reference:c0-e2, parent_email:reference:c0-e3, card_number:reference:c0-e4,"
						+ " sel_cardtype:reference:c0-e5, card_ccv2:reference:c0-e6, sel_card_expire_month:reference:c0-e7, sel_card_expire_year:reference:c0-e8}")));
		assertNull(mailTo("sub7st@test.example"));
	}

	/** The DWR calls answer the code's errors: wrong password, unknown id, bad email, invalid school, email in use. */
	public void testDwrErrors() throws Exception {
		assertTrue(answer(dwr("getLoginInfo", null, str("sub7a@test.example"), str("wrong"), str("Y"))).startsWith("error:"));
		update("UPDATE SUBSCRIBERS SET time_zone_code = 'CA' WHERE id = 'sub7geo'");
		try {
			assertEquals("error: geo-location: sub7geopw", answer(dwr("getLoginInfo", null, str("sub7geopw"), str(""), str("Y"))));
			assertTrue(answer(dwr("getLoginInfo", null, str("sub7geopw"), str(""), str("N"))).contains("sub7geo@test.example"));
		} finally {
			update("UPDATE SUBSCRIBERS SET time_zone_code = 'NY' WHERE id = 'sub7geo'");
		}
		assertTrue(answer(dwr("getAccountInfo", null, str("sub7nosuch"))).startsWith("error: User: sub7nosuch"));
		assertTrue(answer(dwr("findPassword", null, str("sub7nobody@test.example"))).contains("not found"));
		assertTrue(answer(dwr("findPasswordAll", null, str("sub7a@test.example"))).startsWith("error:No Video Access Key"));
		assertEquals("error: The specified school account is not valid",
				answer(dwr("updateAccount", null, str("linkedAccount"), str("sub7nosuch"), str("sub7a"))));
		assertTrue(answer(dwr("updateAccount", null, str("email"), str("sub7b@test.example"), str("sub7a"))).contains("existing Belroria account"));
		assertTrue(answer(dwr("signupTi", new String[] { "c0-e1=" + str("x") }, "boolean:false", "Object_Object:{first_name:reference:c0-e1}",
				str("parent"))).equals("error:unknown signup type"));
	}

	/** A subscriber with a plan's services, their status through the templates, reset and invalidate. */
	public void testAccountsAndServices() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.newSubscriber("PS", "Pat Sub7", "sub7pat@test.example", "",
				"sub7pat@test.example", "12207", "", "", "", "", "X");
		sub.purchaseServices(Arrays.asList(new PurchasePlan("TYPE_SERVICE_BUNDLE_3")));
		String text = sub.getServicesStatusAsText();
		assertTrue(text, text.contains("Solutions: Enabled through") && text.contains("Math Videos: School Videos Enabled through"));
		assertTrue(sub.getServicesStatusAsHtml().contains("<td>Live Tutoring</td><td>not purchased</td>"));
		assertEquals("2", query("SELECT COUNT(*) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + sub.getId() + "'"));
		sub.resetAccount();
		assertEquals("0", query("SELECT COUNT(*) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + sub.getId() + "'"));
		sub.invalidate();
		assertFalse(BelroRiaSubscriberManager.findSubscriber(sub.getId()).isValid());
	}

	/** A pilot request makes a school account with the pilot's services and mails it. */
	public void testPilotCreate() throws Exception {
		HmPilotCreate.addPilotRequest("Ms", "Pia Sub7", "Sub7 Middle", "12207", "sub7pilot@test.example", "555-0107", "please",
				"cell", "mornings", "sub7pilot");
		String id = query("SELECT id FROM SUBSCRIBERS WHERE student_email = 'sub7pilot@test.example'");
		assertTrue(id, id.startsWith("sub7pilot"));
		assertEquals("ST", query("SELECT type FROM SUBSCRIBERS WHERE id = '" + id + "'"));
		assertEquals("solution,video_school", query("SELECT GROUP_CONCAT(service_name ORDER BY service_name) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + id + "'"));
		assertTrue(mailTo("sub7pilot@test.example").contains("Your school password: " + id));
		assertTrue(mailTo("contact1@company.example").contains("Subscriber ID: " + id));
	}

	/** The PayPal IPN waiter of a pending purchase sets up the account, its services and its mail. */
	public void testPayPalIpnRequest() throws Exception {
		BelroRiaSubscriberSignupInfo info = new BelroRiaSubscriberSignupInfo();
		info.setFirstName("Ida");
		info.setLastName("Sub7");
		info.setBillingZip("12207");
		List<PurchasePlan> plans = Arrays.asList(new PurchasePlan("TYPE_SERVICE_SOLUTION"));
		PayPalIpnManager.getInstance().addPendingIpnRequest("sub7ipn", new PayPalIpnRequestWaiter("sub7ipn", null,
				"sub7ipn@test.example", "Ida", "Sub7", "12207", "web", "", "High School", plans, info));
		PayPalIpnManager.getInstance().getPendingRequest("sub7ipn").processRequest();
		PayPalIpnManager.getInstance().removePendingRequest("sub7ipn");
		String id = query("SELECT id FROM SUBSCRIBERS WHERE student_email = 'sub7ipn@test.example'");
		assertEquals("Ida", query("SELECT first_name FROM SUBSCRIBERS_SIGNUP_INFO WHERE subscriber_id = '" + id + "'"));
		assertEquals("solution", query("SELECT service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = '" + id + "'"));
		assertTrue(mailTo("sub7ipn@test.example").contains("Your Belroria ID: " + id));
	}

	/** A card purchase that PayPal declines adds no service and fails with the payment's result. */
	public void testDeclinedPurchaseAddsNoService() throws Exception {
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("sub7a");
		try {
			sub.purchaseBelroria("127.0.0.1", Arrays.asList(new PurchasePlan("TYPE_SERVICE_SOLUTION")), "4111111111111111", "Visa",
					"123", "12", "2030", "12207", "NY", "1 Main St", "", "Albany", "Ann", "Sub7");
			fail("purchase was not declined");
		} catch (BelroRiaExceptionPurcaseException e) {
			assertFalse(e.getResult().isSuccess());
		}
		assertEquals("0", query("SELECT COUNT(*) FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = 'sub7a'"));
		assertTrue(query("SELECT comments FROM SUBSCRIBERS WHERE id = 'sub7a'").contains("Purchase failed"));
	}

	/** The survey form is stored in user_survey, its cookie set, and the page goes back to the start page. */
	public void testSurvey() throws Exception {
		Answer a = http("/BelroRiaSurveyServlet", "belroria_startpage=/sub7/start.html", "grade=---&rating=select");
		assertTrue(a.cookies.contains("belroria_user_survey=complete"));
		assertTrue(a.body.contains("document.location.href = '/sub7/start.html'"));
		assertEquals("1", query("SELECT COUNT(*) FROM user_survey WHERE startpage = '/sub7/start.html'"));
	}

	/** The timer actions and the bulk campaign send their mails through the SMTP setting. */
	public void testSubscriberMails() throws Exception {
		update("INSERT INTO HOTMATHSUBSCRIBERS(USERID, EMAIL, MEMBERTYPE, MEMBERSTART, VIEWCOUNT) VALUES"
				+ " ('sub7old1', 'sub7old1@test.example', 1, DATE_ADD(DATE_SUB(CURDATE(), INTERVAL 1 MONTH), INTERVAL 3 DAY), 10),"
				+ " ('sub7old2', 'sub7old2@test.example', 12, CURDATE(), 10)");
		new CheckSubscribers().handleEvent(new TimerEvent());
		assertTrue(mailTo("sub7old1@test.example").contains("440 solution views left"));
		new CheckSubscribers().handleEvent(new TimerEvent());
		assertNull(mailTo("sub7old1@test.example")); // once per subscriber and subject
		assertNull(mailTo("sub7old2@test.example"));

		new BelroriaStats().handleEvent(new TimerEvent());
		assertTrue(mailTo("stats@reports.example").contains("FROM HOTMATHLOG"));
		assertTrue(mailTo("stats@reports.example").contains("Subject: HM Info"));

		BulkEmailCampaign.createBulkEmailCampaign("sub7camp", "test", "Belroria news", "Hello from Belroria").addEntry("sub7c1@test.example", null, null);
		new BulkEmailCampaign("sub7camp").sendEmails();
		assertTrue(mailTo("sub7c1@test.example").contains("Hello from Belroria"));
		assertEquals("1", query("SELECT is_sent FROM EMAIL_CAMPAIGN_ADDRESSES WHERE campaign = 'sub7camp'"));
	}

	/** A solution's tutoring context goes to the LWL server (its stand-in) and the session page answers. */
	public void testLwlTutoringSession() throws Exception {
		startLwlServer();
		update("INSERT INTO LWL_TUTORING(subscriber_id, lwl_id, school_id, account_type) VALUES('sub7a', 770001, 0, 0)");
		LWLIntegrationManager lwl = LWLIntegrationManager.getInstance();
		assertTrue(lwl.registerUserWithLwl(BelroRiaSubscriberManager.findSubscriber("sub7a"), LWLIntegrationManager.LwlSourceApplication.BELRORIA));
		assertFalse(lwl.isStudentInActiveSession("sub7a"));
		String url = lwl.createNewSession("sub7a", "/tutor?pid=sub7alg_1_1_1_1_10", LWLIntegrationManager.CONTENT_TYPE_SOLUTION);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		assertTrue(lwl.isStudentInActiveSession("sub7a"));
		assertTrue(lwl.unregisterUnser("sub7a"));
	}

	/** A tutoring plan registers the student with the LWL server (its stand-in), which declines the purchase. */
	public void testTutoringPlanRegistersWithLwl() throws Exception {
		startLwlServer();
		update("INSERT INTO LWL_TUTORING(subscriber_id, lwl_id, school_id, account_type) VALUES('sub7b', 770002, 0, 0)",
				"INSERT INTO SUBSCRIBERS_SIGNUP_INFO VALUES('sub7b', 'Bo', 'Sub7', 'Bo', '1 Main St', 'Albany', 'NY', '12207', 'sub7b@test.example')");
		BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriber("sub7b");
		sub.purchaseServices(Arrays.asList(new PurchasePlan("TYPE_SERVICE_TUTORING_50_ONECHARGE")));
		assertEquals("tutoring", query("SELECT service_name FROM SUBSCRIBERS_SERVICES WHERE subscriber_id = 'sub7b'"));
		assertTrue(query("SELECT comments FROM SUBSCRIBERS WHERE id = 'sub7b'").contains("LWL registration: 770002"));
		assertEquals(0, LWLIntegrationManager.getInstance().getRemainingMinute("sub7b").intValue());
	}

	/** Geo locations load from the CSVs and the checker answers for an address and an account. */
	public void testGeoLocation() throws Exception {
		assertEquals("Albany", new GeoLocationDao().getLocation("127.0.0.1").getCity());
		assertEquals("CA", GeoLocationChecker.getStateOrRegionForIPAddress("10.93.1.2"));
		assertNull(GeoLocationChecker.getStateOrRegionForIPAddress("192.0.2.7"));
		BelroRiaSubscriber ny = BelroRiaSubscriberManager.findSubscriber("sub7geo");
		assertTrue(GeoLocationChecker.isIPAddressOKForAccount("127.0.0.1", ny));
		assertFalse(GeoLocationChecker.isIPAddressOKForAccount("10.93.1.2", ny));
		assertFalse(GeoLocationChecker.isIPAddressOKForAccount("192.0.2.7", ny));
		assertTrue(GeoLocationChecker.isIPAddressOKForAccount("10.93.1.2", BelroRiaSubscriberManager.findSubscriber("sub7school")));
		update("INSERT INTO geoloc_ipaddr_subscriber_restrict(ip_addr, subscriber_id, is_restricted) VALUES('10.93.1.2', 'sub7geo', 0), ('127.0.0.1', 'sub7geo', 1)");
		assertTrue(GeoLocationChecker.isIPAddressOKForAccount("10.93.1.2", ny));
		assertFalse(GeoLocationChecker.isIPAddressOKForAccount("127.0.0.1", ny));
		assertTrue(GeoLocationChecker.isRestrictedForAccount("127.0.0.1", ny));
		update("DELETE FROM geoloc_ipaddr_subscriber_restrict WHERE subscriber_id = 'sub7geo'");
	}
}
