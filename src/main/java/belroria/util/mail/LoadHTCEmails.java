/*
 * Inserts addresses from a file into htc_entered_emails, one row per line, after removing double
 * quotes. Each row is stamped with the current date. Addresses that InternetAddress rejects,
 * inserts that affect no row and SQL errors are each printed and written to htc-emails-load.log,
 * and that line is skipped. loadEmails returns the number of rows inserted.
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
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

public class LoadHTCEmails {
	
	private static String LOAD_EMAIL_SQL =
		"INSERT INTO htc_entered_emails(teacher_email, date_created) VALUES(?,?)";
	
	public int loadEmails(String fpath) throws Exception {
		FileReader fr = null;
		BufferedReader br = null;
		FileWriter fw = null;
		Connection conn = null;
		PreparedStatement ps = null;
		int addCount = 0;
		try {
			fr = new FileReader(fpath);
			br = new BufferedReader( fr );
			fw = new FileWriter("htc-emails-load.log");
			conn = HMConnectionPool.getConnection();
			ps = conn.prepareStatement(LOAD_EMAIL_SQL);
			
			String line;
			while( (line = br.readLine()) != null) {
				String email = line.replaceAll("\"", "");
				
				try {
					// Syntax is checked before touching the database, so malformed addresses never
					// reach the insert.
					new InternetAddress(email);
				}
				catch(AddressException e) {
					String msg = String.format("AddressException for email [%s]: %s", 
							email, e.getLocalizedMessage());
					System.out.println(msg);
					fw.write(msg);
					continue;
				}
				
				try {
					ps.setString(1, email);
					// The current time is wrapped in java.sql.Date, so each row gets the moment
					// its insert ran.
					ps.setDate(2, new Date(System.currentTimeMillis()));
					int res = ps.executeUpdate();
					if(res == 0) {
						String msg = String.format("Unable to insert [%s]", email);
						System.out.println(msg);
						fw.write(msg);
						continue;
					}
					addCount+=res;
				}
				catch(SQLException se) {
					String msg = String.format("SQLException for email [%s]: %s", email, se.getLocalizedMessage());
					System.out.println(msg);
					fw.write(msg);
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
		
		return addCount;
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
			LoadHTCEmails fhe = new LoadHTCEmails();
			// The path to the address file comes from the first argument.
			String fpath = args[0];
			int addCount = fhe.loadEmails(fpath);
			System.out.println("+++ addCount: " + addCount);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
}
