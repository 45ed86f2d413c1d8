/*
 * Extends Viewer with control listener registration, a service agent and graphics viewer to work
 * with, and calls that show a controller by label, step between controllers, or hide it.
 */
package dortavan.beans.ctrl;

import dortavan.beans.Viewer;
import dortavan.net.client.DServiceAgent;

/**
 * A viewer that shows controllers and notifies control listeners.
 */
public interface ControlViewer extends Viewer {
	public void addControlListener(ControlListener listener);
	public void removeControlListener(ControlListener listener);

	public void setServiceAgent(DServiceAgent agent);
	public void setGraphicsViewer(Viewer viewer);

	public void showController(String label);
	public void showNextController();
	public void showPrevController();
	public void hideController();

	public void notifyProtocolError();
}
