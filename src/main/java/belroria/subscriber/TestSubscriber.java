/*
 * JUnit 3 tests that run subscriber operations against stored data. They look up the subscriber
 * "vtest" and change its signup info, set a referrer on a subscriber found by email, and create a
 * new subscriber with a solution service. The read test checks values that only the save test
 * writes, so it passes only after a save run has stored them.
 */
package belroria.subscriber;

import belroria.ImageAnchor;
import belroria.subscriber.service.BelroRiaSubscriberService;
import belroria.subscriber.service.BelroRiaSubscriberServiceSolution;

import junit.framework.TestCase;

import sb.util.SbUtilities;

public class TestSubscriber extends TestCase {

    /**
     * JUnit 3 picks the test method by the name passed here. The image class loader is set with
     * ImageAnchor before any test method runs.
     */
    public TestSubscriber(String otherTest) {
        super(otherTest);
        
        SbUtilities.setImageClassLoader(ImageAnchor.class);
    }

    public void testGetSubscriberSignupInfo() throws Exception {

        // Requires that a subscriber with id vtest already exists in the data store.
        BelroRiaSubscriberSignupInfo signup = BelroRiaSubscriberManager.findSubscriber("vtest").getSignupInfo();
        assertNotNull(signup);
    }

    public void testSaveSubscriberSignupInfo() throws Exception {

        BelroRiaSubscriberSignupInfo signup = BelroRiaSubscriberManager.findSubscriber("vtest").getSignupInfo();

        signup.setFirstName("TestFirst");
        signup.setLastName("TestLast");
        signup.setBillingAddress("TestAddress");
        signup.setBillingCity("Test");
        signup.setBillingState("CA");
        signup.setBillingZip("12345");
        signup.setStudentName("Test Student");

        // The values saved here are the ones testSaveSubscriberSignupInfoRead expects to read
        // back.
        signup.save();
    }

    public void testSaveSubscriberSignupInfoRead() throws Exception {

        BelroRiaSubscriberSignupInfo signup = BelroRiaSubscriberManager.findSubscriber("vtest").getSignupInfo();

        // Only four of the seven saved fields are checked. A null getter result makes equals throw
        // NullPointerException instead of failing the assertion.
        assertTrue(signup.getFirstName().equals("TestFirst"));
        assertTrue(signup.getLastName().equals("TestLast"));
        assertTrue(signup.getBillingAddress().equals("TestAddress"));
        assertTrue(signup.getBillingCity().equals("Test"));
    }

    public void testTransaction() {
        BelroRiaSubscriber testSub = new BelroRiaSubscriber();
        // The id is assigned directly because the subscriber is built in memory and never looked
        // up; the test is in the same package, so it can reach the field.
        testSub._id = "test_key";
        testSub.addTransactionRecord("test_oid", "test_email", "Test comment");        
    }
    
    public void testReferrer() throws Exception {
        BelroRiaSubscriber sub = BelroRiaSubscriberManager.findSubscriberByEmail("subscriber@mail.example");
        sub.setReferrer("XYZ");
    }

    public void testCreateNew() throws Exception {

        BelroRiaSubscriber sub = BelroRiaSubscriberManager.newSubscriber("test", "test",
                "student@school.example", "test", "student@district.example", "12345", "test", "test",
                "test", "test", "L");

        BelroRiaSubscriberService solutionService = new BelroRiaSubscriberServiceSolution();
        PurchasePlan plan = new PurchasePlan("TYPE_ONE");
        // The plan type string chooses the plan; the service instance is the solution subclass.
        sub.addService(solutionService, plan);
        
        sub.registrationComplete(null);

        BelroRiaSubscriber fetchedSub = sub;

        assertTrue(fetchedSub.isValid());
    }

    public void testCreateEmpty() throws Exception {

        BelroRiaSubscriber sub = new BelroRiaSubscriber();
        
        // Runs the confirmation email on a subscriber that has had no fields set.
        sub.sendEmailConfirmation();
        
    }

    
    public void testCreateBatch() throws Exception {
    }
}
