/*
 * Forms each id by appending a random number from SbUtilities, as decimal text, to the prefix
 * given at construction.
 */
package belroria.subscriber.id;

import sb.util.SbUtilities;

public class IdCreateStategyImpHmPilot implements IdCreateStategy {
    
    String prefix;
    public IdCreateStategyImpHmPilot(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String getNextId() {
        String key = prefix;
        key += (SbUtilities.getRandomNumber(999));
        return key;
    }
    

}
