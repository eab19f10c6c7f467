/*
 * Shows the solutions that match a SolutionIndex filter in a sortable table, under a menu bar with
 * Delete, View Solution and Refresh. The constructor counts the matches, queries the solutions
 * table through SolutionIndex.getWhere, and wraps the record set in RsTableModel and TableSorter.
 * refresh repeats the count and query and swaps in a new model. actionPerformed receives the menu
 * commands, rebuilds a SolutionIndex from the selected row's six columns, and hands it to a delete
 * window or to the dynamic solution viewer.
 */
package belroria.echo2;

import echopointng.MenuBar;
import echopointng.MenuItem;
import echopointng.TableEx;
import echopointng.table.SortableTable;

import belroria.BelroRiaProperties;

import nextapp.echo2.app.Color;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.SplitPane;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.event.ChangeEvent;
import nextapp.echo2.app.event.ChangeListener;
import nextapp.echo2.app.table.TableModel;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;
import sb.util.SbUtilities;

public class ViewSolutionsWindow extends WindowPane implements ActionListener {
    /**
     * This is the filter the window was opened with; refresh reruns the count and query against
     * it.
     */
    SolutionIndex _solInd;
    ActionListener _listener;
    TableEx _table;
    SbRecordSet _rs;
    /**
     * Lowest selected sorted row, kept current by the selection listener registered in the
     * constructor.
     */
    int _selection;
    
    public ViewSolutionsWindow(SolutionIndex si) {
        _solInd = si;
        setWidth(new Extent(640));
        setHeight(new Extent(480));
        
        SplitPane sp = new SplitPane(5);
        
        add(sp);
        sp.setSeparatorPosition(new Extent(35));
        setTitle("Viewing solutions: " + si);
        
        try {
            int MAXROWS = 300;
            // Above 300 matches only a message label is added, so neither the menu bar nor the
            // table is built and _table stays null.
            int cnt = DeleteSolutionWindow.getWillDelete(si);
            if(cnt > MAXROWS) {
                sp.add(new Label("Too many solutions to view, keep it below " + MAXROWS));
            }
            else {                
                
                setTitle("Viewing " + cnt + " solutions: " + si);
    
                // The column order here fixes the indexes read back in getSelectProblemIndex.
                // Ordering by CONVERT(PROBLEMNUMBER, SIGNED) first puts "2" before "10", which
                // plain text order would reverse, and the raw text then orders equal numeric
                // values.
                String sql = "select BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PAGENUMBER, PROBLEMNUMBER FROM SOLUTIONS" + 
                        SolutionIndex.getWhere(si) + " order by BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, CONVERT(PROBLEMNUMBER, SIGNED), PROBLEMNUMBER";
                
                _rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("query", sql);
                
                MenuBar mbar = new MenuBar();
                sp.add(mbar);
                
                MenuItem mi = new MenuItem("Delete");
                mi.setActionCommand("delete");
                mi.addActionListener(this);
                mbar.add(mi);
                
                mi = new MenuItem("View Solution");
                mi.setActionCommand("dynamic");
                mi.addActionListener(this);
                mbar.add(mi);
                
                mi = new MenuItem("Refresh");
                mi.setActionCommand("refresh");
                mi.addActionListener(this);
                mbar.add(mi);
                
                
                TableModel tm = new RsTableModel(_rs);
                
                TableSorter ts = new TableSorter(tm);
                
                _table = new SortableTable(ts);
                _table.setWidth(new Extent(100,2)); // percent
                _table.setSelectionEnabled(true);
                 
                _table.getSelectionModel().addChangeListener(new ChangeListener() {
                    
                    public void stateChanged(ChangeEvent arg0) {
                        _selection = _table.getSelectionModel().getMinSelectedIndex();
                    }
                });
                _table.setSelectionBackground(Color.GREEN);
                
                _table.setAutoCreateColumnsFromModel(true);
                sp.add(_table);
            }
            
        }
        catch(Exception e) {
            // Any failure while counting, querying or building the table is logged, and its
            // message is shown in the pane in place of the table.
            LoggerFactory.getLogger(this.getClass()).info("Error getting rows", e);
            sp.add(new Label(e.getMessage()));
        }
      
    }
    
    public void actionPerformed(ActionEvent arg0) {
        
        // Commands match those set on the menu items. A null or unknown command, or no selected
        // row, does nothing.
        String ac = arg0.getActionCommand();
        if(ac != null) {
            if(ac.equals("delete")) {
                SolutionIndex selectIndex = getSelectProblemIndex();
                if(selectIndex != null) {
                    // The callback given to the delete window reloads this table so that the
                    // listed rows reflect the deletion.
                    SolutionExplorerServlet.getApp().addWindow(new DeleteSolutionWindow(selectIndex, new ActionListener() {                    
                        public void actionPerformed(ActionEvent arg0) {
                            refresh();                
                        }
                    }));
                }
            }
            else
            if(ac.equals("dynamic")) {                
               SolutionIndex selectIndex = getSelectProblemIndex();
               if(selectIndex != null) {
                   // The key passed on is SolutionIndex.toString of the selected row, that is, the
                   // makeGUID result of its six values.
                   SolutionExplorer.viewDynamicSolution(selectIndex.toString());
               }
            } 
            else
            if(ac.equals("refresh")) {
                refresh();
            }
        }
                
    }

    private SolutionIndex getSelectProblemIndex() {
        TableSorter tm = (TableSorter)_table.getModel();
        // Only the highest selected sorted row is acted on.
        int sel = _table.getSelectionModel().getMaxSelectedIndex();
        if(sel > -1) {
            // Echo2's getValueAt takes the column first and the row second. Columns 0 to 5 follow
            // the select list from book through problem number, and the page value is converted to
            // an int.
            String b = (String)tm.getValueAt(0,sel);
            String c = (String)tm.getValueAt(1,sel);
            String s = (String)tm.getValueAt(2,sel);
            String ps = (String)tm.getValueAt(3,sel);
            int page = SbUtilities.getInt(tm.getValueAt(4,sel));
            String pn = (String)tm.getValueAt(5,sel);
            
            // When chapter and section are non-null and the page is positive, getWhere on this
            // index narrows rows to this problem's book, chapter, section, page and number.
            SolutionIndex si = new SolutionIndex(b,c,s,ps,page,pn);
            return si;
        }
        else {
            return null;
        }
    }

    /**
     * Only the table model is rebuilt; the window, menu and listeners are kept. An exception is
     * only printed, and if it is thrown before setModel the previous rows stay on screen.
     */
    private void refresh() {
        try {
            int cnt = DeleteSolutionWindow.getWillDelete(_solInd);
            setTitle("Viewing " + cnt + " solutions: " + _solInd);
    
            String sql = "select BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, PAGENUMBER, PROBLEMNUMBER FROM SOLUTIONS" + 
                    SolutionIndex.getWhere(_solInd) + " order by BOOKTITLE, CHAPTERTITLE, SECTIONTITLE, PROBLEMSET, CONVERT(PROBLEMNUMBER, SIGNED), PROBLEMNUMBER";
            
            _rs = BelroRiaProperties.getInstance().getDataSourceObject().getSbDBConnection().createRecordSet("query", sql);
            
            TableModel tm = new RsTableModel(_rs);
            TableSorter ts = new TableSorter(tm);
            _table.setModel(ts);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    
}
