/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Button;
import nextapp.echo2.app.Color;
import nextapp.echo2.app.Insets;

/**
 * A button drawn with a raised border that sinks while pressed. Rendered by
 * Echo2's own Button peer; addActionListener is the inherited Echo2 member.
 */
public class PushButton extends Button {

    public PushButton(String text) {
        super(text);
        setInsets(new Insets(6, 2));
        setLineWrap(false);
        setBorder(new Border(2, Color.LIGHTGRAY, Border.STYLE_OUTSET));
        setPressedEnabled(true);
        setPressedBorder(new Border(2, Color.LIGHTGRAY, Border.STYLE_INSET));
    }
}
