/*
 * Contract for a parser that takes a question's html and then exposes the processed html, question
 * text, figure, guesses and the correct answer as an int.
 */
package belroria.solution;

import belroria.solution.stepunit.QuestionGuess;

import java.util.List;

public interface IQuestionParser {
    
    /** Manditory first processor method
     */
    public void processHtml(String html) throws Exception;
    
    /** Get processed html
     */
    public String getProcessedHtml();

    public int getCorrectAnswer();

    public List<QuestionGuess> getQuestionGuesses();

    public String getQuestionText();

    public String getQuestionFigure();

}
