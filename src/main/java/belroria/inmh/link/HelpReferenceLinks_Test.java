/*
 * Before each test, parses a small inline XML set of type video with one reference link and two
 * linked items. The tests then check that a result exists, that its type came from the type
 * attribute, and that the first link's file and the first item's key came through. Only parsing is
 * exercised; processLinks is never called, so no database is touched.
 */
package belroria.inmh.link;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;

public class HelpReferenceLinks_Test extends TestCase {

	String Xml="<help-reference-links type='video'>" +
			"<help-reference-link file='order-of-operations.html'>" +
	        " <linked-item key='1234'/>" + 
			" <linked-item key='4321'/>" +
			"</help-reference-link>" +
			"</help-reference-links>";
	
	HelpReferenceLinks _referenceLinks;
	
	public HelpReferenceLinks_Test( String name) {
		super( name );
	}
	
	public void setUp() throws Exception {
		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
		
		_referenceLinks = HelpReferenceLinks.parseXml(Xml);
	}
	
	public void testParse() throws Exception {
		assertNotNull( _referenceLinks );				
	}
	
	/**
	 * The type attribute has no explicit mapping in parseXml, so this confirms the Digester set it
	 * by name.
	 */
	public void testLnkType() throws Exception {
		assertTrue(_referenceLinks.getType().equals("video"));
	}
		
    public void testLinked1() throws Exception {
    	assertTrue(_referenceLinks.getReferenceLinks().get(0).getFile().equals("order-of-operations.html"));    	
    }

    public void testLinkedItemsAdded() throws Exception {
    	assertTrue(_referenceLinks.getReferenceLinks().get(0).getLinkedItems().size() > 0);    	
    }
    
    public void testLinkedItemsValid() throws Exception {
    	assertTrue(_referenceLinks.getReferenceLinks().get(0).getLinkedItems().get(0).getKey().equals("1234"));    	
    }    
}
