package belroria.collab;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;

import belroria.BelroRiaException;

public class MessageContextLocationFactory {
    
    /**
     * The MessageContextLocation args from the client app are a simple hyphen
     * delimited string
     * Examples:
     * 246B66EDEEA30010435274990CF8F2790 is a guid
     * 23 is the step in the detail solution
     * solution-246B66EDEEA30010435274990CF8F2790:23
     * book-14
     * 
     * @param location String 
     * @return MessageContextLocation Object of the correct type for this arg or MessageContextLocation for invalid args
     */
    public static MessageContextLocation createLocation(String location) {
        // "solution-GUID:23" gives type "solution", strVal "GUID", intVal 23. Without ":" intVal
        // is -1. Input that does not split into exactly two parts (e.g. "a-b-c" or "UNKNOWN")
        // gives type "", strVal null and intVal 0.
        String [] parts = ((location != null) ? location.split("-") : new String [] {});
        
        int intVal = 0;
        String strVal = null;
        String type = "";
        
        if(parts.length == 2) {
            type = parts[0];
            String fields[] = parts[1].split(":");
            // A non-numeric value after ":" throws NumberFormatException out of this method.
            intVal = (fields.length > 1) ? Integer.parseInt(fields[1]) : -1;
            strVal = fields[0];
        }
        
        if(type.equals("solution")) {
            return new MessageContextLocationImplSolution(strVal,intVal);
        }
        else if(type.equals("book")) {
            return new MessageContextLocationImplBook(strVal,intVal);            
        }
        else {
        	return new MessageContextLocation(strVal,intVal);
        }
    }
    
    /**
     * Return the JSON rendered string for the given location
     * 
     * @return JSON string
     */
    static public String getJson(MessageContextLocation locContext) throws BelroRiaException {
        try {
            String json = JSONMapper.toJSON(locContext).render(false);        
            return json;
        }
        catch (MapperException me) {
            throw new BelroRiaException(me,"Error getting JSON response for CollabSession");
        }
    }
}
