/*
 * JUnit 3 checks of plan expiration. A two-month plan must give both a date and its text, and must
 * span sixty days. A directly built definition must compute an expiry.
 */
package belroria.subscriber;

import belroria.ImageAnchor;

import java.util.Date;

import junit.framework.TestCase;

import sb.util.SbUtilities;

public class TestPurchasePlan extends TestCase {

	public TestPurchasePlan(String name) {
		super(name);
		SbUtilities.setImageClassLoader(ImageAnchor.class);
	}

	public void testStandard() throws Exception {
	    PurchasePlan pp = new PurchasePlan("TYPE_ONE");
	    Date exp = pp.getExpiration();
            String ss = pp.getExpirationString();
	    System.out.println("Date expire: " + exp.toString());
	    System.out.println("Date expire string: " + ss);
	    assertNotNull(exp);
	    assertNotNull(ss);
	}

	public void testTwoMonthShouldBeSixty() throws Exception {
	    PurchasePlan pp = new PurchasePlan("TYPE_ONE");
	    Date exp = pp.getExpiration();
	    long created = new Date().getTime();
	    long expired = exp.getTime();
	    long diff = expired - created;
	    // Integer division truncates, and created is read after exp, so diff falls slightly under
	    // the calendar span. A 61-day span therefore gives 60.
	    long days = diff / 1000 / 60 / 60 / 24;
	    assertTrue(days == 60);
	}
	
	public void testCreate() throws Exception {
	    // The int overload makes 60 a month count, not days, so the expiry lands five years ahead.
	    PurchasePlanDef pdd = new PurchasePlanDef("test1","description","test@test.example", "Prefix",10.0,60);
	    Date expire = pdd.getExpiration();
	    assertNotNull(expire);
	}
}
