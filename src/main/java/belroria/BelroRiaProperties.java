/*
 * Keeps one process-wide settings object loaded from a properties file and serves string settings
 * from it. The first getInstance call loads the file named by the belroria.properties system
 * property, or DEFAULT_FILE if that is unset. getNewInstance replaces the shared object with one
 * read from the given file. Every getter goes through getProperty, which replaces ${name}
 * references with system property values.
 */
package belroria;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.util.SbException;

/**
 * The settings of one Belroria instance, read from one properties file: the
 * servlet init-param PropertyFile (see BelroRiaServlet), or for the command
 * line tools the file named by the system property belroria.properties.
 * 
 * A value may name a system property as ${name} (for example ${user.dir}).
 */
public class BelroRiaProperties {

	static final String DEFAULT_FILE = "src/main/webapp/WEB-INF/belroria.properties";

	/**
	 * Shared object, read and replaced only inside the synchronized static methods.
	 */
	private static BelroRiaProperties __instance;

	Properties _props = new Properties();
	String _propertyFile;

	private BelroRiaProperties(String propertyFile) throws BelroRiaException {
		_propertyFile = propertyFile;
		try {
			InputStream in = new FileInputStream(propertyFile);
			try {
				_props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure to open or parse the file, including a missing file, is wrapped with the
			// file name in the message.
			throw new BelroRiaException(e, "Could not read property file: " + propertyFile);
		}
	}

	/**
	 * Replaces any existing instance, so later getInstance calls see the new file.
	 */
	public static synchronized BelroRiaProperties getNewInstance(String propertyFile) throws BelroRiaException {
		__instance = new BelroRiaProperties(propertyFile);
		return __instance;
	}

	public static synchronized BelroRiaProperties getInstance() {
		if (__instance == null) {
			try {
				getNewInstance(System.getProperty("belroria.properties", DEFAULT_FILE));
			} catch (BelroRiaException e) {
				// A failed lazy load is rethrown unchecked so callers need not declare it;
				// __instance stays null, so the next call tries to load again.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		return __instance;
	}

	public Properties getPropertiesObject() {
		return _props;
	}

	public String getPropertyFileName() {
		return _propertyFile;
	}

	static final Pattern SYSTEM_PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

	public String getProperty(String key, String dflt) {
		String v = _props.getProperty(key);
		if (v == null)
			return dflt;
		// Example: with user.dir set to /srv, ' ${user.dir}/etc ' is trimmed and becomes
		// '/srv/etc'. An unset system property becomes an empty string. The default is returned
		// without substitution.
		Matcher m = SYSTEM_PROPERTY.matcher(v.trim());
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
		m.appendTail(sb);
		return sb.toString();
	}

	public int getPropertyInt(String key, String dflt) {
		// Throws NumberFormatException if the value is not an integer, and also when the key is
		// absent and the default is null.
		return Integer.parseInt(getProperty(key, dflt));
	}

	/** The data source this instance uses (by name, from the sb data sources) */
	public DataSource getDataSourceObject() throws SbException {
		// Looks the data source up by the DataSource setting, which defaults to Belroria.
		return DataSourceManager.getInstance().getDataSource(getDataSource());
	}

	public String getDataSource() {
		return getProperty("DataSource", "Belroria");
	}

	public String getSbHome() {
		return getProperty("SbHome", null);
	}

	public String getBelroRiaHome() {
		return getProperty("BelroRiaHome", null);
	}

	public String getBelroRiaWebBase() {
		return getProperty("BelroRiaWebBase", null);
	}

	public String getBelroRiaHomeURI() {
		return getProperty("BelroRiaHomeURI", null);
	}

	public String getSoulutionImageDir() {
		return getProperty("SoulutionImageDir", null);
	}

	public String getSoulutionImageURI() {
		return getProperty("SoulutionImageURI", null);
	}

	public String getStaticDir() {
		return getProperty("StaticDir", null);
	}

	public String getStaticSolutionsDir() {
		return getProperty("StaticSolutionsDir", null);
	}

	public String getStaticBookIndexesDir() {
		return getProperty("StaticBookIndexesDir", null);
	}

	public String getStaticBookIndexesNonJsDir() {
		return getProperty("StaticBookIndexesNonJsDir", null);
	}

	public String getStaticLibraryDir() {
		return getProperty("StaticLibraryDir", null);
	}

	public String getStaticTestsDir() {
		return getProperty("StaticTestsDir", null);
	}

	public String getTempDirectory() {
		return getProperty("TempDirectory", null);
	}

	public String getTextIndexDirectory() {
		return getProperty("TextIndexDirectory", null);
	}

	public String getBookIndexDir() {
		return getProperty("BookIndexDir", null);
	}

	public String getCollabResourceDir() {
		return getProperty("CollabResourceDir", null);
	}

	public String getVelocityTemplateDir() {
		return getProperty("velocity.template.dir", null);
	}

	public String getDefaultBelroriaTutorTemplate() {
		return getProperty("DefaultBelroriaTutorTemplate", "template");
	}

	public String getDefaultBelroriaTutorProblemStatement() {
		return getProperty("DefaultBelroriaTutorProblemStatement", null);
	}

	public String getDefaultTutorVelocityTemplate() {
		return getProperty("DefaultTutorVelocityTemplate", null);
	}
}
