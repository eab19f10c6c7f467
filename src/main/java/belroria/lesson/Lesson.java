/*
 * Loads one lesson page from disk, keeps only the lines inside its body, and turns each help link
 * there into an anchor that does not navigate and keeps its target in _href. The constructor
 * builds the path and runs readText, which calls readJustBody and then
 * replaceINeedMoreHelpAnchors; getText returns the stored result. A missing file, no body or a
 * failed rewrite gives empty text rather than an error.
 */
package belroria.lesson;

import belroria.BelroRiaException;
import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;

import java.io.File;

import sb.util.SbFile;

public class Lesson  {

    String _text;
    
    public Lesson(String book, int chapter, int section) throws BelroRiaException {
        try {
        	
        	String blc = book.toLowerCase();
        	
            // Book "Algebra", chapter 3, section 5 gives <web
            // base>/gt/lessons/algebra/algebra_lesson_3-5.html.
            String fileName = BelroRiaProperties.getInstance().getBelroRiaWebBase() + 
                    "/gt/lessons/"+blc+"/"+blc+"_lesson_" + chapter + "-" + section + ".html";

            BelroRiaLogger.logMessage("info","Reading GT Lesson: " + fileName,"");
            _text = readText(fileName);
        } catch (Exception e) {
            throw new BelroRiaException(e,"Error during create of Lesson");
        }
    }
    
    private String readText(String name) throws Exception {
        File file = new File(name);
        if(!file.exists()) {
            return "";
        }

        SbFile sfile = new SbFile(file);
        String [] lines = sfile.getFileContents().getArray();
        String text = readJustBody(lines);
        text = replaceINeedMoreHelpAnchors(text);
        
        return text;
    }
    
    /** Replace belroria inmh href tokens with 'no_link' anchor from 
     * 
     * <pre>
     * from: <a href="/belroria_textbook/inmh?h3_s5.html">
     *   to: <a class='no_link' href='javascript:void(0);' _href='/inmh?helpfor=/belroria_textbook/inmh?h3_s5.html'>
     * </pre>
     */
    private String replaceINeedMoreHelpAnchors(String text) {
        
        int iIndexCurrent=0;
        try {

            
            while(true) {
                // find the next <a href="/belroria_textbook/inmh anchor
                String TRIGGER = "<a href=\"/belroria_textbook/inmh";
                // Searching a lowercased copy makes the match case-insensitive, and starting at
                // iIndexCurrent skips anchors already rewritten.
                int iIndexSrc = text.toLowerCase().indexOf(TRIGGER, iIndexCurrent);
                if (iIndexSrc == -1) {
                    return text;
                }
                
                // text following '<a href="'
                String sStartOfSrc = text.substring(iIndexSrc+9);
                // sStartOfSrc starts 9 characters in, just past '<a href="', so the next quote
                // ends the path.
                int iIndexEnd = sStartOfSrc.indexOf("\"");
                
                String sFullPath = sStartOfSrc.substring(0,iIndexEnd);

                // replace up to and including the closing '>'
                iIndexEnd = sStartOfSrc.indexOf(">");
                String sToken = sFullPath;
                
                String newAnchor = "<a class='no_link' href='javascript:void(0);' _href='/inmh?helpfor=" + sToken + "'>";
                String sLeft = text.substring(0,iIndexSrc);
                
                // 10 is those 9 characters plus the '>'. For inmh?h3_s5.html the path is 34
                // characters and '>' is at 35, so the whole 45-character old tag is cut out.
                String sRight = text.substring(iIndexSrc+10+iIndexEnd);
                
                text = sLeft + newAnchor + sRight;

                iIndexCurrent = sLeft.length() + newAnchor.length();
            }
        } catch(Exception e) {
            BelroRiaLogger.logMessage(e,"error replacing inmh tokens in lesson");
            // Any exception, such as an anchor with no closing quote, empties the whole lesson
            // text.
            return "";
        }
    }
    private String readJustBody(String [] text) {
        StringBuffer sbRet=null;
        for(int i=0;i<text.length;i++) {
            String line = text[i];
            // Only a literal '<body>' counts. The marker lines themselves are dropped, and a
            // second '<body>' line restarts the buffer.
            if(line.indexOf("<body>") > -1) {
                sbRet = new StringBuffer();
            }
            else if(line.indexOf("</body>") > -1) {
                break;
            }
            else if(sbRet != null) {
                sbRet.append(line + "\n");
            }
        }
        if(sbRet!= null) {
            return sbRet.toString();
        } else {
            return "";
        }
    }
    
    public String getText() {
        return _text;
    }

    
    
}
