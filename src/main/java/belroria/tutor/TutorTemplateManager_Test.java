/*
 * Checks that the TutorTemplateManager singleton returns a template for each of template_1,
 * template_var_1 and template_var_2, so each test depends on that template being available.
 */
package belroria.tutor;

import junit.framework.TestCase;

public class TutorTemplateManager_Test extends TestCase {

    public TutorTemplateManager_Test(String name) {
        super(name);
    }
    
    public void testGetTemplate() throws Exception {
    	assertNotNull(TutorTemplateManager.getInstance().getTemplate("template_1"));
    }	
    
    public void testGetTemplateVar1() throws Exception {
    	assertNotNull(TutorTemplateManager.getInstance().getTemplate("template_var_1"));
    }

    public void testGetTemplateVar2() throws Exception {
    	assertNotNull(TutorTemplateManager.getInstance().getTemplate("template_var_2"));
    }
    
}
