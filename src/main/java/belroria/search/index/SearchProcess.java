/*
 * Turns an XML search definition into a Search, its SearchIndex children and their SearchEntry
 * rules using Commons Digester. The static helpers read the standard definition files under the
 * configured web base and parse them the same way. Callers build a SearchProcess and then take the
 * result from getSearch.
 */
package belroria.search.index;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

import sb.util.SbException;
import sb.util.SbFile;

public class SearchProcess {
		

	Search _search;

	/** Get the default search specifications for INMH search
	 * 
	 * @return  instance of SearchProcess
	 */
	static public SearchProcess getDefaultINMHSearch() throws BelroRiaException, SbException {
		// Each helper differs only in which definition file under the web base it reads.
		String text = new SbFile(new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "/belroria_help/inmh_search.xml"))
			.getFileContents().toString("\n");
		return new SearchProcess(text);
	}
	
	/** Get the default search specifications for VIDEOS search
	 * 
	 * @return  instance of SearchProcess
	 */
	static public SearchProcess getDefaultVideoSearch() throws BelroRiaException, SbException {
		String text = new SbFile(new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "/videos/video_search.xml"))
			.getFileContents().toString("\n");
		return new SearchProcess(text);
	}
	
	static public SearchProcess getDefaultPagesSearch() throws BelroRiaException, SbException {
		String text = new SbFile(new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), "/pages_search.xml"))
			.getFileContents().toString("\n");
		return new SearchProcess(text);
	}
	
	static public SearchProcess getDefaultActivitiesSearch() throws BelroRiaException, SbException {
		String text = new SbFile(new File(BelroRiaProperties.getInstance().getBelroRiaWebBase(), 
				"/learning_activities/activities_search.xml"))
			.getFileContents().toString("\n");
		return new SearchProcess(text);
	}
	
	/**
	 * Create the search from its XML definition
	 * 
	 * 
	 * @param xml
	 * @throws BelroRiaException
	 */
	public SearchProcess(String xml) throws BelroRiaException {
		
		// Any parse or property failure, including an unknown entry action rejected by
		// SearchEntry.setAction, surfaces as a BelroRiaException.
		try {
			this._search  = parseXML(xml);
			
		} catch (Exception e) {
			throw new BelroRiaException(e, "Error creating search");
		}
	}
	
	public Search getSearch() {
		return _search;
	}

	private Search parseXML(String xml) throws SAXException, IOException, ParserConfigurationException {
		Digester digester = new Digester();
		digester.setValidating(false);
		// do not resolve external entities
		digester.setFeature("http://xml.org/sax/features/external-general-entities", false);
		digester.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// Each element's attributes are copied to same-named properties, so action and pattern on
		// an entry call setAction and setPattern.
		digester.addObjectCreate("search", "belroria.search.index.Search");
		digester.addSetProperties("search");
		
		digester.addObjectCreate("search/index", "belroria.search.index.SearchIndex");
		digester.addSetProperties("search/index");
		// Set-next runs when the element ends, so an index is added to its search after its own
		// attributes and entries are in place.
		digester.addSetNext("search/index", "addIndex");
		
		digester.addObjectCreate("search/index/entry", "belroria.search.index.SearchEntry");
		digester.addSetProperties("search/index/entry");
		digester.addSetNext("search/index/entry", "addEntry");

		StringReader reader = new StringReader(xml);
		Object o = digester.parse(reader);
		
		return (Search)o;
	}

}
