/*
 * Solution holds one problem's ProblemID, its inputter, and an ordered list of step units (steps,
 * hints, questions), and turns them into labels, paths and HTML. Units arrive through addStepUnit,
 * which also counts how many are Steps. getStepUnitsNormalized and getStepDisplay read that list
 * to merge hints into steps or to render a partial walkthrough. Statement and step HTML come from
 * named templates in _sTemplateDirectory, which stays null until setTemplateDirectory is called.
 * Labels, paths and the GUID are all derived from _id, so most methods need a non-null ProblemID.
 */
package belroria.solution;

import belroria.Figure;
import belroria.Hint;
import belroria.HmTemplate;
import belroria.HmTemplateManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.ProblemInputter;
import belroria.Question;
import belroria.SolutionManager;
import belroria.Step;
import belroria.StepUnit;
import belroria.inmh.INeedMoreHelpItem;
import belroria.inmh.INeedMoreHelpManager;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import sb.util.SbMessage;
import sb.util.SbStringList;

public class Solution {

	/**
	 * Source of the GUID, paths, book name, statement and label parts used throughout the class.
	 */
	ProblemID _id;
	ProblemInputter _inputter;
	/**
	 * Units in insertion order, added only through addStepUnit in this class; getStepUnitsList
	 * hands out this live list rather than a copy.
	 */
	List _stepUnits = new ArrayList();
	/**
	 * Written only by registerStepUnitHTML, always under the same empty-string key, so it holds at
	 * most one entry.
	 */
	Map _mapStepUnitHTML = new HashMap();
	/**
	 * Counts only Step instances, so it can be smaller than _stepUnits.size().
	 */
	int _iStepCount;
	/**
	 * Milliseconds since the epoch at construction, compared against the XML file's modification
	 * time in isDirty_Old.
	 */
	long _lngTimeCreated;
	int _useCount;
	String _sTemplateDirectory;
	/**
	 * Built by the private constructor with a reference back to this solution;
	 * setSolutionResources can replace it later.
	 */
	SolutionResources _solutionResources;
	
	List<SolutionImageResource> _imageResources = new ArrayList<SolutionImageResource>();

	public Solution(ProblemID id, ProblemInputter inputter) {
		// Stamps the creation time as now; the two assignments that follow store the same values
		// the delegated constructor already set.
		this (id, inputter, System.currentTimeMillis());
		_id = id;
		_inputter = inputter;
	}
		
	private Solution(ProblemID id, ProblemInputter inputter, long lngCreateTime) {
		_id = id;
		_inputter = inputter;
		_lngTimeCreated = lngCreateTime;
		_solutionResources = new SolutionResources(this);
	}
	
	public ProblemInputter getInputter() {
		return _inputter;
	}

	/** Get all INeedMoreHelpItem entries for this solution
	 * 
	 * @return always non-null, could be empty
	 * @throws BelroRiaException
	 */
	public INeedMoreHelpItem[] getINeedMoreHelp() throws BelroRiaException {
		Connection conn=null;
		try {
			// The connection is borrowed from the pool and handed back in the finally block, even
			// when the lookup throws; any exception still reaches the caller.
			conn = HMConnectionPool.getConnection();
			INeedMoreHelpItem[] helpItems = INeedMoreHelpManager.getInstance().getHelpItems(conn, "", this.getGUID());
			// Turns a null result into an empty array so callers can loop without a null check.
			return (helpItems == null) ? new INeedMoreHelpItem[0] : helpItems;
		} finally {
			SqlUtilities.releaseResources(null,null,conn);
		}
	}

    public void setTemplateDirectory(String sTemplateDir) {
        // A null or empty directory falls back to the configured default tutor template, so
        // _sTemplateDirectory is only null if setTemplateDirectory was never called.
        if(sTemplateDir == null || sTemplateDir.length() == 0) {
            sTemplateDir = BelroRiaProperties.getInstance().getDefaultBelroriaTutorTemplate();
        }
        
        _sTemplateDirectory = sTemplateDir;
    }

    public String getTemplateDirectory() {
        return _sTemplateDirectory;
    }

    public List<SolutionImageResource> getImageResources() {
    	return _imageResources;
    }
    public static String getInformation() {
        SbStringList sblReturn = new SbStringList();
        sblReturn.addElement("Solution OK");
        return sblReturn.toString();
    }

    public String getGUID() {
        return _id.getGUID();
    }
    
	public String getSolutionImagesURI() {
		// Nothing is inserted between the configured base and the solution path, so the base
		// supplies any separator. For example, path "alg1/ch2" and GUID "abc" give base +
		// "alg1/ch2/abc/", with a trailing slash.
		String sPath = BelroRiaProperties.getInstance().getSoulutionImageURI() + getSolutionPath()+"/"+ getGUID() + "/";
		return sPath;
	}
	
	public static String getProcessedHTML(String guid, 
										  String template, 
										  String tutor, 
										  String problemStatement, 
										  boolean setHttpBase) throws Exception {
	    // Takes a connection from the data source on every call and passes it with the template
	    // names to SolutionManager.renderSolution.
	    return SolutionManager
            .getInstance()
            .renderSolution(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), 
                    		  guid, 
                    		  template, 
                    		  tutor, 
                    		  problemStatement,
                    		  setHttpBase);
	}
	
	public String getProcessedHTML() throws Exception {
		BelroRiaProperties p = BelroRiaProperties.getInstance();
		// Renders by GUID with the default solution and tutor templates, no problem-statement
		// override (null) and no HTTP base.
		return getProcessedHTML(_id.getGUID(), p.getDefaultBelroriaTutorTemplate(), p.getDefaultTutorVelocityTemplate(), null, false);
	}

	public String getSolutionPath() {
		return _id.getSolutionPath();
	}

	/** Get full path to solution source files
	 * 
	 * <p>This method calculates the value based on a 
	 * series of Program Properties and the value returned
	 * from 'getSolutionPath()'.
	 * 
	 */
	public String getSolutionPathFull() throws Exception {
		BelroRiaProperties p = BelroRiaProperties.getInstance();
		// Unlike getSolutionImagesURI, this path has no trailing slash and puts "/" between the
		// static directory and the solution path.
		String path = p.getBelroRiaWebBase() + p.getStaticSolutionsDir() + "/" + getSolutionPath() + "/" + getGUID();  
		return path;
	}
	
	public String getLabel() {
		ProblemID id = this.getID();
		// The book name must be non-null. Matching is case-insensitive because the name is
		// lowercased first.
		String lowerBook = id.getBook().toLowerCase();
		// This branch must stay ahead of the general "mini" prefix test below, or these books
		// would get a Section part. Only "minialg1gt" is a prefix match; the others must match
		// exactly. For example, book "MiniGeoGT", chapter 3, problem 12 gives "Chapter: 3 Problem:
		// 12".
		if(lowerBook.startsWith("minialg1gt") ||
			lowerBook.equals("minialg2gt") ||
			lowerBook.equals("miniprealggt") ||
			lowerBook.equals("miniprecalcgt") ||
			lowerBook.equals("minigeogt") ||
			lowerBook.equals("minicalcgt") ||
			lowerBook.equals("mini6and7gt"))
		{
			return "Chapter: " + id.getChapter() + " Problem: " +id.getProblemNumber();
		}
		if(lowerBook.startsWith("generic") || lowerBook.startsWith("mini")) {
			return "Chapter: "+id.getChapter()+" Section: "+id.getSection()+" Problem: "+id.getProblemNumber();
		}
		
		if (lowerBook.startsWith("gc")) {
			return "Problem: " + id.getProblemNumber() ;
		}
		if (lowerBook.startsWith("sample")) {
			return "Problem: " + id.getProblemNumber() ;
		}
		if(lowerBook.startsWith("alg1ptests")) {
			return "Set: "+id.getProblemSet() + " Problem: " +id.getProblemNumber();
		}
		// Any book matching none of the prefixes gets the problem number plus the page number.
		return "Problem: " + id.getProblemNumber() + " Page: "+id.getPageNumber();
	}
	
	public String getLabelFull() {
		ProblemID id = this.getID();
		
		// getPage returns an int, so this string is never empty, and the Page entry is always
		// added in the first branch even when the page is 0.
		String page = Integer.toString(id.getPage());
		String set = id.getProblemSet();
		String pn = id.getProblemNumber();
		String sec = id.getSection();
		String chapter = id.getChapter();
		
		SbStringList sbl = new SbStringList();
		String labelFull="";
		
		// A null or empty tutor title is treated as PROBLEM_SET_PAGE.
		String tt = "PROBLEM_SET_PAGE";
		if (id.getTutorTitle()!=null) {
			tt = id.getTutorTitle();
		}
		
		if (tt == null || tt.length() == 0 || tt.equals("PROBLEM_SET_PAGE")==true) {
			if(pn != null && pn.length() >0)
				sbl.addElement("<span class='prob_id_column'>Problem: </span>" +pn);
			if(set != null && set.length() > 0)
				sbl.addElement("<span class='prob_id_column'>Set: </span>"+set );	
			if(page != null && page.length() > 0 )
				sbl.addElement("<span class='prob_id_column'>Page: </span>"+page);
			
			// Entries are joined with two non-breaking spaces. For example, problem "5", empty set
			// and page 0 give the Problem span, then the Page span with 0, and no Set entry.
			labelFull = sbl.toString("&nbsp;&nbsp;");
			
		} else if (tt.equals("CHAPTER_SECTION_PROBLEM")==true) {
			if(chapter != null && chapter.length() > 0) 
				sbl.addElement("<span class='prob_id_column'>Chapter: </span>" + chapter);
			if(sec != null && sec.length() > 0) 
				sbl.addElement("<span class='prob_id_column'>Section: </span>" + sec);
			if(pn != null && pn.length() > 0) 
				sbl.addElement("<span class='prob_id_column'>Problem: </span>" + pn);
			labelFull = sbl.toString("&nbsp;&nbsp;");
			
		} else if (tt.equals("PROBLEMSET_PROBLEM")==true) {
			if(set != null && set.length() > 0)
				sbl.addElement("<span class='prob_id_column'>Set: </span>"+set );
			if(pn != null && pn.length() >0)
				sbl.addElement("<span class='prob_id_column'>Problem: </span>" +pn);
			labelFull = sbl.toString("&nbsp;&nbsp;");
			
		} else {
			// An unrecognised title is only logged, and the method returns an empty label.
			LoggerFactory.getLogger(this.getClass()).info("No such TUTOR_TITLE '"+ tt +"'");
		}

		return labelFull;
	}
	
	public String getMetaDescription() {
		ProblemID id = this.getID();
		String lowerBook = id.getBook().toLowerCase();
		StringBuilder sb = new StringBuilder(100);
		
		// Uses the same book tests and order as getLabel, but builds plain comma-separated text
		// for metadata, so a change to one branch list should be mirrored in the other.
		if(lowerBook.startsWith("minialg1gt") ||
			lowerBook.equals("minialg2gt") ||
			lowerBook.equals("miniprealggt") ||
			lowerBook.equals("miniprecalcgt") ||
			lowerBook.equals("minigeogt") ||
			lowerBook.equals("minicalcgt") ||
			lowerBook.equals("mini6and7gt"))
		{
			return sb.append("Chapter ").append(id.getChapter()).append(", Problem ").append(id.getProblemNumber()).toString();
		}
		if(lowerBook.startsWith("generic") || lowerBook.startsWith("mini")) {
			// This format has no comma before "Problem", e.g. "Chapter 2, Section 4 Problem 7".
			return sb.append("Chapter ").append(id.getChapter()).append(", Section ").
				append(id.getSection()).append(" Problem ").append(id.getProblemNumber()).toString();
		}

		if (lowerBook.startsWith("gc")) {
			return sb.append("Problem ").append(id.getProblemNumber()).toString();
		}
		if (lowerBook.startsWith("sample")) {
			return sb.append("Problem ").append(id.getProblemNumber()).toString();
		}
		
		if(lowerBook.startsWith("alg1ptests")) {
			return sb.append("Set ").append(id.getProblemSet()).append(", Problem ").append(id.getProblemNumber()).toString();
		}
		return sb.append("Problem ").append(id.getProblemNumber()).append(", Page ").append(id.getPageNumber()).toString();
	}
	
	/** Solution files are no longer checked for updates.
	 * 
	 * @return always false
	 */
	public boolean isDirty() {
	    // Because this always returns false, callers that check it never reload a cached solution.
	    return false;
	}

	/** Determine if the solution XML file has been updated since 
	 * this object was created.
	 * 
	 * @return true or false
	 */
	public boolean isDirty_Old() {
		String sFile = _id.getPathToXML();
		
		File file = new File(sFile);
		boolean bDirty=false;
		// File.lastModified returns 0 for a file that does not exist, so a missing XML file never
		// counts as dirty.
		if(file != null && file.lastModified() > getCreateTime()) {
			System.out.println("Solution is dirty: "+ getGUID());
			bDirty = true;
		}
		return bDirty;
	}

	/** Get the create time of this object.
	 * 
	 * <p>This value is the 'System.currentTimeMillis()' value of when
	 * this object was created with the public constructor.</p>
	 * 
	 * @return the creation time
	 */
	public long getCreateTime() {
		return _lngTimeCreated;
	}
	public String registerStepUnitHTML(String sHTML) {
			// Each call replaces the previous value, and the method always returns an empty
			// string.
			_mapStepUnitHTML.put("", sHTML);
			return "";
	}

	public void addStepUnit(StepUnit unit) {
		// Only Step units raise the step count. For example, adding Hint, Step, Question, Step
		// gives getStepCount 2 and getStepUnitCount 4.
		if (unit instanceof Step) {
			_iStepCount++;	
		}
		_stepUnits.add(unit);
	}

	public List getStepUnitsList() {
		return _stepUnits;
	}

	public String getDefinition() {
		return getID().toString();
	}

	public String getStatementFigure() {
		String sF = getID().getStatementFigure();
		if(sF == null || sF.length() == 0)
			return "";
		return sF;
	}
	public String getStatement() {
	    return getStatement(false);
	}
	public String getStatement(boolean escape) {
		String sStatement = getID().getStatement();
		if(sStatement == null)
			sStatement = "";

		String sHTML = "";

		try {
			HmTemplate template = null;
			
			if ( sStatement.length() > 0 ) {
				template = HmTemplateManager.getTemplate(_sTemplateDirectory, "hm_problem.html");
			} else {
				template = HmTemplateManager.getTemplate(_sTemplateDirectory, "hm_problem_default.html");
			}
			
			Hashtable htRepl = new Hashtable();
			htRepl.put("problemtext", sStatement);

			sHTML = template.getProcessedText(htRepl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String s = sHTML;
		if(escape)
			s = BelroRiaUtilities.getEscapedText(sHTML);
		
		return s;
	}

	public ProblemID getID() {
		return _id;
	}

	public StepUnit[] getStepUnits() {
		// Returns a new array each call; the unit objects themselves are the same ones held in
		// _stepUnits.
		return (StepUnit[]) _stepUnits.toArray(new StepUnit[_stepUnits.size()]);
	}

	/** Combine hint/step pairs into one step, attaching the hint
	 * to the step that follows it.
	 * 
	 * @return StepUnits[] with hint/step as one step, no more than
	 * 		steps in solution
	 */
	public StepUnit[] getStepUnitsNormalized() {
		// Trace for [Hint h1, Step s1, Hint h2, Hint h3, Question q]: s1 receives h1's HTML and q
		// receives h3's. h2 is overwritten before use, and a hint with no unit after it is
		// dropped. setHint is called on the stored unit objects themselves, not on copies.
		List steps = new ArrayList();
		StepUnit hint = null;
		for(int i=0; i< _stepUnits.size(); i++) {
			StepUnit unit = (StepUnit)_stepUnits.get(i);
			if (unit instanceof Hint) {
				hint = unit;
				continue;
			}
			if (hint != null)
				unit.setHint(hint.getHTML());
			steps.add(unit);
			hint = null;
		}
		return (StepUnit[]) steps.toArray(new StepUnit[steps.size()]);
	}
	@Override
	public String toString() {
		// Starts with the unescaped statement HTML, then appends each unit's toString in list
		// order.
		String solText = getStatement();
		StepUnit[] units = getStepUnits();
		for (int iU = 0; iU < units.length; iU++) {
			solText += units[iU].toString();
		}
		return solText;
	}

	public int getStepCount() {
		return _iStepCount;
	}

	public int getStepUnitCount() {
		return _stepUnits.size();
	}

	/**
	 * iStep is 1-based. Every Step numbered below iStep is rendered through hm_step.html, then the
	 * non-Step units after the last rendered step are emitted, up to the next Step.
	 */
	public String getStepDisplay(int iStep) {
		SbStringList sblOut = new SbStringList();

		// First, parse top of solution to get index where steps begin
		StepUnit[] units = getStepUnits();
		int iCurrentStep = 0;
		int iIndex = 0;

		int iIndexToStepLeadingUnits = 0;
		try {
			Hashtable htReplacements = new Hashtable();
			HmTemplate stepTemplate = HmTemplateManager.getTemplate(_sTemplateDirectory, "hm_step.html");
			for (iIndex = 0; iIndex < units.length; iIndex++) {
				StepUnit unit = units[iIndex];
				if(unit instanceof Step) {
					iCurrentStep++;
					// When iStep exceeds the number of steps, every step is rendered and the loop
					// runs to the end of the array.
					if (iCurrentStep < iStep) {
						htReplacements.clear();
						htReplacements.put("stepnumber", Integer.valueOf(iCurrentStep));
						htReplacements.put("steptext", unit.getHTML());
						sblOut.addElement(stepTemplate.getProcessedText(htReplacements));
						// Points just past the last rendered Step, so the second loop starts with
						// the units that lead up to the requested step.
						iIndexToStepLeadingUnits = iIndex+1;
					} else 
						// found current step
						break;
				}
			}
			
			// clear existing step,  if first step, it remains that way
			sblOut.addElement("<script>parent.FigureFrame.document.location = 'javascript:parent.removeFigure()';</script>");


			// when all units are consumed, show the figure of the last unit
			if (iIndexToStepLeadingUnits >= units.length) {
				Figure[] figs = units[iIndexToStepLeadingUnits-1].getFigures();
				if(figs.length > 0)
					sblOut.addElement("<script>parent.FigureFrame.document.location = '"+figs[0].getPath()+"';</script>");
			}

			// Now add the units below the last step up to the next step
			for (iIndex = iIndexToStepLeadingUnits; iIndex < units.length; iIndex++) {
				StepUnit unit = units[iIndex];
				if (unit instanceof Step)
					break;
				
				// Every unit reached here may move the figure frame, but only Question and Hint
				// units add their own HTML.
				Figure[] figures = unit.getFigures();
				if(figures.length > 0)
					sblOut.addElement("<script>parent.FigureFrame.document.location = '"+figures[0].getPath()+"';</script>");
				
				
				if (unit instanceof Question) {
				    sblOut.addElement(unit.getHTML());
				} else if (unit instanceof Hint) {
				    sblOut.addElement(unit.getHTML());
				}
			}
			
		} catch (Exception e) {
			// A failure is logged, and the HTML gathered so far is still returned.
			SbMessage.println(e,"Error getting step sequence display");
		}

		return sblOut.toString("\n");
	}

	/** Get End of solution wrapper HTML
	 * 
	 * @return escaped end of solution HTML
	 */
	public String getEndOfSolutionEscapedHTML() {
		return getEndOfSolutionEscapedHTML(_sTemplateDirectory);
	}

	public static String getEndOfSolutionEscapedHTML(String templateDirectory) {
		// If loading or processing the template fails, the stack trace is printed and an empty
		// string is escaped and returned instead.
		String sHTML = "";
		try {
			HmTemplate templateEnd = HmTemplateManager.getTemplate(templateDirectory, "hm_end_solution.html");
			sHTML = templateEnd.getProcessedText(new Hashtable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}

	/** Get solution header HTML
	 * 
	 * @return solution frame header HTML
	 */
	public String getSolutionHeadEscapedHTML() {
		return getSolutionHeadEscapedHTML(_sTemplateDirectory);
	}
	
	/**
	 * The static overloads let callers render these wrappers from a template directory without a
	 * Solution instance.
	 */
	public static String getSolutionHeadEscapedHTML(String templateDirectory) {
		String sHTML = "";
		try {
			HmTemplate templateEnd = HmTemplateManager.getTemplate(templateDirectory, "hm_solution_head.html");
			sHTML = templateEnd.getProcessedText(new Hashtable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}

	public String getSolutionFootEscapedHTML_withMoreSteps() {
		return getSolutionFootEscapedHTML_withMoreSteps(_sTemplateDirectory);
	}
	/** Get solution frame footer HTML
	 * 
	 * @return solution frame footer HTML
	 */
	public static String getSolutionFootEscapedHTML_withMoreSteps(String templateDirectory) {
		String sHTML = "";
		try {
			// Uses the footer template for a view with more steps to come;
			// getSolutionFootEscapedHTML_lastStep below uses the one for the final step.
			HmTemplate templateFoot = HmTemplateManager.getTemplate(templateDirectory, "hm_solution_foot_withMoreSteps.html");
			sHTML = templateFoot.getProcessedText(new Hashtable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}

	public String getSolutionFootEscapedHTML_lastStep() {
		return getSolutionFootEscapedHTML_lastStep(_sTemplateDirectory);
	}

	/** Get solution footer HTML
	 * 
	 * @return solution frame footer HTML
	 */
	public static String getSolutionFootEscapedHTML_lastStep(String templateDirectory) {
		String sHTML = "";
		try {
			HmTemplate templateFoot = HmTemplateManager.getTemplate(templateDirectory, "hm_solution_foot_lastStep.html");
			sHTML = templateFoot.getProcessedText(new Hashtable());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return BelroRiaUtilities.getEscapedText(sHTML);
	}

	/** Get comments associated with this solution
	 * 
	 * @return the comments, or empty on error
	 */
	public String getComments() {
		try {
			// Looked up by GUID through SolutionManager. Any exception is logged and becomes an
			// empty string, so callers cannot tell a failure from no comments.
			return SolutionManager.getInstance().getSolutionComments(getID().getGUID());
		} catch (Exception e) {
			SbMessage.println(e,"Error getting comments");
			return "";
		}
	}

	public void incrementUseCount() {
		// Plain counter with no synchronisation, read back through getUseCount.
		_useCount++;
	}

	public int getUseCount() {
		return _useCount;
	}
    /** Return whether solution is restricted
     * 
     * @return True if restricted, otherwise false. 
     */
    public boolean isRestricted() {
        return getID().isRestricted();
    }	
    
    public SolutionResources getSolutionResources() {
    	return this._solutionResources;
    }
    
    public void setSolutionResources(SolutionResources sr) {
    	this._solutionResources = sr;
    }
}
