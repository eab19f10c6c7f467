package belroria.collab.server;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.collab.resource.CollabSessionResourceManager;
import belroria.jeuclid.BelroriaJeuclid;
import belroria.util.VelocityTemplateFromStringManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.LoggerFactory;

import sb.util.SbFile;

public class CollabUtilities {
    
    /**
     * Returns -1 for null input or for a message with no marker, and only the first marker in the
     * message is read.
     */
    public static int preProcessMessageTextForResources(String msg) throws BelroRiaException {
        if (msg == null)
            return -1;
        
        try {
            
            // looking for something in the form
            // $$EQUATION<mathml>$$ to be equation HTML
            int index = msg.indexOf("$$EQUATION");
            if (index > -1) {
                
                // The closing "$$" is searched for from index+1, which skips the opening "$$"
                // because the character after it is 'E'. For "$$EQUATION<math/>$$" the marker
                // starts at 0, the body runs from 10 up to the closing "$$" at 17, and the result
                // is "<math/>". With no closing "$$", indexOf returns -1 and substring throws,
                // which the generic catch below handles.
                String mathMl = msg.substring(index + "$$EQUATION".length(), msg.indexOf("$$", index + 1));
                
                // An empty body such as "$$EQUATION$$" falls through to the -1 return.
                if (mathMl.length() > 0) {
                    int resourceId = 0;
                    
                    if (mathMl.trim().startsWith("http://")) {
                        resourceId = CollabSessionResourceManager.getInstance().saveResource(mathMl);
                    } else {
                        
                        mathMl = prepareMathMl(mathMl);
                        
                        // MathML specified so generate image
                        String mathMlImage = BelroriaJeuclid.createBelroriaCollabEquationImage(mathMl);
                        
                        Map<String, Object> mapIn = new HashMap<String, Object>();
                        mapIn.put("mathMlImage", mathMlImage);
                        
                        String template = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/main/java/belroria/jeuclid/equation_template.vm").getFileContents().toString("\n");
            
                        String equationHtml = VelocityTemplateFromStringManager.getInstance().processTemplate(template, mapIn);
                        // The row stores the prepared MathML as its source, along with the
                        // rendered HTML. A failed insert gives -1 here rather than an exception.
                        resourceId = saveSessionResource(mathMl, equationHtml,"");                        
                    }
                    
                    return resourceId;
                }
            }

            return -1;
            
        } catch (BelroRiaException hme) {
            throw hme;
        } catch (Exception e) {
            e.printStackTrace();
            // Any other failure, such as a missing closing marker or a rendering error, is stored
            // as a resource row before it is rethrown as a MathML error. That row holds the whole
            // message and the error text, with empty HTML.
            saveSessionResource(msg,"",e.getMessage());
            throw new BelroRiaException(e,"MathML Error: " + e.getMessage());
        }
    }
    
    /**
     * Runs the raw MathML through the mathml_template.vm Velocity template, which sees it as
     * "mathMl", and returns the template output. Read and template errors propagate to the caller.
     */
    public static String prepareMathMl(String mathMl) throws Exception {
        // prepare the mathml
        Map<String, Object> mapIn = new HashMap<String, Object>();
        mapIn.put("mathMl", mathMl);
        
        String template = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/main/java/belroria/jeuclid/mathml_template.vm").getFileContents().toString("\n");
        mathMl = VelocityTemplateFromStringManager.getInstance().processTemplate(template, mapIn);
        
        return mathMl;
    }

    
    /**
     * Inserts one RT_SESSION_RESOURCE row and returns its generated key, and the path argument is
     * written to the resource_html column. Every failure is logged at info level and reported as
     * -1, including a row count other than one and a missing generated key. Callers must therefore
     * check for -1 rather than catch an exception.
     */
    public static int saveSessionResource(String source,String path, String message) throws BelroRiaException {
        
        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        try {
            String sql = "insert into RT_SESSION_RESOURCE(resource_source, resource_html, resource_message)values(?,?,?)";
          
            Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();

            stmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
            stmt.setString(1, source);
            stmt.setString(2, path);
            stmt.setString(3,  message);
            
            int res = stmt.executeUpdate();
            if (res != 1)
                throw new BelroRiaException("Could not save resource information");
            
            rs = stmt.getGeneratedKeys();
            
            int resourceId=0;
            if (rs.next()) {
                resourceId = rs.getInt(1);
            } else {
                // throw an exception from here
                throw new RuntimeException("MYSQL : No generated keys.");
            }
            stmt.close();
            
            return resourceId;
        } catch (Exception e) {
            LoggerFactory.getLogger(CollabUtilities.class).info("Error saving session resource",e);
            return -1;
        } finally {
            SqlUtilities.releaseResources(rs,stmt,null);
        }
    }
}
