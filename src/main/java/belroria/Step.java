/*
 * A step numbers itself from its parent solution's step count when built and renders its text
 * through the hm_step.html template found in the solution's template directory.
 */
package belroria;

import belroria.solution.Solution;

import java.util.Hashtable;

public class Step extends StepUnit {
	/** step number */
	int _iStepNumber;

	/** constructor */
	public Step(Solution solution, String sStepText) {
		super(solution, sStepText);
		// The count is read at construction, so a solution holding 2 steps gives this step the
		// number 3.
		_iStepNumber = solution.getStepCount() + 1;
	}

	
	/** getStepNumber 
	 *
	 * @return number of step
	 */
	public int getStepNumber() {
		return _iStepNumber;
	}


	@Override
	public String getType() {
		return "step";
	}
	

	@Override
	public String getJSType() {
		return "Step";
	}

	/**
	 * 
	 * @return HTML text, empty on error
	 * 
	 */
	@Override
	public String getHTML() {
		String sHtml = "";
		try {

			HmTemplate templateQuestion = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),
					"hm_step.html");

			Hashtable htRepl = new Hashtable();

			htRepl.put("steptext", getText());
			htRepl.put("stepnumber", Integer.toString(getStepNumber()));
			htRepl.put("stepunitnumber", Integer.toString(getStepUnitNumber()));
			String sBackText = "Back";
			// The first step's back control restarts the solution instead of going back.
			if (_iStepNumber == 1) {
				sBackText = "Restart";
			}
			htRepl.put("backtext", sBackText);

			sHtml = templateQuestion.getProcessedText(htRepl);

		} catch (Exception e) {
			// Any failure is printed and the empty string is returned.
			e.printStackTrace();
		}

		return sHtml;
	}
}
