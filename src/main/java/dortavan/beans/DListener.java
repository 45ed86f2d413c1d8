package dortavan.beans;

/**
 * Listener interface to notify image's updating.
 */

public interface DListener {
  /**
   * This method is called when the event occures.
   * @param event the event
   */
  public void executed(DEvent event);
}
