package belroria.whiteboard.command;

/** A line drawing command impl.
 * 
 */
public class WhiteBoardCommandLine extends WhiteBoardCommandImplDefault {

	/**
	 * Adds nothing to the default command. The type is kept exactly as passed in.
	 */
	public WhiteBoardCommandLine(String type, String data) {
		super(type, data);
	}
}
