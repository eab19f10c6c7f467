/*
 * Represents a guess step: the guessed text, the response shown for it and whether the guess is
 * correct. The constructor wraps the response in the hm_question_guess_response.html template and
 * registers the raw response as a string resource. getHTML then puts that resource key into
 * hm_question_guess.html as both responseKey and guessindex.
 */
package belroria;

import belroria.solution.Solution;

import java.util.Hashtable;

import sb.util.SbException;

public class Guess extends StepUnit {
  String _sResponse;
  boolean _bCorrect;
  String _sIndex;

  public Guess(Solution solution, String sGuess, String sResponse, boolean bCorrect) throws SbException {
    super(solution, sGuess);
    _sResponse = sResponse;
    _bCorrect = bCorrect;
    HmTemplate templateResponse = null;
    templateResponse = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),
        "hm_question_guess_response.html");
    Hashtable ht = new Hashtable();
    ht.put("questionguessresponse", _sResponse);
    // _sResponse keeps only the templated text, while the resource added below gets the unwrapped
    // sResponse argument.
    _sResponse = templateResponse.getProcessedText(ht);

    _sIndex = solution.getSolutionResources().addStringResource(sResponse);
  }

  public String getType() {
    return "guess";
  }

  public String getGuess() {
    return getText();
  }

  public String getIndex() {
    return _sIndex;
  }

  public String getResponseKey() {
    return _sIndex;
  }

  public String getHTML() {
    String sGuessText = "";

    HmTemplate templateGuess = null;

    try {
      templateGuess = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),
          "hm_question_guess.html");
    }
    catch (Exception e) {
      e.printStackTrace();

    }

    Hashtable htRepl = new Hashtable();
    htRepl.put("guess", getGuess());
    htRepl.put("responseKey", getResponseKey());
    htRepl.put("guessindex", getIndex());
    String sGuess = templateGuess.getProcessedText(htRepl);
    return sGuess;
  }

  public boolean isCorrect() {
    return _bCorrect;
  }
}
