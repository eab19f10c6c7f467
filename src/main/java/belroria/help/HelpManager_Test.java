/*
 * Unit tests for parsing help XML: one parses an inline document, the others load two bundled help
 * resources and check that groups with items come back.
 */
package belroria.help;

import junit.framework.TestCase;

public class HelpManager_Test extends TestCase {
    
    /**
     * Two groups: the second has two items, one with a link, and an include of "Test".
     */
    static String testXML = "" + 
    "<hm_help>" + 
    "     <group name='Test'>" +
    "        <item title='Dont see your textbook?'>" +
    "            See our Pre-Algebra page, or try the last textbook below." + 
    "        </item>" +
    "    </group>" +
    "    <group name='Pre-Algebra' include='Test'>" +
    "        <item title='Dont see your textbook?'>" +
    "            See our Middle Math page, or try the last textbook below." + 
    "        </item>" +
    "        <item title='Using Graphing Calculators?' link='/graphic_calculators'>" +
    "            See our Graphing Calculator page." +  
    "        </item>" +
    "    </group>" +

    "</hm_help>";
    
    public HelpManager_Test( final String name ) {
        super( name );
    }

    protected void setUp() throws Exception {
    }

    public void testReadTestFile() throws Exception {
        HelpManager helpManager = HelpManager.parseXML(testXML);
        assertNotNull(helpManager);
        // Index 1 is Pre-Algebra because groups are stored in document order.
        HelpGroup hG = helpManager.getGroups()[1];
        assertTrue(hG.getItems().length == 2);
        assertTrue(hG.getInclude().equals("Test"));
    }
    
    public void testReadLibraryFile() throws Exception {
        HelpManager helpManager = HelpManager.getLibraryHelp();
        assertNotNull(helpManager);
        // Needs a group named precalculus in any letter case in the library help resource.
        HelpGroup hG = helpManager.getGroup("precalculus");
        assertNotNull(hG);
        assertTrue(hG.getItems().length > 0);
    }
    
    public void testReadBookIndexFile() throws Exception {
        HelpManager helpManager = HelpManager.getBookIndexHelp();
        assertNotNull(helpManager);
        HelpGroup hG = helpManager.getGroups()[0];
        assertNotNull(hG);
        assertTrue(hG.getItems().length > 0);
    }
    
 
}
