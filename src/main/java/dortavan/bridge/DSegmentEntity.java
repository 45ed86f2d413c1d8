/*
 * Parses a segment written as six integers followed by ")" and builds a DSegment from them. The
 * first integer arrives as the entity's name; the other five are read from the scanner.
 */
package dortavan.bridge;

import dortavan.graphics.DSegment;

/**
 * Entity tree to parse a segment: (x0 y0 x1 y1 t0 t1)
 */

public class DSegmentEntity extends DStackEntity {
	int[] axis = new int[6];
	DSegmentEntity(DStackEntity _parent,String _name,DortavanScanner _scaner) {
		super(_parent, _name,_scaner);
	}
	public void parse() throws ParseStopException {
		try {
			axis[0] = Integer.parseInt(name);
			for( int i = 1; i < axis.length; i++ ) {
				axis[i] = Integer.parseInt(scanner.getNextToken());
			}
			String token = scanner.getNextToken();
			// Any token other than ")" after the six values stops the parse.
			if( token.equals(")") == false ) {
				throw new ParseStopException(null,token);
			}
		}catch(NumberFormatException e) {
			throw new ParseStopException(null,e + ":NumberFormatException");
		}
	}
	public Object getTarget() {
		return new DSegment(axis[0],axis[1],axis[2],axis[3],axis[4],axis[5]);
	}
}
