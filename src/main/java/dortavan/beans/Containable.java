/*
 * Contract for components that hold an array of child components.
 */
package dortavan.beans;

public interface Containable {
	public void setKids(DComponent kids[]);
	public DComponent[] getKids();
}
