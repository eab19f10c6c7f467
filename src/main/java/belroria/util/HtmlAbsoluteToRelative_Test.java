/*
 * JUnit tests for HtmlAbsoluteToRelative.processString, each using a second argument of 1, where
 * every expected output is the input with one "../" put in front of the leading "/" of a quoted
 * path. The cases cover href values in single and double quotes, img src, script location
 * assignments with and without spaces around "=", and a quoted path inside a script array string.
 * setUp builds a new converter before each test so no state carries over between cases.
 */
package belroria.util;

import belroria.util.visitor.HtmlAbsoluteToRelative;

import junit.framework.TestCase;

public class HtmlAbsoluteToRelative_Test extends TestCase {
    
    HtmlAbsoluteToRelative _abToRel;
  
    public HtmlAbsoluteToRelative_Test(String name) {
        super(name);
    }
    
    public void setUp() throws Exception {
        _abToRel = new HtmlAbsoluteToRelative();
    }

    public void testSimple7() throws Exception {
        String test = "_crumbs[0] = \"/gt/gc_prealg/index.html|Prealgebra\"";
        String rTest = "_crumbs[0] = \"../gt/gc_prealg/index.html|Prealgebra\"";
        // Only the leading slash of the quoted path changes; the text after "|" is left alone.
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }

    
    public void testSimple1() throws Exception {
        String test = "<a href='/one/test.html'>Test</a>";
        String rTest = "<a href='../one/test.html'>Test</a>";
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }
    
    public void testSimple2() throws Exception {
        String test = "<a href=\"/one/test.html\">Test</a>";
        String rTest = "<a href=\"../one/test.html\">Test</a>";
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }

    public void testSimple3() throws Exception {
        String test = "<img src=\"/images/HM_logo.gif\"/>";
        String rTest = "<img src=\"../images/HM_logo.gif\"/>";
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }

    public void testSimple4() throws Exception {
        String test = "<img src='/images/HM_logo.gif'/>";
        String rTest = "<img src='../images/HM_logo.gif'/>";
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }

    public void testSimple5() throws Exception {
        // The spaced and unspaced forms are tested separately so that rewriting does not depend on
        // whitespace before the quote.
        String test = "location = '/images/test.gif';";
        String rTest = "location = '../images/test.gif';";
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }

    public void testSimple6() throws Exception {
        String test = "location='/images/test.gif';";
        String rTest = "location='../images/test.gif';";
        String result = _abToRel.processString(test,1);
        assertTrue(result.equals(rTest));    
    }
}
