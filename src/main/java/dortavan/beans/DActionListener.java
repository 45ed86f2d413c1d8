package dortavan.beans;

/** definition of the interface for listening events, specialized for
  * listening action command events.
  *
  * @see DAction
  */

public interface DActionListener {
	public void actionPerformed(DActionEvent e);
}
