/*
 * Video help item that returns its constructor path from getFile; with the no-arg constructor the
 * path stays null.
 */
package belroria.inmh;

public class INeedMoreHelpItemVideoMathTv extends INeedMoreHelpItem {

    String filePath;
    public INeedMoreHelpItemVideoMathTv() {
    	
    }
    public INeedMoreHelpItemVideoMathTv(String file, String title) {
    	super("video", file, title);
    	filePath = file;
    }
 
    @Override
    public String getFile() {
    return  filePath;
    }
}
