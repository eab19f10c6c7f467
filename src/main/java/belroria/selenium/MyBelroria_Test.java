/*
 * Loads the ids of active, unexpired subscribers. It then repeatedly logs in as a randomly chosen
 * one, opens the bar chart and the usage table from the account status page, and returns through
 * the bread_1 link after each. A failure in one pass is logged and the next pass starts.
 */
package belroria.selenium;

import belroria.BelroRiaProperties;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.util.SbUtilities;

public class MyBelroria_Test extends BelroRiaSeleniumTestCaseBase {
    
    public MyBelroria_Test(String name) {
        super(name);
    }
    
    /**
     * Number of passes; the loop tests before decrementing, so a start of 100 gives 100 passes,
     * logged as 99 down to 0.
     */
    int testCount=100;
    public void testEachId() throws Exception {
        LoggerFactory.getLogger(this.getClass()).info("Starting MyBelroria tests");
        
        SbRecordSet rsSubs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("", "SELECT ID FROM SUBSCRIBERS WHERE STATUS = 'A' and DATE_EXPIRE > now()");
        List<String> ids = new ArrayList<String>();
        for(int i=0;i<rsSubs.getTotalRowCount();i++) {
            String id = rsSubs.getRow(i).getString("id");
            ids.add(id);
        }
        
        
        while(testCount-- > 0) {
            try {
                _logger.info("My Belroria Test: " + testCount);
                String id=ids.get(SbUtilities.getRandomNumber(ids.size()));
                
                _logger.info("Processing: " + id);
                
                // Logs in with the chosen id and asks for account_status.jsp as content, where the
                // bar_chart link is then clicked.
                sel.open("http://" + server + ":" + port + "/login?hmid=" + id + "&content=/account_status.jsp");
                sel.waitForPageToLoad("4000");
                sel.click("bar_chart");
                sel.waitForPageToLoad("4000");
                Thread.sleep(1000);
                // Either heading counts as success: the doAssert for "Belroria Usage Data" runs
                // only when "Usage Bar Chart" is absent.
                if(!sel.isTextPresent("Usage Bar Chart")) {
                    doAssert("Monthly Chart not found", sel.isTextPresent("Belroria Usage Data"));
                }
                sel.click("bread_1");
                sel.waitForPageToLoad("4000");
                doAssert("Could not return to My Belroria", sel.isTextPresent("My Belroria"));
                
                sel.click("table_usage");
                sel.waitForPageToLoad("4000");
                Thread.sleep(1000);
                // Same either-heading check for the table view.
                if(!sel.isTextPresent("Belroria Solution View Table")) {
                    doAssert("Could not return to My Belroria", sel.isTextPresent("Belroria Usage Data"));
                }                
                
                sel.click("bread_1");
                sel.waitForPageToLoad("4000");
                doAssert("Could not return to My Belroria", sel.isTextPresent("My Belroria"));
            }
            catch (Exception e) {
                _logger.info("Error loading MyBelroria ",e);
            }
        }
        _logger.info("MyBelroria tests complete");
    }
    
}
