package belroria.solution;

import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.lexer.Lexer;
import org.htmlparser.util.NodeList;
import org.htmlparser.visitors.NodeVisitor;

/** Post process the HTML of a solution (statement, steps, guesses, responses).
 *
 * <p>Removes the width/height that MS Word puts on its images (marked
 * by a 'v:shapes' attribute) and can make relative image sources absolute.
 * Everything else (text, entities, broken tags) is written back as it was read.</p>
 */
public class SolutionPostProcess {

    public String processHTML(String html) throws Exception {
        return processHTML(html, null);
    }

    /** @param solutionPath directory of the solution's images, only used in error messages */
    public String processHTML(String html, String solutionPath) throws Exception {
        // Without an images URI, only the Word image sizes are changed.
        return processImages(html, null, solutionPath);
    }

    /** As processHTML, and prefix each relative image src with imagesUri
     *  (the solution's image URI, see Solution.getSolutionImagesURI).
     */
    public String processHTML_SolutionImagesAbsolute(String html, String imagesUri, String solutionPath) throws Exception {
        return processImages(html, imagesUri, solutionPath);
    }

    private String processImages(String html, final String imagesUri, String solutionPath) throws Exception {
        if (html == null)
            return null;
        try {
            NodeList nodes = new Parser(new Lexer(html)).parse(null);
            nodes.visitAllNodesWith(new NodeVisitor() {
                public void visitTag(Tag tag) {
                    if (!tag.getTagName().equalsIgnoreCase("img"))
                        return;
                    // Only images carrying 'v:shapes' lose width and height; other images keep
                    // their sizes.
                    if (tag.getAttribute("v:shapes") != null) {
                        tag.removeAttribute("width");
                        tag.removeAttribute("height");
                    }
                    String src = tag.getAttribute("src");
                    if (imagesUri != null && src != null && !src.startsWith("/") && src.indexOf(':') == -1) {
                        tag.setAttribute("src", (imagesUri.endsWith("/") ? imagesUri : imagesUri + "/") + src, '"');
                    }
                }
            });
            return nodes.toHtml(true);
        } catch (Exception e) {
            // Any parse error is rethrown with the solution path added and the original as cause.
            throw new Exception("Error post processing solution HTML (" + solutionPath + "): " + e.getMessage(), e);
        }
    }
}
