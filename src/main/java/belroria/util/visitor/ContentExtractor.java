/*
 * Parses an HTML string with htmlparser, lets an anonymous visitor rewrite tags in place, and
 * returns the HTML of the first tag visited, which also carries the rewrites made to its
 * descendants. The parser and root are fields shared by the method and the visitor, so root has to
 * be reset at the start of each call.
 */
package belroria.util.visitor;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.util.ParserException;
import org.htmlparser.visitors.NodeVisitor;

class ContentExtractor {
	Parser htmlParser = new Parser();
	Node root = null;
	
	public String extractContent(String html,final String baseDirectory) throws ParserException {
		
		root = null;

		htmlParser.setInputHTML(html);
		htmlParser.visitAllNodesWith(new NodeVisitor() {
			public void visitTag(Tag tag) {

				// the first tag visited is taken as the root of the output
				if(root==null) {
					root = tag;
				}
				
				String tn = tag.getTagName().toLowerCase();
				if(tn.equals("div")) {
					if(tag.getAttribute("id") != null) {
						if(tag.getAttribute("id").equals("hm_content")) {
							// Do nothing
						}
					}
				}
				else if(tn.equals("img")) {
					// relative image paths are prefixed with the base directory
					if(!tag.getAttribute("src").startsWith("/")) {
						// For example, base '/image_base' and src 'my_img.gif' give
						// '/image_base/my_img.gif'.
						String nf = baseDirectory + "/" + tag.getAttribute("src");
						tag.setAttribute("src", nf);
					}
				}
				else if(tn.equals("a")) {
					String url = tag.getAttribute("href");
					// A link whose href contains void or is exactly # gets no onclick, while
					// 'intro.html' gets a doLoadResource call for topics/intro.html.
					boolean isHelpLink = url != null && (url.indexOf("void") == -1) && !url.equals("#");

					if (isHelpLink) {
						if(!url.startsWith("/")) {
							tag.setAttribute("onclick", "doLoadResource('review','topics/" + url + "');return false;");
						}
						else {
							tag.setAttribute("onclick", "window.open(\'" + url + "\')");
						}
					}
				}
			}
		});
		
		String nodeHtml = root.toHtml();
		
		return nodeHtml;
	}

	private Node getDocumentNode(Node node) {
		Node parent = node;
		while(parent.getParent() != null) {
			parent = parent.getParent();
		}
		return parent;
	}
}
