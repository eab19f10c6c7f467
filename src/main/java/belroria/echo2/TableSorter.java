package belroria.echo2;

import nextapp.echo2.app.event.TableModelEvent;
import nextapp.echo2.app.event.TableModelListener;
import nextapp.echo2.app.table.AbstractTableModel;
import nextapp.echo2.app.table.TableModel;

/**
 * A table model viewing the rows of another model through a map of
 * view rows to model rows (modelIndex).
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    TableModel _model;
    int[] _indexes;

    public TableSorter(TableModel model) {
        _model = model;
        // The model keeps a reference to this sorter through its listener list.
        _model.addTableModelListener(this);
        reallocateIndexes();
    }

    /** the model row shown at the view row */
    public int modelIndex(int viewIndex) {
        // A view row outside 0 to getRowCount()-1 throws ArrayIndexOutOfBoundsException.
        return _indexes[viewIndex];
    }

    private void reallocateIndexes() {
        // This is the identity map: view row i shows model row i.
        int rows = _model.getRowCount();
        _indexes = new int[rows];
        for (int i = 0; i < rows; i++) {
            _indexes[i] = i;
        }
    }

    public void tableChanged(TableModelEvent e) {
        // Any model change rebuilds the map and is passed on as a change to the whole table.
        reallocateIndexes();
        fireTableChanged(new TableModelEvent(this));
    }

    public int getColumnCount() {
        return _model.getColumnCount();
    }

    public int getRowCount() {
        return _indexes.length;
    }

    public String getColumnName(int column) {
        return _model.getColumnName(column);
    }

    public Object getValueAt(int column, int row) {
        // Echo2 passes the column before the row. Only the row is mapped.
        return _model.getValueAt(column, modelIndex(row));
    }
}
