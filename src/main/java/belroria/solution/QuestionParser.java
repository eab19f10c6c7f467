/*
 * Splits statement HTML into the page HTML and one embedded question by streaming lexer nodes and
 * switching the buffer each node's HTML is appended to. The constructor runs processHtml once,
 * which fills the fields the getters return. The question, guess and response tags themselves are
 * never appended anywhere, so their markup is dropped. endGuess runs at every point that can close
 * a guess, and resets the guess buffer so each guess is added once.
 */
package belroria.solution;

import belroria.solution.stepunit.QuestionGuess;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.Tag;
import org.htmlparser.lexer.Lexer;

/** Reads the question embedded in the (CDATA) html of a statement:
 *
 *  <question figure='..'>text<guess correct='yes'>text<response>text</response></guess>..</question>
 *
 *  The processed html is the html without the question markup.
 */
public class QuestionParser implements IQuestionParser {

    String processedHtml;
    String questionText;
    String questionFigure;
    /**
     * Stays -1 when no guess is marked correct; if several are, the last one wins because endGuess
     * overwrites it.
     */
    int correctAnswer = -1;
    List<QuestionGuess> guesses = new ArrayList<QuestionGuess>();

    /**
     * Null between guesses; endGuess relies on a null guessSb to know there is nothing to add.
     */
    StringBuilder guessSb, responseSb;
    boolean guessCorrect;

    public QuestionParser(String html) throws Exception {
        processHtml(html);
    }

    public void processHtml(String html) throws Exception {
        // target is where plain nodes go: processed outside a question, question inside it,
        // guessSb or responseSb inside a guess.
        StringBuilder processed = new StringBuilder(), question = null, target = processed;
        Lexer lexer = new Lexer(html);
        for (Node node = lexer.nextNode(); node != null; node = lexer.nextNode()) {
            Tag tag = node instanceof Tag ? (Tag) node : null;
            String name = tag != null ? tag.getTagName() : "";
            // tag is null for non-tag nodes, but name is then empty, so isEndTag is never called
            // on null.
            if (name.equalsIgnoreCase("question") && !tag.isEndTag()) {
                questionFigure = tag.getAttribute("figure");
                target = question = new StringBuilder();
            } else if (name.equalsIgnoreCase("question")) {
                // A guess left open without a closing tag is added before the question text is
                // taken.
                endGuess();
                questionText = question != null ? question.toString().trim() : null;
                target = processed;
            } else if (name.equalsIgnoreCase("guess") && !tag.isEndTag()) {
                endGuess();
                String cor = tag.getAttribute("correct");
                // Only the exact values yes or correct count; any other value, or none, makes an
                // incorrect guess.
                guessCorrect = cor != null && (cor.equals("yes") || cor.equals("correct"));
                target = guessSb = new StringBuilder();
            } else if (name.equalsIgnoreCase("guess")) {
                endGuess();
                // After a guess, text returns to the question, or to the page HTML when the guess
                // is outside any question.
                target = question != null ? question : processed;
            } else if (name.equalsIgnoreCase("response")) {
                target = tag.isEndTag() ? guessSb : (responseSb = new StringBuilder());
            } else {
                target.append(node.toHtml());
            }
        }
        processedHtml = processed.toString();
    }

    /** add the guess being read (if any) */
    private void endGuess() {
        if (guessSb == null)
            return;
        // With no response element the default is used, so a correct guess without one gets
        // Correct.
        String response = responseSb != null ? responseSb.toString().trim() : (guessCorrect ? "Correct" : "Incorrect");
        // Set before the add, so it is the index the guess will get: with two guesses already
        // stored it becomes 2.
        if (guessCorrect)
            correctAnswer = guesses.size();
        guesses.add(new QuestionGuess(guessSb.toString().trim(), response, guessCorrect));
        guessSb = responseSb = null;
    }

    public String getProcessedHtml() {
        return processedHtml;
    }

    /** @return index (in getQuestionGuesses) of the correct guess, -1 if none */
    public int getCorrectAnswer() {
        return correctAnswer;
    }

    public List<QuestionGuess> getQuestionGuesses() {
        return guesses;
    }

    public String getQuestionText() {
        return questionText;
    }

    public String getQuestionFigure() {
        return questionFigure;
    }
}
