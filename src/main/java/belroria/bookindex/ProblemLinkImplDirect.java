/*
 * Builds HTML anchor attribute text for problem links. The text holds an overlib mouse-over
 * tooltip with the problem's number, page and set, a CSS class marking whether the solution is
 * available, and an href to the tutor page by GUID. getLinkNotRegistered works out availability
 * for visitors who are not logged in, from the book's controlled flag and the problem number,
 * before calling getLink. getLinkForRemote instead routes the click through page JavaScript.
 */
package belroria.bookindex;

import belroria.BookInfoManager;
import belroria.ProblemID;

import sb.logger.SbLogger;

public class ProblemLinkImplDirect implements ProblemLink {

    public ProblemLinkImplDirect() {
    }

    /**
     * The result begins with a space and holds attributes only, so callers place it inside an a
     * tag. Both branches link to the same href; only the tooltip text and the class differ.
     */
    @Override
    public String getLink(ProblemID pid, boolean solutionAvailable) {
        
        /* 
         * onmouseover:  overlib(<display_string>, FGCLASS, 'ol_default_style');
         * 
         */
        
        StringBuilder link = new StringBuilder(600);
        
        if(solutionAvailable) {
            // Each \\' in the Java source becomes \' in the output. This escapes single quotes
            // inside overlib's single-quoted string argument, which itself sits in a double-quoted
            // attribute.
            link.append(" onMouseOver=\"return overlib('<div class=\\'solution_overlib\\'>");
            link.append("<div class=\\'col\\'>Click to view solution for:</div> ");
            link.append(getMoText(pid)).append("</div>");
            link.append("', FGCLASS, 'ol_default_style')\"");
            link.append(" onMouseOut='return nd()' class='solutionAvailable'");
            link.append(" href=\"");
            link.append(getSolutionHref(pid)).append("\"");
        }
        else {
            link.append(" onMouseOver=\"return overlib('<div class=\\'solution_not_avail_overlib\\'> ");
            link.append("<span class=\\'subs_only\\'>Available to logged-in accounts with for-pay answers.</span> ");
            link.append("<br />").append(getMoText(pid)).append("</div>");
            link.append("', FGCLASS, 'ol_default_style')\"");
            link.append(" onMouseOut='return nd()' class='solutionNotAvailable'");
            link.append(" href=\"");
            link.append(getSolutionHref(pid)).append("\"");
        }
           
        return link.toString();
    }

    
    /**
     * The tutor page takes the problem by its GUID as the pid query parameter.
     */
    public String getSolutionHref(ProblemID pid)  {

        return "/tutor/?pid=" + pid.getGUID();
    }
    
    
    private String getMoText(ProblemID pid) {
        String s = "<span class=\\'col\\'>Problem Number:</span> " + pid.getProblemNumber() + "<br/>" +
               "<span class=\\'col\\'>Page Number:</span> " + pid.getPageNumber() + "<br/>" +
               "<span class=\\'col\\'>Problem Set:</span> " + pid.getProblemSet() + "<br/>";
        return s;
    }

    
    public  String getLinkRegistered(ProblemID pid) {
        return getLink(pid,true);
    }
    
    /**
     * Books that are not controlled are open to everyone. For a controlled book, only problem
     * numbers starting with 15, 25 or 35 are open, so 15 and 251 are open but 51 is not. Any
     * exception while looking up the book leaves the link marked as not available.
     */
    public  String getLinkNotRegistered(ProblemID pid) {
        boolean available=false;
        try {
            available = (!BookInfoManager.getInstance().getBookInfo(pid.getBook()).isControlled());
            
            // controlled book: only problems starting with 15, 25 or 35
            // get an active link
            if(!available) {
                String pn = pid.getProblemNumber();
                if(pn.startsWith("15") ||
                   pn.startsWith("25") ||
                   pn.startsWith("35")) {
                    available = true;
                }
            }
        }
        catch(Exception e) {
            SbLogger.postMessage("Error getting link","error",e);
        }
        
        return getLink(pid,available);
    }

    /**
     * Returns a javascript href plus an onclick that passes the GUID to bookIndexGotoGUID; return
     * false stops the browser from following the href.
     */
    public  String getLinkForRemote(ProblemID pid) {     
        String link = "href='javascript:HomeworkHelp();' onclick='bookIndexGotoGUID(\"" + 
                pid.getGUID() + "\");return false;'";
           return link;
    }

    
}
