package dortavan.beans;

import java.util.EventObject;

/** definition of the event object passed to DActionListeners
  * when somebody ordered to run one of the actions.
  *
  * @see DActionListener
  */ 

public class DActionEvent extends EventObject {
	private DAction action;
	public DActionEvent(Object source, DAction action) {
		super(source);
		this.action = action;
	}
	public DAction getAction() { return action; }
	public String toString() {
		return "DActionEvent[source=" + source + ",action=" + action + "]";
	}
}
