package belroria.inmh.link;

import java.util.ArrayList;
import java.util.List;

/** A <help-reference-link file='..'>: the help file and the
 *  resources linked to it (created by the Digester in HelpReferenceLinks).
 */
public class HelpReferenceLink {

	String file;
	/**
	 * Never null. Kept in add order and returned directly, so callers see later additions.
	 */
	List<LinkedItem> linkedItems = new ArrayList<LinkedItem>();

	public HelpReferenceLink() {
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public void addLinkedItem(LinkedItem item) {
		linkedItems.add(item);
	}

	public List<LinkedItem> getLinkedItems() {
		return linkedItems;
	}
}
