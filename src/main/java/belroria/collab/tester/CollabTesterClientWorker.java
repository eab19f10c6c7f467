/*
 * A thread that connects to one collab session over HTTP, then for a fixed number of loops posts a
 * chat message and a random number of whiteboard commands, and polls until that chat message comes
 * back. run() does the connect and stores the client id and last-update stamp, which startTesting
 * then puts into every save, whiteboard, poll and disconnect URL, so run() must come first. Every
 * chat message sent and every message received go into two lists. After disconnecting, each sent
 * message is checked against the received list and the outcome is logged.
 */
package belroria.collab.tester;

import belroria.collab.CollabExceptionSessionDoesNotExist;
import belroria.collab.CollabMessageContext;
import belroria.collab.CollabSessionClientResponse;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

/**
 * Worker thread that connects to a collab session, sends chat and
 * whiteboard messages and verifies they are returned by polling.
 */
public class CollabTesterClientWorker extends Thread {
	/**
	 * Set by run() from the connect response and null until then; each later request identifies
	 * this client by it.
	 */
	String _workerClientId;
	String userName;
	int sid;
	String sidKey;
	String host;
	int maxLoops;

	public CollabTesterClientWorker(int sid, String sidKey, String host, String userName, int maxLoops) {
		this.sid = sid;
		this.sidKey = sidKey;
		this.host = host;
		this.userName = userName;
		this.maxLoops = maxLoops;
	}

	public void run() {
		try {
			String url = host + "/rt_data?name=" + userName + "&action=connect&" + "sid=" + sid
					+ "&guid=cpm06_1_1-3_Homework_1-28_17";
			String result = "";

			result = CollabTesterClient.getUrlResults(url);

			CollabSessionClientResponse response = CollabSessionClientResponse.createCollabSessionClientFromJson(result);
			String status = response.getStatus();
			// A missing session shows up as a status string, not an HTTP failure. Any other status
			// is accepted only if the response carries at least one context.
			if (status.equals("error-NoSuchSession")) {
				throw new CollabExceptionSessionDoesNotExist(sid + ":" + sidKey);
			} else {
				if (response.getContexts().size() < 1) {
					throw new Exception("ERROR: connected to session with zero messages");
				}
			}

			// The stamp from connect becomes the first poll's last_updated; each successful poll
			// replaces it with the stamp the server returned.
			long lastResult = response.getLastUpdate();
			_workerClientId = response.getClientId();
			CollabTesterClient.log(sid, sidKey, "Connected to session as client: " + _workerClientId);
			startTesting(lastResult);
		} catch (Exception e) {
			e.printStackTrace();
			CollabTesterClient.log(sid, sidKey, e.getMessage());
		}
	}

	/**
	 * Upper bound in milliseconds for the random sleep before each poll.
	 */
	public static int MAX_WAIT_TO_WRITE = 10000;
	List<String> contextsSent = new ArrayList<String>();
	List<String> contextsReceived = new ArrayList<String>();
	static int uniqNumber;

	public void startTesting(long lastUpdate) throws Exception {
		for (int loop = 0; loop < maxLoops; loop++) {

			// The abort flag is read once per loop, so an abort takes effect only at the start of
			// the next loop.
			if (CollabTesterClient.abortFlag) {
				throw new CollabTesterClient.CollabTesterClientUserAbortException();
			}

			String url;

			url = host + "/rt_data?action=save&name=" + userName
					+ "&guid=samples_1_1_SampleExercises_Algebra-Sample_1&cid=" + _workerClientId + "&sid=" + sid;

			String chatMsg = String.format("%s %s TEST MESSAGE %d", userName, _workerClientId, loop);

			String wbLocInfo = "{" + "\"type\":\"book\"," + "\"locationString1\":\"cpm06\"," + "\"locationInt1\":16,"
					+ "\"whiteboard\":\"68537\"" + "}";

			// The body is three lines: location JSON, an empty line, then the chat text. Only the
			// exact reply "OK" counts as success.
			String result = CollabTesterClient.postDataToServerAndGetResults(url, String.format("%s\n%s\n%s\n", wbLocInfo, "",
					chatMsg));
			if (!result.equals("OK")) {
				throw new Exception("Could not add chat message: " + result);
			}
			contextsSent.add(chatMsg);

			// Whiteboard commands are not added to contextsSent, so the final verification covers
			// only chat messages.
			int randWbCommands = SbUtilities.getRandomNumber(5);
			for (int i = 0; i < randWbCommands; i++) {
				String[] wbCommand = CollabStressTester.getRandomWhiteboardCommand();
				// http://localhost:8080/collab/whiteboard/wb_save_changes.jsp?client_id=%client_id%&sid=17&command=%command%',
	
				String wbUrl = String.format("%s/collab/whiteboard/wb_save_changes.jsp?client_id=%s&sid=%s&command=%s", host, _workerClientId, sid, wbCommand[0]);
				result = CollabTesterClient.postDataToServerAndGetResults(wbUrl, wbCommand[1]);
				// The reply is read as a number, and 0 is treated as a failed save.
				if (SbUtilities.getInt(result) == 0) {
					throw new Exception("Could not add whiteboard message: " + result);
				}
			}
			
			int MAX_ATTEMPTS = 3;
			int attempts = MAX_ATTEMPTS;
			int count=0;
			int attempt=0;
			boolean hasSentChatItem = false;
			boolean hasWhiteboardChatItem = false;
			// At most 3 polls per loop, each preceded by a random sleep below MAX_WAIT_TO_WRITE.
			// Polling stops early once this loop's chat message is seen.
			for (; attempt < attempts; attempt++) {
				String returnedMsg = String.format("%s: Loop: %d, polls: %d, count: %d",_workerClientId, loop, attempt+1, count);
				
				int rand = SbUtilities.getRandomNumber(MAX_WAIT_TO_WRITE);
				CollabTesterClient.log(sid, sidKey, returnedMsg + ", sleeping: " + rand);
				Thread.sleep(rand);

				url = host + "/rt_data?action=poll&&name="+userName+"&cid=" + _workerClientId + "&sid=" + sid
						+ "&last_updated=" + lastUpdate;

				CollabTesterClient.log(sid, sidKey, returnedMsg + " Calling: "+url);
				result = SbUtilities.getResourceFromWebServer(url);

				CollabSessionClientResponse response = CollabSessionClientResponse
						.createCollabSessionClientFromJson(result);
				if (response != null) {
					lastUpdate = response.getLastUpdate();
					count = response.getContexts() != null?response.getContexts().size():0;
				} else {
					System.out.println("BREAK: JSON PROBLEM: " + result);
				}

				if (count > 0) {
					for (CollabMessageContext context : response.getContexts()) {
						contextsReceived.add(context.getMessage());

						// This is a substring match, so any received message that contains the
						// chat text counts as returned.
						if (context.getMessage().indexOf(chatMsg) > -1) {
							hasSentChatItem = true;
						}
					}
					if (hasSentChatItem)
						break;
				} else {
					System.out.println("Extra poll attempt");
					CollabTesterClient.logDialog(sid, sidKey, _workerClientId,
							"No Data on loop");
				}
			}
			// A missing message is only logged; the loop goes on to the next iteration.
			if (!hasSentChatItem)
				CollabTesterClient.logDialog(sid, sidKey, _workerClientId,
						"Message was not returned: " + chatMsg);
		}
		String url = host + "/rt_data?name=" + userName + "&action=disconnect&guid=" + "&cid=" + _workerClientId
				+ "&sid=" + sid;

		String result = "";
		result = SbUtilities.getResourceFromWebServer(url);

		// Only the first colon-separated field is checked, so both "OK" and "OK:extra" pass.
		String[] parts = result.split(":");
		if (!parts[0].equals("OK")) {
			throw new Exception("Error disconnecting from session: " + result);
		}

		verifyMessagesSentWereReceived();

		CollabTesterClient.log(sid, sidKey, "client testing complete: " + _workerClientId);
	}

	/**
	 * contains() needs an exact match, unlike the substring check used while polling. For example,
	 * sent "bob c1 TEST MESSAGE 0" passes only if that exact string was received. Mismatches are
	 * counted and logged, never thrown.
	 */
	private synchronized void verifyMessagesSentWereReceived() throws Exception {
		Logger logger = LoggerFactory.getLogger(this.getClass());

		try {
			int errorCount = 0;
			for (String s : contextsSent) {
				if (!contextsReceived.contains(s)) {
					logger.info(String.format("\nERROR ERROR: Context not received: %s\n", s));
					errorCount++;
				}
			}
			String msg = String.format("%s %s %s Verification  \nSent: %d  \nReceived: %d\n",
					errorCount > 0 ? "Failed!" : "Success", userName, _workerClientId, contextsSent.size(),
					contextsReceived.size());

			logger.info("\n" + msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
