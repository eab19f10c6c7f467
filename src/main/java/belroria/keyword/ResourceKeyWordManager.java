/*
 * Holds every keyword-tagged resource in memory and finds which of them a solution's text
 * mentions. A lazily created singleton loads RESOURCE_KEYWORDS once and registers with
 * BelroriaFlusher. On flush it drops itself, so the next getInstance reloads from the database. A
 * lookup takes a ProblemID (its solution file is read), a Solution (its toString) or explicit
 * text, and can be limited to one resource ID. It returns one ResourceMatch per resource whose
 * keyword patterns occur in the text.
 */
package belroria.keyword;

import belroria.BelroRiaLogger;
import belroria.BelroRiaProperties;
import belroria.ProblemID;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;
import belroria.solution.Solution;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.logger.SbLoggerListenerImpl;
import sb.util.SbFile;
import sb.util.SbUtilities;

public class ResourceKeyWordManager implements Flushable {
    
    private static ResourceKeyWordManager __instance;
    /**
     * Cap on matches per lookup; the check runs before each add, so up to 36 matches are kept.
     */
    static final int MAX_RESOURCES=35;
    
    static public ResourceKeyWordManager getInstance() throws Exception {
        if (__instance == null) {
            __instance = new ResourceKeyWordManager();
        }
        return __instance;
    }
    
    ResourceSet resourceSet = new ResourceSet();
    Logger logger = LoggerFactory.getLogger(ResourceKeyWordManager.class);
    
    private ResourceKeyWordManager() throws Exception {
        // Registering here lets a flush clear __instance, so the keyword set is rebuilt on the
        // next access.
        BelroriaFlusher.getInstance().addFlushable(this);
        loadKeyWordsFromDatabase();
    }

    public List<ResourceMatch> getResourcesFor(ProblemID pid) throws Exception {
        return getResourcesFor(pid,getSolutionText(pid));
    }
    
    public List<ResourceMatch> getResourcesFor(Solution solution) throws Exception {
        return getResourcesFor(solution.getID(), solution.toString());
    }
    
    public List<ResourceMatch> getResourcesFor(ProblemID pid, String solutionText) throws Exception {
        return getResourcesFor(pid, solutionText, 0);
    }
        
    /**
     * A resourceId of 0 or less scans every resource; a positive value restricts the scan to that
     * one ID.
     */
    public List<ResourceMatch> getResourcesFor(ProblemID pid, String solutionText,int resourceId) throws Exception {
        List<ResourceMatch> matches = new ArrayList<ResourceMatch>();
        
        try {
            for (Resource resource : resourceSet.getResources()) {
                
                if (resourceId > 0 && resource.getId() != resourceId) {
                    continue;
                }
                
                // The found flag stops at the first matching sequence, so each resource is added
                // at most once, paired with the sequence that matched first.
                boolean found=false;
                for (ResourceKeyWordSet kwSet : resource.getKeyWordSets()) {
                
                    if (found)
                        break;
                    
                    for (KeyWordSequence kwSequence : kwSet.getKeyWordSequences()) {
                        if (kwSequence.containsKeyWord(solutionText)) {
                            // With 36 matches already held, a 37th hit throws. The catch below
                            // logs it and returns the 36 collected so far.
                            if (matches.size() > MAX_RESOURCES) {
                                throw new KeyWordExceptionTooManyResources(pid,matches.size());
                            }
                            matches.add(new ResourceMatch(resource,kwSequence));
                            found=true;
                            break;
                        }
                    }
                }
            }
            return matches;
        } catch (KeyWordExceptionTooManyResources tooMany) {
            logger.info(tooMany.getMessage(),tooMany);
        }
        return matches;
    }

    /**
     * Reads every RESOURCE_KEYWORDS row and builds one Resource with a single keyword set for each
     * row that has keywords. Any exception, such as an unknown resource_type rejected by
     * ResourceFactory, is printed and ends the load. Resources added before that point are kept.
     */
    private void loadKeyWordsFromDatabase() throws Exception {
        logger.info("Loading keywords into memory");
        try {
            String sql = "select * from RESOURCE_KEYWORDS";
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject()
                    .getSbDBConnection().createRecordSet("", sql);
            int loaded=0;
            for (int i = 0; i < rs.getTotalRowCount(); i++) {
                SbRecordSetRow row = rs.getRow(i);
                int id = SbUtilities.getInt(row.getString("resource_id"));
                
                String title = row.getString("resource_title");
                String type  = row.getString("resource_type");
                String path  = row.getString("resource_path");
                String keyWords = row.getString("resource_keywords");
                
                // resources without keywords are skipped
                if (keyWords == null || keyWords.length() == 0) {
                    continue;
                }
                
                Resource resource = ResourceFactory.createResourceOfType(type);
                resource.setKey(path);
                resource.setTitle(title);
                resource.setId(id);
                resource.setType(type);
                
                ResourceKeyWordSet ksSet = new ResourceKeyWordSet();
                // Splits the comma-separated keywords into regex sequences; a malformed pattern
                // throws here and ends the load.
                ksSet.setKeyWordText(keyWords);
                resource.addKeyWordSet(ksSet);
                this.resourceSet.addResource(resource);
                loaded++;
            }
            logger.info("Loaded " + loaded + " keywords into memory");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
  
    public void flush() {
        // Only the singleton reference is cleared; a caller still holding the old instance keeps
        // using its loaded set.
        __instance = null;
    }
    
    /**
     * Reads the problem's solution file under the web base; on any error it logs and returns "",
     * so the patterns are then run against empty text.
     */
    private String getSolutionText(ProblemID pid)  {
        try {
            String path = BelroRiaProperties.getInstance().getBelroRiaWebBase() + "/" + pid.getSolutionPath_Full();
            SbFile file = new SbFile(path);
            String text = file.getFileContents().toString("\n");
            return text;
        } catch (Exception e) {
            BelroRiaLogger.logMessage(e,"Error getting solution text");
            return "";
        }
    }
  
    static public void main(String as[]) {
        try {
            SbUtilities.addOptions(as);
            SbLogger.addLogListener(new SbLoggerListenerImpl(null));
            // -resource_id defaults to 0 and is passed to updateSolutionResourceTable unchanged.
            int resourceId = SbUtilities.getInt(SbUtilities.getOption("0","-resource_id"));
            ResourceKeyWordUtils.updateSolutionResourceTable(resourceId);
        } catch  (Exception e) {
            e.printStackTrace();
        }
        // Exits with status 0 even when the update threw.
        System.exit(0);
    }
}
