/*
 * Parses one inline hmsl document with SolutionParser.parseXML and checks the Solution array it
 * returns: at least one solution comes back, its single resource becomes one image resource, and
 * more than one step unit is read. setUp registers a verbose log listener and sets the image class
 * loader before each test.
 */
package belroria.solution;

import belroria.ImageAnchor;
import belroria.StepUnit;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbUtilities;

public class SolutionParser_Test extends TestCase {
    /**
     * The sample has two stepunit elements, a hint and then a CDATA step, plus one resource, which
     * is why the tests expect one image resource and at least two units.
     */
    String SOLUTION_XML = 
        "<hmsl>" +
        "  <problem createdby='152'>" +
        "    <identification book='LarCal02' chapter='11' section='3' set='' problemnumber='19' page='808' />" +
        "    <stepunit>" +
        "      <hint>HINT</hint>" +
        "    </stepunit>" +
        "    <stepunit>" +
        "      <step>" +
        "         <![CDATA[ This is []<>> cdata'ed]]>" +
        "      </step>" +
        "    </stepunit>" +
        "    <resources> " +
        "        <resource id='image1'> " +
        "           <![CDATA[<math><apply><in/><cn type='complex-cartesian'>17<sep/>29</cn> <complexes/></apply></math>]]> " +
        "       </resource> " +
        "   </resources>" +
        "  </problem>" +
        "</hmsl>";
   
    public void setUp() throws Exception {
        SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
        SbUtilities.setImageClassLoader(ImageAnchor.class);
    }

    public void testParse() throws Exception {
        Solution[] solution = SolutionParser.parseXML(SOLUTION_XML, null, "template/tutor.jsp", "");
        assertTrue(solution.length > 0);
        assertTrue(solution[0].getImageResources().size() == 1);
    }

    public void testParseRead() throws Exception {
        Solution[] solution = SolutionParser.parseXML(SOLUTION_XML, null, "template/tutor.jsp", "");
        StepUnit[] units = solution[0].getStepUnits();
        assertTrue(units.length >1);
    }

    public void testParseReadUnit() throws Exception {
        Solution[] solution = SolutionParser.parseXML(SOLUTION_XML, null, "template/tutor.jsp", "");
        StepUnit[] units = solution[0].getStepUnits();
        // Index 1 is the second stepunit, the CDATA step; testParseRead guarantees it exists.
        StepUnit unit = units[1];
        assertNotNull(unit);
    }

}
