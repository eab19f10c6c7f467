/*
 * Extends login info with a school name and converts accounts to and from JSON. createFrom copies
 * id as access code, email, password, type and linked account from a subscriber, plus one service
 * entry per latest service. It then takes the school name from the linked account if there is one,
 * or from the subscriber when its type is ST. fromJson parses a JSON string and maps it back onto
 * this class.
 */
package belroria.subscriber;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;
import belroria.subscriber.service.BelroRiaSubscriberService;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BelroRiaSubscriberAccountInfo extends BelroRiaSubscriberLoginInfo {

    
	String schoolName;
	public BelroRiaSubscriberAccountInfo() {}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String name) {
		this.schoolName = name;
	}

	/** Create JSON string for tutor
	 * 
	 */
	@Override
	public String toJson() throws BelroRiaException {
		try {
			String json = JSONMapper.toJSON(this).render(false);
			return json;
		} catch(MapperException me) {
			throw new BelroRiaException(me, "Error getting JSON prepresentation of BelroRiaSubscriberAccountInfo");
		}
	}
	
	@Override
	public String toString() {
		return this.accessCode + ", " + this.email;
	}
	
	public static BelroRiaSubscriberAccountInfo createFrom_2(BelroRiaSubscriber sub) {
		
		BelroRiaSubscriberAccountInfo o = new BelroRiaSubscriberAccountInfo();
		o.setAccessCode(sub.getId());
		o.setEmail(sub.getEmail());
		o.setPassword(sub.getPassword());
		o.setType(sub.getSubscriberType());
		o.setLinkedAccount(sub.getLinkedAccount());
		
		// Failures after the basic fields are set are only printed, so the caller still gets an
		// instance, possibly without services or a school name.
		try {
			List<BelroRiaSubscriberLoginInfoService> services = getServices(sub);
			o.setServices(services);

			if(sub.getLinkedAccount() != null) {
			    // this is a child of this linked account so use linked acct school type
			    BelroRiaSubscriber linkedAcctSub = BelroRiaSubscriberManager.findSubscriberSchoolByIdPassword(sub.getLinkedAccount());
			    o.setSchoolName(linkedAcctSub.getSchoolType());
			}
			else if (sub.getSubscriberType().equals("ST")) {
				o.setSchoolName(sub.getSchoolType());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return o;
	}

	private static List<BelroRiaSubscriberLoginInfoService> getServices(BelroRiaSubscriber sub)
			throws BelroRiaException {
		List<BelroRiaSubscriberLoginInfoService> loginServices = new ArrayList<BelroRiaSubscriberLoginInfoService>();
		@SuppressWarnings("unused")
		SimpleDateFormat f = new SimpleDateFormat("MMM d, yyyy");
		// Only the subscriber's latest services are listed, in the order that call returns them.
		for (BelroRiaSubscriberService svc : sub.getLatestServices()) {
			
			BelroRiaSubscriberLoginInfoService loginService = new BelroRiaSubscriberLoginInfoService();
			loginService.setName(svc.getService().getName());
			// Expiry is stored as the numeric getTime value of the service's expire date.
			loginService.setExpiresDate(svc.getDateExpire().getTime());
			loginService.setFromLinkedAcct(svc.getFromLinkedAcct());
			loginServices.add(loginService);
		
		}
		return loginServices;
	}
	
	public static BelroRiaSubscriberAccountInfo fromJson_2(String json) throws Exception {
		StringReader sReader = new StringReader(json);
		try {
			JSONParser jsonParser = new JSONParser(sReader);
			JSONValue value = jsonParser.nextValue();
			// Exceptions are printed, then rethrown unchanged.
			return (BelroRiaSubscriberAccountInfo)JSONMapper.toJava(value,
					BelroRiaSubscriberAccountInfo.class);
		} catch(Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

    /**
     * Both wrappers return the login-info supertype while delegating to the _2 versions.
     */
    public static BelroRiaSubscriberLoginInfo fromJson(String s) throws Exception {
        return fromJson_2(s);
    }

    public static BelroRiaSubscriberLoginInfo createFrom(BelroRiaSubscriber subscriber) {
        return createFrom_2(subscriber);
    }
}
