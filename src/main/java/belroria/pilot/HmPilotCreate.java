/*
 * Signs up a pilot subscriber and notifies staff. It builds a subscriber ID from the password
 * prefix, then creates, fills in and saves an active basic account and buys it the pilot plan.
 * Next it emails the subscriber a confirmation and emails fixed staff addresses a summary of the
 * request. Extra addresses, given one per line, are stored in the account comments as a
 * comma-separated list. Any exception in these steps is printed and swallowed.
 */
package belroria.pilot;

import belroria.subscriber.BelroRiaSubscriber;
import belroria.subscriber.BelroRiaSubscriberManager;
import belroria.subscriber.PurchasePlan;
import belroria.subscriber.id.IdCreateStategyImpHmPilot;
import belroria.util.sql.SqlUtilities;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sb.mail.SbMailManager;

public class HmPilotCreate {
	
	private static String NEW_LINE = System.getProperty("line.separator");
	
	List<String> messages=new ArrayList<String>();
	
	
	static DateFormat _dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd hh:mm");
	
	public static void addPilotRequest(String title, String name, String school,
			String zip, String email, String phone, String userComments,
			String phoneType, String phoneWhen, String passwordPrefix) throws Exception {
		// Passing null for the extra addresses means no cc_emails line is written into the account
		// comments.
		addPilotRequest(title, name, school, zip, email, phone, userComments, phoneType, phoneWhen, passwordPrefix, null);
	}

	public static void addPilotRequest(String title, String name, String school,
			String zip, String email, String phone, String userComments,
			String phoneType, String phoneWhen, String passwordPrefix, String additionalEmails) throws Exception {

        String[] sendTo = new String[] { "contact1@company.example", "contact2@company.example" };

		Connection conn = null;
		PreparedStatement ps = null;
		try {

			// set to pilot
			String idToUse = BelroRiaSubscriber.createUniqueIDByStategy(new IdCreateStategyImpHmPilot(passwordPrefix));

			String ccEmails = null;
			if(additionalEmails != null) {
				ccEmails = parseAdditionalEmails(additionalEmails);
			}
			
			String comments;
			// A cc_emails line is added only when at least one address was given. For example,
			// "a@x", a blank line and " b@y " become "cc_emails=a@x,b@y".
			if(ccEmails != null && ccEmails.trim().length() > 0) {
				comments=String.format("%s Belroria online pilot request%scc_emails=%s%s", _dateFormat.format(new Date()), NEW_LINE, ccEmails, NEW_LINE);
			}
			else {
				comments=String.format("%s Belroria online pilot request%s", _dateFormat.format(new Date()), NEW_LINE);
			}
			
			
			BelroRiaSubscriber sub = BelroRiaSubscriberManager.createBasicAccount(
					idToUse, school, "ST", email, comments, new Date());
			sub.setResponsibleName(name);
			sub.setStatus("A");
			// The phone number is kept in the zip field, so zip "12345" with phone "555" is saved
			// as "12345 / 555". The staff email's Zip line shows this combined value.
			if (phone != null && phone.length() > 0) {
				zip += " / " + phone;
			}
			sub.setZip(zip);
			sub.saveChanges();

			List<PurchasePlan> plans = new ArrayList<PurchasePlan>();
			plans.add(new PurchasePlan("TYPE_SERVICE_BELRORIA_PILOT"));
			sub.purchaseBelroria(null, plans, "", "", "", "", "", "", "", "",
					"", "", "", "");

			// A failed confirmation email is only printed, so the staff notification is still
			// sent.
			try {
				sub.sendEmailConfirmation("Free Trial License");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String pm = "Belroria online pilot setup";
			StringBuilder sb = new StringBuilder();
			sb.append("Comments: " + userComments);
			sb.append("\nphone: " + phone);
			sb.append("\nphone_type: " + phoneType);
			sb.append("\nphone_when: " + phoneWhen);
			
			String txt = "A request for a Belroria Pilot was created by:\n"+
				"Subscriber ID: " + idToUse + "\n" + 
				"\nTitle: " + title +
				"\nName: " + name +
				"\nSchool: " + school +
				"\nZip: " + zip +
				"\nEmail: " + email + 
				"\nPhone: " + phone +
				"\nPhone Type: " + phoneType +
				"\nPhone When: " + phoneWhen +
				"\nComments: " + userComments;
			try {
				SbMailManager.getInstance().sendMessage("Belroria Pilot Request",txt, sendTo , "noreply@company.example", "text/plain");
			} catch(Exception e) {
				e.printStackTrace();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			SqlUtilities.releaseResources(null, ps, conn);
		}
	}

	
	private static String parseAdditionalEmails(final String additionalEmails) {
		if(additionalEmails == null || additionalEmails.trim().length() == 0) {
			return null;
		}

		// The text is split on the platform line separator, so text with other line endings is
		// treated as a single entry.
		String[] emails = additionalEmails.split(NEW_LINE);
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for(String cce: emails) {
			// Blank lines are skipped, and the first flag keeps a comma from being written before
			// the first address.
			if(cce.trim().length() > 0) {
				if(!first) {
					sb.append(",");
				}
				sb.append(cce.trim());
				first = false;
			}
		}
		return sb.toString();
	}
}
