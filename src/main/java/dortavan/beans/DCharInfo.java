/*
 * Reads a property declaration from the scanner and writes it out as a Java field with a getter
 * and a setter. parse takes the property name, collects the tokens up to the closing parenthesis,
 * and uses the seventh token as the type, mapping Boolean and Char to primitives. render writes
 * its three declarations through the Browser after the superclass output.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.util.Name;

import java.util.Vector;

public
class DCharInfo extends DPropertyInfo
{
    private Vector args = new Vector();
    private String type;
    public
    DCharInfo()
    {
	super();
    }

    public void
    render(Browser b)
    {
	super.render(b);
	
	b.writeLine("    private " + type + " " + cname + ";");
	b.writeLine("    public "  + type + " get"  + cuname + "() { return "  + cname + "; }");
	b.writeLine("    public void set"  + cuname + "(" + type +" obj) { "  + cname + " = obj; }");
	b.writeLine("");
    }

    public void
    parse(DortavanScanner sc, Builder pb) throws ParseStopException
    {
	propname  = sc.getNextToken();
	uppername = Name.makeFirstToUpper(propname);

	String token = sc.getNextToken();
	// Tokens pile up in args, which is a field, so the type index counts from the first token
	// stored there.
	while ( ! token.equals(")")) {
	    args.addElement(token);
	    token = sc.getNextToken();	    
	}

	try {
	    String parent = (String) args.elementAt(6);
	    if ("Boolean".equals(parent)) {
		type = "boolean";
	    }
	    else if ("Char".equals(parent)) {
		type = "char";
	    }
	    else {
		type = parent;
	    }
	}
	catch (ArrayIndexOutOfBoundsException e) {
	    // If fewer than seven tokens were collected, parsing stops with a syntax error.
	    throw new ParseStopException("Syntax Error!!", "DCharInfo");
	}
    }
}
