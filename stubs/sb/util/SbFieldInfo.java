/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Column definitions of a record set, read from text such as
 * "<NAME=DATE|Type=TextField><Name=X|Type=TextField>": one &lt;...&gt; group per column,
 * attributes separated by '|', keys in any case. The Name attribute is the column name.
 */
public class SbFieldInfo {

	private final List<Map<String, String>> _fields = new ArrayList<Map<String, String>>();

	public SbFieldInfo(String def) {
		if (def == null)
			return;
		int start = 0;
		int open;
		while ((open = def.indexOf('<', start)) >= 0) {
			int close = def.indexOf('>', open + 1);
			if (close < 0)
				close = def.length();
			Map<String, String> attrs = new LinkedHashMap<String, String>();
			String[] parts = def.substring(open + 1, close).split("\\|");
			for (int i = 0; i < parts.length; i++) {
				int eq = parts[i].indexOf('=');
				if (eq > 0)
					attrs.put(parts[i].substring(0, eq).trim().toLowerCase(), parts[i].substring(eq + 1).trim());
			}
			if (attrs.containsKey("name"))
				_fields.add(attrs);
			start = close + 1;
		}
	}

	/** Number of columns defined. */
	public int getFieldCount() {
		return _fields.size();
	}

	/** Name of column i (0-based). */
	public String getFieldName(int i) {
		return _fields.get(i).get("name");
	}

	/** Type of column i (e.g. "TextField"), or null when not given. */
	public String getFieldType(int i) {
		return _fields.get(i).get("type");
	}

	/** Any attribute of column i by key (case ignored), or null. */
	public String getFieldAttribute(int i, String key) {
		return _fields.get(i).get(key.toLowerCase());
	}

	/** The column names in order. */
	public SbStringList getFieldNames() {
		SbStringList list = new SbStringList();
		for (int i = 0; i < _fields.size(); i++)
			list.addElement(getFieldName(i));
		return list;
	}
}
