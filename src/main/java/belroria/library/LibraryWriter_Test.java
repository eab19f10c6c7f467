/*
 * A JUnit 3 fixture that gives each test a LibraryWriter bound to an emptied TESTING folder under
 * the configured temp directory.
 */
package belroria.library;

import belroria.BelroRiaProperties;

import java.io.File;

import junit.framework.TestCase;

import sb.util.SbFile;

public class LibraryWriter_Test extends TestCase {

    private LibraryWriter _lWriter;
    File _output;
    public LibraryWriter_Test(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        File f = new File(BelroRiaProperties.getInstance().getTempDirectory(),"TESTING");
        // Children are cleared before mkdir, so each test starts with an empty folder.
        SbFile.deleteChildren(f);
        f.mkdir();
        _output = f;
        _lWriter = new LibraryWriter(_output);
    }

    public void testCreate() throws Exception {
        
    }
}
