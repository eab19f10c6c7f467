package belroria.search;

/** The information about a link found in a page (a flash activity)
 *  that is indexed as a document of its own (see PsudoIndexedDocument).
 */
public class PsudoDocumentInfo {

	String title;
	String subTitle;
	String url;
	/**
	 * Stored but has no getter in this class.
	 */
	String keyWords;

	/**
	 * All values are stored as given, without null checks.
	 */
	public PsudoDocumentInfo(String title, String subTitle, String url, String keyWords) {
		this.title = title;
		this.subTitle = subTitle;
		this.url = url;
		this.keyWords = keyWords;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getUrl() {
		return url;
	}
}
