/*
 * Renders an HTML string to a GIF file and reports where the web application can reach it. The
 * constructor does all the work: createImage lays the HTML out in an off-screen Swing editor pane
 * sized to its preferred size and paints it into an ARGB image. The image is then written into a
 * directory under the web base, and the web-relative location is stored for getImagePath. The file
 * is named after the current time in milliseconds.
 */
package belroria.solution2image;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Html2Image {
	
	String imagePath;
	
	static Logger __logger = Logger.getLogger(Html2Image.class);
	
	public Html2Image(String html) throws Exception {
		// write file to web application directory
		imagePath = convertHtml2Image(html);
	}

	public String getImagePath() {
		return imagePath;
	}
	
	
	private String convertHtml2Image(final String html) throws Exception
	{
		__logger.info("Writing html to image (length=" + html.length() + ")");
		
		BufferedImage image = createImage(html);
		File outputFileName = getImageOutputFile();
		OutputStream os = null;
		try {
			os = new FileOutputStream(outputFileName);
			// ImageIO.write returns false when no registered writer accepts the image for the
			// format, so that case is turned into an exception naming the target file.
			if(!ImageIO.write(image, "gif", os)) {
				throw new BelroRiaException("Could not write image: " + outputFileName);
			}
			// Returns the web location, not the disk path: with a static dir "/s" and file
			// "123.gif" this gives "/s/lwl/solution2image/123.gif".
			return getWebImageLoc() + outputFileName.getName();
		} finally {
			// Runs whether the write succeeded or threw, so the stream is always flushed and
			// closed once it was opened.
			if (os != null) {
				os.flush();
				os.close();
			}
		}
	}

	/** Return webapps directory were images are written
	 */
	private String getWebImageLoc() {
		return BelroRiaProperties.getInstance().getStaticDir() + "/lwl/solution2image/";
	}
	
	private File getImageOutputFile() throws IOException
	{
		// The disk directory is the web base followed by the same path returned to clients, which
		// keeps the returned location and the written file in step.
		String outDirPath = BelroRiaProperties.getInstance().getBelroRiaWebBase() + "/" + getWebImageLoc();
		File fileImageOutDir = new File(outDirPath);
		if(!fileImageOutDir.exists())
			fileImageOutDir.mkdirs();

		// The canonical path resolves the doubled or relative segments that the concatenation
		// above can produce.
		return new File(fileImageOutDir.getCanonicalPath(), System.currentTimeMillis() + ".gif");
	}
	
	private BufferedImage createImage(String html) throws IOException
	{
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);

		MyHTMLEditorKit kit = new MyHTMLEditorKit();
		pane.setEditorKitForContentType("text/html", kit);
		pane.setContentType("text/html");
		pane.setText(html);
		// Sizing the pane to its preferred size lays out the HTML, and the image takes these
		// dimensions; a zero width or height makes the BufferedImage constructor throw
		// IllegalArgumentException.
		pane.setSize(pane.getPreferredSize());

		BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		JPanel container = new JPanel();
		// Painting through a throwaway container lets the pane render without being shown in a
		// window.
		SwingUtilities.paintComponent(g, pane, container, 0, 0, image.getWidth(),
		        image.getHeight());
		g.dispose();

		return image;
	}	
}
