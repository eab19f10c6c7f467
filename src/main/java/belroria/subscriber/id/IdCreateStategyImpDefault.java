/*
 * Builds an id from the plan's prefix, or from a head picked at random from a fixed list when
 * there is none, then a random number scaled by seven, then a second randomly picked head.
 */
package belroria.subscriber.id;

import belroria.subscriber.PurchasePlan;

import sb.util.SbUtilities;

public class IdCreateStategyImpDefault implements IdCreateStategy {

    PurchasePlan plan;
    int maxRandom=9999;
    
    public IdCreateStategyImpDefault(PurchasePlan plan) {
        this.plan = plan;
    }
    
    public IdCreateStategyImpDefault(PurchasePlan plan, int maxRandom) {
        this.plan = plan;
        this.maxRandom = maxRandom;
    }
    

    @Override
    public String getNextId() {
                
        String idHead = null;
        if(plan !=null) {
            idHead = plan.getPrefix();
        }
        
        // A null plan, or a plan whose prefix is null, falls back to a random head; for example, a
        // random value of 12 on the next line appends "84".
        String key = (idHead!=null)?idHead:_asHeads[SbUtilities.getRandomNumber(4)];
        key += (SbUtilities.getRandomNumber(maxRandom)*7);
        key += _asHeads[SbUtilities.getRandomNumber(4)];
        
        return key;
    }
    
    static String[] _asHeads= {
        "ca","de","xe","ac","ba"
    };

}
