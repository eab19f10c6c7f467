/*
 * Holds a name and a compiler version string, both set in the constructor, with the version also
 * readable as an int.
 */
package belroria;

import sb.util.SbUtilities;

public class ProblemInputter {
        
    String _sName;
    String _compilerVersion;
    
    public ProblemInputter(String sName, String compilerVersion)
    {
        _sName = sName;
        _compilerVersion = compilerVersion;
    }
    
    public String getName()
    {
        return _sName;
    }
    
    public String getCompilerVersion(){
    	return _compilerVersion;
    }
    
    /**
     * The stored string is parsed again on every call and the result is not cached.
     */
    public int getCompilerVersionNum() {
    	return SbUtilities.getInt(getCompilerVersion());
    }

	public String toString() {
		return "ProblemInputter [_sName=" + _sName + ", _compilerVersion="
				+ _compilerVersion + "]";
	}
    
    

    
}
