/*
 * Rewrites attribute values that start with one of a fixed set of site-root paths into full site
 * URLs, for every matching file under a directory given on the command line. Each table row is
 * applied in turn to the whole file text.
 */
package belroria.util.visitor;

import belroria.BelroRiaProperties;

import java.io.File;

import org.slf4j.LoggerFactory;

public class HtmlLinkReplace implements HmFileVisitor {

    
    /**
     * Each row is a pair: the path to find and the full URL to put in its place. Paths are used as
     * regular expressions, so their dots match any character.
     */
    String _replacements[][] = {
            { "/about.html", "http://www.tutoring.example/about.html" },
            { "/students_and_parents.html", "http://www.tutoring.example/students_and_parents.html" },
            { "/educators.html", "http://www.tutoring.example/educators.html" },
            { "/awards.html", "http://www.tutoring.example/awards.html" },
            { "/support.html", "http://www.tutoring.example/support.html" },
            { "/contact_info.html", "http://www.tutoring.example/contact_info.html" },
            { "/privacy_policy.html", "http://www.tutoring.example/privacy_policy.html" },
            { "/school_licenses.html", "http://www.tutoring.example/school_licenses.html" },
            { "/terms_of_use.html", "http://www.tutoring.example/terms_of_use.html" },
            { "/login.html", "http://www.tutoring.example/login.html" },
            { "/account_status.jsp", "http://www.tutoring.example/account_status.jsp" },
            { "/pressroom", "http://www.tutoring.example/pressroom" },
            { "/index.html", "http://www.tutoring.example/index.html" }
            
    };
    
    @Override
    public String processString(String rawIn, int depth) {
        
        String relative = "";
        for(int i=0;i<depth;i++) {
            relative += "../";
        }
        
        // replace site-absolute links with full URLs
        
        String processed = rawIn;
        for(int i=0;i<_replacements.length;i++) {
            String s = _replacements[i][0];
            String v = _replacements[i][1];
            // Only values opened by a quote right after = match, so href="/login.html" becomes
            // href=" followed by the login page URL, while href = "/login.html" with spaces is
            // left alone. Replaced values no longer start with a slash, so later rows cannot match
            // them again.
            processed = processed.replaceAll("=\"" + s, "=\"" + v);
            processed = processed.replaceAll("='" + s, "='" + v);
        }
        
        return processed;
    }
    

    public static void main(String[] args) {
        try {
            // Extra arguments after the directory are ignored.
            if (args.length < 1)
                throw new Exception("must provide directory to process");
            
            String dirToProcess = args[0];
            
            BelroRiaProperties.getInstance();
            HmFileVisitor visitor = new HtmlLinkReplace();
            FileVisitorManager vManager = new FileVisitorManager(visitor);
            vManager.processDirectory(new File(dirToProcess));

            LoggerFactory.getLogger(vManager.getClass()).info("Processing completed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
