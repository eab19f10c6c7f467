/*
 * Holds the stored fields common to every hit kind and supplies default behavior. The Document
 * constructor copies title, name, summary, type and content, while url is left for each subclass
 * to set. getHtml renders the hit through a Velocity template found by its concrete class name.
 */
package belroria.search;

import belroria.util.VelocityTemplateClassPathManager;

import java.util.HashMap;
import java.util.Map;

import org.apache.lucene.document.Document;

import sb.logger.SbLogger;
import sb.util.SbUtilities;

/** HitImplBase - base Hit implementation that includes the <i>type</i> field
 * 
 *
 */
abstract public class HitImplBase implements Hit {
	
	protected String title;
	protected String name;
	protected String url;
	protected String type;
	protected String summary;
	protected String content;

	public HitImplBase(String title, String name) {
		super();
		this.title = title;
		this.name = name;
	}

	public HitImplBase(Document doc) {
		try {
			this.title = doc.get("title");
			this.name = doc.get("name");
			this.summary = doc.get("summary");
			this.type= doc.get("type");
			this.content = doc.get("content");
		} catch (Exception e) {
			SbLogger.postMessage(e);
		}
	}
	
	public String getContent() {
		return content;
	}

	public HitImplBase() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}
	
	public String getUrlForEmbeddingInCollaboration() {
		return getUrl();
	}

	public String getSummary() {
		// A null or whitespace-only summary is replaced by a fixed placeholder text.
		if (summary == null || summary.trim().length() == 0) {
			return "No summary available";
		} else {
			return summary;
		}
	}
	public String getHtml() {
		try {
			Map<String, Hit> mapData = new HashMap<String, Hit>();
			mapData.put("hit",this);
			
			String templateName = this.getClass().getName();
			// Example: belroria.search.HitImplVideo maps to the classpath template
			// belroria/search/HitImplVideo.vm, so each subclass needs its own template file.
			templateName = SbUtilities.replaceSubString(templateName, ".", "/") + ".vm";
	
			String html = VelocityTemplateClassPathManager.getInstance().processTemplate(templateName, mapData);
			return html;
		} catch (Exception e) {
			SbLogger.postMessage("Error getting html from template", "error", e);
			// Any rendering failure is logged and yields an empty string rather than an exception.
			return "";
		}
	}
}
