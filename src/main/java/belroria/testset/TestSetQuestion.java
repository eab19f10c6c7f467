package belroria.testset;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One question of a TestSet: the problem statement of a solution, whose guesses
 *  (rendered by ProblemStatementUnit.vm) become radio inputs valued true for the
 *  correct guess and false for the others.
 */
public class TestSetQuestion {
    /**
     * Group 1 is present only on the correct guess, and group 2 is the summary text. DOTALL lets a
     * guess span lines, and the lazy quantifiers keep each match to one guess.
     */
    static final Pattern GUESS = Pattern.compile(
            "<details class=\"guess( correct)?\"[^>]*><summary>(.*?)</summary>.*?</details>", Pattern.DOTALL);

    String guid;
    String statementHtml;

    public TestSetQuestion(String guid, String statementHtml) {
        this.guid = guid;
        this.statementHtml = statementHtml;
    }

    public String getQuestionHtml() {
        Matcher m = GUESS.matcher(statementHtml);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Example: a correct guess whose summary is 4 becomes a radio with value="true"/>
            // followed by 4. A guess without " correct" gets value="false".
            String input = "<label class='answer'><input type=\"radio\" name=\"" + guid + "\" value=\""
                    + (m.group(1) != null) + "\"/>" + m.group(2) + "</label>";
            // quoteReplacement keeps any $ or \ in the guess text literal.
            m.appendReplacement(sb, Matcher.quoteReplacement(input));
        }
        // Appends the text after the last guess, or the whole statement when it has no guesses.
        m.appendTail(sb);
        return "<div class=\"question\" id=\"" + guid + "\">" + sb + "</div>";
    }
}
