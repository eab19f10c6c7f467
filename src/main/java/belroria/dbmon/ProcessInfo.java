/*
 * Carries one process row's id, user, host, database, command, time, state and info, set once in
 * the constructor.
 */
package belroria.dbmon;

/** One row of the database's SHOW PROCESSLIST. */
public class ProcessInfo {
	int id;
	String user;
	String host;
	String db;
	String command;
	int time;
	String state;
	String info;

	public ProcessInfo(int id, String user, String host, String db, String command, int time, String state, String info) {
		this.id = id;
		this.user = user;
		this.host = host;
		this.db = db;
		this.command = command;
		this.time = time;
		this.state = state;
		this.info = info;
	}
}
