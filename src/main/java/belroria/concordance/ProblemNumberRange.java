package belroria.concordance;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;

import java.util.ArrayList;
import java.util.List;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.util.SbUtilities;

/** Manages the range of book problems, translates into an array of strings
 * 
 *
 */
class ProblemNumberRange {
	
	/** initialize source and destination entries - used for mapping
	 * source entry problems to destination progression
	 * @param srcEntry - source entry 
	 * @param destEntry - destination entry
	 * @param range - string represetation of the numerical range
	 * @throws BelroRiaException
	 */
	public ProblemNumberRange(ConcordanceEntry srcEntry, ConcordanceEntry destEntry,
			String range)  throws BelroRiaException {
		// Either entry may be null; the source entry is read below and in getRangeValues only when
		// it is not null.
		_destEntry = destEntry;
		_srcEntry = srcEntry;
		

		_range = new ProblemNumber(range);
		String start = null;
		String end = null;
		String prefix = "";

		// Hyphen count picks the form: four parts is prefixed start and end ("A-2-A-5" gives
		// prefix "A-", 2 to 5), two parts is prefixed single, letter-suffixed or plain range,
		// anything else is one value.
		String[] parts = range.split("-");
		if(parts.length == 4) {
			prefix = parts[0] + "-";
			start = parts[1];
			end = parts[3];
		}
		else if(parts.length==2) {
			// First part yields 0 as a number, so it is a label: "A-3" gives prefix "A-" and the
			// single problem 3.
			if(SbUtilities.getNumberFromString(parts[0])==0) {
				prefix = parts[0]+"-";
				start = parts[1];
				end = start;
			}
			else if(SbUtilities.getNumberFromString(parts[1])==0) {
				prefix = "";
				start = range;
			} else {
				// Second part carries letters, so only the first number and its letters are kept:
				// "3-4b" gives start "3-b" with no end.
				String sp = getSubProblemLetter(parts[1]);
				if(sp != null) {
					start = parts[0] + "-" + sp;
					prefix = "";
				} else {
					prefix = "";
					start = parts[0];
					end = parts[1];
				}
			}
		}
		else{
			start = range;
			end = start;
			// A lone "+" means no explicit start number.
			if(start.equals("+")) {
				start = "";
			}
			
			prefix="";
			
			// The destination spans as many problems as the source: source 26 to 30 gives a diff
			// of 4, so "11" ends at 15.
			if(_srcEntry != null) {
				ProblemNumber srcStart = _srcEntry.getRange().getStart();
				ProblemNumber srcEnd = _srcEntry.getRange().getEnd();
				int diff = srcEnd.getProblemNumberInt() - srcStart.getProblemNumberInt();
				end = Integer.toString(SbUtilities.getInt(start)+diff);
			}
		}
		
	
		
		_start = new ProblemNumber(prefix + start);

		// With no end, _end is the same object as _start.
		if(end == null)
			_end = _start;
		else
			_end = new ProblemNumber(prefix + end);
	
	}
	
	/** Get any subproblem letter from a problem number
	 * 
	 * @param pn
	 * @return
	 */
	public static String getSubProblemLetter(String pn) {
		// Returns everything from the first letter on, so "12ab" gives "ab"; null when there is no
		// letter.
		String subpn=null;
		for(int i = 0;i < pn.length();i++) {
			if(Character.isLetter(pn.charAt(i))) {
				subpn = pn.substring(i);
				break;
			}
		}
		return subpn;
	}
	
	/** Get the original range of problem numbers
	 * 
	 * @return
	 */
	public ProblemNumber getRangeOriginal() {
		return _range;
	}
	
	/** Get the starting problem
	 * 
	 * @return
	 */
	public ProblemNumber getStart() {
		return _start;
	}
	
	/** Get the ending problem
	 * 
	 * @return
	 */
	public ProblemNumber getEnd() {
		return _end;
	}
	
	/** Calculate the absolute problem number range
	 * 
	 * @return
	 */
	public int getRealProblemNumberRange() {
		int start = _start.getProblemNumberInt();
		int end = _end.getProblemNumberInt();
		int cnt=0;
		// Counts from end down to the larger of start and 0: 2 to 5 gives 4, and end below start
		// gives 0.
		while(end >= start && end > -1) {
			cnt++;
			end--;
		}
		
		return cnt;
	}
	
	/** Get the actual range of problem numbers.  For example, if problem number range is '2-5', returns
	 * array like: [2a,2b,2c,3a,3b,4,5]
	 *  
	 * @return
	 * @throws BelroRiaException
	 */
	public String[] getRangeValues() throws BelroRiaException {
		List values = new ArrayList();
		// Cleared on every call, so getProblems reflects only the latest call.
		_problems.clear();
		
		int istart = _start.getProblemNumberInt();
		int iend = (_end == null ? istart : _end.getProblemNumberInt());
		
		// An end of 0 is treated as a single problem.
		if(iend == 0)
			iend = istart;
		
		if(istart == 0)
			throw new BelroRiaException("Invalid range found");

		String prefix = _start.getPrefix();

		String[] subs=null;
		
		int index = 0;
		while(iend >= istart) {
			ProblemNumber pn=null;
			
			// If first time through, use '_start', else create new problem number
			if(index == 0)
				pn = _start;
			else
				pn = new ProblemNumber(_start, istart);
			
			_problems.add(pn);

			// If source is null, we obtain the range from the pn subproblems directly
			if(_srcEntry == null) {
				// Sub problems should be set by pn
				subs = pn.getSubProblems();				
				if(subs == null) { 
					subs = getSubProblems(pn);
					pn.setSubProblems(subs);
				}
			}
			else {
				// Source should have the range
				subs = pn.getSubProblems();
				ProblemNumberRange pnr = _srcEntry.getRange();
				if(pnr == null)
					throw new BelroRiaException("no range specified for source, but is specified by destination");
				
				ProblemNumber psrc = pnr.getStart();
				
				String[] srcSubs = psrc.getSubProblems();
						
				// Our sub-problems are null, but source has subproblems
				if((subs == null || subs.length==0) && srcSubs != null && srcSubs.length > 0) {
					String sr = pn.getSubProblem(); 
					// These are the source's problems from its own getRangeValues, which must have
					// run first or the index check below throws.
					ProblemNumber[] pns  = _srcEntry.getRange().getProblems();
					if( (sr != null && sr.length() > 0) || (srcSubs.length > 0 && pns.length > 1)) {

						String newpn = prefix + istart;
						
						if(index > pns.length-1)
							throw new BelroRiaException("index outside of range");
						
						subs = pns[index].getSubProblems();
						
						// Borrows the source problem's subproblems at the same position and
						// renames them to this problem number.
						subs = fixupSubs(subs, _srcEntry.getRange().getProblems()[index].getProblemNumberBase(), newpn);
						
					}
				}
			}

			
			// A problem with no subproblems contributes its plain number, for example "4".
			if(subs != null && subs.length > 0) {
				for (int s = 0; s < subs.length; s++) {
					values.add(subs[s]);
				}
			} else {
				values.add(Integer.toString(istart));
			}
		
			istart++;
			index++;
		}
		

		return (String[]) values.toArray(new String[values.size()]);
	}

	/** Get the referenced problems, each problem references the range, possibly with 
	 * 		different sub-problems
	 * 
	 * @return Array of problems referenced by range
	 */
	public ProblemNumber[] getProblems() {
		return (ProblemNumber[]) _problems.toArray(new ProblemNumber[_problems.size()]);
	}
	
	/** Get a specific problem
	 * 
	 * @param which
	 * @return
	 */
	public ProblemNumber getProblemNumber(int which) {
		return (ProblemNumber) _problems.get(which);
	}
	
	/** Fix up sub problems
	 * 
	 * @param sin Sub problems
	 * @param srcPNBase srcPNBase
	 * @param newpn destination problem number
	 * @return array of subproblems mapped to destination
	 */
	private String[] fixupSubs(String [] sin, String srcPNBase, String newpn) {
		int junk=2;
		try {
			String[] ret = new String[sin.length];
			for (int i = 0; i < sin.length; i++) {
				// If destination range has no subproblems, and source subproblem is null, 
				//    then our destination range is simply incremented by one, i.e. newpni+i
				if(_range.getSubProblem().length() <=0 && getSubProblemLetter(sin[i])==null) {
					int newpni = SbUtilities.getInt(newpn)+i;
					ret[i] = Integer.toString(newpni);
				} else
					ret[i] = 
						SbUtilities.replaceSubString(sin[i], srcPNBase, newpn);
			}

			return ret;
		} catch(Exception e) {
			e.printStackTrace();
			// A null return makes getRangeValues fall back to the plain number.
			return null;
		}
	}
	
	/** Get the GUIDs of the problem range
	 * 
	 * @return
	 */
	public String[] getGUIDs() {
		return new String[]{};
	}
	
	
	private String [] getSubProblems(ProblemNumber pnIn) throws BelroRiaException {
		try {
			List subs = new ArrayList();

			String sid = pnIn.getSubProblem();
			if(sid == null || sid.length() == 0) {
			}
			
			String pn = pnIn.getProblemNumberBase();
			// LIKE on the base also matches longer numbers: base "2" matches "2", "2a" and "20".
			String sql = "select PROBLEMNUMBER " +
					" from SOLUTIONS" +
					" where BOOKTITLE = '" + escapeSql(_destEntry.getBook().getTextCode()) + "'" +
					" AND CHAPTERTITLE = '" + escapeSql(_destEntry.getChapter()) + "'" +
					" AND SECTIONTITLE = '" + escapeSql(_destEntry.getSection()) + "'" +
					" AND PROBLEMNUMBER like '" + escapeSql(pn) + "%'";
			
			SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
			
			
			int c = rs.getTotalRowCount();
			
			
			for(int i=0;i<c;i++) {
				SbRecordSetRow row = rs.getRow(i);
				String p = row.getString("PROBLEMNUMBER");

				// filter to only include associated matched problems
				if(p.length() == pn.length() || Character.isLetter(p.charAt(pn.length())))
					subs.add(p);
			}
			
			return (String [])subs.toArray(new String[subs.size()]);
		} catch(Exception e) {
			throw new BelroRiaException(e, "Error");
		}
	}
	
	/** Escape a value for use inside a quoted SQL string literal */
	private static String escapeSql(Object value) {
		// Backslashes are doubled before quotes so the added escapes are not themselves
		// re-escaped.
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "''");
	}
	
	List _problems = new ArrayList();
	
	ConcordanceEntry _destEntry;
	ConcordanceEntry _srcEntry;

	ProblemNumber _range;
	
	ProblemNumber _start;
	ProblemNumber _end;
	
	List _baseProblems = new ArrayList();
	List _subs = new ArrayList();
}
