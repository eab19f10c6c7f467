/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree.
 *
 * Named data sources come from the sb settings (SbOptions, the file named by system property sb.config):
 *   sb.datasource.url, .user, .password, .driver (default com.mysql.jdbc.Driver)  -- for every name
 *   sb.datasource.<name>.url etc. -- for one name, where <name> has every character that is not
 *   a letter or digit replaced by '_' (so "Belroria, Testing" is "Belroria__Testing").
 * The pool setting removeAbandonedTimeout (300 s) uses the same scheme. */
package sb.datasource;

import java.util.HashMap;
import java.util.Map;

import sb.util.SbException;
import sb.util.SbOptions;

public class DataSourceManager {

	static final String PREFIX = "sb.datasource.";
	static final String DEFAULT_DRIVER = "com.mysql.jdbc.Driver";

	private static DataSourceManager __instance;

	private final Map<String, DataSource> _sources = new HashMap<String, DataSource>();

	private DataSourceManager() {
	}

	public static synchronized DataSourceManager getInstance() {
		if (__instance == null)
			__instance = new DataSourceManager();
		return __instance;
	}

	/** The data source of that name, made once from the sb settings. */
	public synchronized DataSource getDataSource(String name) throws SbException {
		if (name == null || name.trim().length() == 0)
			throw new SbException("No data source name given");
		DataSource ds = _sources.get(name);
		if (ds == null) {
			String url = setting(name, "url", null);
			if (url == null || url.trim().length() == 0)
				throw new SbException("Data source '" + name + "' has no JDBC url: set " + PREFIX + "url or "
						+ PREFIX + settingName(name) + ".url in the sb settings file (system property sb.config)");
			DataSourceInfo info = new DataSourceInfo(name, url.trim(), setting(name, "user", null),
					setting(name, "password", null), setting(name, "driver", DEFAULT_DRIVER));
			ds = new DataSource(info);
			_sources.put(name, ds);
		}
		return ds;
	}

	/** The name as it appears in setting keys: every non-alphanumeric character becomes '_'. */
	static String settingName(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append((c < 128 && Character.isLetterOrDigit(c)) ? c : '_');
		}
		return sb.toString();
	}

	/** sb.datasource.<name>.<key>, else sb.datasource.<key>, else dflt. */
	static String setting(String name, String key, String dflt) {
		SbOptions opts = SbOptions.getInstance();
		String v = opts.getProperty(PREFIX + settingName(name) + "." + key, null);
		if (v == null)
			v = opts.getProperty(PREFIX + key, dflt);
		return v;
	}
}
