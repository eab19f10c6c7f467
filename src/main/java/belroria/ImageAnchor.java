/*
 * Declares an empty class with no fields or methods.
 */
package belroria;

public class ImageAnchor {
	
}
