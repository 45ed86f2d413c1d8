/*
 * Internal frame that pushes edited property values to a DComponent through a Builder;
 * actionPerformed does nothing until both are set via setComponent and setBuilder. Each label/text
 * row is sent as a property name and text value, and the component redraws once after all rows.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.bridge.Builder;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DialogBox extends JInternalFrame implements ActionListener {
    private DComponent comp;
    private Builder builder;

    public DialogBox (String title) {
        super (title);
        setBounds(520, 10, 300, 150);
        setResizable(false);
        setMaximizable(true);
        setIconifiable(true);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        if (comp == null || builder == null) {
            return;
        }
        // Rows of label/text-field pairs sit in the first child of the content pane
        Container p = (Container)this.getContentPane().getComponent(0);
        Component[] cs = p.getComponents();
        JLabel l;
        JTextField tf;
        // The first and last children are not rows: with five children, only indices 1 to 3 are
        // read. A row that does not hold a JLabel then a JTextField makes the casts throw.
        for (int i = 1; i < cs.length - 1; i++) {
            p = (Container)cs[i];
            l = (JLabel)p.getComponent(0);
            tf = (JTextField)p.getComponent(1);
            if (Debug.studio) {
                DMsg.info(true, l.getText () + ":" + tf.getText());
            }
            builder.setPropertyAsText(comp, l.getText(), tf.getText());
        }
        comp.redraw();
    }

    public void setComponent(DComponent c) {
        comp = c;
    }

    public void setBuilder(Builder b) {
        builder = b;
    }

}
