/*
 * Runs a BookVisitor over every BOOKINFO row whose text code matches a LIKE pattern, in text-code
 * order, loading each BookInfo through BookInfoManager.
 */
package belroria.book.visitor;

import belroria.BookInfo;
import belroria.BookInfoManager;
import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import sb.client.data.SbRecordSet;
import sb.logger.SbLogger;

public class BookVistorManager {
    
    /**
     * textCode is used as a LIKE pattern, so % visits every book. A BelroRiaException for one book
     * is logged and the loop goes on to the next; any other exception ends the run.
     */
    public static void visitBooks(String textCode, BookVisitor visitor) throws Exception {
        
        String sql = "select textcode, textname from BOOKINFO where textcode like '" + 
            textCode + "' order by textcode";
        
        SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                .createRecordSet("", sql);
        
        int t = rs.getTotalRowCount();
        for(int i=0;i<t;i++) {
            String tc = rs.getRow(i).getString("textcode");

            try {
                BookInfo book = BookInfoManager.getInstance().getBookInfo(tc);
                visitor.visitBook(book);
            }
            catch(BelroRiaException hme) {
                SbLogger.postMessage(hme);
            }
            
        }
        
    }
}
