/*
 * Pulls the dynamic setup out of a solution XML string whose root holds var, code, onevent and
 * depend children: extractDefineSection turns each into a SolutionVariable, SolutionCode,
 * SolutionEvent or SolutionDepend, stores it in one of four lists, and returns the XML with the
 * root emptied. Text of var, code and onevent passes through fixCode first. The lists live as long
 * as the object and are read through the getters, and getJsonDefinition serializes variable names
 * and code blocks from them, so extraction must run before either gives anything.
 */
package belroria.solution.variable;

import belroria.solution.code.SolutionCode;
import belroria.solution.code.SolutionDepend;
import belroria.solution.code.SolutionEvent;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/** Represents the dynamic solution configuration extracted
 *  from the solution XML that contains custom elements.  The
 *  XML is rewritten with the content of the <define> element removed.
 *  
 *
 */
public class SolutionDynamicInfo {
    static Logger __logger = Logger.getLogger(SolutionDynamicInfo.class);
    /**
     * Entries are only appended, so calling extractDefineSection twice on one object accumulates
     * the children of both inputs.
     */
    final List<SolutionVariable> variables = new ArrayList<SolutionVariable>();
    final List<SolutionCode> solCodes = new ArrayList<SolutionCode>();
    final List<SolutionEvent> solEvents = new ArrayList<SolutionEvent>();
    final List<SolutionDepend> solDepends = new ArrayList<SolutionDepend>();
    
    /** Parse <define> section which contains the variable initialization 
     *  XML for the solution.
     * @param xmlContainingDefine
     */
    public String extractDefineSection(String xmlContainingDefine) {
        // A plain substring check gates parsing: null input, or text without <define, comes back
        // unchanged and adds nothing.
        if(xmlContainingDefine != null && xmlContainingDefine.contains("<define")) {
            try {
                SAXBuilder builder = new SAXBuilder();
                // do not resolve external entities or DTDs
                builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
                builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                Document doc = builder.build(new StringReader(xmlContainingDefine));
                // The root element is treated as the define element; its name is not checked.
                Element eleId = doc.getRootElement();
                
                if(eleId != null) {
                    // getChildren yields only child elements, so whitespace text between them is
                    // skipped, and only direct children are seen.
                    for(Object o: eleId.getChildren()) {
                        Element e = (Element) o;
                        if(e.getName().equals("var")) {
                            String initCode = "";
                            if(e.getText() != null && e.getText().length() > 0) {
                                initCode = e.getText();
                                initCode = fixCode(initCode);
                            }
                            // The type attribute may be absent; mapType then receives null, which
                            // the test expects to give PROVIDED.
                            SolutionVariable.VariableType type = SolutionVariable.VariableType.mapType(e.getAttributeValue("type"));
                            SolutionVariable solVar = new SolutionVariable(e.getAttributeValue("name"), type, initCode);
                            variables.add(solVar);
                        }
                        else if(e.getName().equals("code")) {
                            String code = "";
                            if(e.getText() != null && e.getText().length() > 0) {
                                code = e.getText();
                                code = fixCode(code);
                            }
                            SolutionCode solCode = new SolutionCode(code);
                            solCodes.add(solCode);
                        }
                        else if(e.getName().equals("onevent")) {
                            String code = "";
                            if(e.getText() != null && e.getText().length() > 0) {
                                code = e.getText();
                                code = fixCode(code);
                            }
                            // getAttribute returns null when type is missing, so getValue throws;
                            // the catch below logs it and returns the input unchanged, while
                            // entries added before that point stay in the lists.
                            String type = e.getAttribute("type").getValue();
                            SolutionEvent solEvent = new SolutionEvent(type, code);
                            solEvents.add(solEvent);   
                        }
                        else if(e.getName().equals("depend")) {
                            String dependOn = "";
                            dependOn = e.getAttributeValue("src");
                            SolutionDepend solDepend = new SolutionDepend(dependOn);
                            solDepends.add(solDepend);
                        }
                    }
                    
                    // remove all the content in <define> element (we've now
                    // created data structures that represent it) but keep
                    // the <define/> element itself
                    eleId.setContent(new Text(""));
                    
                    // The whole document is serialized, so the result is the root element with no
                    // content.
                    String ret =  new XMLOutputter().outputString(doc);
                    return ret;
                }
                else {
                    return xmlContainingDefine;
                }
            }
            catch(Exception e) {
                // Any parse or extraction failure yields the original string, so the caller
                // carries on with unprocessed XML.
                __logger.error("Error extracting variables from solution", e);
                return xmlContainingDefine;
            }
        }
        else {
            return xmlContainingDefine;
        }
    }

    /**
     * @return the solDepends
     */
    public List<SolutionDepend> getSolDepends() {
        // Returns the field itself, not a copy, so callers see and can change the stored list.
        return solDepends;
    }

    /** *Unquote*: change &nbsp; to lowly space. Otherwise, the
     * variables won't work on this code.
     * 
     * @param code
     * @return
     */
    private String fixCode(String code) {
        // Copies the code one character at a time, turning each no-break space (U+00A0) into an
        // ordinary space, so a no-break space between x and 1 in "x = 1" comes out as a plain
        // space. A null argument makes length throw, and the catch leaves the empty string as the
        // result.
        String newStr = new String();
        
        try {

            for (int i = 0; i < code.length(); i++) {
                char c = code.charAt(i);
                if (c == '\u00A0') {    // &nbsp;
                    c = ' ';
                }
                newStr = newStr + c;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return newStr;
    }

    /**
     * @return the solEvents
     */
    public List<SolutionEvent> getSolEvents() {
        return solEvents;
    }

    public List<SolutionVariable> getVariables() {
        return variables;
    }

    public List<SolutionCode> getSolCodes() {
        return solCodes;
    }
    
    /** Get a JSON definition of Solution dynamic definition
     * 
     * @return
     */
    public String getJsonDefinition() {
        // Built by string concatenation; a comma precedes every entry but the first, so variables
        // a and b give {"variables":[{"name":"a"},{"name":"b"}],
        String json = "";
        for(SolutionVariable sv: variables) {
            if(json.length() > 0)
                json += ",";
            json += "{\"name\":"+
            "\""+sv.getName()+"\""+
            "}";
        }
        json = "{\"variables\":[" + json + "],";
        String codeJson = "";
        // Code blocks are also written under the key name, each holding what SolutionCode.getCode
        // returns, the Base64-encoded code with line breaks turned to spaces; with no code the
        // result ends "code":[]}.
        for(SolutionCode sc: solCodes) {
            if(codeJson.length() > 0)
                codeJson += ",";
            codeJson += "{\"name\":"+
            "\""+sc.getCode()+"\""+
            "}";
        }
        json = json + "\"code\":[" + codeJson + "]}";
        
        return json;
    }
}
