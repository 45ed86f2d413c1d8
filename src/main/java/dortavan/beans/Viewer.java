package dortavan.beans;

import dortavan.beans.ctrl.ControlListener;
import dortavan.net.client.DServiceAgent;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.PrintJob;

/**
 * A container object used to represent a sheet.<br>
 * A Viewer contains only one sheet and acts as a client to a remote server.
 * 
 * @see DSheet
 *
 */
public interface Viewer extends ControlListener {

	public static final int LOAD_SHEET_FROM_SCRATCH = 0;
	public static final int LOAD_SHEET_FROM_CASH = 1;
	public static final int LOAD_SHEET_FROM_CLASS = 2;

	public static final int LOAD_FROM_FILE = 1;
	public static final int LOAD_FROM_URL = 2;

	public static final int BUILT = 3;

	/**
	 * Sets a new viewport to keep the range for drawing sheet data.
	 */
	void setViewPort(Component viewport, int job);

	/**
	 * Sets a new viewport with the given magnification of a sheet.<br>
	 */
	void setViewPort(Component viewport, int job, float scaling);

	/**
	 * Prints the sheet with the given print job.
	 */
	void printSheet(PrintJob job);

	/**
	 * Returns the current sheet(a top-level container).
	 */
	DSheet getCurrentSheet();

	/**
	 * Returns the service agent for the Viewer.
	 */
	DServiceAgent getServiceAgent();

	/**
	 * Loads the sheet of the given sheet-class name.
	 */
	boolean openSheetClass(String compo);

	/**
	 * Loads the sheet of the given sheet-class name with the given
	 * magnification.<br>
	 */
	boolean openSheetClass(String compo, float scaling);

	/**
	 * Closes the sheet held by the viewport.
	 */
	void closeSheet();

	/**
	 * Disconnects from the current server and then connects to another server
	 * without closing the sheets.
	 */
	void restartSession();

	void changeSession();

	void changeSessionForced();

	/**
	 * Sends the model-link ID, the DComponent ID and the class.
	 */
	boolean sendValue(int type, long dComponentId, int index, Class clazz,
			Object value);

	boolean sendValues(int num, int[] types, long[] dComponentIds, int[] index,
			Class[] clazz, Object[] value);

	/**
	 * Sends the id of the installed model.<br>
	 * This message notifies that the client is ready for interaction with the
	 * server.
	 */
	boolean sendInstallData(int id);

	/**
	 * Sends a query for links to the server.
	 */
	boolean sendQueryForController(DComponent controller, DModelLink[] ml,
			int state);

	/**
	 * Before completion of customize-process for a sheet to be used in an
	 * viewport, the clients can not receive any messages from the
	 * viewport(DComponent).
	 */
	void lockComponents();

	/**
	 * Releases all components to allow a viewport to be updated from the
	 * servers.
	 */
	void unlockComponents();

	/**
	 * Decomposes the current sheet and unregisters media from the archive.<br>
	 * Note, however, that the viewer itself survives to read new sheet.<br>
	 */
	void closeSession();

	float getScale();

	void setSize(Dimension dim);

	void setSize(int w, int h);

}
