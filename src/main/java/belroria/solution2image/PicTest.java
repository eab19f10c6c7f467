/*
 * A small Swing demo panel that sets a system property to an absolute "system" path and then loads
 * a fixed HTML snippet holding one image reference into an editor pane. It reads the snippet
 * through MyHTMLEditorKit and shows the result in a 200 by 100 frame from main.
 */
package belroria.solution2image;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.File;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.text.Document;

public class PicTest extends JPanel { 

	public PicTest() {
		// The property is set before the kit and document are created, so it is already in place
		// when the HTML is read.
		setSystemImagePath( SystemImagePath);
		setLayout( new BorderLayout());
		JEP = new JEditorPane();
		MyHTMLEditorKit kit = new MyHTMLEditorKit() ;
		JEP.setEditorKit( kit);
		JEP.setEditorKit( kit);
		Document document = JEP.getDocument();
		StringReader reader = new StringReader( HTMLTxt);
		try {
			// Reads the HTML straight into the pane's document at offset 0; a failure is only
			// printed, and the panel still shows whatever was loaded.
			kit.read( reader, document, 0);
		} catch( Exception exception) {
			exception.printStackTrace();
		}
		add( "Center", JEP);
	}
	
	public void setSystemImagePath( String path) {
		System.setProperty( SystemImagePathKey, path);
	}

	public static final void main( String[] args) {
		JFrame jframe = new JFrame();
		jframe.getContentPane().add( new PicTest());
    	jframe.setSize( new Dimension( 200, 100));
		jframe.show();
	}
	
	public static final String ApplicationImagePath = new File("application").getAbsolutePath();

	public static final String SystemImagePathKey = "system.image.path.key";
	private static final String SystemImagePath = new File( "system").getAbsolutePath();

	/**
	 * The image source is relative and uses a backslash separator.
	 */
	String HTMLTxt = "<html><img src=\"images\\jw.gif\"></html>";
	JEditorPane JEP = null;
}
