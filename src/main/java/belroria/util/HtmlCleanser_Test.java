/*
 * JUnit 3 tests that pin down cleanseHtml output. Quotes and numeric and named entities pass
 * through unchanged, an unclosed paragraph gets closed with upper-cased element names, and
 * attribute names are lower-cased with their values quoted.
 */
package belroria.util;

import junit.framework.TestCase;

public class HtmlCleanser_Test extends TestCase {
	HtmlCleanser _cleanser;
	public HtmlCleanser_Test(String name) {
		super(name);
	}
	
	public void setUp() throws Exception {
		// Builds a fresh cleanser for each test through the protected constructor, so no parser or
		// buffer state is shared with getInstance or between tests.
		_cleanser = new HtmlCleanser();
	}
	/**
	 * the quote should not be converted
	 */
	public void testCleanseQuote() {		
		String html = _cleanser.cleanseHtml("this is a ' single quote");
		assertTrue(html.equals("this is a ' single quote"));
	}
	public void testCleanseEntity() {
		String html = _cleanser.cleanseHtml("this is an entity: '&#187;'");
		System.out.println("cleansed html: " + html);
		assertTrue(html.equals("this is an entity: '&#187;'"));
	}
	public void testCleanseDelta() {
		String html = _cleanser.cleanseHtml("this is a delta &Delta;");
		assertTrue(html.equals("this is a delta &Delta;"));
	}
	
	public void testCleansNoCloseTag() throws Exception {
		String html = _cleanser.cleanseHtml("<p>noclosep");
		assertTrue(html.equals("<P>noclosep</P>"));
	}
	
	public void testCleansNoBadHtml() throws Exception {
		String html = _cleanser.cleanseHtml("<boDy ONLOAD=DOIT>test");
		assertTrue(html.equals("<BODY onload=\"DOIT\">test</BODY>"));
	}	
}
