/*
 * Generates a tree of static HTML index pages for one book from the SOLUTIONS table: an index.html
 * listing chapters, one page per chapter listing sections, one per section listing problem sets,
 * and one per problem set linking to each problem's solution path. visitBook stores the book's
 * text code and title in fields and creates the template writer. The private create*File methods
 * then go depth-first, each querying the next level and writing its child pages before rendering
 * its own. Each page's breadcrumb is its parent's breadcrumb plus one link to itself.
 */
package belroria.book.visitor;

import belroria.BookInfo;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;
import belroria.book.BookIndexTreeIndexLink;
import belroria.book.BookIndexTreeIndexVelocity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbFile;

public class BookVisitorImplTreeIndex implements BookVisitor {

    /**
     * Root for all books' index trees; after the constructor it points at the bookindexes2 child
     * of the given directory.
     */
    File _outputBaseDir;
    
    /**
     * Created anew by each visitBook call and shared by every page written for that book.
     */
    BookIndexTreeIndexVelocity _templateWriter;
    /**
     * These per-book fields are set by visitBook and read by the create*File helpers, so the
     * helpers only produce correct pages after visitBook has filled them for the current book.
     */
    String _textCode;
    /**
     * Per-book directory named by makeGUID of the text code; every page of the book is written
     * flat into it, with no subdirectories per chapter.
     */
    File _outputTextDir;
    BookInfo _bookInfo;
    String _title;
    
    
    /**
     * Creates outputDir if it is missing, then moves to its bookindexes2 child without creating
     * it; visitBook's mkdirs creates that later. getCanonicalPath can throw IOException.
     */
    public BookVisitorImplTreeIndex(String outputDir) throws IOException, BelroRiaException {
        
        _outputBaseDir = new File(outputDir);
        if (!_outputBaseDir.exists()) {
            _outputBaseDir.mkdirs();
        }
        
        _outputBaseDir = new File(_outputBaseDir,"/bookindexes2");        
                                     
        SbLogger.postMessage("Output directory: " + _outputBaseDir.getCanonicalPath(),"indexes");
    }
    
    public void visitBook(BookInfo book) throws Exception {
        
        _bookInfo = book;
        
        _textCode = _bookInfo.getTextCode();
        _title = _bookInfo.getTitle();
        
        // Checked before anything is deleted, so a rejected book leaves its existing output
        // untouched.
        if(_textCode == null || _textCode.length() == 0) {
            throw new BelroRiaException("Cannot visit book with empty title '" + _bookInfo.getTextCode());
        }
        
        SbLogger.postMessage("Creating indexes for: " + _textCode,"indexes");
        
        String tcfn = BelroRiaUtilities.makeGUID(_textCode);
        _outputTextDir = new File(_outputBaseDir,tcfn);
          
        SbLogger.postMessage("Deleting: " + _outputTextDir.getCanonicalPath(),"indexes2");
        // Clears old pages so that chapters, sections or sets no longer in the table leave no
        // stale files; mkdirs then creates the directory if it did not exist yet.
        SbFile.deleteChildren(_outputTextDir);
        _outputTextDir.mkdirs();
         
        _templateWriter = new BookIndexTreeIndexVelocity();

        // Casting the title as UNSIGNED sorts numerically, giving chapters 1, 2, 10 rather than
        // the text order 1, 10, 2.
        String sql = "select distinct chaptertitle,cast(chaptertitle as UNSIGNED) as sortnum" +
        		" from SOLUTIONS" +
        		" where booktitle = '" + _textCode + "'" +
        		" order by sortnum";
        
        // chapters
        //
        List<BookIndexTreeIndexLink> bread = new ArrayList<BookIndexTreeIndexLink>();
        // Root breadcrumb: the site home, then this book's own index.html, relative to the text
        // directory.
        bread.add(new BookIndexTreeIndexLink("Home", "/index.html"));
        bread.add(new BookIndexTreeIndexLink(_bookInfo.getTitle(),"./index.html"));
        
        SbRecordSet rsChaps = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                .createRecordSet("", sql);
        List<BookIndexTreeIndexLink> list = new ArrayList<BookIndexTreeIndexLink>();
        /*
         * create chapter files
         */
        for(int i=0;i<rsChaps.getTotalRowCount();i++) {
            SbRecordSetRow chap = rsChaps.getRow(i);
            String label = "Chapter " + chap.getString("chaptertitle");
            // For chapter 3 the link reads Chapter 3 and points to chapter_3.html, the same name
            // createChapterFile writes.
            String anchor =  "chapter_" + chap.getString("chaptertitle") + ".html";
            BookIndexTreeIndexLink link = new BookIndexTreeIndexLink(label,anchor);
            list.add(link);
            
            // Chapter pages are written before this index; an exception in any chapter propagates,
            // and index.html is then not written.
            createChapterFile(bread,chap.getString("chaptertitle"));
        }
        
        // pass in chapter infos to write them out
        //
        String out = _templateWriter.processTemplate(bread,"Chapters of: " + _bookInfo.getTitle(), _bookInfo, list);
        
        // Written last, after all chapter pages and their descendants exist.
        String filename = "index.html";
        SbFile sbfile = new SbFile(new File(_outputTextDir,filename));
        sbfile.setFileContents(out);
        sbfile.writeFileOut();
    }
    
    /**
     * Lists the distinct sections of one chapter in numeric order, writes each section's page
     * through createSectionFile, then writes chapter_<chap>.html listing them.
     */
    private void createChapterFile(List<BookIndexTreeIndexLink> parentBread, String chap) throws Exception {
        
        // select the sections of this chapter
        //
        String sql = "select distinct sectiontitle,cast(sectiontitle as UNSIGNED) sortnum" +
                " from SOLUTIONS" +
                " where booktitle = '" + _textCode + "'" +
                " and chaptertitle = '" + chap + "'" +
                " order by sortnum";
        
        // Copies the parent breadcrumb, so appending this chapter's entry does not change the list
        // the caller passes to the next chapter.
        List<BookIndexTreeIndexLink> bread = new ArrayList<BookIndexTreeIndexLink>();
        bread.addAll(parentBread);
        
        // Not lowercased, unlike the section and problem-set names, which matches the anchor built
        // in visitBook.
        String filename = "chapter_" + chap + ".html";
        bread.add(new BookIndexTreeIndexLink("Chapter " + chap, filename));
        
        SbRecordSet rsSecs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                .createRecordSet("", sql);
        List<BookIndexTreeIndexLink> list = new ArrayList<BookIndexTreeIndexLink>();
        for(int i=0;i<rsSecs.getTotalRowCount();i++) {
            SbRecordSetRow r = rsSecs.getRow(i);
            String section = r.getString("sectiontitle");
            String label = "Section " + section;
            // Example: chapter 3, section 2A gives section_3_2a.html, the same lowercased name
            // createSectionFile writes.
            String anchor = "section_" + chap + "_" + section + ".html";
            anchor = anchor.toLowerCase();
            
            createSectionFile(bread,chap,section);
            
            BookIndexTreeIndexLink link = new BookIndexTreeIndexLink(label,anchor);
            list.add(link);
        }
        
        String out = _templateWriter.processTemplate(bread,"Sections of Chapter " + chap, _bookInfo, list);
        
        SbFile sbfile = new SbFile(new File(_outputTextDir,filename));
        sbfile.setFileContents(out);
        sbfile.writeFileOut();
    }
    
    /**
     * Lists the distinct problem sets of one section in numeric order, writes each set's page
     * through createProblemSetFile, then writes the section page listing them.
     */
    private void createSectionFile(List<BookIndexTreeIndexLink> parentBread, String chap, String sect) throws Exception {
        
        /* -- get all problem set names
         */
        String sql = "select distinct problemset,cast(problemset as UNSIGNED) as sortnum" + 
        	        " from SOLUTIONS" +
        	        " where booktitle = '" + _textCode + "'" +
        	        " and chaptertitle = '" + chap + "'" +
        	        " and sectiontitle = '" + sect + "'" +
        	        " order by sortnum";
        
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                .createRecordSet("", sql);
                
        List<BookIndexTreeIndexLink> bread = new ArrayList<BookIndexTreeIndexLink>();
        bread.addAll(parentBread);
        
        // Example: chapter 3, section 2 gives section_3_2.html.
        String filename = "section_" + chap + "_" + sect + ".html";
        filename = filename.toLowerCase();
        
        bread.add(new BookIndexTreeIndexLink("Section " + sect, filename));
        
        List<BookIndexTreeIndexLink> list = new ArrayList<BookIndexTreeIndexLink>();
        for(int i=0;i<rs.getTotalRowCount();i++) {         
            SbRecordSetRow r = rs.getRow(i);
            String ps = r.getString("problemset");
       
            String label = "Problem Set " + ps;
            // The problem-set part of the anchor goes through makeGUID, and then the whole name is
            // lowercased.
            String anchor = "problems_" + chap + "_" + sect + "_" +  BelroRiaUtilities.makeGUID(ps) + ".html";
            anchor = anchor.toLowerCase();

            createProblemSetFile(bread, chap,sect,ps);
            
            BookIndexTreeIndexLink link = new BookIndexTreeIndexLink(label,anchor);
            list.add(link);
        }
        
        String out = _templateWriter.processTemplate(bread,"Problem sets of Section " + sect, _bookInfo, list);
        
        SbFile sbfile = new SbFile(new File(_outputTextDir,filename));
        sbfile.setFileContents(out);
        sbfile.writeFileOut();
    }
    
    /**
     * Lists every problem row of one set, sorted by the numeric cast of the problem number with
     * ties broken by its text. It then writes a page whose links point at each problem's full
     * solution path.
     */
    private void createProblemSetFile(List<BookIndexTreeIndexLink> parentBread, String chap, String sect, String probSet) throws Exception {
        
        /* select the problems of this problem set, ordered by problem number
         */
        String sql = "select PROBLEMINDEX, PROBLEMNUMBER,cast(PROBLEMNUMBER as UNSIGNED) as sortnum " +
                " from SOLUTIONS" +
                " where booktitle = '" + _textCode + "'" +
                " and chaptertitle = '" + chap + "'" +
                " and sectiontitle = '" + sect + "'" +
                " and problemset = '" + probSet + "'" +
                " order by sortnum, problemnumber";
        
        List<BookIndexTreeIndexLink> bread = new ArrayList<BookIndexTreeIndexLink>();
        bread.addAll(parentBread);
        
        // Here makeGUID is applied to the whole name, prefix and extension included, before
        // lowercasing.
        String filename = "problems_" + chap + "_" + sect + "_" + probSet + ".html";
        filename = BelroRiaUtilities.makeGUID(filename);
        filename = filename.toLowerCase();
        bread.add(new BookIndexTreeIndexLink("Problem Set " + probSet, filename));
        
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                .createRecordSet("", sql);
        List<BookIndexTreeIndexLink> list = new ArrayList<BookIndexTreeIndexLink>();
        for(int i=0;i<rs.getTotalRowCount();i++) {
            
            SbRecordSetRow r = rs.getRow(i);
            // Only the problem index feeds the link target; the problem number serves just as the
            // label.
            String pi = r.getString("problemindex");
            String pn = r.getString("problemnumber");
            String label = "Problem: " + pn;
            
            // Built from the index string; it supplies the solution path used as the link target.
            ProblemID pid = new ProblemID(pi);
            String anchor = pid.getSolutionPath_Full();
            BookIndexTreeIndexLink link = new BookIndexTreeIndexLink(label,anchor);
            list.add(link);
        }
        
        String out = _templateWriter.processTemplate(bread,"Problems in Problem Set: " + probSet, _bookInfo, list);
        
        SbFile sbfile = new SbFile(new File(_outputTextDir,filename));
        sbfile.setFileContents(out);
        sbfile.writeFileOut();
    }
}
