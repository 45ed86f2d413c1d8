/*
 * Callback that receives an action as a source object and an integer command code.
 */
package dortavan.beans.trend;

public interface DTrendActionListener {
    /**
       Action Performed-ActionListener
    */
    public void trendActionPerformed(Object source,
				     int actionCommand);
}
