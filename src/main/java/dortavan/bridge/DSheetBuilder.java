package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.foundation.JReflector;

import java.util.Hashtable;

/**
 * This class writes the Java source of a sheet class through the browser.
 * The root component is the sheet itself; the others become its fields.
 */

public class DSheetBuilder implements Builder {
	Hashtable table;
	Browser   browser;
	JReflector reflector;
	String    pName;
	long      timeStamp;
	Object    root;
	boolean   started;

	public DSheetBuilder(Browser browser, String pName, String iName, long timeStamp) {
		this.browser = browser;
		this.pName = pName;
		this.timeStamp = timeStamp;
		this.reflector = new JReflector(browser);
	}

/**
 * return browser.<br>
 */
	public Browser getBrowser() { return browser; }

	public DComponent getComponentOf(int id) {
		return reflector.getComponentOf(id);
	}
/**
 * instantiate component; the first one (root) opens the class.<br>
 */
	public Object instantiate(String name) {
		Object obj = reflector.instantiate(name);
		if( started == false ) {
			started = true;
			root = obj;
			String superName = (obj == null) ? "DSheet" : obj.getClass().getName();
			browser.writeLine("package " + pName + ";");
			browser.writeLine("");
			browser.writeLine("import dortavan.beans.*;");
			browser.writeLine("import dortavan.graphics.*;");
			browser.writeLine("import java.awt.*;");
			browser.writeLine("");
			browser.writeLine("public class " + browser.getNameNoSuffix() + " extends " + superName + " {");
			browser.writeLine("    // GHATimeStamp: " + timeStamp);
			browser.writeLine("    public static long GHATimeStamp = " + timeStamp + "L;");
			browser.writeLine("");
			browser.writeLine("    public " + browser.getNameNoSuffix() + "() {");
		}
		return obj;
	}
	public Object getInstance(int id) {
		return reflector.getInstance(id);
	}
	public void set(Object target,String propName, Class[] types, Object[] values) {
		reflector.set(target,propName,types,values);
	}
	public void setPropertyAsText(Object target, String propName, String strValue) {
		reflector.setPropertyAsText(target,propName,strValue);
	}
	public void setPropertyAsObject(Object target, String propName, Object value) {
		reflector.setPropertyAsObject(target,propName,value);
	}
	public void setPropertyTable(Hashtable table) {
		this.table = table;
	}
	public Hashtable getPropertyTable() {
		return table;
	}
/**
 * notify the browser; the end of the root closes the class.<br>
 */
	public void notifyParseFinished(Object target) {
		browser.notifyParseFinished(target);
		if( target == root ) {
			browser.writeLine("    }");
			browser.writeLine("}");
		}
	}
}
