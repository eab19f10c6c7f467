/*
 * Holds the shared "OK" status string, which is implicitly public static final.
 */
package belroria.collab;

public interface Constants {
	static final String OK = "OK";
}
