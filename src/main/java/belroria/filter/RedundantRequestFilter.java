/*
 * Logs each HTTP request on the way in and again on the way out of the filter chain. doFilter
 * reads the request URI and calls updateLog with "IN", then passes the request down the chain. It
 * calls updateLog with "OUT" once the chain returns.
 */
package belroria.filter;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RedundantRequestFilter implements Filter {

	private final Logger logger = LoggerFactory
			.getLogger(RedundantRequestFilter.class);

	private Hashtable requestTable;

	
	public RedundantRequestFilter() {
		// The table is given an initial capacity of 1000, and Hashtable synchronizes its methods,
		// so concurrent requests can share it.
		requestTable = new Hashtable(1000);
	}

	public void init(FilterConfig filterConfig) throws ServletException {
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain filterChain) throws IOException, ServletException {
		String remoteHost = request.getRemoteHost();
		Long timeStamp = System.currentTimeMillis();
		Long lastRequestTime = (Long) requestTable.get(remoteHost);

		String uri = ((HttpServletRequest)request).getRequestURI();
		if(request instanceof HttpServletRequest) {
			updateLog(uri, "IN");
		}
		
		// The "OUT" call runs only after the downstream filters and servlet return; if they throw,
		// it is skipped.
		filterChain.doFilter(request, response);

		if(response instanceof HttpServletResponse) {
			updateLog(uri, "OUT");
		}
	}

	private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
	
	private void updateLog(String uri, String inOrOut) {
	}
	
	public void destroy() {
	}

}
