/*
 * Holds one feature's name, its default tooltip text and optional display markup. The two-argument
 * constructor leaves the markup null, and getDisplayTxt then returns the name in its place.
 */
package belroria;

class Feature {
	    String defaultTxt;
		public Feature(String n, String d, String h) {this.name=n;defaultTxt=d;this.displayTxt=h;}

	    public Feature(String n, String d) {this(n,d,null);}

	    public String getDefaultTxt() {
	    	return defaultTxt;
	    }

	    public void setDefaultTxt(String defaultTxt) {
	    	this.defaultTxt = defaultTxt;
	    }
	    
	    public String getDisplayTxt() {
	    	return displayTxt != null? displayTxt:name;
	    }
	    
	    public void setDisplayTxt(String displayTxt) {
	    	this.displayTxt = displayTxt;
	    }

	    String displayTxt;
	    String name;
	    public String getName() {
	    	return name;
	    }

	    public void setName(String name) {
	    	this.name = name;
	    }
	}
