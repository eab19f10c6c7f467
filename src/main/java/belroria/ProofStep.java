/*
 * Models one numbered geometry proof step, rendered by filling the hm_geom.html template from the
 * solution's template directory.
 */
package belroria;

import belroria.solution.Solution;

import java.util.Hashtable;

public class ProofStep extends Step
{
   int _iStepNumber;
   String _sPostulateNumber;
   String _sPostulateText;
   String _sJustification;
   public ProofStep(Solution solution, String sPostulateText, String sPostulateNumber, String sJust)
   {
      // The postulate text also serves as the step's base text.
      super(solution, sPostulateText);

      // The number is fixed at construction as one more than the solution's current step count, so
      // the order in which steps are created decides the numbering.
      _iStepNumber = solution.getStepCount() + 1;
      _sPostulateNumber = sPostulateNumber;
      _sPostulateText = sPostulateText;
      _sJustification = sJust;
   }

   public int getStepNumber()
   {
      return _iStepNumber;
   }
   public String getType()
   {
      return "proofstep";
   }
   public String getHTML()
   {
      String sHtml="";

      try {
    	  HmTemplate templateQuestion = HmTemplateManager.getTemplate(getSolution().getTemplateDirectory(), "hm_geom.html");

         Hashtable htRepl = new Hashtable();
         htRepl.put("postulatenumber", _sPostulateNumber);
         htRepl.put("postulatetext", _sPostulateText);
         htRepl.put("justificationtext", _sJustification);
         htRepl.put("stepnumber", Integer.toString(getStepNumber()));
         htRepl.put("stepunitnumber", Integer.toString(getStepUnitNumber()));

         sHtml = templateQuestion.getProcessedText(htRepl);
      }
      catch(Exception e) {
          e.printStackTrace();
      }
      return sHtml;
   }
   
}
