/*
 * Holds one subscriber's login details and per-service records as a bean that JSONMapper can turn
 * into JSON and back. createFrom copies fields from a BelroRiaSubscriber and builds the service
 * records, and toJson renders the result. getLoginInfoFromCookie reads the "hm_account" property
 * or cookie, Base64-decodes it when it does not already look like JSON, and hands it to fromJson.
 * equals compares the identity fields and then the service lists position by position.
 */
package belroria.subscriber;

import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.mapper.MapperException;
import com.sdicons.json.model.JSONValue;
import com.sdicons.json.parser.JSONParser;

import belroria.BelroRiaException;
import belroria.BelroRiaUtilities;
import belroria.crypto.Base64;
import belroria.subscriber.service.BelroRiaSubscriberService;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/** Used to read JSONEncoded cookies that have encoded login information
 * 
 *
 */
@SuppressWarnings("unused")
public class BelroRiaSubscriberLoginInfo {
    
    String type;
    String email;
    String password;
    String accessCode;
    String linkedAccount;
    String timeZoneCode;
    /**
     * Set when the object is constructed, so a new instance carries the current time in epoch
     * milliseconds until setInfoCreateTime replaces it.
     */
    Long infoCreateTime = System.currentTimeMillis();
    
    /**
     * Stays null until setServices is called; createFrom leaves it null when building the list
     * throws.
     */
    List<BelroRiaSubscriberLoginInfoService> services;

    /** No-op setter; the value is ignored.
     * @param yesNo
     */
    public void setInTimeWindowRestriction(Boolean yesNo) {
    }
    
    /** Return all service records for user
     * @return
     */
    public List<BelroRiaSubscriberLoginInfoService> getServices() {
        return services;
    }
    
    public void setServices(List<BelroRiaSubscriberLoginInfoService> services) {
        this.services = services;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public void setInfoCreateTime(Long time) {
        infoCreateTime = time;
    }
    public Long getInfoCreateTime() {
        return infoCreateTime;
    }
    public String getAccessCode() {
        return accessCode;
    }
    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }
    public String getLinkedAccount() {
        return linkedAccount;
    }
    public void setLinkedAccount(String linkedAccount) {
        this.linkedAccount = linkedAccount;
    }
    
    public String getTimeZoneCode() {
        return timeZoneCode;
    }
    public void setTimeZoneCode(String timeZoneCode) {
        this.timeZoneCode = timeZoneCode;
    }

    public String toJson() throws BelroRiaException {
        try {
            // JSONMapper maps every bean property, including password and services, and
            // render(false) asks for output without pretty-printing.
            String json = JSONMapper.toJSON(this).render(false);
            return json;
        } catch (MapperException me) {
            throw new BelroRiaException(me,"Error getting JSON response for CollabSession");
        }
    }
    
    @Override
    public String toString() {
        return accessCode + ", " + email;
    }

    public static BelroRiaSubscriberLoginInfo createFrom(BelroRiaSubscriber sub) {
        BelroRiaSubscriberLoginInfo loginInfo = new BelroRiaSubscriberLoginInfo();
        
        // The subscriber id becomes the access code, so on this object the access code and the
        // subscriber id are the same value.
        loginInfo.setAccessCode(sub.getId());
        loginInfo.setEmail(sub.getEmail());
        loginInfo.setPassword(sub.getPassword());
        loginInfo.setType(sub.getSubscriberType());
        loginInfo.setLinkedAccount(sub.getLinkedAccount());
        loginInfo.setTimeZoneCode(sub.getTimeZoneCode());
        
        sub.getTimeZoneCode();
        
        // A failure while building the service list is printed and swallowed, so the caller still
        // gets the scalar fields but services stays null.
        try {
            List<BelroRiaSubscriberLoginInfoService> services = getServices(sub);
            loginInfo.setServices(services);
            
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        return loginInfo;
    }

    /** Return list of services for <code>sub</code>
     * 
     * @param sub
     * @return
     * @throws BelroRiaException
     */
    private static List<BelroRiaSubscriberLoginInfoService> getServices(BelroRiaSubscriber sub) throws BelroRiaException {
        List<BelroRiaSubscriberLoginInfoService> loginServices = new ArrayList<BelroRiaSubscriberLoginInfoService>();
        // One login-service record is made per subscriber service, in the subscriber's order;
        // equals compares these lists by index, so that order matters.
        for(BelroRiaSubscriberService ser: sub.getServices()) {
            BelroRiaSubscriberLoginInfoService loginService = new BelroRiaSubscriberLoginInfoService();
            loginService.setName(ser.getService().getName());
            // The expiry is stored as epoch milliseconds; a null expire date raises a
            // NullPointerException here, which createFrom catches.
            loginService.setExpiresDate(ser.getDateExpire().getTime());
            loginService.setFromLinkedAcct(ser.getFromLinkedAcct());
            loginService.setStatus(ser.getStatus());
            loginServices.add(loginService);
        }
        return loginServices;
    }

    public static BelroRiaSubscriberLoginInfo fromJson(String json) throws Exception {
        StringReader sReader = new StringReader(json);
        try {
            // A shape check before parsing: the string must start with '{' and end with '}', so
            // surrounding whitespace or a top-level array is rejected. A null argument already
            // fails above, because StringReader requires a non-null string.
            if(!json.startsWith("{") || !json.endsWith("}")) {
                throw new Exception("Invalid JSON: ->" + json + "<-");
            }
            JSONParser jsonParser = new JSONParser(sReader);
            JSONValue value;
            // Only the first JSON value is parsed; this method does not look at anything after it.
            value = jsonParser.nextValue();
            return (BelroRiaSubscriberLoginInfo) JSONMapper.toJava(value, BelroRiaSubscriberLoginInfo.class);
        } catch(Exception e) {
            // The exception is printed and then rethrown unchanged, so callers see the original
            // exception type.
            e.printStackTrace();
            throw e;
        }
    }

    /** Get login information for current user from a cookie
     * 
     * @param request
     * @return
     * @throws BelroRiaException
     */
    public static BelroRiaSubscriberLoginInfo getLoginInfoFromCookie(HttpServletRequest request) throws BelroRiaException {
        try {
            // A null or empty value means nobody is logged in, and the method returns null instead
            // of throwing.
            String accountJson = BelroRiaUtilities.getPropertyOrCookie("hm_account", request);            
            if(accountJson == null || accountJson.length() <= 0) {
                // not logged in
                return null;
            }
            
            // A value that does not start with '{' is taken as Base64 and decoded with the
            // platform default charset; plain JSON passes through unchanged.
            if(!accountJson.startsWith("{")) {
                accountJson = new String(Base64.decode(accountJson));
            }
            return fromJson(accountJson);
        } catch(Exception e) {
            // Any failure, such as bad Base64 or bad JSON, is wrapped in a BelroRiaException that
            // carries a message for the user.
            throw new BelroRiaException(e, "Error reading login information.  Please try logging out and back in");
        }
        
    }

    /**
     * Compares accessCode, email, linkedAccount, password and type with null-safe checks, then the
     * service lists; timeZoneCode and infoCreateTime are not compared.
     */
    @Override
    public boolean equals(final java.lang.Object obj) {
        if ( this == obj )
            return true;
        if ( obj == null )
            return false;
        if ( getClass() != obj.getClass() )
            return false;
        final BelroRiaSubscriberLoginInfo other = (BelroRiaSubscriberLoginInfo) obj;
        if ( accessCode == null ) {
            if ( other.accessCode != null )
                return false;
        } else if ( ! accessCode.equals(other.accessCode) )
            return false;
        if ( email == null ) {
            if ( other.email != null )
                return false;
        } else if ( ! email.equals(other.email) )
            return false;
        if ( linkedAccount == null ) {
            if ( other.linkedAccount != null )
                return false;
        } else if ( ! linkedAccount.equals(other.linkedAccount) )
            return false;
        if ( password == null ) {
            if ( other.password != null )
                return false;
        } else if ( ! password.equals(other.password) )
            return false;
        if ( type == null ) {
            if ( other.type != null )
                return false;
        } else if ( ! type.equals(other.type) )
            return false;
        
        List<BelroRiaSubscriberLoginInfoService> thisServices = getServices();
        List<BelroRiaSubscriberLoginInfoService> otherServices = other.getServices();
        
        // Lists of different length are unequal; lists of the same length are compared pair by
        // pair at the same index, so the same services in a different order count as unequal.
        if(thisServices.size() != otherServices.size()) {
            return false;
        }
        else {
            for(int i=0,t=thisServices.size();i<t;i++) {
                if(!thisServices.get(i).equals(otherServices.get(i))) {
                    return false;
                }
            }
        }
        
        return true;
    }
    /**
     * Runs the same decode-and-parse steps as getLoginInfoFromCookie on a fixed encoded string,
     * printing any failure instead of passing it on.
     */
    public static void main(String[] args) {
        
        try {
            String x =  "eyJhY2Nlc3NDb2RlIjoidnRlc3Q" +
                        "iLCJlbWFpbCI6InZ0ZXN0QGhvdG" +
                        "1hdGguY29tIiwiaW5mb0NyZWF0ZV" +
                        "RpbWUiOjEyODMzNjI2NDM1ODAsIm" +
                        "xpbmtlZEFjY291bnQiOm51bGwsIn" +
                        "Bhc3N3b3JkIjoidnRlc3QiLCJzZXJ2aWNl" +
                        "cyI6W3siYWN0aXZlIjpudWxsLCJleHBp" +
                        "cmVzRGF0ZSI6MTM5MTg0NjQwMDAwMCwiZnJv" +
                        "bUxpbmtlZEFjY3QiOmZhbHNlLCJtaW51dGVzUmVt" +
                        "YWluaW5nIjpudWxsLCJuYW1lIjoic29sdXRpb24iLCJz" +
                        "dGF0dXMiOiJBIn0seyJhY3RpdmUiOm51bGwsImV4cGlyZXNE" +
                        "YXRlIjoxMzAyMjQ2MDAwMDAwLCJmcm9tTGlua2VkQWNjdCI6ZmFsc2U" +
                        "sIm1pbnV0ZXNSZW1haW5pbmciOm51bGwsIm5hbWUiOiJ0dXRvcmluZyIsInN0YX" +
                        "R1cyI6IkEifSx7ImFjdGl2ZSI6bnVsbCwiZXhwaXJlc0RhdGUiOjE0MDU4Mzk2MDAw" +
                        "MDAsImZyb21MaW5rZWRBY2N0IjpmYWxzZSwibWludXRlc1JlbWFpbmluZyI6bnVsbCwibm" +
                        "FtZSI6InZpZGVvX2FsbCIsInN0YXR1cyI6IkEifV0sInRpbWVab25lQ29kZSI6bnVsbC" +
                        "widHlwZSI6IlBTIn0=";
            try {
                String accountJson = x;            
                if(accountJson == null || accountJson.length() <= 0) {
                    // not logged in
                } else {
                    // Same rule as the cookie path: only input that does not start with '{' is
                    // Base64-decoded.
                    if(!accountJson.startsWith("{")) {
                        accountJson = new String(Base64.decode(accountJson));
                    }
                    fromJson(accountJson);
                }
            } catch(Exception e) {
                throw new BelroRiaException(e, "Error reading login information.  Please try logging out and back in");
            }        
        } catch(Exception e) {
            e.printStackTrace();
        }
        
    }

}
