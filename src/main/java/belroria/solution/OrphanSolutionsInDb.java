/*
 * Checks from the database side: it lists the book titles in SOLUTIONS that match an optional LIKE
 * pattern, then reads every problemindex of each book. For each one it checks that the solution's
 * static directory under the image dir exists and is not empty. Missing or empty directories are
 * printed, and nothing is changed.
 */
package belroria.solution;

import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import sb.util.SbUtilities;

public class OrphanSolutionsInDb {
    String _solutionDir = BelroRiaProperties.getInstance()
    .getSoulutionImageDir();

    public OrphanSolutionsInDb(String book) throws Exception {
        PreparedStatement ps = null;
        Connection conn = HMConnectionPool.getConnection();
        try {
            ps = conn
                    .prepareStatement("select booktitle,count(*) from SOLUTIONS where booktitle like ? group by booktitle order by booktitle");
            // A null book matches every title through "%". A non-null value is used as a LIKE
            // pattern as given, so it may contain wildcards.
            ps.setString(1,book==null?"%":book);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                // Column 2 is the count(*) for that book, passed along only for the progress line.
                checkBookForMissingStaticResources(
                        rs.getString("booktitle"),
                        rs.getInt(2));
            }
        } finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }

    private void checkBookForMissingStaticResources(String book, int count) throws Exception {
        System.out.println("Checking book: " + book + ", count: " + count);
        PreparedStatement ps = null;
        // A second pooled connection is taken for each book while the outer query's connection is
        // still open.
        Connection conn = HMConnectionPool.getConnection();
        try {
            ps = conn
                    .prepareStatement("select problemindex from SOLUTIONS where booktitle = ?");
            ps.setString(1, book);
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                checkSolutionForStaticResources(
                        rs.getString("problemindex"));
            }
        } finally {
            SqlUtilities.releaseResources(null, ps, conn);
        }
    }

    private void checkSolutionForStaticResources(String pid) throws Exception {
        // The directory checked is <image dir>/<ProblemID's solution path>/<pid>, so the problem
        // index itself is the last directory.
        File staticDir = new File(_solutionDir,
                new ProblemID(pid).getSolutionPath());
        staticDir = new File(staticDir, pid);
        if (!staticDir.exists()) {
            System.out.println("static dir does not exist: " + pid);
        } else {
            if (staticDir.list().length == 0) {
                System.out.println("zero files in static directory: " + pid);
            }
        }
    }

    public static void main(String[] args) {
        SbUtilities.addOptions(args);
        String book = SbUtilities.getOption("-book");
        // An empty -book value is treated like no value, so every book is checked.
        if(book != null && book.length() == 0) {
            book = null;
        }
        
        System.out.println("Searching for missing static solution files (book=" + book + ")");
        try {
            new OrphanSolutionsInDb(book);
            System.exit(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Complete");
    }
}
