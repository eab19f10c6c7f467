/*
 * Turns a solution XML string into an array of Solution objects, one per <problem> element.
 * parseXML reads each problem's identification and statement, then hands each <stepunit> element
 * to create. create picks a Hint, Step, ProofStep or Question from the unit's first child element.
 * Text is cleaned, tokens are replaced and the HTML is post-processed on the way. The SAX builder
 * and the HTML post-processor are static and shared by every call; only create is synchronized.
 */
package belroria.solution;

import belroria.Figure;
import belroria.Guess;
import belroria.Hint;
import belroria.BelroRiaException;
import belroria.BelroRiaTokenReplacements;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.ProblemInputter;
import belroria.ProofStep;
import belroria.Question;
import belroria.Step;
import belroria.StepUnit;
import belroria.solution.stepunit.ProblemStatementUnit;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbTestImpl;
import sb.util.SbUtilities;

/** 
* Parse a solution XML returning the Solution objects
* which represent the parsed problems.
*/
public class SolutionParser implements SbTestImpl {

	/**
	 * Created lazily on the first parse, then reused, so the entity features below are set only
	 * once.
	 */
	static SAXBuilder __builder;

	/**
	 * Shared post-processor that every piece of statement, step, guess, response and justification
	 * HTML passes through.
	 */
	static SolutionPostProcess _solutionPostProcess  = new SolutionPostProcess();

	/** <problem>
	 *      <identification/>
	 *      <statement/>
	 *      <stepunit/>
	 *      <resources/>
	 * </problem>
	 * @param sXML the solution XML
	 * @param sTemplateDirectory template directory set on each solution
	 * @param solutionPath path used when post processing the HTML
	 * @return one Solution per <problem> element
	 * @throws BelroRiaException
	 */
	public static Solution[] parseXML(String sXML, String sTemplateDirectory, String solutionPath) throws BelroRiaException {
		return parseXML(sXML, null, sTemplateDirectory, solutionPath);
	}

	/** As above; tutorDefineXml (the <define> section, may be null) goes to the solution's dynamic info */
	public static Solution[] parseXML(String sXML, String tutorDefineXml, String sTemplateDirectory, String solutionPath) throws BelroRiaException {
	
		try {
			if (__builder == null) {
				// The first call to reach here builds the parser; later calls skip this block.
				__builder = new SAXBuilder();
				// do not resolve external entities
				__builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				__builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			
			// Parses the whole string in memory; syntax errors land in the generic catch below and
			// come back wrapped as BelroRiaException.
			Document doc = __builder.build(new StringReader(sXML));
			
			Element rootElement = doc.getRootElement();
			List<Solution> listSolutions = new ArrayList<Solution>();
			List eleList = rootElement.getChildren("problem");
			int iTotalProblems = eleList.size();

			// An empty root, with no <problem> children, is rejected rather than returning an
			// empty array.
			if (iTotalProblems == 0) {
				throw new BelroRiaException("No <problem> elements defined in XML");
			}
				
			for (int iProblem = 0; iProblem < iTotalProblems; iProblem++) {
				
				Element eleProblem = (Element)eleList.get(iProblem);
				
				// Read the problem identification elements for constructing problem ID
				//   <identification  book='NewMath6' chapter='6' section='5' problemnumber='26' page='35'/>

				// compiler version is read from the second line of the XML
				String compilerVersion = SbUtilities.getToken(sXML, 2, "\n");
				// Takes the text after the word "version" and drops the comment close, so a second
				// line "<!-- compiler version abc -->" gives "abc"; without that word, the whole
				// second line is kept.
				String[] p = compilerVersion.split("version");
				if(p.length>1){
					compilerVersion = p[1];
					compilerVersion = compilerVersion.replace("-->", "").trim();
				}
				
				// The createdby attribute wins when present; otherwise the creator falls back to
				// the compiler version string.
				String sCreator = eleProblem.getAttributeValue("createdby",
				        compilerVersion);
				
				ProblemInputter inputter = new ProblemInputter(sCreator, compilerVersion);

				Element eleId =  eleProblem.getChild("identification");
				
				// Attributes that are missing stay null; present ones are trimmed.
				String sBook = trimIfNotNull(eleId.getAttributeValue("book"));
				String sChapter = trimIfNotNull(eleId.getAttributeValue("chapter"));
				String sSection = trimIfNotNull(eleId.getAttributeValue("section"));
				String sProbNumber = trimIfNotNull(eleId.getAttributeValue("problemnumber"));
				String sProblemSet = trimIfNotNull(eleId.getAttributeValue("set"));
				int iPageNumber = SbUtilities.getInt(eleId.getAttributeValue("page"));

				// A page number of zero aborts the whole parse, not just this problem.
				if (iPageNumber == 0) {
					throw new BelroRiaException("Page number is zero (compiler bug?)");
				}
								
				String sProblemStatement = "";
				String sProblemStatementFigure = "";
				
				Element eleStat = eleProblem.getChild("statement");
				
				SolutionResources solutionResources = new SolutionResources();
				// The define section is loaded before any token replacement runs, so both the
				// statement and the later step units can resolve its tokens.
				if (tutorDefineXml != null)
					solutionResources.getDynamicInfo().extractDefineSection(tutorDefineXml);
				
				if (eleStat != null) {
					// Order matters: the statement HTML is built first, then tokens are replaced,
					// then the HTML is post-processed against solutionPath.
					sProblemStatement = new ProblemStatementUnit(eleStat).getHtml();
					sProblemStatement = BelroRiaTokenReplacements.doReplacements(solutionResources, sProblemStatement);
					sProblemStatement = _solutionPostProcess.processHTML(sProblemStatement, solutionPath);
					sProblemStatementFigure = eleStat.getAttributeValue("figure");
				}

				// Construct the problem ID
				ProblemID probId = new ProblemID(sBook, sChapter, sSection, sProbNumber, sProblemSet, iPageNumber, sProblemStatement, sProblemStatementFigure);

				// Build a solution object, the constructor requires an inputter
				Solution solution = new Solution(probId, inputter);
				// The resources must be set before the step units are built, because create reads
				// them back through solution.getSolutionResources().
				solution.setSolutionResources(solutionResources);
				solution.setTemplateDirectory(sTemplateDirectory);
				
				// put solution in list of parsed solutions
				listSolutions.add(solution);

				// Get step units
				List listUnits = eleProblem.getChildren();
				int iTotalUnits = listUnits.size();
				if (iTotalUnits == 0) {
					throw new BelroRiaException("No stepunit elements found for solution: " + probId.toString());
				}
				
				int stepUnitCount = 0;
				int realSteps = 0;
				for (int iUnit = 0; iUnit < iTotalUnits; iUnit++) {
					Element stepEle = (Element)listUnits.get(iUnit);
					if (stepEle.getName().equals("stepunit")) {
						StepUnit stepUnit = SolutionParser.create(solution, stepEle,solutionPath);
						stepUnit.setRealStepNum(realSteps);
						
						// units alternate between role 1 and role 2; each pair is one real step
						if ((stepUnitCount % 2) == 0) {
							stepUnit.setRole(1);
						} else {
							stepUnit
							.setRole(2);
							realSteps++;
						}
						
						stepUnitCount++;
						solution.addStepUnit(stepUnit);         
					}
				}
				Element resources = eleProblem.getChild("resources");
				if(resources != null){
					List<Element> resList = resources.getChildren();
					for(int iRes = 0; iRes < resList.size();iRes++){
						Element ele = resList.get(iRes);
						// Each child of <resources> becomes an image resource keyed by its id
						// attribute, with the element text as its value.
						solution.getImageResources().add(new SolutionImageResource(ele.getAttributeValue("id"),ele.getText()));
					}
				}
	
			}
			return listSolutions.toArray(new Solution[listSolutions.size()]);
		} catch (BelroRiaException e) {
			throw e;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error parsing solution: "
					+ e.getMessage());
		}

	}


	/**
	 * Lets optional attributes stay null instead of failing on trim.
	 */
	public static String trimIfNotNull(String s) {
		if (s != null)
			return s.trim();
		else
			return null;
	}

	/**
	 * Builds one StepUnit from a <stepunit> element; only its first child decides the type. The
	 * first child's text is cleaned, token-replaced and post-processed before the type is chosen.
	 */
	public synchronized static StepUnit create(Solution solution, Element element,String solutionPath)
			throws BelroRiaException {
		
		String sStepUnitText = null;
		String sType = null;

		try {

			StepUnit unit = null;

			// Get the first sub element (hint, step, proofstep, question)
			
			List kids = element.getChildren();
			if (kids.size() == 0) {
				throw new BelroRiaException("no step unit found");
			}
			// Any further children are ignored, except that a proofstep reads the second child for
			// its justification.
			Element eleUnit = (Element) kids.get(0);

			// Get the text of the unit
			sStepUnitText = eleUnit.getText();
			// Cleaning runs before token replacement, so non-breaking spaces are removed from the
			// raw text rather than from replaced values.
			sStepUnitText = cleanUpText(sStepUnitText);
			sStepUnitText = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), sStepUnitText);
			sStepUnitText = _solutionPostProcess.processHTML(sStepUnitText,solutionPath);

			// Get the type of unit
			sType = eleUnit.getName();

			if (sType.equals("hint")) {
				String sHintText = sStepUnitText;
				unit = new Hint(solution, sHintText);
			} else if (sType.equals("step")) {
				String sStepText = sStepUnitText;
				unit = new Step(solution, sStepText);
			} else if (sType.equals("proofstep")) {
				// <proofstep number='proofdesc\problem19\76'>SUBST</proofstep>
				String sPostulateText = sStepUnitText;
				// The number attribute is passed through as-is and may be null.
				String sPostNumber = eleUnit.getAttributeValue("number");
				
				if (kids.size() < 2) {
					throw new BelroRiaException("stepunit/proofstep does not have sibling with justication");
				}
				Element eleChildStep = (Element) kids.get(1);
				if (eleChildStep == null) {
					throw new BelroRiaException("No stepunit/justification found under proofstep");
				}
				
				// The justification is looked up as a child of the second element, not as a
				// sibling of the proofstep.
				Element eleJust = eleChildStep.getChild( "justification");
				
				if (eleJust == null) {
					throw new BelroRiaException("ProofStep without 'justification'");
				}
				
				String sJustification = eleJust.getText();
				// The justification is only post-processed; unlike the other texts, it is not
				// cleaned or token-replaced.
				sJustification = _solutionPostProcess.processHTML(sJustification,solutionPath);
				unit = new ProofStep(solution, sPostulateText, sPostNumber, sJustification);
				
			} else if (sType.equals("question")) {
				String sQuestionText = sStepUnitText;
				Question question = new Question(solution,sQuestionText);
	
				List<Element> nlGuesses = eleUnit.getChildren("guess");
				int iGuessCount = nlGuesses.size();
				
				// A question must have at least one <guess>.
				if (iGuessCount == 0) {
					throw new BelroRiaException("No guesses have been defined for question: " + sQuestionText);
				}
				
				for (Element eleGuess : nlGuesses) {
		
					String guessText = SolutionParser.cleanUpText(eleGuess.getText());
					String sGuess = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), guessText);
					sGuess = _solutionPostProcess.processHTML(sGuess,solutionPath);

					// A guess without a <response> child fails when its text is read, and that
					// surfaces as the wrapped "Error creating StepUnit" exception.
					Element eleResponse = eleGuess.getChild("response");
					
					String sResponse = SolutionParser.cleanUpText(eleResponse.getText());
					sResponse = BelroRiaTokenReplacements.doReplacements(solution.getSolutionResources(), sResponse);
					sResponse = _solutionPostProcess.processHTML(sResponse,solutionPath);
					// Responses get one more pass that rewrites solution image references against
					// the solution's image URI.
					sResponse = _solutionPostProcess.processHTML_SolutionImagesAbsolute(sResponse, solution.getSolutionImagesURI(),solutionPath);
					
					boolean bCorrect = BelroRiaUtilities.getBoolean(eleGuess.getAttributeValue("correct"));
	
					Guess guess = new Guess(solution, sGuess,sResponse, bCorrect);
					
					question.addGuess(guess);
				}
				unit = question;
			} else
				throw new BelroRiaException("Unknown StepUnit type: " + sType);

      // The figure attribute sits on the first child element; a null or empty value adds no
      // figure.
      String sFigure = eleUnit.getAttributeValue("figure");

      if(sFigure != null && sFigure.length() > 0) {
				unit.addFigure(new Figure(sFigure));
			}

			return unit;

		} catch (BelroRiaException he) {
			throw he;
		} catch (Exception e) {
			// sType is still null here if the failure came before the type was read, so the
			// message then shows 'null'.
			throw new BelroRiaException(e, "Error creating StepUnit '" + sType + "' in factory");
		}

	}

	/**
	 * Trim the text and, if it starts with a non-breaking space,
	 * remove all non-breaking spaces from it
	 * 
	 * @param s
	 *          The text to clean
	 * @return The cleaned text
	 */
	public static String cleanUpText(String s) {
		// Null comes back as null; otherwise leading and trailing characters at or below space are
		// trimmed, which does not include char 160.
		if (s == null) {
			return s;
		} else {
			s = s.trim();
		}

		if (s.length() == 0)
		 {
			return s;
		}

		char c;

		String[] ws = null;

    StringBuffer sb1 = new StringBuffer();    
		c = s.charAt(0);
		
		int x = c;    
		if (x == 160) {
			// nonbreaking space
			SbLogger.postMessage("solutionXML contains NON-BREAKING-SPACE ("+x+")", "debug");
			
			StringBuffer si = new StringBuffer();
			si.append(c);
				  
      ws = s.split(si.toString());
      
			// A single piece means there was nothing to remove, so the trimmed text is kept.
			if (ws.length > 1) {
				sb1 = new StringBuffer();
				int t = ws.length;				  
				for (int i = 0; i < t; i++) {
					sb1.append(ws[i]);
				}
				
				s = sb1.toString();
				s = s.trim();
			}
		}

		return s;
	}

	/**
	 * Removes whitespace, then any run of leading "&nbsp;" entities, so "  &nbsp;&nbsp;x" becomes
	 * "x". A null argument throws.
	 */
	public static String trimLeadingTrailingNbsp(String s) {
		s = s.trim();
		for (; s.startsWith("&nbsp;"); s = s.substring(6));
		return s;
	}

	/**
	 * Returns the statement HTML with no token replacement or post-processing, unlike the
	 * statement path inside parseXML.
	 */
	public String processStatement(Element eleStat) throws Exception {
		String html = new ProblemStatementUnit(eleStat).getHtml();
		return html;
	}

	/**
	 * Loads the file named by sFromGUI and parses it with null template directory and solution
	 * path. It prints the count, each solution ID and each unit; any failure is shown in a message
	 * box instead of being thrown.
	 */
	public void doTest(Object out, String sFromGUI) throws SbException {
		try {

			String sXML = new SbFile(sFromGUI).getFileContents().toString();

			Solution[] solutions = parseXML(sXML, null,null);

			System.out.println("Read: " + solutions.length);

			for (int iS = 0; iS < solutions.length; iS++) {

				System.out.println("Solution: " + solutions[iS].getID().toString());
				StepUnit[] units = solutions[iS].getStepUnits();
				for (int iU = 0; iU < units.length; iU++) {
					System.out.println(units[iU].toString());
				}

			}

		} catch (Exception e) {
			SbMessage.showMessageBox(e, "Error");
		}
	}

}
