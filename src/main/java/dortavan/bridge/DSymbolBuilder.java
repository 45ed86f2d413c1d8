package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.beans.DPropertyInfo;
import dortavan.foundation.SReflector;

import java.util.Hashtable;

/**
 * This class writes the Java source of a symbol class through the browser.
 * The prototype (comp1) is made once per class and shared by all instances.
 */

public class DSymbolBuilder implements Builder {
	Hashtable table;
	Browser   browser;
	SReflector reflector;
	String    pName;
	long      timeStamp;
	boolean   started;

	public DSymbolBuilder(Browser browser, String pName, String iName, long timeStamp) {
		this.browser = browser;
		this.pName = pName;
		this.timeStamp = timeStamp;
		this.reflector = new SReflector(browser);
		DPropertyInfo.initPropertyCounter();
	}

/**
 * return browser.<br>
 */
	public Browser getBrowser() { return browser; }

	public DComponent getComponentOf(int id) {
		return reflector.getComponentOf(id);
	}
/**
 * instantiate component; the first one (prototype) opens the class.<br>
 */
	public Object instantiate(String name) {
		Object obj = reflector.instantiate(name);
		if( started == false ) {
			started = true;
			writeLine("package " + pName + ";");
			writeLine("");
			writeLine("import dortavan.beans.*;");
			writeLine("import dortavan.graphics.*;");
			writeLine("import java.awt.*;");
			writeLine("import java.util.Hashtable;");
			writeLine("");
			writeLine("public class " + browser.getNameNoSuffix() + " extends DSymbol {");
			writeLine("    // GHATimeStamp: " + timeStamp);
			writeLine("    public static long GHATimeStamp = " + timeStamp + "L;");
			writeLine("");
		}
		return obj;
	}
/**
 * open the method which makes the prototype (comp1) and its property table.<br>
 */
	public void initPrototype() {
		String className = browser.getNameNoSuffix();
		writeLine("    private static DPrototype prototype;");
		writeLine("    private static Hashtable propertyTable;");
		writeLine("    private static boolean resourceChanged;");
		writeLine("");
		writeLine("    public " + className + "() {");
		writeLine("        if (prototype == null) makePrototype();");
		writeLine("    }");
		writeLine("");
		writeLine("    private static void makePrototype() {");
		writeLine("        propertyTable = new Hashtable();");
		writeLine("        DPrototype comp1 = new DPrototype();");
	}
	public void writeLine(String line) {
		browser.writeLine(line);
	}
	public void finalizePrototype() {
		writeLine("        prototype = comp1;");
		writeLine("    }");
		writeLine("");
	}
	public void writeDrawn() {
		writeLine("    public DComponent getDrawn() {");
		writeLine("        return getPrototype().getBody();");
		writeLine("    }");
		writeLine("");
	}
/**
 * write the rest of DSymbol's methods and close the class.<br>
 */
	public void finalizeBody() {
		writeLine("    public Hashtable getPropertyTable() { return propertyTable; }");
		writeLine("    public DPrototype getPrototype() { return prototype; }");
		writeLine("    public void checkResourceChanged() { resourceChanged = true; }");
		writeLine("    public boolean isResourceChanged() { return resourceChanged; }");
		writeLine("");
		writeLine("    public void reconstructPrototype() {");
		writeLine("        if (resourceChanged) makePrototype();");
		writeLine("        resourceChanged = false;");
		writeLine("    }");
		writeLine("}");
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
	public void notifyParseFinished(Object target) {
		browser.notifyParseFinished(target);
	}
}
