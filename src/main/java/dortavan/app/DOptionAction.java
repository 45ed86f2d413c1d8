/*
 * Option menu action built directly on AbstractAction, with an optional icon; its handler only
 * prints a fixed message to standard output.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class DOptionAction extends AbstractAction {
	// メニュ項目

	public DOptionAction(String name, Icon icon) {
		super(name, icon);
	}
	public DOptionAction(String name) {
		super(name);
	}
	public void actionPerformed(ActionEvent event) {
		// 仮コード
		System.out.println("DOptionAction.actionPerformed executed");
	}
}
