/*
 * Models a question step holding its text and a list of Guess answers, rendered through templates
 * from the solution's template directory. Guesses are added in order with addGuess and read back
 * as an array. getHTML outputs the question block followed by one block per guess, joined with
 * newlines. getHTMLQuestionOnly and getHTML2 render only the question, and only the first of these
 * also fills in the step unit number.
 */
package belroria;

import belroria.solution.Solution;
import belroria.solution.SolutionResources;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import sb.util.SbStringList;

public class Question extends StepUnit
{
   /**
    * Keeps insertion order and allows duplicates.
    */
   List _listGuesses = new ArrayList();

   public Question(Solution solution, String sQuestionText)
   {
      super(solution, sQuestionText);
   }

   public String getType()
   {
      return "question";
   }
   public String getJSType() {
       return "Question";
   }
   
   public Guess[] getGuesses()
   {
      // The array is sized to the list, so toArray fills it and returns it.
      Guess[] guesses = new Guess[_listGuesses.size()];
      return (Guess[]) _listGuesses.toArray(guesses);
   }

   public void addGuess(Guess guess)
   {
      _listGuesses.add(guess);
   }
   
   /** Render only the question, without its guesses.
    *
    */
   public String getHTMLQuestionOnly() {

      SbStringList sblOut = new SbStringList();
      
      String sQuestion = "";
      try {
    	 HmTemplate templateQuestion = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),"hm_question.html");         

    	  Hashtable htRepl = new Hashtable();
		  htRepl.put("question", getText());
		  htRepl.put("stepunitnumber", Integer.toString(getStepUnitNumber()));
		  sQuestion = templateQuestion.getProcessedText(htRepl);
      }
      catch(Exception e) {
          e.printStackTrace();
      }
      
      return sQuestion;
   }
   
   
   public String getHTML2()
   {
      SbStringList sblOut = new SbStringList();
      
      String sQuestion = "";
      try {
    	 HmTemplate templateQuestion = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),"hm_question.html");
         
    	  Hashtable htRepl = new Hashtable();
		  // Unlike getHTMLQuestionOnly, this sets no stepunitnumber, and any failure leaves an
		  // empty string.
		  htRepl.put("question", getText());
		  sQuestion = templateQuestion.getProcessedText(htRepl);
      }
      catch(Exception e) {
      }
      return sQuestion;
   }
   
   public String getHTML()
   {
      SbStringList sblOut = new SbStringList();
      
      SolutionResources sr = new SolutionResources();
      String sQuestion = "";
      try {
    	  HmTemplate templateQuestion = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),"hm_question.html");
         
    	  Hashtable htRepl = new Hashtable();
		  htRepl.put("question", getText());
		  sQuestion = templateQuestion.getProcessedText(htRepl);
                
      }
      catch(Exception e) {
    	  e.printStackTrace();
      }
      String sGuessText = "";
      HmTemplate templateGuess=null;
      try {
    	  templateGuess = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(),"hm_question_guess.html");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
      Guess[] guesses = getGuesses();

      sblOut.addElement(sQuestion);

      // A single map is reused for every guess and cleared first each time, so no key carries over
      // from the previous guess.
      Hashtable<String,String> htRepl = new Hashtable<String,String>();
      
      for(int iGuess = 0; iGuess < guesses.length; iGuess++) {
    	  htRepl.clear();

    	  htRepl.put("guess",guesses[iGuess].getGuess());
          htRepl.put("responseKey",guesses[iGuess].getResponseKey());
          htRepl.put("guessindex", guesses[iGuess].getIndex());
          // This is the guess's zero-based position in the list, separate from the guess's own
          // index value.
          htRepl.put("guessnumber", new Integer(iGuess).toString());
          // Correctness is passed to the template as the text "yes" or "no".
          htRepl.put("responseCorrect", guesses[iGuess].isCorrect() ? "yes" : "no");

    	  String sGuess = templateGuess.getProcessedText(htRepl);

         sblOut.addElement(sGuess);
      }

      // For example, a question with two guesses gives three blocks joined by "\n".
      return sblOut.toString("\n");
   }

   
}
