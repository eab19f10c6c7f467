package belroria.solution2image;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.ImageView;

/** HTMLEditorKit whose images load before the page is painted (so an
 *  off-screen rendering holds them), a relative image path being taken
 *  from the folder in the system property PicTest.SystemImagePathKey.
 */
public class MyHTMLEditorKit extends HTMLEditorKit {

	/**
	 * One factory per kit, shared by every document the kit creates.
	 */
	private final ViewFactory factory = new HTMLFactory() {
		public View create(Element elem) {
			// Only image elements get the custom view; everything else uses the standard factory.
			if (elem.getAttributes().getAttribute(javax.swing.text.StyleConstants.NameAttribute) == HTML.Tag.IMG) {
				ImageView view = new ImageView(elem) {
					public URL getImageURL() {
						URL url = super.getImageURL();
						String src = (String) getElement().getAttributes().getAttribute(HTML.Attribute.SRC);
						String dir = System.getProperty(PicTest.SystemImagePathKey);
						// The folder is used only when the standard lookup gives no URL and the
						// property is set.
						if (url == null && src != null && dir != null) {
							try {
								// Backslashes become slashes, so "img\a.gif" resolves to
								// <dir>/img/a.gif.
								url = new File(dir, src.replace('\\', '/')).toURI().toURL();
							} catch (MalformedURLException e) {
								// A path that cannot become a URL shows no image.
								return null;
							}
						}
						return url;
					}
				};
				// Loading synchronously means the image is in the view before the page is painted.
				view.setLoadsSynchronously(true);
				return view;
			}
			return super.create(elem);
		}
	};

	public ViewFactory getViewFactory() {
		return factory;
	}
}
