/*
 * Checks against the installed token_map.xml that at least one entry loads and that token "tiB"
 * and image "qb.gif" each find an html mouse over.
 */
package belroria.tokenmap;

import junit.framework.TestCase;

public class TokenMapManagerTest extends TestCase {

    TokenMapManager _gcmm;
    
	public TokenMapManagerTest(String name) {
		super(name);
	}

	/**
	 * Each test reads the file afresh.
	 */
	public void setUp() throws Exception {
	    _gcmm = new TokenMapManager();
	}

 	public void testCreate() throws Exception {
	    assertNotNull(_gcmm);
	    assertTrue(_gcmm.getMapCount() > 0);
	}
	
	public void testSearchForToken() throws Exception {
	    assertNotNull(_gcmm.getMouseOverTextForToken("tiB"));
	}
	
	public void testSearchForImageName() throws Exception {
	    assertNotNull(_gcmm.getMouseOverTextForImage("qb.gif"));
	}
	

}
