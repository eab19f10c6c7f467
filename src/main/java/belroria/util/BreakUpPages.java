/*
 * Walks a directory tree and splits every .html file it finds into an index_head.snip and an
 * index_body.snip written beside it, then deletes the original. The constructor checks the base
 * path and starts the recursion, processPages descends through directories, and processIndex scans
 * each file line by line. Since both snippet names are fixed, a second .html file in the same
 * directory writes to the same two snippet files as the first.
 */
package belroria.util;

import java.io.File;

import sb.util.SbFile;
import sb.util.SbStringList;

public class BreakUpPages {
    
    public BreakUpPages(String baseDir) throws Exception {
        // Only the path string's ending is tested, so "/data/yahoo" passes but "/data/yahoo/" does
        // not.
        if(!baseDir.endsWith("yahoo")) {
            throw new Exception("Only for yahoo files");
        }
        processPages(new File(baseDir));
    }
    
    private void processPages(File file) throws Exception {
        if(!file.exists()) {
            throw new Exception("File '" + file.toString() + " does not exist");
        }
        
        if(file.isDirectory()) {
            File[] kids = file.listFiles();
            // Each entry is handled by recursion, so nested directories at any depth are covered.
            for(int i=0;i<kids.length;i++) {
                processPages(kids[i]);
            }
            return;
        }
        else if(file.getName().endsWith(".html")) {
            processIndex(file);            
        }        
    }

    /** split an html file into head and body snippets.
     * Create two files:
     *   index_head.snip
     *   index_body.snip
     *   
     *   and delete the original file
     *   
     * @param file
     * @throws Exception 
     */
    private void processIndex(File file) throws Exception {
        System.out.println("Processing: " + file.toString());
        
        
        SbFile sbfile = new SbFile(file);
        // The whole file is read into memory before the loop, which is why deleting the original
        // at the head's closing tag does not stop the body from being collected.
        SbStringList sbl = sbfile.getFileContents();
        SbFile outFile = null;
        SbStringList sblOut = new SbStringList();
        for(sbl.setHead();sbl.isMore();) {
            String line = sbl.getNext();
            // Head markers must match the whole line exactly; "<body" only needs a prefix, so a
            // tag such as "<body class=x>" is still recognised.
            if(line.equals("<head>")) {
                outFile = new SbFile(new File(file.getParent(),"index_head.snip"));
                outFile.setFileContents(sblOut);
                continue;
            }
            else if(line.equals("</head>")) {
                outFile.writeFileOut();
                file.delete();
                outFile = null;
                // Clearing the shared list keeps head lines out of the body snippet.
                sblOut.clear();
                continue;
            }
            else if(line.startsWith("<body")) {
                outFile = new SbFile(new File(file.getParent(),"index_body.snip"));
                outFile.setFileContents(sblOut);
                continue;
            }
            else if(line.equals("</body>")) {
                outFile.writeFileOut();
                outFile = null;
                sblOut.clear();
                continue;
            }
            
            // Marker lines themselves and any lines outside a head or body section, such as the
            // doctype, are dropped.
            if(outFile != null)
                sblOut.addElement(line);
        }
    }

    public static void main(String[] args) {
        try {
            if(args.length != 1)
                throw new Exception("Usage: breakuppages startdir");
            new BreakUpPages(args[0]);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
