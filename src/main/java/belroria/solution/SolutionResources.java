/*
 * Collects, per solution, the mouse-over tokens and string resources its rendering asks for, plus
 * its dynamic info. Tokens are kept in request order without duplicates, while strings are pooled
 * so each distinct text gets one StringResource whose key is handed back on every request.
 */
package belroria.solution;

import belroria.solution.variable.SolutionDynamicInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Contains and maintains all the resources needed by a solution.
 *
 */

public class SolutionResources {
    
    List _mouseOversNeeded = new ArrayList();
    Map  _stringResources  = new HashMap();
    
    /**
     * Starts as an empty SolutionDynamicInfo, so getDynamicInfo returns null only if a caller sets
     * null.
     */
    SolutionDynamicInfo dynamicInfo = new SolutionDynamicInfo();
    
    Solution solution;
    
    public SolutionResources() {        
    }
    
    public SolutionResources(Solution solution) {
        this.solution = solution;        
    }
    
    /**
     * Duplicates are found with contains, so equality follows BelroRiaToken.equals, through a
     * linear scan of the list.
     */
    public void needMouseOver(BelroRiaToken token) {
        if(!_mouseOversNeeded.contains(token)) {
            _mouseOversNeeded.add(token);
        }
    }
    
    public BelroRiaToken[] getMouseOvers() {
        return (BelroRiaToken[])_mouseOversNeeded.toArray(new BelroRiaToken[_mouseOversNeeded.size()]);
    }

    public SolutionDynamicInfo getDynamicInfo() {
        return dynamicInfo;
    }

    public void setDynamicInfo(SolutionDynamicInfo dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }
    
    /**
     * Returns the same key for the same text: the first call creates and stores a StringResource,
     * later calls reuse it.
     */
    public String addStringResource(String stringResource) {
        StringResource sr = (StringResource) _stringResources.get(stringResource);
        if(sr == null) {
            sr = new StringResource(stringResource);
            _stringResources.put(stringResource, sr);
        }
        return sr.getResourceKey();
    }
    
    /**
     * Array order follows the HashMap, not the order in which strings were added.
     */
    public StringResource[] getStringResources() {
        return (StringResource[]) _stringResources.values().toArray(new StringResource[_stringResources.size()]);
    } 
}
