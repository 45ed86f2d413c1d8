/*
 * Abstract base for the app's Swing actions whose only addition is a constructor that builds the
 * action icon from an image file path; subclasses supply actionPerformed.
 */
package dortavan.app;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Action
 *
 */

public abstract class DAbstractAction extends AbstractAction {

	public DAbstractAction() {
		super();
	}
	public DAbstractAction(String name, String iconFilename) {
		super(name, new ImageIcon(iconFilename));
	}
	public DAbstractAction(String name, Icon icon) {
		super(name, icon);
	}
}
