/*
 * Polls the MySQL process list on a background thread and reports statements that have run longer
 * than a threshold. The constructor stores the settings and starts the thread at once. run calls
 * collectProcessInfo and then sleeps for the interval, with no exit. Each pass keeps non-sleeping
 * processes that have a state and a time above the threshold, then either inserts them into
 * HA_DB_LOG or prints them as a table, depending on the output type.
 */
package belroria.dbmon;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sb.util.SbUtilities;

/** Monitor MySql Database to gather information about problem queries, i.e. too long
 *    of queries.
 *
 */
public class MySqlDbMonitor extends Thread {
	
	/**
	 * Pause between passes in milliseconds, as handed to Thread.sleep.
	 */
	int interval;
	/**
	 * Seconds a process must exceed to be reported. The constructor always overwrites this
	 * default.
	 */
	int _minTimeExecuting=5;
	/**
	 * Only exactly "db" selects database logging. Any other value prints to standard output.
	 */
	String outputType;
	
	public MySqlDbMonitor(int interval, int minTime, String outputType) {
		this.interval = interval;
		this._minTimeExecuting = minTime;
		this.outputType = outputType;
		// Polling begins as soon as the object is constructed, so callers must not call start
		// again.
		start();
	}
	
	@Override
	public synchronized void start() {
		System.out.println("Staring Db Monitor with interval: " + interval + ", writting to: " + outputType);
		super.start();
	}
	
	@Override
	public void run() {
		while(true) {
			try {
				collectProcessInfo();
			} catch(Exception e) {
				e.printStackTrace();
			}
			try {
				// An interrupt is only printed and the loop continues, so interrupting does not
				// stop the monitor.
				sleep(interval);
			} catch(InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	

	private void collectProcessInfo() throws Exception {
	
		Connection conn = HMConnectionPool.getConnection();
		try {
			Statement stmt = conn.createStatement();
			
			ResultSet rs = stmt.executeQuery("SHOW PROCESSLIST");
			List<ProcessInfo> processes = new ArrayList<ProcessInfo>();
			while(rs.next()) {
				
				ProcessInfo pi = new ProcessInfo(rs.getInt("id"), rs.getString("user"), rs.getString("host"), 
						rs.getString("db"), rs.getString("command"), rs.getInt("time"), rs.getString("state"), rs.getString("info"));
				
				// skip all sleep processes - not interested
				if(pi.command.equalsIgnoreCase("sleep"))
					continue;
				
				// skip processes without a state
				if(pi.state == null)
					continue;
			
				// Strictly greater: with the default 5, a query that has run exactly 5 seconds is
				// not kept.
				if(pi.time > _minTimeExecuting) {
					processes.add(pi);
				}
			}
			// Nothing is written or printed when no process qualifies.
			if(processes.size() > 0) {
				if(outputType.equals("db")) {
					insertIntoDb(conn, processes);
				} else {
					printProcessInfo(processes);
				}
			}
		} finally {
			SqlUtilities.releaseResources(null, null, conn);
		}
	}

	private void insertIntoDb(Connection conn, List<ProcessInfo> processes) throws Exception  {
		
		PreparedStatement ps = null;
		try {
			String sql="insert into HA_DB_LOG(id,time,name,command,state,info,log_date)" +
					"values(?,?,?,?,?,?,now())";
			
			ps = conn.prepareStatement(sql);

			for(ProcessInfo pi: processes) {
				ps.setInt(1,pi.id);
				ps.setInt(2,pi.time);
				// The process user goes into the name column, and log_date is filled by the
				// server's now().
				ps.setString(3, pi.user);
				ps.setString(4, pi.command);
				ps.setString(5,pi.state);
				ps.setString(6,pi.info);
				// Each process is inserted by its own executeUpdate. A count other than one is
				// only logged, and the loop goes on.
				int cnt = ps.executeUpdate();
				if(cnt != 1)
					System.out.println("Could not insert HA_DB_LOG record: " + ps);				
			}
		} finally {
			SqlUtilities.releaseResources(null, ps, null);
		}
		
	}
	
	private void printProcessInfo(List<ProcessInfo> processes) {

		System.out.println("--Process List: " + getTimeStamp());
		System.out.println(String.format("%5s\t%5s\t%10s\t%10s\t%20s\t%s", "Id","Time","Name","Command","State","Info"));
		System.out.println("--------------------------------------");
		for(ProcessInfo pi: processes) {
			// Newlines in the query text become spaces, so each process stays on one output line.
			System.out.println(String.format("%5d\t%5d\t%10s\t%10s\t%20s\t%s", 
								pi.id, pi.time, pi.user, pi.command, pi.state, SbUtilities.replaceSubString(pi.info,"\n"," ")));
		}
		System.out.println("---------------\n\n");
	
	}
	
	DateFormat _format = new SimpleDateFormat("HH:mm:ss");
	private String getTimeStamp() {
		return _format.format(new Date());
	}
	
	
	public static void main( String args[])  {
	
		SbUtilities.addOptions(args);
		// With no arguments at all, only the usage line is printed and the program exits.
		if(args.length == 0) {
			System.out.println("usage: MySqlDbMonitor interval=1000 type=db min_time=5");
			System.exit(0);
		}
		int interval = SbUtilities.getInt(SbUtilities.getOption("3000",  "interval"));
		int minTime = SbUtilities.getInt(SbUtilities.getOption("5",  "min_time"));
		String outputType = SbUtilities.getOption("db", "type");
		
		// The thread inherits the non-daemon status of the main thread, so the JVM keeps running
		// after main returns.
		new MySqlDbMonitor(interval, minTime, outputType);
	}
}
