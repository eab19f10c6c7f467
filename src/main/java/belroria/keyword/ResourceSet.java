/*
 * Holds the resources parsed from a resource_set XML document, together with the set's type
 * attribute. parseXML sets Commons Digester rules so that the root becomes a ResourceSet, each
 * resource element a Resource, and each keywords element a ResourceKeyWordSet whose body text is
 * its keyword text. Attributes are copied onto bean properties of the same name, and child objects
 * are attached to their parents when each element closes.
 */
package belroria.keyword;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class ResourceSet {

	List<Resource> resources = new ArrayList<Resource>();
	String type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addResource(Resource resource) {
		resources.add(resource);
	}

	public List<Resource> getResources() {
		return resources;
	}

	/**
	 * Parse XML String and return a <code>ResourceSet</code> object
	 * 
	 * @param xml
	 *            A string containg the XML to parse
	 * 
	 * @return A ResourceSet object representing the XML
	 * 
	 * @throws SAXException
	 * @throws IOException
	 */
	public static ResourceSet parseXML(String xml) throws SAXException, IOException {
		Digester digester = new Digester();
		// With validation off, the document needs no DTD or schema.
		digester.setValidating(false);
		// do not resolve external entities
		try {
			digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
			digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			// A configuration failure is rethrown as SAXException, so callers handle a single
			// exception type for both setup and parsing.
			throw new SAXException(e);
		}
		digester.addObjectCreate("resource_set", "belroria.keyword.ResourceSet");
		digester.addSetProperties("resource_set");

		// Each resource element becomes the base Resource class here, whatever the type attribute
		// of the enclosing set.
		digester.addObjectCreate("resource_set/resource", "belroria.keyword.Resource");
		digester.addSetProperties("resource_set/resource");

		digester.addObjectCreate("resource_set/resource/keywords", "belroria.keyword.ResourceKeyWordSet");
		digester.addSetProperties("resource_set/resource/keywords");
		digester.addBeanPropertySetter("resource_set/resource/keywords", "keyWordText");
		digester.addSetNext("resource_set/resource/keywords", "addKeyWordSet");

		// addResource runs when a resource element closes, after all of its keywords sets have
		// already been attached.
		digester.addSetNext("resource_set/resource", "addResource");

		StringReader reader = new StringReader(xml);
		Object result = digester.parse(reader);
		return (ResourceSet) result;
	}
}
