/*
 * Walks the web base directory recursively and adds an activities index entry for each file the
 * activities Search accepts, plus one entry for each flash activity link found on that page. A
 * directory is not entered if its slash-form path contains /temp/ or any entry of the skip list.
 * writeIndex() with no arguments takes the injected writer or opens one, walks the tree, then
 * optimizes and closes the writer.
 */
package belroria.search;

import belroria.BelroRiaProperties;
import belroria.search.index.Search;
import belroria.search.index.SearchProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.analysis.snowball.SnowballAnalyzer;
import org.apache.lucene.index.IndexWriter;

import sb.logger.SbLogger;

public class HMActivitiesIndexWriterImpl implements HMIndexWriter {
/**
 * Entries are matched as substrings anywhere in the path, not as prefixes, so /help/etc also skips
 * /help/etcetera.
 */
private static List<String> pathsToSkip = new ArrayList<String>(15);
static {
    pathsToSkip.add("/help/AOL-SCHOOL");
    pathsToSkip.add("/help/bookindexes");
    pathsToSkip.add("/help/bookindexes2");
    pathsToSkip.add("/help/etc");
    pathsToSkip.add("/help/gt");
    pathsToSkip.add("/help/flvs");
    pathsToSkip.add("/help/member");
    pathsToSkip.add("/help/secure");
    pathsToSkip.add("/help/solutions");
    pathsToSkip.add("/help/solutions_rt");
    pathsToSkip.add("/jlibs");
    pathsToSkip.add("/CVS/");
    pathsToSkip.add("/WEB-INF/");
}


private char separatorChar = System.getProperty("file.separator")
       .charAt(0);
private boolean replaceSeparator;
private File indexBase;
private IndexWriter indexWriter;

public HMActivitiesIndexWriterImpl() {
    // On systems whose separator is not a slash, paths are rewritten with slashes so the skip
    // entries can match.
    replaceSeparator = separatorChar != '/';
}

public void writeIndex(Search search, File file,
       IndexWriter iw) throws Exception {

    String filePath = file.getPath();
    if (replaceSeparator)
        filePath = filePath.replace(separatorChar, '/');

    if (filePath.indexOf("/temp/") > -1 )
        return;

    Iterator<String> iter = pathsToSkip.iterator();
    while (iter.hasNext()) {
        String next = iter.next();
        if (filePath.indexOf(next) > -1) {
            return;
        }
    }

    // listFiles returns null for a path that is not a readable directory, so the starting path
    // must be one.
    File[] kids = file.listFiles();

    for (int k = 0, t = kids.length; k < t; k++) {

        if (kids[k].isDirectory()) {
            writeIndex(search, kids[k], iw);
        } else {
            String kidName = kids[k].getPath();

            if (search.shouldIndex(kidName)) {

                SbLogger.postMessage("indexing: " + kidName, "index");

                String name = kids[k].getPath();
                File fileName = new File(name);
                File fileBase = fileName.getParentFile();
                ActivitiesIndexedDocument pagesDoc = new ActivitiesIndexedDocument(fileBase, fileName.getName());

                if (pagesDoc.isValid()) {
                    iw.addDocument(pagesDoc.getDocument());
                }

                if(pagesDoc.getActivityLinks()!=null) {
                    for(PsudoDocumentInfo pdi: pagesDoc.getActivityLinks()) {
                        IndexedDocumentImplDefault docLink = new PsudoIndexedDocument(pdi);
                        // Each link entry's validity is checked on its own, separately from the
                        // page's entry.
                        if (docLink.isValid()) {
                            iw.addDocument(docLink.getDocument());
                        }
                    }
                }
            }
        }
    }
}

@Override
public void setIndexWriter(IndexWriter indexWriter) {
    this.indexWriter = indexWriter;
}

/**
 * Uses a writer set through setIndexWriter if there is one. Otherwise it opens the activities
 * subdirectory of the text index directory with create set to true, which replaces any index
 * already there.
 */
private IndexWriter getIndexWriter() throws Exception {
    if (indexWriter == null) {
        File _indexDir = new File(BelroRiaProperties.getInstance().getTextIndexDirectory(), "activities");
        this.indexWriter = new IndexWriter(_indexDir, new SnowballAnalyzer(
               "English"), true);
    }
    return this.indexWriter;
}

@Override
public void writeIndex() throws Exception {
    SbLogger.postMessage("Writing index for Belroria Activities");
    indexBase = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase());
    Search search = SearchProcess.getDefaultActivitiesSearch().getSearch();

    writeIndex(search,  indexBase, getIndexWriter());
    // The field has just been set by getIndexWriter, so it is used directly.
    indexWriter.optimize();
    indexWriter.close();
}

}
