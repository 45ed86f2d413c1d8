/*
 * Abstract AWT panel that lists the operations of an event display: replacing, clearing, adding
 * and changing sets of event data passed as Vectors, and refreshing the view.
 */
package dortavan.beans;

import java.awt.Panel;
import java.util.Vector;

abstract public class EventViewer extends Panel {

  abstract public void clearAndAddEventDataSet(Vector vec);

  abstract public void clearAllEventDataSet();

  abstract public void addEventDataSet(Vector eventDataSet);

  abstract public void changeEventDataSet(Vector vec);

  abstract public void clearEventDataSet(Vector vec);


  abstract public void refresh();


}
