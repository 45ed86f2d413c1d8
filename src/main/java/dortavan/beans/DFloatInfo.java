/*
 * Describes a float property. render writes a private float field with a getter and setter through
 * the browser, and parse reads the property name, derives its capitalised form and consumes tokens
 * through the closing parenthesis.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DFloatInfo extends DPropertyInfo {
    public void render(Browser browser) {
	super.render(browser);
	browser.writeLine("    private float "+cname+";");
	browser.writeLine("    public float get"+cuname+"() { return "+cname+"; }");
	browser.writeLine("    public void set"+cuname+"(float obj) { "+cname+" = obj; }");
	browser.writeLine("");
    }

    public void parse(DortavanScanner dcanner, Builder builder) 
      throws ParseStopException {

	propname = dcanner.getNextToken();
	uppername = Name.makeFirstToUpper(propname);
	// skip the remaining tokens up to the closing parenthesis
	while (!dcanner.getNextToken().equals(")")) {
	}
    }

}
