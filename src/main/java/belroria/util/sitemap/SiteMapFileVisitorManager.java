/*
 * Limits a directory walk to .html files, reading each one whole as text and handing it with its
 * depth to processString.
 */
package belroria.util.sitemap;

import belroria.util.visitor.FileVisitorManager;
import belroria.util.visitor.HmFileVisitor;

import java.io.File;

import sb.util.SbException;
import sb.util.SbFile;

class SiteMapFileVisitorManager extends FileVisitorManager {

	public SiteMapFileVisitorManager(HmFileVisitor visitor) {
		super(visitor);
	}

	public void processFile(File fileIn, int depth) throws SbException {
		// The match is case-sensitive, so .HTML and .htm files are skipped.
		if (fileIn.getName().endsWith(".html")) {
			try {
				System.out.println("File: " + fileIn.getCanonicalPath());
                String html = new SbFile(fileIn).getFileContents().toString("");
                processString(html, depth);
			} catch (Exception exp) {
				exp.printStackTrace();
			}
		}
	}
}
