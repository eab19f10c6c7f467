/*
 * Holds a chapter title, the book it belongs to and a count, which toString shows in brackets,
 * e.g. "Chapter: Limits [12]".
 */
package belroria.echo2;

import sb.util.SbException;

class ChapterData {
    String chapterName;
    BookData book;
    int count;
    public ChapterData(BookData book, String chapTitle, int count) throws SbException {
        this.book = book;
        chapterName = chapTitle;
        this.count = count;
    }
    
    public String getChapterName() {
        return chapterName;
    }

    public String toString() {
        return new StringBuilder("Chapter: ")
        .append(chapterName)
        .append(" [")
        .append(count)
        .append("]")
        .toString();
    }

    /**
     * Returns the same value as getChapterName.
     */
    public String getTitle() {
        return chapterName;
    }

    public BookData getBook() {
        return book;
    }

    public int getCount() {
        return count;
    }
}
