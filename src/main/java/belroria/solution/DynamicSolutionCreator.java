/*
 * Serves solution html, solution data and INMH html for a problem guid from one lazily created
 * instance. Html and data both come from a SolutionParts object that the Velocity-based creator
 * builds once per guid and keeps in a map. A flush hook clears the instance, so the next
 * getInstance call starts again with an empty cache.
 */
package belroria.solution;

import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.inmh.writer.INeedMoreHelpResourceListWriter;
import belroria.solution.writer.SolutionHTMLCreator;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

/** Provides solution html, solution data and
 *  inmh html.
 */
public class DynamicSolutionCreator {
	
    private static DynamicSolutionCreator __instance;
    public static DynamicSolutionCreator getInstance() throws Exception {
        if(__instance == null) {
            __instance = new DynamicSolutionCreator();
        }
        return __instance;
    }
    
    SolutionHTMLCreator creator;

    TutorProperties tutorProps = new TutorProperties();
    
	private DynamicSolutionCreator() throws Exception {
	    creator = new SolutionHTMLCreatorIimplVelocity("template_tutor4", 
	                "/web/tutor/solution_fragment.html"); 
	}

	public String getSolutionData(Connection conn, String guid) throws Exception {
	    return getSolutionParts(conn, guid).getData();
	}
	
	public String getSolutionHtml(Connection conn, String guid) throws Exception {
		// Shares the cached parts with getSolutionData, so whichever of the two is called first
		// for a guid does the database work.
		String html = getSolutionParts(conn, guid).getMainHtml();

		ProblemID pid = new ProblemID(guid);
		// Relative resource paths in the fragment are made absolute against the solution's
		// directory under "solutions".
		html = BelroRiaUtilities.makeAbsolutePaths(pid.getSolutionPath_DirOnly("solutions"), html);
		return html;
	}
	
	public String getSolutionInmh(String guid) throws Exception {
		String inmh = new INeedMoreHelpResourceListWriter().getHtml(guid);
		return inmh;
	}

    Map<String,SolutionParts> parts = new HashMap<String, SolutionParts>();
    
    /**
     * The key is the guid string. Entries are never removed one by one; they are dropped only when
     * flush discards the whole instance.
     */
    private SolutionParts getSolutionParts(Connection conn, String pid) throws Exception {
        SolutionParts sp = parts.get(pid);
        if(sp == null) {
            sp = creator.getSolutionHTML(conn, tutorProps, pid);
            parts.put(pid,sp);
        }
        return sp;
    }
    
    // drop the cached instance (and its cached solutions) on flush
    static {
        BelroriaFlusher.getInstance().addFlushable(new Flushable() {
            @Override
            public void flush() {
                DynamicSolutionCreator.__instance = null;
            }
        });        
    }
}
