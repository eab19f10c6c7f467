package belroria.collab.tester;

import belroria.ProblemID;
import belroria.collab.MessageContextLocationFactory;
import belroria.collab.MessageContextLocationImplSolution;
import belroria.util.TestIdGenerator;

import java.net.URLEncoder;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

/**
 * Create multiple RTT requests and monitor their status
 */
public class CollabTesterRttRequest {
	String host;
	int sid;
	String sidKey;
	String clientId;
	int numClients;
	public static boolean abortFlag=false;
	String session ;

	public CollabTesterRttRequest(String server, int numClients) throws Exception {
		
		this.clientId = "tester_"+System.currentTimeMillis();
		
		this.host = server;
		this.numClients = numClients;
	}

	public void setAbortFlag(boolean flag) {
		abortFlag = flag;
	}

	static int __clientNameCounter;
	int WAIT_BETWEEN_CLIENTS = 1000*30;
	
	int maxSpecialCodeLoop = 3;
	/**
	 * Codes cycle through code_0 to code_3: the value is used, then incremented, and reset to 0
	 * once it exceeds 3 (3 gives code_3, the counter becomes 4, and it resets to 0).
	 */
	int specialCodeLoop = 0;
	
	/**
	 * Entries are already URL-encoded (%20) because they go into the URL without further encoding.
	 */
	String [] categories = {
		"Geometry", "Calculus", "Pre-Algebra", "Algebra%201", "Algebra%202"
	};
	
	public void stressTestServer() throws Exception {

		while (numClients-- > 0) {
			String user = newUserName();
			String specialCode = "code_"+specialCodeLoop++;
			if(specialCodeLoop > maxSpecialCodeLoop)
				specialCodeLoop = 0;
			
			String spid = TestIdGenerator.getInstance().getProblemIndex();
			ProblemID pid = new ProblemID(spid);
			String book = pid.getBook();
			String category = categories[SbUtilities.getRandomNumber(categories.length-1)];
			
			
			MessageContextLocationImplSolution locationInfo = new MessageContextLocationImplSolution(spid, -1);
			
			// http://localhost:8082/rt_data?action=request_rtt&category=Algebra%201&book_title=Algebra:&name=aaatest&cid=client11568&location=sample
			String url = String.format("%s/rt_data?special_code=%s&action=request_rtt&category=%s&book_title=%s:&name=%s&location=%s", host, specialCode, category, book,user,
					URLEncoder.encode(MessageContextLocationFactory.getJson(locationInfo), "UTF-8"));
			String result = "";

			result = CollabTesterClient.getUrlResults(url);
			
			// OK:requests_positions:rtt-request_id
			String [] parts = result.split(":");
			// The reply must be exactly "OK:position:id" in three fields; the third field is
			// parsed as the request id.
			if(parts.length != 3 || !parts[0].equals("OK")) {
				throw new Exception("COULD NOT CREATE REQUEST");
			}
			
			int requestId = SbUtilities.getInt(parts[2]);
			
			new CollbRttRequestTester(host,requestId).start();
		}
	}

	/**
	 * The static counter gives each name a new number, e.g. RttTester_0, then RttTester_1.
	 */
	private synchronized String newUserName() {
		return "RttTester_" + __clientNameCounter++;
	}

	public static void main(String args[]) {
		try {
			String server = "http://localhost:8082";
			
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

			SbUtilities.addOptions(args);
			String host = SbUtilities.getOption("http://localhost","-host");
			int numClients = SbUtilities.getInt(SbUtilities.getOption("10", "-clients"));

			CollabTesterRttRequest collabTester = new CollabTesterRttRequest(host, numClients);
			collabTester.stressTestServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
