/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.xml;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** DOM helpers. */
public class SbXMLDocumentBase {

	/**
	 * The text of an element: its own text and CDATA children joined, not the text of child
	 * elements (so a guess's text leaves out its nested response). "" for a null element.
	 */
	public static String getElementText(Element element) {
		if (element == null)
			return "";
		StringBuffer sb = new StringBuffer();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			short t = n.getNodeType();
			if (t == Node.TEXT_NODE || t == Node.CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		}
		return sb.toString();
	}
}
