/*
 * Records a filled-in survey in the user_survey table and then sends the browser back to the page
 * it came from, handling GET and POST alike. doPost takes the return address from the
 * belroria_startpage cookie, or a fixed page when the cookie is missing, empty or fails
 * isWebAddress. It copies each usable request parameter into a new row, into the column of the
 * same name, and saves that row through a local update handler. It then sets a cookie marking the
 * survey complete and answers with a small page whose script moves to the start page.
 */
package belroria;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.client.data.SbRecordSetUpdateHandlerDefaultImpl;
import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbStringList;

/** BelroRiaSurveyServlet - saves a user survey and sends the user back to the start page
 * 
 */
public class BelroRiaSurveyServlet extends HttpServlet 
{

  public void init()
  {
  }

  /** Handle "GET" request, just passes through to doPost
   **/
  protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException, ServletException
  {
    doPost(req, rsp);
  }
  
  /** process post request -- save the survey answers....
   */
  protected void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
  {
  	try
  	{
  		// find out what page asked us
  		//
  		String sStartPage = "";
  		Cookie[] cookies = request.getCookies();
  		boolean bFound = false;
  		for (int iC = 0; cookies != null && iC < cookies.length; iC++)
  		{
  			Cookie cookie = cookies[iC];
  			if (cookie.getName().equals("belroria_startpage"))
  			{
  				sStartPage = cookie.getValue();
  				bFound = true;
  				break;
  			}
  		}
  		if (sStartPage == null || sStartPage.length() == 0 || ! isWebAddress(sStartPage))
  			// default
  			sStartPage = "http:/staging/home/probind2.jsp?booktitle=stewart99&beta=true";
  		
  		String sDs = BelroRiaProperties.getInstance().getDataSource();
  		DataSource source = DataSourceManager.getInstance().getDataSource(sDs);
  			  		
  		// The query serves to obtain the table's columns. The new row is read back as row 0, which
  		// relies on no stored row having survey_key -1.
  		SbRecordSet rs = source.getSbDBConnection().createRecordSet("","select * from user_survey where survey_key = -1");
  		rs.getColumn("survey_key").setIsKey();
  		SbRecordSetRow row = new SbRecordSetRow(rs);
  		rs.addRow(row);
  		row = rs.getRow(0);
  		row.setColumnValue("startpage", sStartPage);
  		// save all parameters
  		//
  		Enumeration en = request.getParameterNames();
  		while (en.hasMoreElements())
  		{
  			String sName = (String)en.nextElement();
  			String sVal = request.getParameter(sName);
  			
  			try
  			{
  				// Placeholder choices from the form (values starting with "---", "select", "Please
  				// Rate") are skipped, so their columns stay unset.
  				if (sVal != null && ! sVal.startsWith("---") && ! sVal.equals("select") && ! sVal.equals("Please Rate"))
  				{
  					sVal = BelroRiaUtilities.getEscapedText(sVal);
  					// A parameter with no matching column makes setColumnValue throw SbException,
  					// which is ignored so stray form fields do not stop the save.
  					row.setColumnValue(sName, sVal);
  				}
  			}
  			catch (SbException e)
  			{
  				// not in survey for some reason?
  			}
  		}
  		
  		class UpdateHandler extends SbRecordSetUpdateHandlerDefaultImpl 
    	{
    		public UpdateHandler(SbRecordSet rs) throws SbException
    		{
    			super(rs, "user_survey");
    		}
    		/**
    		 * Runs each generated statement through the data source. A failure is logged and
    		 * reported to saveData by returning false.
    		 */
    		public boolean sendToServer(String sQuery)
    		{
    			try
    			{
      			source.getSbDBConnection().createQuery("user_survey", sQuery).executeQuery();
    			}
    			catch (Exception e)
    			{
    				SbLogger.postMessage("Error saving survey", "error", e);
    				return false;
    			}
    			return true;
    		}
    	}
    	rs.saveData(new UpdateHandler(rs));
  		
    	Cookie cookie = new Cookie("belroria_user_survey", "complete");
    	// 60 * 60 * 24 * 28 = 2,419,200 seconds, which is 28 days; the path "/" makes the cookie
    	// visible to the whole site.
    	cookie.setMaxAge(60 * 60 * 24 * 28);
    	cookie.setPath("/");
    	response.addCookie(cookie);
  		
  		// escape the start page so it cannot leave the script string literal
  		String sJsStartPage = sStartPage.replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3C");
  		
  		// Backslashes are doubled before quotes are escaped, so a quote becomes \' and not \\'.
  		// '<' becomes \x3C so the value cannot form a closing script tag.
  		SbStringList sbl = new SbStringList();
  		sbl.addElement("<html>");
  		sbl.addElement("<script>");
  		sbl.addElement("    document.location.href = '" + sJsStartPage + "'");
  		sbl.addElement("</script>");
  		sbl.addElement("</html>");
  		
  		response.setContentType("text/html");
  		response.getWriter().write(sbl.toString("\n"));
  		response.getWriter().flush();
  		
  	}
  	catch (Exception e)
  	{
  		// Any failure is only printed, and no redirect page is written.
  		e.printStackTrace();
  	}
  }

  /** isWebAddress - true if the address is relative or uses http/https
   */
  private static boolean isWebAddress(String sUrl)
  {
  	// Any control character or DEL rejects the address, and so does a leading space.
  	for (int i = 0; i < sUrl.length(); i++)
  	{
  		char c = sUrl.charAt(i);
  		if (c < 0x20 || c == 0x7f || (i == 0 && c == ' '))
  			return false;
  	}
  	int iColon = sUrl.indexOf(':');
  	// With no colon there is no scheme, so the address is taken as relative.
  	if (iColon < 0)
  		return true;
  	for (int i = 0; i < iColon; i++)
  	{
  		char c = sUrl.charAt(i);
  		// A slash, '?' or '#' before the first colon means the colon sits in a path or query, e.g.
  		// "probind2.jsp?t=a:b", so the address is relative.
  		if (c == '/' || c == '?' || c == '#')
  			return true;
  	}
  	// Otherwise the text before the colon is the scheme, compared case-insensitively, so "HTTPS"
  	// passes and "javascript" fails.
  	String sScheme = sUrl.substring(0, iColon).toLowerCase();
  	return sScheme.equals("http") || sScheme.equals("https");
  }
   
}
