/*
 * Renders the two kinds of book index HTML with Velocity: the full index from
 * bookindex/bookindex.html and a single page of problem sets from bookindex/bookindex_page.html.
 * Both templates are loaded from the web base folder at construction. getProblemIndex fills a
 * context held by the instance with the book, its flags, the page range, the default page and help
 * HTML. getProblemPages sets only the book, problem sets and page number in that same context, so
 * values from an earlier getProblemIndex call stay visible to the page template. Any failure, from
 * template loading to merging, surfaces as a BelroRiaException.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaProblemSet;
import belroria.BelroRiaProperties;
import belroria.help.HelpGroup;
import belroria.help.HelpManager;

import java.io.StringWriter;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

public class ProblemIndexImplVelocity {
    VelocityEngine _velEngine;
    VelocityContext _velContext;
    Template _bookTemplate;
    Template _bookPagesTemplate;
    
    String _solutionTemplate;
    
    public ProblemIndexImplVelocity() throws BelroRiaException {
        try {
            
            _velEngine = new VelocityEngine();
            // Starts foreach counters at 0 so templates see zero-based positions.
            _velEngine.setProperty("directive.foreach.counter.initial.value", new Integer(0));
            String velocityLoadDir = BelroRiaProperties.getInstance().getBelroRiaWebBase();
            
            SbLogger.postMessage("Using '" + velocityLoadDir + "' for velocity templates", "velocity");
            
            _velEngine.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
            _velEngine.setProperty("file.resource.loader.path", velocityLoadDir);            

            _velEngine.init();
            
            String bookindex_template = "bookindex/bookindex.html";
            String bookpages_template = "bookindex/bookindex_page.html";
            
            
            // Both templates are parsed once here, so a missing or invalid file makes the
            // constructor fail.
            _bookTemplate = _velEngine.getTemplate(bookindex_template);
            _bookPagesTemplate = _velEngine.getTemplate(bookpages_template);
            
            _velContext = new VelocityContext();
            
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not initialize velocity template reader");
        }
    }   
    
    public void close()  {
        try {

            _velEngine = null;
            
        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
    }
    
    public String getProblemIndex(String tutorIndexName, String[] divNames, BookInfo book, BelroRiaProblemSet[] probs, int defaultPage,
            int minPage, int maxPage, String category) throws BelroRiaException {
        try {
            // Takes the help group for the text code, or a default group; when none exists,
            // helpHtml reaches the template as null.
            HelpManager hm = HelpManager.getBookIndexHelp();
            HelpGroup group = hm.getGroupOrDefault(book.getTextCode());
            
            String helpHtml = null;
            if(group != null) {
                helpHtml = group.getHtml();
            }
            
            VelocityContext context = _velContext;
            context.put("divNames", divNames);
            context.put("book", book);
            context.put("category", category);
            context.put("probSets", probs);
            // probs must not be null, because its length is read here. An empty array sets
            // noProblems to true, while a null array throws, and that exception is wrapped below.
            context.put("noProblems", new Boolean(probs.length==0));
            context.put("pageMin", new Integer(minPage));
            context.put("pageMax", new Integer(maxPage));
            context.put("pageDefault", new Integer(defaultPage));
            context.put("isControlled", new Boolean(book.isControlled()));
            context.put("helpHtml",helpHtml);
            // The flag is true only when the book reports the feature named "Spanish".
            context.put("hasSpanish", new Boolean(book.hasFeature("Spanish")));

            StringWriter writer = new StringWriter();
            _bookTemplate.merge(context, writer);
            
            String templateString = writer.toString();
                     
            return templateString;
            
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error while getting problem index from Velocity");
        }
    }
    
    public String getProblemPages(BookInfo book, BelroRiaProblemSet[] probs, int page) throws BelroRiaException {
        try {
            
            // The shared context still holds any keys set by earlier calls; only these four are
            // refreshed.
            VelocityContext context = _velContext;
            context.put("book", book);
            context.put("probSets", probs);
            context.put("noProblems", new Boolean(probs.length==0));
            context.put("pageNumber", new Integer(page));
            
            StringWriter writer = new StringWriter();
            _bookPagesTemplate.merge(context, writer);
            
            String templateString = writer.toString();
            
            return templateString;
            
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error while getting problem pages from Velocity");
        }
    }
}
