/*
 * Renders any object as compact JSON text through JSONMapper, and wraps mapping failures in a
 * BelroRiaException that names the object's class.
 */
package belroria.util;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;

import belroria.BelroRiaException;

public class Jsonizer {
    public static String toJson(Object data) throws BelroRiaException {
        try {
            // false selects output without pretty-printing.
            String json = JSONMapper.toJSON(data).render(false);
            return json;
        } catch (MapperException me) {
            throw new BelroRiaException(me, "Error getting JSON response for class: " + data.getClass().getName());
        }
    }
}
