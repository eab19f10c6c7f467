/*
 * Builds the instruction text for a solution context: it takes the problem id from the inherited
 * url, resolves its book, and fills a template with that book's category. Any failure on that path
 * is logged and yields an empty direction.
 */
package belroria.lwl.context;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.ProblemID;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

public class LWLContextSolution extends LWLContext {
    
    public LWLContextSolution(String type, String url) {
        super(type,url);
    }
    
    @Override
    public String getDirection() {
        try {
            // Everything after the first "pid=" becomes the id, e.g.
            // "...#pid=mini6and7gt_2_1_1_1_10" gives "mini6and7gt_2_1_1_1_10".
            String key = "pid=";
            int pidLoc = url.indexOf(key);
            if(pidLoc == -1) {
                // Caught just below, so a url without pid returns "" after logging.
                throw new BelroRiaException("Invalid solution context: " + url);
            }
            String spid = url.substring(pidLoc+key.length());
            ProblemID pid = new ProblemID(spid);
            String textCode = pid.getBook();
            BookInfo bookInfo = BookInfoManager.getInstance().getBookInfo(textCode);
            String category = bookInfo.getDefaultCategory();
            // Falls back to the book's text code when no default category is set.
            if(category == null || category.length() == 0) {
                category = bookInfo.getTextCode();
            }
            Map<String,String> map = new HashMap<String,String>();
            map.put("category",category);
            String contextDirection = VelocityTemplateFromStringManager.getInstance().processTemplate(contextText,map);
            return contextDirection;
        }
        catch(Exception e) {
            BelroRiaLogger.logMessage(e, "Error getting direction");
        }
        return "";
    }
    
    /**
     * Velocity replaces $category from the map built in getDirection.
     */
    String contextText = "Please view the $category solution before solving the problem.";
    String solutionUrl;
    public String getSolutionUrl() {
        return solutionUrl;
    }

    public void setSolutionUrl(String solutionUrl) {
        this.solutionUrl = solutionUrl;
    }
    
}
