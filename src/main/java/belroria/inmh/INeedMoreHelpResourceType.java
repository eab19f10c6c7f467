/*
 * Pairs one resource type definition with the help items shown for it, plus an optional topic.
 * mapResourcesIntoTypes creates one per main type and fills it through addResource.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/**
 * DTO class that represents everything required to display an INMH help type.
 */
public class INeedMoreHelpResourceType {

    INeedMoreHelpResourceTypeDef typeDef;
    /**
     * Starts empty, so addResource works without setResources. getResources returns this same
     * list, so callers' changes show up here.
     */
    List<INeedMoreHelpItem> resources = new ArrayList<INeedMoreHelpItem>();
    String topic;
    
    
    public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * Replaces the whole list; later addResource calls append to the list passed in.
	 */
	public void setResources(List<INeedMoreHelpItem> resources) {
		this.resources = resources;
	}

	public INeedMoreHelpResourceType(INeedMoreHelpResourceTypeDef typeDef) {
        this.typeDef = typeDef;
    }

    public void addResource(INeedMoreHelpItem resource) {
        resources.add(resource);
    }

    public List<INeedMoreHelpItem> getResources() {
        return resources;
    }

    public INeedMoreHelpResourceTypeDef getTypeDef() {
        return typeDef;
    }

    public void setTypeDef(INeedMoreHelpResourceTypeDef typeDef) {
        this.typeDef = typeDef;
    }

    @Override
    public String toString() {
        // Needs a non-null typeDef.
        return "resourceType: " + getTypeDef().getType() + ", count: " + resources.size();
    }
}
