/*
 * Callbacks a crawler uses to report links, unreadable URLs and e-mail addresses.
 */
package belroria.util.linkcheck;

import java.net.URL;

interface ISpiderReportable
{
	public boolean	spiderFoundURL(URL base, URL url);
	
	public void		spiderURLError( URL url );
	
	public void		spiderFoundEMail( String email );
}
