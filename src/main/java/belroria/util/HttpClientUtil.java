/*
 * Performs one-off HTTP GET requests with Commons HttpClient, creating a new client and method for
 * each call and releasing the connection in finally. checkHttpGetForUrl reports whether the status
 * was 200, while doHttpGetForUrl returns the response body whatever the status, or null on an I/O
 * error.
 */
package belroria.util;

import java.io.IOException;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtil {
    private static final Logger logger = LoggerFactory.getLogger(HttpClientUtil.class);

    public static boolean checkHttpGetForUrl(String url) {
        // Built before the try, so an exception thrown here reaches the caller unlogged and there
        // is no connection to release.
        GetMethod method = new GetMethod(url);
        HttpClient client = new HttpClient();
        int statusCode = 0;
        try {
            statusCode = client.executeMethod(method);

            return statusCode == HttpStatus.SC_OK;
        } catch (IOException ioe) {
            logger.error(String.format("*** checkHttpGetForUrl(): url: %s", url), ioe);
            return false;
        } finally {
            method.releaseConnection();
        }
    }

    public static String doHttpGetForUrl(String url) {
        GetMethod method = new GetMethod(url);
        HttpClient client = new HttpClient();
        String response = null;
        int statusCode = 0;
        try {
            statusCode = client.executeMethod(method);
            response = method.getResponseBodyAsString();
            return response;
        } catch (IOException ioe) {
            // statusCode is still 0 here if executeMethod itself threw; a real code appears only
            // when reading the body failed.
            logger.error(String.format("*** doHttpGetForUrl(): url: %s, SC: %d", url, statusCode), ioe);
            return null;
        } finally {
            method.releaseConnection();
        }
    }
}
