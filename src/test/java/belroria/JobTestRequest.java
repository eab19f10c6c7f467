package belroria;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * A request as the container hands it to a servlet that forwards to a JSP: its servlet path,
 * path info and parameters; it keeps the attributes the servlet sets and the path it forwards to.
 */
public class JobTestRequest implements InvocationHandler {

	/**
	 * After the servlet runs, the test reads these two fields: the attributes it set and the path
	 * it forwarded to.
	 */
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	public String forwardedTo;
	final String servletPath, pathInfo;
	final Map<String, String[]> params = new HashMap<String, String[]>();

	/** @param nameValues parameter names and values, alternating */
	public JobTestRequest(String servletPath, String pathInfo, String... nameValues) {
		this.servletPath = servletPath;
		this.pathInfo = pathInfo;
		// nameValues must have an even length, or the last name throws
		// ArrayIndexOutOfBoundsException. Each name holds one value, and a repeated name keeps the
		// last one.
		for (int i = 0; i < nameValues.length; i += 2)
			params.put(nameValues[i], new String[] { nameValues[i + 1] });
	}

	public HttpServletRequest request() {
		return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, this);
	}

	/**
	 * Methods not matched by name return null. A method with a primitive return type, such as
	 * getContentLength, then throws NullPointerException when the proxy unboxes the result.
	 */
	public Object invoke(Object proxy, Method m, Object[] args) {
		String name = m.getName();
		if (name.equals("getServletPath"))
			return servletPath;
		if (name.equals("getPathInfo"))
			return pathInfo;
		if (name.equals("getParameterMap"))
			return params;
		if (name.equals("getParameter"))
			return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
		if (name.equals("setAttribute"))
			return attributes.put((String) args[0], args[1]);
		if (name.equals("getAttribute"))
			return attributes.get(args[0]);
		if (name.equals("getRequestDispatcher")) {
			final String path = (String) args[0];
			return new RequestDispatcher() {
				// forward only records the path, so no JSP is rendered; include does nothing.
				public void forward(ServletRequest req, ServletResponse res) {
					forwardedTo = path;
				}

				public void include(ServletRequest req, ServletResponse res) {
				}
			};
		}
		return null;
	}
}
