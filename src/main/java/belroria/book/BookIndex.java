/*
 * Builds a book's static HTML index. The output is one index.html plus one p_NNNNN.html for each
 * page between the lowest and highest solution page numbers found in the SOLUTIONS table. The
 * constructor resolves the book, its solution link and that page range. writeIndexes renders every
 * page through a BookIndexStaticWriter into a per-book folder under a temporary base. It then
 * replaces the book's folder under the output directory with copies of those files and marks the
 * book's static indexes as written. writeIndexesFor, writeIndexesForAsync and main each run this
 * work for every BOOKINFO text code matching a LIKE pattern.
 */
package belroria.book;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.bookindex.BookIndexProperties;
import belroria.solution.SolutionIndexManager;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetFromResultSet;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class BookIndex {

    /**
     * Inclusive upper bound of the page loop in writeIndexes, taken from max(pagenumber) in the
     * constructor and left at 0 when the range query returns no row.
     */
    int maxPage = 0;

    /**
     * Inclusive lower bound of that loop, raised from 0 to 1 by the constructor whenever the
     * maximum is positive.
     */
    int minPage = 0;

    /**
     * Lower-cased text code, used as the folder name under both the temporary base and the output
     * directory.
     */
    String textcode;

    /**
     * Value matched with LIKE against SOLUTIONS.booktitle and passed to the solution index lookup
     * for the default page.
     */
    String solutionLink;

    /**
     * Renders the index and page HTML; built once per BookIndex with the properties object chosen
     * in the constructor.
     */
    BookIndexStaticWriter _probIndexWriter;

    /**
     * Name handed to the writer when rendering index.html.
     */
    String _tutorIndexFile;

    /**
     * Parent of the per-book folder that receives the finished files.
     */
    String _outputDir;

    /**
     * Passes null so the four-argument constructor picks its default properties class.
     */
    public BookIndex(String textcode, String outputDir, String tutorIndex) throws Exception {
        this(textcode, outputDir, tutorIndex, null);
    }

    public BookIndex(String textcode, String outputDir, String tutorIndex,
            String bookindexPropertiesClass) throws Exception {

        _outputDir = outputDir;
        _tutorIndexFile = tutorIndex;

        if (bookindexPropertiesClass == null) {
            bookindexPropertiesClass = "belroria.bookindex.BookIndexPropertiesBookTutorCombined";
        }

        // The named class is loaded reflectively and built through its no-argument constructor; it
        // must implement BookIndexProperties or the cast throws. Failures here happen before the
        // try block, so they reach the caller unwrapped.
        BookIndexProperties bookIndexProperties = (BookIndexProperties) Class
                .forName(bookindexPropertiesClass).newInstance();

        // The book is looked up with the text code as given, while the field below keeps the
        // lower-cased form.
        BookInfo book = BookInfoManager.getInstance().getBookInfo(textcode);
        _probIndexWriter = new BookIndexStaticWriter(textcode);
        _probIndexWriter.setBookIndexProperties(bookIndexProperties);

        SbLogger.postMessage("bookindex properties: " + bookindexPropertiesClass,
                "indexes");
        this.textcode = textcode.toLowerCase();
        this.solutionLink = book.getSolutionLink();

        Connection conn = null;
        try {

            if (textcode == null || textcode.length() == 0) {
                throw new BelroRiaException("Invalid textcode");
            }

            SbLogger.postMessage("textcode: " + textcode + ", solutionLink: "
                    + solutionLink, "indexes");

            // The min and max over all of the book's solutions give the page range; because the
            // link is matched with LIKE, any % or _ in it widens the match.
            String qry = "select min(pagenumber), max(pagenumber) from SOLUTIONS where booktitle LIKE ?";

            SbLogger.postMessage(qry + " [" + solutionLink + "]", "indexes");
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            PreparedStatement pageStmt = conn.prepareStatement(qry);
            pageStmt.setString(1, solutionLink);
            SbRecordSet rs = new SbRecordSetFromResultSet(pageStmt.executeQuery(), "page range");
            // Only the first row is read, since an aggregate query without GROUP BY yields one
            // row.
            if (rs.getTotalRowCount() > 0) {
                minPage = SbUtilities.getInt(rs.getRow(0).getColumnValue(0));
                maxPage = SbUtilities.getInt(rs.getRow(0).getColumnValue(1));
            }

            // For example, solutions on pages 0 to 12 give the range 1 to 12, so no p_00000.html
            // is written for page 0.
            if (maxPage > 0 && minPage == 0) {
                minPage = 1;
            }
        } catch (BelroRiaException he) {
            throw he;
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error creating book index");
        } finally {
            // The connection is closed on every path, and close errors are swallowed so they
            // cannot replace the exception already in flight.
            if (conn != null) {
                try { conn.close(); } catch (Exception e) {}
            }
        }

    }

    /**
     * Writes to the configured book index directory, passes "index.html" as the tutor index name
     * and uses the default properties class.
     */
    public BookIndex(String textcode) throws Exception {
        this(textcode, BelroRiaProperties.getInstance().getBookIndexDir(), "index.html");
    }

    /**
     * 
     * Method to write static indexes to temp dir then on success copy them to
     * static location.
     * 
     */
    public static String writeIndexesFor(final String textcode) {

        try {
            // The folder is named after the current time in milliseconds; that name also forms the
            // log path returned to the caller.
            final String tmp = BelroRiaProperties.getInstance().getTempDirectory()
                    + "/" + System.currentTimeMillis();
            final File fileTmp = new File(tmp);
            fileTmp.mkdirs();

            // A file listener built with the "indexes" category writes log.txt inside that folder.
            // It stays registered until the background thread removes it in its finally block.
            final SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/log.txt",
                    "indexes");
            SbLogger.addLogListener(logListener);
            SbLogger.postMessage("Writing static index files for '" + textcode + "'",
                    "indexes");
            // The work runs on a new thread so the caller gets the log path at once; index files
            // appear later as each book finishes.
            Thread th = new Thread() {
                @Override
                public void run() {
                    Connection conn = null;
                    try {

                        String sql = "select textcode, textname from BOOKINFO "
                                + "where textcode like ? "
                                + "order by textcode";

                        conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                        PreparedStatement bookStmt = conn.prepareStatement(sql);
                        // The text code acts as a LIKE pattern, so "%" selects every book, in text
                        // code order.
                        bookStmt.setString(1, textcode);
                        SbRecordSet rs = new SbRecordSetFromResultSet(bookStmt.executeQuery(),
                                "book titles");

                        int t = rs.getTotalRowCount();
                        for (int i = 0; i < t; i++) {
                            String tc = rs.getRow(i).getString("textcode");
                            // Empty codes are skipped; a failure on one book is logged and the
                            // loop continues with the next.
                            if (tc.length() > 0) {
                                try {
                                    BookIndex bi = new BookIndex(tc);
                                    bi.writeIndexes(tmp);
                                } catch (Exception hme) {
                                    SbLogger.postMessage(hme);
                                }
                            }
                        }
                    } catch (Exception sbEx) {
                        SbLogger.postMessage("Error writing index", "indexes", sbEx);
                    } finally {
                        if(conn != null) try { conn.close(); } catch(Exception ex){};
                        SbLogger.getInstance().removeLogListener(logListener);
                    }

                }
            };

            th.start();
            // Returns "/temp/" plus the folder name, for example "/temp/12345", before the thread
            // has done any work; null is returned only when setup before the thread start fails.
            String logPath = "/temp/" + fileTmp.getName();
            return logPath;
        } catch (Exception e) {
            SbLogger.postMessage(e);
            return null;
        }
    }

    /**
     * 
     * Method to write static indexes to temp dir then on success copy them to
     * static location.
     * 
     */
    public static String writeIndexesForAsync(final String textcodeIn,
            final boolean dirtyOnly) {

        try {
            final String tmp = BelroRiaProperties.getInstance().getTempDirectory()
                    + "/" + System.currentTimeMillis();
            final File fileTmp = new File(tmp);
            fileTmp.mkdirs();

            // Unlike writeIndexesFor, this listener is built with a null category.
            final SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/log.txt",
                    null);
            SbLogger.addLogListener(logListener);
            SbLogger.postMessage("Writing static index files for: " + textcodeIn,
                    "indexes");

            Thread th = new Thread() {
                @Override
                public void run() {
                    Connection conn = null;
                    try {
                        conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();

                        String sql = "SELECT TEXTCODE FROM BOOKINFO WHERE TEXTCODE LIKE ? ORDER BY TEXTCODE";
                        PreparedStatement titleStmt = conn.prepareStatement(sql);
                        titleStmt.setString(1, textcodeIn);
                        SbRecordSet rs = new SbRecordSetFromResultSet(titleStmt.executeQuery(),
                                "book titles");
                        int t = rs.getTotalRowCount();
                        for (int i = 0; i < t; i++) {
                            String title = rs.getRow(i).getString("textcode");

                            // With dirtyOnly set, the count below decides whether the book is
                            // rewritten. Without it, the count is forced to 1 so every matched
                            // book is rewritten.
                            int dirtyCount = 0;
                            if (dirtyOnly) {
                                SbLogger.postMessage("Checking if indexes need to be written for: "
                                        + title, "index");

                                // counts solutions created after the book's static
                                // indexes were last written (or all, if never written)
                                sql = "SELECT COUNT(*) FROM SOLUTIONS s, BOOKINFO b WHERE s.BOOKTITLE = ?"
                                        + " AND s.BOOKTITLE = b.TEXTCODE "
                                        + " AND (CREATEDATE > STATIC_INDEX_WRITTEN "
                                        + " OR STATIC_INDEX_WRITTEN IS NULL)";

                                PreparedStatement checkStmt = conn.prepareStatement(sql);
                                checkStmt.setString(1, title);
                                SbRecordSet rsCheck = new SbRecordSetFromResultSet(
                                        checkStmt.executeQuery(), "book titles");

                                // COUNT(*) always returns one row. A book never written before
                                // counts all its solutions, so it is rewritten whenever it has
                                // any.
                                dirtyCount = SbUtilities.getInt(rsCheck.getRow(0).getColumnValue(0));
                            } else {
                                dirtyCount = 1;
                            }

                            if (dirtyCount > 0) {
                                SbLogger.postMessage("static indexes are being written for: "
                                        + title, "index");

                                // There is no per-book catch here, so an exception from one book
                                // goes to the outer catch and skips every book after it.
                                BookIndex bi = new BookIndex(title);
                                bi.writeIndexes(tmp);
                            }
                        }

                    } catch (Exception ex) {
                        SbLogger.postMessage("Error writing index", "indexes", ex);
                    } finally {
                        if(conn != null) try { conn.close(); } catch(Exception ex){};
                        SbLogger.getInstance().removeLogListener(logListener);

                    }

                }
            };

            th.start();
            String logPath = "/temp/" + fileTmp.getName();
            return logPath;
        } catch (Exception e) {
            SbLogger.postMessage(e);
            return null;
        }
    }

    /**
     * Always writes files to disk and publishes them to the output directory.
     */
    public void writeIndexes(String tempBase) throws BelroRiaException {
        writeIndexes(tempBase, true);
    }

    public int getMinPage() {
        return minPage;
    }

    public int getMaxPage() {
        return maxPage;
    }

    /**
     * Write static index pages to 'tempBase', then copy them to the output directory
     * 
     * @param tempBase
     * @throws BelroRiaException
     */
    public void writeIndexes(String tempBase, boolean writeOutput) throws BelroRiaException {

        Connection conn = null;
        try {
        	conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            File indexFileBase = new File(_outputDir, textcode);
            SbLogger.postMessage("output base: " + _outputDir, "indexes");
            SbLogger.postMessage("temp base: " + tempBase, "indexes");
            SbLogger.postMessage("tutor index: " + _tutorIndexFile, "indexes");
            SbLogger.postMessage("write output: " + writeOutput, "indexes");

            // The per-book temp folder is emptied or created only when output is written. With
            // writeOutput false, every page is still rendered, but nothing is written, copied or
            // marked as written.
            File fileBase = new File(tempBase, textcode);
            if (writeOutput) {
                if (fileBase.exists()) {
                    SbFile.deleteChildren(fileBase);
                } else {
                    fileBase.mkdirs();
                }
            }

            // The page with the most solutions becomes the index's default page; 0 means none was
            // found, and it is still passed on to the writer.
            int defaultPage = SolutionIndexManager.getInstance().pageWithMostSolutions(
                    solutionLink);

            if (defaultPage == 0) {
                SbLogger.postMessage("Warning: no default page found for: " + textcode,
                        "indexes");
            } else {
                SbLogger.postMessage("default page: " + defaultPage, "indexes");
            }

            SbLogger.postMessage("min page: " + minPage + "    max page: " + maxPage,
                    "indexes");

            SbLogger.postMessage("writing index for '" + textcode + "'", "indexes");

            String resultIndex = _probIndexWriter.getOutputIndex(conn, _tutorIndexFile,
                    defaultPage, minPage, maxPage);
            // A null index result only skips index.html; the page files are still produced.
            if (resultIndex != null && writeOutput) {
                File fileOut = new File(fileBase, "index.html");
                SbFile sbfile = new SbFile(fileOut);
                sbfile.setFileContents(resultIndex);
                sbfile.writeFileOut();
            }

            int cnt = 0;
            for (int page = minPage; page <= maxPage; page++) {
                // Page numbers are zero-padded by keeping the last five characters. For example,
                // 42 becomes "00000042" and then "00042", giving p_00042.html, so file names sort
                // by page.
                String spage = "000000" + page;
                spage = spage.substring(spage.length() - 5, spage.length());

                if (cnt + 1 == 0) {
                    SbLogger.postMessage("written so far '" + cnt + "'...", "indexes");
                }

                // Each page runs its own solution search on the shared connection.
                String result = _probIndexWriter.getOutputPages(conn, page);

                if (writeOutput) {
                    File fileOut = new File(fileBase, "p_" + spage + ".html");
                    SbFile sbfile = new SbFile(fileOut);
                    sbfile.setFileContents(result);
                    sbfile.writeFileOut();
                    // cnt counts only files actually written, so it stays 0 in a run without
                    // output.
                    cnt++;
                }
            }

            // copy files to static index
            if (writeOutput) {
                // Publishing happens only after every page has rendered without an exception, so a
                // failure midway leaves the published folder as it was.
                moveFilesToStatic(indexFileBase, fileBase);
                BookInfoManager.getInstance().getBookInfo(textcode).setStaticIndexesWritten();
            }
            SbLogger.postMessage("wrote: " + cnt, "indexes");
        } catch (Exception e) {
        	// Every failure, including one that is already a BelroRiaException, is wrapped once
        	// more with the text code in the message.
        	throw new BelroRiaException(e,
            "Error writing index for '" + textcode);
        } finally {
        	if(conn != null) {
        		try { conn.close(); } catch(Exception e) {}
        	}
        }
    }

    /**
     * Replaces rather than merges: the old published folder is deleted first, so pages no longer
     * in range disappear. mkdirs returns false for a folder that already exists, which is another
     * reason the removal must come first.
     */
    private void moveFilesToStatic(File indexBase, File tempBase) throws Exception {
        SbLogger.postMessage("moving files from '" + tempBase + "' to '" + indexBase
                + "'", "indexes");
        if (indexBase.exists()) {
            removeExisting(indexBase);
        }

        if (!indexBase.mkdirs()) {
            throw new BelroRiaException("Could not create destination directory path");
        }

        // copy files from tempBase to indexBase

        File[] files = tempBase.listFiles();
        // Copies only the top-level entries of the temporary folder.
        for (int i = 0; i < files.length; i++) {
            SbFile.copyFileNIO(files[i], new File(indexBase, files[i].getName()));
        }
    }

    /**
     * Deletes the folder's contents and then the folder itself; the result of the final delete is
     * not checked.
     */
    private void removeExisting(File file) throws Exception {
        SbLogger.postMessage("removing existing index directory", "indexes");
        if (file.exists()) {
            SbLogger.postMessage("removing '" + file + "'", "indexes");
            SbFile.deleteChildren(file);
            file.delete();
        }
    }

    public static void main(String args[]) {
        try {
            SbUtilities.addOptions(args);
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose("indexes"));

            // Options are read after addOptions has stored the command-line arguments; each call
            // gives the default followed by the option name.
            String logFile = SbUtilities.getOption("bookindexes_write.log", "-log");

            SbUtilities.getOption(null, "-template");

            // -write_output defaults to true; passing false renders everything without writing or
            // publishing.
            boolean writeOutput = SbUtilities.getBoolean(SbUtilities.getOption("true",
                    "-write_output"));

            String tutorIndex = SbUtilities.getOption("index.html", "-tutor_index");

            String bookindexProps = SbUtilities.getOption(null, "-properties_class");

            BelroRiaProperties hmp = BelroRiaProperties.getInstance();

            // The default output folder is the web base joined directly to the static index folder
            // name, with no separator added.
            String outputDir = SbUtilities.getOption(hmp.getBelroRiaWebBase()
                    + hmp.getStaticBookIndexesDir(), "-output");

            SbLogger.addLogListener(new SbLoggerListenerImplFile(logFile, null));

            String sql = SbUtilities.getOption(null, "-sql");

            SbRecordSet rs;
            // Books come either from a -book LIKE pattern or from custom -sql, whose result must
            // contain a textcode column.
            if (sql == null) {
                String tc = SbUtilities.getOption(null, "-book");
                if (tc == null) {
                    throw new BelroRiaException(
                            "Please specify a textcode with -book.  Use -book=% for all");
                }
                sql = "select textcode, textname from BOOKINFO "
                        + "where textcode like ? "
                        + "order by textcode";
                Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                try {
                    PreparedStatement bookStmt = conn.prepareStatement(sql);
                    bookStmt.setString(1, tc);
                    rs = new SbRecordSetFromResultSet(bookStmt.executeQuery(), "book titles");
                } finally {
                    try { conn.close(); } catch (Exception ex) {}
                }
            } else {
                System.out.println("Using supplied SQL: " + sql);

                rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet(
                        "", sql);
            }
            int t = rs.getTotalRowCount();
            for (int i = 0; i < t; i++) {
                String textCode = rs.getRow(i).getString("textcode");

                // A BelroRiaException for one book is printed and logged and the loop goes on.
                // Exceptions of other types, such as a properties class that cannot be loaded, end
                // the run through the outer catch.
                if (textCode.length() > 0) {
                    try {
                        BookIndex bi = new BookIndex(textCode, outputDir, tutorIndex,
                                bookindexProps);
                        bi.writeIndexes(hmp.getTempDirectory(), writeOutput);
                    } catch (BelroRiaException hme) {
                        System.out.println(hme.getAllMessages(true));
                        SbLogger.postMessage(hme);
                    }
                }
            }

        } catch (Exception e) {
            SbLogger.postMessage(e);
        }
        
        SbLogger.postMessage("Complete!", "indexes");
        // Exits with status 0 whether or not any book failed.
        System.exit(0);

    }
}
