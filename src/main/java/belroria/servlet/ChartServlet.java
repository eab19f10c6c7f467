/*
 * Builds a monthly usage bar chart for the encartaCd account from the database. It then forwards
 * the request to /display_chart with the chart's file name in the file attribute. When UsageReport
 * reports no usage data the response just says so. Any other failure becomes a ServletException,
 * and the connection is released in every case.
 */
package belroria.servlet;

import belroria.BelroRiaProperties;
import belroria.chart.NoUsageDataException;
import belroria.chart.UsageReport;
import belroria.util.sql.SqlUtilities;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@SuppressWarnings("all")
public class ChartServlet extends HttpServlet {

	/**
	 * Generates the monthly usage bar chart and forwards to /display_chart.
	 */
	protected void doGet(HttpServletRequest req, HttpServletResponse res)
		throws ServletException, IOException {
		
		Connection conn = null;
		try {
		    conn=BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().getConnection();
		    String fileName = UsageReport.generateBarChart_Monthly("encartaCd",conn);
			// The file name goes in a request attribute because attributes survive the forward.
			req.setAttribute("file", fileName);
			RequestDispatcher dispatcher = req.getRequestDispatcher("/display_chart");
			dispatcher.forward(req, res);
		}
		catch (NoUsageDataException e) {
		    res.getWriter().write("No Usage Data");
		}
        catch (Exception ex) {
            throw new ServletException("There was a problem creating chart",ex);
        }
        finally {
            SqlUtilities.releaseResources(null, null, conn);
        }
	}
}
