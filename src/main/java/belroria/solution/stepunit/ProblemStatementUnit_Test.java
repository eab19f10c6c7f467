/*
 * JUnit 3 tests for the element-reading constructor of ProblemStatementUnit, using the
 * problem/statement element of the solution1.xml resource, which is read and parsed anew for each
 * test instance. The checks are minimal: non-null HTML and template text, and a question that has
 * a figure.
 */
package belroria.solution.stepunit;

import java.io.StringReader;

import junit.framework.TestCase;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import sb.util.SbUtilities;

public class ProblemStatementUnit_Test extends TestCase {
	/**
	 * The constructor body parses _solutionXml, so this value has to be set by a field initializer
	 * or otherwise before that parse runs.
	 */
	String _solutionXml = readInSolutionXml();    
    SAXBuilder __builder;

    Element _rootElement;
    Element _statmentElement;
    public ProblemStatementUnit_Test(String name) throws Exception
    {
        super(name);
        
        if(__builder == null) {
            __builder = new SAXBuilder();
        }
        
        Document doc = __builder.build(new StringReader(_solutionXml));
        _rootElement = doc.getRootElement();
        _statmentElement = _rootElement.getChild("problem").getChild("statement");
       
    }
    
    protected void setUp() throws Exception {
    }
    
    private String readInSolutionXml() throws Exception {
        return SbUtilities.getResource("solution1.xml", this.getClass());
    }
    
    public void testProblemSetQuestionHtml() throws Exception {
    	assertNotNull(_statmentElement);
    	// Each test builds a fresh unit, so each one takes a new question number from the shared
    	// counter.
    	ProblemStatementUnit qu = new ProblemStatementUnit(_statmentElement);
    	String t = qu.getHtml();
    	assertNotNull(t);
    }

    public void testProblemStatement() throws Exception {
        assertNotNull(_statmentElement);
    }
    
    public void testProblemSetQuestionUnit() throws Exception {
    	ProblemStatementUnit qu = new ProblemStatementUnit(_statmentElement);
    	// The figure check assumes the resource's question element has a figure attribute.
    	assertTrue(qu.getQuestionFigure() != null);
    	assertTrue(qu.hasQuestion());
    }
    
    public void testProblemSetQuestionUnitTemplate() throws Exception {
    	assertNotNull(_statmentElement);
    	ProblemStatementUnit qu = new ProblemStatementUnit(_statmentElement);
    	String t = qu.getVelocityTemplate();
    	assertNotNull(t);
    }
}
