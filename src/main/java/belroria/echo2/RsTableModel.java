/*
 * Presents a record set as a read-only Echo2 table model, reading each value on demand instead of
 * copying the data.
 */
package belroria.echo2;

import nextapp.echo2.app.table.AbstractTableModel;

import org.slf4j.LoggerFactory;

import sb.client.data.SbRecordSet;

class RsTableModel extends AbstractTableModel {
    SbRecordSet _rs;
    
    public RsTableModel(SbRecordSet rs) {
        this._rs = rs;
    }

    public int getColumnCount() {
        return _rs.getColumnCount();
    }

    public int getRowCount() {
        return _rs.getTotalRowCount();
    }
    
    public String getColumnName(int cn) {
        return _rs.getColumnName(cn);
    }

    /**
     * Echo2 passes the column before the row, while the record set takes the row first, so the
     * order is swapped here; a failed read is logged and shown as a null cell.
     */
    public Object getValueAt(int column, int row) {
        try {
            return _rs.getColumnValue(row, column);
        } catch (Exception e) {
            LoggerFactory.getLogger(getClass()).info("Error getting value", e);
            return null;
        }
    }    
}
