/*
 * Exports tab-separated catalogue files of math resources, one row per resource, with columns in
 * the order of fieldNames. Each export opens its output file, writes a header row, then fills a
 * row map from createTemplateRow with per-source values and hands it to writeRow. The video export
 * reads sitemap URLs from VideoSitemapDao, while the other three read every non-deleted document
 * of a Lucene index. The indexId counter is shared by all exports on one instance, so unique_id
 * values keep counting across files in the order the methods run. main creates the web/help
 * directory and runs the inmh, activities and video exports in that order.
 */
package belroria.nettrekker;

import belroria.BelroRiaProperties;
import belroria.sitemap.VideoSitemapDao;
import belroria.sitemap.xdto.Url;
import belroria.thinkwell.VideoGroup;
import belroria.thinkwell.VideoNavigatorServlet;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexReader;

import sb.util.SbUtilities;

public class NtSearchIndex {

    /**
     * Column order for every written row and for the header; writeRow looks values up by these
     * exact strings, so a row key spelled any other way is never written, and a name here that the
     * row lacks becomes an empty cell.
     */
    List<String> fieldNames = Arrays.asList(
        "fee_id",
        "unique_id",
        "title_prefix",
        "title",
        "URL",        
        "K-2",
        "3-5",
        "6-8",
        "9-12",
        "authority",
        "depth",
        "overall",
        "subject",
        "english",
        "Other Content Language",
        "Controversial",
        "Assessment",
        "Audio",
        "Biographical Information",
        "Bibliography References",
        "charts/Maps",
        "Formulas/Examples",
        "Interactive Media",
        "Learning Exercises",
        "Lesson Plans",
        "Pictures",
        "Podcasts",
        "Primary Source",
        "Quotations",
        "Software (Download)",
        "Video",
        "Image Only",
        "Author/Publisher",
        "Author/Publisher Type",
        "Descriptions",
        "Keywords",
        "All Role",
        "Teacher Only"
    );
    
    /**
     * Next unique_id to hand out; it is never reset, so exports run in sequence on one instance
     * continue from the previous file, e.g. 3 inmh rows use 0 to 2 and activities starts at 3.
     */
    int indexId=0;

    /**
     * Writes nettrekker_video.txt under web/help from the video sitemap URLs; exceptions are
     * printed and not rethrown, and the inner finally closes the writer once it has been opened.
     */
    public void createIndexesVideo() throws Exception {
        FileWriter fileWriterOut  = null;
        try {
            File fileOut = new File(BelroRiaProperties.getInstance().getBelroRiaHome() + "/web/help/nettrekker_video.txt");
            fileWriterOut  =new FileWriter(fileOut);
            
            // A null row makes writeRow emit the header line of column names.
            writeRow(fileWriterOut, null);
            
            VideoSitemapDao vsd = new VideoSitemapDao();
            List<Url> list = vsd.getSitemapUrls();
            int s = list.size();
            try {
                for(Url url : list) {
                    // A fresh template per URL, so nothing carries over from the previous video,
                    // even in columns this loop leaves alone.
                    Map<String,String> row = createTemplateRow();
                 
                    int videoNumber = url.getVideo().getNumber();
                    // Videos numbered below 10000 are skipped before an id is taken, so skipped
                    // entries leave no gaps in unique_id.
                    if(videoNumber < 10000) {
                        continue;
                    }
                    row.put("unique_id", Integer.toString(indexId++));
                    row.put("title_prefix", "Math Video Lessons:");
                    

                    String title = url.getVideo().getTitle();   
                    row.put("title", title);
                    
                    // The sitemap location goes into the URL path, with play=0 appended as a query
                    // parameter.
                    row.put("URL", "http://www.mathtutor.example/video-help/" + url.getLoc() + "?play=0");
            
                    row.put("Audio","Y");
                    row.put("Video","Y");
                    row.put("Image Only","N");
                    
                    // The group supplies the subject that picks the presenter, and the subject and
                    // group title used in the keywords.
                    VideoGroup group = VideoNavigatorServlet.createVideoGroupForVideo(Integer.toString(url.getVideo().getNumber()));
                    
                    String profName = "";
                    String profColl = "";
                    String subject = group.getSubject().toLowerCase();
                    // The subject is compared in lower case, so "Algebra 1" and "PRE-ALGEBRA" both
                    // take the first presenter; every other subject takes the second.
                    if(subject.equals("algebra 1") || subject.equals("pre-algebra")) {
                        profName = "Jordan Ellis, Ph.D.";
                        profColl = "American River College";
                    }
                    else {
                        profName = "Casey Rowan, Ph.D.";
                        profColl = "Santa Clara University";
                    }
                    String description = String.format("View an engaging review lesson on %s.  This video is presented by Professor %s of %s.", 
                            title, profName, profColl);
                    
                    row.put("Descriptions", description);
                    
                    String keywords="";            
                    // Keywords are slash-separated and use the subject in its original case, e.g.
                    // subject Geometry and group Triangles give MathTutor/Geometry video/Triangles
                    // video/math lessons.
                    keywords = String.format("MathTutor/%s video/%s video/math lessons", group.getSubject(), group.getGroupTitle());
                    row.put("Keywords",keywords);        
                    
                    writeRow(fileWriterOut, row);
                }
            }
            finally {
                fileWriterOut.close();
            }
            
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Writes nettrekker_inmh.txt under web/help from each non-deleted document in the inmh text
     * index; exceptions are printed and the writer is closed in the finally block.
     */
    public void createIndexesInmh() throws Exception {
        FileWriter fileWriterOut  = null;
        try {
            File fileOut = new File(BelroRiaProperties.getInstance().getBelroRiaHome() + "/web/help/nettrekker_inmh.txt");
            fileWriterOut  =new FileWriter(fileOut);
            
            writeRow(fileWriterOut, null);
            
            IndexReader r = IndexReader.open(BelroRiaProperties.getInstance().getTextIndexDirectory() + "/inmh");
            // maxDoc counts deleted slots too, which is why each number is checked with isDeleted
            // before its document is read.
            int num = r.maxDoc();
            
            // One map is reused for all documents; this works because every column that varies per
            // document is put again on each pass.
            Map<String,String> row = createTemplateRow();
            for (int i = 0; i < num; i++) {
                if (!r.isDeleted(i)) {                    
                    row.put("unique_id", Integer.toString(indexId++));
                    Document d = r.document(i);
                    // A document without a title gives null here; writeRow then prints NULL and
                    // writes an empty title cell.
                    String title = d.get("title");                    
                    
                    String file = d.get("name");
                    String url = file;
                    row.put("title_prefix", "Math Review Topics:");
                    row.put("title", title);
                    row.put("URL", "http://www.mathtutor.example" + url);
            
                    row.put("Audio","N");
                    row.put("Video","N");
                    row.put("Image Only","N");
                    
                    String description = String.format("Read an engaging review lesson on:  %s.", title);
                    
                    row.put("Descriptions", description);
                    
                    String keywords = d.get("keywords");
                    // Commas in the stored keywords become slashes, e.g. fractions,decimals
                    // becomes fractions/decimals; if the result is null or empty, a default built
                    // from the title is used and the file name is logged.
                    keywords = SbUtilities.replaceSubString(keywords, ",", "/");
                    if(keywords == null || keywords.length() == 0) {
                        keywords = String.format("MathTutor/%s review lesson/%s review/math lessons", title, title);
                        System.out.println(file + ": no keywords");
                    }                    
                    row.put("Keywords",keywords);
                    
                    writeRow(fileWriterOut, row);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            fileWriterOut.close();
        }
    }

    /**
     * Same flow as createIndexesInmh over the activities index, writing nettrekker_activities.txt
     * under web/help with its own prefix, description and default keywords.
     */
    public void createIndexesActivities() throws Exception {
        FileWriter fileWriterOut  = null;
        try {
            File fileOut = new File(BelroRiaProperties.getInstance().getBelroRiaHome() + "/web/help/nettrekker_activities.txt");
            fileWriterOut  =new FileWriter(fileOut);
            
            writeRow(fileWriterOut, null);
            
            IndexReader r = IndexReader.open(BelroRiaProperties.getInstance().getTextIndexDirectory() + "/activities");
            int num = r.maxDoc();
            
            Map<String,String> row = createTemplateRow();
            for (int i = 0; i < num; i++) {
                if (!r.isDeleted(i)) {
                    
                    row.put("unique_id", Integer.toString(indexId++));
                    Document d = r.document(i);
                    String title = d.get("title");
                    
                    
                    String file = d.get("name");
                    String url = file;
                    row.put("title_prefix", "Math Activities:");
                    row.put("title", title);
                    row.put("URL", "http://www.mathtutor.example" + url);
            
                    row.put("Audio","N");
                    row.put("Video","N");
                    row.put("Image Only","N");
                    
                    String description = String.format("Try a hands-on math learning activity on: %s.", title);
                    
                    row.put("Descriptions", description);
                    
                    String keywords = d.get("keywords");
                    keywords = SbUtilities.replaceSubString(keywords, ",", "/");
                    if(keywords == null || keywords.length() == 0) {
                        keywords = String.format("MathTutor/%s math activity/%s activity/math activity", title, title);
                        System.out.println(file + ": no keywords, using default");
                    }
                    else {
                        // Prefixing gives stored keywords the same leading MathTutor/ entry that
                        // the default has, e.g. fractions/decimals becomes
                        // MathTutor/fractions/decimals.
                        keywords = "MathTutor/" + keywords;
                    }
                    row.put("Keywords",keywords);
                    
                    writeRow(fileWriterOut, row);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            fileWriterOut.close();
        }
    }

    /**
     * Writes nettrekker_solutions.txt in the home directory itself, not under web/help, and reads
     * a solutions index from a fixed absolute path rather than the configured text index
     * directory; main does not call it.
     */
    public void createIndexesSolutions() throws Exception {
        FileWriter fileWriterOut  = null;
        try {
            File fileOut = new File(BelroRiaProperties.getInstance().getBelroRiaHome() + "/nettrekker_solutions.txt");
            fileWriterOut  =new FileWriter(fileOut);
            
            writeRow(fileWriterOut, null);
            
            IndexReader r = IndexReader.open("g:/dev/local/belroria2/indexes/solutions");
            int num = r.maxDoc();
            
            Map<String,String> row = createTemplateRow();
            for (int i = 0; i < num; i++) {
                if (!r.isDeleted(i)) {                    
                    row.put("unique_id", Integer.toString(indexId++));
                    Document d = r.document(i);
                    String title = d.get("title");
                    
                    String bookTitle = d.get("book_title");
                    // The book title is prefixed to the entry title, e.g. book "Algebra I" and
                    // title "Chapter 2" give "Algebra I, Chapter 2", and this combined string
                    // feeds the title, the description and the default keywords.
                    title = bookTitle + ", " + title;
                    
                    row.put("title", title);
                    
                    String file = d.get("name");
                    String url = file;
                    row.put("title_prefix", "Math Step-by-step Answers:");
                    row.put("title", title);
                    // Here the stored name becomes the pid query value rather than a path.
                    row.put("URL", "http://www.mathtutor.example/tutor/?pid=" + url);
            
                    row.put("Audio","N");
                    row.put("Video","N");
                    row.put("Image Only","N");
                    
                    String description = String.format("Math solutions from:  %s.", title);
                    
                    row.put("Descriptions", description);
                    
                    String keywords = d.get("keywords");
                    keywords = SbUtilities.replaceSubString(keywords, ",", "/");
                    // Unlike the other index exports, nothing is logged when the default keywords
                    // are used.
                    if(keywords == null || keywords.length() == 0) {
                        keywords = String.format("MathTutor/%s Step-by-step answers/%s review/math lessons", title, title);
                    }                    
                    row.put("Keywords",keywords);
                    
                    writeRow(fileWriterOut, row);
                }
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            fileWriterOut.close();
        }
    }

    /* writes a tab separated line; a null row writes the header of field names */
    private void writeRow(FileWriter fileOut, Map<String,String> row) throws Exception {
        // Cells follow fieldNames order with a tab before every cell but the first, and each line
        // ends with a newline; values are written as they are, so a tab or newline inside a value
        // shifts the columns.
        for(int i=0;i < fieldNames.size(); i++) {
            if(i>0)
                fileOut.write("\t");
            String n = fieldNames.get(i);
            if(row == null)
                fileOut.write(n);
            else {
                String v = row.get(n);
                // A column absent from the map, or put with a null value, logs NULL and leaves the
                // cell empty; rows built from createTemplateRow only reach this when a source
                // value was null.
                if(v == null) {
                    System.out.println("NULL");
                }                    
                fileOut.write(v == null ? "" : v);
            }
        }
        fileOut.write("\n");
        // Flushing after each line leaves every completed row on disk even if a later row fails
        // and the export stops.
        fileOut.flush();
    }
    
    
    /**
     * Creates web/help first because the inmh, activities and video exports write into it; all
     * three run on one instance, so their unique_id values do not overlap.
     */
    public static void main(String[] args) {
        try {
            NtSearchIndex nsi = new NtSearchIndex();
            new File(BelroRiaProperties.getInstance().getBelroRiaHome() + "/web/help").mkdirs();
            
            nsi.createIndexesInmh();
            nsi.createIndexesActivities();
            nsi.createIndexesVideo();
            
            System.out.println("Complete");
            // The JVM is exited explicitly after success; on an exception the stack trace is
            // printed and main returns instead.
            System.exit(0);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a row with a default for every name in fieldNames; the exports then overwrite only
     * per-resource columns such as unique_id, title_prefix, title, URL, Audio, Video, Image Only,
     * Descriptions and Keywords, so every other column keeps these fixed values.
     */
    private Map<String, String> createTemplateRow() {
        Map<String,String> row = new HashMap<String,String>();
        row.put("fee_id","0");
        row.put("unique_id","0");
        row.put("title_prefix","");
        row.put("title","");
        row.put("URL","");        
        row.put("K-2","N");
        row.put("3-5","N");
        row.put("6-8","Y");
        row.put("9-12","Y");
        row.put("authority","5");
        row.put("depth","4");
        row.put("overall","4");
        row.put("subject","Mathmatics");
        row.put("english","english");
        row.put("Other Content Language","");
        row.put("Controversial","N");
        row.put("Assessment","N");
        row.put("Audio","N");
        row.put("Biographical Information","N");
        row.put("Bibliography References","N");
        row.put("charts/Maps","N");
        row.put("Formulas/Examples","Y");
        row.put("Interactive Media","N");
        row.put("Learning Exercises","N");
        row.put("Lesson Plans","N");
        row.put("Pictures","Y");
        row.put("Podcasts","N");
        row.put("Primary Source","N");
        row.put("Quotations","N");
        row.put("Software (Download)","N");
        row.put("Video","N");
        row.put("Image Only","Y");
        row.put("Author/Publisher","MathTutor.example");
        row.put("Author/Publisher Type","Business");
        row.put("Descriptions","");
        row.put("Keywords","");
        row.put("All Role","Y");
        row.put("Teacher Only","N");
        
        return row;
    }
}
