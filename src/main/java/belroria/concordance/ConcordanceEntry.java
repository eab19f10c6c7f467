/*
 * Turns a concordance reference (book, chapter, section, problem set, problem numbers and page)
 * into a list of solution ids, either by reading them from the SOLUTIONS table or by mapping them
 * from another entry's ids. Both data constructors fill the fields and then call makeGUIDs.
 * makeGUIDs takes one of three paths: a section of '+' means the whole chapter, an explicit
 * problem-number list means a parsed range, and problem numbers of '+' mean the whole section. The
 * lookup helpers fill in a missing problem set or page number with parameterised queries. Callers
 * read the result through getGUIDs, which can keep only the ids that SolutionManager can load.
 */
package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.SolutionManager;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.util.SbException;
import sb.util.SbUtilities;

public class ConcordanceEntry {

    BookInfo _book;
    String _chapter;
    String _section;
    String _problemset;
    String _page;
    String _problemNumbers;
    /**
     * The entry whose ids this one is mapped from. When it is null, ids are read from or built
     * against the SOLUTIONS table for this entry alone.
     */
    ConcordanceEntry _source;
    
    /**
     * makeGUIDs clears this list and refills it. The order follows the source entry, the range
     * values or the query's ORDER BY.
     */
    List<String> _guids = new ArrayList<String>();
    /**
     * Set only on the explicit problem-number path of makeGUIDs. getRange returns null for entries
     * built with '+' section or problem numbers.
     */
    ProblemNumberRange _range;
    
    /**
     * Set only by the string constructor or setRangeRaw, and quoted in makeGUIDs error messages.
     */
    String rangeRaw; // store the line that creates this CE for caller reference
    
    // prepared statements
    PreparedStatement _prepSolutions;
    PreparedStatement _pStat;
    
    /**
     * Builds no ids: every field stays unset and _guids is an empty list.
     */
    public ConcordanceEntry() {
    }
    
    /**
     * Fields are stored as given, so section and problemNumbers must not be null. A section of '+'
     * selects the whole chapter. Ids are built at once, so conn must be open, and source, if
     * given, must already hold its ids.
     */
    public ConcordanceEntry(Connection conn,
                            ConcordanceEntry source,
                            BookInfo book, 
                            String chapter, 
                            String section, 
                            String problemset, 
                            String problemNumbers,
                            String page) throws BelroRiaException {
        _source = source;
        _book = book;
        _chapter = chapter;
        _section = section;
        _problemset = problemset;
        _problemNumbers = problemNumbers;
        _page = page;
        
        makeGUIDs(conn);
    }
    
    public ConcordanceEntry(Connection conn, String range) throws Exception {
        // Parses a comma-separated spec in the order book code, page, chapter.section, problem
        // numbers, problem set. A missing page or chapter becomes '+', and missing numbers or set
        // become empty. For example 'BK,+,3.2,7' gives page '+', chapter '3', section '2', numbers
        // '7' and an empty set.
        rangeRaw = range;
        String[] parts = range.split(",");
        
        _book = BookInfoManager.getInstance().getBookInfo(parts[0]);
        _page = (parts.length > 1) ? parts[1] : "+";
        _chapter = (parts.length > 2) ? parts[2] : "+";
        
        // The section is split off before _chapter is overwritten, because both come from the same
        // 'chapter.section' token.
        _section = SbUtilities.getToken(_chapter, 2, ".");
        _chapter = SbUtilities.getToken(_chapter, 1, ".");
        
        _problemNumbers = (parts.length > 3) ? parts[3] : "";
        _problemset = (parts.length > 4) ? parts[4] : "";

        makeGUIDs(conn);
    }
    
    /** get range associated with this entry
     * 
     * @return
     */
    public ProblemNumberRange getRange() {
        return _range;
    }

    /** get book info
     * 
     * @return
     */
    public BookInfo getBook() {
        return _book;
    }
    
    /** get chapter
     * 
     * @return
     */
    public String getChapter() {
        return _chapter;
    }
    
    /** get section
     * 
     * @return
     */
    public String getSection() {
        return _section;
    }
    
    /** get raw problem numbers
     * 
     * @return
     */
    public String getProblemNumbers() {
        return _problemNumbers;
    }
    
    /** get specific problem set
     * 
     * @return
     */
    public String getProblemSet() {
        return _problemset;
    }
    
    /** get all guids.  If 'onlyExisting' is true, then check that a solution
     *  currently exists for the GUID, otherwise, just return all
     *  created GUIDs regardless if they currently exist
     *  
     * @param onlyExisting
     * @return
     */
    public String[] getGUIDs(boolean onlyExisting) {
        // Without the check, ids are returned as created, including those with no stored solution.
        if (!onlyExisting) {
            return _guids.toArray(new String[_guids.size()]);
        }
        else {
            List<String> exists = new ArrayList<String>();
            for (String s : _guids) {
                // Existence is judged only by whether getSolution throws BelroRiaException. It
                // costs one lookup per id.
                try {
                    SolutionManager.getSolution(s);
                    exists.add(s);
                }
                catch(BelroRiaException e) {
                    // don't have it, skip it
                }
            }
            return exists.toArray(new String[exists.size()]);
        }
    }
    
    /** get list of generated guids
     * 
     * @return
     */
    public String[] getGUIDs() {
        // Entries mapping from this one use this form, so they see every created id, not only the
        // existing ones.
        return getGUIDs(false);
    }
    
    /** make GUIDs
     * 
     * @param conn
     * @throws BelroRiaException
     */
    
    private void makeGUIDs(Connection conn) throws BelroRiaException {
        
        PreparedStatement pstat = null;
        try {
        
            int   num             = 6;
            
            // Cleared so a repeated build does not append to earlier ids.
            _guids.clear();

            //
            // grab all ids in a section
            //
            if (_section.equals("+")) {
                // we want to add all ids from all sections of a chapter
                if (_source != null) {
                    // BAD! have source and requesting all of chapter
                    
                    String[] guids = _source.getGUIDs();
                    // Whole chapter with a source: each source id is re-homed by createGUID.
                    // Because _section is '+', each keeps its own section.
                    for (int i=0;i < guids.length;i++) {
                        _guids.add(createGUID(conn, guids[i]));
                    }
                    return;
                }
                else {
                    // No source: take every stored id in the chapter. PN_NUM orders numbers
                    // numerically, so 10 comes after 9, and PROBLEMNUMBER breaks ties between rows
                    // with the same number.
                    String sql =  "select PROBLEMINDEX, " +
                                  "CONVERT(PROBLEMNUMBER, SIGNED) AS PN_NUM " +
                                  " FROM SOLUTIONS " +
                                  " WHERE BOOKTITLE = ?" +
                                  " AND CHAPTERTITLE = ?" +
                                  " ORDER BY CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PN_NUM, PROBLEMNUMBER";
                    
                    PreparedStatement stmt = null;
                    try { 
                        stmt = conn.prepareStatement(sql);
                        stmt.setString(1, _book.getTextCode());
                        stmt.setString(2, _chapter);
                        ResultSet rs = stmt.executeQuery();
                        while (rs.next()) {
                            _guids.add(rs.getString("problemindex"));
                        }
                        return;
                    }
                    finally {
                        // Runs in finally, so the statement is released on the early return and
                        // when the query throws.
                        SqlUtilities.releaseResources(null, stmt, null);
                    }
                }
            }
            //
            // use specified problem range/list
            //
            else if (_problemNumbers.equals("+") == false) {
                // The range is parsed with the source so that the counts can be compared. It is
                // kept for getRange.
                _range = new ProblemNumberRange(_source,this,_problemNumbers);

                // check that the source problems match the dest problems
                if (_source != null) {
                    // A positive real-problem count must equal the source's problem count, so 3
                    // destination problems against 5 source problems throws. A count of zero or
                    // less skips the check.
                    int realProblems = _range.getRealProblemNumberRange();
                    if (realProblems > 0) {
                        ProblemNumber [] pn = _source.getRange().getProblems();
                        if (realProblems != pn.length) {
                            throw new BelroRiaException("Number of destination problems (" + realProblems + ")" +
                                    " does not match source problem number count (" + pn.length + ")");
                        }
                    } 
                }

                // One string per destination problem. Each becomes the problem-number part of an
                // id.
                String[] probnums = _range.getRangeValues();

                // problem set
                if (_source == null) {
                    // Without a source, a problem set that was not given is read from the rows for
                    // these numbers. A null result becomes empty, so the id text never contains
                    // 'null'.
                    if (_problemset == null || _problemset.length() == 0) {
                        _problemset = lookupProblemSet(conn,probnums);
                    }
                    if (_problemset == null) {
                        _problemset = "";
                    }
                }
                else {
                    // use target problemset or lookup from source section
                    
                    // -- move this!
                    String srcSub = _source.getRange().getStart().getSubProblem();
                    // The check below throws only when both starts carry a subproblem, the source
                    // has more than one id and the two ranges differ in length.
                    String destSub = this.getRange().getStart().getSubProblem();
                    
                    if (srcSub != null && srcSub.length() > 0 && _source.getGUIDs().length > 1 &&
                            destSub != null && destSub.length() != 0 &&
                            _source.getRange().getRangeValues().length != this.getRange().getRangeValues().length) {
                        throw new BelroRiaException("DEST subproblem range must match SRC subproblem range");
                    }
                    
                    // With a source, the problem set is the given one, else the section's single
                    // non-empty set, else the source's set.
                    if (_problemset == null || _problemset.length() == 0) {
                        _problemset = lookupProblemSetFromSection(conn);
                    }
                    // last resort, use source 
                    if (_problemset == null) {
                        _problemset = _source.getProblemSet();
                    }
                    // don't want NULL
                    if (_problemset == null) {
                        _problemset = "";
                    }
                }
                
                String textcode = _book.getTextCode();
                if (_source != null) {
                    String[] sourceGUIDs = _source.getGUIDs();
                    
                    // One id against one number: the page comes from the source id when this
                    // entry's page is '+'. This id passes through makeGUID.
                    if(sourceGUIDs.length == 1 && probnums.length == 1) {
                        String guid = BelroRiaUtilities.makeGUID(textcode + "_" + _chapter + "_" + _section + "_" + _problemset + "_" + probnums[0] + "_" + (_page.equals("+") ? Integer.toString(new ProblemID(sourceGUIDs[0]).getPage()) : _page));
                        _guids.add(guid);
                    }
                    else if (sourceGUIDs.length == probnums.length) {
                        // Equal counts pair source id i with destination number i, keeping the
                        // source order.
                        for (int i=0;i < sourceGUIDs.length;i++) {
                            ProblemID pid = new ProblemID(sourceGUIDs[i]);
                            String pageNumber = "";
                            // '+' copies each source id's own page; otherwise every id gets the
                            // fixed page.
                            if (_page.equals("+")) {
                                pageNumber = Integer.toString(pid.getPage());
                            }
                            else {
                                pageNumber = _page;
                            }
                            String guid = textcode + "_" + _chapter + "_" + _section + "_" + _problemset + "_" + probnums[i] + "_" + pageNumber;
                            _guids.add(guid);
                        }
                    }
                    else {
                        // uneven, need more work
                        
                        //    src                      dest             -- result
                        // 1. 1                         2,3              -- 2a, 3a
                        // 2. 1a,1b,3a,3b               2,4(a,b)         -- 2a,2b,4a,4b,
                        // 3. 1a,1b,1c,3a,3b,3c         2,4(a,b,c)       -- 2a,2b,2c,4a,4b,4c
                        // 4. 1a,1b,1c(A),1c(B),3a,3b   2,3,4(a,b,c)     -- 2a,2b,2c(A),2c(B),3a,3b, 4a,4b,4c
                        
                        int lastNum = 0;
                        // Uneven counts: walk the source ids starting at the first destination
                        // number, keep each subproblem letter, and add one whenever the main
                        // number changes after the first id. Source main numbers 1,1,3,3 with a
                        // start of 2 give 2,2,3,3, so gaps in the source are not copied.
                        int nid = _range.getStart().getProblemNumberInt();
                        for(int i=0;i < sourceGUIDs.length;i++){ 
                            ProblemID pid = new ProblemID(sourceGUIDs[i]);

                            String id = ProblemNumberRange.getSubProblemLetter(pid.getProblemNumber());
                            if (id == null) {
                                id = "";
                            }
                            
                            int mainPid = SbUtilities.getNumberFromString(pid.getProblemNumber());
                            
                            // lastNum starts at 0, so the first id always updates it. The i > 0
                            // guard keeps that first change from moving nid off the start number.
                            if (mainPid != lastNum) {
                                lastNum = mainPid;
                                if (i > 0) {
                                   nid++;
                                }
                            }
                            // The page follows the same '+' rule as the paired case.
                            String guid = textcode + "_" + _chapter + "_" + _section + "_" + _problemset + "_" + nid + id + "_" + (_page.equals("+") ? Integer.toString(pid.getPage()) : _page);
                            _guids.add(guid);
                        }
                    }
                }
                else {
                    // have non source (single one at a time, or many)

                    Map<String,Object> pageNumberMap = null;
                    // do a batch lookup?
                    if (_page.equals("+")) {
                        // A page of '+' triggers a single batch query for all numbers. A number
                        // with no row gives a null map value to SbUtilities.getInt.
                        pageNumberMap = lookupPageNumbers(conn,probnums);
                    }
                    for (int i=0;i < probnums.length;i++) {

                        int pageNumber = 0;
                        if (pageNumberMap != null) {
                            pageNumber = SbUtilities.getInt(pageNumberMap.get(probnums[i]));
                        }
                        else {
                            // Every id shares the fixed page parsed from _page.
                            pageNumber = SbUtilities.getInt(_page);
                        }
                        
                        String guid = textcode + "_" + _chapter + "_" + _section + "_" + _problemset + "_" + probnums[i] + "_" + pageNumber;
                        // makeGUID is applied to the composed key before it is stored.
                        guid = BelroRiaUtilities.makeGUID(guid);
                        _guids.add(guid);
                    }
                    
                    return;
                }
            }
            //
            // grab all in main problem set for section, use abcd sub-problemset instead
            //
            else {
                // Whole section with a source: source ids are re-homed by createGUID. Since
                // _section is not '+' here, they take this entry's section.
                if (_source != null) {
                    String[] guids = _source.getGUIDs();
                    for (int i=0;i < guids.length;i++) {

                         _guids.add(createGUID(conn, guids[i]));
                    }
                    return;
                }
                else {
                    // No source: take every stored id in the section, ordered as in the chapter
                    // query.
                    String sql =  "select PROBLEMINDEX, CONVERT(PROBLEMNUMBER, SIGNED) AS PN_NUM " +
                                  "FROM SOLUTIONS " +
                                  " WHERE BOOKTITLE = ?" +
                                  " AND CHAPTERTITLE = ?" +
                                  " AND SECTIONTITLE = ?" +
                                  " ORDER BY SECTIONTITLE, PROBLEMSET, PN_NUM, PROBLEMNUMBER";
                    
                    PreparedStatement stmt = null;
                    try { 
                        stmt = conn.prepareStatement(sql);
                        stmt.setString(1, _book.getTextCode());
                        stmt.setString(2, _chapter);
                        stmt.setString(3, _section);
                        ResultSet rs = stmt.executeQuery();
                        while (rs.next()) {
                            _guids.add(rs.getString("problemindex"));
                        }
                    }
                    finally {
                        SqlUtilities.releaseResources(null, stmt, null);
                    }
                }
            }
        }
        catch (BelroRiaException he) {
            // Domain errors are wrapped again with rangeRaw, so the message shows which spec
            // failed. rangeRaw is null for entries made with the field constructor.
            he.printStackTrace();
            throw new BelroRiaException(he, "Error processing entry: " + rangeRaw + ", " + he.getMessage());
        }
        catch (Exception e) {
            // Any other exception, SQL errors included, is wrapped with its cause kept.
            throw new BelroRiaException(e,"Error creating GUIDs");
        }
    }
    
    /** Do a batch lookup of page numbers for entries passed in.
     * 
     * @param conn
     * @param probnums
     * @return
     * @throws Exception
     */
    private Map<String,Object> lookupPageNumbers(Connection conn, String[] probnums) throws Exception {
         // Only placeholders are inlined. The numbers are bound as parameters 4 onward, and an
         // empty array yields 'in ()'.
         String inlist = getProbNumInList(probnums);
        String sql = 
                "select PROBLEMNUMBER, PAGENUMBER " + 
                " from SOLUTIONS " +
                " where BOOKTITLE = ?" +
                " AND CHAPTERTITLE = ? " +
                " AND SECTIONTITLE = ?" +
                " AND PROBLEMNUMBER in (" + inlist + ")";
        
        PreparedStatement stmt = null;
        try { 
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, _book.getTextCode());
            stmt.setString(2, _chapter);
            stmt.setString(3, _section);
            for (int i = 0; i < probnums.length; i++) {
                stmt.setString(4 + i, probnums[i]);
            }
            ResultSet rs = stmt.executeQuery();
            // Keys are PROBLEMNUMBER as stored, so makeGUIDs finds a page only when a range value
            // is spelled exactly the same.
            Map<String,Object> mapPageNumbers = new HashMap<String,Object>();
            while (rs.next()) {
                mapPageNumbers.put(rs.getString("problemnumber"), rs.getObject("pagenumber"));
            }
            return mapPageNumbers;
        }
        finally {
            SqlUtilities.releaseResources(null, stmt, null);
        }
    }
    
    /** Lookup the problem set
     * 
     * @param conn
     * 
     * @param probNums
     * @return
     * @throws BelroRiaException
     * @throws SbException 
     */
    private String lookupProblemSet(Connection conn, String[] probNums) throws BelroRiaException, SbException {
        
        PreparedStatement stmt = null;
        try {
            // The number placeholders follow the three fixed parameters, matching the binding loop
            // below.
            String sql = "select DISTINCT PROBLEMSET " +
            " from SOLUTIONS" +
            " where BOOKTITLE = ? AND CHAPTERTITLE = ? AND SECTIONTITLE = ? " + // textcode, chapter, section
            " AND PROBLEMNUMBER in (" + getProbNumInList(probNums) + ")"  +// prob numbers list
            " AND PROBLEMSET IS NOT NULL";
            stmt = conn.prepareStatement(sql);
            
            stmt.setString(1,_book.getTextCode());
            stmt.setString(2,_chapter);
            stmt.setString(3,_section);
            for (int i = 0; i < probNums.length; i++) {
                stmt.setString(4 + i, probNums[i]);
            }
            
            List<String> psets = new ArrayList<String>();
            ResultSet rs = stmt.executeQuery();
            while(rs.next()){ 
                psets.add(rs.getString("PROBLEMSET"));
            }

            // When several sets are found, the first is returned. With no ORDER BY, which row
            // comes first is up to the database.
            if (psets.size() > 1) {
                BelroRiaLogger.logMessage("concordance", "More than one problem set found (using first): " + stmt, "");
            }
            
            // No rows gives null, which makeGUIDs turns into an empty problem set.
            if(psets.size() == 0) {
                BelroRiaLogger.logMessage("concordance", "No problemsets found: " + stmt, "");
                return null;
            }
            
            return psets.get(0);
        }
        catch (Exception e) {
            throw new BelroRiaException(e, "Error looking up problem set");
        }
        finally {
            SqlUtilities.releaseResources(null,stmt,null);
        }
    }
    
    /** Alternative problem set lookup
     * 
     * @param conn
     * @return
     * @throws Exception
     */
    private String lookupProblemSetFromSection(Connection conn) throws Exception {
        // PROBLEMSET > '' leaves out empty strings, so only non-empty sets count.
        String sql = "select DISTINCT PROBLEMSET " +
                " from SOLUTIONS" +
                " where BOOKTITLE = ?" +
                " AND CHAPTERTITLE = ? AND SECTIONTITLE = ?" +
                " AND PROBLEMSET IS NOT NULL AND PROBLEMSET > ''";
        
        PreparedStatement stmt = null;
        try {
            stmt = conn.prepareStatement(sql);
            stmt.setString(1, _book.getTextCode());
            stmt.setString(2, _chapter);
            stmt.setString(3, _section);
            ResultSet rs = stmt.executeQuery();
            
            String ps = null;
            // Zero rows returns null. A second distinct set throws, so the caller never has to
            // pick between sets.
            while(rs.next() == true){
                if (ps == null) {
                    ps = rs.getString("problemset");
                }
                else {
                    throw new BelroRiaException("More than one destination problemset found");
                }
            }
            return ps;
        }
        finally {
            SqlUtilities.releaseResources(null,stmt,null);
        }
    }
    
    /** make list of parameter placeholders, one per problem number,
     *  to be used in SQL query
     * 
     * @param pn
     * @return
     */
    private String getProbNumInList(String [] pn) {
        // Three numbers give '?,?,?', and zero numbers give an empty string.
        String r="";
        for(int i=0;i<pn.length;i++) {
            if(i>0)
                r += ",";
            r += "?";
        }
        return r;
    }
    
    /** print only guids
     */
    public String toString() {
        // Prints only the ids, not the book, chapter or range.
        return _guids.toString();
    }
    
    /** create a guid from the data members
     * 
     * @return
     */
    private String createGUID(Connection conn, String origGuid) throws Exception {
        // Re-homes one source id. Book and chapter come from this entry, and the section also
        // comes from this entry unless it is '+'. Number and page come from the source id.
        ProblemID pid = new ProblemID(origGuid);
        
        String problemSetLookup = null;
        // The problem set is this entry's own, else the section's single set, else the source id's
        // own. The section lookup throws when the section holds several sets.
        if (_problemset != null && _problemset.length() > 0) {
            problemSetLookup = _problemset;
        }
        else {
            problemSetLookup = lookupProblemSetFromSection(conn);
        }

        if (problemSetLookup == null || problemSetLookup.length() == 0) {
            problemSetLookup = pid.getProblemSet();
        }

        ProblemID newpid = new ProblemID(
                _book.getTextCode(),
                _chapter,
                _section.equals("+") ? pid.getSection() : _section,
                pid.getProblemNumber(),
                problemSetLookup,
                pid.getPageNumber());
        
         // The new id's text comes from ProblemID built from these parts.
         return newpid.getGUID();
    }
     
    public String getRangeRaw() {
        // Null unless the string constructor or setRangeRaw set it.
        return rangeRaw;
    }


    public void setRangeRaw(String rangeRaw) {
        // Only changes the text used in later error messages. Ids that are already built are not
        // affected.
        this.rangeRaw = rangeRaw;
    }
    
}
