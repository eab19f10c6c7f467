/* Stand-in for the maker's sb library (not served anywhere): written from its callers in this tree. */
package sb.timer;

import sb.util.SbException;

/** An action the sb timer runs. */
public interface TimerAction {

	void handleEvent(TimerEvent event) throws SbException;
}
