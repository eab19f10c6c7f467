/*
 * Database-backed JUnit 3 tests for the rep lookups. Each test gets a pooled connection in setUp
 * and releases it in tearDown. The tests assume particular zip ranges and rep rows exist, so every
 * expected id depends on that data.
 */
package belroria.subscriber;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;

import junit.framework.TestCase;

public class SalesZone_Test extends TestCase {

    Connection conn;
    
    public SalesZone_Test(String name) {
        super(name);
    }
    @Override
    protected void setUp() throws Exception {
        conn = HMConnectionPool.getConnection();
    }

    @Override
    protected void tearDown() throws Exception {
        SqlUtilities.releaseResources(null,null,conn);
    }
    
    public void testLookupName() throws Exception {
        SalesZone.Representative rep = SalesZone.getSalesRepresentativeByName(conn, "jordan");
        assertTrue(rep.getRepId().equals("jordan"));
    }

    public void testLookupDoesNotExist() throws Exception {
        // An eight-digit zip is expected to fall outside every range and return the default rep.
        SalesZone.Representative rep = SalesZone.getSalesRepresentativeByZip(conn, "12343568");
        assertTrue(rep.getRepId().equals("avery"));
    }
    
    public void testLookupFormatError() throws Exception {
        // Non-numeric text is also expected to return the default rep. That expectation relies on
        // the int conversion producing a value no range covers, rather than throwing.
        SalesZone.Representative rep = SalesZone.getSalesRepresentativeByZip(conn, "FORMAT_ERROR");
        assertTrue(rep.getRepId().equals("avery"));
    }
    
    public void testLookup1() throws Exception {
        // The remaining cases pin specific zips to expected rep ids, checking that range matching
        // selects the right zone.
        SalesZone.Representative person = SalesZone.getSalesRepresentativeByZip(conn,"84799");
        assertTrue(person.getRepId().equals("jordan"));
    }

    public void testLookup2() throws Exception {
        SalesZone.Representative person = SalesZone.getSalesRepresentativeByZip(conn,"99500");
        assertTrue(person.getRepId().equals("jordan"));
    }

    public void testLookup3() throws Exception {
        SalesZone.Representative person = SalesZone.getSalesRepresentativeByZip(conn,"12345");
        assertTrue(person.getRepId().equals("casey"));
    }

    public void testLookup4() throws Exception {
        SalesZone.Representative person = SalesZone.getSalesRepresentativeByZip(conn,"96800");
        assertTrue(person.getRepId().equals("jordan"));
    }

    public void testLookup5() throws Exception {
        SalesZone.Representative person = SalesZone.getSalesRepresentativeByZip(conn,"45000");
        assertTrue(person.getRepId().equals("casey"));
    }
 
}
