/*
 * Builds an image of one solution, found by its id. It renders the solution statement through the
 * image template to HTML and rewrites the image references to absolute URLs on the configured
 * server. It then passes the HTML to Html2Image and keeps the returned web path. main prints "pid:
 * path" for each argument.
 */
package belroria.solution2image;

import belroria.BelroRiaProperties;
import belroria.SolutionManager;
import belroria.solution.Solution;
import belroria.solution.SolutionPostProcess;

import org.apache.log4j.Logger;

public class Solution2Image {

	Logger __logger = Logger.getLogger(Solution2Image.class);
	String imagePath;
	
	public Solution2Image(String pid) throws Exception {

		__logger.info("Creating image for solution: " + pid);
		Solution sol = SolutionManager.getSolution(pid);
		
		SolutionPostProcess postProcessor = new SolutionPostProcess();
		
		// Base URL is http plus the ServerName property, falling back to "server.example" when it
		// is not set.
		String imageBaseUrl = "http://" + BelroRiaProperties
				.getInstance().getProperty("ServerName", "server.example");
		String imageDir = imageBaseUrl + sol.getSolutionImagesURI();
		
		String solutionHtml = Solution.getProcessedHTML(pid, "template_image", "/web/tutor/solution_image.html",sol.getStatement(), false);

		// Image references are rewritten using imageDir as their absolute prefix before rendering.
		solutionHtml = postProcessor.processHTML_SolutionImagesAbsolute(solutionHtml, imageDir, null);
		imagePath = new Html2Image(solutionHtml).getImagePath();
		__logger.info("image created: " + imagePath);
	}
	
	public String getImagePath() {
		return imagePath;
	}

	public static void main(String[] args) throws Exception {
		for (String pid : args)
			System.out.println(pid + ": " + new Solution2Image(pid).getImagePath());
	}
}
