package dortavan.beans.ts;

import dortavan.beans.Dortavan;

/**
 * Dortavan class for TimeSeries Domain.<br>
 * @see Dortavan
 */

public class TSDortavan extends Dortavan {
    
    final private static Dortavan proxy = new TSDortavan();

    public static Object coerce(Object obj, Class type) {
        return proxy._coerce(obj, type);
    }
    
    protected TSDortavan() { }

}
