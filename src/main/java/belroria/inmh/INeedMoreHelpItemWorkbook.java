/*
 * Workbook help item whose grade level is looked up from book info. The textcode is the first
 * "/"-separated token of the file path, as read by SbUtilities.getToken. A failed lookup is logged
 * and returns -1.
 */
package belroria.inmh;

import belroria.BookInfoManager;
import belroria.BelroRiaException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.util.SbUtilities;

/**
 * Represents additional metadata for a INeedMoreHelp item
 */
public class INeedMoreHelpItemWorkbook extends INeedMoreHelpItem {

    Logger _logger = LoggerFactory.getLogger(INeedMoreHelpItemWorkbook.class);

    public INeedMoreHelpItemWorkbook() {
    }
    
    public INeedMoreHelpItemWorkbook(String file, String title) {
        super("workbook", file, title);
    }
    
    @Override
    public int getGradeLevel() {
        getFile();
        // The token is taken with index 1 of the file path split on "/".
        String textCode = SbUtilities.getToken(getFile(), 1, "/");
        try {
            return BookInfoManager.getInstance().getBookInfo(textCode).getGradeLevel();
        } catch(BelroRiaException hme) {
            _logger.error("Error getting grade level", hme);
            return -1;
        }
    }
}
