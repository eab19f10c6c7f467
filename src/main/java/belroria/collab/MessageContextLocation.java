/*
 * Carries a viewing location for a collab session as a string and integer pair, plus type,
 * equation and whiteboard numbers. It can be rebuilt from JSON text: fromJson trims and validates
 * the text before mapping it onto this class. Subclasses fix the type for books and solutions.
 */
package belroria.collab;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;

import java.io.StringReader;

/**
 * A message context location is optional information for a location within the book or
 * solution that is currently being viewed for that collab session.
 *
 */
public class MessageContextLocation {
        
    String locationString1;
    int locationInt1;
    String type;
    int equation;
    int whiteboard;
    
    public int getWhiteboard() {
		return whiteboard;
	}

	public void setWhiteboard(int whiteboard) {
		this.whiteboard = whiteboard;
	}

	public MessageContextLocation() {
        
    }
    
    public MessageContextLocation(String strVal1,int intVal1) {
        this.locationString1 = strVal1;
        this.locationInt1 = intVal1;
    }

    public void setLocationString1(String locationString1) {
        this.locationString1 = locationString1;
    }

    public void setLocationInt1(int locationInt1) {
        this.locationInt1 = locationInt1;
    }
    
    
    public void setType(String type) {
        this.type = type;
    }
    
    public int getLocationInt1() { return locationInt1; }
    
    public String getLocationString1() { return locationString1; }
    
    /**
     * Subclasses override this to return a fixed type, which ignores any value given to setType.
     */
    public String getType() { return type; }
    
    static public MessageContextLocation fromJson(String json) throws Exception {
    	// The reader is built before the try, so a null argument throws NullPointerException here
    	// rather than a BelroRiaException.
    	StringReader sReader = new StringReader(json);
    	try {
    		json = (json != null) ? json.trim() : null;
			if(BelroRiaUtilities.isValidJson(json) == false) {
			    throw new BelroRiaException("Invalid JSON passed to fromJson: " + json);
			}
    		JSONParser jsonParser = new JSONParser(sReader);
            JSONValue value = jsonParser.nextValue();
            return (MessageContextLocation) JSONMapper.toJava(value,MessageContextLocation.class);            
        }
        catch (BelroRiaException hme) {
           // Validation failures pass through unchanged. Any other Throwable, including an Error,
           // is printed and wrapped together with the trimmed text.
           throw hme;
        }
		catch (Throwable e) {
			e.printStackTrace();
			throw new BelroRiaException("Error occurred while Jsonizing string: " + json);
		}
    }

	public int getEquation() {
		return equation;
	}

	public void setEquation(int equation) {
		this.equation = equation;
	}
}
