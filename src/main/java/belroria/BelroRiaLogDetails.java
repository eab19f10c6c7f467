/*
 * Reads a tab-separated log file into memory and counts entries per user and per solution. Each
 * line holds a type, message, user and date at the token positions TYPE, MESSAGE, USER and
 * LOGDATE. The counts are built into hash maps on the first call to getLogins or
 * getViewedSolutions, and the matching count getters read those maps. The no-argument constructor
 * loads nothing and is there for subclasses.
 */
package belroria;

import java.util.HashMap;

import sb.util.SbException;
import sb.util.SbFile;
import sb.util.SbStringList;
import sb.util.SbUtilities;

public class BelroRiaLogDetails {

	HashMap _hmUsers;
	HashMap _hmSolutions;
	
	/**
	 * Token positions passed to SbUtilities.getToken; BelroRiaLogDetailsFixup writes its fields
	 * back in this same order.
	 */
	static final int TYPE = 1;
	static final int MESSAGE = 2;
	static final int USER = 3;
	static final int LOGDATE = 4;
	
	SbStringList _sblContents;
	
	public BelroRiaLogDetails(){
		
	}
	
	public BelroRiaLogDetails(String sLogFile) throws SbException {
		
		SbFile file = new SbFile(sLogFile);
		_sblContents = file.getFileContents();
	}
	
	
	public String[] getLogins() throws SbException{
		
		if(_hmUsers == null)
			buildLogins();
		
		return  (String[])_hmUsers.keySet().toArray(new String[0]);
	}
	
	/**
	 * Rewinds the list first, so it works after any other pass over the same contents. Only lines
	 * whose type is exactly LOGIN count: two LOGIN lines for a and one for b give a=2 and b=1.
	 */
	private void buildLogins() throws SbException{
		try{
			
			_hmUsers = new HashMap();
		
			_sblContents.setHead();
			while(_sblContents.isMore()){
				String sV = _sblContents.getNext();
			
				String sT = SbUtilities.getToken(sV, TYPE, "\t");
				String sU = SbUtilities.getToken(sV, USER, "\t");
				
				if(sT.equals("LOGIN")){
					String sUser = sU;
					Integer userCount = (Integer)_hmUsers.get(sUser);
					if(userCount == null)
						_hmUsers.put(sUser, new Integer(1));
					else
						_hmUsers.put(sUser, new Integer(userCount.intValue() + 1));
				}
			}
		}
		catch(Exception e){
			throw new SbException(e, "Error getting logins");
		}
		
	}
	
	/**
	 * Reads the map built by getLogins, which must be called first; a user who never logged in
	 * yields 0.
	 */
	public int getLoginCount(String sUser) throws SbException{
		Integer userCount = (Integer)_hmUsers.get(sUser);
		if(userCount == null)
			return 0;
		
		return userCount.intValue();
	}
	
	public String[] getViewedSolutions() throws SbException{
		if(_hmSolutions == null)
			buildViewedSolutions();
		
		return  (String[])_hmSolutions.keySet().toArray(new String[0]);
	}
	
	private void buildViewedSolutions() throws SbException{
		try{
			
			_hmSolutions = new HashMap();
		
			_sblContents.setHead();
			while(_sblContents.isMore()){
				String sV = _sblContents.getNext();

				String sT = SbUtilities.getToken(sV, TYPE, "\t");
				String sM = SbUtilities.getToken(sV, MESSAGE, "\t");
				
				// Only lines of type S count, keyed by their message text.
				if(sT.equals("S")){
					String sMsg = sM;
					Integer solCount = (Integer)_hmSolutions.get(sMsg);
					if(solCount == null)
						_hmSolutions.put(sMsg, new Integer(1));
					else
						_hmSolutions.put(sMsg, new Integer(solCount.intValue() + 1));
				}
			}
		}
		catch(Exception e){
			throw new SbException(e, "Error getting viewed solutions");
		}
		
	}
	
	/**
	 * Requires getViewedSolutions to have built the map first; a solution not in the map yields 0.
	 */
	public int geViewedSolutionCount(String sSolution) throws SbException{
		Integer solCount = (Integer)_hmSolutions.get(sSolution);
		if(solCount == null)
			return 0;
		
		return solCount.intValue();
	}
	
	/**
	 * Returns the date token of the first line; getLogEndDate does the same with the last line, at
	 * index count minus one.
	 */
	public String getLogStartDate() throws SbException{
		try{
			return SbUtilities.getToken(_sblContents.getElementAt(0), LOGDATE, "\t");
		}
		catch(Exception e){
			throw new SbException(e, "Error getting log date");
		}
	}
	
	public String getLogEndDate() throws SbException{
		try{
			return SbUtilities.getToken(_sblContents.getElementAt(_sblContents.getCount() -1), LOGDATE, "\t");
		}
		catch(Exception e){
			throw new SbException(e, "Error getting log date");
		}

	}	

}
