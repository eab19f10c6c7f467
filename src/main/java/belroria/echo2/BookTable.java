/*
 * Builds a pageable, sortable table from a whole record set and stacks it above its page
 * navigation control in a column. Headers come from the record set's column names. Every cell is
 * copied into the table's default model once, at construction, so later changes to the record set
 * are not reflected.
 */
package belroria.echo2;

import echopointng.BorderEx;
import echopointng.table.PageableSortableTable;
import echopointng.table.PageableTableNavigation;
import echopointng.table.SortableTableColumn;

import java.util.Comparator;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.table.DefaultTableModel;
import nextapp.echo2.app.table.TableColumnModel;

import sb.client.data.SbRecordSet;
import sb.util.SbException;

class BookTable extends Column {
    /**
     * Orders two values by casting both to Integer; a non-Integer argument throws
     * ClassCastException.
     */
    private static final Comparator INT_COMPARATOR = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ((Integer) o1).compareTo((Integer) o2);
        }
    };

    public BookTable(final SbRecordSet rsBooks) throws SbException {

        PageableSortableTable table = new PageableSortableTable();
        
        table.setBorder(new BorderEx());
        table.addActionListener(new ActionListener() {
            
            public void actionPerformed(ActionEvent evt) {
                System.out.println("table action");
            }
        });

        TableColumnModel   columnModel = table.getColumnModel();
        DefaultTableModel  model       = (DefaultTableModel)table.getModel();
    
        int cols = rsBooks.getColumnCount();
        int rows = rsBooks.getTotalRowCount();
        
        // Fills the model column by column; setValueAt takes the column index before the row
        // index, as Echo2 table models do.
        for (int i = 0; i < cols; i++) {
            SortableTableColumn tableColumn = new SortableTableColumn(i);

            tableColumn.setModelIndex(i);
            tableColumn.setHeaderValue(rsBooks.getColumnName(i));
            columnModel.addColumn(tableColumn);
            
            for (int j = 0; j < rows; j++) {
                model.setValueAt(rsBooks.getRow(j).getColumnValue(i),i,j);
            }
            
        }
        
        table.setSelectionEnabled(true);
        
        // The navigation component is bound to this table and pages through its rows.
        PageableTableNavigation tableScroller = new PageableTableNavigation(table);
        
        add(table);
        add(tableScroller);
    }
}
