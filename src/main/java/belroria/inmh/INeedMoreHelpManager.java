package belroria.inmh;

import belroria.BelroRiaException;
import belroria.ProblemID;
import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class INeedMoreHelpManager {

    private static INeedMoreHelpManager __instance;

    public static void flush() {
        __instance = null;
    }

    public static INeedMoreHelpManager getInstance() {
        if (__instance == null) {
            __instance = new INeedMoreHelpManager();
        }
        return __instance;
    }

    static Logger __logger = Logger.getLogger(INeedMoreHelpManager.class);

    /**
     * Set the <guid> to a list of 'inmh_map' translations
     * 
     * @param conn
     * @param logTag
     * @param guid
     * @throws BelroRiaException
     */
    public INeedMoreHelpItem[] getHelpItems(Connection conn, String logTag, String guid) throws BelroRiaException {

        try {
            INeedMoreHelpItem[] items = null;
            return lookupHelpItems(conn, logTag, guid);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error getting help items");
        }
    }

    /**
     * Look up the help items mapped to the given guid, adding a default item
     * for each resource type that has none.
     * 
     * @param conn
     * @param logTag
     * @param guid
     * @return
     * @throws BelroRiaException
     */
    public INeedMoreHelpItem[] lookupHelpItems(Connection conn, String logTag, String guid) throws BelroRiaException {

    	String sqlUnionQuery = "select distinct m.title, 'review' as link_type, m.file as link_key, 1 as load_order " +
        					   "from inmh_map m " +
        					   "where m.guid = ?" + 
        					   "  union " +
        					   "select distinct  " + 
        					   "l.link_title as title, " +
        					   "link_type, link_key, l.id as load_order " +
        					   "from  " +
        					   "inmh_map m, inmh_link l " + 
        					   "where m.guid = ? and " + 
        					   "  l.file = m.file " + 
        					   "ORDER BY link_type, load_order";

        try {
            List<INeedMoreHelpItem> items = new ArrayList<INeedMoreHelpItem>();

            PreparedStatement ps = conn.prepareStatement(sqlUnionQuery);
            try {
            	ps.setString(1, guid);
            	ps.setString(2, guid);
                __logger.debug("Executing SQL to get items for '" + guid + ", " + logTag);

            	ResultSet rs = ps.executeQuery();
            	
                while (rs.next()) {
                	
                    String title = rs.getString(1);
                    String type = rs.getString(2);
                    String key = rs.getString(3);
                    
                    __logger.debug("creation item " + type + ", " + key + ", " + title + ": " + guid + ", " + logTag);
                    INeedMoreHelpItem hi = INeedMoreHelpItemFactory.create(conn, type, key, title);

                    items.add(hi);
                }
                
                __logger.debug("Execution complete for '" + guid + ", " + logTag);
                
                // add a default item for each resource type not yet present
                for(INeedMoreHelpResourceTypeDef resType: INeedMoreHelpResourceTypeDef.RESOURCE_TYPES) {
                	boolean found = false;
                	for(INeedMoreHelpItem item: items) {
                		if(item.getType().equals(resType.getType())) {
                			found  = true;
                			break;
                		}
                	}
                	if(!found) {
                		items.add(new INeedMoreHelpItem(resType.getType(),resType.getDefaultResource().getFile(),resType.getDefaultResourceTitle()));
                	}
                }
            } finally {
                SqlUtilities.releaseResources(null, ps, null);
                __logger.debug("Finished SQL to get items for '" + guid + ", " + logTag);
            }
            
            return items.toArray(new INeedMoreHelpItem[items.size()]);
        } catch (Exception e) {
            throw new BelroRiaException(e, "Error looking up items");
        }
    }

    /**
     * @param problemIdList The list of guids.
     * @param defTypeNames The default list of resource types.
     * 
     * @return List<INeedMoreHelpResourceType> the resource types with their help items.
     */
    public List<INeedMoreHelpResourceType> getHelpItemsUnion(List<ProblemID> problemIdList, String[] defTypeNames)
            throws Exception {

        List<INeedMoreHelpItem> l_helpItems = new ArrayList<INeedMoreHelpItem>();

        List<String> typeList = Arrays.asList(defTypeNames);

        Connection conn = HMConnectionPool.getConnection();
        try {
            for (ProblemID pid : problemIdList) {
                INeedMoreHelpItem[] items = getHelpItems(conn, "", pid.getGUID());
                for (INeedMoreHelpItem item : items) {
                    for (String t : typeList) {
                        if (item.getTitle() != null && t.equals(item.getType())) {
                            if (!l_helpItems.contains(item)) {
                                l_helpItems.add(item);
                            }
                        }
                    }
                }
            }
        } finally {
            SqlUtilities.releaseResources(null, null, conn);
        }

        // create the DTO with a list of help items for each resource type
        List<INeedMoreHelpResourceType> inmhResourceTypes = mapResourcesIntoTypes(l_helpItems.toArray(new INeedMoreHelpItem[l_helpItems.size()]));
        return inmhResourceTypes;
    }
    
    /**
     * Build list of 'resource types', with a list resources for each.
     * 
     * Resource types with no actual help resources are not included in the result.
     * 
     * @param inmhItems
     * @return
     */
    public static List<INeedMoreHelpResourceType> mapResourcesIntoTypes(INeedMoreHelpItem[] inmhItems) {
        List<INeedMoreHelpResourceType> resourceTypes = new ArrayList<INeedMoreHelpResourceType>();
        for (INeedMoreHelpResourceTypeDef typeDef : INeedMoreHelpResourceTypeDef.RESOURCE_TYPES) {
            if(!typeDef.isMain())
                continue;
            
            INeedMoreHelpResourceType resourceType = new INeedMoreHelpResourceType(typeDef);
            for (INeedMoreHelpItem match : inmhItems) {
                if (match.getType().equals(resourceType.getTypeDef().getType())) {
                    resourceType.addResource(match);
                }
            }

            // only add resource types with actual resources
            if (resourceType.getResources().size() > 0) {
                resourceTypes.add(resourceType);
            }
        }
        return resourceTypes;
    }

}
