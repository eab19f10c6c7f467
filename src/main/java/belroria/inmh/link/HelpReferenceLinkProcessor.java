/*
 * Writes the links of one parsed HelpReferenceLinks set into the inmh_link table over a single
 * connection. For each reference link it builds the file path, deletes that file's existing rows
 * of the set's link type, then inserts one row per linked item. Each item's title comes from the
 * item itself or is resolved from its key by link type. A file missing from inmh_map only draws a
 * warning and is still processed.
 */
package belroria.inmh.link;

import belroria.BelroRiaProperties;
import belroria.ProblemID;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;

import org.htmlparser.Parser;
import org.htmlparser.filters.NodeClassFilter;
import org.htmlparser.tags.TitleTag;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

public class HelpReferenceLinkProcessor {
    
    /**
     * The parsed set whose type, file base and reference links drive the run.
     */
    HelpReferenceLinks links;
    
    static Parser htmlParser = new Parser();
    
    public HelpReferenceLinkProcessor(HelpReferenceLinks helpReferences) {
        this.links = helpReferences;
    }
    
    public void processLinks() throws Exception {
        
        Connection conn=null;
        try {
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            
            // Example: file base "help" and link file "a.html" give "help/a.html". With no base,
            // the link file is used as is.
            String fileBase = (links.getFileBase()!=null?links.getFileBase() + "/" : "");
            
            for(HelpReferenceLink link: links.getReferenceLinks()) {                                    
                String file = fileBase + link.getFile();
                // Clearing before adding makes a rerun replace this file's links of this type
                // instead of duplicating them. Links of other types for the same file are left
                // alone.
                clearExistingLinks(conn,file, links.getType());                
                addLinksFor(conn,file,links.getType(), link.getLinkedItems());                                 
            }                        
        }
        catch(Exception e) {
            e.printStackTrace();
            // The stack trace is printed and the same exception is rethrown to the caller.
            throw e;
        }
        finally {
            // If getting the connection failed, conn is null and close throws
            // NullPointerException. That is swallowed here, so the original exception still
            // propagates.
            try { conn.close(); } catch(Exception e) {}
        }        
    }
    
    private void clearExistingLinks(Connection conn, String file, String type) throws Exception {
        
        // The count only decides whether a warning is logged; the delete runs either way.
        PreparedStatement countSt = conn.prepareStatement("select count(*) from inmh_map where file = ?");
        PreparedStatement deleteSt = null;
        try {
            countSt.setString(1, file);
            ResultSet rs=countSt.executeQuery();
            rs.next();
            if(rs.getInt(1) == 0) {
                SbLogger.postMessage("warning: File '"+file+"' does not not exist in inmh_map","inmh");                               
            }   
            
            deleteSt = conn.prepareStatement("delete from inmh_link where link_type = ? and file = ?");
            deleteSt.setString(1, type);
            deleteSt.setString(2, file);
            deleteSt.executeUpdate();
        }
        finally {
            countSt.close();
            if(deleteSt != null)
                deleteSt.close();
        }
    }
    
    private void addLinksFor(Connection conn, String file, String linkType, List<LinkedItem> linkItems) throws Exception {
                        
        // One prepared insert is reused for every item, and its parameters are set again before
        // each executeUpdate.
        PreparedStatement ps = conn.prepareStatement("insert into inmh_link(file, link_type, link_key, link_title)values(?,?,?,?)");
        
        SbLogger.postMessage("File: " + file + " adding " + linkItems.size() + " linked items", "inmh");
        
        for(LinkedItem li: linkItems) {
            ps.setString(1,file);
              
            
            String key = li.getKey();
            String resourceTitle=null;
            
            // Items with an empty key are skipped with nothing inserted or logged.
            if(key.length() == 0)
            	continue;
            
            // A title given in the XML wins; otherwise the title is resolved from the key by link
            // type.
            resourceTitle = li.getTitle()!=null?li.getTitle():getLinkResourceTitle(conn, linkType, key);
            
            /* three digit keys are retried with a "10" prefix */
            if(resourceTitle == null && key.length() == 3) {
            	// The changed key is also the one stored as link_key. Example: "123" with no title
            	// found is retried and stored as "10123".
            	key = "10" + key;
            	resourceTitle = li.getTitle()!=null?li.getTitle():getLinkResourceTitle(conn, linkType, key);
            }
                        
            if(resourceTitle != null) {
                ps.setString(2,linkType);
                ps.setString(3,key);                
                ps.setString(4,resourceTitle);
                // executeUpdate returns the row count, and zero inserted rows only draws a
                // warning.
                if(ps.executeUpdate() == 0) {
                  SbLogger.postMessage("warning: not added: " + file + " " + li,"inmh");                    
                }                
            }
            else {
                // Items whose title cannot be resolved are logged and not inserted.
                SbLogger.postMessage("Title is null: " + li + ", " + linkType + ", " +file);
            }
        }
    }
    
    /**
     * For video, keys for which SbUtilities.getInt returns 0 are looked up by name in
     * MATHTV_VIDEOS, and other keys by number in TW_VIDEOS. Activity keys become "Math Game: "
     * plus the key. Workbook keys are read as a problem ID and resolved through GtBookTitleLookup.
     * Cmextra keys give "Problem " plus the problem number. Any other type, or a video with no
     * row, yields null.
     */
    private String getLinkResourceTitle(Connection conn, String type, String key) throws Exception {
        if(type.equals("video")) {
            PreparedStatement st;
            if(SbUtilities.getInt(key) == 0) {
                st = conn.prepareStatement("select title from MATHTV_VIDEOS where name = ?");
                st.setString(1, key);
            }
            else {
                st = conn.prepareStatement("select title from TW_VIDEOS where video_number = ?");
                st.setInt(1, SbUtilities.getInt(key));
            }
            try {
                ResultSet rs = st.executeQuery();
                if(rs.next()) {
                    return rs.getString(1);
                }
            }
            finally {
                st.close();
            }
        }
        else if(type.equals("activity")) {
            return String.format("Math Game: %s", key);
        }
        else if(type.equals("workbook")){
        	ProblemID pidLike = new ProblemID(key);        	
        	// Only the part of the book before the first slash is used as the text code, and only
        	// the part of the section before the first dot is used as the section number. Example:
        	// section "3.2" gives 3.
        	String textCode = pidLike.getBook().split("/")[0];
        	String chapter = pidLike.getChapter();
        	String section = pidLike.getSection().split("\\.")[0];
        
        	String title =GtBookTitleLookup.lookupTitle(conn, textCode, SbUtilities.getInt(chapter), SbUtilities.getInt(section));
        	return title;
        }
        else if(type.equals("cmextra")){
        	ProblemID pid = new ProblemID(key);
        	return "Problem " + pid.getProblemNumber(); 
        }
        
       return null;
    }
    
    /**
     * Returns the text of the first title tag the parser finds, or a "No title found" message
     * naming the file when there is none. The parser must already hold the page's content, since
     * file is used only in that message.
     */
    protected String getTitleContent(Parser htmlParser, String file) throws ParserException, IOException {
        NodeList list = htmlParser.extractAllNodesThatMatch(new NodeClassFilter (TitleTag.class));
        String title;
        if(list.size() == 0) {
            title = "No title found for '"+file+"'";
        }
        else {
            TitleTag titleTag=(TitleTag)list.elementAt (0);
            title = titleTag.getTitle();
        }   
        return title;
    }    
    
}
