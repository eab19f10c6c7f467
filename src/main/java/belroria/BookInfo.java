/*
 * Holds one book's catalogue data and turns it into the HTML fragments, link targets and image
 * paths used to list the book. The constructor copies its arguments and parses the pipe-separated
 * feature string into a map from lower-cased name to text. It then queries the database for the
 * book's default category and its category content tags, and a failure there is logged and leaves
 * those fields null. Feature rendering matches names against a static table of known features,
 * which grows when an unknown name appears. The availability feature text decides whether index
 * links are live or dead.
 */
package belroria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbException;
import sb.util.SbStringList;
import sb.util.SbUtilities;

/** Store a single instance of Book information.
 */

public class BookInfo {

	String _sBookKey;
	String _sTitle;
	String _sAuthor;
	String _sCopyRight;
	String _sPublisher;
	String _sEdition;
	String _sImageFile;
	String _sImageThumbNail;	
	String _sIndexType;
	String _sComments;
	String _sSolutionLink;
	int _gradeLevel;
	
	boolean _isControlled;
	
	String _sDefaultCategory;
	
	/**
	 * Keyed by lower-cased feature name, holding the text after '='; only the full constructor
	 * fills it, so it is null after the no-argument one.
	 */
	Map _featureMap;
	
	/**
	 * Tag to content from the category content rows; stays null when the book has no such rows or
	 * the query fails.
	 */
	Map<String,String> _categoryContentMap;
	
	/**
	 * Raw pipe-separated string of name=text pairs; getFeatures and hasFeature reparse it on every
	 * call.
	 */
	String _sFeatures;
	
	String _tutorTemplate;
	
    /**
     * Leaves every field unset, including both maps and the feature string; the feature and
     * availability methods need an instance built by the full constructor.
     */
    public BookInfo() {
    	
    }
	public BookInfo(
    		String sKey,
    		String sTitle,
    		String sAuthor,
    		String sPublisher,
    		String sEdition,
    		String sCopyRight,
    		String sImageFile,
    		String sThumbNail,
    		String sIndexType,
    		String sComments,
    		boolean isControlled,
    		String sSolutionLink,
    		String sFeatures,
    		String tutorTemplate,
    		int grade_level
    ){
    	_sBookKey = sKey;
    	_sTitle = sTitle;
    	_sAuthor = sAuthor;
    	_sPublisher = sPublisher;
    	_sEdition = sEdition;
    	_sCopyRight = sCopyRight;
    	_sImageFile = sImageFile;
    	_sImageThumbNail = sThumbNail;
    	_sIndexType = sIndexType;
    	_sComments = sComments;
    	_isControlled = isControlled;
    	_sSolutionLink = sSolutionLink;
    	_featureMap = new HashMap();
    	_sFeatures = sFeatures;
    	_tutorTemplate = tutorTemplate;
    	_gradeLevel = grade_level;
    	
    	// Load the feature map (lower-cased name -> text)
    	SbStringList sbl = new SbStringList(sFeatures, "|");
    	for (int i = 0; i < sbl.getCount(); i++) {    		
    		// The key is cut from the lower-cased element but the text from the original, so
    		// "Availability=Soon" maps "availability" to "Soon"; a repeated name keeps its last
    		// entry.
    		_featureMap.put(SbUtilities.getToken(sbl.getElementAt(i).toLowerCase(), 1, "="), SbUtilities.getToken(sbl.getElementAt(i) , 2, "="));    		
    	}
    	
    	// Both loads share one try, so if the default-category query throws, the content map is
    	// not loaded either.
    	try {
    		loadDefaultCategory(sKey);    		
    		loadCategoryContentMap(sKey);
    	} catch(Exception e) {
    		LoggerFactory.getLogger(this.getClass()).info("Could not get default category", e);
    	}
    }
    
    
    public String getComments() { return _sComments; }

    /** Return the text code for the book.
     * 
     * @return The books text code, i.e. "stewart112"
     */
    public String getTextCode() { return _sBookKey; }
   
    
    public int getGradeLevel() { return _gradeLevel; }
    
    /**
     * Return the default category for this book.
     * 
     * @return The default category, or null if none was found
     */
    public String getDefaultCategory() { return _sDefaultCategory; }
    
    
    public String getTitle() { 
    	return _sTitle;
    }

    /**
     * A title "Algebra" with edition "2nd" gives "Algebra, 2nd"; a null or empty edition returns
     * the title alone.
     */
    public String getTitlePlusEdition() {
        if(_sEdition != null && _sEdition.length() > 0) {
            return _sTitle + ", " + _sEdition;
        }
        return _sTitle;    	
    }
    
    public String getIndexType() { 
    	return _sIndexType;
    }
  
    public String getAuthor() { 
    	return _sAuthor;
    }
    
    public String getPublisher() { 
    	return _sPublisher;
    }
    
    /**
     * Publisher "Acme" with edition "2nd" gives "Acme (2nd)"; a null or empty edition returns the
     * publisher alone.
     */
    public String getPublisherEdition() { 
        if(_sEdition != null && _sEdition.length() > 0) {
            return _sPublisher + " (" + _sEdition + ")";
        }
        return _sPublisher;  
    }
    
    /**
     * Falls back to the text code when no link is stored.
     */
    public String getSolutionLink() {
    	if(_sSolutionLink != null && _sSolutionLink.length() > 0) {
    		return _sSolutionLink;
    	}
    	return _sBookKey;
    }
    
    public String getEdition() { 
    	return _sEdition + " " + _sCopyRight;
    }
   
    public String getCopyRight() { 
    	return _sCopyRight;
    }
        
    public String getImageFile() { 
    	return _sImageFile;
    }

    /**
     * Lower-cased on every read; a null thumbnail passes through as null.
     */
    public String getThumbNail() { 
    	return _sImageThumbNail != null ? _sImageThumbNail.toLowerCase(): null;
    }

    public boolean isControlled() {return _isControlled;}
    

    public Map<String,String> getCategoryContentMap() { return _categoryContentMap; }

    /**
     * Reads the "availability" entry of the feature map, or the empty string when there is none.
     */
    public String getAvailability() {
    	return getFeatureText("Availability");
    }
    
    public String getFeatures() {
    	return getFeatures(false);
    }
    
    /**
     * With useFeatureNameAsDisplay the links show feature names separated by ", "; otherwise each
     * link shows the feature's display markup, back to back. Any feature named Spanish, in any
     * case, is left out. No features at all gives "&nbsp;" rather than an empty string.
     */
    public String getFeatures(boolean useFeatureNameAsDisplay) {
    	
    	// Make the list for the display
    	SbStringList sbl = new SbStringList(_sFeatures, "|");
    	sbl.setHead();
    	String featuresHTML="";
    	while(sbl.isMore()) {
    		String feature = sbl.getNext();
    		String fname  = SbUtilities.getToken(feature, 1, "=");
    		if(fname.equalsIgnoreCase("spanish")) continue;
    		
    		String ftxt = SbUtilities.getToken(feature, 2, "=");
    		if(useFeatureNameAsDisplay && featuresHTML.length() > 0) {
    			featuresHTML += ", ";
    		}
        	featuresHTML += createFeatureLink(fname, ftxt, useFeatureNameAsDisplay);
    	}
    	
    	if(featuresHTML.length() == 0) { 
    		featuresHTML = "&nbsp;";
    	}
    	return featuresHTML;
    }

    /**
     * Both the stored list and the argument are lower-cased, so case is ignored; the result is
     * true when Search returns a position of 0 or more.
     */
    public boolean hasFeature(String feature) {
		
		SbStringList sbl = new SbStringList(_sFeatures.toLowerCase(), "|");
		boolean hasit = sbl.Search(feature.toLowerCase()) > -1;
		return hasit;
    }
    
    private String getFeatureText(String name) {
    	
    	// Lower-casing the name matches the keys built in the constructor; a missing entry becomes
    	// the empty string.
    	String value = (String)_featureMap.get(name.toLowerCase());
    	return value == null ? "" : value;
    }


    /**
     * Shared by all books; createFeatureLink appends to it, so it grows by one entry for each
     * distinct unknown name.
     */
    static List<Feature> __features = new ArrayList<Feature>();
    static {
    	    	
        __features.add(new Feature("Availability","There will be more solutions available soon","<img src='/images/sandbox/icon_availability.gif'/>"));
        __features.add(new Feature("Free","Password not required to view solutions for this textbook.","<img src='/images/sandbox/icon_free.gif'/>"));
        __features.add(new Feature("Calculator","This text has solutions with Graphing Calculator based solutions","<img src='/images/sandbox/icon_calculator.gif'/>"));
        __features.add(new Feature("Lessons","This text has additional lessons","<img src='/images/sandbox/icon_lesson.gif'/>"));
        __features.add(new Feature("Movies","This text has movies associated with the solutions","<img src='/images/sandbox/icon_movie.gif'/>"));       
        __features.add(new Feature("Announcement","Check this out!","<img src='/images/sandbox/icon_announcement.gif'/>"));
        // Has no display markup, so getDisplayTxt falls back to the name.
        __features.add(new Feature("Spanish","This text has Spanish solutions!"));
        __features.add(new Feature("Animations","This text has solution based animations","<img src='/images/sandbox/icon_animation.gif'/>"));
    }
    
    private String createFeatureLink(String featureName, String desc, boolean useFeatureForDisplay) {
    	
    	Feature feature=null;
    	for(int t=__features.size(), i=0;i<t;i++) {
    		// The name match is case-sensitive, unlike the Spanish check, so "free" does not find
    		// "Free" and is added as a new unknown feature.
    		if(__features.get(i).name.equals(featureName)) {
    			feature = __features.get(i);
    			break;
    		}
    	}
    	
    	if(feature == null) {
    		LoggerFactory.getLogger(getClass()).warn("Unknown feature '" + featureName + "'");
    		// Stored with its name as both name and default text and no markup, so later books
    		// reuse it without logging the warning again.
    		feature = new Feature(featureName, featureName);
    		__features.add(feature);
    	}
    	
    	String onmouseover="";
    	// Text from the book's feature string is escaped before it goes into the tooltip; empty or
    	// missing text takes the table's default text, which is inserted unescaped.
    	if(desc != null && desc.length() > 0) {
    		desc = BelroRiaUtilities.getEscapedText(desc);
    	} else {
    		desc = feature.getDefaultTxt();
    	}
    	// The tooltip markup sits inside a double-quoted script string, which itself sits inside
    	// the single-quoted onmouseover attribute.
    	onmouseover = "overlib(\"<p>" + desc + "</p>\", FGCLASS, \"ol_default_style\")";    	    	    	
    	String featureHTML = useFeatureForDisplay ? feature.getName() : feature.getDisplayTxt();
    	String x =  "<a href='#' onclick='return false' onmouseover='" + onmouseover + "' onmouseout='nd();'>" + featureHTML + "</a>";    	
    	return x;
    }

    /**
     * Returns an href attribute fragment, not a bare URL. It is null when the index type is null
     * or is not one of gt, bookindex or booklist. When the type is set and the book is not
     * available, the link is dead whatever the type.
     */
    public String getBookIndexUrl() {
        String sd = BelroRiaProperties.getInstance().getStaticDir();
        String booindexPath = BelroRiaProperties.getInstance().getStaticBookIndexesDir();
        String libraryPath = BelroRiaProperties.getInstance().getStaticLibraryDir();
        
    	String path = null;
    	if(_sIndexType != null) {
    		if(!isAvailable()) {
    			path = "href='#' onclick='return false'";
    		} else if(_sIndexType.equals("gt")) {
    			path = "href='" + sd + "/gt/" + _sBookKey + "/index.html'";
    		} else if(_sIndexType.equals("bookindex")) {
    			path = "href='" + booindexPath + "/" + _sBookKey + "/index.html'";
    		} else if(_sIndexType.equals("booklist")) {
    			// A booklist book links to a library page named from its title: the makeGUID
    			// result is made URL-valid, lower-cased, stripped of colons and given the suffix
    			// "-library.html".
    			String category = BelroRiaUtilities.makeGUID(getTitle());
    			category = SbUtilities.getValidUrl(category).toLowerCase();
    			category = category.replaceAll(":", "");
    			path = "href='" + libraryPath + "/" + category + "-library.html'";
    		}
    	}
    	return path;
    }
    
    /**
     * Availability text that starts with "available" in any case, such as "Available soon", makes
     * this return false; any other text, including none, returns true.
     */
    private boolean isAvailable() {
    	String available = getFeatureText("availability");
    	if (available.toLowerCase().startsWith("available")) {
    		return false;
    	}
    	return true;
    }
   
    public String getBookIndexLinkText() {
        
    	// The availability label is set first, and gt then overrides it with "Contents" even when
    	// the book is not available.
    	String image = "View Solutions";
    	if(!isAvailable()) {
    		image = "Not Available";
    	}
    	
    	if(_sIndexType != null) {
    		if(_sIndexType.equals("gt")) {
    			image = "Contents";
    		} else if(_sIndexType.equals("bookindex")) {
    			// keep "View Solutions"
    		} else if(_sIndexType.equals("booklist")) {
    			// keep everything default: "View Solutions"
    		}
    	}

    	return image;
    }

    /** Return the image path used for the link to the index for the book.
     * 
     * @return Path to the link image.
     */
    public String getBookIndexLinkImage() {
        
    	// Same order as the link text: the availability image first, and gt then replaces it even
    	// for a book that is not available.
    	String image = "/images/trifco/view_solutions-94x18.gif";
    	if(!isAvailable()) {
    		image = "/images/trifco/no-solutions-94x18.gif";
    	}
    	
    	if(_sIndexType != null) {
    		if(_sIndexType.equals("gt")) {
    			image = "/images/trifco/contents-64x18.gif";
    		} else if(_sIndexType.equals("bookindex")) {
    			// keep "View Solutions"
    		} else if(_sIndexType.equals("booklist")) {
    			// keep everything default: "View Solutions"
    		}
    	}

    	return image;
    }

	public String getTutorTemplate() {
		// A null or empty stored template falls back to the default tutor page.
		return _tutorTemplate != null && _tutorTemplate.length() > 0? _tutorTemplate : "/web/tutor/tutor5.html";
	}

	public String getTutorDataTemplate() {
		return "/web/tutor/solution_data.js";
	}
	
	public void setStaticIndexesWritten() {
		try {
			// Stamps STATIC_INDEX_WRITTEN with the database's current time for this text code;
			// errors are logged and not thrown, so the caller cannot tell whether the update
			// succeeded.
			Connection conn = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
			PreparedStatement st = conn.prepareStatement("update BOOKINFO set STATIC_INDEX_WRITTEN = now() where " +
							 "textcode = ?");
			st.setString(1, _sBookKey);
			st.executeUpdate();
		} catch(Exception e) {
			SbLogger.postMessage(e);
		}
	}

	/**
	 * Joins the book to its categories and keeps the category flagged is_default = 1; with no such
	 * row the field stays null.
	 */
	private void loadDefaultCategory(String sKey) throws SbException {
		String sql = 
			"select b.textcode,c.category " +
			" from   BOOKINFO b, BOOKINFO_CATEGORIES bc, CATEGORIES c " +
			" where  b.textcode = bc.textcode " +
			" and    bc.category = c.category " +
			" and    c.is_default = 1 " +
			" and b.textcode = '" + sKey + "'";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		// Only row 0 is read, so if several default categories are returned, the first one wins.
		if(rs.getRowCount() > 0) {
			SbRecordSetRow r = rs.getRow(0);
			_sDefaultCategory = r.getString("category");
		}
	}

	/**
	 * Ends on an open quote; loadCategoryContentMap appends the key and the closing quote.
	 */
	private static final String CATEGORY_CONTENT_SQL = 
		"SELECT cc.tag, cc.content " +
		"FROM CATEGORY_CONTENT cc, BOOKINFO b, BOOKINFO_CATEGORIES bc " +
		"WHERE cc.category = bc.category " +
		"AND bc.textcode = b.textcode " +
		"AND b.textcode = '";
	private void loadCategoryContentMap(String sKey) throws SbException {
		String sql = CATEGORY_CONTENT_SQL + sKey + "'";
		SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", sql);
		// The map is created only when rows exist, so a book without category content returns null
		// from getCategoryContentMap, not an empty map; a repeated tag keeps the last row's
		// content.
		if(rs.getRowCount() > 0) {
			_categoryContentMap = new HashMap<String,String>(rs.getRowCount());
			
			for(int i = 0; i < rs.getRowCount(); i++) {
				SbRecordSetRow r = rs.getRow(i);
				_categoryContentMap.put(r.getString("tag"), r.getString("content"));
			}
		}
	}
}
