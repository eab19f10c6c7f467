/*
 * Offers two maintenance modes for the HTC email tables, chosen by the first argument. "fix" scans
 * htc_email_fix and, for each orig_email that InternetAddress rejects, sets new_email to that same
 * address and counts it. "remove" reads a file of addresses, strips double quotes, and deletes
 * matching htc_entered_emails rows. Addresses with no match are written to
 * htc-emails-not-found.log in the working directory. Both modes print exceptions and return the
 * count reached so far.
 */
package belroria.util.mail;

import belroria.util.HMConnectionPool;
import belroria.util.sql.SqlUtilities;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class FixHTCEmails {
	
	private static String SELECT_ORIG_EMAIL_SQL =
		"select orig_email from htc_email_fix";
	
	private static String UPDATE_NEW_EMAIL_SQL =
		"update htc_email_fix set new_email = ? where orig_email = ?";
	
	private static String DELETE_EMAIL_SQL =
		"delete from htc_entered_emails where teacher_email = ?";
	
	public int fixEmails() throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		PreparedStatement ps2 = null;
		ResultSet rs = null;
		int badCount=0;
		try {
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(SELECT_ORIG_EMAIL_SQL);
			ps2 = conn.prepareStatement(UPDATE_NEW_EMAIL_SQL);
			rs = ps.executeQuery();
			while(rs.next()) {
				String origEmail = rs.getString(1);
				try {
					// The address is built only to check its syntax; a malformed address throws
					// AddressException.
					new InternetAddress(origEmail);
				}
				catch(AddressException e) {
					badCount++;
					// Both parameters are the rejected address, so new_email becomes an exact copy
					// of orig_email for that row.
					ps2.setString(1, origEmail);
					ps2.setString(2, origEmail);
					ps2.executeUpdate();
				}
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			SqlUtilities.releaseResources(null, ps2, null);
			SqlUtilities.releaseResources(rs, ps, conn);
		}
		
		return badCount;
	}
	
	public int removeEmails(String fpath) throws Exception {
		FileReader fr = null;
		BufferedReader br = null;
		FileWriter fw = null;
		Connection conn = null;
		PreparedStatement ps = null;
		int delCount = 0;
		try {
			fr = new FileReader(fpath);
			br = new BufferedReader( fr );
			fw = new FileWriter("htc-emails-not-found.log");
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(DELETE_EMAIL_SQL);
			String line;
			while( (line = br.readLine()) != null) {
				String email = line.replaceAll("\"", "");
				try {
					ps.setString(1, email);
					int res = ps.executeUpdate();
					if(res == 0) {
						String msg = String.format("not found in htc_entered_emails: %s", email);
						System.out.println(msg);
						fw.write(msg);
					}
					delCount+=res;
				}
				catch(SQLException se) {
					System.out.println("SQLException: stmt: " + ps.toString() + ", " + se.getLocalizedMessage());
				}
			}
		} 
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			SqlUtilities.releaseResources(null, ps, conn);
			close(br);
			close(fr);
			close(fw);
		}
		
		return delCount;
	}
	
	/**
	 * An IOException on close is printed to stderr instead of propagating, so the other resources
	 * still get closed.
	 */
	private void close(Closeable c) {
		try {
			if(c != null) {
				c.close();
			}
		}
		catch(IOException e) {
			System.err.println(e.getLocalizedMessage());
		}
	}
	
	public static void main(String[] args) {
		try {
			FixHTCEmails fhe = new FixHTCEmails();
			// Any other first argument does nothing, and missing arguments raise an exception that
			// is caught and printed.
			if("fix".equalsIgnoreCase(args[0])) {
				int badCount = fhe.fixEmails();
				System.out.println("+++ badCount: " + badCount);
			}
			else if("remove".equalsIgnoreCase(args[0])) {
				String fpath = args[1];
				int delCount = fhe.removeEmails(fpath);
				System.out.println("+++ deloCount: " + delCount);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
