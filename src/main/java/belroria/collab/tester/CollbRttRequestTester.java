/*
 * Polls the status page of one RTT request at random intervals below 15 seconds until the server
 * reports READY or ABORTED, printing each status it sees in between. Each reply is trimmed and
 * split on "|" into a command token and a data token. A reply with no data token throws, which
 * ends monitoring. No abort flag is checked.
 */
package belroria.collab.tester;

import sb.util.SbUtilities;

class CollbRttRequestTester extends Thread {
	int WAIT_TIME = 1000*15;
	String url;
	int requestId;
	
	public CollbRttRequestTester(String host, int requestId) {
		this.requestId = requestId;
		this.url = String.format("%s/collab/tutor_connection/_get_rtt_request_status.jsp?rtt_request=%d", host, requestId);
	}
	
	public void run() {
		System.out.println("Monitoring RTT request: " + requestId);
		try {
			while(true) {
				
				int wait = SbUtilities.getRandomNumber(WAIT_TIME);
				Thread.sleep(wait);
				
				String result = CollabTesterClient.getUrlResults(url);
				result = result.trim();
				
				// For example, the reply "READY|x" yields cmd READY and data x.
				String cmd = SbUtilities.getToken(result, 1, "|");
				String data = SbUtilities.getToken(result, 2, "|");
				if(data == null)
					throw new Exception("INVALID RTT STATUS REQUEST RETURN VALUE: " + result);
				
				if(cmd.equals("READY")) {
					System.out.println(String.format("RTT request %d ready: %s", requestId, data));
					break;
				}
				else if(cmd.equals("ABORTED")) {
					System.out.println(String.format("RTT request %s aborted: %s", requestId, data));
					break;
				}
				else
					System.out.println(String.format("RTT request %s status: %s=%s", requestId, cmd, data));
			}
			
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Exiting Monitoring RTT request: " + requestId);
	}
}
