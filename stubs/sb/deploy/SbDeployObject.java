/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.deploy;

/** What the sb server hands to a deploy action; the project uses it only as a parameter type. */
public class SbDeployObject {
}
