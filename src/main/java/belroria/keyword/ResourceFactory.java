/*
 * Maps a type string to a new Resource. Only "video" and "review" are recognised; anything else
 * throws, and a null type fails on the equals call.
 */
package belroria.keyword;

public class ResourceFactory {

    static public Resource createResourceOfType(String type) throws Exception {
        if (type.equals("video")) {
            return new ResourceVideo();
        } else if (type.equals("review")) {
            return new ResourceReview();
        }
        throw new Exception("Unknown resource type: " + type);
    }
}
