/*
 * Supplies template paths for the book index page and its sub-pages; subclasses override either
 * path to switch layouts.
 */
package belroria.bookindex;

public class BookIndexProperties {

    public String getTemplateForBookIndex() {
        return "bookindex/bookindex.html";
    }

    public String getTemplateForBookIndexPages() {
        return "bookindex/bookindex_page.html";
    }
}
