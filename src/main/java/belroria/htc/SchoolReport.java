/*
 * Declares a report type built from a string id.
 */
package belroria.htc;

public class SchoolReport {
	
	String _id;
	
	public SchoolReport(String id) {
		String sql = "SELECT * FROM app_user";
	}

}
