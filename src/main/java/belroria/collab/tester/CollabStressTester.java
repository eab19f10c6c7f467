/*
 * Runs a load test of the collaboration server from the command line. main reads the host and the
 * session, client and loop counts, then calls startTests. startTests creates one
 * CollabTesterClient per session, or a single one for a named session, and each client starts its
 * own worker threads. The class also keeps a static table of whiteboard commands loaded from a
 * resource and serves random entries from it. It can post a log text to a collection server over
 * HTTP.
 */
package belroria.collab.tester;

import java.io.BufferedReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class CollabStressTester {

	List<CollabTesterClient> tests = new ArrayList<CollabTesterClient>();
	/**
	 * A failed load only prints a stack trace and leaves wbCommands unset, so
	 * getRandomWhiteboardCommand retries the read later.
	 */
	public CollabStressTester() {
		tests.clear();
		
		try {
  	      readInWhiteboardCommands();
  	    } catch (Exception e) {
  	      	e.printStackTrace();
  	    }
  	    
	}

	
	/**
	 * Posts logText as the "log" form parameter and returns true only when the trimmed response
	 * body is exactly OK. Any other body, a null body or a transport error ends in a caught
	 * exception and false.
	 */
	public boolean sendMessageLogToServer(String logText) {
	    try {
	        BufferedReader br = null;
	        
	        
	        String	url =	"http://stress-log.example/collab/collab_stress_process.jsp";
	        
	        PostMethod method = new PostMethod(url);
	        
	        method.addParameter("log", logText);
	        
	        HttpClient client = new HttpClient();
	        
	        try {
	           // Execute the method.
	           int returnCode = client.executeMethod(method);

	           String results = null;
	            
	           // A 501 reply is reported on stderr, but its body is still read and checked like
	           // any other.
	           if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
	              System.err.println("The Post method is not implemented by this URI");
	              // still consume the response body
	              results = method.getResponseBodyAsString();
	            
	           } else {
	              results = method.getResponseBodyAsString();
	           }
	           
	           if(!results.trim().equals("OK")) {
	              throw new Exception("Could not save log: " + results);
	           }
	        } finally {
	           method.releaseConnection();
	           if (br != null) {
	              try {br.close();} catch (Exception fe) {}
	           }
	        }	            

	        return true;
	    } catch (Exception e) {
	        e.printStackTrace();
	        return false;
	    }
    }	

	boolean lookingForEnd = false; 
	public void startTests(String host, int sessions, int clients, int loops, String sessionName) throws Exception {
	    
	    SbLogger.postMessage("Starting Collab Stress Tester: " + " host=" + host + ",num sessions: " + sessions +
	            ", num clients: " + clients + ", sessionName: " + sessionName,"stress_test");
	    
		if(sessionName == null) {
			// Counts sessions down to zero and creates one tester per session, pausing a short
			// random time between them. For example, sessions=3 makes three testers, and 0 or a
			// negative value makes none.
			while(sessions-->0) {
				CollabTesterClient clientTester = new CollabTesterClient(host, clients, loops, sessionName);
                clientTester.stressTestServer();
				Thread.sleep(SbUtilities.getRandomNumber(5));
			}
		} else {
			CollabTesterClient clientTester = new CollabTesterClient(host, clients, loops, sessionName);
            clientTester.stressTestServer();
		}
	}


	/**
	 * Setting the flag on any one tester affects every tester in the JVM, because abortFlag is
	 * static in CollabTesterClient.
	 */
	public void abortTests() {
		if(tests.size() == 0)
			return;

		SbLogger.postMessage("Aborting " + tests.size() + "  running tests ...");
		for(CollabTesterClient test: tests) {
			test.setAbortFlag(true);
		}
		tests.clear();
	}

	/**
	 * Options default to localhost, 10 sessions, 10 clients per session and 100 loops. The session
	 * name passed is null, so every session is created on the server.
	 */
	public static void main(String args[]) {		
		try {
			SbUtilities.addOptions(args);

			// host
            String host = SbUtilities.getOption("http://localhost", "-host");
            
			// num sessions
			int numSessions = SbUtilities.getInt(SbUtilities.getOption("10", "-sessions"));

			// num clients
			int numClients = SbUtilities.getInt(SbUtilities.getOption("10", "-clients"));

			// loops per client
			int numLoops = SbUtilities.getInt(SbUtilities.getOption("100", "-loops"));

            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

			Thread exitMonitor = new Thread() {
		          public void run() {
		              for(;;) {
				        try { Thread.sleep(1000); } catch (Exception e) { e.printStackTrace(); };
		              }
		          }
		    };
		    exitMonitor.setDaemon(true);

		    Runtime.getRuntime().addShutdownHook(new Thread() {
		          public void run() {
		        	  System.out.println("Collab Stress Test Exiting");
		          }
		    });				    
			
			
		    // start testing
		    new CollabStressTester().startTests(host, numSessions, numClients, numLoops, null);			

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	static List<String[]> wbCommands = null;
    /**
     * Each resource line is split on '|' into a two-element record of its first and second fields.
     * wbCommands is assigned only after the resource has been read.
     */
    private static void readInWhiteboardCommands() throws SbException {
    
      String resourceName = "whiteboard_commands.txt";

      try {
        String text = SbUtilities.getResource(resourceName, "./", CollabTesterClientWorker.class);
        SbStringList sbl = new SbStringList();
        sbl.addElements(text, "\n");

        String rows[] = sbl.getArray();
        wbCommands = new ArrayList<String[]>();
        for (String r: rows) {
          String rec[] = {SbUtilities.getToken(r,1,"|"),SbUtilities.getToken(r,2,"|")};
          wbCommands.add(rec);
        }
      } catch (SbException e) {
        throw e;
      }  
    }
    
    static String[] getRandomWhiteboardCommand() throws Exception {
      try {
        // Loads the table on first use if the constructor's read failed or no tester was ever
        // built.
        if(wbCommands == null)
          readInWhiteboardCommands();
        int rand = SbUtilities.getRandomNumber(wbCommands.size());
        String toUse[] = wbCommands.get(rand);
        
        return toUse;
      } catch (Exception e) {
        throw e;
      }
    }
	
}
