/*
 * Maps the action-type string of an incoming collab message to the class that handles it, and
 * creates a fresh instance for each request. The table is filled once in the static initializer
 * and only read afterwards. getAction looks the type up, calls the no-argument constructor
 * reflectively and returns the new object, so instance fields on an action never outlive one
 * request.
 */
package belroria.collab.server.action;

import belroria.BelroRiaException;
import belroria.collab.CollabActionCreateException;
import belroria.collab.CollabActionNotFound;
import belroria.collab.CollabMessageMainPropertyParser;

import java.util.HashMap;
import java.util.Map;

public class ActionFactory {
    /**
     * Keys are matched exactly and case-sensitively. Adding an action means adding a line here,
     * and the class needs an accessible no-argument constructor.
     */
    private static Map<String,Class> __actionMap;
    static {
        __actionMap = new HashMap<String,Class>();
        __actionMap.put("ask", AskAction.class);
        __actionMap.put("profanity_check", ProfanityAction.class);
        __actionMap.put("connect", ConnectAction.class);
        __actionMap.put("disconnect", DisconnectAction.class);
        __actionMap.put("previewEquation", EquationPreviewAction.class);
        __actionMap.put("poll", PollAction.class);
        
        __actionMap.put("rtt_ask", RTTAskAction.class);
        __actionMap.put("request_rtt_cancel", RTTRequestCancelAction.class);
        __actionMap.put("request_rtt", RTTRequestAction.class);

        __actionMap.put("get_connected_users", ConnectedUsersAction.class);
        __actionMap.put("delete_collab_session", DeleteCollabSessionAction.class);
        __actionMap.put("delete_all_messages", DeleteMessagesAction.class);
        __actionMap.put("message_check", MessageCheckAction.class);

        __actionMap.put("invite", InviteAction.class);
        
        __actionMap.put("save", SaveAction.class);
        __actionMap.put("load", LoadAction.class);

        __actionMap.put("remove", RemoveAction.class);
        
        __actionMap.put("rtt_ask_background", AskRttBackgroundAction.class);
    }
    
    public static CollabServerAction getAction(CollabMessageMainPropertyParser messageProperties) throws BelroRiaException {
        
        CollabServerAction collabAction = null;
        
        String actionType = messageProperties.getActionType();
        
        // An unknown or null action type yields null here and is reported as CollabActionNotFound.
        Class actionClass = __actionMap.get(actionType);
        if(actionClass == null) 
            throw new CollabActionNotFound("Action not found: " + actionType);
    
        // Initialize the action class
        try {
            // A new object is made on every call. If the class cannot be instantiated or its
            // constructor is inaccessible, the failure is reported as CollabActionCreateException.
            collabAction = (CollabServerAction)actionClass.newInstance();
        } catch (InstantiationException e) {
            throw new CollabActionCreateException("Can not Create Action: " + actionType);
        } catch (IllegalAccessException e) {
            throw new CollabActionCreateException("Can not Create Action: " + actionType);
        }
        return collabAction;
    }
}
