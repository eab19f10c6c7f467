/*
 * Builds the browser window for one user session: a menu bar with a book selector, a goto field,
 * Refresh and Logout inside a split pane, with explorer windows opened on demand. Book choices are
 * loaded from BOOKINFO once, during init. A missing admin cookie replaces all content with a login
 * prompt and stops setup. A goto value, whether from the initial request, an external event or the
 * text field, is parsed into a SolutionIndex, matched against the loaded books by text code and
 * opened in a new explorer window. Each opened explorer is kept in a list so that Refresh reaches
 * all of them, and errors go through one replaceable error window.
 */
package belroria.echo2;

import echopointng.ExternalEventMonitor;
import echopointng.MenuBar;
import echopointng.MenuItem;
import echopointng.Separator;
import echopointng.externalevent.ExternalEvent;
import echopointng.externalevent.ExternalEventListener;

import belroria.BelroRiaProperties;
import belroria.BelroRiaUtilities;
import belroria.ProblemID;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import nextapp.echo2.app.ApplicationInstance;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Column;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.SelectField;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.TextField;
import nextapp.echo2.app.Window;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.list.DefaultListModel;
import nextapp.echo2.webcontainer.ContainerContext;
import nextapp.echo2.webcontainer.command.BrowserRedirectCommand;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;

/**
 * Application class for the Solution Explorer.
 * 
 * 
 */
public class SolutionExplorerApplication extends ApplicationInstance {

    /**
     * Root content pane; explorer, error and other windows are added here.
     */
    ContentPane _contentPane;
    /**
     * Book list model, filled once in init; showSolutionExplorer(SolutionIndex) searches it by
     * text code.
     */
    DefaultListModel _lModel;
    SelectField _selectField;

    /**
     * Returns the parameters of the request that started the session; init reads "goto" from this
     * map, where each value is a String array.
     */
    public Map getParameters() {
        ContainerContext cc = ((ContainerContext) getContextProperty(ContainerContext.CONTEXT_PROPERTY_NAME));

        Map initParams = cc.getInitialRequestParameterMap();
        return initParams;
    }

    /**
     * Any exception during setup is printed, and the partly built window is still returned.
     */
    public Window init() {
        Window window = new Window();
        try {
            // The monitor is added to the column further down, which places it in the component
            // tree.
            ExternalEventMonitor externalEventMonitor = new ExternalEventMonitor();
            externalEventMonitor.addExternalEventListener(new ExternalEventListener() {

                public void externalEvent(ExternalEvent evt) {

                    Map params = evt.getParameterMap();

                    // An absent or empty goto parameter does nothing beyond the log line.
                    String gt = evt.getParameter("goto");
                    if (gt != null && gt.length() > 0) {
                        ProblemID pid = new ProblemID(gt);
                        SolutionIndex si = new SolutionIndex(pid);

                        try {
                            showSolutionExplorer(si);
                        } catch (Exception ex) {
                            showError(ex, "Could not goto view");
                        }
                    }

                    System.out.println("External event raised");
                }
            });

            _contentPane = new ContentPane();
            window.setContent(_contentPane);
            window.setTitle("Belroria Solution Explorer: 2.1");

            /**
             * Add a property chage listener to the applicaiton
             */
            getActive().addPropertyChangeListener(new PropertyChangeListener() {

                public void propertyChange(PropertyChangeEvent evt) {
                    System.out.println("Property changed: " + evt);
                }
            });

            // The selector's listener opens a new explorer on every selection, separately from the
            // Open menu item.
            _lModel = createBookListModel();
            _selectField = new SelectField(_lModel);
            _selectField.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    showSolutionExplorer((BookData) _selectField.getSelectedItem());
                }
            });

            SplitPane split = new SplitPane(5);

            // The first 75 pixels hold the selector and menu row.
            split.setSeparatorPosition(new Extent(75));

            MenuBar mb = new MenuBar();
            MenuItem mItem = new MenuItem("Open");
            mItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    // Nothing opens when no book is selected.
                    BookData book = (BookData) _selectField.getSelectedItem();
                    if (book != null)
                        showSolutionExplorer(book);
                }
            });
            mb.add(mItem);
            mb.add(new Separator());
            
            final TextField tf = new TextField();

            // Shared by the Goto item and the text field, so pressing Enter in the field does the
            // same as clicking Goto. The text is lowercased before parsing, unlike the goto values
            // from request parameters and external events.
            ActionListener gotoL = new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    String gt = tf.getText();

                    ProblemID pid = new ProblemID(gt.toLowerCase());
                    SolutionIndex si = new SolutionIndex(pid);

                    try {
                        showSolutionExplorer(si);
                    } catch (Exception ex) {
                        showError(ex, "Could not goto view");
                    }
                }
            };

            mItem = new MenuItem("Goto");
            mItem.setToolTipText("Load the problemindex at left into a new explorer window");
            mItem.addActionListener(gotoL);

            tf.setWidth(new Extent(200));
            tf.setToolTipText("Enter full or partial solution index (TEXTNAME_CHAP_SEC_PROBSET_PROBNUM_PAGE)");

            tf.addActionListener(gotoL);

            mb.add(tf);
            mb.add(mItem);
            mb.add(new Separator());


            mItem = new MenuItem("Refresh");
            mItem.setToolTipText("Refresh all windows with database");
            mItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    refreshAllWindows();
                }
            });
            mb.add(mItem);
            mb.add(new Separator());

            mb.add(new Separator());

            mItem = new MenuItem("Logout");
            mItem.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    doLogout();
                }
            });
            mb.add(mItem);

            Column col = new Column();

            col.add(externalEventMonitor);

            split.setBackground(Color.LIGHTGRAY);

            Row header = new Row();

            Row row = new Row();
            row.add(new Label("Select a book: "));
            row.add(_selectField);
            row.add(mb);
            row.add(header);
            col.add(row);

            split.add(col);

            _contentPane.add(split);

            // make sure user is admin
            Cookie[] cookies = SolutionExplorerServlet.getCookies();
            // The check runs after the interface is built. A missing or empty belroria_admin
            // cookie discards that interface and shows only the prompt, whose button redirects to
            // the logout path.
            String admin = BelroRiaUtilities.getCookie(cookies, "belroria_admin");
            if (admin == null || admin.length() == 0) {
                _contentPane.removeAll();

                WindowPane ew = new WindowPane();
                SplitPane sp = new SplitPane(5);
                ew.setBackground(Color.YELLOW);


                Label l = new Label("You must be logged in as a Belroria Administrator");
                Button b = new Button("Try Again");
                b.setWidth(new Extent(100));
                b.setBackground(Color.RED);
                b.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent evt) {
                        doLogout();
                    }
                });

                sp.add(l);
                sp.add(b);
                ew.add(sp);
                _contentPane.add(ew);

                // Returning here skips the initial goto handling.
                return window;
            }
            
            
            Map init = getParameters();
            Object o = init.get("goto");
            if (o != null) {
                // Request parameters map to String arrays; only the first value is used.
                String[] as = (String[]) o;
                ProblemID guid = new ProblemID(as[0]);
                SolutionIndex si = new SolutionIndex(guid);
                showSolutionExplorer(si);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return window;
    }

    /**
     * An explorer that fails to refresh is printed and skipped, so the remaining explorers are
     * still refreshed.
     */
    public void refreshAllWindows() {
        for(int i=0;i<_listSE.size();i++) {
            try {
                _listSE.get(i).refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    public void addWindow(WindowPane window) {
        _contentPane.add(window);
    }
    
    /**
     * Enqueues a browser redirect to the logout path, which is sent to the client with the next
     * response.
     */
    private void doLogout() {
        ApplicationInstance.getActive().enqueueCommand(new BrowserRedirectCommand("/solutionexplorer_logout"));
    }

    /**
     * Every explorer opened by showSolutionExplorer(BookData) is appended here, and
     * refreshAllWindows walks the list.
     */
    List<SolutionExplorer> _listSE = new ArrayList<SolutionExplorer>();
    /**
     * Show the specified book in a SolutionExplorer using the specified book's
     * problem set.
     */
    private SolutionExplorer showSolutionExplorer(BookData book) {
        // Each call creates a new 600 by 400 window, even if the book is already open.
        WindowPane window = new WindowPane(
                new StringBuilder("Exploring '").append(book.getTextCode()).append("'").toString(),
                new Extent(600), new Extent(400));
        SolutionExplorer se = new SolutionExplorer(book);
        _listSE.add(se);
        window.add(se);
        _contentPane.add(window);
        return se;
    }


    public void showSolutionTable() {
        WindowPane wp = new WindowPane();
        _contentPane.add(wp);
    }


    /**
     * Find and display solution explorer for SolutionIndex
     */
    public void showSolutionExplorer(SolutionIndex si) throws Exception {
        boolean found = false;
        SolutionExplorer se = null;
        for (int i = 0; i < _lModel.size(); i++) {
            BookData bd = (BookData) _lModel.get(i);
            if (bd.getTextCode().equals(si.textcode)) {
                _selectField.setSelectedIndex(i);
                se = showSolutionExplorer(bd);
                found = true;
                break;
            }
        }
        if (!found)
            showError(new Exception(), "No such book '" + si.textcode + "'");
            if (se != null) {
            se.gotoIndex(si);
            }

    }

    /**
     * Loads every BOOKINFO row, ordered by text code, as BookData items. On failure the error is
     * printed, and the list keeps whatever rows were added before it, possibly none.
     */
    private DefaultListModel createBookListModel() {
        DefaultListModel lm = new DefaultListModel();
        try {
            String sql = "select textname, textcode, pubdate,publisher, author, imagefile from BOOKINFO order by textcode";
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                    .createRecordSet("", sql);

            int t = rs.getTotalRowCount();
            for (int i = 0; i < t; i++) {
                lm.add(new BookData(rs.getRow(i)));
            }

            return lm;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return lm;
    }

    /**
     * Returns null when the query fails.
     */
    private SbRecordSet getBookListRecordSet() {
        try {
            String sql = "select textname, textcode, pubdate, author, imagefile from BOOKINFO order by textcode";
            SbRecordSet rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection()
                    .createRecordSet("", sql);
            return rs;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
    }
    /**
     * At most one error window is tracked, and a visible one is closed before the next is shown.
     */
    ErrorWindow _errorWindow;
    
    public void showError(Throwable th, String msg) {
        if(th != null)
            LoggerFactory.getLogger(getClass()).info("Error", th);
        // An error window that is already hidden is simply dropped from the field.
        if(_errorWindow != null && _errorWindow.isVisible()) {
            _errorWindow.setVisible(false);
            _errorWindow.dispose();
            _errorWindow = null;
        }
        
        // ErrorWindow makes itself visible in its constructor, so adding it to the content pane is
        // enough to show it.
        _errorWindow = new ErrorWindow(th,msg);
        addWindow(_errorWindow);
    }
}
