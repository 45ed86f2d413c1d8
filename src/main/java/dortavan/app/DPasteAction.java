/*
 * Paste action whose handler only prints a fixed message to standard output; both constructors
 * pass the name and icon through to DAbstractAction.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

/**
 * Paste Action
 *
 */

public class DPasteAction extends DAbstractAction {

	public DPasteAction(String name, String imageFilename) {
		super(name, imageFilename);
	}
	public DPasteAction(String name, Icon icon) {
		super(name, icon);
	}

	public void actionPerformed(ActionEvent event) {
		// 仮コード
		System.out.println("DPasteAction.actionPerformed executed");
	}
}
