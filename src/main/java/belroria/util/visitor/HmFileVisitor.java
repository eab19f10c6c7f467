/*
 * Contract for transforming one file's text, given its directory depth.
 */
package belroria.util.visitor;

public interface HmFileVisitor {

    public String processString(String rawIn, int depth);
}
