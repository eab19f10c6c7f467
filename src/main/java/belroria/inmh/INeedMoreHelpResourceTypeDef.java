/*
 * Builds a fixed, ordered registry of six help resource types. Each entry pairs a link type
 * string, a display label, a fallback resource (a path plus a title) and a flag that marks it as a
 * main topic or a sub-item. The static block fills RESOURCE_TYPES once, at class load, in the same
 * order as the RESOURCE_TYPE_ integer constants, so each constant works as an index into that list
 * (videos is 0, flashcard is 5). DefaultResource holds the fallback path and title, and
 * getDefaultResourceTitle reads the title through it.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/** Defines the different primary resources available via
 * the Need Help Page
 * 
 *
 */
public class INeedMoreHelpResourceTypeDef {
    
    /** The resource type used to link to this resource 
     */
    String type;
    
    /** The label displayed when showing this resource on the related
     * I Need More Help page.
     * 
     */
    String label;
    
    /** The resource to default to if no resource found
     * 
     */
    DefaultResource defaultResource;
    
    /** Whether this resource shows as a main topic (i.e. not a sub-item)
     * 
     */
    boolean isMain;
    
    /**
     * These constants are plain mutable statics that must stay in step with the add order in the
     * static block. Inserting or reordering an entry there shifts every index after it.
     * RESOURCE_TYPE_videos pairs with the type string "video".
     */
    public static int RESOURCE_TYPE_videos=0;
    public static int RESOURCE_TYPE_review=1;
    public static int RESOURCE_TYPE_activity=2;
    public static int RESOURCE_TYPE_workbook=3;
    public static int RESOURCE_TYPE_cmextra=4;
    public static int RESOURCE_TYPE_flashcard=5;            
    
    /** The list of resource types that are defined.
     * 
     */
    static public List<INeedMoreHelpResourceTypeDef> RESOURCE_TYPES = new ArrayList<INeedMoreHelpResourceTypeDef>();
    static {
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef("video", "Videos", new DefaultResource("/help/videos/", "Videos that might help you"), true));
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef("review", "Lessons", new DefaultResource("/belroria_help/topics/index_belroria_review_full.html", "Index to all review lessons"), true));
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef("activity", "Learning Resources", new DefaultResource("/learning_resources/", "Index to all learning resources"), true));
        // The three entries from here on have an empty file path and isMain false. The three main
        // entries above point at non-empty paths.
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef("workbook", "Workbook", new DefaultResource("", "Workbook Problems"),false));
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef("cmextra", "Extra Practice", new DefaultResource("", "Extra Practice Problems"),false));
        RESOURCE_TYPES.add(new INeedMoreHelpResourceTypeDef("flashcard", "Flash Cards", new DefaultResource("", "Flash Cards"),false));        
    }
    
    public INeedMoreHelpResourceTypeDef(String type, String label, DefaultResource defaultResource, boolean isMain) {
        super();
        this.type = type;
        this.label = label;
        this.defaultResource = defaultResource;
        this.isMain = isMain;
    }

    public DefaultResource getDefaultResource() {
        return defaultResource;
    }

    public void setDefaultResource(DefaultResource defaultResource) {
        this.defaultResource = defaultResource;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isMain() {
        return isMain;
    }

    public void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }    
    
    /**
     * Delegates to the held DefaultResource, so it throws NullPointerException if
     * setDefaultResource was given null.
     */
    public String getDefaultResourceTitle() {
        return this.defaultResource.getTitle();
    }
    
    /**
     * Pairs a fallback path with the title shown for it. Both values can be changed through the
     * setters.
     */
    static class DefaultResource {
        String file;
        String title;
        
        public DefaultResource(String file, String title) {
            super();
            this.file = file;
            this.title = title;
        }

        public String getFile() {
            return file;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
    
    /**
     * Its getTitle override returns the parent's title unchanged, so it behaves like
     * DefaultResource.
     */
    static class GeometryDefaultResource extends DefaultResource {

        public GeometryDefaultResource(String name, String title) {
            super(name,title);
        }

        @Override
        public String getTitle() {
            return super.getTitle();
        }
        
        
    }

}
