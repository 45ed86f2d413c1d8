/*
 * A Font that carries an integer id and lives in a static id table: makeDFont builds and registers
 * fonts, parseInt finds them by id, and clear empties the table. Id -1 is special, because
 * registering it also replaces UNDEF, the fallback for unknown ids.
 */
package dortavan.graphics;

import dortavan.util.Name;

import java.awt.Font;
import java.util.Hashtable;

public class DFont extends Font implements Resource {

    // id -1 は DEFAULT フォント(makeDFont(..., -1) で置き換わる)
    public static DFont UNDEF = new DFont("Serif", Font.PLAIN, 14, -1);

    private static Hashtable ht;

    private int id;


    protected DFont(String name, int style, int size, int id) {
	super(name, style, size);
	this.id = id;
    }


    public static DFont makeDFont(String name, int style, int size, int id) {
	DFont newObj = new DFont(name, style, size, id);

	if (ht == null)
	    ht = new Hashtable();

	ht.put(new Integer(id), newObj);
	if (id == -1)
	    UNDEF = newObj;

	return newObj;
    }


    // 未登録の id には DEFAULT フォントを返す
    public static DFont parseInt(int id) {
	Object obj = (ht == null) ? null : ht.get(new Integer(id));
	// After clear(), every id, including -1, resolves to the current UNDEF, since clear does not
	// reset it.
	return (obj != null) ? (DFont)obj : UNDEF;
    }


    // 描画用に変換の倍率で拡大したフォント
    public static Font getFont(DTransform t, Font f) {
	if (t == null || f == null || t.getScale() == 1.0f)
	    return f;
	// A scale of 2.0 turns a 12-point font into a 24-point one; a scale of 1.0 or a null argument
	// returns f unchanged.
	return f.deriveFont(f.getSize2D() * t.getScale());
    }


    public static void clear() {
	ht = null;
    }


    public int getId() {
	return id;
    }


    public  String getSourceDescription() {
        return Name.getShortClassName(this)
            + ".parseInt(" + Integer.toString(getId()) + ")";
    }
}
