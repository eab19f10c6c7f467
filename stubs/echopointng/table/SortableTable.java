/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng.table;

import echopointng.TableEx;

import java.util.Iterator;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Component;
import nextapp.echo2.app.Table;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;
import nextapp.echo2.app.table.TableCellRenderer;
import nextapp.echo2.app.table.TableColumn;
import nextapp.echo2.app.table.TableModel;

/**
 * A {@link TableEx} whose {@link SortableTableColumn} headers sort the rows
 * when clicked. {@link #getModel()} always returns the model that was
 * supplied (callers cast it back to their own class), so sorting happens
 * only when that model can sort itself, as the default model of
 * {@link PageableSortableTable} does. With any other model (for example the
 * caller's own sorter model) the headers are plain Echo2 labels.
 */
public class SortableTable extends TableEx {

    private static final long serialVersionUID = 1L;

    /**
     * Implemented by models that can reorder their rows for display.
     */
    interface SortableModel {

        /** Sorts by the given model column; a second call reverses the order. */
        void sortByColumn(int modelColumn);

        /** @return the model column sorted by, or -1 */
        int getSortColumn();

        boolean isSortAscending();
    }

    public SortableTable(TableModel model) {
        super(model);
        setDefaultHeaderRenderer(new SortHeaderRenderer());
    }

    /**
     * Sorts by a model column if the model can sort; clears the selection,
     * whose row indices no longer point at the same rows.
     */
    void sortByColumn(int modelColumn) {
        TableModel model = getModel();
        if (model instanceof SortableModel) {
            ((SortableModel) model).sortByColumn(modelColumn);
            getSelectionModel().clearSelection();
        }
    }

    boolean isSortableColumn(int modelColumn) {
        if (!(getModel() instanceof SortableModel)) {
            return false;
        }
        for (Iterator it = getColumnModel().getColumns(); it.hasNext();) {
            TableColumn column = (TableColumn) it.next();
            if (column.getModelIndex() == modelColumn) {
                return column instanceof SortableTableColumn;
            }
        }
        return false;
    }

    /**
     * Header renderer: a button for sortable columns, Echo2's default label
     * otherwise.
     */
    private static final class SortHeaderRenderer implements TableCellRenderer {

        private static final long serialVersionUID = 1L;

        public Component getTableCellRendererComponent(Table table, Object value, final int column, int row) {
            if (row == Table.HEADER_ROW && table instanceof SortableTable
                    && ((SortableTable) table).isSortableColumn(column)) {
                final SortableTable sortableTable = (SortableTable) table;
                SortableModel model = (SortableModel) table.getModel();
                String text = value == null ? "" : value.toString();
                if (model.getSortColumn() == column) {
                    text += model.isSortAscending() ? " \u25B2" : " \u25BC";
                }
                Button button = new Button(text);
                button.setLineWrap(false);
                button.setToolTipText("Sort by this column");
                button.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        sortableTable.sortByColumn(column);
                    }
                });
                return button;
            }
            return Table.DEFAULT_TABLE_CELL_RENDERER.getTableCellRendererComponent(table, value, column, row);
        }
    }
}
