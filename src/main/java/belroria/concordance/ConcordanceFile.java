package belroria.concordance;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplFile;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** Process a concordance file and create new solutions based on that
 *  data.
 *  
 *  Lines with '*' are ignored.
 *  
 *  <pre>
    # all metadata must appear at top and must be in the form:
    #
    # .meta-name=value
    #
    # for example:
    # .ignore_nosource=true
    #
    # .ignore_nosource - skips entries where no source is given
    #                The default is false
    # .ignore_notexist - skips solutions whose source does not exist
    # .ignore_evens - do not do even problems
    # .debug - only log what would happen
    #
    # First row must have the base (root) problem textcodes
    # one or more textcodes can be present in 2nd and following
    # rows.  Each entry can have one or more entries that
    # correspond to the textcodes
    #
    #    algru3ex   algru4ex
      1   O-6,3.2,102   N-3,3.2,2-10
      2   O-6,3.2,102   N-3,3.2,*NOTFOUND*
 *  </pre>
 * 
 */
public class ConcordanceFile {
    
    /**
     * Called once per processed line with the source entry at index 0, followed by its destination
     * entries.
     */
    interface ConcordanceEntryListener {
        void entryProcessed(ConcordanceEntry[] entries);
    }
    BookInfo _books[];
    SolutionCopier _copier;
    List _entries = new ArrayList();
    boolean _createSolutions;
    
    //
    // first line (SOURCE) is the original source textbook
    // subsequent columns are the destinations that source (original)
    //    should be copied into
    //
    boolean ignoreEvens = false;
    boolean ignoreNotExist = false;
    boolean ignoreNoSource = false;
    boolean debugMode = false;  // just log what would happen..
    
    String fileName;
    
    public ConcordanceFile(File file) throws Exception {
        this();
        fileName = file.getName();
        SbStringList list = new SbFile(file).getFileContents();
        process(list);
    }
    
    public ConcordanceFile(SbStringList contents) throws Exception {
        // fileName stays null on this path, so the start message shows file=null.
        this();
        process(contents);
    }
    
    public ConcordanceFile() throws Exception {
        _copier = new SolutionCopier();
    }
    
    public void process(SbStringList contents) throws BelroRiaException {
        SbLogger.postMessage("Processing Concordance file (file=" + fileName + ")",
                "concordance");
        try {
            int linenumber = 0;
            // look for metadata (if beginning with '.')
            // and read until beginning of actual data,
            // skipping blank lines and lines beginning with ' ' or '#'
            
            contents.setHead();
            boolean endMeta = false;
            // Blank lines and lines starting with '.', ' ' or '#' are metadata or comments. The
            // first other line ends the loop and is the textcode header; linenumber is not
            // advanced past it.
            while (contents.isMore()) {
                if (contents.getCurrent().length() > 0 ) {
                    switch (contents.getCurrent().charAt(0)) {
                        case '.':
                            String lineIn = contents.getCurrent();
                            // Options match by prefix and take the value after the first '=', e.g.
                            // ".ignore_evens=true".
                            if(lineIn.startsWith(".debug"))
                                debugMode = SbUtilities.getBoolean(SbUtilities.getToken(lineIn,2,"="));
                            else if(lineIn.startsWith(".ignore_evens"))
                                ignoreEvens = SbUtilities.getBoolean(SbUtilities.getToken(lineIn,2,"="));
                            else if(lineIn.startsWith(".ignore_notexist"))
                                ignoreNotExist = SbUtilities.getBoolean(SbUtilities.getToken(lineIn,2,"="));
                            else if(lineIn.startsWith(".ignore_nosource"))
                                ignoreNoSource = SbUtilities.getBoolean(SbUtilities.getToken(lineIn,2,"="));
                            break;

                        case ' ': break;

                        case '#':
                            break;

                        default:
                            endMeta = true;
                            break;
                    }
                    if(endMeta)
                        break;
                }
                linenumber++;
                contents.getNext();
            }
            
            if(debugMode)
                logMessage(0,"Log only mode (.debug=true)",null);
            else {
                _createSolutions = true;
            }
            
            if(ignoreEvens)
                logMessage(0,"Evens will be ignored (.ignore_evens=true)",null);
            
            if(ignoreNotExist)
                logMessage(0,"Missing solutions will be ignored " +
                        "(.ignore_notexist=true)",null);
            
            if(ignoreNoSource)
                logMessage(0,"Entries with no source with be ignored " +
                        "(.ignore_nosource=true)",null);
            
            // Spaces are stripped and tabs separate the columns; column one is the source book and
            // the rest are destinations, so at least two are required.
            String line = SbUtilities.replaceSubString(contents.getCurrent()," ","");
            String[] textcodes = line.split("\t");
            if(textcodes.length < 2)
                throw new BelroRiaException("No textcodes found");
            
            _books = new BookInfo[textcodes.length];
            
            for(int i=0;i<textcodes.length;i++) {
                String tc = textcodes[i];
                if(i==0)
                    logMessage(linenumber,"Source textcode: " + tc,null);
                else
                    logMessage(linenumber,"Destination textcode: " + tc,null);
                _books[i] = BookInfoManager.getInstance().getBookInfo(tc);
            }
            
            contents.moveNext();  
            while(contents.isMore()) {
                linenumber++;
                line = SbUtilities.replaceSubString(contents.getNext()," ","");
                if(line.length() == 0 || line.startsWith("#"))
                    continue;
                try {
                    processEntry(linenumber, line);
                }
                catch(BelroRiaException hme) {
                    logMessage(linenumber,"Error: " + hme.getMessage(), line);
                }
            }

        } catch (BelroRiaException hme) {
            throw hme;

        } catch (Exception e) {
            throw new BelroRiaException(e,"Reading concordance file");
        }
        
        SbLogger.postMessage("Complete successfully","concordance");
    }
    
    /** Process a concordance line: a tab separated source entry
     *  followed by one entry per destination book.
     * 
     */
    private void processEntry(int linenumber, String line) throws BelroRiaException {
        // Any '*' anywhere drops the whole line, so one *NOTFOUND* column skips the source and
        // every destination on that line.
        if(line.indexOf("*")>-1)
            return;
        
        List concordanceEntries = new ArrayList();
        
        // Tokens are counted from 1: column 1 is the source and book b reads column b+1.
        String entry = SbUtilities.getToken(line,1,"\t");
        if(entry.length() == 0) {
            if(ignoreNoSource)
                return;
            else
                throw new BelroRiaException("no source entry");
        }
        // The source is built with no source of its own; every destination is checked against it.
        ConcordanceEntry centrySource = processEntryBook(null, _books[0], entry);
        
        if(centrySource.getGUIDs().length == 0)
            throw new BelroRiaException("No solutions identified by entry --> " + entry);
        
        concordanceEntries.add(centrySource);
        
        // now do destinations (will only be one unless two columns were specified vs. one
        for(int b=1;b<_books.length;b++) {
            
            logMessage(linenumber,"Create new solutions for book '"+_books[b].getTextCode()+"'\n\n",line);
            
            String bookEntry = SbUtilities.getToken(line,b+1,"\t");
            
            ConcordanceEntry centry = processEntryBook(centrySource, _books[b], bookEntry);
            // An empty destination column gives null and is left out, so array positions after
            // index 0 need not match book positions.
            if(centry != null) {
                concordanceEntries.add(centry);
                
                int i = 2;
                
                // A destination with no GUIDs is still recorded, but nothing is copied for it.
                if(centry.getGUIDs().length > 0) {
                    createNewSolutions(linenumber, centrySource, centry);
                }
            }
        }
        
        // each source has one or more destinations.  Add it to the list of 
        // the concordance file entries and notify listeners
        
        _entries.add((ConcordanceEntry[])concordanceEntries.toArray(new ConcordanceEntry[concordanceEntries.size()]));
        // Listeners get their own array, separate from the one stored in _entries.
        fireEntryCompleted((ConcordanceEntry[])concordanceEntries.toArray(new ConcordanceEntry[concordanceEntries.size()]));
    }
    
    public void addListener(ConcordanceEntryListener listener) {
        _listeners.add(listener);
    }
    
    List _listeners = new ArrayList();
    PreparedStatement _pStatCheck;

    protected void fireEntryCompleted(ConcordanceEntry[] entries) {
        for(int i=0;i<_listeners.size();i++)
            ((ConcordanceEntryListener)_listeners.get(i)).entryProcessed(entries);
    }
    
    public List getEntries() {
        return _entries;
    }
    
    private void createNewSolutions(int linenumber, ConcordanceEntry source, ConcordanceEntry dest) throws BelroRiaException {
        
        // Source and destination GUIDs are paired by position, so both entries must expand to the
        // same number of problems.
        if (source.getGUIDs().length != dest.getGUIDs().length) {
            throw new BelroRiaException("source and destination number of problems must match");
        }
    
        String destGuids[] = dest.getGUIDs();
        String srcGuids[] = source.getGUIDs();

        for (int i = 0; i < destGuids.length; i++) {
            String dg = destGuids[i];
            String sg = srcGuids[i];
            
            String exist = "";
            // The even check looks at the source GUID, not the destination one.
            if(ignoreEvens && isEven(sg))
                continue;
            
            if(!checkExists(sg)) {
                if(ignoreNotExist)
                    continue;
                else
                    exist = " !!! source does not exist !!!";
            }
            logMessage(linenumber, "'" + dg + "' << '" + sg + "'" + "  " + exist, null);
            
            // Copy solution
            if(_createSolutions && exist.length() == 0) {
                try {
                    _copier.copySolution(BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(), sg, dg);
                }
                catch(Exception e) {
                    logMessage(linenumber,e.getMessage(),null);
                }
            }
        }
    }

    private boolean isEven(String guid) {
        ProblemID  pid = new ProblemID(guid);
        return pid.isProblemNumberEven();
    }

    /**
     * Any failure here counts as "not found", so a lookup error is treated like a missing source.
     */
    private boolean checkExists(String guid) {
        try {
            // The statement is prepared once, on the first lookup, and reused for every later
            // GUID.
            if(_pStatCheck == null) {
                String sql = "SELECT PROBLEMINDEX FROM SOLUTIONS WHERE PROBLEMINDEX = ?";
                _pStatCheck = BelroRiaProperties.getInstance().getDataSourceObject().getConnection().prepareStatement(sql);
            }
            _pStatCheck.setString(1,guid);
            
            ResultSet rs = _pStatCheck.executeQuery();
            return rs.next();
        }
        catch(Exception e) {
            SbLogger.postMessage("Error","Error checking",e);
            return false;
        }
    }

    /** Process a concordance entry of the form
     *  (page,chapter.section[.set],problem range), breaking it into its
     *  parts and creating a <code>ConcordanceEntry</code>.
     *  
     * @param source
     *   The concordance entry SOURCE
     * @param book
     *   The book to create this conc. Entry against
     * @param bookEntry       
     *   The entry text
     * @return
     *   the new entry, or null if bookEntry is null or empty
     * @throws BelroRiaException
     */
    private ConcordanceEntry processEntryBook(ConcordanceEntry source, BookInfo book, String bookEntry) throws BelroRiaException {
        // Example: "O-6,3.2,102" gives page O-6, chapter 3, section 2, no set and range 102.
        if(bookEntry == null || bookEntry.length() == 0)
            return null;
        
        // (page,c.s,problem range)
        String parts[] = bookEntry.split(",");
        if(parts.length != 3)
            throw new BelroRiaException("invalid entry (must be in the form (page,chap.sect,probnum-probnum) --> " +
                    bookEntry);
        
        String page = parts[0].trim();
        String cs[] = parts[1].trim().split("\\.");
        if(cs.length < 2)
            throw new BelroRiaException("chapter and section not found -->" + bookEntry);
        
        String chapter = cs[0];
        String section = cs[1];
        String problemSet = null;
        // The set is taken only when there are exactly three dot-separated parts.
        if(cs.length == 3) 
            problemSet =  cs[2];
        
        String problemNumbers = parts[2].trim();
        
        try {
            ConcordanceEntry conEntry = new ConcordanceEntry(
                    BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection(),
                    source,
                    book,
                    chapter,
                    section,
                    problemSet,
                    problemNumbers,
                    page);
            
            return conEntry;
        }
        catch(Exception e) {
            throw new BelroRiaException(e, "Error creating concordance file");
        }
    }
    

    /** Log a message to the SbLogger logger
     * 
     * @param linenumber line number
     * @param text the message
     * @param entry concordance entry being processed
     */
    private void logMessage(int linenumber, String text, String entry) {
        if(entry == null)
            entry = "";
        else
            entry = "  --> " + entry;
        
        // linenumber counts from zero, so one is added for display.
        SbLogger.postMessage("(line " + (linenumber + 1) + ") " + text + entry, "concordance");
    }
    
    public void doTest(Object target, String option) throws SbException {
        SbStringList sbl = new SbStringList();
        sbl.addElements("", "");
        process(sbl);
    }

    
    public static void main(String[] args) {
        SbUtilities.addOptions(args);
        try {
            SbLogger.addLogListener(new SbLoggerListenerImplVerbose());
            SbLogger.addLogListener(new SbLoggerListenerImplFile("./concordance_file_process.txt",
                    "concordance"));
            
            String crd = SbUtilities.getOption("-crd");
            if(crd == null)
               throw new Exception("-crd must be specified");
            
            // -crd takes a comma-separated list of files; each is processed separately, and one
            // failure does not stop the rest.
            String crdFiles[] = crd.split(",");
            for(int i=0;i<crdFiles.length;i++) {
                try {
                    new ConcordanceFile(new File(crdFiles[i]));
                }
                catch(Exception e) {
                    SbLogger.postMessage("error processing crd file: " + crdFiles[i],
                            "testing",e);
                }
            }
            
        }
        catch (Exception e) { e.printStackTrace(); }
        
        SbLogger.postMessage("ConcordanceFile processing complete");
        // The process always exits with status 0, even if every file failed.
        System.exit(0);
    }
}
