/*
 * Open action that runs the inherited dialog and then sends a FileChangeEvent carrying the chosen
 * file to its single FileChangeListener.
 */
package dortavan.app;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JFrame;

/**
 * Open Action
 *
 */

public class DOpenAction extends DLightOpenAction {
	FileChangeListener listener;

	public DOpenAction(String name, String imageFilename, JFrame parent) {
		super(name, imageFilename, parent);
	}
	public DOpenAction(String name, Icon icon, JFrame parent) {
		super(name, icon,parent);
	}
	/**
	 * ファイル変更イベントリスナーを追加する。
	 *
	 * @param l リスナーオブジェクト
	 */
	public void addFileChangeListener(FileChangeListener l) throws java.util.TooManyListenersException {
		// リスナーを追加する。
		if(listener != null) {
			// Only one listener is allowed, so a second registration fails until the first one is
			// removed.
			throw new java.util.TooManyListenersException();
		} else {
			listener = l;
		}
	}

	/**
	 * ファイル変更イベントリスナーを取消す。
	 *
	 * @param l    リスナーオブジェクト
	 */
	public void removeFileChangeListener(FileChangeListener l) {
		// リスナーを除去する。
		if(listener == l) {
			// Only the instance that was registered is cleared, and any other argument is ignored.
			listener = null;
		}
	}
	public void actionPerformed(ActionEvent event) {
		super.actionPerformed(event);
		// A cancelled dialog leaves file null, so no event is fired.
		if(file != null) {
			if(listener != null) {
				listener.fileChange(new FileChangeEvent(this,file,0));
			}
		}
	}
}
