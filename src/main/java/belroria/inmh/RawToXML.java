/*
 * Converts a text file of blank-line-separated blocks into an XML index. The first line of each
 * block becomes the range attribute of a help-reference element, prefixed with the fixed book
 * code. Each further line becomes a help-item whose title is the line and whose file name is the
 * line lowercased, with spaces turned to underscores and ".html" added. The document is
 * pretty-printed to index.inmh under the home directory.
 */
package belroria.inmh;

import belroria.BelroRiaProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import sb.util.SbFile;
import sb.util.SbUtilities;

public class RawToXML {
    public static void main(String args[]) {
        try {

            String book = "brown97";
            String f = BelroRiaProperties.getInstance().getBelroRiaHome() + "/inmh/raw.txt";
            
            String out = BelroRiaProperties.getInstance().getBelroRiaHome() + "/inmh/index.inmh";
            
            SbFile file = new SbFile(f);
            String raw[] = file.getFileContents().getArray();
            
            Element inmh = new Element("inmh");
            Document doc = new Document(inmh);
            
            String range=null;
            String item = null;        
            
            Element helpRef = null;
            Element helpItems = null;
            
            // Starts true so the first non-blank line opens a block. Any blank line sets it again,
            // so a run of several blank lines still starts only one new block.
            boolean reset = true;
            
            for(String line: raw) {
                
                if(line.trim().length() == 0) {
                    reset = true;
                    continue;
                }
                
                if(reset) {
                    helpRef = new Element("help-reference");
                    helpItems = new Element("help-items");
                    helpRef.addContent(helpItems);
                    // Example: the header line "3,1" gives the range "brown97,3,1", the comma form
                    // that SolutionRange splits.
                    helpRef.setAttribute(new Attribute("range", book + "," + line));
                    inmh.addContent(helpRef);
                    reset = false;
                    continue;
                }
                Element helpItem = new Element("help-item");
                // Example: "Order of Operations" becomes the file name "order_of_operations.html".
                String fileName =  SbUtilities.replaceSubString(line.toLowerCase()," ","_") + ".html";
                helpItem.setAttribute("file",fileName);
                helpItem.setAttribute("title",line);
                helpItems.addContent(helpItem);
            }            
            
            try {
                XMLOutputter xmlo = new XMLOutputter(Format.getPrettyFormat());
                FileWriter fw = new FileWriter(new File(out));
                xmlo.output(doc, fw);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Prints even when an exception was caught and printed above.
        System.out.println("Complete!");
    }
}
