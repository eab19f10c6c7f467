/*
 * Presents a subscriber's video_all and video_school records as one "Math Videos" entry.
 * addService files each incoming record by its definition name, and getStatus and getStatusMessage
 * read from those two records. Both therefore must be added before either method is called, or
 * they throw NullPointerException. getService returns the locally built definition, not the base
 * field.
 */
package belroria.subscriber.service;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BelroRiaSubscriberServiceVideoCombined extends BelroRiaSubscriberService {
	
	List<BelroRiaSubscriberService> services = new ArrayList<BelroRiaSubscriberService>();
	BelroRiaSubscriberService videoAll;
	BelroRiaSubscriberService videoSchool;
	HmServiceImplDefault videoCombined;

	/**
	 * Builds the shared label-only definition that stands for both video services.
	 */
	public BelroRiaSubscriberServiceVideoCombined() {		
		try {
			videoCombined = new HmServiceImplDefault();
			videoCombined.setLabel("Math Videos");
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void addService(BelroRiaSubscriberService service) {
		// A record with any other name is ignored; a second record with the same name replaces the
		// first.
		if(service.getService().getName().equals("video_all")) {
			videoAll = service;
		} else if(service.getService().getName().equals("video_school")) {
			videoSchool = service;
		}
	}

	@Override
	public String getStatusMessage() {
		String status = null;
		// Order: active school videos, then active all-videos, then canceled all-videos ("C"),
		// else the video_all message. For example, a school status of "A" yields "School Videos
		// Enabled".
		if(videoSchool.getStatus() != null && videoSchool.getStatus().equals("A") && !videoAll.isExpired())
			status = "School Videos " + videoSchool.getStatusMessage();
		else if(videoAll.getStatus() != null && videoAll.getStatus().equals("A") && !videoAll.isExpired()) {
			status = "All Videos " + videoAll.getStatusMessage();
		} else if(videoAll.getStatus() != null && videoAll.getStatus().equals("C")) {
			status = "All Videos Canceled";
		} else {
			status = videoAll.getStatusMessage() ;
		}
		return status;
	}
	
	@Override
	public Date getDateExpire() {
		// Returns only this object's own field, which stays null unless setDateExpire is called.
		return dateExpire;
	}
	
	@Override
	public String getStatus() {
		// The video_all status takes precedence whenever it is non-null.
		if(videoAll.getStatus() != null)
			return videoAll.getStatus();
		else
			return videoSchool.getStatus();
	}
	
	@Override
	public HmService getService() {
		return videoCombined;
	}
}
