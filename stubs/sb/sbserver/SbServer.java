/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.sbserver;

/** The maker's own sb server: a host program that is not part of this tree. */
public class SbServer {

	/** Says that the sb server is not available here (args as given, e.g. -serverdir=..., -port=...). */
	public static void main(String[] args) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; args != null && i < args.length; i++)
			sb.append(' ').append(args[i]);
		System.err.println("sb.sbserver.SbServer: the maker's sb server is not available here; not started ("
				+ (sb.length() == 0 ? "no arguments" : "arguments:" + sb) + ")");
	}
}
