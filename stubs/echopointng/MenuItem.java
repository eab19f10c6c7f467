/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import nextapp.echo2.app.Button;
import nextapp.echo2.app.Insets;

/**
 * A clickable entry of a {@link MenuBar}. Rendered by Echo2's own Button
 * peer; addActionListener, setActionCommand and setToolTipText are the
 * inherited Echo2 button members.
 */
public class MenuItem extends Button {

    public MenuItem(String text) {
        super(text);
        setInsets(new Insets(4, 2));
        setLineWrap(false);
    }
}
