/*
 * Second HTML pass: keeps the first visited tag as root. Each img that has an id gets an inline
 * style built from the matching rule in tutor-sprite.css, which is read from beside the given
 * file.
 */
package belroria.sprite;

import java.io.File;
import java.util.List;

import org.htmlparser.Tag;

/** Visitor to set style to tag
 * 
 *
 */
class NodeVisitorPass2 extends NodeVisitorBase {
    
    SimpleCssParser parser;
    public NodeVisitorPass2(File file) throws Exception {
        parser = new SimpleCssParser(new File(file.getParent(), "tutor-sprite.css"));
    }

    public void visitTag(Tag tag) {

        if(root == null)
            root=tag;

        String tn = tag.getTagName().toLowerCase();
        if (tn.equals("img")) {
            if(tag.getAttribute("id") != null) {
                String id = tag.getAttribute("id");
                
                // get entry from parser
                
                for(String ccId: parser.getEntries().keySet()) {
                    // Each id is compared exactly with each parsed selector. The matching
                    // declarations are joined, each with a leading space, so a; and b; give " a;
                    // b;".
                    if(ccId.equals(id)) {
                        String tagStyle = "";
                        for(String s: parser.getEntries().get(ccId)) {
                            tagStyle+=" "+s;
                        }
                        tag.setAttribute("style", tagStyle);
                    }
                }
            }
        }
    }
}
