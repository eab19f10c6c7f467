/*
 * Holds a section title with a count and its parent chapter, so each section can reach its chapter
 * and book; toString gives e.g. "Section: 2.1 [4]".
 */
package belroria.echo2;

import sb.util.SbException;

class SectionData {
    String title;
    int count;
    ChapterData parent;
    
    public SectionData(ChapterData parent, String title, int count) throws SbException {
        this.parent = parent;
        this.title = title;
        this.count = count;
    }
    
    public String toString() {
        return new StringBuilder("Section: ")
        .append(title)
        .append(" [")
        .append(count).append("]").toString();
    }

    public int getCount() {
        return count;
    }
    
    public ChapterData getChapter() {
        return parent;
    }
    
    public String getTitle() {
        return title;
    }

}
