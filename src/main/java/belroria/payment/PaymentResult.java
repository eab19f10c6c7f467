/*
 * Holds the outcome of one payment attempt: a success flag, the subscriber id, the gateway codes
 * (ack, CVV2, AVS, transaction id) and a list of error strings. The short constructor sets only
 * the id, the flag and an empty order number, while the long one fills in the gateway codes.
 */
package belroria.payment;

import java.util.ArrayList;
import java.util.List;

public class PaymentResult {
    String _result;
    boolean _success;
    String _cvv2;
    String _orderNum;
    String _code;
    String _avs;
    String _error;
    String _ackCode;

    String _subscriberId;
    /**
     * addError appends in call order, and getErrors joins the entries with no separator. For
     * example, "A" then "B" gives "AB", and an empty list gives "".
     */
    List _errors = new ArrayList();

    public PaymentResult(String id, boolean success) {
        _subscriberId = id;
        _success = success;
        // The order number starts as "" rather than null, but the ack, CVV2 and AVS codes stay
        // null with this constructor.
        _orderNum = "";
    }

    public PaymentResult(String subscriberId, boolean success, String ackCode,
            String cvv2Code, String avsCode, String transId) {
        _subscriberId = subscriberId;
        _success = success;
        _ackCode = ackCode;
        _cvv2 = cvv2Code;
        // The gateway transaction id is what getOrderNumber returns.
        _orderNum = transId;
        _avs = avsCode;
    }

    public String toString() {
        return "id=" + _subscriberId + ", Ack=" + _ackCode + ", CVV2=" + _cvv2
                + ", OrderNum=" + _orderNum + ", AVS=" + _avs + " error="
                + getErrors();
    }

    /**
     * Returns the same flag as isSuccess.
     */
    public boolean successful() {
        return _success;
    }

    public boolean isSuccess() {
        return _success;
    }

    public String getErrors() {
        String error = "";
        for (int i = 0; i < _errors.size(); i++) {
            error += (String) _errors.get(i);
        }

        return error;
    }

    public String getAckCode() {
        return _ackCode;
    }

    public void addError(String error) {
        _errors.add(error);
    }

    public String getCvv2Code() {
        return _cvv2;
    }

    public String getCode() {
        return _code;
    }

    public String getAVS() {
        return _avs;
    }

    /**
     * Reads the single _error field, not the _errors list. It matches "duplicate" anywhere in that
     * field, ignoring case, so "Duplicate Transaction" returns true.
     */
    public boolean isDuplicateTransaction() {
        if (_error.toLowerCase().indexOf("duplicate") > -1)
            return true;
        return false;
    }

    public String getOrderNumber() {
        return _orderNum;
    }
}
