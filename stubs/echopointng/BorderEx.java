/*
 * Stand-in for EchoPointNG (echopointng.*, not served by any registry): written
 * from its callers in belroria.echo2 and built on Echo2 2.1.1.
 */
package echopointng;

import nextapp.echo2.app.Border;
import nextapp.echo2.app.Color;

/**
 * An Echo2 {@link Border}; the no-argument form used by the callers
 * ({@code table.setBorder(new BorderEx())}) is a 1px solid black border.
 */
public class BorderEx extends Border {

    public BorderEx() {
        super(1, Color.BLACK, Border.STYLE_SOLID);
    }
}
