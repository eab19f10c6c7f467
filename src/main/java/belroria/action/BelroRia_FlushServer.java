package belroria.action;

import belroria.BelroRiaProperties;

import java.net.URL;

import sb.client.data.SbRecordSet;
import sb.deploy.SbDeployObject;
import sb.util.SbException;
import sb.util.SbUtilities;

/** Asks the staging server to flush its cache and keeps its response as the message.
 */
public class BelroRia_FlushServer extends SbDeployActionBase{

	public boolean processAction(SbDeployObject deploy, SbRecordSet rs) throws SbException{
		
		_rs = rs;
		try{
			// The home URI must end with a slash, because the page path is appended directly.
			String sFlusher = BelroRiaProperties.getInstance().getBelroRiaHomeURI() + "system/hm_admin_flush_cache.jsp";
			_sMessage = SbUtilities.getResourceFromWebServer(new URL(sFlusher));
			return true;
		}
		catch(Exception e){
			throw new SbException(e, "Error while flushing Belroria server");
		}
	}
}
