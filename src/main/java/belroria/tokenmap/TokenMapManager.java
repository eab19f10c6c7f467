/*
 * Reads token_map.xml from the configured home directory when constructed and keeps the parsed
 * TokenMapConfig for lookups, so a manager only exists once the file has loaded. Commons Digester
 * rules build one TokenMapEntry per token element and add it to the config. The lookups scan that
 * list and return the html mouse over of the first entry whose name or image matches ignoring
 * case, or null when none does.
 */
package belroria.tokenmap;

import belroria.BelroRiaProperties;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

import sb.util.SbFile;

/** Manage interactions with the token_map.xml file
 * 
 * 
 * <p>Provides the following:</p>
 * <ul>
 * <li>List of dynamic mouse over tokens</li>
 * <li>The mouse over html for a token</li>
 * </ul>
 *
 */
public class TokenMapManager {

	TokenMapConfig _gcMap;
	
	public TokenMapManager() throws Exception {
		readInMapFile();
	}

	public String getMouseOverTextForToken(String token) {
		for (Iterator i = _gcMap.getList().iterator(); i.hasNext();) {
			TokenMapEntry gcme = (TokenMapEntry) i.next();
			if (gcme.getName().equalsIgnoreCase(token)) {
				return gcme._html;
			}
		}
		return null;
	}
	
	public List<String> getSpecialChars() {
	    List<String> list = new ArrayList<String>();
		for (Iterator i = _gcMap.getList().iterator(); i.hasNext();) {
			TokenMapEntry gcme = (TokenMapEntry) i.next();
			list.add(gcme._image);
		}		
		return list;
	}

	public String getMouseOverTextForImage(String image) {
		for (Iterator i = _gcMap.getList().iterator(); i.hasNext();) {
			TokenMapEntry gcme = (TokenMapEntry) i.next();
			if (gcme.getImage().equalsIgnoreCase(image)) {
				return gcme._html;
			}
		}
		return null;

	}

	private void readInMapFile() throws Exception {
        String mapPath = BelroRiaProperties.getInstance().getBelroRiaHome();
        mapPath += "/web/etc/token_map.xml";
        Logger.getLogger(getClass()).info("using mouse over token map '"+mapPath+"'");
		String xml = new SbFile(mapPath).getFileContents().toString("\n");
		_gcMap = parseXML(xml);
	}
	
	public int getMapCount() {
	    return _gcMap.getCount();
	}

	private TokenMapConfig parseXML(String xml) throws SAXException, IOException {
		Digester digester = new Digester();

		digester.setValidating(false);

		digester.addObjectCreate("token_map", "belroria.tokenmap.TokenMapConfig");
		digester.addSetProperties("token_map");

		digester.addObjectCreate("token_map/token",
				"belroria.tokenmap.TokenMapEntry");
		// Attributes of each token element set matching properties, so name and image attributes
		// reach setName and setImage.
		digester.addSetProperties("token_map/token");
		// Each mouseover element calls setMouseOver with its type attribute and its body text; a
		// missing type or "html" stores the html text, and any other type stores the plain text.
		digester.addCallMethod("token_map/token/mouseover", "setMouseOver", 2);
		digester.addCallParam("token_map/token/mouseover", 0, "type");
		digester.addCallParam("token_map/token/mouseover", 1);
		// At the end of each token element the entry is handed to addToken on the config, keeping
		// file order.
		digester.addSetNext("token_map/token", "addToken");

		StringReader sr = new StringReader(xml);

		Object o = digester.parse(sr);
		// fails when the document produced no root object
		o.getClass();
		return (TokenMapConfig) o;
	}
}
