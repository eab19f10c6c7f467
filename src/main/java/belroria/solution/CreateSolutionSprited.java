/*
 * Rewrites a solution page's html through SpriteWriter, giving it the web path
 * /help/solutions/<solution path>/<guid>, and saves the result as tutor_steps-sprited.html.
 */
package belroria.solution;

import belroria.ProblemID;
import belroria.sprite.SpriteWriter;

import java.io.File;

import sb.util.SbFile;

class CreateSolutionSprited {

	File fileSprited;
	String html;
	ProblemID pid;
	
	public CreateSolutionSprited(File fileSprited, String html, ProblemID pid) {
		this.fileSprited = fileSprited;
		this.html = html;
		this.pid = pid;
	}
	
	public void createSolutionSpritedHtml() throws Exception {
		String solutionPath = pid.getSolutionPath();
		solutionPath = "/help/solutions/" + solutionPath + "/" + pid.getGUID();
		
		String spritedHtml = new SpriteWriter().processHtml(fileSprited,
				solutionPath, html);
		
		// fileSprited is used as a directory here: the output file is created inside it.
		SbFile file = new SbFile(new File(fileSprited, "tutor_steps-sprited.html"));
		file.setFileContents(spritedHtml);
		file.writeFileOut();		
	}
}
