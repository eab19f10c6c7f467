/*
 * Holds the solutions loaded by an upload and the directory its log goes to, which starts as
 * /temp.
 */
package belroria.upload;

import belroria.ProblemID;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Results from an upload
 * 
 *
 */
public class UploadResults {

	List<ProblemID> uploadedSolutions;
	
	File logDirectory;
	
	public UploadResults() {
		uploadedSolutions = new ArrayList<ProblemID>();
		logDirectory = new File("/temp");
	}

	public File getLogDirectory() {
		return logDirectory;
	}

	public void setLogDirectory(File logDirectory) {
		this.logDirectory = logDirectory;
	}

	public String getTextCode() {
	    // The book of the first solution gives the text code; with no solutions it is null.
	    return uploadedSolutions.size() == 0?null:uploadedSolutions.get(0).getBook();
	}
	
    public List<ProblemID> getUploadedSolutions() {
        return uploadedSolutions;
    }
	
}
