/*
 * Action that shows a file-open dialog and stores the chosen file in the protected file field for
 * subclasses to read. Each action keeps one JFileChooser, so filters and the default directory set
 * beforehand carry over between invocations.
 */
package dortavan.app;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * Open Action
 *
 */

public class DLightOpenAction extends DAbstractAction {
	JFileChooser open;
	JFrame parent;
	protected File file = null;

	public DLightOpenAction(String name, String imageFilename, JFrame parent) {
		super(name, imageFilename);

		this.parent = parent;
		open = new JFileChooser();
	}
	public DLightOpenAction(String name, Icon icon, JFrame parent) {
		super(name, icon);

		this.parent = parent;
		open = new JFileChooser();
	}
	public void setFilters(FileFilter filter, FileView view) {
		open.addChoosableFileFilter(filter);
		// Adding the filter keeps it in the chooser's list, and setting it also makes it the
		// active filter.
		open.setFileFilter(filter);
		open.setFileView(view);
	}
	public void setDefaultDirectory(File dir) {
		open.setCurrentDirectory(dir);
	}
	public void actionPerformed(ActionEvent event) {
		// ファイルオープンダイアログを表示する
		if(open.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION) {
			file = open.getSelectedFile();
		} else {
			// A cancelled or failed dialog clears file, so an earlier selection does not linger.
			file = null;
		}
	}
}
