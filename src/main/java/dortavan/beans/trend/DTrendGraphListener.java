/*
 * Listener contract with one no-argument method, so callers learn of a change but get no details.
 */
package dortavan.beans.trend;

public interface DTrendGraphListener
{
   public void
   notifyModelChanged();
}
