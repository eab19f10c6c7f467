/*
 * Runs the media tools on the test book that setUp loads before each test, and checks the files
 * they write under the web base or the solution image directory. The tools covered are the
 * solution image, speech, equation images and sprites. Most tests delete the files they create.
 */
package belroria.tools;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.solution2image.Solution2Image;
import belroria.speech.SpeechManager;
import belroria.sprite.CreateSprites;

/** The media tools on the test book: solution image, speech, equation images, sprites. */
public class ToolMediaTest extends TestCase {

	@Override
	protected void setUp() throws Exception {
		ToolTestSupport.loadBook();
	}

	/**
	 * Per-solution directory for book toolqt at 1/1/1, where speech and equation resources are
	 * looked up.
	 */
	static File solutionDir(String pid) {
		return new File(BelroRiaProperties.getInstance().getSoulutionImageDir(), "toolqt/1/1/1/" + pid);
	}

	public void testSolutionIsWrittenAsImage() throws Exception {
		String path = new Solution2Image(ToolTestSupport.PID3).getImagePath();
		// The returned path is relative to the web base, and the image is deleted in finally
		// whether or not the checks pass.
		File gif = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + path);
		try {
			BufferedImage image = ImageIO.read(gif);
			assertTrue(path, path.startsWith("/static/lwl/solution2image/") && image.getHeight() > 20);
		} finally {
			gif.delete();
		}
		try {
			// An unknown problem id must make the constructor throw BelroRiaException; the empty
			// catch is the passing path.
			new Solution2Image("toolqt_9_9_9_9_99");
			fail("no such solution");
		} catch (BelroRiaException e) {
		}
	}

	public void testSpeechIsWrittenForTheStatementAndEachStep() throws Exception {
		// The voice directory is set before SpeechManager is used so a voice is available.
		System.setProperty("freetts.voices", "com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory");
		File dir = solutionDir(ToolTestSupport.PID1);
		// step_1.wav is deleted first, so its size check proves it was written again. step_0
		// covers the statement, and a missing step_9 shows no file past the existing steps.
		new File(dir, "step_1.wav").delete();
		SpeechManager.getInstance().writeSpeechFilesForText(ToolTestSupport.BOOK);
		assertTrue(new File(dir, "step_0.wav").length() > 1000);
		assertTrue(new File(dir, "step_1.wav").length() > 1000);
		assertFalse(new File(dir, "step_9.wav").exists());
	}

	public void testEquationImagesOfSolutionsAndCollab() throws Exception {
		File eq1 = new File(solutionDir(ToolTestSupport.PID3), "resources/eq1.png");
		assertTrue(ImageIO.read(eq1).getWidth() > 0);
		File dir = ToolTestSupport.tempDir("jeuclid");
		FileUtils.writeStringToFile(new File(dir, "eq.xml"), "<math><mfrac><mn>1</mn><mi>x</mi></mfrac></math>", "UTF-8");
		FileUtils.writeStringToFile(new File(dir, "bad.xml"), "<math><mfrac>", "UTF-8");
		// The trimmed output of the tool is taken as a web path under /static/collab/.
		String out = ToolTestSupport.tool(dir, null, "belroria.jeuclid.BelroriaJeuclid", "eq.xml").trim();
		File png = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase() + out);
		try {
			assertTrue(out, out.startsWith("/static/collab/eq_") && ImageIO.read(png).getWidth() > 0);
		} finally {
			png.delete();
		}
		// Malformed MathML is expected to surface a SAXParseException in the tool's output.
		assertTrue(ToolTestSupport.tool(dir, null, "belroria.jeuclid.BelroriaJeuclid", "bad.xml").contains("SAXParseException"));
	}

	public void testSpritesOfAStaticSolutionPage() throws Exception {
		File dir = new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "static/toolqt/sprite");
		FileUtils.deleteDirectory(dir);
		dir.mkdirs();
		// The images are 20x15 and 30x10, and the expected sprite height of 25 is 15 + 10, the two
		// images stacked vertically.
		ImageIO.write(new BufferedImage(20, 15, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "a.gif"));
		ImageIO.write(new BufferedImage(30, 10, BufferedImage.TYPE_INT_RGB), "gif", new File(dir, "b.gif"));
		FileUtils.writeStringToFile(new File(dir, "tutor_steps_2.html"),
				"<h2>Step 1</h2><div><img src=\"/static/toolqt/sprite/a.gif\"><img src=\"/static/toolqt/sprite/b.gif\"></div><p>the end</p>", "UTF-8");
		CreateSprites.main(new String[] { dir.getPath() });
		assertEquals(25, ImageIO.read(new File(dir, "tutor-sprite.png")).getHeight());
		assertTrue(FileUtils.readFileToString(new File(dir, "tutor-sprite.css"), "UTF-8").contains("#b{"));
		String html = FileUtils.readFileToString(new File(dir, "tutor_steps-processed.html"), "UTF-8");
		// The directory is removed before the final assertion, so a failure does not leave it
		// behind.
		FileUtils.deleteDirectory(dir);
		assertTrue(html, html.contains("Step 1") && html.contains("id=\"a\"") && html.contains("the end"));
	}
}
