package belroria.solution.stepunit;

import belroria.solution.IQuestionParser;
import belroria.solution.QuestionParser;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Element;

import sb.util.SbUtilities;

/** This class acts as a wrapper Element for the Core XML: We use this
 *  to store object data after getting string from core xml and then supply the
 *  view for the data.
 *  
 *
 */
public class ProblemStatementUnitImplSolutionEditor extends ProblemStatementUnit {
    static Logger __logger = Logger.getLogger(ProblemStatementUnitImplSolutionEditor.class);

    boolean isSolutionEditable=true;
	
    /** Reads the statement using the question parser instead of the child elements
     * 
     * @param statmentElement
     * @throws Exception
     */
    public ProblemStatementUnitImplSolutionEditor(Element statmentElement) throws Exception {
    	// The no-argument parent constructor parses nothing, so every field comes from the new
    	// format below.
    	super();
        extractQuestionInfoUsingNewFormat(statmentElement);
        
        // Takes the next number from the shared counter, just as the parent constructor does.
        _questionNumber = __questionNumber++;
    }
    
	private void extractQuestionInfoUsingNewFormat(Element statmentElement) throws Exception {
		// getValue joins the text of all descendants for the parser, while the statement text
		// below uses only the element's own text.
		String cdataHtml = statmentElement.getValue();
		IQuestionParser parser = new QuestionParser(cdataHtml);
		
        _problemStatementFigure = statmentElement.getAttributeValue("figure");
        _questionText = parser.getQuestionText();
        _questionFigure = parser.getQuestionFigure();
        
        
        
        _problemStatementText = statmentElement.getText().trim();
            
        // The guesses come from the parser rather than from <guess> children.
        _guesses.addAll(parser.getQuestionGuesses());
	}
    
    
    /* (non-Javadoc)
	 * @see belroria.solution.stepunit.ProblemStatementUnit#getVelocityTemplate()
	 */
	@Override
	public String getVelocityTemplate() throws Exception {
        // Uses a separate template, while the model name stays problemStatement.
        String template = SbUtilities.getResource("ProblemStatementUnitSolutionEditor.vm", this.getClass());
        return template;
    }

    /* (non-Javadoc)
	 * @see belroria.solution.stepunit.ProblemStatementUnit#getHtml()
	 */
	@Override
	public String getHtml() throws Exception {
        String tmpl = getVelocityTemplate();
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("problemStatement", this);
        String html = VelocityTemplateFromStringManager.getInstance().processTemplate(tmpl, map);
        return html;
    }
}
