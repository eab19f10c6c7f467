package belroria.subscriber.service;

/** The live tutoring service ("tutoring") */
public class BelroRiaSubscriberServiceTutoring extends BelroRiaSubscriberService {

	public BelroRiaSubscriberServiceTutoring() {
	}
}
