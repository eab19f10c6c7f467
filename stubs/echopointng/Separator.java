/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import nextapp.echo2.app.Color;
import nextapp.echo2.app.Label;

/**
 * A divider between items of a {@link MenuBar}. Rendered by Echo2's own Label
 * peer as a grey vertical bar.
 */
public class Separator extends Label {

    public Separator() {
        super("|");
        setForeground(Color.DARKGRAY);
    }
}
