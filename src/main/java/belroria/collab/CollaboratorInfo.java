/*
 * Accumulates what is known about one past collaborator: a client id, the distinct user names seen
 * for it, and the distinct sessions shared with it. It also renders both lists as display strings.
 */
package belroria.collab;

import java.util.ArrayList;
import java.util.List;

public class CollaboratorInfo {
       String clientId;
       List<String> userNames = new ArrayList<String>();
       /**
        * Kept free of duplicate sids by addSid; the getters hand out these live lists.
        */
       List<CollabSessionKey> sids = new ArrayList<CollabSessionKey>();
       
       public String getClientId() {
           return clientId;
       }
       public void setClientId(String clientId) {
           this.clientId = clientId;
       }
       public List<String> getUserNames() {
           return userNames;
       }
       
       public List<CollabSessionKey> getSids() {
           return sids;
       }
       
       public String getSidsAsString() {
    	   String out = "";
    	   for(CollabSessionKey key: sids) {
    		   if(out.length() > 0)
    			   out += ", ";
    		   out += key.getHumanKey();
    	   }
    	   return out;
       }
       
       /**
        * Replaces the list that addSid later checks and appends to.
        */
       public void setSids(List<CollabSessionKey> sids) {
           this.sids = sids;
       }
       
       public void addSid(int sid, String sidKey) {
           // Matches by numeric sid only, so a second key string for the same sid is dropped.
           for(CollabSessionKey k: sids) {
               if(k.getSid() == sid)
                   return;
           }
           sids.add(new CollabSessionKey(sid, sidKey));
       }
       
       public void addUserName(String userName) {
           if(userNames.contains(userName) == false) {
               userNames.add(userName);
           }
       }
       
       /**
        * The first name stands alone and later names go in parentheses: Bob, Bobby and Rob give
        * "Bob (Bobby, Rob)", Bob alone gives "Bob", and no names give an empty string.
        */
       public String getUserNamesAsString() {
    	   String out = "";
    	   if(userNames.size() > 0) {
    		   String un = userNames.get(0);
	    	   for(int i=1;i<userNames.size();i++) {
	    		   if(out.length() > 0)
	    			   out += ", ";
	    		   out += userNames.get(i);
	    	   }
	    	   out = un + ((out.length() == 0)?"":" (" + out + ")");
	    	   return out;
    	   }
    	   else {
    		   return out;
    	   }
       }
 
    }
