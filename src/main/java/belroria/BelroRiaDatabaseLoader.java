/*
 * Loads worked solutions into the database from directory trees that contain files named
 * HMSol.xml. main or doTest supplies the directories, and parseDirectory walks them recursively.
 * processSolution reads each file, reduces every img src to its bare file name and parses it into
 * Solution objects. storeSolutionInDB then replaces each solution's SOLUTIONS row and its
 * SOLUTION_DYNAMIC define row, and copySolutionImagesToStorage copies the image files into the
 * static web tree and writes the static HTML. The prepared statements are created once in the
 * constructor and reused by every later call, and the IDs of processed solutions collect in
 * uploadResults.
 */
package belroria;

import belroria.inmh.writer.INeedMoreHelpResourceListWriter;
import belroria.solution.Solution;
import belroria.solution.SolutionParser;
import belroria.solution.StaticWriter;
import belroria.solution.writer.SolutionHTMLCreatorIimplVelocity;
import belroria.solution.writer.TutorProperties;
import belroria.upload.UploadResults;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.File;
import java.io.FileWriter;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.server.SbDBConnection;
import sb.server.SbQuery;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbOptions;
import sb.util.SbUtilities;

/**
 * Every prepared statement runs on the connection opened in the constructor. The Connection
 * arguments of the other methods are used only for image copying, static HTML writing and dynamic
 * rendering, and define rows go through a third connection taken from BelroRiaProperties.
 */
public class BelroRiaDatabaseLoader {
    SbDBConnection _connection;

    String _sStartDir;

    SbQuery _query;

    PreparedStatement _psDelete;

    PreparedStatement _psInsert;

    PreparedStatement _psImageDelete;

    PreparedStatement _psImageInsert;

    PreparedStatement _psCheckExist;

    String _sBelroRiaHome;

    /**
     * When true, copySolutionImagesToStorage writes static HTML through StaticWriter. When false,
     * addSolution instead renders index.html itself and stamps STATIC_WRITTEN.
     */
    boolean _writeStatic = true;

    /**
     * When true, processSolution skips any solution whose PROBLEMINDEX already has a SOLUTIONS
     * row, so existing rows are not replaced.
     */
    boolean _onlyNotExist = false;

    /**
     * Set from the constructor argument; when false, stored solutions get no image copy and no
     * static HTML.
     */
    boolean _copyImages = true;

    /**
     * Velocity-based renderer, shared by the dynamic index.html path in addSolution and by
     * StaticWriter in copySolutionImagesToStorage.
     */
    SolutionHTMLCreatorIimplVelocity _reader; 
    
    /**
     * Stamps STATIC_WRITTEN for one PROBLEMINDEX after addSolution has written that solution's
     * index.html.
     */
    PreparedStatement _psMark;

    TutorProperties _tutorProps;

    INeedMoreHelpResourceListWriter _inmhWriter = null;
    
    /**
     * Grows across every processSolution call on this instance, so it holds the IDs of all
     * solutions handled since construction.
     */
    UploadResults uploadResults = new UploadResults();

    /**
     * The order matters: properties and the renderer are set up first, then the data source
     * connection is opened, and only then can the statements be prepared on it. A failure at any
     * step aborts construction.
     */
    public BelroRiaDatabaseLoader(String sDataSource, boolean copyImages) throws SbException,
            BelroRiaException, Exception {
        _sBelroRiaHome = BelroRiaProperties.getInstance().getBelroRiaHome();
        _copyImages = copyImages;
        SbLogger.postMessage("Belroria Database Loader: version 1.3", "upload");
        SbLogger.postMessage("copy images: " + _copyImages, "upload");

        _reader = new SolutionHTMLCreatorIimplVelocity("template", null);

        DataSource ds = DataSourceManager.getInstance().getDataSource(sDataSource);
        Connection conn = ds.getConnection();
        _connection = new SbDBConnection(conn);

        String sQuery = "";
        String sDelete = "";

        _query = _connection.createQuery("temp");

        // STATIC_WRITTEN takes the database server's now(), not the loader's clock.
        sQuery = "UPDATE SOLUTIONS SET STATIC_WRITTEN=now() " + "WHERE PROBLEMINDEX = ?";
        _psMark = conn.prepareStatement(sQuery);

        sQuery = "DELETE FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
        _psDelete = conn.prepareStatement(sQuery);

        // The twelve placeholders follow the column order listed here, and addOrReplaceSolution
        // binds them in that same order, with PROBLEMINDEX sixth and ACTIVE last.
        sQuery = "INSERT INTO SOLUTIONS (PROBLEMNUMBER,SOLUTIONXML, BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMINDEX, INPUTTER, PROBLEMSET, PAGENUMBER, LOADORDER, CREATEDATE, ACTIVE)";
        sQuery += " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        _psInsert = conn.prepareStatement(sQuery);

        sDelete = "DELETE FROM SOLUTIONIMAGES WHERE PROBLEMINDEX = ?";
        _psImageDelete = conn.prepareStatement(sDelete);

        sDelete = "INSERT INTO SOLUTIONIMAGES(PROBLEMINDEX, IMAGENAME, IMAGE) VALUES(?, ?, ?)";
        _psImageInsert = conn.prepareStatement(sDelete);

        // Used only when _onlyNotExist is set, to test whether a GUID already has a row.
        sQuery = "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
        _psCheckExist = conn.prepareStatement(sQuery);
        SbLogger.postMessage("Connected to DB");

        _tutorProps = new TutorProperties();
        _inmhWriter = new INeedMoreHelpResourceListWriter();
    }

    /**
     * Rejects a path that is missing or is a plain file before any recursion starts, so callers
     * get one clear SbException for a bad start directory.
     */
    public void parseDirectory(Connection conn, String sStartingDir) throws SbException {
        File file = new File(sStartingDir);
        if (!file.exists() || !file.isDirectory()) {
            throw new SbException("Directory: " + sStartingDir + " does not exist");
        } else {
            parseDirectory(conn, file);
        }
    }

    /**
     * Depth first: each subdirectory is fully processed before the later entries of the current
     * directory. An SbException from one entry is logged and the loop moves on, so one bad
     * solution does not stop the walk. Any other exception, from listing or from canonicalising
     * the path, ends the whole call as an SbException.
     */
    protected void parseDirectory(Connection conn, File fileDir) throws SbException {
        try {
            fileDir.getCanonicalPath();
            File[] files = fileDir.listFiles();
            for (int iFile = 0; iFile < files.length; iFile++) {
                try {
                    File fileCheck = files[iFile];
                    if (fileCheck.isDirectory()) {
                        parseDirectory(conn, fileCheck);
                    }
                    // The name is matched without regard to case, so HMSOL.XML is processed too.
                    if (fileCheck.getName().equalsIgnoreCase("HMSol.xml")) {
                        processSolution(conn, fileCheck);
                    }
                } catch (SbException e) {
                    SbLogger.postMessage("upload", "*** Error processing solution ***", e);
                    continue;
                }
            }

        } catch (Exception e) {
            throw new SbException(e, "Error parsing directory");
        }
    }

    /**
     * Add a solution to the database.
     * 
     * @param conn
     *            DB Connection
     * @param uid
     *            ID of solution (guid as string)
     * @param imgDir
     *            Directory where images are located.
     * @param xml
     *            XML of solution
     * @param solutionDefine
     *            Define Section
     * 
     * @throws Exception
     */
    public void addSolution(Connection conn, String uid, File imgDir, String xml, String solutionDefine) throws Exception {
        // Only the result of the last solution in the array decides whether the dynamic rendering
        // below runs. Images are copied for each stored solution on its own.
        try {
            boolean added = false;
            Solution solution[];
            // imgDir is passed as the base directory, so relative resources in the XML resolve
            // against it.
            solution = SolutionParser.parseXML(xml, null, null, imgDir.getAbsolutePath());
            
            for (int iCnt = 0; iCnt < solution.length; iCnt++) {
                added = storeSolutionInDB(solution[iCnt], xml, solutionDefine);
                if (added && _copyImages) {
                    // imgDir is a directory here, so copySolutionImagesToStorage copies from it
                    // directly rather than from a parent.
                    copySolutionImagesToStorage(conn, solution[iCnt], imgDir);
                }
            }
            // This branch runs only when static writing is off. The solution is reloaded from the
            // database by uid so that the rendered HTML matches what was just stored.
            if (added && !_writeStatic) {
                /**
                 * For dynamic this code will get the solution from the DB and updated the static_written 
                 * 
                 */
                
                Solution s = SolutionManager.getSolution(conn, uid, false);

                String html = _reader.processSolution(_tutorProps, s);
                
                // The output folder is the solution image directory plus the solution's own path.
                // For example, a base of /img and a path of alg/7 gives /img/alg/7/index.html.
                String destination = BelroRiaProperties.getInstance().getSoulutionImageDir() + "/"
                        + s.getSolutionPath();
                FileWriter filewriter = null;
                try {
                    filewriter = new FileWriter(new File(destination, "index.html"));
                    filewriter.write(html);

                    // STATIC_WRITTEN is stamped only after the HTML write succeeds. A failed stamp
                    // is logged and does not undo the written file.
                    try {
                        _psMark.setString(1, s.getGUID());
                        _psMark.execute();
                    } catch (Exception esql) {
                        SbLogger.postMessage(esql);
                    }

                } catch (java.lang.Exception ie) {
                    // A write failure is logged and swallowed, so addSolution still returns
                    // normally after storing the rows.
                    SbLogger.postMessage("Error writing processed HTML", "error", ie);
                } finally {
                    try {
                        filewriter.close();
                    } catch (Exception ig) {
                    }
                }
            }
        } catch (Exception e) {
            // Errors are normalised to SbException so callers see one exception type. The wrapped
            // exception is logged in full before it is rethrown.
            SbException sbe = null;
            if (!(e instanceof SbException)) {
                sbe = new SbException(e, "Error copying solution");
            } else {
                sbe = (SbException) e;
            }
            SbLogger.postMessage("Error copying solution: " + sbe.getAllMessages(), "upload",
                    e);
            throw sbe;
        }
    }

    /**
     * Process Single HMSol.xml file.
     * 
     * @param conn
     *            DB Connection
     * @param fileSolution
     *            HMSol.xml file
     * @throws SbException
     */
    private void processSolution(Connection conn, File fileSolution) throws SbException {
        SbFile sbFile = null;
        Solution[] solution;

        String fileName = "";
        try {
            
            // The canonical name is captured first so that the error message below can name the
            // file even when a later step fails.
            fileName = fileSolution.getCanonicalPath();
            
            sbFile = new SbFile(fileSolution);
            // Lines are joined with "\n", so the stored XML uses that line ending whatever the
            // source file used.
            String sXML = sbFile.getFileContents().toString("\n");
            // img src values are cut to bare file names before parsing, because the images are
            // later copied flat into one folder per GUID.
            sXML = removeRelativePaths(sXML);

            solution = SolutionParser.parseXML(sXML, null, null, fileSolution.getParent());

            for (int iCnt = 0; iCnt < solution.length; iCnt++) {
                if (_onlyNotExist) {
                    try {
                        _psCheckExist.setString(1, solution[iCnt].getGUID());
                        ResultSet rs = _psCheckExist.executeQuery();
                        // If the existence check itself throws, the error is logged and the
                        // solution is stored anyway.
                        if (rs.first())
                        {
                            System.err.println("'" + solution[iCnt].getGUID() + "' already exists");
                            continue;
                        }

                    } catch (Exception exe) {
                        SbLogger.postMessage(exe);
                    }
                }

                // The optional HMSol_define.xml beside HMSol.xml supplies the define section. If
                // the file is absent, solutionDefine stays null, and processSolutionDefine then
                // deletes any existing define row.
                File defineFile = new File(fileSolution.getParent(), "HMSol_define.xml");
                String solutionDefine = null;
                if (defineFile.exists()) {
                    SbFile sbFileDefine = new SbFile(defineFile);
                    solutionDefine = sbFileDefine.getFileContents().toString("\n");
                }

                if (storeSolutionInDB(solution[iCnt], sXML, solutionDefine) && _copyImages) {
                    // The HMSol.xml file is passed here, and copySolutionImagesToStorage swaps it
                    // for its parent folder.
                    copySolutionImagesToStorage(conn, solution[iCnt], fileSolution);
                }
            }
            
            // Every parsed solution's ID is recorded, including those skipped as already existing
            // or as controlled even problems.
            for(Solution s: solution) {
                uploadResults.getUploadedSolutions().add(s.getID());
            }
        } catch (Exception e) {

            if (e instanceof SbException) {
                System.err.println(((SbException) e).getAllMessages());
            }
            SbLogger.postMessage("Error loading solution '" + fileSolution + "': "
                    + e.getMessage(), "upload");
            // The wrapped message includes the canonical file name, so parseDirectory's log shows
            // which HMSol.xml failed.
            throw new SbException(e, "Error [" + e.getMessage() + "] while parsing solution '"
                    + fileName);
        }
    }

    /**
     * Upserts the SOLUTION_DYNAMIC row for pid. A null or empty define deletes the row. Otherwise
     * an update runs first, and an insert runs only when the update touched 0 rows. An insert that
     * affects any count other than 1 throws.
     */
    public static void processSolutionDefine(Connection conn, String pid, String tutorDefine) throws Exception {
        
        SbLogger.postMessage("Processing define section '" + pid,"upload");
        
        if(tutorDefine == null || tutorDefine.length() == 0) {
            PreparedStatement psDeleteContext = null;
            try {
                psDeleteContext = conn.prepareStatement("delete from SOLUTION_DYNAMIC where pid = ?");
                psDeleteContext.setString(1, pid);
                psDeleteContext.execute();
            }
            finally {
                // Each prepared statement is released in a finally block, so a failed execute does
                // not leak it.
                SqlUtilities.releaseResources(null, psDeleteContext, null);
            }
        }
        else {
            PreparedStatement psUpdateContext = null;
            try {
                psUpdateContext = conn.prepareStatement("update SOLUTION_DYNAMIC set tutor_define = ? where pid = ?");
                psUpdateContext.setString(1, tutorDefine);
                psUpdateContext.setString(2, pid);
                int cntUpdated = psUpdateContext.executeUpdate();
                if(cntUpdated == 0) {
                    PreparedStatement psInsertContext = conn.prepareStatement("insert into SOLUTION_DYNAMIC(pid, tutor_define)values(?,?)");
                    try {
                        psInsertContext.setString(1, pid);
                        psInsertContext.setString(2,tutorDefine);
                        int cntInserted = psInsertContext.executeUpdate();
                        if(cntInserted != 1) {
                            throw new Exception("processSolutionDefine: Could not insert into SOLUTION_DYNAMIC");
                        }
                    }
                    finally {
                        SqlUtilities.releaseResources(null,psInsertContext,null);
                    }
                }
                
            }
            finally {
                SqlUtilities.releaseResources(null,psUpdateContext, null);
            }
        }
    }
    
    public UploadResults getResults() {
        return uploadResults;
    }
    
    /**
     * Returns 1 only when static HTML was written successfully. It returns 0 when the write fails
     * or when _writeStatic is off, so image copying alone yields 0.
     */
    private int copySolutionImagesToStorage(Connection conn, Solution solution, File file) throws SbException {
        try {
            if (!file.exists()) {
                throw new BelroRiaException("Solution path '" + file.getCanonicalPath()
                        + "' does not exist");
            }

            // The target is webBase/staticDir/solutionPath/GUID. For example, web, static, alg/7
            // and a GUID of g1 give web/static/alg/7/g1.
            String destination = BelroRiaProperties.getInstance().getBelroRiaWebBase()
                    + "/"
                    + BelroRiaProperties.getInstance().getStaticSolutionsDir()
                    + "/"
                    + solution.getSolutionPath()
                    + "/" + solution.getGUID();

            String outputBase = BelroRiaProperties.getInstance().getBelroRiaWebBase()
                    + "/"
                    + BelroRiaProperties.getInstance().getStaticSolutionsDir();

            // Existing contents are cleared first, so images that no longer belong to the solution
            // do not linger from an earlier load.
            File fileDest = new File(destination);
            if (fileDest.exists()) {
                SbFile.deleteChildren(fileDest);
            }

            fileDest.mkdirs();

            // Accepts either the HMSol.xml file or its folder, because callers pass both.
            if (file.isFile()) {
                file = file.getParentFile();
            }

            copySolutionImages(file, fileDest);

            if (_writeStatic) {
                FileWriter filewriter = null;
                try {
                    // StaticWriter receives outputBase, not the per-GUID folder, and works out the
                    // solution's own location from the GUID.
                    StaticWriter.writeSolutionFile(conn, _reader, solution.getGUID(), _tutorProps,
                            outputBase, true, _inmhWriter, null, true);
                    return 1;
                } catch (java.lang.Exception ie) {
                    SbLogger.postMessage("Error writing processed HTML", "upload", ie);
                } finally {
                    try {
                        filewriter.close();
                    } catch (Exception ig) {
                    }
                }
                
                return 0;
            }
            
            return 0;

        } catch (BelroRiaException he) {
            throw he;
        } catch (Exception e) {
           throw new SbException(e, "Error copying images for file: " + file.getPath()
                    + ", " + e.getMessage());
        }
    }

    /**
     * Recurses through every subfolder but writes into one flat destination. The one exception is
     * files whose parent folder name ends in "resources", which go to destination/resources. For
     * example, src/resources/Fig1.GIF becomes dest/resources/fig1.gif.
     */
    private void copySolutionImages(File file, File destination) throws Exception {

        File[] kids = file.listFiles();

        for (int iKid = 0; iKid < kids.length; iKid++) {
            File fileKid = kids[iKid];

            String sSource = fileKid.getCanonicalPath();
            String sSourceLowerCase = sSource.toLowerCase();

            if (fileKid.isDirectory()) {
                copySolutionImages(fileKid, destination);
            } else {
                String parentName = fileKid.getParentFile().getName();
                File fullDest = parentName.endsWith("resources") ? new File(destination, "resources")
                        : destination;

                // The extension test uses the lowercased canonical path, so .JPG matches as well.
                // Files with any other extension are ignored.
                if (sSourceLowerCase.endsWith(".jpg") || sSourceLowerCase.endsWith(".swf")
                        || sSourceLowerCase.endsWith(".bmp") || sSourceLowerCase.endsWith(".gif")) {
                    // The target name is lowercased, which matches the lowercase image names
                    // stored by the database variant of this copy.
                    SbFile.copyFile(sSource, fullDest + "/" + fileKid.getName().toLowerCase());
                }
            }
        }
    }

    /**
     * Replaces a solution's stored images in SOLUTIONIMAGES. It deletes every row for the GUID,
     * then inserts the bytes of each .jpg, .bmp or .gif file found directly beside the given file,
     * without recursing. A failure on one image is logged and skipped.
     */
    private void copySolutionImagesToStorageInDB(Solution solution, File file) throws SbException {
        try {
            _psImageDelete.setString(1, solution.getGUID());
            _psImageDelete.execute();

            File fileParent = file.getParentFile();
            File[] fileKids = fileParent.listFiles();
            for (int iKid = 0; iKid < fileKids.length; iKid++) {
                File fileKid = fileKids[iKid];
                String sSource = fileKid.getCanonicalPath();
                String sSourceLowerCase = sSource.toLowerCase();

                if (sSourceLowerCase.endsWith(".jpg") || sSourceLowerCase.endsWith(".bmp")
                        || sSourceLowerCase.endsWith(".gif")) {
                    try {
                        _psImageInsert.setString(1, solution.getGUID());
                        _psImageInsert.setString(2, fileKid.getName().toLowerCase());
                        byte[] bytes = SbFile.getFileBytes(sSource);
                        _psImageInsert.setBytes(3, bytes);
                        _psImageInsert.execute();
                    } catch (Exception e) {
                        SbLogger.postMessage("Error storing image '" + sSource
                                + "' in database", "upload", e);
                    }
                }
            }
        } catch (Exception e) {
            throw new SbException(e, "Error copying images for file: " + file.getPath());
        }
    }

    private String removeRelativePaths(String sXML) {
        // <img src="km-jnb4-7.11.gif" title="stock
        // quote" display="block" border="0"/>
        // <img src="./images2/hbt-1-1-8.gif" title="stock
        // quote" display="block" border="0"/>

        int iIndexSrc = 0;
        // A fromIndex of -1 makes indexOf search from the start of the string.
        int iIndexCurrent = -1;
        while (true) {
            // The match is case-sensitive, so SRC=" is left untouched.
            iIndexSrc = sXML.indexOf("src=\"", iIndexCurrent);
            if (iIndexSrc == -1) {
                break;
            }
            String sStartOfSrc = sXML.substring(iIndexSrc + "src=\"".length());
            int iIndexEndOfSrc = sStartOfSrc.indexOf("\"");
            String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
            // Only the last "/"-separated token is kept. For example, "./images2/hbt-1-1-8.gif"
            // gives the tokens ".", "images2" and "hbt-1-1-8.gif", leaving "hbt-1-1-8.gif". An
            // empty src yields no tokens and stays empty.
            StringTokenizer stParser = new StringTokenizer(sFullPath, "/");
            String sToken = "";
            while (stParser.hasMoreElements()) {
                sToken = stParser.nextToken();
            }
            String sBaseFile = sToken;

            // sLeft keeps the text up to and including the opening quote, and sRight starts at the
            // closing quote, so only the attribute value is swapped.
            String sLeft = sXML.substring(0, iIndexSrc + "src=\"".length());
            String sRight = sXML.substring(iIndexSrc + "src=\"".length() + iIndexEndOfSrc);

            sXML = sLeft + sBaseFile + sRight;

            // continue searching after the attribute just rewritten
            iIndexCurrent = sLeft.length() + sBaseFile.length();
        }

        return sXML;
    }

    /**
     * Returns false without writing anything for even-numbered problems in controlled books;
     * addSolution and processSolution then copy no images for that solution. In every other case
     * it replaces the SOLUTIONS row and the define row, and returns true.
     */
    private boolean storeSolutionInDB(Solution solution, String sXML, String solutionDefine) throws Exception {
        ProblemID probid = solution.getID();
        String sBook = probid.getBook();
        String sChapter = probid.getChapter();
        String sSection = probid.getSection();
        String sProblemNumber = probid.getProblemNumber();
        String sProblemSet = probid.getProblemSet();
        int iPageNumber = probid.getPageNumber();
        String sGUID = probid.getGUID();

        int iActive = 1;
        BookInfo info = BookInfoManager.getInstance().getBookInfo(sBook);
        if (info.isControlled()) {
            // In a controlled book, problem 12 is skipped here while problem 13 is loaded.
            if (probid.isProblemNumberEven()) {
                SbLogger.postMessage("Skipping solution (isControlled and isEven): " + sBook
                        + ", " + sChapter + ", " + sSection + ", " + sProblemNumber + ", " + sGUID,
                        "upload");
                return false;
            }
        }

        // Every stored solution is marked active (1).
        iActive = 1;

        addOrReplaceSolution(solution.getInputter().getName(), sBook, sChapter, sSection, sProblemNumber,
                sXML, sProblemSet, iPageNumber, sGUID, iActive);

        // The define row is written through a connection from the properties data source, separate
        // from the connection that wrote SOLUTIONS.
        processSolutionDefine(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),solution.getGUID(),solutionDefine);
        
        return true;
    }

    /**
     * Points each img src at an image servlet. For example, with servlet /img and GUID g1,
     * src="x.gif" becomes src="/img?problemindex=g1&imagename=x.gif". Unlike removeRelativePaths,
     * the search runs on a lowercased copy, so SRC=" also matches.
     */
    private String replaceImageSRCWithImageServer(String sImageServletName, String sGUID,
            String sXML) {
        // <img src="km-jnb4-7.11.gif" title="stock
        // quote" display="block" border="0"/>
        // <img
        // src=/belroria/test/gethotmathimage?problemindex=x&imagenane=hj.gif
        // title="stock quote" display="block" border="0"/>

        String sToken = "";
        int iIndexSrc = 0;
        int iIndexCurrent = -1;
        while (true) {
            iIndexSrc = sXML.toLowerCase().indexOf("src=\"", iIndexCurrent);
            if (iIndexSrc == -1) {
                break;
            }
            String sStartOfSrc = sXML.substring(iIndexSrc + "src=\"".length());
            int iIndexEndOfSrc = sStartOfSrc.indexOf("\"");
            String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
            sToken = sFullPath;
            String sBaseFile = sImageServletName + "?problemindex=" + sGUID + "&imagename="
                    + sToken;

            String sLeft = sXML.substring(0, iIndexSrc + "src=\"".length());
            String sRight = sXML.substring(iIndexSrc + "src=\"".length() + iIndexEndOfSrc);

            sXML = sLeft + sBaseFile + sRight;

            // The search resumes after the inserted URL, so the new text is never rewritten again.
            iIndexCurrent = sLeft.length() + sBaseFile.length();
        }

        return sXML;
    }

    /**
     * Same rewrite as replaceImageSRCWithImageServer but for figure attributes. It joins the
     * parameters with &amp;, the XML entity for &, so the result is still well-formed XML.
     */
    private String replaceFigureWithImageServer(String sImageServletName, String sGUID, String sXML) {
        // <problem id="7-3-7" pagenumber="404">
        // <statement figure="km-jnb2-14.03.gif">
        // <preQ>0.0.</preQ>

        String sToken = "";
        int iIndexSrc = 0;
        int iIndexCurrent = -1;
        while (true) {
            iIndexSrc = sXML.toLowerCase().indexOf("figure=\"", iIndexCurrent);
            if (iIndexSrc == -1) {
                break;
            }
            String sStartOfSrc = sXML.substring(iIndexSrc + "figure=\"".length());
            int iIndexEndOfSrc = sStartOfSrc.indexOf("\"");
            String sFullPath = sStartOfSrc.substring(0, iIndexEndOfSrc);
            sToken = sFullPath;
            String sBaseFile = sImageServletName + "?problemindex=" + sGUID + "&amp;imagename="
                    + sToken;

            String sLeft = sXML.substring(0, iIndexSrc + "figure=\"".length());
            String sRight = sXML.substring(iIndexSrc + "figure=\"".length() + iIndexEndOfSrc);

            sXML = sLeft + sBaseFile + sRight;

            iIndexCurrent = sLeft.length() + sBaseFile.length();
        }

        return sXML;
    }

    /**
     * Counts addOrReplaceSolution calls on this instance; used only to number the log lines.
     */
    int written;

    /**
     * Replaces a solution by deleting any row with the same PROBLEMINDEX (the GUID) and inserting
     * a fresh one, so a reload never leaves duplicate rows for that GUID.
     */
    private void addOrReplaceSolution(String sInputter, String sBook, String sChapter,
            String sSection, String sProblemNumber, String sXML, String sProblemSet,
            int iPageNumber, String sGUID, int iActive) throws SbException, SQLException {
        String sBook2 = sBook;
        if (sBook.length() > 15) {
            sBook2 = sBook.substring(0, 15);
        }
        String sProblemIndex = sGUID;

        SbLogger.postMessage("Writing solution " + (++written) + ": active=" + iActive + " "
                + sBook + ", " + sChapter + ", " + sSection + ", " + sProblemNumber + ", "
                + iPageNumber + ", " + sProblemIndex + " " + " static=" + _writeStatic
                + " copyImages=" + _copyImages, "upload");

        _psDelete.setString(1, sProblemIndex);
        _psDelete.execute();

        _psInsert.setString(1, sProblemNumber);
        _psInsert.setString(2, sXML);
        _psInsert.setString(3, sBook);
        _psInsert.setString(4, sChapter);
        _psInsert.setString(5, sSection);
        _psInsert.setString(6, sProblemIndex);
        _psInsert.setString(7, sInputter);
        _psInsert.setString(8, sProblemSet);
        _psInsert.setInt(9, iPageNumber);
        // LOADORDER is the number that SbUtilities.getNumberFromString takes from the problem
        // number string, used as a numeric sort key.
        _psInsert.setInt(10, SbUtilities.getNumberFromString(sProblemNumber));
        // CREATEDATE holds the loader's current date, converted to java.sql.Date.
        _psInsert.setDate(11, new Date(new java.util.Date().getTime()));
        _psInsert.setInt(12, iActive);

        _psInsert.execute();
    }
    
    /** Worker thread can use this to run tests
     * 
     * @param out
     * @param sFromGUI
     * @throws SbException
     */
    public void doTest(Object out, String sFromGUI) throws SbException {
        // Borrows a pooled connection for one directory walk and releases it in the finally block,
        // even when parseDirectory throws.
        Connection conn = null;
        try {
            conn = HMConnectionPool.getConnection();
            parseDirectory(conn, sFromGUI);
        }
        finally {
            SqlUtilities.releaseResources(null,null, conn);
        }
    }

    public static void main(String[] args) {
        
        Connection conn = null;
        try {
            
            
            conn = HMConnectionPool.getConnection();

            SbUtilities.addOptions(args);
        
            // -copyImages defaults to "true"; SbUtilities.getBoolean turns the option string into
            // the flag.
            String sTemp = SbUtilities.getOption("true", "-copyImages");
            boolean copyImages = SbUtilities.getBoolean(sTemp);
    
            // use to specify file with list of directories to import
            String inputFileName = SbUtilities.getOption(null, "-file");
            
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
            
            // Log messages go both to the console and to ./database_loader.log in the working
            // directory.
            SbLogger.addLogListener(new SbLoggerListenerImplFile("./database_loader.log", null));
            SbOptions.getNewInstance();
            String sDataSource = BelroRiaProperties.getInstance().getDataSource();
            // An empty data source name stops the run before any connection is prepared by the
            // loader.
            if (sDataSource.length() == 0) {
                throw new BelroRiaException(
                        "usage: BelroRiaDatabaseLoader datasource=nameofdatasource");
            }
            BelroRiaDatabaseLoader loader = new BelroRiaDatabaseLoader(sDataSource, copyImages);
    
            String[] directoriesToProcess = null;
            if (inputFileName != null) {
                File file = new File(inputFileName);
                inputFileName = file.getCanonicalPath();
    
                SbFile sbFile = new SbFile(file);
                // Each entry in the -file contents is treated as one start directory. Without
                // -file, only the current directory "." is loaded.
                directoriesToProcess = sbFile.getFileContents().getArray();
                SbLogger.postMessage("Processing each directory named in '" + inputFileName
                        + "'..", "upload");
            } else {
                SbLogger.postMessage("Processing current directory...", "upload");
                directoriesToProcess = new String[1];
                directoriesToProcess[0] = ".";
            }
    
            for (int i = 0; i < directoriesToProcess.length; i++) {
                final String directory = directoriesToProcess[i];
                SbLogger.postMessage("Processing directory: " + directory);
                // One directory that fails ends the whole run, because the exception leaves this
                // loop for the catch below.
                loader.parseDirectory(conn, directory);
            }
            
            SbLogger.postMessage("\nBelroRiaDatabaseLoader Complete.");
            
        } catch (Exception e) {
            SbLogger.postMessage("upload", "Error loading BelroRia database", e);
        } finally {
            SqlUtilities.releaseResources(null, null, conn);
        }

        // The process exits with status 0 after a successful run and after any caught exception
        // alike.
        System.exit(0);
    }
}
