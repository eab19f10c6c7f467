/*
 * Purchase failure exception that can carry a payment result. With a result, getMessage puts a
 * mismatch notice first when the address or CVV2 check failed, then adds the result's error text.
 * Without a result it uses the plain message.
 */
package belroria.subscriber;

import belroria.BelroRiaException;
import belroria.payment.PaymentResult;

public class BelroRiaExceptionPurcaseException extends BelroRiaException {

    PaymentResult _result;
    
	public BelroRiaExceptionPurcaseException(String msg) {
		super(msg);
	}
	
	public BelroRiaExceptionPurcaseException(PaymentResult result) {
	    super("[" + result.toString() + "] " + result.getErrors());
	    _result = result;
	}

	public BelroRiaExceptionPurcaseException(Throwable e, String msg) {
		super(e, msg);				
	}
	
	public PaymentResult getResult() {
	    return _result;
	}
	
	@Override
	public String getMessage() {
	    if(_result != null) {
	        String msg = "";
	        String avs = _result.getAVS();
	        int er = 0;
	        // AVS counts as failed when present and not Y, and CVV2 when present and not M. For
	        // example, AVS N with CVV2 M gives one failure, so the notice is shown.
	        if(avs != null && !avs.equalsIgnoreCase("Y"))
	            er++;
	        String ccv = _result.getCvv2Code();
	        if(ccv != null && !ccv.equalsIgnoreCase("M"))
	            er++;

	        if(er > 0) {
	            msg = "Address or CCV2 information does not match your bank records";
	        }
	            
	        if(msg.length() > 0)
	            msg += "<br/>";
	        msg += _result.getErrors();
	        return msg;
	    }
	    else {
	        return super.getMessage();
	    }
	}
}
