/*
 * Read and display contract for one search result, covering its title, name, link forms, summary
 * and rendered HTML.
 */
package belroria.search;

public interface Hit {
	public String getTitle();
	public String getContent();
	public void setTitle(String title);
	public String getName();
	public void setName(String name);
	public String getUrl();
	public String getUrlForEmbeddingInCollaboration();
	public String getSummary(); 
	public String getHtml();
}
