/*
 * Servlet filter that writes one log line as a request enters the chain and another after the rest
 * of the chain returns. Each line holds a timestamp, the current thread id, the request URI, an IN
 * or OUT marker and the thread pool report for the configured port. init must run before doFilter
 * so that portNumber is set when updateLog reads it.
 */
package belroria.filter;

import belroria.system.SystemCheck;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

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

/** Filter that logs each request along with thread pool info
 * 
 */
public class ThreadPoolLoggingFilter implements Filter {
    
    private int portNumber;
    private final Logger logger = LoggerFactory.getLogger(ThreadPoolLoggingFilter.class);
    
    public ThreadPoolLoggingFilter() {
    }    

    public void init(FilterConfig filterConfig) throws ServletException {
    	// The portNumber init parameter must be present and numeric, otherwise parseInt throws
    	// NumberFormatException and init fails.
    	portNumber = Integer.parseInt(filterConfig.getInitParameter("portNumber"));
    }

    public void doFilter(ServletRequest request, ServletResponse response, 
            FilterChain filterChain) throws java.io.IOException, ServletException {
    	
        String uri = ((HttpServletRequest)request).getRequestURI();
        // request
        if (request instanceof HttpServletRequest) {
            updateLog(uri, "IN");
        }
        
        // make sure request goes through before logging response
        filterChain.doFilter(request, response);

        // response
        if (response instanceof HttpServletResponse) {
            // This runs only after the downstream chain has returned, so the OUT line shows pool
            // state once the request has been handled.
            updateLog(uri, "OUT");
        }
    }

    public void destroy() {
    }

    /**
     * One formatter shared by every instance, giving a 24-hour timestamp followed by the time
     * zone.
     */
    private static final SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z"); 
    
    private void updateLog(String uri, String inOrOut) {
        Long threadId = Thread.currentThread().getId();
        // Line separators in the pool report become spaces, so each entry stays on a single log
        // line.
        String tpInfo = SystemCheck.getThreadPoolInfo(portNumber).replaceAll(SystemCheck.LINE_SEP, " ");
        logger.info(String.format("%s doFilter(): threadId: %d, requestURI: %s, [%s], %s", 
        		fmt.format(new Date()).toString(),threadId, uri, inOrOut, tpInfo));
    }
    
    
}
