/*
 * Plain holder for one book's text code, file base and list of HelpReference objects.
 */
package belroria.inmh;

import java.util.ArrayList;
import java.util.List;

/** Holds information for INeedMoreHelp for a specific book
 *
 */
public class INMH {
	protected List references = new ArrayList();
	protected String fileBase;
	protected String textcode;
	
	
	
	public String getTextcode() {
		return textcode;
	}
	public void setTextcode(String textcode) {
		this.textcode = textcode;
	}
	public String getFileBase() {
		return fileBase;
	}
	public void setFileBase(String fileBase) {
		this.fileBase = fileBase;
	}
	/**
	 * Returns a new array, so changing it does not change the stored list.
	 */
	public HelpReference[] getReferences() {
		return (HelpReference[])references.toArray(new HelpReference[references.size()]);
	}
	/**
	 * Replaces the list itself, so later addHelpReference calls also change the caller's list.
	 */
	public void setReferences(List references) {
		this.references = references;
	}
	public void addHelpReference(HelpReference ref) {
		this.references.add(ref);
	}

}
