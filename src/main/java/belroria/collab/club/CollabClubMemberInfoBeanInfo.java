package belroria.collab.club;

import belroria.collab.JsonBeanInfo;

/** JSON properties of CollabClubMemberInfo (see JsonBeanInfo). */
public class CollabClubMemberInfoBeanInfo extends JsonBeanInfo {
	public CollabClubMemberInfoBeanInfo() {
		// The Introspector finds this class by the name CollabClubMemberInfo plus BeanInfo.
		super(CollabClubMemberInfo.class);
	}
}
