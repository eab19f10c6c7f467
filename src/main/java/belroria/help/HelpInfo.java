package belroria.help;

/** A named help definition file (see HelpManager.parseXML)
 */
public class HelpInfo {
    String name;
    String xmlFile;

    /**
     * Both values are stored as given; only the XML file has a getter.
     */
    public HelpInfo(String name, String xmlFile) {
        this.name = name;
        this.xmlFile = xmlFile;
    }

    /**
     * @return the resource path of the help XML
     */
    public String getXmlFile() {
        return xmlFile;
    }
}
