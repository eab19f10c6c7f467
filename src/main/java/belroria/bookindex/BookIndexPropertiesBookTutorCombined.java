/*
 * Uses the tutor-combined index template while keeping the inherited page template.
 */
package belroria.bookindex;

public class BookIndexPropertiesBookTutorCombined extends BookIndexProperties {

    @Override
    public String getTemplateForBookIndex() {
        return "bookindex/bookindex_with_tutor.html";
    }
}
