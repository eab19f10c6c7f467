/*
 * Builds squeeze project files by putting one copy of a source template per file in a directory
 * into a main template. Each file name up to its first dot replaces $$FILE$$ in the source
 * template, and the joined copies replace $$SOURCES_GOES_HERE$$ in the main one.
 */
package belroria.thinkwell;

import java.io.File;

import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class SqueezeFileWriter {

    public static void main(String[] args) {
	try {
	    String mainXml = new SbFile("/dev/local/belroria2/web/partners/thinkwell/squeeze_group2.sqz").getFileContents().toString("\n");
	    String srcXml = new SbFile("/dev/local/belroria2/web/partners/thinkwell/squeeze_source.xml").getFileContents().toString("\n");
	    
	    File d = new File("/dev/thinkwell/expanded/disk3");
	    File[] files = d.listFiles();
	    
	    SbStringList sbl = new SbStringList();
	    for(int i=0;i<files.length;i++) {
		String f = files[i].getName();
		f = f.split("\\.")[0];
		
		String sx = SbUtilities.replaceSubString(srcXml, "$$FILE$$", f);
		sbl.addElement(sx);
		// After the hundredth file (index 99) is added, those first 100 entries go to
		// squeeze_1.sqz and the list restarts; with fewer files this branch never runs.
		if(i==99) {
		    // write file and reset list
		    String allSrc = sbl.toString("\n");
		    String out = SbUtilities.replaceSubString(mainXml, "$$SOURCES_GOES_HERE$$", allSrc);
		    SbFile fileOut = new SbFile("/dev/local/belroria2/web/partners/thinkwell/squeeze_1.sqz");
		    fileOut.setFileContents(out);
		    fileOut.writeFileOut();
		    sbl.clear();
		}
	    }
	    // Whatever is left after that point, or every entry when there were under 100 files, is
	    // written to squeeze_3.sqz.
	    String allSrc = sbl.toString("\n");
	    String out = SbUtilities.replaceSubString(mainXml, "$$SOURCES_GOES_HERE$$", allSrc);
	    SbFile fileOut = new SbFile("/dev/local/belroria2/web/partners/thinkwell/squeeze_3.sqz");
	    fileOut.setFileContents(out);
	    fileOut.writeFileOut();
	} catch(Exception ex) {
	    ex.printStackTrace();
	}
    }
}
