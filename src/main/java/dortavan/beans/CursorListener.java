/*
 * Callback interface that is told when a cursor has changed.
 */
package dortavan.beans;

public interface CursorListener {
	void notifyCursorChanged();
}
