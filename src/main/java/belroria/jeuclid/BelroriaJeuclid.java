/*
 * Renders a MathML string to a PNG file with the JEuclid library and returns the image path
 * relative to the web base. The collab resource directory is created under the web base first. The
 * file name adds a millisecond timestamp to that directory, for example eq_12345.png inside it.
 * Any exception is printed and then rethrown to the caller.
 */
package belroria.jeuclid;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.StringReader;

import javax.xml.transform.stream.StreamSource;

import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.converter.Converter;
import net.sourceforge.jeuclid.parser.Parser;

import org.w3c.dom.Document;

import sb.util.SbFile;

/**
 * <pre>
 * 
 * This class is used to use the java math equation renderer JEuclid
 * 
 * http://jeuclid.sourceforge.net/
 * </pre>
 */
public class BelroriaJeuclid {

	public static String createBelroriaCollabEquationImage(String mathMl) throws Exception {
	
		try {
			StringReader sr = new StringReader(mathMl);
			Document doc = Parser.getParser().parseStreamSource(new StreamSource(sr));

			String outDir = BelroRiaProperties.getInstance().getCollabResourceDir();

			String baseDir = BelroRiaProperties.getInstance().getBelroRiaWebBase();
			File outDirFile = new File(baseDir, outDir);
			if (!outDirFile.exists()) {
				if (!outDirFile.mkdirs()) {
					throw new Exception("Could not create output directory");
				}
			}

			String fileUrl = BelroRiaProperties.getInstance().getCollabResourceDir() + "/eq_" + System.currentTimeMillis() + ".png";

			LayoutContextImpl impl = new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext());

			// convert returns null when no image could be produced; that case becomes an exception
			// rather than a returned path.
			if (Converter.getInstance().convert(doc, new File(baseDir, fileUrl), "image/png", impl) == null) {
				throw new Exception("Could not create math equation");
			}

			return fileUrl;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public static void main(String as[]) {
		try {
			// Reads MathML from the file named by the first argument, or /temp/test.xml when none
			// is given, and prints the resulting relative path.
			String mathMl = new SbFile(as.length > 0 ? as[0] : "/temp/test.xml").getFileContents().toString("\n");
			System.out.println(BelroriaJeuclid.createBelroriaCollabEquationImage(mathMl));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
