/*
 * Load and timing tests for the Velocity creator using the tutor properties of one text code.
 * setUp points both the creator's preloaded template and the properties' tutor at the same file,
 * so the cached template name matches the requested one. Two tests render single GUIDs, and the
 * third renders every solution whose book title starts with "s" and prints timing and memory
 * figures as it goes.
 */
package belroria.solution.writer;

import belroria.BelroRiaProperties;

import junit.framework.TestCase;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;

public class SolutionHTMLCreator_Test extends TestCase {

	SolutionHTMLCreatorIimplVelocity _writer;
	TutorProperties _tutorProps = new TutorProperties("stewart99");
	
	String [] lots_of_guids;
	
	Logger _logger = LoggerFactory.getLogger(SolutionHTMLCreator_Test.class);
	
	public SolutionHTMLCreator_Test(String name) {
		super(name);
		// Loads the configuration once when the test object is created, before setUp builds the
		// creator.
		BelroRiaProperties.getInstance();
		
		System.out.println("Test object created");		
	}

	@Override
	public void setUp() throws Exception {
		_writer = new SolutionHTMLCreatorIimplVelocity("template_tutor4", "web/tutor/tutor4.html");
		// Must equal the path passed to the creator above, or processSolution reloads the template
		// on each render.
		_tutorProps.setTutor("web/tutor/tutor4.html");
		System.out.println("Test object setup");
	}
	
	public void testCreateTestVariables() throws Exception {
		String guid = "test_chap0_s-new_ps-new_pb-1312565257087_1";
        String html = _writer.getSolutionHTML(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
        		 _tutorProps, guid).getMainHtml();		
        
        assertTrue(html != null);
	}
	
	public void testCreate1() throws Exception {
		String guid = "samples_1_1_SampleExercises_Algebra-Sample_1";
        String html = _writer.getSolutionHTML(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
        		 _tutorProps,  guid).getMainHtml();		
        
        assertTrue(html != null);
	}
	
	public void testCreate2() throws Exception {
		String book = "s%";
		
		// The pattern "s%" matches every book title beginning with "s"; results are ordered by
		// problem index so runs render in the same order.
		String query = "select problemindex from SOLUTIONS where booktitle like '" + book + "' ORDER BY PROBLEMINDEX";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().
			getSbDBConnection().createRecordSet("", query);

		long timeNow = System.currentTimeMillis();
		int t = rs.getTotalRowCount();
        for(int i=0;i<t;i++) {
        	String guid = rs.getRow(i).getString("problemindex");
            String html = _writer.getSolutionHTML(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), _tutorProps, 
            		guid).getMainHtml();		
            assertTrue(html != null);
            
            // Measures how far the heap can still grow beyond its current size; free space inside
            // the current heap is not counted.
            long avail = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory();

            // Reports at i = 0, 2000, 4000 and so on. The time printed is the elapsed milliseconds
            // since the previous report, or since the query for the first one.
            if(i % 2000 == 0) {
            	timeNow = System.currentTimeMillis() - timeNow;
            	System.out.println(i + ") " + timeNow + ": " + "Testing: " + guid + " length: " + html.length() + " " +
            			"free: memory: " + Runtime.getRuntime().freeMemory() + " " +
            			"total: memory: " + Runtime.getRuntime().totalMemory() + " " +            			
            			"max: memory: " + Runtime.getRuntime().maxMemory() + " " +
            			"avail: memory: " + avail);
            	// Restarts the clock after printing so each report covers only the next batch.
            	timeNow = System.currentTimeMillis();
            }
        }
	}
}
