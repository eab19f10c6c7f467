package belroria.util;

import java.util.Comparator;

import sb.util.SbUtilities;

/**
 * Provides a comparator for numeric solution steps.
 * Solution steps are numeric, except they sometimes contain letters.
 * Here we pad with zeros to a fixed length to get them into a natural sort order.
 */
public class ProblemNumberComparator implements Comparator {

	@Override
	public int compare(Object o1, Object o2) {
		String s1 = normalize(o1);
		String s2 = normalize(o2);
		
		// Compares the padded strings character by character, not by numeric value.
		return s1.compareTo(s2);
	}
	
	int FIXEDLEN = 7;
	
	private String normalize(Object o) {
		String pn = o.toString();
		int iNumber = SbUtilities.getNumberFromString(pn);
		String temp = Integer.toString(iNumber);

		// Pads on the left with zeros and keeps the last 7 characters. For example, "12a" becomes
		// "000012a", and "12345678" is cut to "2345678".
		String newStr = "0000000" + pn;
		return newStr.substring(newStr.length() - FIXEDLEN,newStr.length());
	}
}
