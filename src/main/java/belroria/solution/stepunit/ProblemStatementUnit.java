/*
 * Turns one statement element of the solution XML into a view object: the constructor copies the
 * statement text and figure, and, when a question child is present, its text, figure and each
 * guess child as a QuestionGuess. Each instance built from an element takes the next value of a
 * class-wide counter, which getQuestionId turns into an id. getHtml loads a Velocity template
 * resource and renders it with this object under the key problemStatement, so the template reads
 * its data through the getters.
 */
package belroria.solution.stepunit;

import belroria.util.VelocityTemplateFromStringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
public class ProblemStatementUnit {
    static Logger __logger = Logger.getLogger(ProblemStatementUnit.class);

    /**
     * Shared with the subclass; each element-built instance takes its value and advances it, so
     * ids differ across all units created in the run.
     */
    static int __questionNumber = 0;

    List<QuestionGuess> _guesses = new ArrayList<QuestionGuess>();

    String _problemStatementText;
    String _problemStatementFigure;

    String _questionText;
    String _questionFigure;

    int _questionNumber;

    /**
     * Leaves every field unset and takes no number; the subclass constructor fills the fields and
     * the number itself.
     */
    public ProblemStatementUnit() {
        
    }
    @SuppressWarnings("unchecked")
    public ProblemStatementUnit(Element statmentElement) {
        // JDOM getText returns only the element's own text, so the nested question's text is not
        // part of the statement text.
        _problemStatementText = statmentElement.getText().trim();
        _problemStatementFigure = statmentElement.getAttributeValue("figure");
        
        Element qe = statmentElement.getChild("question");
        if(qe != null) {
            _questionText = qe.getText().trim();
            _questionFigure = qe.getAttributeValue("figure");
            
            List<Element> gs = qe.getChildren("guess");
            for(int i=0;i<gs.size();i++) {
                Element guess = gs.get(i);
                String cor = guess.getAttributeValue("correct"); 
                // Matching is exact and case-sensitive: correct="yes" or correct="correct" marks a
                // right answer, while "Yes", "true" or a missing attribute mark a wrong one.
                boolean correct = cor != null && (cor.equals("yes") || cor.equals("correct"));
                
                String response = guess.getChildText("response");
                if(response != null)
                    response = response.trim();
                else {
                    // Without a response child the guess gets a stock reply, "Correct" or
                    // "Incorrect", chosen by its correctness.
                    if(correct)
                        response = "Correct";
                    else
                        response = "Incorrect";
                }
                String guessText = guess.getText().trim();
                QuestionGuess g = new QuestionGuess(guessText, response, correct);
                _guesses.add(g);
            }
        }
        
        // Post-increment, so the first unit built gets 0 (id question_0) and the next gets 1.
        _questionNumber = __questionNumber++;
    }
    
    public boolean hasQuestion() {
        // A question element with empty text still gives a non-null empty string, so it counts as
        // having a question.
        if(_questionText != null) {
            return true;
        }
        else {
            return false;
        }
    }

    public String getStatementText() {
        return _problemStatementText;
    }

    public List<QuestionGuess> getGuesses() {
        return _guesses;
    }

    public String getQuestionId() {
        return "question_"+_questionNumber;
    }

    public String getQuestionText() {
        return _questionText;
    }
    public String getQuestionFigure() {
        return _questionFigure;
    }

    public String getProblemStatementFigure() {
        return _problemStatementFigure;
    }

    public String getVelocityTemplate() throws Exception {
        String template = SbUtilities.getResource("ProblemStatementUnit.vm", this.getClass());
        return template;
    }

    public String getHtml() throws Exception {
        String tmpl = getVelocityTemplate();
        Map<String,Object> map = new HashMap<String,Object>();
        map.put("problemStatement", this);
        String html = VelocityTemplateFromStringManager.getInstance().processTemplate(tmpl, map);
        return html;
    }

  
    @Override
    public String toString() {
        return "ProblemStatementUnit [problemstatment: " + _problemStatementText + "] [question: " + _questionText
                + " [guesses: " + _guesses.size() + "]";
    }
}
