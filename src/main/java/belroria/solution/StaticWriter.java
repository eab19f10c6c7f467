/*
 * Generates static solution pages for every book whose title starts with a given prefix. The
 * constructor reads matching problem indexes from the SOLUTIONS table and renders each one through
 * a SolutionHTMLCreator. writeSolutionFileAux then writes the steps page, an optional
 * tutor_data.js, a wrapper index.html, an optional INMH JSON list and any MathML images, and the
 * constructor copies image files alongside. One database connection serves the whole run and is
 * closed in a finally block, and successful writes can be stamped in STATIC_WRITTEN.
 * writeSolutionsForAsync runs the default constructor on a background thread that logs to a file,
 * and main maps command-line options onto the full constructor.
 */
package belroria.solution;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.MathMlImageWriter;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.inmh.writer.INeedMoreHelpResourceListWriter;
import belroria.solution.writer.SolutionHTMLCreator;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.util.VelocityTemplateClassPathManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListener;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.server.SbDBConnection;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStreamCopier;
import sb.util.SbUtilities;

/**
 * <pre>
 * 
 * Solution files are in a series of directories based on the solution path,
 * and each solution is in its own directory named by the solution id.
 * 
 * 
 * writes:
 * 	  {SOLUTION_PATH}/{SOLUTION_ID}/tutor_steps_2.html
 * 	  {SOLUTION_PATH}/{SOLUTION_ID}/tutor_data.js (if data exists)
 * 	  {SOLUTION_PATH}/{SOLUTION_ID}/index.html
 * </pre> 
 */
public class StaticWriter {

    /** Visible HTML steps are written to this file */
    public static final String STEPS_HTML_FILE = "tutor_steps_2.html";
 
    PreparedStatement _prepSt;

    /**
     * Built once in the constructor from the tutor, template, problem statement and HTTP base
     * settings, then passed unchanged to every writeSolutionFile call.
     */
    TutorProperties _tutorProps;

    SolutionPostProcess _solutionPostProcess = new SolutionPostProcess();

    /**
     * Running total of solutions processed by this instance across all books, failed writes
     * included; it drives the progress message every 1000 solutions.
     */
    int _count;

    static Logger logger = Logger.getLogger(StaticWriter.class);

    /** Run the static writer for the given text code in a background thread,
     *  logging to a file in a new temp directory.
     * 
     * @param textcode
     * @return web path of the temp directory holding the log, or null on error
     * @throws BelroRiaException
     */
    static public String writeSolutionsForAsync(final String textcode) throws BelroRiaException {

        // Naming the folder by the current time in milliseconds gives each run its own folder, so
        // log.txt files from separate runs do not mix.
        String tmp = BelroRiaProperties.getInstance().getTempDirectory() + "/" + System.currentTimeMillis();
        File fileTmp = new File(tmp);
        fileTmp.mkdirs();

        try {
            // The listener is registered before the thread starts so the first message lands in
            // the log; the thread's finally block removes it whether or not the write succeeds.
            final SbLoggerListener logListener = new SbLoggerListenerImplFile(tmp + "/log.txt", "static");
            SbLogger.addLogListener(logListener);
            SbLogger.postMessage("Writing static solutions for '" + textcode + "'", "static");
    
            Thread th = new Thread() {
                public void run() {
                    try {
                        // All the work happens inside the constructor; a BelroRiaException from it
                        // is posted to the log instead of escaping the thread.
                        new StaticWriter(textcode);
                    } catch (BelroRiaException hme) {
                        SbLogger.postMessage(hme);
                    } finally {
                        SbLogger.getInstance().removeLogListener(logListener);
                    }
                }
            };
            th.start();

            // The returned path is formed from the folder name under /temp, so a caller can locate
            // log.txt while the thread is still running.
            String logPath = "/temp/" + fileTmp.getName();
            return logPath;
        }
        catch (Exception e) {
            // Reached only if setup fails before the thread starts; null is returned and nothing
            // is written.
            SbLogger.postMessage("Error writing index", "static", e);
            return null;
        }

    }

    /** Write all solutions for the given text code using default settings
     * 
     * @param textcode
     * @throws BelroRiaException
     */
    public StaticWriter(String textcode) throws BelroRiaException {
        // Defaults: output goes to the solution image directory, there is no image copying, the
        // template is template_tutor4, and there is no relative fixup. Every solution is written,
        // not only dirty ones, and each is marked as written. No solutions index is produced, INMH
        // files are written, and absolute image paths are used.
        this(textcode, null, null, null, BelroRiaProperties.getInstance().getSoulutionImageDir(), null,
                "template_tutor4",
                false, "", false, true, false, null, true, true);
    }

    /** Write solution files.
     * 
     * @param book "lhall07" for example, solutions.booktitle in database
     * @param tutor (tutor2, etc.)
     * @param indexName (index.html, tutor.html,etc)
     * @param output output dir
     * @param imagesBaseDir input dir 
     * @param template template directory
     * @param relative (../../../)
     * @throws BelroRiaException
     */
    public StaticWriter(String book, 
            String tutor, String tutorData, String indexName, 
            String output, String imagesBaseDir, String template,
            boolean setHttpBase, 
            String relative, boolean onlyWriteDirtySolutions, 
            boolean shouldMarkAsUpdated, boolean solutionsIndex, 
            String problemStatement, boolean shouldWriteInmhFiles, boolean absoluteImages) throws BelroRiaException {

        // Shared by all books in the run and never cleared, so each solutions index written below
        // lists every problem processed so far, not only the current book's.
        List<ProblemID> listIndex = new ArrayList<ProblemID>();
        Connection conn = null;
        try {
            // The book is a LIKE prefix, so "lhall" matches "lhall07" and "lhall08". Quotes are
            // escaped, but % and _ still act as wildcards, which is why main's default of "%"
            // selects every book.
            String where = "WHERE BOOKTITLE LIKE '" + escapeSqlLiteral(book) + "%'";
            String sSQL;

            // Opened once here and closed in the finally block; every query, update and solution
            // lookup below reuses it.
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();

            if (template == null)
                template = "template_tutor4";

            if (indexName == null || indexName.length() == 0)
                indexName = STEPS_HTML_FILE;

            if (problemStatement == null || problemStatement.length() == 0)
                problemStatement = "Look in your textbook for this problem statement.";

            // tutorData is only applied when a tutor is given; otherwise TutorProperties keeps its
            // own defaults for both.
            _tutorProps = new TutorProperties();
            if (tutor != null) {
                _tutorProps.setTutor(tutor);
                _tutorProps.setTutorData(tutorData);
            }

            _tutorProps.setTemplate(template);
            _tutorProps.setProblemStatement(problemStatement);
            _tutorProps.setUseHttpBase(setHttpBase);

            SbLogger.postMessage("static writer: version 1.2", "static");
            SbLogger.postMessage("writing index.html for: " + book, "static");
            SbLogger.postMessage("writing INMH files: " + shouldWriteInmhFiles);
            SbLogger.postMessage("tutor: " + _tutorProps.getTutor(), "static");
            SbLogger.postMessage("tutorData: " + _tutorProps.getTutorData(), "static");
            SbLogger.postMessage("index: " + indexName, "static");
            SbLogger.postMessage("properties: " + _tutorProps.getID(), "static");
            SbLogger.postMessage("template: " + template, "static");
            SbLogger.postMessage("images directory: " + imagesBaseDir, "static");
            // Resolving the canonical path can throw, which aborts the run before any query is
            // made.
            SbLogger.postMessage("output directory: " + new File(output).getCanonicalPath(), "static");
            SbLogger.postMessage("only dirty: " + onlyWriteDirtySolutions, "static");
            SbLogger.postMessage("mark updated: " + shouldMarkAsUpdated, "static");
            SbLogger.postMessage("solutions index: " + solutionsIndex, "static");
            SbLogger.postMessage("relative fixup: " + relative, "static");
            SbLogger.postMessage("absolute images: " + absoluteImages, "static");
            SbLogger.postMessage("problem statement: " + _tutorProps.getProblemStatement(), "static");
            SbLogger.postMessage("user HTTP BASE: " + _tutorProps.isUseHttpBase());

            // Returns one row per distinct BOOKTITLE matching the prefix; the count column is not
            // read.
            sSQL = "select BOOKTITLE, COUNT(*) FROM SOLUTIONS " + where + " GROUP BY BOOKTITLE";

            // Prepared once and reused for every solution; it records the time of the static write
            // so the dirty filter can compare it with CREATEDATE.
            PreparedStatement psMark = conn.prepareStatement("UPDATE SOLUTIONS SET STATIC_WRITTEN=now() WHERE PROBLEMINDEX = ?");

            SbDBConnection sbconn = new SbDBConnection(conn);

            INeedMoreHelpResourceListWriter inmhWriter = new INeedMoreHelpResourceListWriter();

            SbRecordSet rsB = sbconn.createRecordSet("", sSQL);
            for (int iB = 0; iB < rsB.getTotalRowCount(); iB++) {
                String sBook = (String) rsB.getColumnValue(iB, "BOOKTITLE");

                SbLogger.postMessage("writing solutions for: " + sBook, "static");
                SbLogger.postMessage("Using tutor: " + _tutorProps.getTutor(), "static");

                // A fresh creator is built for each book, always with the same template and tutor.
                SolutionHTMLCreator solutionReader = new SolutionHTMLCreatorIimplVelocity(template,
                        _tutorProps.getTutor());

                // Exact match on the title found above. The dirty option keeps rows that were
                // never written, or that were written before their CREATEDATE.
                sSQL = "select PROBLEMINDEX FROM SOLUTIONS S where BOOKTITLE = '"+escapeSqlLiteral(sBook)+"'";
                if (onlyWriteDirtySolutions) {
                    sSQL += " AND (STATIC_WRITTEN is null OR STATIC_WRITTEN < CREATEDATE)";
                }
                // The unsigned casts sort chapters, sections and problems numerically, so 10 comes
                // after 9. The final raw problemnumber orders values with the same numeric prefix,
                // such as 12a before 12b.
                sSQL += " ORDER BY cast(chaptertitle as UNSIGNED), cast(sectiontitle as UNSIGNED),"
                    + " problemset, cast(problemnumber AS  UNSIGNED),problemnumber ";

                SbRecordSet rs = sbconn.createRecordSet("", sSQL);

                SbLogger.postMessage("solutions to be written: " + rs.getTotalRowCount(), "static");
                // Dividing by 1,000,000 reports memory in decimal megabytes.
                SbLogger.postMessage(
                        "Memory Info:   total="+Runtime.getRuntime().totalMemory()/1000000L+
                        ", free="+Runtime.getRuntime().freeMemory()/1000000L+
                        ", max="+Runtime.getRuntime().maxMemory()/1000000L, "debug");
                for (int i = 0, t = rs.getTotalRowCount(); i < t; i++) {
                    SbRecordSetRow row = rs.getRow(i);
                    String sID = row.getString("PROBLEMINDEX");
                    ProblemID pid = new ProblemID(sID);

                    // Returns false when anything in writing this solution throws; the error is
                    // logged and the loop moves on to the next row.
                    boolean written = writeSolutionFile(conn, solutionReader, sID, _tutorProps,
                            output, shouldWriteInmhFiles, inmhWriter, relative, absoluteImages);

                    // Rebuilds the same output/solutionPath/sID directory that
                    // writeSolutionFileAux wrote into, so the images land beside the HTML.
                    String path = output + "/" + pid.getSolutionPath();
                    if (!path.endsWith("/")) {
                        path += "/";
                    }
                    path += sID;

                    // Added whether or not the write succeeded, so the index can list solutions
                    // whose files failed.
                    listIndex.add(pid);
                    File pathFile = new File(path);

                    // Copying runs only when an images directory is given. The source mirrors the
                    // output layout under imagesBaseDir, and a missing source directory is only
                    // logged. A copy error, however, propagates out of copyImages and ends the
                    // whole run.
                    if (imagesBaseDir != null && imagesBaseDir.length() > 0) {
                        // find image directory
                        File imageDir = new File(imagesBaseDir + "/" + pid.getSolutionPath(), sID);

                        // put images in output dir with html file.
                        this.copyImages(imageDir, pathFile);
                    }

                    // Only successful writes are stamped, so with the dirty option a failed
                    // solution is picked up again on the next run. A failed update is logged
                    // without stopping the loop.
                    if (shouldMarkAsUpdated && written) {
                        try {
                            psMark.setString(1, sID);
                            psMark.execute();
                        }
                        catch (Exception e) {
                            SbLogger.postMessage(e);
                        }
                    }

                    _count++;
                    // The message appears at 1000, 2000 and so on; since _count is not reset per
                    // book, the numbers continue across books.
                    if ((_count % 1000) == 0) {
                        SbLogger.postMessage("total solutions written, so far: " + _count, "static");
                    }
                }

                // Written once per book to the same output/index.html, so each book overwrites the
                // last and the final file holds the cumulative list.
                if (solutionsIndex) {
                    Map map = new HashMap();
                    map.put("solutions", listIndex);
                    String indexFile = VelocityTemplateClassPathManager.getInstance().processTemplate(
                            "belroria/resources/velocity/static_writer_index.vm", map);
    
                    // The same relative-depth rewrite is applied here as on each solution page, so
                    // the index links resolve from the same location.
                    if (relative != null && relative.length() > 0) {
                        indexFile = BelroRiaUtilities.setRelativeDepth(indexFile, relative);
                    }
    
                    String fileName = output + "/index.html";
                    SbFile file = new SbFile(fileName);
                    file.setFileContents(indexFile);
                    file.writeFileOut();
                }

                SbLogger.postMessage("solutions written: " + _count, "static");
            }

        }
        catch (Exception e) {
            // Any failure that is not caught inside the loop, including copy errors and template
            // errors, ends the whole run here.
            throw new BelroRiaException(e, "Error writting static solutions");
        }
        finally {
            // The connection is closed even after a failure; an error while closing is only
            // printed.
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Escape a value for use inside a quoted SQL string literal */
    private static String escapeSqlLiteral(String value) {
        // Null passes through, so a null book becomes the literal text null inside the quoted
        // pattern.
        if (value == null) {
            return null;
        }
        // Backslashes are doubled and single quotes doubled, so it's\x becomes it''s\\x inside the
        // quoted literal.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /** Write solution HTML file for the given solution id, logging any error.
     */
    public static boolean writeSolutionFile(Connection conn,
            SolutionHTMLCreator solutionCreator, String sID,
            TutorProperties tutorProps, String outputBase, boolean shouldWriteInmhFiles,
            INeedMoreHelpResourceListWriter inmhWriter, String relative, boolean absoluteImages) {

        // Turns any exception into false after logging it through log4j, so one broken solution
        // never stops the batch.
        try {
            writeSolutionFileAux(conn, solutionCreator, sID, tutorProps, outputBase, shouldWriteInmhFiles,
                    inmhWriter, relative, absoluteImages);
            return true;
        }
        catch (Exception e) {
            logger.error("Error writing solution file", e);
            return false;
        }
    }

    private static void writeSolutionFileAux(Connection conn,
            SolutionHTMLCreator solutionCreator, String sID,
            TutorProperties tutorProps, String outputBase, boolean shouldWriteInmhFiles,
            INeedMoreHelpResourceListWriter inmhWriter, String relative, boolean absoluteImages) throws Exception {
        boolean processSprites = false;
        // Loaded here for its image resources, which drive the MathML step at the end.
        Solution solution = SolutionManager.getSolution(conn,sID,false);

        String html = null;

        // The creator supplies the main page HTML and, optionally, JavaScript data that is written
        // separately below.
        SolutionParts solutionParts = solutionCreator.getSolutionHTML(conn, tutorProps, sID);
        html = solutionParts.getMainHtml();

        ProblemID pid = new ProblemID(sID);
        String path = outputBase + "/" + pid.getSolutionPath();
        if (!path.endsWith("/")) {
            path += "/";
        }
        path += sID;

        /** Adjust resource paths in the html, either relative or absolute */
        if(relative != null && relative.length()>0) {
            // A non-empty relative prefix takes precedence; absolute image paths apply only when
            // relative is null or empty.
            html = BelroRiaUtilities.setRelativeDepth(html, relative);
        }
        else if (absoluteImages) {
            html = BelroRiaUtilities.makeAbsolutePaths(pid.getSolutionPath_DirOnly("solutions"),html);
        }

        /** write html solution file */
        String outFileName = path+"/"+STEPS_HTML_FILE;
        // Creates the solution directory before the stream opens. A failure in this block is only
        // logged, so the method goes on to the remaining files and the caller can still receive
        // true.
        File pathFile = new File(path);
        try
        {
            pathFile.mkdirs();
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(
                    new OutputStreamWriter(new FileOutputStream(outFileName), "UTF-8"));
                // UTF-8 is set explicitly, so the bytes written do not depend on the platform
                // default encoding.
                out.write(html);
            }
            finally {
                if (out != null) {
                    out.close();
                }
            }
        }
        catch(Exception se)
        {
            SbLogger.postMessage(se);
        }

        /** write JS data if found */
        if(solutionParts.getData() != null) {
            // tutor_data.js is placed beside the steps page; a write error is logged and not
            // rethrown.
            SbFile sf = new SbFile( new File(new File(outFileName).getParent(),"tutor_data.js"));
            sf.setFileContents(solutionParts.getData());
            try {
                sf.writeFileOut();    
            } catch (Exception se) {
                logger.error("Error writing solution js",se);
            }
        }
        
        /** write wrapper solution index.html file */
        SbFile sf = new SbFile( new File(new File(outFileName).getParent(),"index.html") );
        // The wrapper comes from a Velocity template keyed by the GUID and the web directory. A
        // template error yields an empty string, which is still written.
        String indexHtml = getSolutionLoaderHtml(pid.getGUID(), pid.getSolutionPath_DirOnly("solutions"));
        sf.setFileContents(indexHtml);
        // Unlike the writes above, a failure here propagates, and writeSolutionFile returns false.
        sf.writeFileOut();

        // process sprites first
        if (processSprites) {
            try {
                processHtmlForSprites(html, pathFile, pid);
            }
            catch (Exception e) {
                SbLogger.postMessage(e);
            }
        }
        
        // This path is built from the configured web base and static solutions directory, not from
        // outputBase, and is keyed by the GUID rather than the solution id; a failure propagates.
        if (shouldWriteInmhFiles) {
            String inmhFile = BelroRiaProperties.getInstance().getBelroRiaWebBase() +
                    BelroRiaProperties.getInstance().getStaticSolutionsDir() + "/" + pid.getSolutionPath() + "/" + pid.getGUID();

            File file = new File(inmhFile);
            if (!file.exists()) {
                file.mkdirs();
            }
            SbFile sbFile = new SbFile(new File(file, "inmh_list.json"));
            sbFile.setFileContents(inmhWriter.getHtml(pid.getGUID()));
            sbFile.writeFileOut();
        }
        
        // MathML images are rendered only when the solution lists image resources.
        if(solution.getImageResources().size()>0) {
            writeMathMlResources(solution);
        }
    }

    /**
     * Everything is caught inside, so the throws clause never fires. The first failing resource
     * stops the loop, and the remaining ones are skipped.
     */
    private static void writeMathMlResources(Solution solution) throws Exception {
        try {
            for (SolutionImageResource sir : solution.getImageResources()) {
                new MathMlImageWriter(solution,sir).writeImage();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Create sprited solution html file and return its contents
     * 
     * @throws Exception
     */
    private static String processHtmlForSprites(String html, File fileBase, ProblemID pid)
            throws Exception {

        (new CreateSolutionSprited(fileBase, html, pid)).createSolutionSpritedHtml();

        /** sprited version will be used, so return it */
        html = (new SbFile(new File(fileBase, "tutor_steps-sprited.html"))).getFileContents()
                .toString("\n");

        // Returns the text read back from tutor_steps-sprited.html in fileBase with lines joined
        // by newlines, not the HTML that was passed in.
        return html;
    }

    /** Return the wrapper index html for the given pid, naming its files by
     *  the static folder's web path dir, or an empty string on error.
     */
    private static String getSolutionLoaderHtml(String pid, String dir) {
        // The template receives exactly two keys, pid and dir; on any error an empty string is
        // returned instead of an exception.
        try {
            Map<String, String> mapIn = new HashMap<String, String>();
            mapIn.put("pid", pid);
            mapIn.put("dir", dir);
            String html = VelocityTemplateClassPathManager.getInstance().processTemplate(
                    "belroria/resources/velocity/solution_index_wrapper.vm", mapIn);
            return html;
        } catch(Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** Copy all files in 'from' into 'to', except index.html.
     * 
     * @param from
     * @param to
     * @throws SbException
     */
    private void copyImages(File from, File to) throws SbException {
        try {
            // listFiles returns null when the directory is missing or is not a directory; that
            // case is logged and skipped, and the run is not failed.
            File fileKids[] = from.listFiles();
            if (fileKids == null) {
                SbLogger.postMessage("!Solution directory does not exist: " + from.getCanonicalPath(), "static");
                return;
            }
            for (int iKid = 0; iKid < fileKids.length; iKid++) {
                File fileKid = fileKids[iKid];

                String sFileName = fileKid.getName();
                // index.html is skipped so a copied file cannot replace the wrapper index.html
                // that writeSolutionFileAux has already written into the destination.
                if (sFileName.equals("index.html"))
                    continue;

                String sSource = fileKid.getCanonicalPath();
                String sFileDest = to.toString() + "/" + sFileName;
                // Existing files of the same name in the destination are overwritten.
                copyFile(sSource, sFileDest);
            }
        }
        catch (Exception e) {
            throw new SbException(e, "Error copying all files: " + from.getPath());
        }
    }

    /** Copy source file to destination file.
     * 
     * @param sSourceFile
     * @param sDestFile
     * @throws SbException
     */
    public static void copyFile(String sSourceFile, String sDestFile) throws SbException {
        try {
            File fileSource = new File(sSourceFile);
            if (!fileSource.exists()) {
                // A missing source is reported through its own message; the catch below rethrows
                // SbException unchanged instead of wrapping it again.
                throw new SbException("Source '" + sSourceFile + "' does not exist");
            }

            File fileDest = new File(sDestFile);
            // Missing parent directories are created, so the destination tree does not need to
            // exist beforehand.
            if (!fileDest.getParentFile().exists()) {
                fileDest.getParentFile().mkdirs();
            }

            FileInputStream fis = new FileInputStream(fileSource);
            FileOutputStream fos = new FileOutputStream(fileDest);

            try {
                SbStreamCopier.copy(fis, fos);
            }
            finally {
                // Both streams are closed once the copy finishes or fails.
                fis.close();
                fos.close();
            }
        }
        catch (SbException se) {
            throw se;
        }
        catch (Exception e) {
            throw new SbException(e, "Error copying: " + sSourceFile + " to " + sDestFile);
        }
    }

    public static void main(String[] args) {
        try {
            BelroRiaProperties props = BelroRiaProperties.getInstance();
            // Sends log messages to the console for command-line runs.
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));

            // add command line args (option=value)
            SbUtilities.addOptions(args);

            // At least one argument is required; otherwise the usage text is posted as an error
            // and nothing is written.
            if (args.length < 1) {
                throw new Exception(
                        "Usage:(-from_table=TABLENAME | -book=TEXTCODE) -tutor=[web/tutor/tutor5.html] "
                                + "-tutor_data=[] -index=[index.html] -velocity.template.dir=DIR -relative=[relativepath] "
                                + "-template=templateDir -output=[./solutionimages_out] -images=solutionimages_tocopy -onlydirty=true "
                                + " -mark=false -httpbase=false -problem_statment=THEPROBLEMSTATEMENT -should_write_inmh_files=[true]");

            }
            // The default "%" becomes the LIKE pattern "%%", which selects every book.
            String book = SbUtilities.getOption("%", "-book");
            String tutor = SbUtilities.getOption(null, "-tutor");
            // Default output is the web folder under the application home, followed by the
            // configured static solutions directory.
            String solOut = BelroRiaProperties.getInstance().getBelroRiaHome() + "/web/"
                    + BelroRiaProperties.getInstance().getStaticSolutionsDir();

            String baseDir = SbUtilities.getOption(solOut, "-output"); // usually this will be destination
            // Leaving this option out disables image copying in the constructor.
            String imagesBaseDir = SbUtilities.getOption(null, "-images"); // can disable copy
            String templateDir = SbUtilities.getOption(
                    "template_tutor4",
                    "-template");

            String indexFile = SbUtilities.getOption("index.html", "-index");

            boolean httpBase = SbUtilities.getBoolean(SbUtilities.getOption("false", "-httpbase"));

            String problemStatement = SbUtilities.getOption(null, "-problem_statement");

            String tutorData = SbUtilities.getOption(null,"-tutor_data");

            // Overrides the template directory property before any Velocity template is processed.
            String velocityTemplateDir = SbUtilities.getOption(null, "-velocity.template.dir");
            if (velocityTemplateDir != null) {
                props.getPropertiesObject().setProperty("velocity.template.dir", velocityTemplateDir);
            }
            SbLogger.postMessage("Velocity load dir: " + BelroRiaProperties.getInstance().getVelocityTemplateDir(),
                    "static_writer");

            // An empty value means no relative fixup, so the absolute-images option then decides
            // how paths are written.
            String relative = SbUtilities.getOption("", "-relative");

            boolean solutionsindex = SbUtilities.getBoolean(SbUtilities.getOption("false", "-solutionsindex"));

            boolean onlyDirty = SbUtilities.getBoolean(SbUtilities.getOption("false", "-onlydirty"));
            // Marking and INMH output default to on, while solutions index and dirty-only default
            // to off.
            boolean markAsUpdated = SbUtilities.getBoolean(SbUtilities.getOption("true", "-mark"));
            boolean shouldWriteInmhFiles = SbUtilities.getBoolean(SbUtilities.getOption("true", "-should_write_inmh_files"));
            boolean absoluteImages = SbUtilities.getBoolean(SbUtilities.getOption("true", "-absolute_images"));
            
            // This is a plain string comparison, so the same directory spelled two different ways
            // is not caught.
            if (imagesBaseDir != null && imagesBaseDir.equals(baseDir)) {
                throw new Exception("images and basedir cannot be the same.  Do not want to overwrite, do you?");
            }

            SbUtilities.isStandAlone(true);

            new StaticWriter(book, tutor, tutorData,
                    indexFile, baseDir, imagesBaseDir, 
                    templateDir, httpBase, relative, onlyDirty, markAsUpdated, solutionsindex, 
                    problemStatement, shouldWriteInmhFiles, absoluteImages);

            SbLogger.postMessage("Complete!!", "static_writer");
        }
        catch (Exception e) {
            SbLogger.postMessage(e);
        }

        // The process exits with status 0 even after an error, so the exit code does not show
        // failure.
        System.exit(0);
    }

}
