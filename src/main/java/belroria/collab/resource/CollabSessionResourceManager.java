/*
 * Stores and reads images and HTML in the RT_SESSION_RESOURCE table. It is a lazily created
 * singleton: a flush registered with BelroriaFlusher clears the instance, so the next getInstance
 * builds a new one. Every saveResource overload ends in the byte-array version. The stream
 * overload buffers the whole stream, and the URL overload fetches the body over HTTP through
 * getUrlResults. The byte-array version inserts a row and returns the key the database generates.
 * getResourceImage is the reader that CollabResourceServlet calls.
 */
package belroria.collab.resource;

import belroria.BelroRiaException;
import belroria.BelroRiaProperties;
import belroria.flusher.Flushable;
import belroria.flusher.BelroriaFlusher;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.methods.GetMethod;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollabSessionResourceManager {
	private static CollabSessionResourceManager __instance;
	
	/**
	 * Creates the instance on the first call and again on the first call after a flush has set
	 * __instance to null.
	 */
	public static CollabSessionResourceManager getInstance() {
		if (__instance == null)
			__instance = new CollabSessionResourceManager();
		return __instance;
	}

	Logger _logger = LoggerFactory.getLogger(CollabSessionResourceManager.class);

	/**
	 * A single static pool, shared by every HttpClient that getUrlResults creates.
	 */
	static MultiThreadedHttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();

	static {
		// Registered once, when the class loads. The flush only drops the instance; the static
		// connection pool is kept.
		BelroriaFlusher.getInstance().addFlushable(new Flushable() {	
			@Override
			public void flush() {
				__instance = null;
			}
		});
	}

	private CollabSessionResourceManager() {
	}

	/**
	 * Return the html content of the given resource
	 * 
	 * @param resourceId
	 * @return
	 * @throws BelroRiaException
	 */

	public String getResourceHtml(int resourceId) throws BelroRiaException {
		// ps is declared outside the try so finally can close it. If getting the connection fails,
		// ps is still null, and the NullPointerException from close is swallowed by the empty
		// catch.
		PreparedStatement ps = null;
	    try {
			Connection conn = BelroRiaProperties.getInstance()
			.getDataSourceObject().getSbDBConnection().getConnection();

			String sql = "select resource_html from RT_SESSION_RESOURCE where resource_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, resourceId);
	
			ResultSet rs = ps.executeQuery();
			// Only the first row is used. An unknown id throws BelroRiaException, which the next
			// catch passes on unchanged, while other errors are wrapped with a generic message.
			if(rs.next()) {
				return rs.getString(1);
			} else {
				throw new BelroRiaException("No resource with resource_id " + resourceId);
			}
	    } catch (BelroRiaException hme) {
	    	throw hme;
	    } catch (Exception e) {
	    	throw new BelroRiaException(e, "Error getting session resource");
	    } finally {
		    try {
		    	ps.close();
		    } catch (Exception e) {
		    }	    	
	    }
	}
	
	/**
	 * Save the image file and return the key
	 * 
	 * @param br
	 * @return
	 * @throws Exception
	 */

	public int saveResource(BufferedInputStream br) throws Exception {
		// Reads br to the end in chunks of up to 2048 bytes; read returns -1 at end of stream. The
		// stream is not closed here, so it stays with the caller.
		ByteArrayOutputStream bos = new ByteArrayOutputStream();

		byte[] buffer = new byte[2048];
		int count = 0;
		while ((count = br.read(buffer, 0, buffer.length)) > -1) {
			bos.write(buffer, 0, count);
		}

		// An empty stream is rejected before any database work.
		if (bos.size() == 0) {
			throw new BelroRiaException("zero length image not allowed");
		}

		return saveResource(bos.toByteArray());
	}

	/**
	 * Fetch the byte content from the supplied url and then save it.
	 * 
	 * @param url
	 * @return
	 * @throws Exception
	 */
	
	public int saveResource(String url) throws Exception {
		// The fetched bytes go straight to the byte-array overload. Unlike the stream path, this
		// path has no zero-length check.
		return saveResource(getUrlResults(url));
	}

	/**
	 * Save the supplied image byte content
	 * 
	 * @param imageData
	 * @return
	 * @throws Exception
	 */
	
	public int saveResource(byte[] imageData) throws Exception {
		PreparedStatement ps = null;
	    try {
			Connection conn = BelroRiaProperties.getInstance()
			.getDataSourceObject().getSbDBConnection().getConnection();

			// resource_source is always the fixed text "Image Paster", and resource_time is the
			// current time.
			String sql = "insert into RT_SESSION_RESOURCE(resource_image,resource_source, resource_time)values(?,?,?)";
			ps = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			ps.setBytes(1, imageData);
			ps.setString(2, "Image Paster");
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			int u = ps.executeUpdate();
			// Exactly one inserted row counts as success.
			if (u != 1) {
				throw new BelroRiaException("Could not save resource");
			}
			
			ResultSet rs = ps.getGeneratedKeys();
			int resourceId = 0;
			if (rs.next()) {
				resourceId = rs.getInt(1);
			} else {
				// This RuntimeException is caught by the generic catch below and reaches the
				// caller wrapped in BelroRiaException.
				throw new RuntimeException("MYSQL : No generated keys.");
			}
			
			return resourceId;
	    } catch (BelroRiaException hme) {
	    	throw hme;
	    } catch (Exception e) {
	    	throw new BelroRiaException(e, "Error getting session resource");
	    } finally {
		    try {
		    	ps.close();
		    } catch (Exception e) {
		    }	    	
	    }
	}

	
	/**
	 * Same lookup pattern as getResourceHtml, but returns the raw image column. An unknown id
	 * throws BelroRiaException.
	 */
	public byte[] getResourceImage(int resourceId) throws BelroRiaException {
		PreparedStatement ps = null;
	    try {
			Connection conn = BelroRiaProperties.getInstance()
			.getDataSourceObject().getSbDBConnection().getConnection();

			String sql = "select resource_image from RT_SESSION_RESOURCE where resource_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, resourceId);
	
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				return rs.getBytes(1);
			} else {
				throw new BelroRiaException("No resource with resource_id " + resourceId);
			}
	    } catch (BelroRiaException hme) {
	    	throw hme;
	    } catch (Exception e) {
	    	throw new BelroRiaException(e, "Error getting session resource");
	    } finally {
		    try {
		    	ps.close();
		    } catch (Exception e) {
		    }	    	
	    }		
	}
	
	/**
	 * Fetches the URL body with a GET request. Because the method is static and synchronized, only
	 * one fetch runs at a time across all callers. The body is always read before the status is
	 * checked. A 404 reads the body and then throws. A 501 prints a message and then also throws,
	 * because 501 is at least 400.
	 */
	public static synchronized byte[] getUrlResults(String url) throws Exception {

		BufferedReader br = null;

		GetMethod method = new GetMethod(url);
		
		// A new client is made on each call, but connections come from the shared static pool;
		// releaseConnection in finally returns the connection to that pool.
		HttpClient client = new HttpClient(connectionManager);

		try {
			// Execute the method.

			int returnCode = client.executeMethod(method);

			byte[] results = null;
			if (returnCode == HttpStatus.SC_NOT_IMPLEMENTED) {
				System.err.println("The GET method is not implemented by this URI");
				// still consume the response body
				results = method.getResponseBody();
			} else {
				results = method.getResponseBody();
			}

			// Only statuses below 400 return their body, so redirects and other 3xx responses are
			// returned as they are.
			if (returnCode >= HttpStatus.SC_BAD_REQUEST) {
				throw new BelroRiaException("Error fetching url " + url + ", status " + returnCode);
			}

			return results;
			
		} finally {
			// Release the connection.
			method.releaseConnection();

			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
	}
	
}
