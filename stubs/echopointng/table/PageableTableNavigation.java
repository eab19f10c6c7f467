/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng.table;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.Row;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

/**
 * Pager for a {@link PageableSortableTable}: "&lt;" / "&gt;" buttons around a
 * "Page n of m" label. Rendered by Echo2's own Row, Button and Label peers.
 * The label and the buttons' enabled state are refreshed on every click and
 * again in {@link #validate()}, which Echo2 runs before each render, so they
 * follow changes made to the table's data.
 */
public class PageableTableNavigation extends Row {

    private static final long serialVersionUID = 1L;

    private final PageableSortableTable table;
    private final Button previous;
    private final Button next;
    private final Label pageLabel;

    public PageableTableNavigation(PageableSortableTable pageableTable) {
        super();
        this.table = pageableTable;
        setCellSpacing(new Extent(6));

        previous = new Button("<");
        previous.setToolTipText("Previous page");
        previous.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.setPageIndex(table.getPageIndex() - 1);
                refresh();
            }
        });

        pageLabel = new Label();

        next = new Button(">");
        next.setToolTipText("Next page");
        next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                table.setPageIndex(table.getPageIndex() + 1);
                refresh();
            }
        });

        add(previous);
        add(pageLabel);
        add(next);
        refresh();
    }

    public void validate() {
        super.validate();
        refresh();
    }

    private void refresh() {
        int page = table.getPageIndex();
        int pages = table.getPageCount();
        String text = "Page " + (page + 1) + " of " + pages;
        if (!text.equals(pageLabel.getText())) {
            pageLabel.setText(text);
        }
        boolean hasPrevious = page > 0;
        if (previous.isEnabled() != hasPrevious) {
            previous.setEnabled(hasPrevious);
        }
        boolean hasNext = page < pages - 1;
        if (next.isEnabled() != hasNext) {
            next.setEnabled(hasNext);
        }
    }
}
