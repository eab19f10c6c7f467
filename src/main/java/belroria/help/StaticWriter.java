/*
 * Writes one static HTML file per help resource in HelpManager.allHelpGroups. Each resource is
 * parsed, its Default group is rendered with getHtml, and the result is saved under the static web
 * directory's etc folder. All entries run inside one try block, so the first exception prints a
 * stack trace and stops the remaining entries.
 */
package belroria.help;

import belroria.BelroRiaProperties;

import java.io.File;
import java.util.List;

import sb.util.SbFile;
import sb.util.SbUtilities;

public class StaticWriter {
	public static void main(String[] args) {
		try {
			List<HelpInfo> help = HelpManager.allHelpGroups;

			BelroRiaProperties p = BelroRiaProperties.getInstance();
			// Output root is the home directory plus "/web", the static dir, then "/etc".
			String base = p.getBelroRiaHome() + "/web" + p.getStaticDir()+"/etc";
			System.out.println("Writing static help bubble files");
            for (HelpInfo h : help) {

            	File xmlFile = new File(h.getXmlFile());
            	// Keeps the file name up to its first dot, e.g. "library_help.xml" becomes
            	// "library_help.html".
            	String outputFile = xmlFile.getName().split("\\.")[0]+".html"; // what we're writing to
            	
            	String xml = SbUtilities.getResource(h.getXmlFile());

            	// Passing null makes getGroup match nothing, so this always resolves to the group
            	// named Default.
            	HelpGroup group = HelpManager.parseXML(xml).getGroupOrDefault(null);
            	
            	if(group == null)
            		continue;
            	
            	String helpText = group.getHtml();

            	File fileOut = new File(base, outputFile);
            	// Creates any missing parent directories before the write.
            	fileOut.getParentFile().mkdirs();
            	SbFile sbFile = new SbFile(fileOut);
            	sbFile.setFileContents(helpText);
            	sbFile.writeFileOut();
			}			
			System.out.println("Complete");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
