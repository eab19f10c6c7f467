/*
 * Loads help definitions from XML into HelpGroup objects and looks groups up by name. parseXML
 * uses Commons Digester: each hm_help element becomes a HelpManager, each group a HelpGroup, each
 * item a HelpItem. Each item is added to its group and each group to the manager as its element
 * closes. The static getters each load one fixed XML resource and parse it. allHelpGroups is a
 * static, shared list pairing a key with each resource path, which StaticWriter iterates.
 */
package belroria.help;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import sb.util.SbUtilities;

public class HelpManager {
    /**
     * Groups in the order their elements closed during parsing; getGroups and getGroup rely on
     * this order.
     */
    List<HelpGroup> groups = new ArrayList<HelpGroup>();
    
    /**
     * Filled once when the class loads; the paths match those the static getters below load.
     */
    static List<HelpInfo> allHelpGroups = new ArrayList<HelpInfo>();
    static {
    	allHelpGroups.add(new HelpInfo("library", "etc/help/library_help.xml"));
    	allHelpGroups.add(new HelpInfo("bookinfo", "etc/help/bookindex_help.xml"));
    	allHelpGroups.add(new HelpInfo("gt", "etc/help/gt_index_help.xml"));
    	allHelpGroups.add(new HelpInfo("testset", "etc/help/testset_help.xml"));
    	allHelpGroups.add(new HelpInfo("tutor", "etc/help/tutor_help.xml"));
    	allHelpGroups.add(new HelpInfo("video_nav", "etc/help/video_navigator_help.xml"));
    	allHelpGroups.add(new HelpInfo("video_index", "etc/help/video_index_help.xml"));
    	allHelpGroups.add(new HelpInfo("search", "etc/help/search_help.xml"));
    }
    
    
    public void addGroup(HelpGroup group) {
        this.groups.add(group);
    }
    
    public HelpGroup[] getGroups() {
        return this.groups.toArray(new HelpGroup[this.groups.size()]);
    }
    
    /**
     * Linear scan returning the first group whose name equals the argument ignoring case, or null.
     * A null argument matches nothing, because equalsIgnoreCase(null) is false.
     */
    public HelpGroup getGroup(String name) {
        int count = this.groups.size();
        for (int i=0; i < count; i++) {
            if(this.groups.get(i).getName().equalsIgnoreCase(name)) {
                return this.groups.get(i);
            }
        }
        return null;
    }
    
    /**
     * Falls back to the group named "Default" in any letter case, and can still return null when
     * that group is missing.
     */
    public HelpGroup getGroupOrDefault(String name) {
        HelpGroup group = getGroup(name);
        if(group == null) {
            group = getGroup("Default");
        }
        return group;
    }

    /** Parse the HelpGroup definition XML
     *
     * @param xml context to parse
     * @throws SAXException if underlying problem
     * @throws IOException if underlying problem
     */
    public static HelpManager parseXML(String xml) throws SAXException, IOException {
        // Validation is off, so the XML needs no DTD or schema.
        Digester digester = new Digester();
        digester.setValidating( false );
        digester.addObjectCreate("hm_help", "belroria.help.HelpManager");
        // Attributes are copied onto same-named bean properties, e.g. name='Test' calls
        // setName("Test") and include='Test' calls setInclude("Test").
        digester.addSetProperties("hm_help");
        digester.addObjectCreate("hm_help/group","belroria.help.HelpGroup");
        digester.addSetProperties("hm_help/group");

        digester.addObjectCreate("hm_help/group/item","belroria.help.HelpItem");
        digester.addSetProperties("hm_help/group/item");
        // The body text of an item element goes to its text property.
        digester.addBeanPropertySetter("hm_help/group/item", "text");
        // When an item element ends, the HelpItem is passed to the enclosing HelpGroup's addItem.
        digester.addSetNext(        "hm_help/group/item","addItem");

        // When a group element ends, the HelpGroup is passed to the enclosing HelpManager's
        // addGroup.
        digester.addSetNext(        "hm_help/group","addGroup");

        StringReader reader = new StringReader(xml);
        Object parsed = digester.parse(reader);

        // The root object Digester returns is the HelpManager built for hm_help; any other root
        // element makes this cast fail.
        return (HelpManager)parsed;
    }

    public static HelpManager getLibraryHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/library_help.xml");
        return parseXML(xml);
    }

    public static HelpManager getBookIndexHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/bookindex_help.xml");
        return parseXML(xml);
    }

    public static HelpManager getGTIndexHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/gt_index_help.xml");
        return parseXML(xml);
    }

    public static HelpManager getTestSetIndexHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/testset_help.xml");
        return parseXML(xml);
    }

    public static HelpManager getTutorIndexHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/tutor_help.xml");
        return parseXML(xml);
    }
    
    public static HelpManager getVideoNavigatorHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/video_navigator_help.xml");
        return parseXML(xml);
    }

    public static HelpManager getVideoIndexHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/video_index_help.xml");
        return parseXML(xml);
    }    

    public static HelpManager getSearchHelp() throws Exception {
        String xml = SbUtilities.getResource("etc/help/search_help.xml");
        return parseXML(xml);
    }    
    
}
