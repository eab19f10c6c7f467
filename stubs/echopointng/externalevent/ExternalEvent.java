/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng.externalevent;

import java.util.Collections;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An external request's URL parameters, as seen by an
 * {@link ExternalEventListener}.
 */
public class ExternalEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Map parameterMap;

    /**
     * @param source the monitor raising the event
     * @param parameterMap parameter name to value; values are
     *        {@code String[]} (as in {@code ServletRequest.getParameterMap()})
     *        or plain Strings. Copied; may be null.
     */
    public ExternalEvent(Object source, Map parameterMap) {
        super(source);
        Map copy = new LinkedHashMap();
        if (parameterMap != null) {
            copy.putAll(parameterMap);
        }
        this.parameterMap = Collections.unmodifiableMap(copy);
    }

    /**
     * @return the first value of the named parameter, or null if absent
     */
    public String getParameter(String name) {
        Object value = parameterMap.get(name);
        if (value == null) {
            return null;
        }
        if (value instanceof String[]) {
            String[] values = (String[]) value;
            return values.length == 0 ? null : values[0];
        }
        return value.toString();
    }

    /**
     * @return all parameters (name to String[] or String), unmodifiable
     */
    public Map getParameterMap() {
        return parameterMap;
    }
}
