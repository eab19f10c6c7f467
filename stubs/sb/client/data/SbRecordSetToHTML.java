/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.client.data;

/** A record set as an HTML table: a header row of column names, then one row per record. */
public class SbRecordSetToHTML {

	private SbRecordSetToHTML() {
	}

	public static String toHTML(SbRecordSet rs) {
		return table(rs, null);
	}

	/** The same table with the query as its caption (used for mailed statistics). */
	public static String toHTMLTransform(SbRecordSet rs, String query) {
		return table(rs, query);
	}

	private static String table(SbRecordSet rs, String caption) {
		StringBuilder sb = new StringBuilder();
		sb.append("<table border=\"1\" cellspacing=\"0\" cellpadding=\"3\">\n");
		if (caption != null)
			sb.append("<caption>").append(SbRecordSetToXML.escape(caption)).append("</caption>\n");
		sb.append("<tr>");
		for (int i = 0; i < rs.getColumnCount(); i++)
			sb.append("<th>").append(SbRecordSetToXML.escape(rs.getColumnName(i))).append("</th>");
		sb.append("</tr>\n");
		for (int r = 0; r < rs.getTotalRowCount(); r++) {
			SbRecordSetRow row = rs.getRow(r);
			sb.append("<tr>");
			for (int i = 0; i < rs.getColumnCount(); i++) {
				String v = row.stringAt(i);
				sb.append("<td>").append(v == null || v.length() == 0 ? "&nbsp;" : SbRecordSetToXML.escape(v)).append("</td>");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>\n");
		return sb.toString();
	}

}
