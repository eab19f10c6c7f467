/*
 * Command-line entry point that walks the one directory given as its sole argument through a
 * SpriteVisitorManager, which builds sprite CSS and HTML for matching files. Errors, including a
 * wrong argument count, are printed rather than rethrown.
 */
package belroria.sprite;

import belroria.util.visitor.HmFileVisitor;

import java.io.File;

import org.apache.log4j.Logger;

public class CreateSprites implements HmFileVisitor {
	
	static Logger logger = Logger.getLogger(CreateSprites.class);
	
	/** Create sprite CSS and HTML for a directory
	 * 
	 * @param args
	 */
	public static void main(String args[]) {
		try {

			if (args.length != 1)
				throw new Exception("Must provide directory to process");
			
			String dirToProcess = args[0];
			
			logger.info("start");
			new SpriteVisitorManager(new CreateSprites()).processDirectory(new File(dirToProcess));
			logger.info("end");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String processString(String rawIn, int depth) {

		return rawIn;
	}


}
