/*
 * Shows the index fields of a SolutionIndex and how many SOLUTIONS rows its where clause matches,
 * then deletes those rows when Delete is pressed. The count is queried once in the constructor, so
 * it can differ from what the delete removes if the data changes in between. After a successful
 * delete the caller's listener receives a "delete ok" event and the window closes. On failure the
 * active application shows an error window instead.
 */
package belroria.echo2;

import echopointng.PushButton;

import belroria.BelroRiaProperties;

import java.sql.Connection;
import java.sql.Statement;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

import sb.client.data.SbRecordSet;
import sb.util.SbUtilities;

/**
 * Window that shows which solutions match an index and lets them be deleted
 * 
 *
 */
public class DeleteSolutionWindow extends WindowPane {
    SolutionIndex _solInd;
    /**
     * Notified only after the delete statement succeeds.
     */
    ActionListener _listener;

    public DeleteSolutionWindow(SolutionIndex si, ActionListener al) {
        _solInd = si;
        _listener = al;
        ContentPane pane = new ContentPane();
        Column colMain = new Column();

        colMain.add(new Label("Book: " + si.getTextcode()));
        colMain.add(new Label("Chapter: " + si.getChapter()));
        colMain.add(new Label("Section: " + si.getSection()));
        colMain.add(new Label("Problem Set: " + si.getProbset()));
        colMain.add(new Label("Page: " + si.getPagenumber()));
        colMain.add(new Label("Problem Number: " + si.getProbnum()));

        // Returns 0 both when nothing matches and when the count query fails.
        int willDelete = getWillDelete(si);
        
        colMain.add(new Label("Will Delete == " + willDelete));

        PushButton pButton = new PushButton("Delete");
        pButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                doDelete(_solInd);
            }

        });

        colMain.add(pButton);

        add(colMain);
    }

    /**
     * Runs the delete over a connection from the shared data source and closes that connection on
     * both the success and the failure path.
     */
    private void doDelete(SolutionIndex si) {
        setTitle("Delete Solutions: " + si);

        Connection conn = null;
        try {
            String sql = "DELETE  FROM SOLUTIONS " + SolutionIndex.getWhere(si);
            conn = BelroRiaProperties.getInstance().getDataSourceObject().getConnection();
            Statement stmt = conn.createStatement();
            stmt.executeUpdate(sql);

            // The listener is told before the window is hidden and disposed, so it can refresh
            // views while this pane still exists.
            _listener.actionPerformed(new ActionEvent(this,"delete ok"));
            
            setVisible(false);
            dispose();
        } catch (Exception e) {
            SolutionExplorerApplication ap = SolutionExplorerServlet.getApp();
            ap.showError(e, "There was an error deleting records");
        } finally {
            // Errors on close are ignored so they cannot replace the delete's outcome or the error
            // already reported.
            if (conn != null)
                try {
                    conn.close();
                } catch (Exception e) {
                }
        }
    }
    
    /**
     * Counts matching rows with the same where clause that doDelete uses; the single result cell
     * is read from row 0, column 0 and converted to int.
     */
    public static int getWillDelete(SolutionIndex si) {
        try {
            String sql = "select count(*) FROM SOLUTIONS" + SolutionIndex.getWhere(si);
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                    .createRecordSet("query", sql);
            return SbUtilities.getInt(rs.getRow(0).getColumnValue(0));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }        
    }

}
