/*
 * Parses html with one shared htmlparser Parser and visits every tag, printing a console line for
 * each img tag. The input html is then returned unchanged.
 */
package belroria.solution;

import belroria.BelroRiaException;

import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.visitors.NodeVisitor;

class HtmlImgProcessor {

    /**
     * One parser serves all instances, and processHtml replaces its input on every call.
     */
    static Parser htmlParser = new Parser();

    public String processHtml(String html) throws BelroRiaException {
        try {
            htmlParser.setInputHTML(html);

            NodeVisitor visitor = new NodeVisitor() {
                public String firstPText;

                @Override
                public String toString() {
                    return firstPText;
                }

                public void visitTag(Tag tag) {
                    String name = tag.getTagName();
                    if (name.equalsIgnoreCase("img")) {
                        System.out.println("Image found");
                    }
                }
            };

            htmlParser.visitAllNodesWith(visitor);

            return html;
        } catch (Exception e) {
            // Any parsing or visiting failure is wrapped in a BelroRiaException.
            throw new BelroRiaException(e, "Error creating INMH indexed document");
        }
    }
}
