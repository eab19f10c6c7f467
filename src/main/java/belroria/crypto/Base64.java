package belroria.crypto;

/**
 * Base64 encoding of cookie values and keys, without line breaks.
 */
public class Base64 {

	/** Encode bytes as a single line of Base64 */
	public static String encodeBytes(byte[] source) {
		// Uses the standard alphabet with '=' padding and never inserts line breaks.
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	/** Decode Base64 text; line breaks and other white space are skipped */
	public static byte[] decode(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}
}
