/*
 * Maps an event type to a display colour; any type yields green.
 */
package dortavan.beans;

import java.awt.Color;

public class DEventViewer {

  public static Color getEventColor(int t) {
      return Color.green;
  }

}
