/*
 * Builds one StepUnit from a unit XML element. It takes the unit's first child element, replaces
 * tokens in its text using the solution's resources, and dispatches on that child's tag name to a
 * hint, step, proof step or question. A figure attribute on the child adds one figure. Errors
 * other than BelroRiaException are wrapped with the tag name.
 */
package belroria;

import belroria.solution.Solution;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import sb.util.SbUtilities;
import sb.xml.SbXMLDocumentBase;

/**
 * StepUnitFactory factory method for creating StepUnits.
 */
public class StepUnitFactory {
	/** StepUnitFactory */
	private StepUnitFactory() {
	}

	/**
	 * create, build the StepUnit matching the first child element of eleUnit
	 * @param solution
	 * @param eleUnit
	 * @return specialized StepUnit
	 * @throws BelroRiaException
	 */
	public static synchronized StepUnit create(Solution solution, Element eleUnit) throws BelroRiaException {
		String sStepUnitText = null;
		// Declared outside the try so the catch can name the type, which is still null if failure
		// comes before the tag is read.
		String sType = null;

		try {
			StepUnit unit = null;
			// If eleUnit has no element child, the skip loop below reaches a null node and the
			// resulting NullPointerException is wrapped by the catch.
			Node nodeElement;
			
			// skip to the first child that is an element
			for(nodeElement = eleUnit.getFirstChild(); (nodeElement instanceof Element) == false; 
			    nodeElement = nodeElement.getNextSibling()) {
			}
			
			sStepUnitText = SbXMLDocumentBase.getElementText((Element) nodeElement);
			sStepUnitText = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), sStepUnitText);
			sType = nodeElement.getNodeName();

			if (sType.equals("hint")) {
				String sHintText = sStepUnitText;
				unit = new Hint(solution, sHintText);
			} else if (sType.equals("step")) {
				String sStepText = sStepUnitText;
				unit = new Step(solution, sStepText);
			} else if (sType.equals("proofstep")) {
				String sPostulateText = sStepUnitText;
				// A proofstep without a number attribute makes getNamedItem return null, and the
				// exception is wrapped.
				String sPostNumber = nodeElement.getAttributes().getNamedItem("number").getNodeValue();
				// getElementsByTagName searches all descendants of the unit, so the first
				// justification anywhere under it is used.
				NodeList nlJust = eleUnit.getElementsByTagName("justification");
				if (nlJust.getLength() == 0)
					throw new BelroRiaException("ProofStep without 'justification'");
				String sJustification = SbXMLDocumentBase.getElementText((Element) nlJust.item(0));
				unit = new ProofStep(solution, sPostulateText, sPostNumber, sJustification);
			} else if (sType.equals("question")) {
				String sQuestionText = sStepUnitText;
				Question question = new Question(solution, sQuestionText);

				NodeList nlGuesses = eleUnit.getElementsByTagName("guess");
				int iGuessCount = nlGuesses.getLength();
				if (iGuessCount == 0) {
					throw new BelroRiaException("No guesses have been defined for question: "
						+ sQuestionText);
				}

				for (int iGuess = 0; iGuess < iGuessCount; iGuess++) {
					Element eleGuess = (Element) nlGuesses.item(iGuess);

					// A missing correct attribute gives getAttribute an empty string.
					boolean bCorrect = SbUtilities.getBoolean(eleGuess.getAttribute("correct"));

					String sGuess = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), SbXMLDocumentBase.getElementText(eleGuess));

					// Only the first response element under each guess is used.
					Element eleResponse = (Element) eleGuess.getElementsByTagName("response").item(0);
					String sResponse = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), SbXMLDocumentBase.getElementText(eleResponse));

					Guess guess = new Guess(solution, sGuess, sResponse, bCorrect);
					question.addGuess(guess);
				}

				unit = question;
			} else {
				throw new BelroRiaException("Unknown StepUnit type: " + sType);
			}

			// process 'figure' attribute if set
			String sFigure = ((Element) nodeElement).getAttribute("figure");
			// getAttribute returns an empty string when the attribute is absent, so only a
			// nonempty figure is added.
			if(sFigure != null && sFigure.length() > 0) {
				unit.addFigure(new Figure(sFigure));
			}
			
			return unit;
		} catch (BelroRiaException he) {
			// Rethrown as is so it is not wrapped a second time.
			throw he;
		} catch (Exception e) {
			// For example, a failure in a proofstep gives "Error creating StepUnit 'proofstep' in
			// factory".
			throw new BelroRiaException(e, "Error creating StepUnit '" + sType + "' in factory");
		}
	}
}
