/*
 * Presents a Question as a hint step, reusing its solution and text. It renders through
 * hm_hint_question_.html with only the question token filled.
 */
package belroria;

import java.util.Hashtable;

import sb.util.SbStringList;

public class HintQuestion extends StepUnit {
	Question _question;

	public HintQuestion(Question question) {
		super(question.getSolution(), question.getText());
		_question = question;
	}
	public String getType() {
		return "hint_question";
	}

	@Override
	public String getJSType() {
		return "Hint";
	}

	public String getHTML() {
		SbStringList sl = new SbStringList();
		String sQuestion = "";
		try {
			HmTemplate templateQuestion = HmTemplateManager.getTemplate(
					getSolution().getTemplateDirectory(),
					"hm_hint_question_.html");

			Hashtable htRepl = new Hashtable();
			htRepl.put("question", getText());

			sQuestion = templateQuestion.getProcessedText(htRepl);
		} catch (Exception e) {
		}
		// An exception while loading or filling the template leaves the empty string as the
		// result.
		return sQuestion;
	}

}
