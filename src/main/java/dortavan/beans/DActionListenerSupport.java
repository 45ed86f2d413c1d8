package dortavan.beans;

import java.util.Vector;

public class DActionListenerSupport implements DActionListener {			       
	private Vector listeners = new Vector(1);

	/** add the listener.
	 * I need a full lock for calling actionPerformed on another thread. */
	public synchronized void addDActionListener(DActionListener target) {
		if (!listeners.contains(target))
			listeners.addElement(target);
	}

	/** I need a full lock for calling actionPerformed on another thread. */
	public synchronized void removeDActionListener(DActionListener target) {
		listeners.removeElement(target);
	}

	/** return all listeners set for this object instance.
	 * I need a full lock for calling actionPerformed on another thread. */
	public synchronized Vector getDActionListeners() {
		return listeners;
	}

	/** DActionListenerSupport itself is a DActionListener,
	 * forwarding the event to a copy of the listeners. */
	public void actionPerformed(DActionEvent e) {
		Vector deputy;
		synchronized (this) {
			deputy = (Vector)listeners.clone();
		}
		for (int i = deputy.size() - 1; i >= 0; i--)
			((DActionListener)deputy.elementAt(i)).actionPerformed(e);
	}
}
