/*
 * Builds the HTML for one solution by loading it from the database and merging it into Velocity
 * templates. The constructor configures a single engine, loading templates from a directory or
 * from the classpath, and fills a context with values that stay fixed for the creator's life.
 * getSolutionHTML renders the main tutor template and, when the properties name one, a second data
 * template. Both renders fill the same context through getContext, so values written for one
 * solution stay there unless the next call overwrites or removes them. Each template is cached by
 * name and is reloaded only when the requested name changes.
 */
package belroria.solution.writer;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.help.HelpGroup;
import belroria.help.HelpManager;
import belroria.solution.Solution;
import belroria.solution.SolutionParts;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** SolutionHTMLCreatorIimplVelocity -- creates solution HTML by merging Velocity templates
 * 
 */
public class SolutionHTMLCreatorIimplVelocity implements SolutionHTMLCreator {

    VelocityEngine _velEngine;
    /**
     * A single context is reused for every render. It holds the constant values put in by the
     * constructor plus the per-solution values that getContext replaces on each call.
     */
    VelocityContext _velContext;
    /**
     * Caches the main template. processSolution reloads it whenever its name differs from the
     * tutor named in the properties.
     */
    Template _tutorVelocityTemplate;
    /**
     * Caches the data template in the same way, keyed by the properties' tutorData name.
     */
    Template _localTutorVelocityTemplate;
    
    String _solutionTemplate;
    /**
     * Prefix put before every template name: empty for a file load directory, a package-style path
     * for classpath loading.
     */
    String _templatePath;
    
    Logger _logger = LoggerFactory.getLogger(SolutionHTMLCreatorIimplVelocity.class);
    
    Solution _TEST_SOLUTION;

    /**
     * 
     * @throws BelroRiaException
     */
    public SolutionHTMLCreatorIimplVelocity(String solutionStepTemplate, String tutorTemplate) throws BelroRiaException {

        try {
            _solutionTemplate = solutionStepTemplate;
            
            _velEngine = new VelocityEngine();
            // Discards Velocity's internal logging. Errors still reach callers as exceptions.
            _velEngine.setProperty("runtime.log.logsystem.class",
                    "org.apache.velocity.runtime.log.NullLogSystem");
            

            // Makes the #foreach loop counter start at 0 instead of Velocity's default of 1, so
            // templates that use it must count from zero.
            _velEngine.setProperty("directive.foreach.counter.initial.value", new Integer(0));

            String velocityLoadDir = BelroRiaProperties.getInstance().getVelocityTemplateDir();
            if (velocityLoadDir != null && velocityLoadDir.length() > 0) {
            // load from the file system directory given by 'velocity.load.dir'
                File loadDir = new File(velocityLoadDir);
                // Fails early on a missing directory rather than at the first template lookup.
                if (!loadDir.exists()) {
                    throw new BelroRiaException("'velocity.load.dir' property points to non existent directory '"
                            + velocityLoadDir + "'");
                }

                _logger.info("Using '" + velocityLoadDir + "' for velocity templates");
                _velEngine.setProperty("file.resource.loader.class",
                        "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
                _velEngine.setProperty("file.resource.loader.path", velocityLoadDir);
                // The file loader resolves names relative to the load path, so no prefix is
                // needed.
                _templatePath = "";
            } else {
                // use classpath
                _logger.info("Using Java classpath for velocity templates");
                // Replaces the class of the default "file" loader, so the same loader name reads
                // templates from the classpath instead.
                _velEngine.setProperty("file.resource.loader.class",
                    "org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader");                
                _templatePath="belroria/resources/velocity/";
            }
            
            // Must run after every setProperty call, because the engine reads its configuration
            // here.
            _velEngine.init();

            if (tutorTemplate != null) {
                // Preloading is optional. With a null tutorTemplate, the first processSolution
                // call loads the tutor named in the properties.
                _tutorVelocityTemplate = _velEngine.getTemplate(_templatePath + tutorTemplate);
            }

            _velContext = new VelocityContext();

            // add any variables that won't change
            _velContext.put("solutionEscapeHTML", Solution.getSolutionHeadEscapedHTML(_solutionTemplate));
            _velContext.put("solutionFootEscapedHTML_withMoreSteps", Solution.getSolutionFootEscapedHTML_withMoreSteps(_solutionTemplate));
            _velContext.put("solutionFootEscapedHTML_lastStep", Solution.getSolutionFootEscapedHTML_lastStep(_solutionTemplate));
            _velContext.put("endOfSolutionEscapedHTML", Solution.getEndOfSolutionEscapedHTML(_solutionTemplate));
        } catch (Exception e) {
            // Wraps every setup failure, including the missing-directory exception thrown above,
            // in a new BelroRiaException.
            throw new BelroRiaException(e, "Could not initialize velocity template reader");
        }
    }
    
    public void close() {
        try {
            _velEngine = null;    
        }
        catch(Exception e) {
            _logger.info(e.getMessage(),e);
        }
    }
    
    @Override
    public SolutionParts getSolutionHTML(Connection conn, TutorProperties tutorProps, String guid)
            throws BelroRiaException {
        try {
            SolutionParts parts = new SolutionParts();
            Solution solution = SolutionManager.getSolution(conn, guid, tutorProps.getTemplate(), false);
                        

            String pstr = processSolution(tutorProps, solution);
            
            parts.setMainHtml(pstr);
            
            // The data part is rendered only when a data template is named. TutorProperties
            // supplies a default name, so callers must set it to null to skip this render.
            if(tutorProps.getTutorData() != null) {
                String data = processSolutionData(tutorProps, solution);
                parts.setData(data);
            }
                        
            return parts;
        } catch (BelroRiaException hme) {
            // Passes BelroRiaException and its subtypes through unchanged so callers can catch the
            // specific type; every other exception is wrapped.
            throw hme;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not get solution HTML");
        }

    }

    
    public String processSolution(TutorProperties props, Solution solution) throws Exception {
        // Compares the cached template's name with the bare tutor name, while loading uses the
        // prefixed name.
        if(_tutorVelocityTemplate == null || !_tutorVelocityTemplate.getName().equals(props.getTutor())) {
            _logger.info("LOADING TEMPLATE: " + _templatePath + props.getTutor());
            _tutorVelocityTemplate = _velEngine.getTemplate(_templatePath + props.getTutor());
        }
        VelocityContext context = getContext(props, solution);
        
        StringWriter writer = new StringWriter();
        _tutorVelocityTemplate.merge(context, writer);
     
        String templateString = writer.toString();

        return templateString;
    }
    
    /**
     * Same flow as processSolution, but with the data template and its own cache field.
     */
    public String processSolutionData(TutorProperties props, Solution solution) throws Exception {
        String templateName = props.getTutorData();
        
        if(_localTutorVelocityTemplate == null || !_localTutorVelocityTemplate.getName().equals(templateName)) {
            _logger.debug("LOADING DATA TEMPLATE: " + _templatePath + templateName);
            _localTutorVelocityTemplate = _velEngine.getTemplate(_templatePath + templateName);
        }
        VelocityContext context = getContext(props, solution);
        
        StringWriter writer = new StringWriter();
        _localTutorVelocityTemplate.merge(context, writer);
     
        String templateString = writer.toString();

        return templateString;
    }

    private VelocityContext getContext(TutorProperties tutorProps, Solution solution) throws Exception {
        // Not a copy: every put below changes the shared context, and the constructor's constant
        // entries are still present in it.
        VelocityContext context = _velContext;
        String definition = solution.getLabel();
        context.put("solution", solution);
        
        String probStatement = solution.getStatement();
        if(probStatement != null) {
            context.put("problemStatement", probStatement);
            context.put("problemStatementFigure", solution.getStatementFigure());
        }
        else {
            context.put("problemStatement", tutorProps.getProblemStatement());
            // Removing the figure stops the previous solution's figure from staying in the shared
            // context when this solution has no statement of its own.
            context.remove("problemStatementFigure");
        }
        
        context.put("problemIndex", solution.getGUID());
        
        String siu = null;
        if(tutorProps.isUseHttpBase()) {
            String server = BelroRiaProperties.getInstance().getBelroRiaHomeURI();
            // Resolves the solution's images URI against the configured home URI, so a relative
            // path becomes an absolute URL. Without HTTP base mode the value is null.
            URL url = new URL(new URL(server), solution.getSolutionImagesURI());
            siu = url.toString();
        }
        context.put("sourceImageURI", siu);
        
        context.put("problemDef", definition);
        context.put("title", "Belroria Tutor: " + definition);
        
        context.put("indexPage", "");
        
        // Falls back to the default help group when none is registered for this GUID.
        HelpGroup helpGroup = HelpManager.getTutorIndexHelp().getGroupOrDefault(solution.getGUID());
        
        context.put("helpHtml", helpGroup.getHtml());

        context.put("tutorSideFrame", tutorProps.getTutorSideFrame());
        
        BookInfo bi = BookInfoManager.getInstance().getBookInfo(solution.getID().getBook());
        context.put("bookInfo", bi);
        context.put("category", bi.getDefaultCategory());

        // zero-pad the page number to five digits
        String page = "00000" + solution.getID().getPage();
        // Keeps the last five characters of the padded number. For example, page 42 becomes
        // "0000042" and then "00042", while a six-digit page like 123456 keeps only "23456".
        page = page.substring(page.length()-5);
        
        // For example, text code "ABC" and page 42 give the static indexes directory followed by
        // "/abc/page_00042.html".
        String link =  BelroRiaProperties.getInstance().getStaticBookIndexesDir() + "/" + 
            bi.getTextCode().toLowerCase() + "/page_" + page + ".html";                    
        context.put("indexUrl", link);

        return context;
    }
    
    // test
    public static void main(String args[]) {
        try {
            // Manual driver that renders every solution of one book title with default tutor
            // properties and prints any GUID whose result is null.
            SolutionHTMLCreatorIimplVelocity creator = new SolutionHTMLCreatorIimplVelocity(
                                    "template_tutor4", "/web/tutor/solution_fragment.html");

            TutorProperties tProps = new TutorProperties();
                
            Connection conn=null;
            Statement st=null;
            
            try {
                conn=HMConnectionPool.getConnection();
                
                ResultSet rs = conn.createStatement().executeQuery("select PROBLEMINDEX FROM SOLUTIONS WHERE BOOKTITLE = 'BROWN97'");
                while(rs.next()) {
                    String pid = rs.getString("problemindex");
                    
                    SolutionParts parts = creator.getSolutionHTML(conn, tProps, pid);
                    if(parts == null) 
                        System.out.println("NULL HTML!: " + pid);
                    
                }
            }
            finally {
                // Returns the pooled connection when the loop finishes or an exception is thrown.
                SqlUtilities.releaseResources(null,st,conn);
            }
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
