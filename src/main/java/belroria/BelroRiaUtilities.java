/*
 * Static helpers for the web layer: text escaping for JavaScript and Unicode, GUID cleanup, ZIP
 * extraction and file import, cookie and session lookups, rewriting of src attributes and
 * root-relative paths in HTML, JSON rendering through the sdjson mappers, and calendar arithmetic.
 * The methods keep no state of their own; those that need configuration read BelroRiaProperties or
 * BelroRiaTokenReplacements on each call. The cookie helpers build on each other, with
 * getPropertyOrCookie and getUserNameFromSessionOrCookie resolving through getCookie and
 * getCookieObject.
 */
package belroria;

import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.mapper.helper.impl.ArrayMapper;
import com.sdicons.json.mapper.helper.impl.CollectionMapper;

import belroria.subscriber.PurchasePlan;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.LoggerFactory;

import sb.logger.SbLogger;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class BelroRiaUtilities {

	/**
	 * Does <code>sText</code> contain any markup characters, if it does then the string
	 * is assumed to be HTML of some kind and assumed that it should not be HTML escaped
	 * for transport in JavaScript.
	 * 
	 * @param sText String to check for markup characters
	 * @return <code>true</code> string contains markup
	 */
	static public boolean containsMarkup(String sText) {
		// A null argument throws NullPointerException; only angle brackets count, so text holding
		// just entities such as &amp; is not treated as markup.
		if(sText.indexOf("<") > -1)
			return(true);
		if(sText.indexOf(">") > -1)
			return(true);
		
		return(false);
	}
	
	/**
	 * Removes spaces, question marks and single quotes and turns colons into underscores, so "Ch
	 * 1: Q?" becomes "Ch1_Q".
	 */
	static public String makeGUID(String sRawText) {
		String sGUID = SbUtilities.replaceSubString(sRawText," ","");
		sGUID =  SbUtilities.replaceSubString(sGUID,":","_");	
		sGUID =  SbUtilities.replaceSubString(sGUID,"?","");
		sGUID =  SbUtilities.replaceSubString(sGUID,"\'","");
		return(sGUID);
	}
	
	static public String getUnescapedText(String sText)
	{		
		return StringEscapeUtils.unescapeJavaScript(sText);
	}
	
	static public String getEscapedText(String sText)
	{
		// Carriage returns and line feeds become spaces before escaping, so the result has no
		// line-break escapes and a CR LF pair turns into two spaces.
		sText = SbUtilities.replaceSubString(sText,"\r"," ");
		sText = SbUtilities.replaceSubString(sText,"\n"," ");
		
		String escaped = StringEscapeUtils.escapeJavaScript(sText);
		
		return escaped;
	}

	/*
	 * escape the unicode characters
	 *  
	 * @param str String to escape
	 *           
	 * @param escapeAscii Also convert ASCII characters to escaped 
	 *        unicode
	 */
	public static String escapeUnicodeString(String str, boolean escapeAscii) {
		StringBuffer ostr = new StringBuffer();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			// Printable ASCII from 32 to 126 is copied unless escapeAscii is set; every other char
			// becomes a backslash-u escape with four uppercase hex digits, left-padded with zeros,
			// so 0xE9 gives u00E9 and tab gives u0009, and a character outside the BMP yields two
			// escapes, one per UTF-16 unit.
			if (!escapeAscii && ch >= 32 && ch <= 126) {
				ostr.append(ch);
			}
			// Start Unicode formatting
			else {

				ostr.append("\\u");

				String hex = Integer.toHexString(str.charAt(i) & 0xFFFF);

				for (int j = 0; j < 4 - hex.length(); j++)
					ostr.append("0");

				ostr.append(hex.toUpperCase(Locale.ENGLISH));
			}
			// End Unicode Formatting
		}
		return (new String(ostr));
	}

	// Unzip the given File object fileIn to the directory sBaseDirToUnzip
	static public void unzipFile(File fileIn, String sBaseDirToUnzip) throws BelroRiaException
	{
		try {
			FileInputStream fis = new FileInputStream(fileIn);
			ZipInputStream source = new ZipInputStream(fis);

			ZipEntry theEntry = null;

			int DATA_BLOCK_SIZE = 4 * (1024); // 4KB
			byte data[] = new byte[DATA_BLOCK_SIZE];

			// across each entry of zipped file
			while ((theEntry = source.getNextEntry()) != null) {	
					
				String sName = sBaseDirToUnzip + "/" + theEntry.getName();
				File fileEntry = new File(sName);
				// Each entry path is resolved canonically and must equal the base or lie beneath
				// it, so a name like ../x that climbs out of the target aborts the whole
				// extraction with the IOException wrapped below.
				String sBaseCanonical = new File(sBaseDirToUnzip).getCanonicalPath();
				String sEntryCanonical = fileEntry.getCanonicalPath();
				if (!sEntryCanonical.equals(sBaseCanonical) && !sEntryCanonical.startsWith(sBaseCanonical + File.separator))
					throw new IOException("Entry outside target directory: " + theEntry.getName());
				if (theEntry.isDirectory()) {
					fileEntry.mkdirs();
				} else {
					// Create the folder for the entry
					if (fileEntry.getParent() != null) {
						File dirTarget = new File(fileEntry.getParent());
						dirTarget.mkdirs();
					}
					FileOutputStream fos = new FileOutputStream(sName);
					BufferedOutputStream targetStream = new BufferedOutputStream(fos, DATA_BLOCK_SIZE);
					int byteCount = 0;
					// ZipInputStream.read returns -1 at the end of the current entry, not of the
					// archive, so this loop copies exactly one entry.
					while ((byteCount = source.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
						targetStream.write(data, 0, byteCount);
					}
					targetStream.flush();
					targetStream.close();
				}
			}
			source.close();
		} catch(Exception e) {
			throw new BelroRiaException(e,"Error processing ZIP file: " + e.getMessage());
		}
	} 
	// End unzipFile

	static public String importFile(String sRelativePath) throws BelroRiaException {
		String sFile = null;
		try {
			// The relative path is appended under the configured BelroRiaHome with a forward
			// slash; a failure reports the full path built so far.
			sFile = BelroRiaProperties.getInstance().getBelroRiaHome();
			sFile += "/" + sRelativePath;
			return(new SbFile(sFile).getFileContents().toString("\n"));
		} catch(Exception e) {
			throw new BelroRiaException(e,"Error importing file: " + sFile);
		}
		
	}

	/**
	 * The session attribute memberkey wins; a null or empty value falls back to the userkey
	 * cookie, which is then copied into the session so later calls skip the cookie lookup.
	 */
	public static String getUserNameFromSessionOrCookie(Cookie[] cookies, HttpSession session) {
		String sName = (String)session.getAttribute("memberkey");
		if(sName == null || sName.length() == 0) {
			sName = BelroRiaUtilities.getCookie(cookies,"userkey");
			if(sName != null && sName.length() > 0)
				session.setAttribute("memberkey",sName);
		}
		return(sName);
	}

	public static String getCookie(Cookie cookies[], String sCookieName)
	{

		// Gives an empty string rather than null when there is no cookie array or no matching
		// name.
		if (cookies == null)
			return "";

		String sReturn = "";
		Cookie cookie = BelroRiaUtilities.getCookieObject(cookies, sCookieName);
		if (cookie != null) {
			sReturn = cookie.getValue(); // the value
		}
		return sReturn;
	}

	public static Cookie getCookieObject(Cookie[] cookies, String sCookieName)
	{
		if (cookies != null)
		{
			for (int i = 0; i < cookies.length; i++)
			{
				// Name matching is exact and case-sensitive, and the first cookie with that name
				// wins.
				if (cookies[i].getName().equals(sCookieName))
				{
					return (cookies[i]);
				}
			}
			return null;
		}
		else {
			return null;
		}
	}


	public static String getPropertyOrCookie(String sPropName, HttpServletRequest request) {
		// A non-empty request parameter takes precedence over a cookie of the same name.
		String sVal = request.getParameter(sPropName);
		if(sVal == null || sVal.length() == 0) {
			sVal = getCookie(request.getCookies(),sPropName);
		}
		
		// now URL decode that bad boy.
		try {
			// Decoding applies to both sources, turning + into a space and %XX sequences into
			// UTF-8 characters; a malformed % sequence makes URLDecoder throw
			// IllegalArgumentException, which is not caught here.
			if(sVal != null)
				sVal = URLDecoder.decode(sVal, "UTF-8");
		} catch (UnsupportedEncodingException uee) {
			SbLogger.postMessage(uee);
		}
		return(sVal);
	}

		
	/**
	 * Return String representation of all given cookies
	 */
	public static String getCookiesAsString(Cookie cookies[]) {
		
	   StringBuffer sb = new StringBuffer();
           
       // Each cookie adds name=value and a space, so the result ends with a space; a null array
       // throws NullPointerException.
       for (Cookie c : cookies) {
           sb.append(c.getName() + "=" + c.getValue() + " ");
       }

       return sb.toString();
	}


	/** given html add 'path' to all url references for images and javascript
	 *  unless they start with http or a /  etc
	 */	
	public static String makeAbsolutePaths(final String path, String sXML)
	{
		String sStartOfSrc,sEndOfSrc;
		int iIndexCurrent = 0;
		int iIndexSrc;
		while(sXML != null)
		{
			// iIndexCurrent stays just past the src=" handled last, so text inserted after it is
			// scanned again by the next search; a null sXML is returned as null.
			iIndexSrc = sXML.indexOf("src=\"",iIndexCurrent);
			if(iIndexSrc == -1)
				break;

			sStartOfSrc = sXML.substring(0,iIndexSrc);
			sEndOfSrc = sXML.substring(iIndexSrc+5);
			
			/**
			 * check for references to special characters and
			 * preface them with the special characters image directory
			 */
			boolean found = false;
			try {
				// A source beginning with one of the configured special-character names gets the
				// specialchars image directory and skips the path prefix; if reading that list
				// fails, the error is logged and the source is treated as ordinary.
				Iterator iterator = BelroRiaTokenReplacements.getInstance().getTokenMapManager().getSpecialChars().iterator();
				while(iterator.hasNext()) {
					String specialChar = (String)iterator.next();
					if(sEndOfSrc.startsWith(specialChar)) {
						sXML = sStartOfSrc + "src=\"/images/specialchars/" + sEndOfSrc;
						found = true;
						break;
					}
				}
			} catch (Exception e) {
				BelroRiaLogger.logMessage(e,"Error checking for special chars");
			}
			
			// Root-relative sources and anything starting with http, https included, stay
			// unchanged; with path TEST, src="1" becomes src="TEST/1".
			if(found == false && !(sEndOfSrc.startsWith("/")) && !sEndOfSrc.startsWith("http"))
			{
				sXML = sStartOfSrc + "src=\"" + path + "/" + sEndOfSrc;
			}
			iIndexCurrent = iIndexSrc + 5;
		}

		return(sXML);
	}

	

	/**
	 * Runs the rewrite once for double-quoted and once for single-quoted attribute values.
	 */
	public static String setRelativeDepth(String html, String relative) {
		html = setRelativeDepth('"',html,relative);
		html = setRelativeDepth('\'',html,relative);
		return(html);
	}
	/**
	 * Only values starting, right after the quote, with one of the listed root folders are
	 * rewritten; with relative ../, "/images/a.png" becomes "../images/a.png", and the static dir
	 * loses its first character before the prefix is added, which matches when it starts with a
	 * slash.
	 */
	private static String setRelativeDepth(char delimiter, String html, String relative) {
		String sd = BelroRiaProperties.getInstance().getStaticDir();
		html = SbUtilities.replaceSubString(html,delimiter + "/images/",  delimiter +relative + "images/");
		html = SbUtilities.replaceSubString(html,delimiter + "/pages/",  delimiter +relative + "pages/");
		html = SbUtilities.replaceSubString(html,delimiter + "/styles/",  delimiter + relative + "styles/");
		html = SbUtilities.replaceSubString(html,delimiter + "/js/",  delimiter + relative + "js/");
		html = SbUtilities.replaceSubString(html,delimiter + sd + "/",  delimiter + relative + sd.substring(1) + "/");
		html = SbUtilities.replaceSubString(html,delimiter + "/gt/",  delimiter + relative + "gt/");
		html = SbUtilities.replaceSubString(html,delimiter + "/games/",  delimiter + relative + "games/");
		return html;
	}
	public static String truncate(int len, String v)
	{
		// Keeps the first len-2 characters and appends two dots, so the result is exactly len
		// long: truncate(5, "abcdefg") gives "abc..", and len below 2 throws once truncation is
		// needed.
		if(v.length() > len)
			return(v.substring(0,len-2) + "..");
		else
			return(v);
	}
	
	public static boolean getBoolean(String s)
	{
		// Evaluated as (non-null and equal to yes, ignoring case) or SbUtilities.getBoolean(s), so
		// a null still reaches that helper.
		return(s != null && s.equalsIgnoreCase("yes") || SbUtilities.getBoolean(s));
	}
		
    /*
	 * Returns JSON string from passed array of objects using sdjson mapper
	 */
	@SuppressWarnings("unchecked")
	public static String getJsonFromArray(Object[] changes)
    {
            // Returns null after printing the stack trace when the mapper cannot convert the
            // array.
            CollectionMapper collMapper;
            try
            {
                    collMapper = new CollectionMapper();
                    String jsonStr = collMapper.toJSON(changes).render(true);
                    return jsonStr;
            }
            catch (MapperException ex)
            {
                    ex.printStackTrace();
                    return null;
            }
    }

	/*
	 * Returns JSON string from passed Collection using sdjson mapper
	 */
	@SuppressWarnings("unchecked")
	public static String getJsonFromCollection(Collection coll)
	{
		try
		{
			// The collection is copied into an array and mapped as one; a mapping failure returns
			// null.
			Object[] objs = coll.toArray();
			ArrayMapper collMapper;	
			collMapper = new ArrayMapper();
			String jsonStr = collMapper.toJSON(objs).render(true);
			return jsonStr;			
		}
		catch (MapperException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Determine if the given String is valid JSON
	 */
	public static boolean isValidJson(String json) {
		// Only the first and last characters are checked, without parsing: an object literal
		// passes, while an array such as [1] or a string with surrounding whitespace returns
		// false.
		if (json == null || json.length() == 0) {
			return false;
		}
		if (json.charAt(0) != '{') {
			return false;
		}
		if (json.charAt(json.length() - 1) != '}') {
			return false;
		}

		return true;
	}
	
	/**
	 * Return the <code>Date</code> <code>numDays</code> number of days from now.
	 */
	public static Date getDateNumberOfDaysFromNow(int numDays) {
		try {
			// Adding to DAY_OF_YEAR rolls into later months and years, and a negative count gives
			// a past date; errors are logged under the PurchasePlan logger and yield null.
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.add(GregorianCalendar.DAY_OF_YEAR, numDays);
			return calendar.getTime();
		}
		catch (Exception e) {
			LoggerFactory.getLogger(PurchasePlan.class).info("Error getting date from number of days since now.", e);	
			return null;
		}
	}

	/**
	 * Get the number of days difference between now and given then.  Represents days from now until
	 * a month from now.
	 */
	public static int getNumberOfDaysUntilMonthFromNow(int monthsFromNow) {
		try {			
			Date now = new Date();
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.add(GregorianCalendar.MONTH, monthsFromNow);
					
			// 86,400,000 fits in an int; both instants are cut to whole epoch days before
			// subtracting, so the result counts UTC day boundaries, and one month ahead from
			// mid-month in a 31-day month gives 31.
			long millsInDay = 1000*60*60*24;
			
			int days = (int)((calendar.getTimeInMillis() / millsInDay) - (now.getTime() / millsInDay));
			
			return days;
		}
		catch (Exception e) {
			LoggerFactory.getLogger(PurchasePlan.class).info("Error getting number of days", e);	
			return 0;
		}
	}
}
