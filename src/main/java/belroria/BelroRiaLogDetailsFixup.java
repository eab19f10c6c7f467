/*
 * Rewrites a log file into a sibling file with _fix appended to its name. It keeps the type,
 * message, user and date fields in order but converts each date from Date.toString style to
 * yyyy-M-d HH:mm:ss, the form BelroRiaLogDetailsFromDB parses. All the work happens in the
 * constructor, after the parent has loaded the file.
 */
package belroria;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import sb.util.SbMessage;
import sb.util.SbUtilities;

public class BelroRiaLogDetailsFixup extends BelroRiaLogDetails {

	public BelroRiaLogDetailsFixup(String sLogFile) throws Exception{
		super(sLogFile);
		
		BufferedWriter bw = null;
		
		try{
			bw = new BufferedWriter(new FileWriter(new File(sLogFile + "_fix")));
			_sblContents.setHead();
			
			int iLine = 0;
			String sLastDate = "";
			while(_sblContents.isMore()){
				iLine++;
				
				String sV = _sblContents.getNext();
			
				String sT = SbUtilities.getToken(sV, TYPE, "\t");
				String sU = SbUtilities.getToken(sV, USER, "\t");
				String sM = SbUtilities.getToken(sV, MESSAGE, "\t");				
				String sD = SbUtilities.getToken(sV, LOGDATE, "\t");
				
				// unparsable dates take the previous line's date
				try{
					sD = fixupDate(sD);
				}
				catch(Exception e){
					sD = sLastDate;
				}
				
				try{
					bw.write(sT + "\t" + sM + "\t" + sU + "\t" + sD + "\n");
					SbMessage.println("Line: " + iLine);
					// Set only after a successful write, so a run of unparsable lines reuses the
					// most recent date actually written.
					sLastDate = sD;
				}
				catch(Exception e){
					
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			try{
				bw.flush();
				bw.close();
			}
			catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Field initializers run before the rest of the constructor body, so these formats are ready
	 * when the constructor calls fixupDate.
	 */
	SimpleDateFormat _formatParse = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz y");
	SimpleDateFormat _formatTime = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
	
	private String fixupDate(String sD) throws ParseException{
		Date dte = _formatParse.parse(sD);
		dte.toString();
		String sNewDate = _formatTime.format(dte).toString();
		return sNewDate;
		
	}
	
	/**
	 * Uses the first argument as the log path when one is given, otherwise a fixed default path.
	 */
	public static void main(String[] as){
		try{
			String sLog = "f:/temp/belroria_log.txt";
			if(as.length > 0)
				sLog = as[0];
			
			new BelroRiaLogDetailsFixup(sLog);
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
}
