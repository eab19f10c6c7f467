/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import nextapp.echo2.app.Extent;
import nextapp.echo2.app.Row;

/**
 * A horizontal bar of menu items. Rendered by Echo2's own Row peer; callers
 * {@code add(...)} {@link MenuItem}s, {@link Separator}s and other components
 * (a TextField) to it.
 */
public class MenuBar extends Row {

    public MenuBar() {
        super();
        setCellSpacing(new Extent(4));
    }
}
