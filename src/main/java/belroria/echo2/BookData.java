/*
 * Holds one book's catalogue fields, copied once from a record-set row, plus a count that is used
 * only for display. The row constructor reads each column by name and keeps the row itself.
 * toString and toStringWithCount build the labels shown in selection lists, and setCount changes
 * the bracketed number that toStringWithCount adds.
 */
package belroria.echo2;

import sb.client.data.SbRecordSetRow;
import sb.util.SbException;

class BookData {
    String textName;
    String textCode;
    String bookImage;
    String author;
    String pubdate;
    String publisher;
    
    /**
     * Source row, kept so callers can read columns that were not copied into fields; the other
     * constructors leave it null.
     */
    SbRecordSetRow row;

    int count;

    public BookData(String tc) {
        
        
    }
    
    /**
     * With both fields set to empty strings, toString yields " ()" rather than "null (null)".
     */
    public BookData() {
        textName = "";
        textCode = "";
    }
    
    public BookData(SbRecordSetRow row) throws SbException {
        this.row = row;
        textCode = row.getString("textcode");
        textName = row.getString("textname");
        bookImage = row.getString("imagefile");
        author = row.getString("author");
        pubdate = row.getString("pubdate");
        publisher = row.getString("publisher");
        count = 0;
    }
    
    /**
     * Example: code ALG, name Algebra and count 3 give "ALG (Algebra)  [3]", with two spaces
     * before the bracket because each piece adds one.
     */
    public String toStringWithCount() {
        String c = "";
        c = new StringBuilder(" [").append(count).append("]").toString();
        return new StringBuilder(String.valueOf(textCode)).append(" (").append(textName).append(") ").append(c).toString();
    }

    public String toString() {
        return new StringBuilder(String.valueOf(textCode)).append(" (").append(textName).append(")").toString();
    }

    public String getAuthor() {
        return author;
    }

    public String getBookImage() {
        return bookImage;
    }

    public String getPubdate() {
        return pubdate;
    }

    public String getTextCode() {
        return textCode;
    }

    public String getTextName() {
        return textName;
    }

    public String getPublisher() {
        return publisher;
    }

    public SbRecordSetRow getRow() {
        return row;
    }
 
    public void setCount(int count) {
        this.count = count;
    }
    
}
