/*
 * Runs SolutionPostProcess.processHTML on small HTML snippets. The img cases check that width is
 * dropped from an img that carries a v:shapes attribute and kept on one without it. This holds
 * whichever attribute comes first, when the markup is not properly closed, and when one instance
 * handles several inputs in turn.
 */
package belroria.solution;

import junit.framework.TestCase;

public class SolutionPostProcess_Test extends TestCase {

    public SolutionPostProcess_Test(String name) {
        super(name);
    }
    
    /**
     * Checks only that the entity name survives in the output, not how it is rendered.
     */
    public void testEscapeChars() throws Exception {
        String test = "This is a &Delta;";
        String result = new SolutionPostProcess().processHTML(test);
        assertTrue(result.indexOf("Delta") > -1);
    }

    public void testSimpleParse() throws Exception {
        String test = "<img align='center' width=167 height=21 src='image002.gif' v:shapes='_x0000_i1025'>";
        String result = new SolutionPostProcess().processHTML(test);
        assertTrue(result.indexOf("width") == -1);

        test = "<img align='center' width=167 height=21 src='image002.gif'>";
        result = new SolutionPostProcess().processHTML(test);
        assertTrue(result.indexOf("width") > -1);
    }

    public void testSimpleParseRemove() throws Exception {
        String test = "<html><img src='test' width=100 height=100 v:shapes='_x0000_i1025'></html>";
        String result = new SolutionPostProcess().processHTML(test);
        assertTrue(result.indexOf("width") == -1);
        assertTrue(result.indexOf("src") > -1);
    }

    public void testSimpleParseBrokenHTML() throws Exception {
        // Here v:shapes comes before width and the closing tag does not match, so removal must not
        // depend on attribute order or on well-formed input.
        String test = "<html><img src='test'  v:shapes='_x0000_i1025' width=100 height=100></broken>";
        String result = new SolutionPostProcess().processHTML(test);
        assertTrue(result.indexOf("width") == -1);
        assertTrue(result.indexOf("src") > -1);
    }

    public void testSimpleParseSharedParser() throws Exception {
        String test = "<html><img src='test'  v:shapes='_x0000_i1025' width=100 height=100></html>";
        String test2 = "<html><head><title>test</title></head><body>asdf<img src='test' width=100 height='100'></body></html>";
        SolutionPostProcess pp = new SolutionPostProcess();
        
        String result = pp.processHTML(test);
        assertTrue(result.indexOf("width") == -1);
        assertTrue(result.indexOf("src") > -1);

        // The same pp instance is reused; the second input has no v:shapes, so finding width shows
        // the first call left no state that strips it.
        result = pp.processHTML(test2);
        assertTrue(result.indexOf("width") > -1);
        assertTrue(result.indexOf("src") > -1);

    }

    public void testSimpleParseBrokenHTML2() throws Exception {
        // Only the first img has v:shapes; the second keeps width=200, so width still appears in
        // the result.
        String test = "<html><img src='test' v:shapes='_x0000_i1025' width=100 height=100><img src=test width=200></broken>";
        String result = new SolutionPostProcess().processHTML(test);
        assertTrue(result.indexOf("width") > -1);
        assertTrue(result.indexOf("src") > -1);
    }
}
