package dortavan.beans.ts;

import dortavan.graphics.DRes;

/**
 * Time-series application resource tool
 *@see DRes 
 */

public class TSRes extends DRes {
	
	public void doInitialize() {}
	static public void clear() {}
}
