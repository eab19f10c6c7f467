/*
 * Walks the solution image directory tree and treats each directory holding an index.html as a
 * solution, using its name as the problem index to look up in the SOLUTIONS table. Directories
 * with no matching row are printed. With the -d flag, their contents and the directory itself are
 * also deleted. All the work runs from the constructor, using one prepared statement on a
 * connection from the data source.
 */
package belroria.solution;

import belroria.BelroRiaProperties;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbFile;

/** FIND ORPHANED IMAGE DIRS
 *  Searched the solutions image dir for any stray directories
 *  that do not exist in the solutions table.
 *
 */
public class OrphanSolutions {
    String _solutionDir;

    PreparedStatement _prep;

    boolean _doDelete;
    
    public OrphanSolutions(boolean doDelete) throws SbException {
        try {
            _doDelete = doDelete;
            
            String sql = "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
            _prep = BelroRiaProperties.getInstance().getDataSourceObject().getConnection().prepareStatement(sql);
            
            _solutionDir = BelroRiaProperties.getInstance()
                    .getSoulutionImageDir();
            System.out.println("Finding orphans: " + _solutionDir);
            findOrphans(new File(_solutionDir));
            System.out.println("Complete.");
        } catch (Exception e) {
            throw new SbException(e);
        }
    }

    private void findOrphans(File file) throws Exception {
        
        File[] children = file.listFiles();

        // not a directory
        if (children == null)
            return;
        
        for (File child : children) {
            if (child.isDirectory()) {
                findOrphans(child);
            } else {
                String n = child.getName();
                
                // Only index.html marks a solution directory, matched regardless of case; other
                // files are ignored.
                if (n.equalsIgnoreCase("index.html")) {
                    File parent = child.getParentFile();
                    String pid = parent.getName();
                    
                    if(!exists(pid)) {
                        if (_doDelete) {                        
                            SbFile.deleteChildren(parent);
                            // The children are removed first because File.delete only removes an
                            // empty directory.
                            parent.delete();
                        }
                        
                        System.out.println(parent + " -->  " + (_doDelete?"was deleted":"not deleted"));
                    }
                }
            }
        }
    }

    /**
     * Reuses the single prepared statement and returns true when at least one row has this
     * problemindex.
     */
    private boolean exists(String pid) throws SQLException {
        _prep.setString(1,pid);
        ResultSet rs = _prep.executeQuery();
        return rs.next();
    }

    public static void main(String[] args) {
        try {
            boolean doDelete = false;
            // Only an exact first argument "-d" enables deletion; anything else is a dry run that
            // only prints.
            if (args.length > 0 && args[0].equals("-d")) {
                doDelete = true;
            }
            new OrphanSolutions(doDelete);
            System.exit(0);
        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
    }
}
