/*
 * Picks one of several values by condition: its entries are read as condition/value pairs followed
 * by a default, and evaluate returns the value of the first pair whose condition is true or null,
 * otherwise the default. parse gathers the tokens, building nested objects for bracketed ones, and
 * hands them as one array to addData through the builder. addData flattens arrays into data_list.
 * The link walks, isHeteronomous and isPeriodic all scan that same list. When the chosen entry is
 * a DLink, its status is kept for getStatus.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.Periodicable;

import java.util.Vector;

public class DSelectionExpression extends DExpression {

	/**
	 * Entries in the order addData received them, with arrays already flattened.
	 */
	private Vector data_list = new Vector ();
	/**
	 * Set only when evaluate picks a DLink entry, to that link's status with the 0x8000 bit added;
	 * otherwise it keeps its previous value.
	 */
	protected long status;

	/**
	 * DModelLink entries are added to v as they are; nested DExpression entries are asked to add
	 * their own links.
	 */
	public void collectModelLinks (Vector v) {
		if (data_list == null) return;
		int i, l = data_list.size ();
		Object d;
		for (i = 0; i < l; i++) {
			d = data_list.elementAt (i);
			if (d instanceof DModelLink) {
				v.addElement (d);
			} else if (d instanceof DExpression) {
				((DExpression) d).collectModelLinks (v);
			}
		}
	}

	/**
	 * Each DLink entry is added before it appends its own nested links, so v fills depth-first.
	 */
	public void collectDLinks (Vector v) {
		if (data_list == null) return;
		int i, l = data_list.size ();
		Object d;
		for (i = 0; i < l; i++) {
			d = data_list.elementAt (i);
			if (d instanceof DLink) {
				v.addElement (d);
				((DLink) d).collectDLinks (v);
			}
		}
	}

	/**
	 * True as soon as any DLink entry reports itself heteronomous; other entries are skipped.
	 */
	public boolean isHeteronomous () {
		Object d;
		if (data_list != null) {
			for (int i = data_list.size () - 1; i >= 0; i--) {
				d = data_list.elementAt (i);
				if (d instanceof DLink) {
					if (((DLink) d).isHeteronomous ()) return true;
				}
			}
		}
		return false;
	}

	/**
	 * Same scan, over entries implementing Periodicable.
	 */
	public boolean isPeriodic () {
		Object d;
		if (data_list != null) {
			for (int i = data_list.size () - 1; i >= 0; i--) {
				d = data_list.elementAt (i);
				if (d instanceof Periodicable) {
					if (((Periodicable) d).isPeriodic ()) return true;
				}
			}
		}
		return false;
	}

	public Object evaluate () {
		Object as;
		Object data;
		int i;
		// the list holds condition/value pairs followed by a default value
		int last = data_list.size () & ~0x1;
		// Clearing the low bit gives the default's index: with 5 entries last is 4, so the pairs
		// sit at 0/1 and 2/3 and the default at 4; with one entry last is 0 and null is returned.
		if (last <= 0) return null;
		// i advances twice per pass, once in the body to step from condition to value.
		for (i = 0; i < last; i++) {
			as = evaluate (data_list.elementAt (i++), Boolean.class);
			if (as instanceof DUndefLink) return (as);
			// A null condition result counts as true.
			if (as == null || ((Boolean) as).booleanValue ()) {
				data = data_list.elementAt (i);
				as = evaluate (data);
				if (data instanceof DLink) {
					status = 0x8000 | ((DLink) data).getStatus ();
				}
				return (as);
			}
		}
		data = data_list.elementAt (last);
		as = evaluate (data);
		if (data instanceof DLink) {
			status = 0x8000 | ((DLink) data).getStatus ();
		}
		return (as);
	}

	public long getStatus () {
		return status;
	}

	/**
	 * A link is refreshed and replaced by its current value before the superclass converts it to
	 * c; an undefined-link value is passed back unconverted.
	 */
	public Object evaluate (Object o, Class c) {
		if (o instanceof DLink) {
			((DLink) o).updateValue ();
			o = ((DLink) o).getValue ();
			if (o instanceof DUndefLink) {
				return (o);
			}
		}
		return (super.evaluate (o, c));
	}

	/**
	 * Arrays are flattened recursively through addDataArray, so nested arrays become single
	 * entries; obj must be non-null, since getClass is called on it.
	 */
	public void addData (Object obj) {
		if (obj.getClass ().isArray ()) {
			addDataArray ((Object[]) obj);
		} else {
			super.addData (obj);
			data_list.addElement (obj);
		}
	}

	public void addDataArray (Object[] obj) {
		for (Object o : obj) {
			addData (o);
		}
	}

	/**
	 * The first two tokens are always taken as entries, then more until ')'. A '(' starts a nested
	 * object whose class name is the next token, built by DClassEntity; any other token is stored
	 * as a string.
	 */
	public void parse (DortavanScanner scanner, Builder builder) throws ParseStopException {
		Class classArray[] = new Class[] { Object[].class};
		String name;
		Vector objs = new Vector ();
		Object[] array;

		name = scanner.getNextToken ();
		if (name.equals ("(")) {
			DClassEntity object = new DClassEntity (null, scanner.getNextToken (), scanner, builder);
			object.parse ();
			objs.addElement (object.getTarget ());
		} else {
			objs.addElement (name);
		}

		name = scanner.getNextToken ();
		if (name.equals ("(")) {
			DClassEntity object = new DClassEntity (null, scanner.getNextToken (), scanner, builder);
			object.parse ();
			objs.addElement (object.getTarget ());
		} else {
			objs.addElement (name);
		}

		name = scanner.getNextToken ();
		while (!name.equals (")")) {
			if (name.equals ("(")) {
				DClassEntity object = new DClassEntity (null, scanner.getNextToken (), scanner, builder);
				object.parse ();
				objs.addElement (object.getTarget ());
			} else {
				objs.addElement (name);
			}
			name = scanner.getNextToken ();
		}

		array = new Object[objs.size ()];
		for (int i = 0; i < objs.size (); i++) {
			array[i] = objs.elementAt (i);
		}

		// The whole list reaches addData in one builder call, as a single Object[] argument.
		builder.set (this, "addData", classArray, new Object[] { array});
	}

	/**
	 * Returns the live list, so changes made by the caller affect later evaluations.
	 */
	public Vector getList () {
		return data_list;
	}

}
