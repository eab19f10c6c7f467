/*
 * Crawls a site from a start URL and counts reachable and broken links. main builds a Spider
 * around this reporter, seeds it with one URL and, once begin returns, prints the tallies. For
 * each link found, spiderFoundURL records the page it came from, probes the link, logs bad ones,
 * and returns true only for reachable links on the same host as that page.
 */
package belroria.util.linkcheck;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class CheckBelroria implements ISpiderReportable
{
	static String TEST_URL = "http://linkcheck.example:8180/belroria_textbook/static/gc/section_1_1.html";
	
	public static void main(String args[])
	{
		try
		{
			String urlToCheck = TEST_URL;
			
			// An optional first argument replaces the built-in start URL.
			if(args.length > 0)
				urlToCheck = args[0];
			
			CheckBelroria ch = new CheckBelroria();
			Spider spider = new Spider(ch);
			spider.clear();
			spider.addURL(new URL(urlToCheck));
			System.err.println("link checking: " + urlToCheck);
			spider.begin();
			System.err.println("link check complete: bad=" + ch.badLinksCount + ", good=" + ch.goodLinksCount);
		}
		catch(MalformedURLException e)
		{
			e.printStackTrace();
		}
	}

	protected URL base;
	protected int badLinksCount = 0;
	protected int goodLinksCount = 0;
	
	public boolean spiderFoundURL(URL base, URL url)
	{
		// checkLink reads base, so it must be set before the probe.
		this.base = base;
		// Any URL whose text contains javascript, such as javascript:void(0), is skipped and
		// counted neither good nor bad.
		if(url.toString().indexOf("javascript") > -1)
			return false;
		
		
		if(checkLink(url) == false)
		{
			System.err.println(url + "(on page " + base + ")\n");
			badLinksCount ++;
			return false;
		}
		else
		{
			goodLinksCount ++;
			if(url.getHost().equalsIgnoreCase(base.getHost()) == false)
				return false;
		}
		return true;
	}

	public void spiderURLError( URL url )
	{
		System.err.println("ERROR: " + url);
	}

	public void spiderFoundEMail(String url)
	{
		
	}

    protected boolean checkLink( URL url )
    {
        try
        {
            URLConnection connection = url.openConnection();
            connection.connect();
			// pages of the crawled host are read by the spider, which reports those it cannot read
			if(!url.getHost().equalsIgnoreCase(base.getHost()) && connection instanceof HttpURLConnection
					&& ((HttpURLConnection) connection).getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST)
				return false;
			return true;
        }
        catch ( IOException e )
        {
            return false;
        }
    }
}
