/*
 * Writes a symbol class's Java source line by line through the browser. The first instantiate call
 * emits the package, the imports, the class header and the timestamp. initPrototype,
 * finalizePrototype, writeDrawn and finalizeBody then emit the prototype fields, the makePrototype
 * method and the remaining DSymbol methods. The emitted braces balance only when these are called
 * in that order after the first instantiate.
 */
package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DPropertyInfo;
import dortavan.foundation.SReflector;

/**
 * This class writes the Java source of a symbol class through the browser.
 * The prototype (comp1) is made once per class and shared by all instances.
 */

public class DSymbolBuilder extends DComponentBuilder {
	Browser   browser;
	String    pName;
	long      timeStamp;
	/**
	 * started makes the header come out once, on the first instantiate call, whatever component
	 * that call makes.
	 */
	boolean   started;

	public DSymbolBuilder(Browser browser, String pName, String iName, long timeStamp) {
		super(null, new SReflector(browser));
		this.browser = browser;
		this.pName = pName;
		this.timeStamp = timeStamp;
		// Each builder resets DPropertyInfo's shared property counter when it is constructed.
		DPropertyInfo.initPropertyCounter();
	}

/**
 * return browser.<br>
 */
	public Browser getBrowser() { return browser; }

/**
 * instantiate component; the first one (prototype) opens the class.<br>
 */
	public Object instantiate(String name) {
		Object obj = super.instantiate(name);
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
			// The timestamp appears both as a comment and as a static long field. For example, 123
			// becomes "GHATimeStamp = 123L;".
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
		// The generated constructor builds the static prototype only while it is still null, so
		// later instances reuse the first one.
		writeLine("        if (prototype == null) makePrototype();");
		writeLine("    }");
		writeLine("");
		writeLine("    private static void makePrototype() {");
		writeLine("        propertyTable = new Hashtable();");
		// Leaves makePrototype open: lines written between here and finalizePrototype become its
		// body and can refer to comp1 and propertyTable.
		writeLine("        DPrototype comp1 = new DPrototype();");
	}
	public void writeLine(String line) {
		browser.writeLine(line);
	}
	public void finalizePrototype() {
		// Closes makePrototype after storing comp1 as the shared prototype.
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
		writeLine("    public Hashtable getPropertyTable() { if (prototype == null) makePrototype(); return propertyTable; }");
		writeLine("    public DPrototype getPrototype() { if (prototype == null) makePrototype(); return prototype; }");
		writeLine("    public void checkResourceChanged() { resourceChanged = true; }");
		writeLine("    public boolean isResourceChanged() { return resourceChanged; }");
		writeLine("");
		writeLine("    public void reconstructPrototype() {");
		// In the generated class, checkResourceChanged sets the flag, and reconstructPrototype
		// then rebuilds the prototype once and clears the flag.
		writeLine("        if (resourceChanged) makePrototype();");
		writeLine("        resourceChanged = false;");
		writeLine("    }");
		// This brace closes the class opened by the first instantiate call.
		writeLine("}");
	}
	public void notifyParseFinished(Object target) {
		browser.notifyParseFinished(target);
	}
}
