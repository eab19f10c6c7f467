/*
 * Holds one parsed set of help reference links, with their shared link type and optional file
 * base. parseXml uses Commons Digester to build this object, its HelpReferenceLink children and
 * their LinkedItem children from the XML layout in the class comment. processLinks hands the
 * result to HelpReferenceLinkProcessor, which stores it. main runs both steps for the single file
 * named on the command line.
 */
package belroria.inmh.link;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;

import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImplVerbose;
import sb.util.SbFile;

/** For processing a list of HelpReferenceLinks.
 * 
 *  <help-reference-links type="{type of link}" file-base="{file-base}">
 *    <help-reference-link file="{file}">
 *      <linked-item key="{key}" title="{resource title(optional)}"/>
 *      ...
 *    </help-reference-link>
 *    ...
 *  </help-reference-links>
 *
 * Notes: file-base is optional.
 * 
 *
 */
public class HelpReferenceLinks {

    /**
     * Filled by the Digester through addReferenceLink in document order. getReferenceLinks returns
     * this same list, not a copy.
     */
    List<HelpReferenceLink> referencesLinks = new ArrayList<HelpReferenceLink>();
    
    String type; // link type (database linking)
    String fileBase;

    public HelpReferenceLinks() {
    }
        
    public String getType() {
        return this.type;
    }
    
    public void setType(String type) {
        this.type = type;
    }
    
    public void addReferenceLink(HelpReferenceLink link) {
        this.referencesLinks.add(link);
    }
    
    public List<HelpReferenceLink> getReferenceLinks() {
        return this.referencesLinks;
    }
    
    public void processLinks() throws Exception {
    	HelpReferenceLinkProcessor processor = new HelpReferenceLinkProcessor(this);
    	processor.processLinks();
    }
    
    public static HelpReferenceLinks parseXml(File file) throws Exception {
        return parseXml(new SbFile(file).getFileContents().toString("\n"));
    }
    
    public static HelpReferenceLinks parseXml(String xml) throws Exception {
        Digester digester = new Digester();
        digester.setValidating(false);
        // The root element creates this class through its public no-argument constructor.
        digester.addObjectCreate("help-reference-links", "belroria.inmh.link.HelpReferenceLinks");
        // Maps file-base to fileBase explicitly because the hyphenated name matches no property.
        // Other root attributes, such as type, are set by their own name.
        digester.addSetProperties( "help-reference-links", "file-base", "fileBase" );
        
        digester.addObjectCreate( "help-reference-links/help-reference-link", "belroria.inmh.link.HelpReferenceLink");
        // Attributes such as file, key and title set the property of the same name on each created
        // object.
        digester.addSetProperties( "help-reference-links/help-reference-link" );
        
        digester.addObjectCreate( "help-reference-links/help-reference-link/linked-item", "belroria.inmh.link.LinkedItem");
        digester.addSetProperties( "help-reference-links/help-reference-link/linked-item" );
        // When its element ends, each linked item is passed to the enclosing reference link's
        // addLinkedItem, and each reference link to this object's addReferenceLink.
        digester.addSetNext("help-reference-links/help-reference-link/linked-item","addLinkedItem");
        
        digester.addSetNext("help-reference-links/help-reference-link","addReferenceLink");
        
        StringReader reader = new StringReader(xml);
        Object o = digester.parse(reader);
        // parse returns the root object, and a null result is turned into an exception here.
        if(o == null)
            throw new Exception("Could not create HelpReferenceLinks");
        
        return (HelpReferenceLinks)o;
    }
    
    public static void main(String args[]) {
    	
    	try {
    		SbLogger.addLogListener(new SbLoggerListenerImplVerbose(null));
    		// Exactly one argument is required: the path of the XML file.
    		if(args.length != 1)
    			throw new Exception("Usage: HelpReferenceLinks FILE");
    		
            SbFile file = new SbFile(args[0]);
            String xml = file.getFileContents().toString("\n");
            
            HelpReferenceLinks helpReferenceLinks = HelpReferenceLinks.parseXml(xml);
            
            helpReferenceLinks.processLinks();
            
            System.out.println("Help Reference Links processed");
    	}
    	catch(Exception e) {
    		e.printStackTrace();
    	}    	
        // Exits with status 0 even when processing failed, because the exception is only printed.
        System.exit(0);
    }

    public String getFileBase() {
        return fileBase;
    }

    public void setFileBase(String fileBase) {
        this.fileBase = fileBase;
    }
}
