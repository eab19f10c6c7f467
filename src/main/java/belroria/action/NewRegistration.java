/*
 * Fills the first row with a unique id from BelroRiaSubscriber, the current date and a fixed
 * comment, then reports success.
 */
package belroria.action;

import belroria.subscriber.BelroRiaSubscriber;

import java.util.Date;

import sb.client.data.SbRecordSet;
import sb.client.data.SbRecordSetRow;
import sb.deploy.SbDeployObject;
import sb.util.SbException;

public class NewRegistration extends SbDeployActionBase{

	public boolean processAction(SbDeployObject deploy, SbRecordSet rs) throws SbException{
		
		_rs = rs;
		
		String key = BelroRiaSubscriber.createUniqueID(null);

		// Needs at least one row in the record set.
		SbRecordSetRow row = _rs.getRow(0);
		
		row.setColumnValue("id", key);
		row.setColumnValue("date_created", new Date());
		row.setColumnValue("comments", "Auto created");
		
		return true;
	}
}
