/*
 * Holds one problem's title, an identifier string and its page, linked to the page node it sits
 * under; toString gives labels such as "Problem Number: 3a ( page: 42)". The page is stored
 * separately from the parent's page, so the two values can differ.
 */
package belroria.echo2;

import sb.util.SbException;

class ProblemNumberData {
    String title;
    String guid;
    int page;
    PageNumberData parent;

    public ProblemNumberData(PageNumberData parent, String title, String guid, int page)
            throws SbException {
        this.parent = parent;
        this.title = title;
        this.guid = guid;
        this.page = page;
    }

    public String toString() {
        return new StringBuilder("Problem Number: ")
                .append(title)
                .append(" ( page: ")
                .append(page)
                .append(")").toString();
    }

    public int getPage() {
        return page;
    }

    public PageNumberData getPageNumber() {
        return parent;
    }

    public String getTitle() {
        return title;
    }

    public String getGuid() {
        return guid;
    }
}
