package belroria.collab;

import belroria.BelroRiaException;

/** thrown when an op is performed on a club member that does not exist.
 *
 */
public class NoSuchCollabClubMemberException extends BelroRiaException {

    /**
     * The id is concatenated as given, so a null id reads "No such club member: null".
     */
    public NoSuchCollabClubMemberException(String client) {
        super("No such club member: " + client);
    }
}
