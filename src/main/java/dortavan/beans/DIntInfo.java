/*
 * Handles an int-typed property: parse reads its name from the scanner and skips the rest of the
 * declaration, and render writes a private int field with a getter and setter through the browser.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

public class DIntInfo extends DPropertyInfo
{
    public void render (Browser browser)
    {
        // The superclass output comes first, ahead of the field lines.
        super.render(browser);
        browser.writeLine("    private int "+cname+";");
        browser.writeLine("    public int get"+cuname+"() { return "+cname+"; }");
        browser.writeLine("    public void set"+cuname+"(int obj) { "+cname+" = obj; }");
        browser.writeLine("");
    }

    public void parse (DortavanScanner scan, Builder myobj)
        throws ParseStopException
    {
        propname = scan.getNextToken();
        uppername = Name.makeFirstToUpper(propname);

        String value = scan.getNextToken();
        // Every token after the name is discarded, up to and including the closing ")".
        while (!value.equals(")")) {
            value = scan.getNextToken();
        }
    }
}
