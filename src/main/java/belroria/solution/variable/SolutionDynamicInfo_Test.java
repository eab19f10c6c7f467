/*
 * JUnit 3 tests that feed small define documents to extractDefineSection and check the lists it
 * fills and the XML it returns. They cover variable count and order, the encoded init code, the
 * depend entry, and how the type attribute maps to a variable type.
 */
package belroria.solution.variable;

import belroria.crypto.Base64;
import belroria.solution.code.SolutionDepend;

import junit.framework.TestCase;

public class SolutionDynamicInfo_Test extends TestCase {
    
    public SolutionDynamicInfo_Test(String name) {
        super(name);
    }
    
    public void testCreate() throws Exception {
        SolutionDynamicInfo dynamicInfo = new SolutionDynamicInfo();
        
        // Three var children plus one depend and one onevent; the space before var b is text, not
        // an element, so it adds no variable.
        String xmlContainingDefine = 
            "<define>"+
            "<depend src='/js/core.js'/>"+
            "<var name='a'/>"+
            " <var name='b'/>"+
            "<var name='c'>\n$a + $b;\n</var>"+
            "<onevent type='test'>TEST</onevent>"+
            "</define>";
        
        xmlContainingDefine = dynamicInfo.extractDefineSection(xmlContainingDefine);
    
        // The root's content is replaced, so no onevent tag survives in the returned XML.
        assertTrue(xmlContainingDefine.indexOf("onevent") == -1);
        assertTrue(dynamicInfo.getVariables().size() == 3);
        // Index 2 is var c, the third var child in document order.
        String initCode = dynamicInfo.getVariables().get(2).getInitCode();
        // getInitCode is expected to hold Base64 text; decoded, it must equal the code without the
        // newlines around it.
        initCode = new String(Base64.decode(initCode));
        assertTrue(initCode.equals("$a + $b;"));
        
        String depend = dynamicInfo.getSolDepends().get(0).getDepend();
        assertNotNull(depend);
    }
    
    
    public void testCreate2() throws Exception {
        SolutionDynamicInfo dynamicInfo = new SolutionDynamicInfo();
        
        String xmlContainingDefine = 
            "<define>"+
            "<var name='test'/>"+
            "</define>";
        
        dynamicInfo.extractDefineSection(xmlContainingDefine);
    
        // A var with no type attribute is expected to map to PROVIDED.
        assertTrue(dynamicInfo.getVariables().get(0).getType() == SolutionVariable.VariableType.PROVIDED);
        
    }
    
    
    public void testStringVariable() throws Exception {
        SolutionDynamicInfo dynamicInfo = new SolutionDynamicInfo();
        
        String xmlContainingDefine = 
            "<define>"+
            "<var name='test' type='string'/>"+
            "</define>";
        
        dynamicInfo.extractDefineSection(xmlContainingDefine);
    
        // type='string' is expected to map to STRING.
        assertTrue(dynamicInfo.getVariables().get(0).getType() == SolutionVariable.VariableType.STRING);
        
    }
}
