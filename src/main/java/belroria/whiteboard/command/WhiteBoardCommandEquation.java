/*
 * Equation drawing command that passes its type and resource path unchanged to the default
 * implementation.
 */
package belroria.whiteboard.command;

/** A equation drawing command impl.
 * 
 *
 */
public class WhiteBoardCommandEquation  extends WhiteBoardCommandImplDefault {


	public WhiteBoardCommandEquation(String type, String pathToResource) {
		super(type, pathToResource);
	}
	
	
}
