/*
 * JUnit tests that render solutions through the Velocity creator against the configured database.
 * setUp builds one writer per test, and the tests check three things: one solution renders to an
 * HTML page, repeated rendering with the same writer keeps working, and an unknown GUID raises the
 * not-found exception.
 */
package belroria.solution.writer;

import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.BelroRiaProperties;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class ReaderImplVelocity_Test extends TestCase {

    SolutionHTMLCreatorIimplVelocity _writer;
    String TEST_GUID="dolcianipre292_9_CU_CumulativeReview_1_353";

    public void setUp() throws Exception {        
        SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
        
        // The tutor template path is joined after the loader's path prefix, so it must match the
        // resource layout that the configured load directory or classpath provides.
        _writer = new SolutionHTMLCreatorIimplVelocity("template", "WEB-INF/src/belroria/resources/velocity/tutor.vm");
    }
    
    public void testGetSolution() throws Exception {
        
        String html = _writer.getSolutionHTML(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), new TutorProperties(), TEST_GUID).getMainHtml();

        assertNotNull(html);
        // Only the opening tag is checked, so the tutor template must emit a full page rather than
        // a fragment.
        assertTrue(html.startsWith("<html"));
    }
       
    public void testMultiGetSolution() throws Exception {
        // Reuses one writer 100 times, which exercises the cached template and the shared context
        // that every render overwrites.
        for(int i=0;i<100;i++) {
            testGetSolution();
        }
    }
    
    public void testSolutionNotExist() throws Exception {
        try {
            _writer.getSolutionHTML(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), new TutorProperties(), "NOTEXIST");
        }
        catch(BelroRiaExceptionSolutionNotFound hme) {
            // Returning here is the pass path; any other exception type propagates and fails the
            // test.
            return;
        }
        throw new Exception("Should have thrown NotExist exception");
    }
}
