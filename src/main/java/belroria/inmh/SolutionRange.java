/*
 * Parses a comma-separated range string into book, chapter, section, problem set and problem
 * number, filling each missing trailing field with "*". getChapters, getSections and
 * getProblemNmbers expand a field through getRange. A "*" field yields null; "a-b" with b above
 * zero yields every integer from a to b; anything else comes back as a one-element array holding
 * the raw text.
 */
package belroria.inmh;

import belroria.BelroRiaException;

import sb.util.SbUtilities;

/** For parsing RANGE values of format "book, chapter, *, probset, probnum"
 * 
 *
 */
public class SolutionRange {

    IndexInfo _info;
    
    public SolutionRange(String range) {
        _info = new IndexInfo(range);
    }
    
    public String getBook() {
        return _info.book;
    }

    public String[] getChapters() throws BelroRiaException {
        String c = _info.chapter;
        return getRange(c);
    }
    
    public String[] getSections() throws BelroRiaException {
        String c = _info.section;
        return getRange(c);
    }

    public String[] getProblemNmbers() throws BelroRiaException {
        String c = _info.probnum;
        return getRange(c);
    }    
    
    /**
     * A "*" problem set is reported as null; any other value is returned as written.
     */
    public String getProblemSet() {
        if(_info.probset.equals("*"))
            return null;
        return _info.probset;
    }
    
    /**
     * Example: "3-5" splits into l=3 and r=5, giving {"3","4","5"}. The left bound must not exceed
     * the right. If the right side parses to zero or less, or the string does not split into
     * exactly two parts, the whole string is returned as one element, so "7" gives {"7"}.
     */
    private String[] getRange(String s) {
        String a[] = s.split("-");
        String nums[];
        if (a.length == 2) {
            int l = SbUtilities.getInt(a[0]);
            int r = SbUtilities.getInt(a[1]);

            if (r > 0) {
                nums= new String[(r - l) + 1];
                for (int i = 0; l <= r; l++, i++) {
                    nums[i] = Integer.toString(l);
                }
                return nums;
            }
        } else if (s.equals("*")) {
            return null;
        }
        nums = new String[1];
        nums[0] = s;        
        return nums;
    }

    public IndexInfo getInfo() {
        return _info;
    }

    public static class IndexInfo {
        public String book;
        public String chapter;
        public String section;
        public String probset;
        public String probnum;

        /**
         * Fields are taken by position without trimming, so spaces after commas stay in the
         * values. Example: "brown97,3" gives chapter "3", and section, probset and probnum "*".
         */
        IndexInfo(String range) {
            String r[] = range.split(",");

            int c = r.length;

            book = r[0];
            if (c > 1)
                chapter = r[1];
            else
                chapter = "*";

            if (c > 2)
                section = r[2];
            else
                section = "*";
            if (c > 3)
                probset = r[3];
            else
                probset = "*";
            if (c > 4)
                probnum = r[4];
            else
                probnum = "*";
        }
    }
}
