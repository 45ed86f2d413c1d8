/*
 * Property description that emits source text for an int field with a getter and a setter.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DShortInfo extends DPropertyInfo {

	public DShortInfo () {}

	/**
	 * After the inherited output, the field and accessor names come from cname and cuname.
	 */
	public void render (Browser browser) {
		super.render (browser);
		browser.writeLine ("    private int " + cname + ";");
		browser.writeLine ("    public int get" + cuname + "() { return " + cname + "; }");
		browser.writeLine ("    public void set" + cuname + "(int obj) { " + cname + " = obj; }");
		browser.writeLine ("");
	}

	/**
	 * Stores the next token in propname and its makeFirstToUpper form in uppername, then discards
	 * tokens through ')'.
	 */
	public void parse (DortavanScanner scanner, Builder builder) throws ParseStopException {
		propname = scanner.getNextToken ();
		uppername = Name.makeFirstToUpper (propname);
		while (!scanner.getNextToken ().equals (")"))
			;
	}

}
