/*
 * Represents a hint step whose text is registered as a string resource at construction. getHTML
 * fills hm_hint.html with the text, that resource key and the step's number. It returns an empty
 * string if loading or filling the template fails.
 */
package belroria;

import belroria.solution.Solution;

import java.util.Hashtable;

public class Hint extends StepUnit {
  String _sIndex;

  public Hint(Solution solution, String sHintText) {
    super(solution, sHintText);
    _sIndex = solution.getSolutionResources().addStringResource(sHintText);
  }

  public String getType() {
    return "hint";
  }

  @Override
  public String getJSType() {
    return "Hint";
  }

  public String getHTML() {
    String sHint = "";
    try {
      HmTemplate templateQuestion = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),
          "hm_hint.html");

      Hashtable htRepl = new Hashtable();
      htRepl.put("hinttext", getText());
      htRepl.put("hintindex", _sIndex);
      htRepl.put("stepunitnumber", Integer.toString(getStepUnitNumber()));
      sHint = templateQuestion.getProcessedText(htRepl);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return sHint;
  }

}
