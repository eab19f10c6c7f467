/*
 * Exercises the real-time chat and tutoring code. Most tests send rt_data actions over HTTP to the
 * web app, one hm_client_id cookie per client as the chat page does, and check the replies and RT_
 * tables. The club, helper, notification and whiteboard tests call the managers directly. The
 * helpers at the end open a session with ask, connect and save into it, read its key and status,
 * and look for sent mail in run/mail/new.
 */
package belroria.collab;

import belroria.BelroRiaException;
import belroria.JobTestDb;
import belroria.TestWebApp;
import belroria.TestWebApp.Answer;
import belroria.collab.club.CollabClubManager;
import belroria.collab.club.CollabClubMemberInfo;
import belroria.collab.club.notification.CollabNotification;
import belroria.collab.club.notification.CollabNotificationManager;
import belroria.collab.connection.TutorConnectionManager;
import belroria.collab.helper.CollabHelperManager;
import belroria.collab.helper.CollabHelperQueueManager;
import belroria.collab.tester.CollabTesterClient;
import belroria.whiteboard.WhiteBoardManager;

import java.io.File;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/** The chat and tutoring jobs, over HTTP against the web app as the chat page uses it (two clients by their
 *  hm_client_id cookies), and the club, helper, notification and whiteboard calls. */
public class CollabJobsTest extends TestCase {

	static String __host;
	/**
	 * Location of every session and tutor request, naming a chatqbook problem; save sends it as
	 * the first line of its body.
	 */
	static final String LOC = "{\"type\":\"solution\",\"locationString1\":\"chatqbook_1_1_Ex_1-1_1\",\"locationInt1\":1}";
	static final String ANN = "hm_client_id=chatqann";
	static final String BOB = "hm_client_id=chatqbob";

	protected void setUp() throws Exception {
		// Base URL of the web app, handed to the tester client.
		__host = TestWebApp.base();
	}

	protected void tearDown() throws Exception {
		// Child rows go first: messages and whiteboard commands by session. Keys are unlinked by
		// setting sid to null before the sessions are removed. Club helpers are deleted before the
		// members whose client ids select them.
		String sids = "(select sid from RT_SESSION where client_id like 'chatq%' or user_name like 'chatq%')";
		update("delete from RT_SESSION_MESSAGES where sid in " + sids, "delete from RT_SESSION_WHITEBOARD where sid in " + sids,
				"delete from RT_NOTIFICATION where client_id_2_notify like 'chatq%' or client_id_of_notifier like 'chatq%'",
				"update RT_SESSION_KEYS set sid = null where sid in " + sids, "delete from RT_SESSION where sid in " + sids,
				"delete from RT_SESSION_RESOURCE where resource_source like '%chatq%'",
				"delete from RT_TUTOR_REQUEST where user_name like 'chatq%'", "delete from RT_TUTOR where chat_name like 'chatq%'",
				"delete from RT_CLUB_HELPER where client_id in (select client_id from RT_CLUB_MEMBER where email like 'chatq%')",
				"delete from RT_CLUB_MEMBER where email like 'chatq%'");
	}

	/** A chat session; one client's message reaches the other's poll; the other actions. (Equations are
	 *  not rendered here: JEuclid needs org.w3c.dom.events.CustomEvent from xml-apis-ext, which the system class
	 *  loader leaves to the JDK's java.xml; the web app's own class loader in Jetty loads it.) */
	public void testChatSession() throws Exception {
		// Ann opens the session; the third field of the ask reply is its sid.
		int sid = ask(ANN);
		assertEquals("OK", connect(ANN, sid, "chatqann").getStatus());
		final CollabSessionClientResponse bob = connect(BOB, sid, "chatqbob");
		final String[] polled = new String[1];
		final int s = sid;
		// The poll runs in its own thread, started half a second before the save so it is already
		// waiting. It is joined for up to 35 seconds, and polled[0] holds its reply or the
		// exception text.
		Thread poll = new Thread() {
			public void run() {
				try {
					polled[0] = http("/rt_data?action=poll&name=chatqbob&sid=" + s + "&last_updated=" + bob.getLastUpdate(), BOB, null);
				} catch (Exception e) {
					polled[0] = e.toString();
				}
			}
		};
		poll.start();
		Thread.sleep(500);
		assertEquals("OK", save(ANN, sid, "{\"x\":3,\"y\":4}", "chatq hello bob"));
		poll.join(35000);
		// The first context of the poll reply carries the saved message and pointer, whose y was
		// 4.
		CollabMessageContext got = CollabSessionClientResponse.createCollabSessionClientFromJson(polled[0]).getContexts().get(0);
		assertEquals("chatq hello bob", got.getMessage());
		assertEquals(4, got.getCollabPointer().getY());

		assertTrue(http("/rt_data?action=get_connected_users&sid=" + sid, ANN, null).contains("chatqbob"));
		assertTrue(http("/rt_data?action=message_check&sid=0&last_updated=1", ANN, null).matches("OK:\\d+:1:" + sid));
		// The invitation text is unique per run, so mailed finds this mail and not an older one.
		String invitation = "chatqinvite" + System.currentTimeMillis();
		assertEquals("OK:Email Sent", http("/rt_data?action=invite&sid=" + sid + "&email_address=chatqfriend@mail.example&message=" + invitation, ANN, null));
		assertTrue(mailed(invitation));
		assertEquals("OK", http("/rt_data?action=disconnect&name=chatqbob&sid=" + sid, BOB, null));
		assertFalse(http("/rt_data?action=get_connected_users&sid=" + sid, ANN, null).contains("chatqbob"));
		// Bob's call returns empty and leaves the messages; only Ann's, the client who asked for
		// the session, empties it.
		assertEquals("", http("/rt_data?action=delete_all_messages&sid=" + sid, BOB, null));
		assertFalse("0".equals(query("select count(*) from RT_SESSION_MESSAGES where sid = " + sid)));
		assertEquals("", http("/rt_data?action=delete_all_messages&sid=" + sid, ANN, null));
		assertEquals("0", query("select count(*) from RT_SESSION_MESSAGES where sid = " + sid));
		String key = key(sid);
		// Deleting the session sets is_active to 0 and its key's sid to -1; remove then deletes
		// the row, and load reports an error.
		assertEquals("OK", http("/rt_data?action=delete_collab_session&sid=" + sid, ANN, null));
		assertEquals("0", query("select is_active from RT_SESSION where sid = " + sid));
		assertEquals("-1", query("select sid from RT_SESSION_KEYS where sid_key = '" + key + "'"));
		assertEquals("OK", http("/rt_data?action=remove&sid=" + sid, ANN, null));
		assertNull(query("select sid from RT_SESSION where sid = " + sid));
		assertEquals("error", status(http("/rt_data?action=load&sid=" + sid, ANN, null)));
	}

	/** The mistakes the protocol checks for: an unknown session, a profane message, an unknown action. */
	public void testChatMistakes() throws Exception {
		// An unknown sid is refused on connect.
		assertEquals("error-NoSuchSession", connect(ANN, 999999999, "chatqann").getStatus());
		int sid = ask(ANN);
		// The profane save is refused, and the count below shows nothing from Bob was stored.
		assertEquals("error-Profanity", status(save(BOB, sid, "", "b i t c h")));
		assertEquals("error-Profanity", status(http("/rt_data?action=profanity_check&text=ass+hole", ANN, null)));
		assertEquals("OK", http("/rt_data?action=profanity_check&text=hello+there", ANN, null));
		assertEquals("0", query("select count(*) from RT_SESSION_MESSAGES where cid = 'chatqbob'"));
		assertEquals("error", status(http("/rt_data?action=chatqnothing", ANN, null)));
	}

	/** A live tutor request, its background session, a tutor taking it, its status and cancel; tutor login. */
	public void testLiveTutorRequest() throws Exception {
		// The request reply is colon-separated with the request id third; until a tutor takes the
		// request, its status is null.
		String[] req = http("/rt_data?action=request_rtt&name=chatqstu&category=Algebra&book_title=chatqbook:Algebra&location=" + URLEncoder.encode(LOC, "UTF-8"),
				"hm_client_id=chatqstu", null).split(":");
		int requestId = Integer.parseInt(req[2]);
		TutorConnectionManager tcm = TutorConnectionManager.getInstance();
		assertNull(tcm.checkStatusOfRttRequest(requestId));
		// The background reply gives the sid third and the sid_key fourth, and that key is stored
		// on the request.
		String[] bg = http("/rt_data?action=rtt_ask_background&name=chatqstu&curr_sid=0&rtt_request=" + requestId, "hm_client_id=chatqstu", null).split(":");
		assertEquals(bg[3], query("select sid_key from RT_TUTOR_REQUEST where is_background = 1 and request_id = " + requestId));
		String taken = http("/rt_data?action=rtt_ask&name=chatqtutor&tutor_name=chatqtutor&connect_name=chatqstu&sid_key=" + bg[3]
				+ "&rtt_request=" + requestId + "&location=" + URLEncoder.encode(LOC, "UTF-8"), "hm_client_id=chatqtutor", null);
		assertEquals("OK:chatqtutor:" + bg[2] + ":" + bg[3], taken);
		// Once taken, the status is the background session's sid:key; after cancel, asking for it
		// throws.
		assertEquals(bg[2] + ":" + bg[3], tcm.checkStatusOfRttRequest(requestId));
		assertEquals("OK", http("/rt_data?action=request_rtt_cancel&rtt_request=" + requestId, "hm_client_id=chatqstu", null));
		try {
			tcm.checkStatusOfRttRequest(requestId);
			fail("a cancelled request has no status");
		} catch (Exception e) {
		}

		// Login answers error for a wrong password, otherwise the tutor id and the availability, 0
		// or 1.
		update("insert into RT_TUTOR(full_name, chat_name, password, available) values ('Chat Eight', 'chatqtutor', 'pwq', 0)");
		String tutorId = query("select tutor_id from RT_TUTOR where chat_name = 'chatqtutor'");
		assertEquals("error", tcm.doLogin("chatqtutor", "wrong"));
		assertEquals(tutorId + ":0", tcm.doLogin("chatqtutor", "pwq"));
		tcm.setTutorAvailable(tutorId, true);
		assertEquals(tutorId + ":1", tcm.doLogin("chatqtutor", "pwq"));
	}

	/** A chat link redirects to the page of the session's last location, with its hm_chat_load cookie. */
	public void testChatLink() throws Exception {
		int sid = ask(ANN);
		save(ANN, sid, "", "chatq look at this");
		// The link uses the session key. The redirect carries the last saved location and the
		// admin and name parameters, and sets hm_chat_load holding the key.
		Answer link = TestWebApp.request("/chat/" + key(sid) + "?admin=true&name=chatqtutor", null, null, null);
		assertEquals(302, link.status);
		assertTrue(link.location.endsWith("/help/bookindexes/chatqbook/?admin=true&name=chatqtutor#pid=chatqbook_1_1_Ex_1-1_1"));
		assertTrue(link.cookies.startsWith("hm_chat_load=") && link.cookies.contains(key(sid)));
		assertTrue(http("/chat/chatqnosuchkey", null, null).contains("Chat session not found"));
	}

	/** Club signup and validation, helpers, notifications, whiteboard commands stored and read back. */
	public void testClubHelpersNotificationsWhiteboard() throws Exception {
		// Signup mails a validation link with the new client id; validation succeeds for that id
		// and fails for an unknown one.
		String cid = CollabClubManager.signup("chatqclub@mail.example", "Ann", "Chatq", "chatqnick", "pwq");
		assertTrue(mailed("collab/club/_validate_account.jsp?client_id=" + cid));
		assertTrue(CollabClubManager.validateAccount(cid));
		assertFalse(CollabClubManager.validateAccount("chatqnobody"));
		CollabClubMemberInfo member = new CollabClubMemberInfo("chatqclub@mail.example", "pwq");
		assertEquals(cid, member.getClientId());
		member.setHelperActive(true);
		member.setHelperSubject("Algebra");
		member.saveHelperData();
		boolean helping = false;
		for (CollabClubMemberInfo helper : CollabHelperManager.getInstance().getActiveHelpers())
			helping |= cid.equals(helper.getClientId());
		assertTrue(helping);
		CollabHelperQueueManager.getInstance().refreshActiveQueues();
		List<CollabClubMemberInfo> watching = CollabHelperQueueManager.getInstance().getHelpersWatchingQueueView(member.getHelperQueueView());
		assertEquals(cid, watching.get(0).getClientId());
		// Two requests reach the Algebra queue this member watches. Their estimated waits differ
		// by 20 divided by the number of watching helpers, in integer division: 20 with one
		// helper, 10 with two.
		int first = TutorConnectionManager.getInstance().requestRealTimeTutor("chatqstu1", "chatqstu1", LOC, "Algebra", "chatqbook:Algebra", null, null, null, null, true);
		int second = TutorConnectionManager.getInstance().requestRealTimeTutor("chatqstu2", "chatqstu2", LOC, "Algebra", "chatqbook:Algebra", null, null, null, null, true);
		assertEquals(20 / watching.size(), member.getHelperQueueView().getEstimatedWaitTime(second) - member.getHelperQueueView().getEstimatedWaitTime(first));

		int sid = ask(ANN);
		CollabNotificationManager.getInstance().saveNotification_Activity("activity", cid, sid, "chatqbob", "chatqbob");
		List<CollabNotification> notes = CollabNotificationManager.getInstance().getNotifications(cid, 0);
		assertEquals(1, notes.size());
		assertEquals("chatqbob", notes.get(0).getClientIdOfNotifier());
		assertEquals(query("select nid from RT_NOTIFICATION where client_id_2_notify = '" + cid + "'"), "" + notes.get(0).getNid());
		// The notification is returned once; the same call right after returns none.
		assertEquals(0, CollabNotificationManager.getInstance().getNotifications(cid, 0).size());

		WhiteBoardManager wb = WhiteBoardManager.getInstance();
		wb.saveWhiteBoardData("chatqann", sid, "line", "1,1,5,5");
		// Clear removes the first line, so only the two later commands come back, each as command,
		// client and id, then the data after a colon.
		wb.clearWhiteBoard("chatqann", sid);
		int id = wb.saveWhiteBoardData("chatqann", sid, "line", "2,2,9,9");
		int resource = wb.saveWhiteBoardData("chatqann", sid, "resource", "7");
		assertEquals(Arrays.asList("line chatqann " + id + ":2,2,9,9", "resource chatqann " + resource + ":7"),
				Arrays.asList(wb.getWhiteBoardAll(sid, 0)));
	}

	/** The chat tester's client connects to a session and disconnects from it. */
	public void testTesterClient() throws Exception {
		int sid = ask(ANN);
		// The tester takes the session as sid:sidKey. Its disconnect message is looked for up to
		// 100 times, 100 ms apart, so at most about ten seconds.
		new CollabTesterClient(__host, 1, 0, sid + ":" + key(sid)).stressTestServer();
		String sql = "select user_name from RT_SESSION_MESSAGES where message = '$SYS$Has just disconnected!' and sid = " + sid;
		for (int i = 0; i < 100 && query(sql) == null; i++)
			Thread.sleep(100);
		assertTrue(query(sql).startsWith("Tester_"));
		try {
			// An argument without the sid:key form must throw BelroRiaException.
			new CollabTesterClient(__host, 1, 0, "chatqnokey").stressTestServer();
			fail("a session is given as sid:sidKey");
		} catch (BelroRiaException e) {
		}
	}

	int ask(String cookie) throws Exception {
		// Always asks as chatqann on the same chatqbook problem, whatever the cookie.
		String[] ok = http("/rt_data?action=ask&name=chatqann&guid=chatqbook_1_1_Ex_1-1_1", cookie, null).split(":");
		assertEquals("OK", ok[0]);
		return Integer.parseInt(ok[2]);
	}

	CollabSessionClientResponse connect(String cookie, int sid, String name) throws Exception {
		return CollabSessionClientResponse.createCollabSessionClientFromJson(http("/rt_data?action=connect&sid=" + sid + "&name=" + name, cookie, null));
	}

	String save(String cookie, int sid, String pointer, String message) throws Exception {
		// The body holds three newline-ended lines: the location JSON, the pointer JSON (empty
		// allowed) and the message.
		return http("/rt_data?action=save&name=chatqann&sid=" + sid, cookie, LOC + "\n" + pointer + "\n" + message + "\n");
	}

	static String status(String json) throws Exception {
		return CollabSessionClientResponse.createCollabSessionClientFromJson(json).getStatus();
	}

	static String key(int sid) throws Exception {
		return query("select sid_key from RT_SESSION_KEYS where sid = " + sid);
	}

	/** Whether a mail received by the SMTP server (run/mail/new) holds text. */
	static boolean mailed(String text) throws Exception {
		// Every file in run/mail/new is searched, so callers look for text unique to their mail.
		for (File f : new File("run/mail/new").listFiles())
			if (FileUtils.readFileToString(f, "UTF-8").contains(text))
				return true;
		return false;
	}

	/** GET path (POST body when body is given) with the cookie; the body of the answer. */
	static String http(String path, String cookie, String body) throws Exception {
		// Always sends text/plain and returns only the body, dropping the status, location and
		// cookies.
		return TestWebApp.request(path, cookie, "text/plain", body).body;
	}

	static void update(String... sql) throws Exception {
		JobTestDb.update(sql);
	}

	static String query(String sql) throws Exception {
		return JobTestDb.query(sql);
	}
}
