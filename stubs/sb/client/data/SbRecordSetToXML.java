/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree.
 * No client of this XML is in the tree, so the shape is a plain one:
 *   <recordset name="..."><row><COLNAME>value</COLNAME>...</row>...</recordset>
 * Column names are made into XML names (other characters become '_'); SQL NULL is an empty element. */
package sb.client.data;

public class SbRecordSetToXML {

	private SbRecordSetToXML() {
	}

	public static String toXML(SbRecordSet rs) {
		int n = rs.getColumnCount();
		String[] tags = new String[n];
		for (int i = 0; i < n; i++)
			tags[i] = xmlName(rs.getColumnName(i));
		StringBuilder sb = new StringBuilder();
		sb.append("<recordset name=\"").append(escape(rs.getName())).append("\">");
		for (int r = 0; r < rs.getTotalRowCount(); r++) {
			SbRecordSetRow row = rs.getRow(r);
			sb.append("<row>");
			for (int i = 0; i < n; i++) {
				String v = row.stringAt(i);
				if (v == null)
					sb.append('<').append(tags[i]).append("/>");
				else
					sb.append('<').append(tags[i]).append('>').append(escape(v)).append("</").append(tags[i]).append('>');
			}
			sb.append("</row>");
		}
		sb.append("</recordset>");
		return sb.toString();
	}

	/** Escapes markup characters and drops characters XML 1.0 does not allow. */
	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				if (c >= 0x20 || c == '\t' || c == '\n' || c == '\r')
					if (c != 0xFFFE && c != 0xFFFF)
						sb.append(c);
			}
		}
		return sb.toString();
	}

	/** A column name as an element name: letters, digits, '_', '-', '.'; never starting with a digit, '-' or '.'. */
	static String xmlName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			sb.append(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' ? c : '_');
		}
		if (sb.length() == 0 || !(Character.isLetter(sb.charAt(0)) || sb.charAt(0) == '_'))
			sb.insert(0, '_');
		return sb.toString();
	}
}
