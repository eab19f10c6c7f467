/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng.table;

import nextapp.echo2.app.table.TableColumn;

/**
 * An Echo2 {@link TableColumn} that a {@link SortableTable} may sort by:
 * when the table's model can sort (the default model of
 * {@link PageableSortableTable}), its header is rendered as a button that
 * sorts the rows by this column, ascending then descending. setModelIndex
 * and setHeaderValue are the inherited Echo2 members.
 */
public class SortableTableColumn extends TableColumn {

    private static final long serialVersionUID = 1L;

    public SortableTableColumn(int modelIndex) {
        super(modelIndex);
    }
}
