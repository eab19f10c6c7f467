package belroria;

import java.util.Hashtable;

import sb.client.data.SbRecordSetRow;
import sb.util.SbException;
import sb.util.SbMessage;
import sb.util.SbUtilities;

/**
 * Class used to identify and store info about a specific problem. Based on book, chapter, section, problem, and set
 * number as well as page of book where found. This is enough to uniquely identify a problem in any Belroria book.
 */
public class ProblemID
{
   /** book title 
    */
   String _sBook;
   /** chapter number */
   String _sChapter;
   /** section number */
   String _sSection;
   /** problem number */
   String _sProblem;
   /** problem set letter */
   String _sSet;
   /** page number in book */
   int _iPageNumber;
   /** text of the problem statement */
   String _sStatement;
   /** HTML for the statement figures */
   String _sStatementFigure;
   /** globally unique id that identifies the solution */
   String _sGUID;

   String _tutorTitle;

   int problemSetProblemNumber;
   
   static final String PROBLEM_NUMBER_SEPARATOR = "$";


    /** Create a ProblemID from its individual fields.
     * A null statement is stored as an empty string.
     */
    public ProblemID(String sBook, String sChapter, String sSection, String sProblem, String sSet, int iPageNumber, String sStatement, String sStatementFigure)
    {
        _sBook = sBook;
        _sChapter = sChapter;
        _sSection = sSection;
        _sProblem = sProblem;
        _sSet = sSet;
        _iPageNumber = iPageNumber;
        _sStatement = sStatement == null ? "" : sStatement;
        _sStatementFigure = sStatementFigure;
    }

   /**
    * Leaves the statement as an empty string and the statement figure as null.
    */
   public ProblemID(String sBook, String sChapter, String sSection, String sProblem, String sSet, int iPageNumber)
   {
      this(sBook, sChapter, sSection, sProblem, sSet, iPageNumber, null, null);
   }

   
   /** Create a Problem ID using the fields in the prob set data
    *
    */
   public ProblemID(SbRecordSetRow row) throws SbException
   {
       // Reads the same columns as getProblemID(SbRecordSetRow).
       this(row.getString("BOOKTITLE"), row.getString("CHAPTERTITLE"), row.getString("SECTIONTITLE"),
       	        row.getString("PROBLEMNUMBER"), row.getString("PROBLEMSET"), SbUtilities.getInt(row.getColumnValue("PAGENUMBER")));
   }
   
   /** Create a Problem ID from a tokenized string.  Defaults to using underscores as delimeters.
    *
    */
   public ProblemID(String sTokenizedString)
   {
      this(sTokenizedString, '_');
   }

   /** Create a Problem ID from a tokenized string.  Specify the delimiter for the string.
    *
    */
   public ProblemID(String sTokenizedString, char cDelimiter)
   {
      // Lowercasing changes the delimiter only when it is a letter.
      String sDelimiter = Character.toString(cDelimiter).toLowerCase();
      
      // Expected form is book_chapter_section_set_problem_page$number. The set comes before the
      // problem here, unlike the constructor argument order. For example, "alg1_3_2_A_17_120$5"
      // gives set A, problem 17, page 120 and problem-set problem number 5. If the part after "$"
      // is null or empty, the number stays 0.
      String psPn = SbUtilities.getToken(sTokenizedString, 2, PROBLEM_NUMBER_SEPARATOR);
      if(psPn != null && psPn.length() > 0) {
          problemSetProblemNumber = SbUtilities.getInt(psPn);
      }
      // The "$" suffix must be removed before splitting, or the page token would carry it.
      sTokenizedString = SbUtilities.getToken(sTokenizedString, 1, PROBLEM_NUMBER_SEPARATOR);
      
      _sBook = SbUtilities.getToken(sTokenizedString, 1, sDelimiter);
      _sChapter = SbUtilities.getToken(sTokenizedString, 2, sDelimiter);
      _sSection = SbUtilities.getToken(sTokenizedString, 3, sDelimiter);
      _sSet = SbUtilities.getToken(sTokenizedString, 4, sDelimiter);
      _sProblem = SbUtilities.getToken(sTokenizedString, 5, sDelimiter);
      _iPageNumber = SbUtilities.getInt(SbUtilities.getToken(sTokenizedString, 6, sDelimiter));
   }
   
   public int getProblemSetProblemNumber() {
       return problemSetProblemNumber;
   }
   public void setProblemSetProblemNumber(int problemSetProblemNumber) {
       this.problemSetProblemNumber = problemSetProblemNumber;
   }
   /**
    * Get the full path to the XML file describing this problem.
    * 
    * @return String path of XML file
    */
   public String getPathToXML()
   {
      String sPath = BelroRiaProperties.getInstance().getBelroRiaHome();
      String sFullPath = sPath+"/problems/" + _sProblem + "/problem.xml";
      return sFullPath;
   }
   
   /** Get the text of the statement associated with this problem */
   public String getStatement()
   {
      return _sStatement;
   }
   
   /** Get the HTML of the statement figure associated with this problem */
   public String getStatementFigure()
   {
      return _sStatementFigure;
   }
   
   /**
    * Built once on first use from book, chapter, section, set, problem and page, in that order,
    * then cached. The statement, figure, tutor title and problem-set problem number do not affect
    * it.
    */
   public String getGUID()
   {
      if(_sGUID == null){
         _sGUID = BelroRiaUtilities.makeGUID(_sBook+"_"+_sChapter+"_"+_sSection+"_"+_sSet +"_"+_sProblem+"_"+_iPageNumber);
      }
      return _sGUID;
   }

   /**
    * Always ends with "/", unlike getSolutionPath.
    */
   public String getSolutionPath_new() {
   	    String path = BelroRiaUtilities.makeGUID(_sBook+"/"+_sChapter+"/"+_sSection+"/"+_sSet);

   	    if(!path.endsWith("/")) {
   	    	path += "/";
   	    }
   	    
   	    return path;
   }
   
   public String getSolutionPath() {
	   return BelroRiaUtilities.makeGUID(_sBook+"/"+_sChapter+"/"+_sSection+"/"+_sSet);
   }
   
   /** Return the grade level of the book this problem belongs to
    * 
    * @return
    */
   public int getGradeLevel() throws BelroRiaException {
	   return BookInfoManager.getInstance().getBookInfo(_sBook).getGradeLevel();
   }
   
   /** Return the full path to the static solution
    * 
    * @return
    */
  public String getSolutionPath_Full() {
	   // Index page of the book, with the problem's GUID in the "pid" fragment.
	   String ss = BelroRiaProperties.getInstance().getStaticBookIndexesDir();
	   String s =  ss + "/" + getBook()+"/index.html#" + 
	       "pid="+getGUID();
	   
	   return s;
  }
  
  /** Get solution path for static solutions
   * 
   * @param solDir
   * 					Solution directory, relative to the static directory
   * 
   * @return 
   * 			static dir, solution directory, solution path and GUID joined with '/'
   * 
   */
  public String getSolutionPath_DirOnly(String solDir) {
	   String ss = BelroRiaProperties.getInstance().getStaticDir() + "/" + solDir;
	   String s =  ss + "/" + getSolutionPath() + "/" +
	       getGUID();
	   
	   return s;
  }
  
   
   
   /**
    * Get the BookInfo for this problem
    * 
    * @return BookInfo
    * @throws Exception
    */
   public BookInfo getBookInfo() throws Exception
   {
       return BookInfoManager.getInstance().getBookInfo(getBook());
   }
   
   /** Get the book that this problem belongs to
    * 
    * @return String title of book
    */
   public String getBook()
   {
      return _sBook;
   }
   
   /** Get the chapter number for this problem
    * 
    * @return String number of chapter
    */
   public String getChapter()
   {
      return _sChapter;
   }
   
   public int getPage()
   {
      return _iPageNumber;
   }
   
   public String getSet()
   {
      return _sSet;
   }

    public String getSection() {
        return _sSection;
    }
        
    public String getProblemNumber() {
        return _sProblem;
    }
    
    public boolean isProblemNumberEven() {
    	return isEven(getProblemNumber());
    }
    
    /**
     * A parsed value of zero or less is reported as not even.
     */
    public static boolean isEven(String num) {
    	int iNumber = SbUtilities.getNumberFromString(num);
        if (iNumber > 0) {
        	return (iNumber % 2 == 0);
        }
        return false;
    }

    
    /**
     * Problem numbers below 10 are unrestricted and 10 or more are restricted. For example, "9"
     * gives false and "12" gives true.
     */
    public boolean isRestricted() {
    	int iNumber = SbUtilities.getNumberFromString(getProblemNumber());
    	
    	if(iNumber < 10) {
    		return false;
    	}
    	
    	return true;
    }

    
   
   /** Get the problem set that this problem belongs to
    * 
    * @return String problem set letter.
    */
   public String getProblemSet()
   {
      return _sSet;
   }
   
   /** Get the page number of the book where this problem is located
    * 
    * @return int page number
    */
   public int getPageNumber()
   {
      return _iPageNumber;
   }
   
   
   /**
    * Same value as getGUID, so two ids with equal GUIDs print the same.
    */
   public String toString()
   {
      String sOut;
      
      sOut = getGUID();
   
      return sOut;
   }
   
   /** Format the book, chapter, section, set and problem number into a text string
    * 
    * @return Formatted string showing book, chapter, section, set and problem number
    */
   public String getFormattedText()
   {
       return getBook()+", "+getChapter()+", "+getSection()+", "+getProblemSet()+", "+getProblemNumber();  
   }
   
   public String getHTMLEscaped()
   {
      try {
      	 Hashtable<String,Object> htRepl = new Hashtable<String,Object>();
      	 htRepl.put("page", new Integer(getPage()));
      	 htRepl.put("problemnumber", getProblemNumber());
      	 htRepl.put("set", getProblemSet());
      	 htRepl.put("booktitle", getBook());
      	 HmTemplate template;
      	
		// If the template cannot be loaded or processed, the error is logged and an empty string
		// is returned.
		template = HmTemplateManager.getTemplate(null,"hm_problem_index.html");
         String sBody = template.getProcessedText(htRepl);
         return BelroRiaUtilities.getEscapedText(sBody);
      }
      catch(SbException se) {
          SbMessage.println(se, "Error getting HTML data for problem id");
          return "";
      }
   }
   
   public void setTutorTitle(String tt) {
       _tutorTitle = tt;
   }
   public String getTutorTitle() {
       return _tutorTitle;
   }
   

    public static ProblemID getProblemID(SbRecordSetRow row) throws SbException
    {
        ProblemID id = new ProblemID(row.getString("BOOKTITLE"), row.getString("CHAPTERTITLE"),
    	        row.getString("SECTIONTITLE"), row.getString("PROBLEMNUMBER"),
    	        row.getString("PROBLEMSET"),SbUtilities.getInt(row.getColumnValue("PAGENUMBER")));
    
    	return id;
    }
    
    public static ProblemID getProblemID(String booktitle, String chap, String sec, String probnum, String probset, int page ) throws SbException
    {
        ProblemID id = new ProblemID(booktitle, chap,sec,probnum,probset,page);
    	return id;
    }

    

	public static void main(String as[])
	{
	   ProblemID id = new ProblemID("test");
	   id.isProblemNumberEven();
	   System.out.println("Yes");
	}
	
	/**
	 * ProblemIDs are equal when their GUIDs match, even if the statement or tutor title differ.
	 * Other types fall back to Object identity.
	 */
	public boolean equals(Object obj) {
		if(obj instanceof ProblemID) {
			String thisGuid = getGUID();
			String thatGuid = ((ProblemID)obj).getGUID();
			
			return thisGuid.equals(thatGuid);
		}
		return super.equals(obj);
	}

}
