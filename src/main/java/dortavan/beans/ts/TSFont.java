package dortavan.beans.ts;

import dortavan.graphics.DFont;

import java.util.Hashtable;

/**
 * DFont for TimeSeries Domain: kept in its own table.<br>
 * @see DFont
 */
public class TSFont extends DFont {

    private static Hashtable ht = new Hashtable();


    protected TSFont(String name, int style, int size, int id) {
	super(name, style, size, id);
    }


    public static DFont makeDFont(String name, int style, int size, int id) {
	DFont newObj = new TSFont(name, style, size, id);
	ht.put(new Integer(id), newObj);
	return newObj;
    }


    // 未登録の id には DEFAULT(-1) のフォントを返す
    public static DFont parseInt(int id) {
	Object obj = ht.get(new Integer(id));
	if (obj == null)
	    obj = ht.get(new Integer(-1));
	return (obj != null) ? (DFont)obj : UNDEF;
    }
}
