/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import nextapp.echo2.app.Table;
import nextapp.echo2.app.table.TableModel;

/**
 * Base of the sortable/pageable tables: an Echo2 {@link Table}, rendered by
 * Echo2's own Table peer. The callers use only inherited Table members
 * (getModel/setModel, getSelectionModel, setAutoCreateColumnsFromModel,
 * setSelectionBackground, setSelectionEnabled, setWidth).
 */
public class TableEx extends Table {

    public TableEx() {
        super();
    }

    public TableEx(TableModel model) {
        super(model);
    }
}
