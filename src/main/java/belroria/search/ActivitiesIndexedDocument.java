/*
 * Turns one HTML page into a Lucene document for the activities index and collects the flash movie
 * links found in its anchors. initialize reads the file and marks the page valid only if its text
 * contains hm_content. For a valid page it builds the document from title, summary, full text and
 * keywords through the inherited createDocument, then turns each anchor's href into a
 * PsudoDocumentInfo that carries the page's keywords. A single static parser is reloaded with
 * setInputHTML before each extraction, so each extraction starts from the top of the page.
 */
package belroria.search;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.lucene.document.Field;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.tags.HeadingTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.htmlparser.util.SimpleNodeIterator;
import org.htmlparser.visitors.NodeVisitor;

import sb.util.SbFile;
import sb.util.SbUtilities;

class ActivitiesIndexedDocument extends PagesIndexedDocument {

    /**
     * Held statically, so its input is whatever page was loaded into it last; every use below
     * reloads it first.
     */
    static Parser htmlParser = new Parser();
    /**
     * Set only on the valid path of initialize; it stays null when the page lacks the marker, and
     * the writer checks for null before iterating.
     */
    List<PsudoDocumentInfo> activityLinks;

    public ActivitiesIndexedDocument(File fileBase, String fileName)
            throws Exception {
        super(fileBase, fileName);
    }

    @Override
    protected void initialize() throws Exception {
        super.initialize();
        file = new File(fileBase, fileName);

        String htmlContents = new SbFile(file).getFileContents()
                .toString("\n");

        // Validity rests on this marker alone; an invalid page still has its title parsed, but no
        // document or links are built.
        isValid = htmlContents.indexOf("hm_content") > -1;
        
        htmlParser.setInputHTML(htmlContents);
        String title = getTitleContent(htmlParser);

        if (!isValid) {
            return;
        }

        htmlParser.setInputHTML(htmlContents);
        String summary = getSummaryContent(htmlParser);

        // This must run before getLinks, because the link visitor reads the keywords field back
        // from the document created here.
        createDocument(title, summary, htmlContents, extractKeywords(htmlContents));

        htmlParser.setInputHTML(htmlContents);
        activityLinks = getLinks(htmlParser);

        // The summary is re-added as stored but not indexed, so it can still be shown with a hit
        // while no longer matching searches.
        cancelIndexing("summary");
    }

    public List<PsudoDocumentInfo> getActivityLinks() {
        return this.activityLinks;
    }

    @Override
    public String getIndexType() {
        return HMIndexerConstants.TYPE_ACTIVITIES;
    }


    /**
     * Called with summary: it reads the field's current value, removes the field, and adds it back
     * with Store.YES and Index.NO. If the field is absent, f is null.
     */
    private void cancelIndexing(String fieldName) {
        Field f = _document.getField(fieldName);
        _document.removeField("summary");
        _document.add(new Field("summary",f.stringValue(),Field.Store.YES, Field.Index.NO));
    }

    private String getHeadingContent(String htmlContents) throws Exception {

        htmlParser.setInputHTML(htmlContents);

        NodeList headingList = htmlParser
                .extractAllNodesThatMatch(new NodeClassFilter(HeadingTag.class));

        if (headingList.size() == 0) {
            isValid = false;
            return null;
        }

        StringBuilder sb = new StringBuilder(1000);

        SimpleNodeIterator iter = headingList.elements();

        while (iter.hasMoreNodes()) {
            HeadingTag ht = (HeadingTag) iter.nextNode();

            String text = ht.toPlainTextString().trim();
            String tag = ht.getTagName();

            if (tag.equalsIgnoreCase("h1") || tag.equalsIgnoreCase("h2")) {
                sb.append(text).append(" ");
            }
        }

        String content = sb.toString();

        isValid = content.trim().length() > 0;

        return content;
    }

    /**
     * Visits every anchor tag in the loaded input and keeps only those hrefs that
     * extractActivityLink turns into entries. An exception on one anchor is printed, and the walk
     * goes on to the next.
     */
    protected List<PsudoDocumentInfo> getLinks(Parser htmlParser) throws ParserException,
       IOException {
        NodeList list = htmlParser
                .extractAllNodesThatMatch(new TagNameFilter("a"));

        final List<PsudoDocumentInfo> links = new ArrayList<PsudoDocumentInfo>();
        NodeVisitor nv = new NodeVisitor() {
            public void visitTag(Tag tag) {
                String s = tag.getAttribute("href");
                try {
                    // Keywords come from the document built in initialize, so every link entry
                    // from one page carries the same keywords.
                    String keyWords = getDocument().get(HMIndexerConstants.FIELD_KEYWORDS);
                    PsudoDocumentInfo extLink = extractActivityLink(s, keyWords);
                    if (extLink != null) {
                        links.add(extLink);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        list.visitAllNodesWith(nv);

        return links;
    }

    /** extract the flash activity link
     */
    private PsudoDocumentInfo extractActivityLink(String link,
            String keyWords) throws Exception {
        String swfFile = "";
        String title = "";
        String subTitle = "";
        
        // A null href gives an empty array, which leads to null. Only an href containing the
        // marker exactly once splits into two pieces; any other count is not treated as an
        // activity.
        String pieces[] = link != null ? link.split("showFlashMovie") : new String[] {};
        

        if (pieces.length == 2) {

            // Drops the character right after the marker and splits the arguments on quote-comma.
            // Example: showFlashMovie('/a/b.swf','My Title') gives data '/a/b.swf','My Title'),
            // which splits into the swf path /a/b.swf and the title My Title once the quotes and
            // the trailing ') are cut. An href with a single argument has no pieces[1], and the
            // visitor catches the resulting exception.
            String data = pieces[1].substring(1);
            pieces = data.split("',");

            // /solution_mh/swf/iatyc/ps2a.swf
            swfFile = pieces[0].substring(1);

            
            // Space Program B: Coordinate graph</div><div ......
            title = pieces[1];

            // strip ending ')
            if (title.endsWith("')"))
                title = title.substring(0,title.length()-2);
            
            // Keeps the text after the first quote; if there is no quote, indexOf returns -1 and
            // the whole string is kept.
            title = title.substring(title.indexOf("'")+1);

            // Only spaces are escaped, so the example title yields
            // /util/hm_flash_movie.html?movie=/a/b.swf&title=My%20Title.
            String linkOut = "/util/hm_flash_movie.html?movie=" + swfFile
                   + "&title=" + SbUtilities.replaceSubString(title, " ", "%20");

            // A third argument, when present, becomes the subtitle by the same trimming; otherwise
            // the subtitle stays empty.
            if (pieces.length == 3) {
                subTitle = pieces[2];
                // strip ending ')
                if (subTitle.endsWith("')"))
                    subTitle = subTitle.substring(0,subTitle.length()-2);
                
                subTitle = subTitle.substring(subTitle.indexOf("'")+1);
            }

            PsudoDocumentInfo pdi = new PsudoDocumentInfo(title, subTitle, linkOut, keyWords);
            return pdi;
        }
        return null;
    }
}
