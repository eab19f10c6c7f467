/*
 * Serves solutions, reviewer and user comments, and book metadata from a relational database
 * through the SolutionReader interface. The constructor resolves a named DataSource once; most
 * methods then take a connection from it, prepare one statement and release only that statement in
 * finally, leaving the connection alone. readSolution instead runs on a connection the caller
 * supplies. Counting and removing solutions share one WHERE clause builder and one parameter
 * binder, so both match rows by the same filter. Failures reach callers as BelroRiaException
 * wrapping the cause.
 */
package belroria.solution;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaExceptionSolutionNotFound;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.server.SbDBConnection;
import sb.util.SbException;
import sb.util.SbUtilities;

public class SolutionReaderImplDataBase implements SolutionReader {
    /**
     * Resolved once in the constructor and used for every connection except readSolution's;
     * getSBConnection and the two book methods read it directly.
     */
    DataSource _source;

    /**
     * Cached connection and lookup statement owned by getPrepStatement; both are rebuilt together
     * whenever the connection is missing or closed.
     */
    Connection _connection;
    PreparedStatement _psLookup;

    public SolutionReaderImplDataBase() throws BelroRiaException {
        try {
            // The data source is looked up by the name configured in BelroRiaProperties, and any
            // failure in that lookup is wrapped so callers only ever see BelroRiaException.
            String sSource = BelroRiaProperties.getInstance().getDataSource();
            _source = DataSourceManager.getInstance().getDataSource(sSource);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not create new SolutionReaderImplDataBase");
        }
    }

    /**
     * Each call asks the data source again; this object holds no SbDBConnection of its own.
     */
    private SbDBConnection getSBConnection() throws SbException {
        return _source.getSbDBConnection();
    }

    /**
     * Counts the SOLUTIONS rows that removeSolutions would delete for the same ProblemID, using
     * the identical WHERE clause and bindings, so a caller can check the size of a removal before
     * running it.
     */
    @Override
	public int countRemoveSolutionCandiates(ProblemID prob) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sSql = "SELECT COUNT(*) FROM SOLUTIONS WHERE ";
            sSql += getSolutionSetWhere(prob);

            stmt = getSBConnection().getConnection().prepareStatement(sSql);
            setSolutionSetParams(stmt, prob);
            ResultSet rs = stmt.executeQuery();
            // COUNT(*) returns exactly one row, so the cursor is advanced once without checking;
            // column 1 is converted through SbUtilities.getInt.
            rs.next();
            int iCnt = SbUtilities.getInt(rs.getObject(1));
            return iCnt;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error counting solutions to delete");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Returns the five-part LIKE filter without reading prob; the values are bound afterwards by
     * setSolutionSetParams in the same placeholder order: book, chapter, section, problem set,
     * problem number.
     */
    private String getSolutionSetWhere(ProblemID prob) {
        String sSql = "(BOOKTITLE like ?";
        sSql += " AND CHAPTERTITLE like ?";
        sSql += " AND SECTIONTITLE like ?";
        sSql += " AND PROBLEMSET like ?";
        sSql += " AND PROBLEMNUMBER like ?";
        sSql += ")";

        return sSql;
    }

    /**
     * Binds the placeholders from getSolutionSetWhere. Book, chapter, section and problem number
     * go through ifNullOrEmpty with '%' as the fallback, so an unset part matches every value
     * under LIKE; for example book 'ALG1' and problem set 'A' with nothing else set bind 'ALG1',
     * '%', '%', 'A', '%'. The problem set is bound exactly as given.
     */
    private void setSolutionSetParams(PreparedStatement ps, ProblemID prob) throws SQLException {
        ps.setString(1, SbUtilities.ifNullOrEmpty("%", prob.getBook()));
        ps.setString(2, SbUtilities.ifNullOrEmpty("%", prob.getChapter()));
        ps.setString(3, SbUtilities.ifNullOrEmpty("%", prob.getSection()));
        ps.setString(4, prob.getProblemSet());
        ps.setString(5, SbUtilities.ifNullOrEmpty("%", prob.getProblemNumber()));
    }

    /**
     * Deletes every SOLUTIONS row matching the filter and returns the driver's update count. Being
     * synchronized on this reader serializes it with readSolution, but not with the unsynchronized
     * count and comment methods.
     */
    @Override
	public synchronized int removeSolutions(ProblemID prob) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sSql = "DELETE FROM SOLUTIONS WHERE " + getSolutionSetWhere(prob);

            stmt = getSBConnection().getConnection().prepareStatement(sSql);
            setSolutionSetParams(stmt, prob);
            return stmt.executeUpdate();
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error deleting solutions");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Lazily opens a connection from the properties' DataSource object and prepares the
     * SOLUTIONXML lookup by problem index. If isClosed itself throws, the connection is treated as
     * dead and replaced; otherwise the cached statement is returned unchanged.
     */
    private PreparedStatement getPrepStatement() throws Exception {
        boolean isnew = false;
        try {
            isnew = _connection == null || _connection.isClosed() == true;
        } catch (Exception e) {
            isnew = true;
        }

        if (isnew) {
            _connection = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            _psLookup = _connection.prepareStatement("select SOLUTIONXML FROM SOLUTIONS WHERE PROBLEMINDEX = ?");
        }

        return _psLookup;
    }

    /**
     * Loads one solution by problem index on the caller's connection, which is left open. The
     * inner JOIN means a solution whose booktitle has no matching BOOKINFO textcode yields no row
     * and is reported as not found, while the LEFT JOIN lets tutor_define be null. Only the first
     * Solution parsed from the XML is returned.
     */
    @Override
    public synchronized Solution readSolution(Connection conn, String sSourceGUID, String sTemplateDir)
            throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sql = "select s.solutionxml, b.tutor_title, d.tutor_define"
                    + "  from SOLUTIONS s"
                    + "  JOIN BOOKINFO b on b.textcode = s.booktitle"
                    + "  LEFT JOIN SOLUTION_DYNAMIC d on d.pid = s.problemindex"
                    + "  where s.problemindex = ?  and s.booktitle = b.textcode";
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, sSourceGUID);

            ResultSet rs = stmt.executeQuery();
            // first() positions on the single expected row; an empty result becomes
            // BelroRiaExceptionSolutionNotFound carrying the GUID.
            if (!rs.first()) {
                throw new BelroRiaExceptionSolutionNotFound(sSourceGUID);
            } else {
                String sXML = rs.getString(1);
                BelroRiaProperties hmProps = BelroRiaProperties.getInstance();
                ProblemID pid = new ProblemID(sSourceGUID);
                // The image directory is the configured solution image root, a slash, the
                // ProblemID's solution path, a trailing slash only if still missing, then the
                // GUID. For example root 'img' and path 'alg/ch1' give 'img/alg/ch1/' followed by
                // the GUID, and a path already ending in '/' gets no second slash.
                StringBuilder imageDirSb = new StringBuilder();
                imageDirSb.append(hmProps.getSoulutionImageDir())
                        .append("/").append(pid.getSolutionPath());
                if (!imageDirSb.toString().endsWith("/")) {
                    imageDirSb.append("/");
                }
                imageDirSb.append(sSourceGUID);
                String imageDir = imageDirSb.toString();

                // Read by name because the LEFT JOIN may leave it null; it goes to the parser next
                // to the solution XML.
                String tutorDefineXml = rs.getString("tutor_define");
                Solution[] solutions = SolutionParser.parseXML(sXML, tutorDefineXml, sTemplateDir, imageDir);

                // always use the tutor title from BOOKINFO
                solutions[0].getID().setTutorTitle(rs.getString(2));

                return solutions[0];
            }

        } catch (BelroRiaException se) {
            // Rethrown untouched so the not-found exception above and parser errors keep their
            // type and message; every other exception becomes a not-found exception carrying only
            // the cause's message.
            throw se;
        } catch (Exception e) {
            throw new BelroRiaExceptionSolutionNotFound(e.getMessage());
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Returns the COMMENTS column of the first SOLUTIONCOMMENTS row for the problem index, or an
     * empty string when there is none; saveComments replaces any existing rows for an index with
     * one.
     */
    @Override
	public String getComments(String sSourceGUID) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sQuery = "SELECT * FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = ?";
            stmt = getSBConnection().getConnection().prepareStatement(sQuery);
            stmt.setString(1, sSourceGUID);
            ResultSet rs = stmt.executeQuery();
            if (!rs.next())
                return "";

            return rs.getString("COMMENTS");
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not get comments");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Replaces a problem's comment: every existing SOLUTIONCOMMENTS row for the index is deleted,
     * then one row is inserted with today's date. Both statements share one connection and both
     * are released in finally, whichever of them failed.
     */
    @Override
	public void saveComments(String sSourceGUID, String sComments) throws BelroRiaException {
        Connection conn = null;
        PreparedStatement stmt = null;
        PreparedStatement prep = null;
        try {
            conn = getSBConnection().getConnection();

            stmt = conn.prepareStatement("DELETE FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = ?");
            stmt.setString(1, sSourceGUID);
            stmt.executeUpdate();

            // insert
            String sQuery = "INSERT INTO SOLUTIONCOMMENTS(PROBLEMINDEX, COMMENTS, COMMENTDATE) VALUES(?,?,?)";

            prep = conn.prepareStatement(sQuery);
            prep.setString(1, sSourceGUID);
            prep.setString(2, sComments);
            // java.sql.Date built from the current time, so COMMENTDATE holds the date of the
            // save.
            prep.setDate(3, new Date(new java.util.Date().getTime()));
            prep.execute();
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not save comments: " + e.getMessage());
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
            SqlUtilities.releaseResources(null, prep, null);
        }
    }

    /**
     * Appends a user comment; unlike saveComments nothing is deleted, so repeated calls for one
     * problem accumulate rows. A null or empty comment returns at once without touching the
     * database.
     */
    @Override
	public void saveCommentsUser(String sSourceGUID, String sUserInfo, String sComments) throws BelroRiaException {
        PreparedStatement prep = null;
        try {
            if (sComments == null || sComments.length() == 0)
                return;

            Connection conn = getSBConnection().getConnection();

            // insert
            String sQuery= "INSERT INTO SOLUTIONCOMMENTS_USER(PROBLEMINDEX, USERINFO, COMMENTS, COMMENTDATE)"
                         + " VALUES(?,?,?,?)";

            prep = conn.prepareStatement(sQuery);
            prep.setString(1, sSourceGUID);
            prep.setString(2, sUserInfo);
            prep.setString(3, sComments);
            prep.setDate(4, new Date(new java.util.Date().getTime()));
            prep.execute();
        } catch (Exception e) {
            throw new BelroRiaException(e, "Could not save user comments: " + e.getMessage());
        } finally {
            SqlUtilities.releaseResources(null, prep, null);
        }
    }

    /**
     * Lists reviewer comments newest first, ties ordered by problem index. A null or empty sDate
     * drops the WHERE clause and returns every row; otherwise the string is bound as is and its
     * comparison with COMMENTDATE is left to the database.
     */
    @Override
    public SbRecordSet getCommentsSinceDate(String sDate) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sWhere = "";
            boolean hasDate = sDate != null && sDate.length() > 0;
            if (hasDate) {
                sWhere = "WHERE COMMENTDATE > ?";
            }

            String sQuery = "SELECT PROBLEMINDEX, COMMENTS, COMMENTDATE FROM SOLUTIONCOMMENTS " + sWhere;
            sQuery += " ORDER BY COMMENTDATE DESC, PROBLEMINDEX";
            stmt = getSBConnection().getConnection().prepareStatement(sQuery);
            // Bound only when the clause was added, keeping the parameter count in step with the
            // SQL text.
            if (hasDate) {
                stmt.setString(1, sDate);
            }
            SbRecordSet rs = new SbRecordSetFromResultSet(stmt.executeQuery(), "comments");
            return rs;
        } catch (Exception se) {
            throw new BelroRiaException(se, "Error getting comments from database");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Same date filter and ordering as getCommentsSinceDate, but over SOLUTIONCOMMENTS_USER and
     * including COMMENTID, so individual user comments can be told apart.
     */
    @Override
    public SbRecordSet getCommentsUserSinceDate(String sDate) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sWhere = "";
            boolean hasDate = sDate != null && sDate.length() > 0;
            if (hasDate) {
                sWhere = "WHERE COMMENTDATE > ?";
            }

            String sQuery = "SELECT COMMENTID, PROBLEMINDEX, COMMENTS, COMMENTDATE FROM SOLUTIONCOMMENTS_USER "
                    + sWhere;

            sQuery += " ORDER BY COMMENTDATE DESC, PROBLEMINDEX";
            Connection conn = getSBConnection().getConnection();

            stmt = conn.prepareStatement(sQuery);
            if (hasDate) {
                stmt.setString(1, sDate);
            }
            ResultSet rs1 = stmt.executeQuery();

            SbRecordSet rs = new SbRecordSetFromResultSet(rs1, "user_comments");
            return rs;
        } catch (Exception se) {
            throw new BelroRiaException(se, "Error getting user comments from database");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Deletes every SOLUTIONCOMMENTS row for the index; the update count is ignored, so an index
     * with no comments is not an error.
     */
    @Override
	public void deleteComments(String sProblemGUI) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            stmt = getSBConnection().getConnection().prepareStatement("DELETE FROM SOLUTIONCOMMENTS WHERE PROBLEMINDEX = ?");
            stmt.setString(1, sProblemGUI);
            stmt.executeUpdate();
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error saving comments");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Builds a BookInfo from the BOOKINFO row whose TEXTCODE equals sBookKey, and raises a
     * BelroRiaException naming the key when no row exists. IS_CONTROLLED and grade_level are
     * converted through SbUtilities; the other columns are read as strings and may be null.
     */
    @Override
    public BookInfo getBookInfo(String sBookKey) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sSql = "SELECT * FROM BOOKINFO WHERE TEXTCODE = ?";
            stmt = _source.getSbDBConnection().getConnection().prepareStatement(sSql);
            stmt.setString(1, sBookKey);
            ResultSet row = stmt.executeQuery();

            if (!row.next()) {
                throw new BelroRiaException("Book not located in database '" + sBookKey + "'");
            }

            String sAuthor = row.getString("AUTHOR");
            String sPublisher = row.getString("PUBLISHER");
            String sTitle = row.getString("TEXTNAME");
            String sEdition = row.getString("EDITION");
            String sImageFile = row.getString("IMAGEFILE");
            String sThumbNail = row.getString("THUMBNAIL");
            String sCopyRight = row.getString("COPYRIGHT");
            String sComments = row.getString("COMMENTS");
            String sSolutionLink = row.getString("SOLUTION_LINK");
            String sFeatures = row.getString("FEATURES");
            String sIndexType = row.getString("INDEX_TYPE");
            boolean bIsControlled = SbUtilities.getBoolean(row.getObject("IS_CONTROLLED"));
            String sTutorTemplate = row.getString("TUTOR_TEMPLATE");
            int gradeLevel = SbUtilities.getInt(row.getObject("grade_level"));

            BookInfo info = new BookInfo(sBookKey, sTitle,
                                         sAuthor,
                                         sPublisher,
                                         sEdition,
                                         sCopyRight,
                                         sImageFile,
                                         sThumbNail,
                                         sIndexType,
                                         sComments,
                                         bIsControlled,
                                         sSolutionLink,
                                         sFeatures,
                                         sTutorTemplate,
                                         gradeLevel);

            return info;
        } catch (BelroRiaException he) {
            // Rethrown unwrapped so the 'Book not located' message reaches the caller directly
            // rather than as a cause.
            throw he;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting book information");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }

    /**
     * Returns the text codes of books in the category whose BOOKINFO loadorder is above zero,
     * ordered by the category table's own loadorder; a category with no such books yields an empty
     * array.
     */
    @Override
    public String[] getBooksInCatagory(String sCategory) throws BelroRiaException {
        PreparedStatement stmt = null;
        try {
            String sSql = "select b.TEXTCODE from BOOKINFO b, BOOKINFO_CATEGORIES c where b.textcode = c.textcode "
                    + "and b.loadorder > 0 " + "and c.category = ? " + "order by c.loadorder";
            stmt = _source.getSbDBConnection().getConnection().prepareStatement(sSql);
            stmt.setString(1, sCategory);
            ResultSet rs = stmt.executeQuery();
            List list = new ArrayList();

            while (rs.next()) {
                list.add(rs.getString("TEXTCODE"));
            }

            return (String[])list.toArray(new String[0]);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting book information for catagory");
        } finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }
}
