package belroria.book;

/** One link of the tree index that needs no JavaScript (bookindex/bookindex_nojs.html):
 *  a bread crumb or an entry of the list of chapters, sections, problem sets or problems.
 */
public class BookIndexTreeIndexLink {
    String label;
    String href;

    /**
     * The label and href are stored as given and never change afterwards.
     */
    public BookIndexTreeIndexLink(String label, String href) {
        this.label = label;
        this.href = href;
    }

    public String getLabel() {
        return label;
    }

    public String getHref() {
        return href;
    }
}
