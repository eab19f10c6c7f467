/*
 * Creates or joins one collaboration session on the test server and starts a set number of
 * CollabTesterClientWorker threads against it. It also provides static HTTP GET/POST and logging
 * helpers. All instances share one multi-threaded connection manager, a static user-name counter
 * and a static abort flag.
 */
package belroria.collab.tester;

import belroria.BelroRiaException;

import java.io.BufferedReader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

public class CollabTesterClient {
	String host;
	int sid;
	String sidKey;
	String clientId = "tester_" + System.currentTimeMillis();
	int maxLoops;
	int numClients;
	
	/**
	 * Static, so setAbortFlag called on any instance changes the value for every instance.
	 */
	public static boolean abortFlag = false;
	
	String session;
	
	static MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
	
	public CollabTesterClient(String host, int numClients, int loops, String session) {				
		this.host = host;
		this.numClients = numClients;
		this.maxLoops = loops;
		
		// An empty session string is treated like null, so main's default of "" leads to a new
		// session being created.
		this.session = (session != null && session.length() > 0 ? session : null);
	}
	
	public void setAbortFlag(boolean f) {
		abortFlag = f;
	}
	
	static int __clientNameCounter = 0;
	
	public void stressTestServer() throws Exception {
		
		String user = newUserName();

		if(session == null) {
		    // The ask reply is split on ':'. It must start with OK, and fields 2 and 3 give the
		    // sid and key; for example, "OK:c:42:k" yields sid 42 and sidKey "k".
		    String url = host + "/rt_data?name=" + user + "&action=ask&guid=cpm06_1_1-3_Homework_1-25a_16";
		    String result = "";
			result = getUrlResults(url);
			
		    String parts[] = result.split(":");
		    
		    if(!parts[0].equals("OK"))
		    	throw new Exception("Error creating session: " + result);
		    sid = SbUtilities.getInt(parts[2]);
		    sidKey = parts[3];	
		    
		    log(sid, sidKey,"New session created!");
		} else {
			// A given session must have exactly two ':' fields, with the sid first and the key
			// second. For example, "42:k" yields sid 42 and sidKey "k".
			String parts[] = session.split(":");
			if(parts.length != 2)
				throw new BelroRiaException("session must in the form sidKey:sid");
			
			sidKey = parts[1];
			sid = SbUtilities.getInt(parts[0]);
		}

		// Workers are started but not joined, so this method returns while they are still running.
		for(int client = 0; client < numClients; client++) {
			new CollabTesterClientWorker(sid, sidKey, host, newUserName(), maxLoops).start();					    				
		}		

	}
	
	/**
	 * The counter is static, so names run Tester_0, Tester_1 and so on across all testers. Each
	 * tester's own user takes a number before its workers take theirs.
	 */
	private synchronized String newUserName() {
		return "Tester_" + __clientNameCounter++;
	}
	
	

	/**
	 * Static and synchronized on the class, so only one GET or POST from any thread runs at a
	 * time. The body is returned whatever the status code; a 501 is only noted on stderr.
	 */
	public static synchronized String getUrlResults(String url) throws Exception {
	  BufferedReader br = null;
		
	  GetMethod method = new GetMethod(url);
	  
	  @SuppressWarnings("deprecation")
	  HttpClient client = new HttpClient(connectionManager);
	  
      try {
          // Execute the method.
          int returnCode = client.executeMethod(method);

          String results = null;
           
          if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
             System.err.println("The GET method is not implemented by this URI");
             // still consume the response body
             results = method.getResponseBodyAsString();
           
          } else {
             results = method.getResponseBodyAsString();
          }

          return results;
       } finally {
          // Release the connection.
          method.releaseConnection();
          if (br != null) {
            try {br.close();} catch (Exception fe) {}
          }
       }	     
	}	
	
	
	/**
	 * Sends data as the raw request body rather than as form parameters. It returns the body the
	 * same way getUrlResults does and holds the same class lock.
	 */
	public static synchronized String postDataToServerAndGetResults(String url, String data) throws Exception {
	    BufferedReader br = null;
	    
	    
	    
	    PostMethod method = new PostMethod(url);

	    method.setRequestBody(data);
	    
	    
	    @SuppressWarnings("deprecation")
	    HttpClient client = new HttpClient(connectionManager);

	    try {
	        // Execute the method.
	        int returnCode = client.executeMethod(method);

	        String results = null;
	         
	        if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
	           System.err.println("The Post method is not implemented by this URI");
	           // still consume the response body
	           results = method.getResponseBodyAsString();
	           
	        } else {
	            results = method.getResponseBodyAsString();
	            

	        }

	        return results;
	     } finally {
	        // Release the connection.
	        method.releaseConnection();
	        if (br != null) {
	           try {br.close();} catch (Exception fe) {}
	        }
	     }	     

	}
	
	public static synchronized void log(int sid, String sidKey, String msg) {
	    SbLogger.postMessage(sid + ", " + sidKey + ": " + msg,"stress_test");
	}

	/**
	 * Writes client id, sid, key and text on one line, and unlike log passes no category.
	 */
	public static synchronized void logDialog(int sid, String sidKey, String cid, String msg) {
	    SbLogger.postMessage(String.format("%s %d %s %s\n",cid,sid,sidKey,msg));
	}
	
	/**
	 * Runs one tester with one worker and one loop. A non-empty -session option joins that session
	 * instead of creating a new one.
	 */
	public static void main(String args[]) {
		try {
		    
			SbUtilities.addOptions(args);
		    String server = SbUtilities.getOption("http://tutor-server.example", "-host");
		    
			SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
			CollabTesterClient client = new CollabTesterClient(server, 1,1, SbUtilities.getOption("", "-session")); 
			client.stressTestServer();					
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	
	@SuppressWarnings("serial")
    public static class CollabTesterClientUserAbortException extends Exception {
	
	
	    public CollabTesterClientUserAbortException() {
			super("User request test abort ...");
		}
	}
}
