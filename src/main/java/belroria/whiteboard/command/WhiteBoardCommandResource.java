/*
 * Resource drawing command that keeps a resource id as its data.
 */
package belroria.whiteboard.command;

/** A resource drawing command impl.
 * 
 *
 */
public class WhiteBoardCommandResource  extends WhiteBoardCommandImplDefault {

	public WhiteBoardCommandResource(String type, String resourceId) {
		super(type, resourceId);
	}
	
	@Override
	public String toString() {
		// For example, type "resource" with id "42" gives
		// "resource:/collab/whiteboard?resource_id=42".
		return getType() + ":"+"/collab/whiteboard?resource_id=" + getData();
	}
}
