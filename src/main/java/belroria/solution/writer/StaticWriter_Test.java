/*
 * JUnit tests for static export of the "samples" book. setUp deletes the output directory first,
 * so each test starts with nothing on disk. One test calls the StaticWriter constructor directly
 * and expects the directory to be created. The other calls the asynchronous entry point and checks
 * that the log file path it returns exists.
 */
package belroria.solution.writer;

import belroria.BelroRiaProperties;
import belroria.solution.StaticWriter;

import java.io.File;

import junit.framework.TestCase;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;

public class StaticWriter_Test extends TestCase {

    String outputDir = "/temp/testStaticWriter";
    
    String testBook = "samples";
    /**
     * Read from the configuration but then set to null in both tests before it is used.
     */
    String imagesDir = BelroRiaProperties.getInstance().getSoulutionImageDir();
    
    File file;
    
    @Override
    public void setUp() throws Exception {
        SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
        
        file = new File(outputDir);
        if(file.exists()) {
            // Deletes the children first, because File.delete fails on a directory that is not
            // empty.
            SbFile.deleteChildren(file);
            file.delete();
        }
    }
    
    public void testWriteStatic() throws Exception {
        // Depends on setUp having removed the directory; otherwise the later existence check would
        // prove nothing.
        assertTrue(!file.exists()); 
        imagesDir=null;
        new StaticWriter( 
                
            testBook,
             "tutor3",
            null,
            
            null,
            outputDir,
            imagesDir,
            null,
            
            true,
            "",
            false,
            false,
            false,
            null,
            true,
            false
        );
        // The constructor itself does the writing, so the directory should exist once it returns.
        assertTrue(file.exists());
    }
    
    public void testWriteStaticDefault() throws Exception {
        imagesDir=null;
        String log = StaticWriter.writeSolutionsForAsync(testBook);
        File file = new File(log);
        assertTrue(file.exists());
    }
}
