/*
 * Holds a problem-set title with a count and its parent section, labelled in lists as e.g.
 * "Problem Set: B [5]"; the fields are set only in the constructor.
 */
package belroria.echo2;

import sb.util.SbException;

class ProblemSetData {
    String title;
    int count;
    SectionData parent;

    public ProblemSetData(SectionData parent, String title, int count) throws SbException {
        this.parent = parent;
        this.title = title;
        this.count = count;
    }

    public String toString() {
        return new StringBuilder("Problem Set: ")
            .append(title)
            .append(" [")
            .append(count)
            .append("]").toString();
    }

    public int getCount() {
        return count;
    }
    
    public SectionData getSection() {
        return parent;
    }
    
    public String getTitle() {
        return title;
    }
}
