/* Tests of the stand-in for the maker's sb library (sb.util.SbUtilities): the rules the jobs rest on. */
package sb.util;

import junit.framework.TestCase;

public class SbUtilitiesTest extends TestCase {

	/** getToken is 1-based over the literal delimiter; empty fields count; absent gives "". */
	public void testGetToken() {
		assertEquals("a", SbUtilities.getToken("a:b", 1, ":"));
		assertEquals("b", SbUtilities.getToken("a:b", 2, ":"));
		assertEquals("", SbUtilities.getToken("a:b", 3, ":"));
		assertEquals("whole", SbUtilities.getToken("whole", 1, "|"));
		assertEquals("e", SbUtilities.getToken("b_c__e", 4, "_"));
		assertEquals("", SbUtilities.getToken("b_c__e", 3, "_"));
		assertEquals("", SbUtilities.getToken(null, 1, ":"));
	}

	/** -name=value is stored under "-name" (dash included); absent gives the default. */
	public void testOptions() {
		SbUtilities.addOptions(new String[] { "-book=LarCal02", "interval=1000", "-help", "-sql=a=b" });
		assertEquals("LarCal02", SbUtilities.getOption("%", "-book"));
		assertEquals("%", SbUtilities.getOption("%", "book"));
		assertEquals("1000", SbUtilities.getOption("3000", "interval"));
		assertEquals("a=b", SbUtilities.getOption(null, "-sql"));
		assertNotNull(SbUtilities.getOption(null, "-help"));
		assertNull(SbUtilities.getOption(null, "-missing"));
		assertNull(SbUtilities.getOption("-missing"));
		assertEquals("dflt", SbUtilities.getOption("dflt", "-missing"));
	}

	/** getInt never throws: null or non-numeric gives 0; numbers of any type are truncated. */
	public void testGetIntLenient() {
		assertEquals(42, SbUtilities.getInt(" 42 "));
		assertEquals(-3, SbUtilities.getInt("-3"));
		assertEquals(0, SbUtilities.getInt("12a"));
		assertEquals(0, SbUtilities.getInt((String) null));
		assertEquals(0, SbUtilities.getInt(""));
		assertEquals(7, SbUtilities.getInt("7.9"));
		assertEquals(5, SbUtilities.getInt((Object) new java.math.BigDecimal("5")));
		assertEquals(0, SbUtilities.getInt((Object) null));
		assertEquals(9, SbUtilities.getInt(9.99));
		assertEquals(12, SbUtilities.getNumberFromString("12a"));
	}
}
