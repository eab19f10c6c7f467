/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.datasource;

/** The JDBC settings of a named data source (see DataSourceManager for where they come from). */
public class DataSourceInfo {

	private final String _name;
	private final String _url;
	private final String _user;
	private final String _password;
	private final String _driver;

	DataSourceInfo(String name, String url, String user, String password, String driver) {
		_name = name;
		_url = url;
		_user = user;
		_password = password;
		_driver = driver;
	}

	public String getName() {
		return _name;
	}

	public String getURL() {
		return _url;
	}

	public String getUser() {
		return _user;
	}

	public String getPassword() {
		return _password;
	}

	public String getDriver() {
		return _driver;
	}

	@Override
	public String toString() {
		return _name + " (" + _url + ", user " + _user + ")";
	}
}
