/*
 * Callback interface told when a DLink's property changes and when a sheet opens or closes.
 */
package dortavan.beans;

public interface DPropertyChangeListener {
  public void propertyChange(DLink dl);
  abstract public void sheetOpened(DSheetEvent e);
  abstract public void sheetClosed(DSheetEvent e);
}
