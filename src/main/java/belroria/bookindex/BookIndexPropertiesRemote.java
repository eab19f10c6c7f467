/*
 * Switches both the index template and the page template to their rt_ variants.
 */
package belroria.bookindex;

public class BookIndexPropertiesRemote extends BookIndexProperties {

    @Override
    public String getTemplateForBookIndex() {
        return "bookindex/rt_bookindex.html";
    }

    @Override
    public String getTemplateForBookIndexPages() {
        return "bookindex/rt_bookindex_page.html";
    }
}
