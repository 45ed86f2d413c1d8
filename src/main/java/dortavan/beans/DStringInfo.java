/*
 * Describes a String-typed property. render emits Java source for a private field together with
 * its getter and setter. parse reads the property name, derives its capitalised form, and then
 * skips the remaining tokens up to the closing ")".
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DStringInfo extends DPropertyInfo {

    public void render(Browser b) {
        super.render(b);
        b.writeLine("    private String " + cname +";");
        b.writeLine("    public String get"+cuname+"() { return " + cname + "; }");
        b.writeLine("    public void set"+cuname+"(String obj) { "+ cname + " = obj; }");
        b.writeLine("");
    }
 
    public void parse(DortavanScanner sc, Builder b) throws ParseStopException {
        propname = sc.getNextToken();
        uppername = Name.makeFirstToUpper(propname);
        // The tokens between the name and ")" are read and discarded.
        while (!sc.getNextToken().equals(")"))
            ;
    }
}
