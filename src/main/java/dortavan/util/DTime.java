/*
 * Holds global clock offsets in public static fields, plus a lazily created holder object.
 */
package dortavan.util;

public class DTime {
    private static DTime instance = null;
    public static int differentSeconds = 0;
    public static int differentMilliseconds = 0;

    private DTime(){//不允许外部从产生它的实例
	// Building the instance zeroes both offsets, so values assigned before the first instance()
	// call are lost.
	instance = null;
	differentSeconds = 0;
	differentMilliseconds = 0;
    }

    public static DTime instance(){
	if(instance == null){
	    instance = new DTime();
	}
	return instance;
    }
}
