/*
 * Holds one answer choice of a question: its text, the reply shown for it and whether it is right.
 * Ids come from a class-wide counter incremented before use, so the first guess created is
 * question_guess_1.
 */
package belroria.solution.stepunit;

public class QuestionGuess {
    static int __id=0;
    String text;
    String response;
    boolean correct;
    String guessId;
    
    public QuestionGuess(String guessText, String response, boolean correct) {
        this.text = guessText;
        this.response = response;
        this.correct = correct;        
        this.guessId = "question_guess_"+(++__id);
    }

    public boolean isCorrect() {
        return correct;
    }

    public String getText() {
        return text;
    }

    public String getResponse() {
        return response;
    }
    
    public String getId() {
        return guessId;
    }
}
