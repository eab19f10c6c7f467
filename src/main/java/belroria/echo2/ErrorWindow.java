/*
 * A modal window that shows a message and a Close button, and makes itself visible as soon as it
 * is built. When a throwable is given, its class name is appended in parentheses, e.g. "Save
 * failed (java.sql.SQLException)". The caller still has to add the pane to a container.
 */
package belroria.echo2;

import echopointng.PushButton;

import nextapp.echo2.app.Column;
import nextapp.echo2.app.ContentPane;
import nextapp.echo2.app.Label;
import nextapp.echo2.app.WindowPane;
import nextapp.echo2.app.event.ActionEvent;
import nextapp.echo2.app.event.ActionListener;

public class ErrorWindow extends WindowPane {

    public ErrorWindow(Throwable th, String msg) {
        setModal(true);
        
        setStyleName("ErrorWindow");
        ContentPane pane = new ContentPane();
        Column colMain = new Column();
        
        // String.valueOf turns a null message into "null" before the class name is appended.
        if(th != null)
            msg = new StringBuilder(String.valueOf(msg)).append(" (").append(th.getClass().getName()).append(")").toString();
       
        colMain.add(new Label(msg));
        PushButton pButton = new PushButton("Close");
        
        pButton.addActionListener(new ActionListener() {
            
            // Hides the pane and then disposes it.
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dispose();
            }
            
        });
        
        colMain.add(pButton);
        add(colMain);
        setVisible(true);
    }

}
