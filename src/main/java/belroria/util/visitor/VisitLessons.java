/*
 * Prunes a directory of lesson images: main reads a list of file names, walks the directory with a
 * manager that keeps listed .gif files and deletes unlisted ones, then prints each listed name
 * that was never seen. The static files, kept and countKeep are shared with the nested manager, so
 * files must be loaded before processDirectory runs.
 */
package belroria.util.visitor;

import java.io.File;
import java.util.Arrays;

import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;

public class VisitLessons implements HmFileVisitor {

	static String files[];
	static String kept[];
	static int countKeep=0;
	
    public static void main(String[] args) {
        try {
            // Both paths come from the arguments only when at least two are given; otherwise the
            // default list and directory are used.
            SbStringList sbl = new SbFile(args.length > 1 ? args[0] : "/temp/spanish_images/spanish_images.txt").getFileContents();
            files = sbl.getArray();
            kept = new String[files.length];
            new MyFileVisitorManager(new VisitLessons()).processDirectory(new File(args.length > 1 ? args[1] : "/dev/local/belroria2/web/belroria_help/spanish"));
            for(int i=0;i<files.length;i++) {
            	boolean found = false;
            	for(int ii=0;ii<kept.length;ii++) {
            		try {
            			if(kept[ii] != null && kept[ii].equals(files[i])) {
            				found=true;
            				break;
            			}
            		}
            		catch(Exception e) {
            			e.printStackTrace();
            		}
            	}
            	if(!found) System.out.println("not found: " + files[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public String processString(String rawIn, int depth) {
        return rawIn;
    }

    static class MyFileVisitorManager extends FileVisitorManager {

        public MyFileVisitorManager(HmFileVisitor visitor) {
            super(visitor);
        }

        // keeps .gif files named in the list and deletes all others
        @Override
        public void processFile(File fileIn, int depth) throws SbException {
        	// Files not ending in .gif are neither kept nor deleted.
        	if(fileIn.getName().endsWith(".gif")) {
        		String name = fileIn.getName();
        		for(String n: VisitLessons.files) {
        			if(n.equals(name)) {
        				// Skipping names already kept holds countKeep within kept's length, since
        				// only distinct listed names are stored.
        				if(!Arrays.asList(kept).contains(name)) kept[countKeep++] = name;
        				return;
        			}
        		}
        			
        		System.out.println("Deleting: " + fileIn);
        		fileIn.delete();
        	}
        }
    }
}
