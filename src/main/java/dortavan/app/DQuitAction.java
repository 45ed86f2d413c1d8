/*
 * Quits the application: when the frame is a DortavanStudio with an open project, it asks yes/no
 * whether to save and saves on yes, then hides and disposes the frame and exits the JVM.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class DQuitAction extends AbstractAction {
    JFrame frame;

    public DQuitAction(JFrame f){
	super();
	frame = f;
	putValue(Action.NAME, DortavanStudio.handleGetString("r_close"));
    }

    public void actionPerformed(ActionEvent e){
	if ((frame instanceof DortavanStudio) &&
	    (((DortavanStudio)frame).getProject() != null)){
	    JOptionPane jop = new JOptionPane();
	    int ret = JOptionPane.showConfirmDialog(frame, DortavanStudio.handleGetString("r_asksaveproject"), "Do you save project?", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	    jop.getValue();
	    // Any other answer, including closing the dialog, skips saving but still exits.
	    if (ret == JOptionPane.YES_OPTION)
		((DortavanStudio)frame).getProject().save();
	}
	frame.setVisible(false);
	frame.dispose();
	System.exit(0);  // close the application
    }
}
