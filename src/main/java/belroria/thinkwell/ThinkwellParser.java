/*
 * Two jobs share this class: turning a Thinkwell index page into tab-separated outline and video
 * lines on standard output, and copying the hm_videos table into TW_TOC and TW_VIDEOS. processHTML
 * walks every tag with a visitor that numbers bold headers and links, nests them by the depth of
 * their dotted section numbers, and returns the page re-serialized. parseHmFile prepares the two
 * static insert statements, then builds a four-level title tree and writes one row per node the
 * first time it appears.
 */
package belroria.thinkwell;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.File;
import java.net.URLDecoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.PrototypicalNodeFactory;
import org.htmlparser.Tag;
import org.htmlparser.visitors.NodeVisitor;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class ThinkwellParser {

    String _html;
    Parser _parser;
    
    /**
     * Maps a title (trimmed token 3 of each '|'-separated tw_index.txt line) to its id (token 1);
     * a repeated title keeps the id from its last line.
     */
    Map<String,String> _mapA = new HashMap<String,String>();
    
    /**
     * First tag visited in the current processHTML call; cleared before each walk so the
     * serialized tree comes from this input and not an earlier one.
     */
    Node root;
    
    /**
     * Shared by parseHmFile, which prepares them, and the add*Record methods, which bind and run
     * them, so those methods need parseHmFile to have prepared them first.
     */
    static PreparedStatement psVideo, psToc;
    
    public ThinkwellParser() throws Exception {
        _parser = new Parser();
        
        _parser.setFeedback(Parser.STDOUT);
        PrototypicalNodeFactory factory = new PrototypicalNodeFactory();
        
        factory.registerTag(new BoldTag());
        factory.registerTag(new DiskTag());
        
        _parser.setNodeFactory(factory);

        String[] s = new SbFile(new File("/dev/local/belroria2/web/partners/thinkwell/tw_index.txt")).getFileContents().getArray();
        for(int i=0;i<s.length;i++) {
            String id = SbUtilities.getToken(s[i], 1, "|");
            String title = SbUtilities.getToken(s[i], 3, "|").trim();
            _mapA.put(title, id);
        }
    }
    
    public String processHTML(String html) throws BelroRiaException {
        
        // One outer span makes the wrapper the first visited tag, and the same prefix and suffix
        // lengths are cut off again after serializing.
        String head="<span class='pp'>";String tail="</span>";
        html = head + html + tail;
        
        try {
            _parser.setInputHTML(html);
            
            // State lasts for one walk: _keys numbers headers and links in one sequence,
            // _parentKey is the number new items attach to, and keyQ is a LIFO stack of parent
            // numbers for enclosing levels.
            class MyVisitor extends NodeVisitor {
                
                String _videoInfo="";
                
                Queue<Integer> keyQ = Collections.asLifoQueue(new LinkedList<Integer>());
                int _lastLevel=0;
                int _keys=0;
                int _parentKey;
                int _lastKey=0;
                
                public void visitTag(Tag tag) {
                    if (root == null) {
                        root = tag;
                    }
                    String name = tag.getTagName();
                    
                    if(name.equalsIgnoreCase("A")) {
                        String href = tag.getAttribute("href");
                        if(href != null) {
                            // Decodes the link with the platform default charset and keeps token 1
                            // of its '?'-split form; the link text comes from the tag's children.
                            href = SbUtilities.getToken(URLDecoder.decode(href),1,"?");
                            String txt = tag.getChildren().asString();
                            
                            _keys++;
                            // The line is held, not printed, until a later disk tag appends its
                            // text; link numbers add 10000, so if the link is the fifth numbered
                            // item it gets 10005.
                            _videoInfo = "3\t" + _parentKey  + "\t" + (10000 + _keys) + "\t" + href + "|"+txt;
                            
                        }
                    } 

                    
                    else if(name.equalsIgnoreCase("b") && tag.getChildren() != null) {
                        _keys++;
                        
                        
                        String header = tag.getChildren().asString();
                        // The first space-separated token is the section number and its
                        // dot-separated part count is the depth, so "2.3 Linear Equations" gives
                        // level 2 and header "Linear Equations".
                        String hl = SbUtilities.getToken(header, 1, " ");
                        
                        int level = hl.split("\\.").length;
                        header = header.substring(hl.length()).trim();
                        
                        // Going deeper pushes the current parent, which is the previous header's
                        // key, so a later return to this depth can recover it; after header 1 at
                        // level 1, a level-2 header pushes 1 and takes parent 1.
                        if(level > _lastLevel) {
                            keyQ.add(_parentKey);
                        }
                        else if(level < _lastLevel) {
                            // get from queue
                            while(keyQ.size() > level) {
                                // Pops until the stack holds at most level entries, then uses its
                                // top as parent; returning from level 3 to level 1 shrinks [0,1,2]
                                // to [0], giving parent 0.
                                keyQ.remove();
                            }
                            _parentKey = keyQ.element();
                        } else {
                            // A header at the same depth reuses the parent recorded for the
                            // previous header.
                            _parentKey = _lastKey;
                        }
                        
                        _lastLevel = level;
                        // _lastKey keeps this header's parent for a later same-level sibling,
                        // while _parentKey then becomes this header's own key for the links and
                        // deeper headers that follow.
                        _lastKey = _parentKey;
                        
                        System.out.println(level + "\t" + _parentKey + "\t" + _keys + "\t" + header);
                        
                        // set correct parent at this point
                        _parentKey = _keys;
                        
                    }
                    
                    else if(name.equalsIgnoreCase("disk")) {
                        // Prints the pending link line with the disk tag's text appended and
                        // clears it; a disk tag with no link since the previous one prints null in
                        // its place.
                        String di = tag.getChildren().asString();
                        System.out.println(_videoInfo + "|" + di);
                        _videoInfo = null;
                    }
                }
            } 
            root = null;
            _parser.visitAllNodesWith(new MyVisitor());
            html = this.getDocumentNode(root).toHtml();
                    
            html = html.substring(head.length(), html.length()-tail.length()).trim();

            return html;
            
        } catch(Exception e) {
            throw new BelroRiaException(e, "Error creating new HTML Parser");
        }
    }
    
    
    private void print(org.w3c.dom.Node node, String indent, StringBuffer sb)
    {
    sb.append(indent+node.toString());
    for (org.w3c.dom.Node child = node.getFirstChild (); null != child; child = child.getNextSibling ())
        print (child, indent + " ",sb);
    }
    
    private Node getDocumentNode(Node nl) {
        while (nl.getParent() != null) {
            nl = nl.getParent();
        }
        return nl;
    }
    
    
    public static void main(String[] args) {
        parseHmFile();
        System.exit(0);
    }
    
   /**
    * Node of the title tree built by parseHmFile: levels 1 to 3 are TOC entries and level 4 a
    * video, and children are keyed by title, so a repeated title under one parent finds the
    * existing node.
    */
   static class HInfo {
        public int id;
        public String title;
        public HInfo parent;
        public int level;
        
        public HInfo(int id, String title, HInfo parent, int level) {
            super();
            this.id = id;
            this.title = title;
            this.parent = parent;
            this.level = level;
        }

        public Map<String,HInfo> children = new HashMap<String,HInfo>();
        
        public String toString() {
            return id + ", " + title;
        }
       
        
    }
    
    public static void parseHmFile() {
        
            try {    
            
                // Next free numbers: TOC ids start at 721 and video keys at 1907, each incremented
                // once per newly created node.
                int vKey = 1907;
                int hKey = 721;
               
            	String sql = "select * from hm_videos order by subject";
                SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
                               
                Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
                

                
                sql = "insert into TW_VIDEOS(vkey, parent_id, set_number, video_number, title)" +
                      "values(?, ?,?,?,?)";
                conn.prepareStatement(sql);
                conn.createStatement();
                
                sql = "insert into TW_VIDEOS(vkey, parent_id, set_number, video_number, title)" +
                  "values(?, ?,?,?,?)";
                psVideo = conn.prepareStatement(sql);

                

                sql = "insert into TW_TOC(id, level, subject, parent_id, title, hm_subject) values(?,?,?,?,?,?)";
                psToc = conn.prepareStatement(sql);

                
                Map<String,HInfo> dataL1 = new HashMap<String,HInfo>();
                
                int t = rs.getTotalRowCount();

                for(int i=0;i<t;i++) {
                    SbRecordSetRow row = rs.getRow(i);
                    
                    int videoNumber = SbUtilities.getInt(row.getColumnValue("v"));
                    System.out.println(videoNumber);
                    String level1 = row.getString("subject").trim();
                    String level2 = row.getString("l1").trim();
                    String level3 = row.getString("l2").trim();
                    
                    String title = row.getString("l3").trim();
                    
                    // Rows with a blank subject are skipped before any node or database row is
                    // made.
                    if(level1.length() == 0) continue;
                     
                    
                    // Each level is looked up under its parent and created, with its row, only on
                    // first sight: a first row Algebra/Ch1/Sec1/Video A gives TOC ids 721, 722,
                    // 723 and video 1907 under 723, and a next row differing only in title adds
                    // just video 1908.
                    HInfo  h1Info = dataL1.get(level1);
                    if(h1Info == null) {
                        h1Info = new HInfo(hKey++, level1, null, 1);
                        dataL1.put(h1Info.title, h1Info);

                        addTocRecord(h1Info);
                    }
                    
                    HInfo h2Info = h1Info.children.get(level2);
                    if(h2Info == null) {
                        h2Info = new HInfo(hKey++, level2, h1Info, 2);
                        h1Info.children.put(h2Info.title,h2Info);
                        addTocRecord(h2Info);

                    }
                    
                    HInfo h3Info = h2Info.children.get(level3);
                    if(h3Info == null) {
                        h3Info = new HInfo(hKey++, level3, h2Info, 3);
                        h2Info.children.put(h3Info.title,h3Info);
                        addTocRecord(h3Info);                        
                    }
                    
                    // A repeated title under the same level-3 node reuses that node, so no second
                    // video row is written for it.
                    HInfo hvInfo = h3Info.children.get(title);
                    if(hvInfo == null) {
                        hvInfo = new HInfo(vKey++, title, h3Info, 4);
                        h3Info.children.put(hvInfo.title, hvInfo);
                        addVideoRecord(hvInfo, videoNumber);
                    }
                    
                    System.out.println(hvInfo);
                }
                    

                System.out.println("Index Written");
                
                
             } catch (Exception e) {
                // Any failure, including an insert that does not report exactly one row, stops the
                // loop here and is only printed.
                e.printStackTrace();
            } 
    }

    private static void addTocRecord(HInfo tocRec) throws Exception {
        try {
            int parentId = (tocRec.parent!=null)?tocRec.parent.id:0;
            String subject = findSubject(tocRec);

            psToc.setInt (1,     tocRec.id);
            psToc.setInt    (2,     tocRec.level);
            psToc.setString (3,     subject);
            psToc.setInt    (4,     parentId);
            psToc.setString (5,     tocRec.title);
            psToc.setString (6,     subject);
            
            // Exactly one inserted row is required; any other count raises an exception that
            // reaches the catch in parseHmFile.
            int rows = psToc.executeUpdate();
            
            if(rows != 1)
                throw new Exception("ERROR");
        }
        catch(Exception e) {
            throw e;
        }
    }
    
    /**
     * Follows parent links up to the level-1 node and returns its title; a level-1 node returns
     * its own title.
     */
    private static String findSubject(HInfo hi) {
        while(hi.level > 1)
            hi = hi.parent;
        return hi.title;
    }
    
    private static void addVideoRecord(HInfo tocRec, int videoNumber) throws Exception {
        try {
            int parentId = tocRec.parent.id; 

            psVideo.setInt (1,     tocRec.id);
            psVideo.setInt    (2,     parentId);
            psVideo.setInt    (3,     videoNumber);
            psVideo.setInt    (4,     videoNumber);
            psVideo.setString (5,     tocRec.title);
            
            int rows = psVideo.executeUpdate();
            if(rows != 1)
                throw new Exception("ERROR");
        }
        catch(Exception e) {
            throw e;
        }
    }
    
    
    /**
     * Parses one fixed index page; the outline goes to standard output and the returned HTML is
     * discarded.
     */
    public static void main2(String[] args) {
        try {
            
            String html = new SbFile(new File("/dev/local/belroria2/web/partners/thinkwell/TW_index/intermediateAlgebra.htm")).getFileContents().toString();
            
            
            
            ThinkwellParser parser= new ThinkwellParser();
            parser.processHTML(html);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
}
