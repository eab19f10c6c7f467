/*
 * Renders a breadcrumb-and-links page for a book from the Velocity template
 * bookindex/bookindex_nojs.html, loaded from the web base folder when the object is built.
 * processTemplate fills one VelocityContext owned by the instance and merges it into a string, so
 * one instance can render several pages in turn.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.StringWriter;
import java.util.List;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import sb.logger.SbLogger;

public class BookIndexTreeIndexVelocity {
    
    VelocityEngine _velEngine;  
    VelocityContext _velContext;      
    Template _template;
        
    public BookIndexTreeIndexVelocity() throws BelroRiaException {
        
        try {
            
            _velEngine = new VelocityEngine();
            // Starts foreach counters at 0 so templates see zero-based positions.
            _velEngine.setProperty("directive.foreach.counter.initial.value", new Integer(0));
            String velocityLoadDir = BelroRiaProperties.getInstance().getBelroRiaWebBase();
            
            SbLogger.postMessage("Using '" + velocityLoadDir + "' for velocity templates", "velocity");
            
            // Templates are read from the file system, and the template path below resolves
            // against the web base folder.
            _velEngine.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
            _velEngine.setProperty("file.resource.loader.path", velocityLoadDir);            

            _velEngine.init();
            _template = _velEngine.getTemplate("bookindex/bookindex_nojs.html");
            _velContext = new VelocityContext();
            
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not initialize velocity template reader");
        }
            
    }   
    
    /**
     * Only drops the engine reference; any exception is logged rather than thrown.
     */
    public void close()  {
        try {

            _velEngine = null;
            
        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
    }
    
    public String processTemplate(List<BookIndexTreeIndexLink> bread, String title, BookInfo bookInfo, List<BookIndexTreeIndexLink> dataOfLinks) throws BelroRiaException {
        try {

            // The same context object is reused on every call, and each call overwrites the four
            // keys it sets.
            VelocityContext context = _velContext;
            context.put("breadCrumbs", bread);

            //add info to the context
            context.put("book", bookInfo);
            context.put("title", title);
            context.put("links", dataOfLinks);

            StringWriter writer = new StringWriter();

            _template.merge(context, writer);

            String processed = writer.toString();
            return processed;

        } catch (Exception e) {

            throw new BelroRiaException(e, "Error while getting problem index from Velocity");
        }
    }         
}
