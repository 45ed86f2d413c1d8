/*
 * Parses a point written as "x y flag )", where the x token has already been read as the entity
 * name.
 */
package dortavan.bridge;

import dortavan.graphics.DSPoint;

/**
 * Entity tree to parse points
 */

public class DPointEntity  extends DStackEntity {
	int[] axis = new int[3];
	DPointEntity(DStackEntity _parent,String _name,DortavanScanner _scaner) {
		super(_parent, _name,_scaner);
	}
	public void parse() throws ParseStopException {
		try {
			// x and y may be decimals, but the flag must be an integer.
			axis[0] = parseNumber(name);
			axis[1] = parseNumber(scanner.getNextToken());
			axis[2] = Integer.parseInt(scanner.getNextToken());
			String token = scanner.getNextToken();
			if( token.equals(")") == false ) {
				throw new ParseStopException(null,token);
			}
		}catch(NumberFormatException e) {
			throw new ParseStopException(null,e + ":NumberFormatException");
		}
	}
	private int parseNumber(String str) throws NumberFormatException {
		// A dot selects float parsing: "12.6" becomes 12.6f and rounds to 13, while "12" parses
		// directly.
		int index = str.lastIndexOf(".");
		if( index < 0 ) {
			return Integer.parseInt(str);
		} else {
			float value = new Float(str).floatValue();
			return Math.round(value);
		}
	}
	public Object getTarget() {
		// Builds a new DSPoint on each call from the stored values, with flag 1 giving true and
		// any other value giving false.
		if( axis[2] == 1 ) return new DSPoint(axis[0],axis[1],true);
		else return new DSPoint(axis[0],axis[1],false);
	}
}
