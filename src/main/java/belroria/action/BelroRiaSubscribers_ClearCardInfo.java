package belroria.action;

import sb.client.data.SbRecordSet;
import sb.deploy.SbDeployObject;
import sb.util.SbException;

/** Clear out credit card info in the first row of the record set.
 */
public class BelroRiaSubscribers_ClearCardInfo extends SbDeployActionBase{

	/**
	 * Only row 0 is cleared, with empty strings; any later rows keep their card data.
	 */
	public boolean processAction(SbDeployObject deploy, SbRecordSet rs) throws SbException{
		_rs = rs;
		
		_rs.getRow(0).setColumnValue("CARDHOLDER", "");
		_rs.getRow(0).setColumnValue("CARDNUMBER", "");
		
		return true;
	}

}
