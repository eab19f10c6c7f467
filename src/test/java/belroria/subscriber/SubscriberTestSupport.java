package belroria.subscriber;

import belroria.JobTestDb;

import java.io.File;
import java.net.BindException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lwl.LwlTutoringServer;

import org.apache.commons.io.FileUtils;

import belroria.BelroRiaProperties;
import belroria.TestWebApp;
import belroria.TestWebApp.Answer;

/** The subscriber tests' data (ids and emails starting with subq), web app, DWR calls and mail. */
public class SubscriberTestSupport {

	/**
	 * A single server for the whole JVM, shared by all tests and never stopped.
	 */
	static LwlTutoringServer __lwl;

	static void update(String... sql) throws Exception {
		JobTestDb.update(sql);
	}

	static String query(String sql) throws Exception {
		return JobTestDb.query(sql);
	}

	/** Removes every row the subscriber tests add. */
	static void cleanUp() throws Exception {
		// The subquery reads SUBSCRIBERS, so every table keyed by subscriber_id must be cleared
		// before the SUBSCRIBERS delete below; after it, the subquery finds no ids.
		String ids = "(SELECT id FROM SUBSCRIBERS WHERE id LIKE 'subq%' OR student_email LIKE 'subq%')";
		update("DELETE FROM SUBSCRIBERS_SERVICES WHERE subscriber_id IN " + ids,
				"DELETE FROM SUBSCRIBERS_SERVICES_PLAN WHERE subscriber_id IN " + ids,
				"DELETE FROM SUBSCRIBERS_SIGNUP_INFO WHERE subscriber_id IN " + ids,
				"DELETE FROM TRANSACTIONS WHERE subscriber_id IN " + ids,
				"DELETE FROM SUBSCRIBERS WHERE id LIKE 'subq%' OR student_email LIKE 'subq%'",
				"DELETE FROM PROMOTION_SIGNUP WHERE email LIKE 'subq%'",
				"DELETE FROM SOLUTIONCOMMENTS_USER WHERE COMMENTS LIKE 'subq%'",
				"DELETE FROM SMARTHINKING_SIGNUP WHERE username LIKE 'subq%'",
				"DELETE FROM user_survey WHERE startpage LIKE '%subq%'",
				"DELETE FROM HOTMATHSUBSCRIBERS WHERE USERID LIKE 'subq%'",
				"DELETE FROM HOTMATHSUBSCRIBERS_EMAILS WHERE MEMBERKEY LIKE 'subq%'",
				"DELETE FROM EMAIL_CAMPAIGN WHERE campaign LIKE 'subq%'",
				"DELETE FROM EMAIL_CAMPAIGN_ADDRESSES WHERE campaign LIKE 'subq%'",
				"DELETE FROM geo_location_ip_range WHERE loc_id BETWEEN 7700000 AND 7700099",
				"DELETE FROM geo_location_info WHERE loc_id BETWEEN 7700000 AND 7700099",
				"DELETE FROM geoloc_ipaddr_subscriber_restrict WHERE subscriber_id LIKE 'subq%'",
				"DELETE FROM LWL_TUTORING WHERE subscriber_id LIKE 'subq%'");
	}

	/** Adds an active subscriber: id, password, type, email, time zone code, check geo location. */
	static void addSubscriber(String id, String password, String type, String email, String tz, int geo) throws Exception {
		// Values go into the SQL text as they are, so none may contain a single quote.
		update("INSERT INTO SUBSCRIBERS(id, password, type, status, student_email, school_type, time_zone_code, check_geo_location, comments)"
				+ " VALUES('" + id + "', '" + password + "', '" + type + "', 'A', '" + email + "', 'Subq High', "
				+ (tz == null ? "NULL" : "'" + tz + "'") + ", " + geo + ", '')");
	}

	/** Loads the geo rows: 127.0.0.0/24 is in NY, 10.93.0.0/16 in CA. */
	static void loadGeoLocations() throws Exception {
		File ranges = new File("target/subq_ranges.csv"), locations = new File("target/subq_locations.csv");
		FileUtils.writeStringToFile(ranges, "Copyright\nstartIpNum,endIpNum,locId\n\"2130706432\",\"2130706687\",\"7700001\"\n"
				+ "\"173867008\",\"173932543\",\"7700002\"\n", "UTF-8");
		FileUtils.writeStringToFile(locations, "Copyright\nlocId,country,region,city,postalCode,latitude,longitude\n"
				+ "7700001,\"US\",\"NY\",\"Albany\",\"12207\",42.65,-73.75\n7700002,\"US\",\"CA\",\"Fresno\",\"93650\",36.75,-119.77\n", "UTF-8");
		new belroria.util.geolocation.dao.GeoLocationDao().loadGeoLocationTables(ranges.getPath(), locations.getPath());
	}

	/** A request to the web app (run in Jetty as the container does); redirects are not followed. */
	static Answer http(String path, String cookie, String postBody) throws Exception {
		// DWR calls are posted as text/plain; all other requests are form-encoded.
		return TestWebApp.request(path, cookie, path.startsWith("/dwr/") ? "text/plain" : "application/x-www-form-urlencoded", postBody);
	}

	/**
	 * Calls a GeneralAccess method as the browser's DWR script does; params are DWR-encoded
	 * values (string:..., boolean:false, Object_Object:{...}), extra are the c0-eN lines.
	 * Returns the DWR answer script.
	 */
	static String dwr(String method, String[] extra, String... params) throws Exception {
		List<String> lines = new ArrayList<String>();
		if (extra != null)
			lines.addAll(Arrays.asList(extra));
		// Parameters are numbered c0-param0, c0-param1 and so on, in call order.
		for (int i = 0; i < params.length; i++)
			lines.add("c0-param" + i + "=" + params[i]);
		return TestWebApp.dwr("GeneralAccess", method, lines.toArray(new String[lines.size()]));
	}

	static String str(String s) throws Exception {
		// URLEncoder writes a space as '+'; this turns it into %20, e.g. "Tim Subq" gives
		// "string:Tim%20Subq".
		return "string:" + URLEncoder.encode(s, "UTF-8").replace("+", "%20");
	}

	/** The text of the first mail to the address that the SMTP server got (waits up to 10 s); the file is removed. */
	static String mailTo(String address) throws Exception {
		File dir = new File(BelroRiaProperties.getInstance().getBelroRiaHome(), "run/mail/new");
		// 100 polls of 100 ms make the 10 s wait; each assertNull on mailTo spends the whole 10 s.
		for (int i = 0; i < 100; i++) {
			File[] files = dir.listFiles();
			for (int f = 0; files != null && f < files.length; f++) {
				String text = FileUtils.readFileToString(files[f], "UTF-8");
				int at = text.indexOf("X-RcptTo: ");
				// Only the X-RcptTo line is searched, by substring, up to its newline. The matched
				// file is deleted, so the next call for the same address finds the next mail.
				if (at >= 0 && text.substring(at, text.indexOf('\n', at)).contains(address)) {
					files[f].delete();
					return text;
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** The LWL tutoring stand-in, on the port of the setting lwl_api_url (one already running there is used). */
	static synchronized void startLwlServer() throws Exception {
		if (__lwl != null)
			return;
		// With the setting missing, the empty default makes new URL throw MalformedURLException.
		int port = new URL(BelroRiaProperties.getInstance().getProperty("lwl_api_url", "")).getPort();
		__lwl = new LwlTutoringServer();
		try {
			// On a BindException the server already on that port is used. __lwl stays set, so
			// later calls do not try again.
			__lwl.start(port);
		} catch (BindException e) {
			// already running
		}
	}
}
