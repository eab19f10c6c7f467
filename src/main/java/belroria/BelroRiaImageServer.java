/*
 * Serves an image over HTTP: each request first reads a GIF from local disk and inserts it into
 * SOLUTIONIMAGES, then selects the IMAGE column of the row whose IMAGENAME equals the "imagename"
 * parameter and writes those bytes as the response. Both database steps get a connection from the
 * data source named in BelroRiaProperties and release it in finally.
 */
package belroria;

import belroria.util.sql.SqlUtilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import sb.datasource.DataSource;
import sb.datasource.DataSourceManager;
import sb.util.SbMessage;
import sb.util.SbStreamCopier;

public class BelroRiaImageServer extends HttpServlet {

	/**
	 * Holds the bytes of the file last read by loadImagesIntoDatabase; one servlet instance shares
	 * it across requests.
	 */
	byte[] _byteImage;
	
	public void service(HttpServletRequest req, HttpServletResponse res)
		throws ServletException,
	IOException {
		res.setContentType("image/gif");

		OutputStream outputStream = res.getOutputStream();
		
		try{
			// The insert runs before the lookup, so the row just written can be found by the
			// select that follows.
			loadImagesIntoDatabase();
			String sImageToGet = req.getParameter("imagename");
			byte[] byteImage = getImageFromDb(sImageToGet);
			
			// A failed lookup returns an empty array, giving an empty body.
			outputStream.write(byteImage);
			
			outputStream.flush();
		}
		catch(Exception e){
		}
	}
	
	protected byte[] getImageFromDb(String sImageToGet){
		byte[] bt;
		Connection conn = null;
		PreparedStatement prepStat = null;
		ResultSet rs = null;
		
		try{
			DataSource source = DataSourceManager.getInstance().getDataSource(BelroRiaProperties.getInstance().getDataSource());
		
			conn = source.getConnection();
			
			prepStat = conn.prepareStatement("SELECT IMAGE FROM SOLUTIONIMAGES WHERE IMAGENAME=?");
			prepStat.setString(1, sImageToGet);
			
			rs = prepStat.executeQuery();
			// The result of next() is not checked; with no matching row, getBytes throws and the
			// catch returns an empty array.
			rs.next();
			bt = rs.getBytes(1);
		}
		catch(Exception e){
			SbMessage.println(e, "Error getting image from DB");
			bt = new byte[0];
		}
		finally{
			SqlUtilities.releaseResources(rs, prepStat, conn);
		}
		
		return bt;
	}
	
	protected void loadImagesIntoDatabase(){
		Connection conn = null;
		PreparedStatement prepStat = null;
		InputStream is = null;
		
		try{
			
			DataSource source = DataSourceManager.getInstance().getDataSource(BelroRiaProperties.getInstance().getDataSource());
			
			conn = source.getConnection();
			
			// ###################################################################
			// Load an image to test
			
			File file = new File("C:/temp/test.gif");
			is = new FileInputStream(file);
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			// Reads the whole file into memory before binding it as the IMAGE value.
			SbStreamCopier.copy(is, os);
			
			_byteImage = os.toByteArray();
			
			prepStat = conn.prepareStatement("INSERT INTO SOLUTIONIMAGES(PROBLEMINDEX, IMAGENAME, IMAGE) VALUES(?, ?, ?)");
			prepStat.setString(1, "TEST");
			prepStat.setString(2, "TEST");
			prepStat.setBytes(3, _byteImage);
			
			prepStat.execute();
		}
		catch(Exception e){
			SbMessage.println(e, "Error loading images");
		}
		finally{
			// Passes null for the result set because an insert produces none.
			SqlUtilities.releaseResources(null, prepStat, conn);
			// Closed separately because releaseResources only takes JDBC objects.
			try{ if(is != null) is.close(); } catch(Exception e){}
		}
		
	}
	
}
