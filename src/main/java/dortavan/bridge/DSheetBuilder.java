package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.foundation.JReflector;

/**
 * This class writes the Java source of a sheet class through the browser.
 * The root component is the sheet itself; the others become its fields.
 */

public class DSheetBuilder extends DComponentBuilder {
	Browser   browser;
	String    pName;
	long      timeStamp;
	Object    root;
	boolean   started;

	public DSheetBuilder(Browser browser, String pName, String iName, long timeStamp) {
		super(null, new JReflector(browser));
		this.browser = browser;
		this.pName = pName;
		this.timeStamp = timeStamp;
	}

/**
 * return browser.<br>
 */
	public Browser getBrowser() { return browser; }

/**
 * instantiate component; the first one (root) opens the class.<br>
 */
	public Object instantiate(String name) {
		Object obj = super.instantiate(name);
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
	public void notifyParseFinished(Object target) {
		browser.notifyParseFinished(target);
		if( target == root ) {
			browser.writeLine("    }");
			browser.writeLine("}");
		}
	}
}
