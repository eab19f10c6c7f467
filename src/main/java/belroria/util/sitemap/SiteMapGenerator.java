/*
 * Walks a directory of HTML pages and prints each page's title and meta description. The visitor
 * built in the constructor sends every page's text to processHTML, which parses it and collects
 * results into the root, _title and _desc fields shared across calls; those are reset before each
 * parse, so one instance handles one page at a time.
 */
package belroria.util.sitemap;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.util.visitor.FileVisitorManager;
import belroria.util.visitor.HmFileVisitor;

import java.io.File;

import org.htmlparser.Node;
import org.htmlparser.Parser;
import org.htmlparser.Tag;
import org.htmlparser.visitors.NodeVisitor;

public class SiteMapGenerator {
	FileVisitorManager _fileVisitor;
	Parser _parser;
	Node root;
	String _title;
	String _desc;

	public SiteMapGenerator() {
		HmFileVisitor vistor = new HmFileVisitor() {
			public String processString(String rawIn, int depth) {
				try {
					return processHTML(rawIn);
				} catch (BelroRiaException e) {
					e.printStackTrace();
					// On a parse failure the page text is returned unchanged after the trace is
					// printed.
					return rawIn;
				}
			}
		};
		_fileVisitor = new SiteMapFileVisitorManager(vistor);
		_parser = new Parser();
		_parser.setFeedback(Parser.STDOUT);
	}

	public void addToSiteMap(File baseDir) throws Exception {
		_fileVisitor.processDirectory(baseDir);
	}

	public String processHTML(String html) throws BelroRiaException {
		try {
			_parser.setInputHTML(html);
			NodeVisitor visitor = new NodeVisitor() {
				public void visitTag(Tag tag) {
					if (root == null)
						root = tag;
					String name = tag.getTagName();
					if (name.equalsIgnoreCase("title"))
						_title = tag.getChildren().asString();
					else if (name.equalsIgnoreCase("meta")) {
						String d = tag.getAttribute("name");
						if (d != null && d.equalsIgnoreCase("description")) {
							_desc = tag.getAttribute("content");
						}
					}
				}
			};
			root = null;
			_title = null;
			_desc = null;
			_parser.visitAllNodesWith(visitor);
			System.out.println("Title: " + _title);
			System.out.println("Desc: " + _desc);
			return html;
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating new HTML Parser");
		}
	}

	public static void main(String[] args) {
		try {
			SiteMapGenerator sGen = new SiteMapGenerator();
			// Without an argument the walk starts at the configured home directory.
			sGen.addToSiteMap(new File(args.length > 0 ? args[0] : BelroRiaProperties.getInstance()
					.getBelroRiaHome()));
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}
}
