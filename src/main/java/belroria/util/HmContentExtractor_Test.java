/*
 * Runs JUnit checks on HmContentExtractor.extractContent, each passing a small HTML string with a
 * NO element around an hm_content div, plus an image base path, and then testing the returned
 * string only by substring searches.
 */
package belroria.util;

import junit.framework.TestCase;

public class HmContentExtractor_Test extends TestCase {
	
	public HmContentExtractor_Test(String name) {
		super(name);
	}

	public void testSimple1() throws Exception {
		
		HmContentExtractor hce = new HmContentExtractor();
		String imgBase = "/image_base";
		
		String html = "<NO><div id='hm_content'>THE IMAGE is <img src='my_img.gif'/></div></NO>";
		String res = hce.extractContent(html,imgBase);
		assertTrue(res.length()>0);
		// The outer NO wrapper must not appear anywhere in the output.
		assertTrue(res.indexOf("<NO")==-1);
		assertTrue(res.indexOf(imgBase)>-1);
	}	

	public void testRemoveExtraLinks() throws Exception {
		
		HmContentExtractor hce = new HmContentExtractor();
		String imgBase = "/image_base";
		
		String html = "<NO><div id='hm_content'>THE IMAGE is <img src='my_img.gif'/><a href='/some_page.html'>A LINK</a></div></NO>";
		String res = hce.extractContent(html,imgBase);
		assertTrue(res.length()>0);
		assertTrue(res.indexOf("href='/some_page.html'")==-1);
	}	
}
