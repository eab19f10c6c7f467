/*
 * Adds a two-argument getSolutionHref that builds a path under the static solutions directory
 * ending in /<problem index>/index.html; as an overload it leaves the inherited ProblemID version
 * in use by getLink.
 */
package belroria.bookindex;

import belroria.BelroRiaProperties;

public class ProblemLinkImplRemote extends ProblemLinkImplDirect {
    
    public String getSolutionHref(String pathToFile, String sProblemIndex)  {
        String link =  BelroRiaProperties.getInstance().getStaticSolutionsDir() + "/" +
            pathToFile + "/" + 
              sProblemIndex + "/index.html"; 
        return link;
    }
}
