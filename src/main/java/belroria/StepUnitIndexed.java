package belroria;

import belroria.solution.Solution;

/**
 * StepUnitIndexed, StepUnit whose text is registered with StepUnitHTMLManager
 */
public class StepUnitIndexed extends StepUnit {
	/** index */
	String _sIndex;

	/**
	 * StepUnitIndexed
	 * @param solution
	 * @param sText
	 */
	public StepUnitIndexed(Solution solution, String sText) {
		super(solution, sText);

		// Registers at construction, so each instance gets a new index even when the text repeats.
		_sIndex = StepUnitHTMLManager.getInstance().registerHTMLText(sText);
	}

	/** getIndex */
	public String getIndex() {
		return _sIndex;
	}
}
