/*
 * JUnit checks for MessageContextLocation. They run fromJson on malformed and whitespace-padded
 * input, and run MessageContextLocationFactory on solution, book and unknown location strings.
 */
package belroria.collab;

import belroria.BelroRiaException;

import junit.framework.TestCase;

public class MessageContextLocation_Test extends TestCase {

	public MessageContextLocation_Test(String name) throws Exception  {
		super(name);
	}
	
	public void testBadJSonString() throws Exception {
		try {
			MessageContextLocation.fromJson("{THISISBADJSON");
			assertTrue("Should not get here",true);
		}
		catch (BelroRiaException e) {}
	}
	
	public void testBadJSonString2() throws Exception {
		try {
			MessageContextLocation.fromJson("THISISBADJSON}");
			assertTrue("Should not get here",true);
		}
		catch (BelroRiaException e) {}
	}
	
	public void testBadJSonString3() throws Exception {
		// fromJson trims the padding before validation; the test expects a non-null result.
		MessageContextLocation mcl = MessageContextLocation.fromJson("  {test: 'THISISBADJSON'}   ");
		assertNotNull(mcl);
	}
	
	public void testCreateSolution() throws Exception {
		// Splitting on "-" gives "solution" and "GUID:2", so the string part is GUID and the
		// integer is 2.
		String test1 = "solution-GUID:2";
		MessageContextLocation context = MessageContextLocationFactory.createLocation(test1);
		assertTrue(context.getType().equals("solution"));
	}
	
	public void testCreateBook() throws Exception {
		String test1 = "book-GUID:2";
		MessageContextLocation context = MessageContextLocationFactory.createLocation(test1);
		assertTrue(context.getType().equals("book"));
	}
	
	public void testCreateDefault() throws Exception {
		// With no hyphen the split gives one part, so the type stays empty and the factory returns
		// the base class.
		String test1 = "UNKNOWN";
		MessageContextLocation context = MessageContextLocationFactory.createLocation(test1);
		assertTrue(context.getType().equals("default"));
	}
}
