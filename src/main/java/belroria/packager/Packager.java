/*
 * Builds a static, file-based copy of a book that is named by a GT_CONFIG row. The constructor
 * looks up that row and loads a Book from its textcode column, so it must succeed before
 * writePackage can run. For each problem, writePackage creates a folder under solutionimages named
 * by the problem's solution path and GUID, saves the rendered tutor page there as index.html and
 * copies the problem's image files into it. A BookWriter then writes the package index. main takes
 * the package name from the command line, uses the temp directory as the output root and shows any
 * error in a message box.
 */
package belroria.packager;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.generic.Book;
import belroria.generic.BookWriter;
import belroria.generic.Problem;

import java.io.File;
import java.io.FileNotFoundException;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbOptions;

public class Packager {
    
    String _packageName;
    Book _book;
    
    /**
     * Only the first matching row is used if several share the name. Every failure is rewrapped
     * with the message "Error", so the "No package found" text survives only as the cause.
     */
    public Packager(String packageName) throws BelroRiaException {
        try {
            _packageName = packageName;
            
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("","select * from GT_CONFIG where name = '" + packageName + "'");
            if(rs.getTotalRowCount() == 0)
                throw new BelroRiaException("No package found");
            _book = new Book(rs.getRow(0).getString("textcode"));
        }
        catch (Exception e) {
            throw new BelroRiaException(e,"Error");
        }
    }
    
    /**
     * The result of mkdirs is not checked, so an existing folder is reused. Any exception from any
     * problem stops the loop, and the index is written only after every problem has been handled.
     */
    public void writePackage(String outputDir) throws BelroRiaException {
        try {
            int i = 1;
            Problem problems[] = _book.getProblems();
            for(int p=0; p<problems.length; p++) {
                Problem prob = problems[p];
                ProblemID probId = prob.getProblemID();
                String guid = probId.getGUID();
                String outputPath = outputDir + "/solutionimages/" + probId.getSolutionPath() + "/" + probId.getGUID();
                File fdir = new File(outputPath);
                fdir.mkdirs();
                
                writeOutSolution(outputPath,probId);
            }
            
            // The regex "/$" removes a single trailing slash, so a home URI ending in "app/" is
            // passed as ending in "app".
            BookWriter writer = new BookWriter(_packageName, BelroRiaProperties.getInstance().getBelroRiaHomeURI().replaceAll("/$", ""), outputDir + "/index");
            writer.writeIndex();
        }
        catch (Exception e) {
            throw new BelroRiaException(e,"Error writing package");
        }
    }
    
    /**
     * Here the home URI is joined straight to "tutor", so its trailing slash is kept. The basedir
     * parameter hands the page a relative path six folders up, and the page is saved as index.html
     * in the problem's output folder.
     */
    private void writeOutSolution(String output, ProblemID probId) throws Exception {
        
        String url = BelroRiaProperties.getInstance().getBelroRiaHomeURI() + "tutor?pid=" + probId.getGUID() + "&basedir=../../../../../..";
        BookWriter.createStaticContent(url, output + "/index.html");
        String imageDir = BelroRiaProperties.getInstance().getSoulutionImageDir() + "/" + probId.getSolutionPath() + "/" + probId.getGUID();
        copyProblemResources(imageDir, output);
    }
    
    /**
     * A missing source folder throws FileNotFoundException, which aborts the whole package. Only
     * direct children are checked, and the extension test is case-insensitive, so "Fig1.GIF" is
     * copied as "fig1.gif". Files with any other extension are skipped.
     */
    private void copyProblemResources(String from, String output) throws Exception {
        File file = new File(from);
        if(!file.exists())
            throw new FileNotFoundException(from);
        File[] fileKids = file.listFiles();
        for(int iKid = 0; iKid < fileKids.length; iKid++) {
            File fileKid = fileKids[iKid];
            String name = fileKid.getName();
            String source = fileKid.getCanonicalPath();
            String sourceLc = source.toLowerCase();
            if(sourceLc.endsWith(".jpg") || sourceLc.endsWith(".bmp") || sourceLc.endsWith(".gif")) {
                SbFile.copyFile(source,output + "/" + fileKid.getName().toLowerCase());
            }
        }
    }
    
    public static void main(String[]args) {
        try {
            SbLogger.addLogListener(new SbLoggerListenerImpl(null));
            SbOptions.getInstance().setOptions(args);
            // A first argument starting with "-" is treated as an option, and the built-in default
            // name is used instead.
            Packager packager = new Packager(args.length > 0 && !args[0].startsWith("-") ? args[0] : "yahoo");
            
            String output = BelroRiaProperties.getInstance().getTempDirectory() + "/packager";
            packager.writePackage(output);
            System.out.println("Package was written");
        }
        catch (Exception e) {
            SbMessage.showMessageBox(e);
        }
    }
    
}
