/*
 * JUnit 3 checks that named plans resolve, that twelve-month plans end later than the two-month
 * plan, and that a days-until-month utility returns a positive count.
 */
package belroria.subscriber;

import belroria.BelroRiaUtilities;

import junit.framework.TestCase;

public class PurchasePlan_Test extends TestCase {
	
	public PurchasePlan_Test(String name) {
		super(name);
	}
	
	public void testPurchasePlanBundle() {
		// The constructor throws for an unknown name, so reaching the assertion is what proves the
		// row exists. The non-null check itself cannot fail.
		PurchasePlan pp = new PurchasePlan("TYPE_SERVICE_BUNDLE_3");
		assertTrue(pp != null);
	}
	
	public void testNumberOfDaysUntilMonthFromNow() {
		int numDaysToTwoMonths = BelroRiaUtilities.getNumberOfDaysUntilMonthFromNow(2);
		System.out.println("Days until two months from now: " + numDaysToTwoMonths);
		assertTrue(numDaysToTwoMonths > 0);
	}

	public void testTypeOne() throws Exception {
		PurchasePlan pp = new PurchasePlan("TYPE_ONE");
		String ed = pp.getExpirationString();
		
		System.out.println("Type_One: Purchase plan expiration: " + pp);
		
		assertNotNull(ed);
	}
	public void testTypeTwo() throws Exception {
		PurchasePlan pp = new PurchasePlan("TYPE_TWO");

		System.out.println("Type_Two: Purchase plan expiration: " + pp);
		// Both expirations are computed from the clock within milliseconds of each other, so 12
		// months against 2 leaves a clearly positive difference.
		assertTrue(pp.getExpiration()
				.compareTo(new PurchasePlan("TYPE_ONE").getExpiration()) > 0);
	}

	public void testTypeVideo() throws Exception {
		PurchasePlan pp = new PurchasePlan("TYPE_VIDEO");
		
		System.out.println("Type_Video: Purchase plan expiration: " + pp);
		
		assertTrue(pp.getExpiration()
				.compareTo(new PurchasePlan("TYPE_ONE").getExpiration()) > 0);
	}	
}
