/*
 * Sets the client message to the total row count, for example "Rows: 3", and reports success.
 */
package belroria.action;

import sb.client.data.SbRecordSet;
import sb.deploy.SbDeployObject;
import sb.util.SbException;

public class TestAction extends SbDeployActionBase{

	public boolean processAction(SbDeployObject deploy, SbRecordSet rs) throws SbException{
		_rs = rs;
		_sMessage = "Rows: " + _rs.getTotalRowCount();
		return true;
	}
}
