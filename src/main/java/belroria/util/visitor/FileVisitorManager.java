/*
 * Walks a directory tree and, for each .html, .css, .js or .jsp file, hands the whole text and the
 * file's depth to an HmFileVisitor, then writes the returned text back to the file. Depth lives in
 * a field that processDirectory raises on entry and lowers on exit, so processFile reads it
 * mid-walk.
 */
package belroria.util.visitor;

import java.io.File;

import sb.util.SbException;
import sb.util.SbFile;

public class FileVisitorManager {
    HmFileVisitor _visitor;

    public FileVisitorManager(HmFileVisitor visitor) {
        _visitor = visitor;
    }
    
    public String processString(String rawIn, int depth) {
        return _visitor.processString(rawIn,depth);
    }

    public void processFile(File fileIn, int depth) throws SbException {
        // Files with any other ending are left untouched; matching files reach the visitor as one
        // string.
        if (fileIn.getName().endsWith(".html") || fileIn.getName().endsWith(".css") || fileIn.getName().endsWith(".js") || fileIn.getName().endsWith(".jsp")) {
            SbFile sbFile = new SbFile(fileIn);
            String fileContents = sbFile.getFileContents().toString("\n");
            
            fileContents = processString(fileContents, depth);
            
            sbFile.setFileContents(fileContents);
            sbFile.writeFileOut();
        }
    }

    /** current directory depth below the starting directory */
    int depth = -1;
            
    public void processDirectory(File fileIn) throws Exception {
        // Starting from -1, files directly in the root directory get depth 0 and files one folder
        // down get depth 1.
        depth++;
        if (!fileIn.isDirectory()) {
            throw new Exception("Must be an existing directory");
        }

        File[] files = fileIn.listFiles();

        for (File kidFile : files) {
            if (kidFile.isDirectory()) {
                processDirectory(kidFile);
            } else {
                processFile(kidFile,depth);
            }
        }
        
        depth--;
    }
}
