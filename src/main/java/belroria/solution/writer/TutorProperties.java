/*
 * Holds the template names and frame paths used to render one tutor. The no-argument constructor
 * takes its template and problem statement from the global configuration and keeps the built-in
 * paths. The text-code constructor then replaces the side, header and footer paths with a row from
 * TUTOR_PROPERTIES when one exists, and marks the object as customized. Setters let callers
 * override any value, as the tests do with the tutor path.
 */
package belroria.solution.writer;

import belroria.BelroRiaProperties;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.logger.SbLogger;
import sb.util.SbException;

public class TutorProperties {

	/**
	 * Used by the Velocity creator as the main template name, after its path prefix is added.
	 */
	String tutor = "/web/tutor/solution_fragment.html";
	/**
	 * Non-null by default, so the Velocity creator also renders a data part unless this is set to
	 * null.
	 */
	String tutorData = "/web/tutor/solution_data.js";
	String tutorSideFrame = "/tutor2/tutor_side.html";
	String tutorHeader = "/tutor2/tutor_top.html";
	String tutorFooter = "/tutor2/tutor_footer.html";
	
	String template;
	boolean useHttpBase;
	
	String problemStatement;
	
	boolean _isCustom;
	
	public TutorProperties() {
		template = BelroRiaProperties.getInstance().getDefaultBelroriaTutorTemplate();
		problemStatement = BelroRiaProperties.getInstance().getDefaultBelroriaTutorProblemStatement();
	}
	
	/** create tutor properties object for a specific text code
	 * 
	 * @param textcode
	 */
	public TutorProperties(String textcode) {
	    // Loads the defaults first, so a missing row or a query failure leaves the standard values
	    // in place.
	    this();
        try {
            // escape quotes so the text code cannot break out of the SQL literal
            String safeTextcode = textcode == null ? null : textcode.replace("'", "''");
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", 
                    "select * from TUTOR_PROPERTIES where TEXTCODE = '" + safeTextcode + "'");
            // Only the first row is used; any later rows with the same text code are ignored.
            if(rs.getTotalRowCount() != 0) {
                SbRecordSetRow row = rs.getRow(0);
                tutorSideFrame = row.getString("tutor_side");
                tutorHeader = row.getString("tutor_header");
                tutorFooter = row.getString("tutor_footer");
                _isCustom = true;
            }
        } catch (SbException e) {
            // A query failure is logged, not thrown, and the object keeps its default paths.
            SbLogger.postMessage(e);
        }
	}
	
	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getID() {
	    // Returns a display label rather than an identifier: "default" unless a database row was
	    // applied.
	    return (!_isCustom? "default" : " customized for this text");
	}

    /** get footer */
    public String getTutorFooter() {
        return tutorFooter;
    }
    
    public void setTutorFooter(String tutorFooter) {
        this.tutorFooter = tutorFooter;
    }
    
    /** get header */
    public String getTutorHeader() {
        return tutorHeader;
    }
    
    public void setTutorHeader(String tutorHeader) {
        this.tutorHeader = tutorHeader;
    }
    
    /** get side frame */
    public String getTutorSideFrame() {
        return tutorSideFrame;
    }
    
    public void setTutorSideFrame(String tutorSideFrame) {
        this.tutorSideFrame = tutorSideFrame;
    }
    
	public String getTutor() {
		return tutor;
	}

	public void setTutor(String tutor) {
		this.tutor = tutor;
	}

	public String getProblemStatement() {
		return problemStatement;
	}

	public void setProblemStatement(String problemStatement) {
		this.problemStatement = problemStatement;
	}

	public boolean isUseHttpBase() {
		return useHttpBase;
	}

	public void setUseHttpBase(boolean useHttpBase) {
		this.useHttpBase = useHttpBase;
	}

	public String getTutorData() {
		return tutorData;
	}

	public void setTutorData(String tutorData) {
		this.tutorData = tutorData;
	}
}
