/*
 * Renders an HTML list of the resources matched to one solution, grouped by resource type. The
 * constructor fetches the matches from ResourceKeyWordManager and groups them once. getHtml then
 * passes those groups to a Velocity template read from the source tree under the configured
 * BelroRia home.
 */
package belroria.keyword;

import belroria.BelroRiaProperties;
import belroria.solution.Solution;
import belroria.util.VelocityTemplateFromStringManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sb.logger.SbLogger;
import sb.util.SbFile;

/** Write a list of resources for a Solution.
 */
public class ResourceListWriter {
	
	/**
	 * Template path relative to src/main/resources under the BelroRia home directory.
	 */
	String template = "belroria/keyword/solution_resources.vm";
	
	List<ResourceType> resourceTypes;
	
	public ResourceListWriter(Solution sol) throws Exception {
		List<ResourceMatch> resources = ResourceKeyWordManager.getInstance().getResourcesFor(sol);
		resourceTypes = mapResourcesIntoTypes(resources);
	}

	public String getHtml() {
		try {
			Map<String,List<ResourceType>> mapData = new HashMap<String,List<ResourceType>>();
			mapData.put("resourceTypes", resourceTypes);
			
			String pathToTemplate = BelroRiaProperties.getInstance().getBelroRiaHome();
				
			String templateText = new SbFile(pathToTemplate + "/src/main/resources/" + template).getFileContents().toString("\n");
			
			String html = VelocityTemplateFromStringManager.getInstance().processTemplate(templateText, mapData);
			return html;
		} catch (Exception e) {
			SbLogger.postMessage("Error getting html from template", "error", e);
			// Any failure to read or render the template yields an empty string instead of an
			// exception.
			return "";
		}
	}
	

	/**
	 * Groups follow the order of ResourceTypeDef.RESOURCE_TYPES rather than the order of matches,
	 * and types with no match are dropped. For example, two video matches and no review match give
	 * a single "video" group holding two resources.
	 */
	private List<ResourceType> mapResourcesIntoTypes(List<ResourceMatch> matches) {
		List<ResourceType> resourceTypes = new ArrayList<ResourceType>();
		for(ResourceTypeDef typeDef: ResourceTypeDef.RESOURCE_TYPES) {
			ResourceType resourceType = new ResourceType(typeDef);
			for(ResourceMatch match: matches) {
				if(match.getResource().getType().equals(resourceType.getTypeDef().getType())) {
					resourceType.addResource(match.getResource());
				}
			}
			if(resourceType.getResources().size() > 0) {
				resourceTypes.add(resourceType);
			}
		}
		return resourceTypes;
	}
}
