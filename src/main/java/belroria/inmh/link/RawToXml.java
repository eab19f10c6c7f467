/*
 * Prints help-reference-link XML fragments built from a tab-separated file, links.txt, in the temp
 * directory. For each line, tokens 1 and 2 give the file and a comma-separated key list. Both go
 * into a map that is rendered through the HelpReferenceLink Velocity template, and each rendered
 * fragment is written to standard output.
 */
package belroria.inmh.link;

import belroria.BelroRiaProperties;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.HashMap;
import java.util.Map;

import sb.util.SbFile;
import sb.util.SbUtilities;

public class RawToXml {

	public static void main(String[] args) {
		try {
			SbFile sbFile = new SbFile(BelroRiaProperties.getInstance().getTempDirectory() + "/links.txt");
			String data[] = sbFile.readFileIn().getArray();

			SbFile template = new SbFile(BelroRiaProperties.getInstance().getBelroRiaHome() + "/src/main/resources/belroria/inmh/link/HelpReferenceLink.vm");
			String xml  = template.readFileIn().toString("\n");

			for(String line:data) {
				String file = SbUtilities.getToken(line,1,"\t");
				// Example: the key field "12,34" becomes {"12","34"} and is handed to the template
				// as keys.
				String keys[] = SbUtilities.getToken(line,2,"\t").split(",");
				
				Map map = new HashMap();
				map.put("file", file);
				map.put("keys", keys);
				String xmlOut = VelocityTemplateFromStringManager.getInstance().processTemplate(xml,map);			
				System.out.println(xmlOut);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

}
