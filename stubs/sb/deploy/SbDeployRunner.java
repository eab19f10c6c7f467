/* Stand-in for the maker's sb server (its deploy and timer framework, not served anywhere): a short
 * example that does the framework's part for one plug-in, written from the plug-ins in belroria.action. */
package sb.deploy;

import java.lang.reflect.Method;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetUpdateHandlerDefaultImpl;
import sb.datasource.DataSourceManager;
import sb.server.SbDBConnection;
import sb.timer.TimerAction;
import sb.util.SbException;

/**
 * Runs a deploy action the way the sb server does when a record set is submitted:
 * <pre>  SbDeployRunner &lt;action class&gt; &lt;table&gt; &lt;key column&gt; &lt;select&gt;</pre>
 * reads the record set (a select without rows stands for the entry form of a new record: one
 * empty row), hands it to the action's processAction(SbDeployObject, SbRecordSet), and when that
 * answers true writes the rows it changed back to the table, then prints the action's message
 * and the rows. A timer action (sb.timer.TimerAction) gets handleEvent(null), as the timer does:
 * <pre>  SbDeployRunner &lt;timer action class&gt;</pre>
 * The data source is "Belroria" (sb.datasource.* settings).
 */
public class SbDeployRunner {

	public static void main(String[] args) throws Exception {
		Object action = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		if (action instanceof TimerAction) {
			((TimerAction) action).handleEvent(null);
			System.out.println("timer action " + args[0] + ": " + message(action));
			return;
		}
		final SbDBConnection conn = DataSourceManager.getInstance().getDataSource("Belroria").getSbDBConnection();
		SbRecordSet rs = conn.createRecordSet(args[1], args[3]);
		rs.getColumn(args[2]).setIsKey();
		if (rs.getTotalRowCount() == 0)
			rs.addRow(new SbRecordSetRow(rs));
		Method process = action.getClass().getMethod("processAction", SbDeployObject.class, SbRecordSet.class);
		boolean ok = ((Boolean) process.invoke(action, new SbDeployObject(), rs)).booleanValue();
		if (ok) {
			rs.saveData(new SbRecordSetUpdateHandlerDefaultImpl(rs, args[1]) {
				public boolean sendToServer(String sql) throws SbException {
					System.out.println(sql);
					return conn.createQuery("deploy").executeUpdate(sql) > 0;
				}
			});
		}
		System.out.println("deploy action " + args[0] + ": " + (ok ? "done" : "refused") + ", message: " + message(action));
		for (int i = 0; i < rs.getTotalRowCount(); i++)
			System.out.println(rs.getRow(i));
	}

	private static Object message(Object action) throws Exception {
		return action.getClass().getMethod("getMessage").invoke(action);
	}
}
