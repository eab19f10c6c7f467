/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree.
 * It holds the sb settings: the properties file named by the system property "sb.config",
 * or "sb.properties" in the sb home folder handed to getNewInstance(sbHome). */
package sb.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class SbOptions {

	private static SbOptions __instance;

	private final Properties _props = new Properties();

	private SbOptions(String configFile) {
		if (configFile == null)
			return;
		try {
			InputStream in = new FileInputStream(configFile);
			try {
				_props.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			System.err.println("sb: could not read settings " + configFile + ": " + e);
		}
	}

	public static synchronized SbOptions getNewInstance() {
		__instance = new SbOptions(System.getProperty("sb.config"));
		return __instance;
	}

	public static synchronized SbOptions getNewInstance(String sbHome) {
		String home = sbHome.startsWith("file:") ? sbHome.substring(5) : sbHome;
		__instance = new SbOptions(new File(home, "sb.properties").getPath());
		return __instance;
	}

	public static synchronized SbOptions getInstance() {
		if (__instance == null)
			getNewInstance();
		return __instance;
	}

	/** Command-line arguments given as -name=value override the settings. */
	public void setOptions(String[] args) {
		for (String a : args) {
			int eq = a.indexOf('=');
			if (a.startsWith("-") && eq > 1)
				_props.setProperty(a.substring(1, eq), a.substring(eq + 1));
		}
	}

	/** A setting of the sb library, or dflt. */
	public String getProperty(String key, String dflt) {
		return _props.getProperty(key, dflt);
	}
}
