package belroria;

import belroria.solution.Solution;

import java.util.ArrayList;
import java.util.List;

/**
 * StepUnit base class for elements found in solutions.
 * Container for one part of a complete Solution.
 */
public class StepUnit {
	/**
	 * _role defaults to 0, which is neither constant; getRoleName reports "step" for any value but
	 * ROLE_HINT.
	 */
	public static final int ROLE_HINT =  1;
	public static final int ROLE_STEP =  2;

	/** text */
	String _sText;

	/** figures */
	List _listFigures = new ArrayList();

	/** parent Solution */
	Solution _solution;
	
	/** hint */
	String _hint;

	/** stepUnitNumber */
	int _stepUnitNumber;
	
	/** role */
	int _role;
	
	/** real step number */
	int _realStepNum;
	
	/**
	 * 
	 * @param parentSolution
	 * @param sText
	 */
	public StepUnit(Solution parentSolution, String sText) {
		_solution = parentSolution;
		_sText = sText;
		// Stored as count plus one; getStepUnitNumber subtracts it again. With two units already
		// present this stores 3 and returns 2.
		_stepUnitNumber = parentSolution.getStepUnitCount() + 1;
	}
	
	/** getStepUnitNumber 
	 *
	 * @return number of step
	 */
	public int getStepUnitNumber() {
		// Zero-based: equals the parent's unit count when this unit was constructed.
		return _stepUnitNumber -1;
	}

	/**
	 * addFigure
	 * @param figure
	 */
	public void addFigure(Figure figure) {
		_listFigures.add(figure);
	}

	/**
	 * 
	 * @return type of StepUnit
	 */
	public String getType() {
		return "stepunit";
	}

	/**
	 * returns the plain text; formatted StepUnits override
	 */
	public String getHTML() {
		return getText();
	}
	
	/**
	 * getFigure
	 * @return path to first figure
	 */
	public String getFigure() {
		// Only the first figure is used; an empty string means there are none.
		if (_listFigures.size() > 0)
			return ((Figure) _listFigures.get(0)).getPath();
		else
			return "";
	}
	
	/** getFigures, return array of figures
	 * 
	 * @return
	 */
	public Figure [] getFigures() {
		// Sized to the list so toArray fills it and returns it with the right element type.
		Figure [] figures = new Figure[_listFigures.size()];
		return (Figure[]) _listFigures.toArray(figures);
	}

	/**
	 * getText
	 * @return text
	 */
	public String getText() {
		return _sText;
	}

	/** getEscapedText, for placement in JavaScript */
	public String getEscapedText() {
		return BelroRiaUtilities.getEscapedText(getText());
	}


	/**
	 * getHint, get hint associated with this step
	 * @return hint
	 */
	public String getHint() {
		return _hint;
	}

	/**
	 * setHint, set hint for this step
	 * @param hint
	 */
	public void setHint(String hint) {
		_hint = hint;
	}

	/** getEscapedHTML, for placement in JavaScript */
	public String getEscapedHTML() {
		return BelroRiaUtilities.getEscapedText(getHTML());
	}

	/**
	 * toString
	 * @return stepunit info
	 */
	@Override
	public String toString() {
		return "StepUnit: " + getClass().getName() + ", text: " + getText();
	}
	
	/** getSolution
	 * 
	 * @return Solution object which contains this StepUnit
	 */
	public Solution getSolution() {
		return _solution;
	}
	
	/** registerHTMLElement, add element as a string resource of the solution
	 *
	 * @param sElement HTML element to be registered
	 * @return reference to the registered resource
	 */
	public String registerHTMLElement(String sElement) {
		// Stores the element in the parent solution's resources and returns the reference it gives
		// back.
		return _solution.getSolutionResources().addStringResource(sElement);
	}	

	/**
	 * getJSType, override in sub-classes
	 * @return type of Javascript solution component
	 */
	public String getJSType() {
		return "JSObjectNotSpecified";
	}

	/**
	 * getRole get role: ROLE_HINT or ROLE_STEP
	 * @return role
	 */
	public int getRole() {
		return _role;
	}
	/** get Role name associated with Javascript code */
	public String getRoleName() {
		return _role==ROLE_HINT?"hint":"step";
	}
	
	/**
	 * setRole set role: ROLE_HINT or ROLE_STEP
	 * @param role
	 */
	public void setRole(int role) {
		_role = role;
	}
	
	/**
	 * get real step number
	 * @return number
	 */
	public int getRealStepNum() {
		return _realStepNum;
	}
	
	/**
	 * set real # of step
	 * @param real number
	 */
	public void setRealStepNum(int real) {
		_realStepNum = real;
	}
}
