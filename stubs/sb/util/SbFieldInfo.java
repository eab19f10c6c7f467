/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Column definitions of a record set, read from text such as
 * "<NAME=DATE|Type=TextField><Name=X|Type=TextField>": one &lt;...&gt; group per column,
 * attributes separated by '|', keys in any case. The Name attribute is the column name.
 */
public class SbFieldInfo {

	private final List<String> _names = new ArrayList<String>();

	public SbFieldInfo(String def) {
		if (def == null)
			return;
		int start = 0;
		int open;
		while ((open = def.indexOf('<', start)) >= 0) {
			int close = def.indexOf('>', open + 1);
			if (close < 0)
				close = def.length();
			String name = null;
			String[] parts = def.substring(open + 1, close).split("\\|");
			for (int i = 0; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase("name"))
					name = parts[i].substring(eq + 1).trim();
			}
			if (name != null)
				_names.add(name);
			start = close + 1;
		}
	}

	/** Number of columns defined. */
	public int getFieldCount() {
		return _names.size();
	}

	/** Name of column i (0-based). */
	public String getFieldName(int i) {
		return _names.get(i);
	}
}
