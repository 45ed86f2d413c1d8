/*
 * Declares the callbacks a parser uses to create objects by symbol name or numeric id, set their
 * properties from text or objects, share a property-name table, and report when an object's parse
 * ends.
 */
package dortavan.bridge;

import dortavan.beans.DComponent;

import java.util.Hashtable;

/**
 * Interface to build objects while parsing.
 */

public interface Builder {
	public DComponent getComponentOf(int id);
	public Object instantiate(String symbolName);
	public Object getInstance(int id);
	public void set(Object target, String propertyName , Class[] type , Object[] value);
	public void setPropertyAsText(Object target, String propName, String strValue);
	public void setPropertyAsObject(Object target, String propName, Object value);
	public void setPropertyTable(Hashtable table);
	public Hashtable getPropertyTable();
	public void notifyParseFinished(Object component);
}
