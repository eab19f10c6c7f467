/*
 * Reads addresses from a file, one per line and used as is, and marks each matching
 * SUBSCRIBERS.student_email by appending "XXXXX". Each successful match is logged to
 * htc-emails-marked.log. markEmails returns the total number of rows changed and prints any
 * exception instead of throwing it.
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
import java.sql.SQLException;

public class FixSubscriberEmails {
	
	private static String MARK_EMAIL_SQL =
		"update SUBSCRIBERS set student_email = ? where student_email = ?";
	
	public int markEmails(String fpath) throws Exception {
		FileReader fr = null;
		BufferedReader br = null;
		FileWriter fw = null;
		Connection conn = null;
		PreparedStatement ps = null;
		int count = 0;
		try {
			fr = new FileReader(fpath);
			br = new BufferedReader( fr );
			fw = new FileWriter("htc-emails-marked.log");
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(MARK_EMAIL_SQL);
			String email;
			while( (email = br.readLine()) != null) {
				try {
					ps.setString(1, email + "XXXXX");
					ps.setString(2, email);
					int res = ps.executeUpdate();
					if(res > 0) {
						String msg = String.format("marked %d emails in SUBSCRIBERS: %s", res, email);
						System.out.println(msg);
						fw.write(msg);
					}
					count+=res;
				}
				catch(SQLException se) {
					// An SQL error on one address is printed, and processing continues with the
					// next line.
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
		
		return count;
	}
	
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
			FixSubscriberEmails fhe = new FixSubscriberEmails();
			// Only the "mark" mode exists. The program always exits with status 0, even after a
			// caught exception.
			if("mark".equalsIgnoreCase(args[0])) {
				String fpath = args[1];
				int count = fhe.markEmails(fpath);
				System.out.println("+++ count: " + count);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		System.exit(0);
	}
}
