/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.timer;

/** An event of the sb timer; the project uses it only as a parameter type. */
public class TimerEvent {
}
