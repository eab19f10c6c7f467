package belroria;

public class ProblemIndex
{
   /**
    * Created on the first call to getInstance.
    */
   static ProblemIndex __instance;

   public static ProblemIndex getInstance()
   {
      if(__instance == null) {
         __instance = new ProblemIndex();
      }
      return __instance;
   }

   private ProblemIndex()
   {
   }

   /** Map a solution ID to a Problem ID.
    * No mapping is available; always returns null.
    * 
    * @param sSolutionGUID Solution GUID
    * @return null
    */
   public ProblemID mapSolutionGUID(String sSolutionGUID) throws BelroRiaExceptionSolutionNotFound
   {
       // Callers always receive null here.
       return null;
   }
}
