/*
 * Link whose value is assigned once while parsing and returned directly on evaluation, without
 * being refreshed.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

/**
 * <B>ResourceBundle: dsharelink</B><BR>
 * <ul>共有の入力を行います
 * </ul>
 */
public class DShareLink extends DLink {

	/**
	 * Sets the inherited changed flag from the start.
	 */
	public DShareLink () {
		changed = true;
	}

	public Object evaluate () {
		return getValue ();
	}

	/**
	 * Expects '(' class-name ... ')'. The nested object built by DClassEntity becomes the value
	 * through setValue. A missing bracket throws ParseStopException, and the builder is told when
	 * parsing is finished.
	 */
	public void parse (DortavanScanner scanner, Builder builder) throws ParseStopException {
		Class classArray[] = new Class[] { Object.class };
		String name;
		Object arg = null;

		name = scanner.getNextToken ();
		if (!name.equals ("(")) throw new ParseStopException ("DShareLink Parse Error", toString () + ":" + name);

		name = scanner.getNextToken ();
		DClassEntity object = null;
		object = new DClassEntity (null, name, scanner, builder);
		object.parse ();
		arg = object.getTarget ();
		builder.set (this, "setValue", classArray, new Object[] { arg });

		name = scanner.getNextToken ();
		if (!name.equals (")")) throw new ParseStopException ("DShareLink Parse Error", toString () + ":" + name);

		builder.notifyParseFinished (getTarget ());

	}

}
