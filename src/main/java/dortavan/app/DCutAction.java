/*
 * Cut action whose handler only prints a fixed message to standard output; both constructors pass
 * the name and icon through to DAbstractAction.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Cut Action
 *
 */

public class DCutAction extends DAbstractAction {

	public DCutAction(String name, String imageFilename) {
		super(name, imageFilename);
	}
	public DCutAction(String name, Icon icon) {
		super(name, icon);
	}

	public void actionPerformed(ActionEvent event) {
		// 仮コード
		System.out.println("DCutAction.actionPerformed executed");
	}
}
