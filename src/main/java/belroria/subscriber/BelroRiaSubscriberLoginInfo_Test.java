/*
 * JUnit 3 tests that run against live data: they load subscriber "vtest" through
 * BelroRiaSubscriberManager and HmServiceManager. They check service counts and the HTML and text
 * status output, then build login info with createFrom and take it through toJson and fromJson.
 * They need a reachable data source that holds that subscriber, and most of them only assert that
 * a result is non-null.
 */
package belroria.subscriber;

import belroria.subscriber.service.HmServiceManager;
import belroria.subscriber.service.BelroRiaSubscriberService;

import java.util.List;

import junit.framework.TestCase;

/** Test parts of services in BelroRiaSubscriber
 * 
 *
 */
public class BelroRiaSubscriberLoginInfo_Test extends TestCase {
    
    /**
     * The name-taking constructor that JUnit 3 uses to create one instance per test method.
     */
    public BelroRiaSubscriberLoginInfo_Test(String name) {
        super(name);
    }
    
    public void testGetServicesAll() throws Exception {
        // Expects the per-subscriber service list to have exactly as many entries as the full
        // service list, that is, one entry for each defined service.
        List<BelroRiaSubscriberService> s = HmServiceManager.getInstance().getAllServices("vtest");
        assertTrue(s.size() == HmServiceManager.getInstance().getAllServices().size());
    }
    
    public void testGetServicesHtml() throws Exception {
        BelroRiaSubscriber subInfo = BelroRiaSubscriberManager.findSubscriber("vtest");
        String html = subInfo.getServicesStatusAsHtml();
        assertNotNull(html);
    }
    
    public void testGetServicesText() throws Exception {
        BelroRiaSubscriber subInfo = BelroRiaSubscriberManager.findSubscriber("vtest");
        String html = subInfo.getServicesStatusAsText();
        assertNotNull(html);
    }
    
    public void testCreate() throws Exception {
        BelroRiaSubscriber subInfo = BelroRiaSubscriberManager.findSubscriber("vtest");
        BelroRiaSubscriberLoginInfo li = BelroRiaSubscriberLoginInfo.createFrom(subInfo);
        assertNotNull(li);
    }
    
    public void testGetServices() throws Exception {
        BelroRiaSubscriber subInfo = BelroRiaSubscriberManager.findSubscriber("vtest");
        BelroRiaSubscriberLoginInfo li = BelroRiaSubscriberLoginInfo.createFrom(subInfo);
        assertNotNull(li);
        
        List<BelroRiaSubscriberLoginInfoService> services = li.getServices();
        assertNotNull(services);
        
    }
    
    public void testGetServicesJSon() throws Exception {
        BelroRiaSubscriber subInfo = BelroRiaSubscriberManager.findSubscriber("vtest");
        BelroRiaSubscriberLoginInfo li = BelroRiaSubscriberLoginInfo.createFrom(subInfo);
        assertNotNull(li);
        
        String json = li.toJson();
        assertNotNull(json);
    }
    
    /**
     * The round trip only checks that parsing the produced JSON gives a non-null object; it does
     * not compare the two objects with equals.
     */
    public void testGetServicesJSonAndBack() throws Exception {
        BelroRiaSubscriber subInfo = BelroRiaSubscriberManager.findSubscriber("vtest");
        BelroRiaSubscriberLoginInfo li = BelroRiaSubscriberLoginInfo.createFrom(subInfo);
        assertNotNull(li);
        
        String json = li.toJson();
        
        BelroRiaSubscriberLoginInfo l2 = BelroRiaSubscriberLoginInfo.fromJson(json);
        assertNotNull(l2);
    }
}
