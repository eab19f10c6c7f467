/*
 * First HTML pass: keeps the first visited tag as root. For each img with no id, it swaps the src
 * for a spacer, sets an id from the file name and drops width and height. It then measures the
 * image found at web root plus the original src.
 */
package belroria.sprite;

import java.io.File;

import org.htmlparser.Tag;

/** Visit all tags and create CSS info for images
 * 
 *
 */
class NodeVisitorPass1 extends NodeVisitorBase {

    String webRootOnDisk;

    public NodeVisitorPass1(String webRootOnDisk) {
        this.webRootOnDisk = webRootOnDisk;
    }

    /**
     * Process all tags in all examined tutor_steps html file.
     */
    public void visitTag(Tag tag) {

        if(root == null)
            root = tag;

        String tn = tag.getTagName().toLowerCase();
        if (tn.equals("img") && tag.getAttribute("id") == null) {

            String url = tag.getAttribute("src");
            File imageFile = new File(url);
            String name = imageFile.getName();

            try {

                // add image
                tag.setAttribute("src", "/images/tutor/spacer.gif");
                // The id is the file name before its first dot, wrapped in literal quotes, so
                // arrow.gif gives "arrow".
                tag.setAttribute("id", "\"" + name.split("\\.")[0] + "\"");
                tag.removeAttribute("width");
                tag.removeAttribute("height");

                // The tag is already rewritten here, so if reading the size fails the tag stays
                // changed but gets no map entry.
                String fullPath = this.webRootOnDisk + url;
                SizeInfo sizeInfo = SizeInfo.getSizeInfo(fullPath, url);
                images.put(name, sizeInfo);
            } catch (Exception e) {
                CreateSprites.logger.info("error processing image: " + name, e);
            }
        }
    }
}
