/*
 * JUnit checks that doReplacements leaves no belroria token or flash markup behind and carries the
 * flash size into the output.
 */
package belroria;

import belroria.solution.SolutionResources;

import junit.framework.TestCase;

public class BelroRiaTokenReplacements_Test extends TestCase {

    public BelroRiaTokenReplacements_Test(String string) {
        super(string);
    }
   
    /**
     * <belroria:token=timesSign align=middle/>
     */
    public void testParse1() throws Exception {
        String text = "TEST_START  <belroria:token=timesSign align=middle/> TEST_END";
        SolutionResources sr = new SolutionResources();
        String result = BelroRiaTokenReplacements.doReplacements(sr,text);
        // Only the removal of the tag is checked, not the image HTML that replaced it.
        assertTrue(result.indexOf("belroria:token") == -1);
    }
    
    public void testParse2() throws Exception {
        String text = "TEST_START  <belroria:token=timesSign align=middle/> <belroria:flash src=/util/input_widgets/input_comp.swf?id=genericprealg_1_6_Operations,ExpressionsandVariables_5_125&value=15^5&type=power_form&width=333&height=111/> TEST_END";
        SolutionResources sr = new SolutionResources();
        String result = BelroRiaTokenReplacements.doReplacements(sr,text);
        assertTrue(result.indexOf("belroria:token") == -1);
        assertTrue(result.indexOf("belroria:flash") == -1);
        
        // height=111 is not the first query parameter, so readQueryString picks it up and the
        // object tags get height '111' instead of the default 100.
        assertTrue(result.indexOf("height='111'")> -1);
    }


}
