/*
 * Chooses the help item class from the row's type. For "video", a key that SbUtilities.getInt
 * reads as positive builds a connection-backed video item, and any other key builds the path-based
 * video item. "workbook" has its own class, and all other types use the base item. type must not
 * be null.
 */
package belroria.inmh;

import java.sql.Connection;

import sb.util.SbUtilities;

public class INeedMoreHelpItemFactory {
	public static INeedMoreHelpItem create(Connection conn, String type, String key, String title) throws Exception {
        if(type.equals("video")) {
            if(SbUtilities.getInt(key) > 0 ) { /* THINKWELL */
            	return new INeedMoreHelpItemVideo(conn,key, title);
            	}
            else { /* MATHTV */
            	return new INeedMoreHelpItemVideoMathTv(key,title);
            }
        } else if (type.equals("workbook")) {
        	return new INeedMoreHelpItemWorkbook(key,title);
        }
        else return new INeedMoreHelpItem(type, key, title);
	}
}
