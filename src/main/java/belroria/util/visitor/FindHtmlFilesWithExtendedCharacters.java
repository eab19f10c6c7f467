/*
 * Command-line tool that scans one directory tree for .html, .css, .js and .jsp files holding the
 * byte 0xA0, prints each hit's name and byte position, and rewrites only those files with every
 * U+00A0 character removed. A local FileVisitorManager subclass does the check in processFile and
 * the removal in processString.
 */
package belroria.util.visitor;

import belroria.BelroRiaProperties;

import java.io.File;

import org.slf4j.LoggerFactory;

import sb.util.SbException;
import sb.util.SbFile;

public class FindHtmlFilesWithExtendedCharacters {

    public static void main(String[] args) {
        try {
            if (args.length != 1)
                throw new Exception("must provide directory to process");

            String dirToProcess = args[0];
            
            BelroRiaProperties.getInstance();

            HmFileVisitor visitor = new HtmlAbsoluteToRelative();
    class MyFileVisitorManager extends FileVisitorManager {
        public MyFileVisitorManager(HmFileVisitor visitor) {
            super(visitor);
        }
        
        @Override
        public void processFile(File fileIn, int depth) throws SbException {
            if (fileIn.getName().endsWith(".html") || fileIn.getName().endsWith(".css") || fileIn.getName().endsWith(".js") || fileIn.getName().endsWith(".jsp")) {
                String content = new SbFile(fileIn).getFileContents().toString("\n");
                byte bytes[] = content.getBytes();
                int t = bytes.length;
                // Bytes come from the platform's default encoding, and Java bytes are signed, so
                // 0xA0 (160) compares as 160 - 256 = -96.
                for(int i=0;i<t;i++) {
                    byte b = bytes[i];
                    // 0xA0: non-breaking space byte
                    if (b == -96) {
                        System.out.println("extended characters in: " + fileIn.getName() + " position: " + i);
                        // The base processFile rereads the file, runs it through the processString
                        // override below and writes it back; break then ends the scan, so each
                        // file is reported and rewritten at most once.
                        super.processFile(fileIn,depth);
                        break;
                    }
                }
            }
        }
        
        @Override
        public String processString(String rawIn, int depth) {
            String cooked = rawIn.replaceAll("\\xA0", "");
            return cooked;
        }
    }

            FileVisitorManager vManager = new MyFileVisitorManager(visitor);
            vManager.processDirectory(new File(dirToProcess));

            LoggerFactory.getLogger(vManager.getClass()).info("Processing completed");
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
