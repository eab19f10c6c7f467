/*
 * Turns site-root links into paths relative to each file by prefixing enough ../ steps to climb
 * from the file's depth back to the root; main applies it to every matching file under one
 * directory through FileVisitorManager.
 */
package belroria.util.visitor;

import belroria.BelroRiaProperties;

import java.io.File;

import org.slf4j.LoggerFactory;

/**
 * Rewrites absolute links in attribute values to links relative to
 * the file's directory depth.
 */

public class HtmlAbsoluteToRelative implements HmFileVisitor {

    @Override
    public String processString(String rawIn, int depth) {
        String relative = "";
        // At depth 2 this builds ../../, so href="/img/a.png" becomes href="../../img/a.png"; at
        // depth 0 it is empty and the leading slash is simply dropped.
        for(int i=0;i<depth;i++) {
            relative += "../";
        }
        
        // Only a slash right after = and a quote, or = space quote, is rewritten; slashes
        // elsewhere in the text stay.
        String processed = rawIn.replaceAll("=\"/", "=\"" + relative);
        processed = processed.replaceAll("= \"/", "= \"" + relative);
        
        processed = processed.replaceAll("='/", "='" + relative);
        processed = processed.replaceAll("= '/", "= '" + relative);        

        // escaped double quotes, as written inside script strings
        processed = processed.replaceAll("=\\\\\"/", "=\\\\\"" + relative);
        return processed;
    }
    

    public static void main(String[] args) {
        try {
            if (args.length != 1)
                throw new Exception("must provide directory to process");

            String dirToProcess = args[0];
            
            BelroRiaProperties.getInstance();
            HmFileVisitor visitor = new HtmlAbsoluteToRelative();
            FileVisitorManager vManager = new FileVisitorManager(visitor);
            vManager.processDirectory(new File(dirToProcess));

            LoggerFactory.getLogger(vManager.getClass()).info("Processing completed");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
