/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng.table;

import java.util.Arrays;
import java.util.Comparator;

import nextapp.echo2.app.table.DefaultTableModel;
import nextapp.echo2.app.table.TableModel;

/**
 * A {@link SortableTable} that shows its rows one page at a time; a
 * {@link PageableTableNavigation} pages it.
 * <p>
 * Its default model is a {@link DefaultTableModel} (the callers cast
 * {@code getModel()} to one and fill it with {@code setValueAt}). Because an
 * Echo2 Table renders exactly what {@code getModel()} reports, that model is
 * itself the page view over the full row list:
 * <ul>
 * <li>{@code getRowCount()} / {@code getValueAt(column, row)} report the
 * rows of the current page, in the current sort order (this is what the
 * Table draws, and what its selection indices refer to);</li>
 * <li>{@code setValueAt} addresses the full, unsorted row list and grows
 * its row and column counts as needed.</li>
 * </ul>
 * Columns are not created from the model: the caller adds them to the column
 * model (as BookTable does); call {@code setAutoCreateColumnsFromModel(true)}
 * to have them generated instead.
 */
public class PageableSortableTable extends SortableTable {

    private static final long serialVersionUID = 1L;

    static final int DEFAULT_ROWS_PER_PAGE = 10;

    public PageableSortableTable() {
        super(new PagedModel());
        setAutoCreateColumnsFromModel(false);
    }

    private PagedModel pagedModel() {
        TableModel model = getModel();
        return model instanceof PagedModel ? (PagedModel) model : null;
    }

    /** @return zero-based index of the page shown */
    int getPageIndex() {
        PagedModel model = pagedModel();
        return model == null ? 0 : model.getPageIndex();
    }

    /** @return number of pages (at least 1) */
    int getPageCount() {
        PagedModel model = pagedModel();
        return model == null ? 1 : model.getPageCount();
    }

    /** Shows the given page (clamped to the valid range). */
    void setPageIndex(int pageIndex) {
        PagedModel model = pagedModel();
        if (model != null && model.setPageIndex(pageIndex)) {
            getSelectionModel().clearSelection();
        }
    }

    /**
     * The default model: a DefaultTableModel that stores all rows and reports
     * the current page (see the class comment of PageableSortableTable).
     */
    static final class PagedModel extends DefaultTableModel implements SortableTable.SortableModel {

        private static final long serialVersionUID = 1L;

        /** All rows, unsorted; the storage of this model. */
        private final DefaultTableModel all = new DefaultTableModel();

        private int rowsPerPage = DEFAULT_ROWS_PER_PAGE;
        private int pageIndex = 0;
        private int sortColumn = -1;
        private boolean sortAscending = true;
        /** Display position to row of {@link #all}; null when stale or unsorted. */
        private transient int[] order;

        PagedModel() {
            super();
        }

        // ---- paging -------------------------------------------------------

        int getPageCount() {
            int total = all.getRowCount();
            if (rowsPerPage <= 0 || total == 0) {
                return 1;
            }
            return (total + rowsPerPage - 1) / rowsPerPage;
        }

        int getPageIndex() {
            return Math.max(0, Math.min(pageIndex, getPageCount() - 1));
        }

        /** @return true if the page shown changed */
        boolean setPageIndex(int newIndex) {
            int clamped = Math.max(0, Math.min(newIndex, getPageCount() - 1));
            if (clamped == getPageIndex()) {
                pageIndex = clamped;
                return false;
            }
            pageIndex = clamped;
            fireTableDataChanged();
            return true;
        }

        private int pageStart() {
            return rowsPerPage <= 0 ? 0 : getPageIndex() * rowsPerPage;
        }

        /** Maps a row of the current page to a row of {@link #all}. */
        private int storageRow(int pageRow) {
            int position = pageStart() + pageRow;
            if (sortColumn < 0) {
                return position;
            }
            if (order == null || order.length != all.getRowCount()) {
                order = sortedOrder();
            }
            return order[position];
        }

        // ---- sorting ------------------------------------------------------

        public void sortByColumn(int modelColumn) {
            if (modelColumn == sortColumn) {
                sortAscending = !sortAscending;
            } else {
                sortColumn = modelColumn;
                sortAscending = true;
            }
            order = null;
            pageIndex = 0;
            fireTableDataChanged();
        }

        public int getSortColumn() {
            return sortColumn;
        }

        public boolean isSortAscending() {
            return sortAscending;
        }

        private int[] sortedOrder() {
            final int column = sortColumn;
            int count = all.getRowCount();
            Integer[] rows = new Integer[count];
            for (int i = 0; i < count; i++) {
                rows[i] = Integer.valueOf(i);
            }
            if (column < all.getColumnCount()) {
                Arrays.sort(rows, new Comparator<Integer>() {
                    public int compare(Integer a, Integer b) {
                        int result = compareValues(all.getValueAt(column, a.intValue()),
                                all.getValueAt(column, b.intValue()));
                        return sortAscending ? result : -result;
                    }
                });
            }
            int[] result = new int[count];
            for (int i = 0; i < count; i++) {
                result[i] = rows[i].intValue();
            }
            return result;
        }

        /** Nulls first; Comparables of one class naturally; numbers by value; else text. */
        static int compareValues(Object a, Object b) {
            if (a == b) {
                return 0;
            }
            if (a == null) {
                return -1;
            }
            if (b == null) {
                return 1;
            }
            if (a instanceof Number && b instanceof Number && a.getClass() != b.getClass()) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            if (a instanceof Comparable && a.getClass().isInstance(b)) {
                try {
                    @SuppressWarnings("unchecked")
                    int result = ((Comparable<Object>) a).compareTo(b);
                    return result;
                } catch (ClassCastException e) {
                    // fall through to text comparison
                }
            }
            return a.toString().compareToIgnoreCase(b.toString());
        }

        // ---- view (what the Table renders) -------------------------------

        public int getRowCount() {
            int total = all.getRowCount();
            if (rowsPerPage <= 0) {
                return total;
            }
            return Math.max(0, Math.min(rowsPerPage, total - pageStart()));
        }

        public Object getValueAt(int column, int row) {
            return all.getValueAt(column, storageRow(row));
        }

        public int getColumnCount() {
            return all.getColumnCount();
        }

        public String getColumnName(int column) {
            return all.getColumnName(column);
        }

        // ---- mutator (full, unsorted row list) ----------------------------

        public void setValueAt(Object value, int column, int row) {
            boolean structure = false;
            if (column >= all.getColumnCount()) {
                all.setColumnCount(column + 1);
                structure = true;
            }
            if (row >= all.getRowCount()) {
                all.setRowCount(row + 1);
            }
            all.setValueAt(value, column, row);
            changed(structure);
        }

        private void changed(boolean structure) {
            order = null;
            if (structure) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        }
    }
}
