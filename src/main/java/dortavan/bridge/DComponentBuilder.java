package dortavan.bridge;

import dortavan.beans.DComponent;
import dortavan.beans.Viewer;
import dortavan.foundation.CReflector;

import java.util.Hashtable;

/**
 * This class loads components.
 */

public class DComponentBuilder implements Builder {
	Hashtable table;
	Viewer    viewer;
	CReflector reflector;
	public DComponentBuilder(Viewer viewer) {
		this.viewer = viewer;		
		this.reflector = new CReflector();
	}
/**
 * for builders which write code through their own reflector.<br>
 */
	protected DComponentBuilder(Viewer viewer, CReflector reflector) {
		this.viewer = viewer;
		this.reflector = reflector;
	}

/**
 * return viewer.<br>
 */
	public Viewer getViewer() { return viewer; }
/**
 * return componet.<br>
 */
	public DComponent getComponentOf(int id) {
		return reflector.getComponentOf(id);
	}
/**
 * return component with name(classname).<br>
 */
	public Object instantiate(String name) {
		return reflector.instantiate(name);
	}
/**
 * get component using id number.<br>
 */
	public Object getInstance(int id) {
		return reflector.getInstance(id);
	}
	
/**
 * Set property value to component.<br>
 */
	public void set(Object target,String propName, Class[] types, Object[] values) {
		reflector.set(target,propName,types,values);
	}
/**
 * set values text data.<br>
 * @see dortavan.bridge.Builder
 */
	public void setPropertyAsText(Object target, String propName, String strValue) {
		reflector.setPropertyAsText(target,propName,strValue);
	}
/**
 * set valus object data.
 * @see dortavan.bridge.Builder
 */

	public void setPropertyAsObject(Object target, String propName, Object value) {
		reflector.setPropertyAsObject(target,propName,value);
	}
/**
 * set values hashtable.
 * @see dortavan.bridge.Builder
 */

	public void setPropertyTable(Hashtable table) {
		this.table = table;	
	}
/**
 * get values hashtable.
 * @see dortavan.bridge.Builder
 */

	public Hashtable getPropertyTable() {
		return table;
	}
/**
 * notify parsing finished return nothings.<br>
 * @see dortavan.bridge.Builder
 */
	public void notifyParseFinished(Object target) {}
	
}
