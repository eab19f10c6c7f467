/*
 * A lazily created, process-wide registry of PayPalIpnRequestWaiter objects, keyed by request key.
 * Callers register a waiter, fetch it later by the same key and remove it when they are done.
 */
package belroria.paypal.ipn;

import java.util.HashMap;
import java.util.Map;

public class PayPalIpnManager {
    
    private static PayPalIpnManager __instance;
    public static PayPalIpnManager getInstance() {
        if(__instance == null)
            __instance = new PayPalIpnManager();
        return __instance;
    }
    
    /**
     * A put with an existing key replaces the earlier waiter, and a lookup with an unknown key
     * returns null.
     */
    Map<String,PayPalIpnRequestWaiter> pendingRequests = new HashMap<String,PayPalIpnRequestWaiter>();
    
    private PayPalIpnManager() {
    }
    
    public PayPalIpnRequestWaiter getPendingRequest(String key) {
        return pendingRequests.get(key);
    }
    
    public void addPendingIpnRequest(String key, PayPalIpnRequestWaiter ipnRequest) {
        pendingRequests.put(key, ipnRequest);
    }
    
    public void removePendingRequest(String key) {
        pendingRequests.remove(key);
    }
}
