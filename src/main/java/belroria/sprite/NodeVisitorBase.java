package belroria.sprite;

import java.util.HashMap;
import java.util.Map;

import org.htmlparser.Tag;
import org.htmlparser.visitors.NodeVisitor;

/** Base class for tag visitors.
 * 
 *
 */
public class NodeVisitorBase extends NodeVisitor {

    /**
     * First tag visited. The whole document is serialized from it.
     */
    Tag root;
    /**
     * Keyed by image file name, so images that share a name keep only the last.
     */
    Map<String,SizeInfo> images = new HashMap<String, SizeInfo>();
    
    /** Return images This is only used after Pass1 is run
     * 
     * @return images
     */
    public Map<String, SizeInfo> getImages() {
        return this.images;
    }
    
    /** Return root tag
     * 
     * @return root tag
     */
    public Tag getRoot() {
        return root;
    }    
}
