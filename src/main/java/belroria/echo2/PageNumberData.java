/*
 * Holds a page number with a count, the problem set it belongs to and a label such as "Page: 42
 * [7]". Unlike the sibling node classes, its count can be changed through DataCounter.
 */
package belroria.echo2;

import sb.util.SbException;

class PageNumberData implements DataCounter {
    int page;
    int count;
    ProblemSetData parent;

    public PageNumberData(ProblemSetData parent, int page, int cnt) throws SbException {
        this.parent = parent;
        this.count = cnt;
        this.page = page;
    }
    
    public String toString() {

        return new StringBuilder("Page: ")
        .append(page)
        .append(" [")
        .append(count)
        .append("]")
        .toString();
    }

    public int getPage() {
        return page;
    }

    public ProblemSetData getProblemSet() {
        return parent;
    }
    
    public int getCount() {
        return count;
    }
    
    public void setCount(int count) {
        this.count = count;
    }
}
