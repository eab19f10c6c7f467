/*
 * For each visited solution, joins the configured image directory with the solution's relative
 * path, lists that directory and prints the relative path. Main walks the solutions picked by a
 * query of distinct nonempty text codes.
 */
package belroria.solution;

import belroria.BelroRiaProperties;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

public class SolutionVisiterImplUpperLower implements SolutionVisiter {

    PreparedStatement _prepSt = null;

    public void visitSolution(Connection conn,
            String solutionXml, Solution solution)
            throws Exception {
        String path = solution.getSolutionPath();
        String base = BelroRiaProperties.getInstance().getSoulutionImageDir();
        // For base "/img" and path "a/b", full is "/img/a/b".
        String full = base + "/"+path;

        File allPath = new File(full);
        checkPaths(allPath);

        System.out.println(path);
    }

    private void checkPaths(File allPath) {
        allPath.listFiles();
    }

    static public void main(String [] args) {
        try {
            String sql = "select distinct textcode as BOOKTITLE from HA_TEST_DEF where textcode > '' order by textcode";
            new SolutionWalker(sql,new SolutionVisiterImplUpperLower());
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
