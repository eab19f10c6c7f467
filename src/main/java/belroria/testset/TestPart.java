/*
 * Describes one static practice test page: the text code, an optional chapter filter, an inclusive
 * problem number range, the output file name and an optional title. TestSet.writeTests turns each
 * one into a request and a file.
 */
package belroria.testset;

class TestPart {
    String textCode;
    int startPn;
    int endPn;
    String chapter;
    String title;
    String fileName;
    
    /**
     * Leaves title null, which writeTests sends as the text null.
     */
    public TestPart(String t, String chapter, int s, int e, String fn) {
        this(t,chapter,s,e,fn,null);
    }
    public TestPart(String t, String chapter, int s, int e, String fn, String title) {
        textCode = t;
        this.chapter = chapter;
        startPn = s;
        endPn = e;
        fileName = fn;
        this.title = title;
    }
    
    public String getTitle() {
        return title;
    }
    
    public int getEndPn() {
        return endPn;
    }
    public int getStartPn() {
        return startPn;
    }
    public String getTextCode() {
        return textCode;
    }
    
    public String getFileName() {
        return fileName;
        
    }
    public String getChapter() {
        return chapter;
    }
    
    /**
     * Leaves out the title and file name; this text appears in the writeTests log lines.
     */
    public String toString() {
        return textCode + ", " + chapter + ", " + startPn + ", " + endPn;
    }
}
