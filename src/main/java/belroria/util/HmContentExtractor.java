/*
 * Parses an HTML string and visits every tag once. A div with id hm_content is kept as the root,
 * relative img sources get the base directory put in front of them, and anchor links are changed
 * to run JavaScript instead of navigating. The edits are made to the parsed nodes while they are
 * visited, so root.toHtml() returns the rewritten content; when no such div exists, the original
 * string is returned and the edits are discarded.
 */
package belroria.util;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

/** extract Html based on attribute values
 * 
 *
 */
public class HmContentExtractor {
    Parser htmlParser = new Parser();
    /**
     * Reset at the start of each call so a match from an earlier call is not returned again.
     */
    Node root=null;
    public String extractContent(String html, final String baseDirectory) throws ParserException {
        root = null;
        htmlParser.setInputHTML(html);
        htmlParser.visitAllNodesWith(new NodeVisitor() {
            public void visitTag(Tag tag) {    
               String tn = tag.getTagName().toLowerCase();
               
               if(tn.equals("div")) {
                   // If several divs have this id, the one visited last becomes the root.
                   if(tag.getAttribute("id") != null && tag.getAttribute("id").equals("hm_content"))
                       root = tag;
               }
               else if(tn.equals("img")) {
                   if(!tag.getAttribute("src").startsWith("/")) {
                       // For example, src "img/a.gif" with base "lessons/x" becomes
                       // "lessons/x/img/a.gif"; sources starting with "/" are kept as they are.
                       String nf = baseDirectory + "/" + tag.getAttribute("src");
                       tag.setAttribute("src",nf);
                   }
               }
               else if(tn.equals("a")) {
                   String url = tag.getAttribute("href");
                   // anchors without href (e.g. named anchors) are left untouched
                   boolean isHelpLink = (url != null && url.indexOf("void") == -1 && !url.equals("#"));
                   if(isHelpLink) {
                       tag.setAttribute("href","javascript:void(0)");
                       if(!url.startsWith("/")) {
                           // A relative href such as "page.html" becomes a call loading
                           // "topics/page.html"; a root-relative href opens in a new window
                           // instead.
                           tag.setAttribute("onclick", "doLoadResource('review','topics/" + url + "');return false;");   
                       }
                       else {
                           tag.setAttribute("onclick", "window.open('" + url + "')");   
                       }                  
                   }
               }
            }
         });
        
        if (root == null)
            return html;
        String nodeHtml = root.toHtml();
        
        return nodeHtml;
    }
    
    private Node getDocumentNode(Node nl) {
        Node parent=nl;
        while(parent.getParent() != null) {
            parent = parent.getParent();
        }
        return parent;
    }
}
