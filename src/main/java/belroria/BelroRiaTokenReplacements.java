/*
 * Turns custom belroria markup in solution text into HTML: token tags become special-character
 * images or entities, and flash tags become an embedded Flash object plus a hidden JSON-like
 * widget definition. One shared instance, created lazily by getInstance, loads the token map from
 * the belroria home directory and the image directory and alignment from properties, and registers
 * itself with the flusher. doReplacements hands text to doReplacementsAux, which runs token
 * replacement before flash replacement and may append a placeholder widget div. flush drops the
 * map, manager and instance, so the next call rebuilds everything from the files.
 */
package belroria;

import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.solution.BelroRiaToken;
import belroria.solution.SolutionResources;
import belroria.tokenmap.TokenMapManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sb.util.SbFile;
import sb.util.SbMessage;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/**
 * Manage BelroRia Token replacements
 * 
 * <br>
 * Replaces something like:<br>
 * &lt;belroria:token="tiPlus" align="middle"/&gt;
 * 
 * 
 */
public class BelroRiaTokenReplacements implements Flushable {
	private static BelroRiaTokenReplacements __instance;
	/**
	 * Token name to token, filled by buildTokenMap and emptied by flush.
	 */
	Map<String, BelroRiaToken> _mapTokens;
	String _sSpecialCharImageDir;
	String _sImageAlign;
    TokenMapManager _moManager;

    /**
     * Shared counter that gives each generated image a distinct id; flush never resets it, so ids
     * keep counting across instances.
     */
    static int __imageId;

	/**
	 * Synchronized so concurrent first calls build just one instance; after flush has cleared the
	 * old one, the next call builds a new one.
	 */
	static public synchronized BelroRiaTokenReplacements getInstance()
			throws BelroRiaException {
		if (__instance == null) {
			__instance = new BelroRiaTokenReplacements();
		}
		return __instance;
	}
	
	static public String doReplacements(SolutionResources sresources, String sText) throws BelroRiaException  {
	    return getInstance().doReplacementsAux(sresources,sText);
	}
	
	private BelroRiaTokenReplacements() throws BelroRiaException {
        
	    try {
	        // The manager must exist before buildTokenMap runs, because that method asks it for
	        // each token's mouse-over text.
	        _moManager =  new TokenMapManager();
	    } catch (Exception e) {
	        throw new BelroRiaException(e, "Error building mouse over map");
	    }
	    
		_mapTokens = buildTokenMap();
		_sSpecialCharImageDir = BelroRiaProperties.getInstance().getProperty(
				"specialchar_image_dir", "/images/specialchars");
		_sImageAlign = BelroRiaProperties.getInstance().getProperty(
				"specialchar_image_align", "baseline");
		// Registration lets the flusher call flush to discard this instance and its cached map.
		BelroriaFlusher.getInstance().addFlushable(this);		
	}

	
	
	/**
	 * Token tags are replaced first, then flash tags. Any exception, such as a
	 * NullPointerException on null text or a non-numeric width, is logged, and the text is
	 * returned as it stood when the failure happened.
	 */
	public String doReplacementsAux(SolutionResources sresources, String sText) throws BelroRiaException {
        try {
            if (sText.indexOf("<belroria:token") > -1)
                sText = replaceTokens(sresources, sText);
            if (sText.indexOf("<belroria:flash") > -1) {
                return replaceFlash(sresources,sText);
            } else if((sText.indexOf("problemstatement") >-1 || sText.indexOf("problem_statement") > -1) &&  sText.indexOf("question_stepunit") == -1)  {
                /**
                 * Problem statements without a flash widget get an unused placeholder widget div.
                 */
                if (sText.indexOf("hm_flash_widget") == -1) {
                    // Added only when no widget div is present yet, so a second pass over the same
                    // text does not append another one.
                    sText += "<div id='hm_flash_widget' class='not_used'>&nbsp;</div>";
                }
            }
        } catch (Exception e) {
            SbMessage.println(e, "Error doing replacements");
        }
        return sText;
	}
	

	

	/**
	 * Replace tokens in a string of text using a map of BelroRiaToken object indexed by token name
	 * 
	 * @param sText
	 * @return the text with all tokens replaced
	 * @throws BelroRiaException
	 */
	private String replaceTokens(SolutionResources resources, String sText)
			throws BelroRiaException {
	

		if (_mapTokens == null || sText == null)
			return sText;

		String sNewString = "";

		String sTokVal = "";
		String sTok = "";

		String sDelimiterHead = "<belroria:token=";
		String sDelimiterTail = "/>";

		sNewString = sText;
		int iPlace = 0;

		// Each pass replaces the first remaining tag. iPlace stays at zero because every branch
		// below sets a non-null value, so each search restarts at the beginning and the loop ends
		// once no opening delimiter is left.
		while (true) {

			int iLeft = sNewString.indexOf(sDelimiterHead, iPlace);

			if (iLeft == -1)
				break;

			// An opening tag with no later '/>' aborts the whole call with an exception.
			int iRight = sNewString.indexOf("/>", iLeft + 1);
			if (iRight == -1) {
				throw new BelroRiaException(
						"replaceTokens: end token not found");
			}

			iLeft += sDelimiterHead.length();

			sTok = sNewString.substring(iLeft, iRight);

			// For '<belroria:token=tiFrac align=middle/>' the tag body is 'tiFrac align=middle',
			// which gives the name 'tiFrac' and the second field 'align=middle'.
			String[] fields = sTok.split(" ");
			sTok = fields[0];
			String align = null;
			// if there is align="center", etc. pick it up
			if(fields.length > 1) {
				align = SbUtilities.getToken(fields[1], 2, "=");
			}
			if(align == null || align.length() == 0) {
				align = _sImageAlign;
			}
			
			sTokVal = null;
			
			// The counter advances for every tag found, including unknown tokens that produce no
			// image.
			String imageId = "token_" + (__imageId++);
            
			// SPECIAL CASE for nonBreakingSpace
			BelroRiaToken token = _mapTokens.get(sTok);
            // A mapped token becomes an img tag under the special-character image directory;
            // nonbreakSpace is checked only when the map has no entry of that name.
            if (token != null) {
               
                String mouseOverAttribute = "";
                // Tokens with mouse-over text get handlers that pass the image id and the token's
                // key to the parent frame, and the token is recorded in the resources through
                // needMouseOver.
                if(token._mouseOver != null) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(" onMouseOut='return parent.doMouseOut()'");
                    sb.append(" onMouseOver='return parent.doMouseOver(\"");
                    sb.append(imageId).append("\",").append(token._mouseOverKey);
                    sb.append(")'");
                    mouseOverAttribute = sb.toString();
                    resources.needMouseOver(token);
                }
                StringBuilder sb = new StringBuilder();
                sb.append("<img id='").append(imageId);
                sb.append("' class='").append(token._cssClass).append("'");  // add css class
                sb.append(" src='").append(_sSpecialCharImageDir).append("/");
                sb.append(token._sGifFile).append("' ").append(mouseOverAttribute).append(">");
                
                sTokVal = sb.toString();
                
			} else if (sTok.equalsIgnoreCase("nonbreakSpace")) {
				sTokVal = "&nbsp;";
			} else {
				SbMessage.println("Unknown token: " + sTok);
				// Unknown tokens are logged and removed from the text.
				sTokVal = "";
			}

			if (sTokVal != null) {
				// iLeft was moved past the opening delimiter, so subtracting its length gives back
				// the start of the tag.
				String sLeft = sNewString.substring(0, iLeft - sDelimiterHead.length());
				String sRight = sNewString.substring(iRight + sDelimiterTail.length());

				sNewString = sLeft + sTokVal + sRight;

			} else {
				iPlace = iRight + sDelimiterTail.length();
			}

		}

		return sNewString;
	}

	/**
	 * Convert Flash components <belroria:flash> tags
	 * 
	 * @param sText
	 * @return the text with all flash tags converted
	 * @throws BelroRiaException
	 */
	private String replaceFlash(SolutionResources resources, String sText)
			throws BelroRiaException {
	

		String sNewString = "";

		String sTokVal = "";
		String sTok = "";

		String sDelimiterHead = "<belroria:flash src=";
		String sDelimiterTail = "/>";

		sNewString = sText;
		int iPlace = 0;

		while (true) {

			int iLeft = sNewString.indexOf(sDelimiterHead, iPlace);

			if (iLeft == -1)
				break;

			int iRight = sNewString.indexOf("/>", iLeft + 1);
			if (iRight == -1) {
				throw new BelroRiaException(
						"replaceTokens: end token not found");
			}

			iLeft += sDelimiterHead.length();

			sTok = sNewString.substring(iLeft, iRight);
			// Newlines are stripped so a src split across lines still yields one path and query.
			sTok = sTok.replace("\n", "");
			
			// <belroria:flash src=/images/flash/input_widgets/input_comp.swf?type=text&value=abc&id=test/>
			// "input_comp.swf?id=test&value=abc123&type=text&width=300&height=75"
			String fileName;
			String paramJson;
			List<String> flashParams = null;
			
			// parts
			// inputId=inputWidget1&inputValue=3x + 5x +2&type=poly
			String[] pieces = sTok.split("\\?");
			fileName = pieces[0];
			paramJson = "";
			// Only a src with a query string produces a definition. For 'w.swf?id=a&value=3' it
			// becomes {"file":"w.swf", "id":"a", "value":"3"}; without a query, paramJson stays
			// empty.
			if (pieces.length > 1) {
				flashParams = Arrays.asList(pieces[1].split("&"));
				paramJson += "\"file\":\"" + fileName + "\"";
				for (String param : flashParams) {
					int pos = param.indexOf("=");
					String n = param.substring(0,pos);
					String v = param.substring(pos+1);
					if (paramJson.length() > 0) {
						paramJson += ", ";
					}
					paramJson += "\"" + n + "\":" + "\"" + v + "\"";
				}
				paramJson = "{" + paramJson + "}";
			}
			
			int w = 200;
			int h = 100;
			// The whole src is parsed, so the first pair's name includes the path and '?' and
			// width or height are found only when they are not the first parameter. In the test,
			// width=333&height=111 sets w=333 and h=111; otherwise the size is 200 by 100.
			Map<String,String> args = readQueryString(sTok);
			if (args.containsKey("width")) {
				w = Integer.parseInt(args.get("width"));
			}
			if (args.containsKey("height")) {
				h = Integer.parseInt(args.get("height"));
			}
			
			
			sTokVal = "<div id='hm_flash_widget'> <div id='hm_flash_widget_def' style='display:none'>"
			    + paramJson
			    + "</div>"
                + "</div>";
            
			
			// Hidden container with an outer object tag and an inner one for non-IE browsers
			// behind conditional comments, followed by a bordered copy of the definition.
			String sTokVal2 =
				"<div style='display: none' id='hm_flash_object'>" + 
				
				"<object classid='clsid:D27CDB6E-AE6D-11cf-96B8-444553540000' "
				   + "width='"+ w + "' height='" + h + "'> " +
				"<param name='movie' value='" + sTok + "' /> " +
				"<!--[if !IE]>--> " +
				"<object type='application/x-shockwave-flash' data='" + sTok + "' " + "width='" + w + "' height='" + h + "'> " +
				"<!--<![endif]--> " +
				"<p>The Flash component '" + sTok + "' could not be loaded, please tell your Catchup Math administrator.</p> " +
				"<!--[if !IE]>--> " +
				" </object> " +
				" <!--<![endif]--> " +
			" </object> " +

				"<div style='border:1px solid red;'>" + paramJson + "</div>" +
				"</div>"
			; 
			
			String sLeft = sNewString.substring(0, iLeft - sDelimiterHead.length());
			String sRight = sNewString.substring(iRight + sDelimiterTail.length());

			// The Flash object goes before the widget div, and the tag is removed, so the next
			// search moves on to a later tag.
			sNewString = sLeft
			    + sTokVal2
			    + sTokVal 
			    + sRight;

		}

		return sNewString;
	}

	/**
	 * Builds widget HTML from a JSON definition through FlashWidgetInfo; any failure prints the
	 * stack trace and yields an empty string.
	 */
	private String getFlashWidgetHtml(String jsonDef) {
		try {
			FlashWidgetInfo fwi = FlashWidgetInfo.fromJson(jsonDef);
			return fwi.getWidgetHtml();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	
	/**
	 * Splits pairs on '&', then on '='. A piece with no '=', or with more than one, is skipped,
	 * and a repeated name keeps its last value.
	 */
	private Map<String, String> readQueryString(String url) {
		Map<String, String> map = new HashMap<String, String>();
		String[] params = url.split("&");
		for (String param : params) {
			String[] arg = param.split("=");
			if (arg.length == 2) {
				map.put(arg[0], arg[1]);
			}
		}
		return map;
	}

	
	/**
	 * Read token replacement list.
	 * 
	 * @return map of tokens indexed by token name
	 * @throws BelroRiaException
	 */
	private Map<String, BelroRiaToken> buildTokenMap() throws BelroRiaException {
		try {
			Map<String, BelroRiaToken> map = new HashMap<String, BelroRiaToken>();
			SbUtilities.getImageClassLoader();

			String xf = BelroRiaProperties.getInstance().getBelroRiaHome();
			xf += "/web/etc/token.map";
			Logger.getLogger(getClass()).info(
					"loading base token map: '" + xf + "'");

			String stokenmap = new SbFile(xf).getFileContents().toString("\n");
			SbStringList sblList = new SbStringList();
			sblList.addElements(stokenmap, "\n");

			int iTokKey = 0;
			while (sblList.isMore()) {
				String sTokens = sblList.getNext();

				// Blank lines and lines starting with '#' are skipped. The other lines hold
				// colon-separated symbol, value, token name, image file and an optional CSS class,
				// which defaults to 'text-bottom' when blank.
				if (sTokens.length() > 0 && sTokens.charAt(0) != '#') {
					String sSymbol = SbUtilities.getToken(sTokens, 1, ":");
					String sValue = SbUtilities.getToken(sTokens, 2, ":");
					String sToken = SbUtilities.getToken(sTokens, 3, ":");
					String sGifFile = SbUtilities.getToken(sTokens, 4, ":");
					String cssClass = SbUtilities.getToken(sTokens, 5, ":");
					cssClass = cssClass==null || cssClass.trim().length() == 0?"text-bottom":cssClass;

                    String mouseOver = _moManager.getMouseOverTextForToken(sToken);
					
					// Keys run from 0 in file order. A later line with the same token name
					// replaces the earlier entry, but the counter still advances.
					String key = Integer.toString(iTokKey++);
					
					BelroRiaToken token = new BelroRiaToken(key,sToken, sSymbol, sValue, sGifFile, mouseOver, cssClass);
					map.put(sToken, token);
				}

			}

			return map;
		} catch (Exception e) {
			// Any read or parse failure surfaces as a BelroRiaException, so the constructor and
			// getInstance fail as well.
			throw new BelroRiaException(e,
					"Error building map of token replacements");
		}
	}

	public static void main(String[] args) {
		try {

			// The image class loader is set before the first getInstance call builds the token
			// map.
			SbUtilities.setImageClassLoader(ImageAnchor.class);
			SolutionResources sr = new SolutionResources();
			
			String s = BelroRiaTokenReplacements.doReplacements(sr,
					 "This is a test <belroria:token=tiFrac align=middle/> And so is this");

			SbMessage.println(s);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
    public TokenMapManager getTokenMapManager() {
        // Null once flush has run.
        return _moManager;
    }

    @Override
    public void flush() {
    	// Clearing __instance makes the next getInstance build a new replacer that rereads the
    	// token map and properties.
    	_mapTokens.clear();
    	_moManager = null;
    	__instance = null;
    }	
}
