/*
 * Keeps one shared DFillStyle per integer style, optionally with a pattern image, in a registry
 * owned by a single hidden proxy instance. Static makeFillStyle and parseInt delegate to that
 * proxy's do-methods, which look a style up first and otherwise create it through getInstance and
 * store it. Building the proxy fills the seven negative gradation constants; clear empties the
 * registry and registers them again. Only styles made with a pattern count against a limit of 255.
 */
package dortavan.graphics;

import dortavan.util.DMsg;
import dortavan.util.Name;

import java.awt.Image;
import java.io.Serializable;
import java.util.Hashtable;

public class DFillStyle implements Serializable,Resource {

    /**
     * These fields have no initializers, so the values assigned while the proxy field below is set
     * up during class initialization are kept.
     */
    public static DFillStyle GRADATION_SOLID;
    public static DFillStyle GRADATION_UNDEF;
    public static DFillStyle GRADATION_HORIZONTAL;
    public static DFillStyle GRADATION_VERTICAL;
    public static DFillStyle GRADATION_LEFT;
    public static DFillStyle GRADATION_TOP;
    public static DFillStyle GRADATION_RIGHT;
    public static DFillStyle GRADATION_BOTTOM;


    /**
     * Registry fields are set only on the proxy; instances built by getInstance here leave the
     * table null.
     */
    protected int style_size;
    protected int MAX_DFILL_STYLE_SIZE;
    protected Hashtable ht;

    private static DFillStyle proxy =  createProxy();

    protected int style;

    protected Image pattern;


    private static DFillStyle createProxy() {
	DFillStyle newObj = new DFillStyle();
	newObj.initialize();
	return newObj;
    }


    protected DFillStyle() {
    }


    protected void initialize() {
	style_size = 0;
	MAX_DFILL_STYLE_SIZE = 0xff;
	ht = new Hashtable(MAX_DFILL_STYLE_SIZE + 7);
	staticInitialize();
    }


    protected void staticInitialize() {
	GRADATION_UNDEF = doMakeFillStyle(-1);
	GRADATION_HORIZONTAL = doMakeFillStyle(-2);
	GRADATION_VERTICAL = doMakeFillStyle(-3);
	GRADATION_LEFT = doMakeFillStyle(-4);
	GRADATION_TOP = doMakeFillStyle(-5);
	GRADATION_RIGHT = doMakeFillStyle(-6);
	GRADATION_BOTTOM = doMakeFillStyle(-7);
    }


    protected boolean checkSize() {
	// With the limit of 255, the 256th pattern style is refused with a warning and the caller gets
	// null.
	if (style_size >= MAX_DFILL_STYLE_SIZE) {
	    DMsg.warn(true, "Array Overflow at DFillStyle");
	    return false;
	}
	return true;
    }


    public static DFillStyle makeFillStyle(int style) {
	if (proxy == null)
	    proxy =  createProxy();
	return proxy.doMakeFillStyle(style);
    }


    protected DFillStyle doMakeFillStyle(int style) {
	DFillStyle newObj;
	if ((newObj = doParseInt(style)) != null)
	    return newObj;

	// Styles without a pattern skip checkSize and do not raise style_size.
	newObj = getInstance(style);

	ht.put(new Integer(style), newObj);

	return newObj;
    }


    public static DFillStyle makeFillStyle(int style, Image pattern) {
	if (proxy == null)
	    proxy =  createProxy();
	return proxy.doMakeFillStyle(style, pattern);
    }


    protected DFillStyle doMakeFillStyle(int style, Image pattern) {
	DFillStyle newObj;
	// An existing entry wins even with a different image, e.g. makeFillStyle(5, img) after
	// makeFillStyle(5) returns the first object, which has no pattern.
	if ((newObj = doParseInt(style)) != null)
	    return newObj;

	if (checkSize()) {
	    newObj = getInstance(style, pattern);

	    ht.put(new Integer(style), newObj);
	    style_size++;
	}

	return newObj;
    }


    public static DFillStyle parseInt(int style) {
	if (proxy == null)
	    proxy =  createProxy();
	return proxy.doParseInt(style);
    }


    protected DFillStyle doParseInt(int style) {
	Object obj = ht.get(new Integer(style));
	if (obj == null)
	    return null;

	return (DFillStyle)obj;
    }


    protected  DFillStyle(int style){
	this.style = style;
    }


    protected DFillStyle getInstance(int style) {
	return new DFillStyle(style);
    }


    protected DFillStyle(int style, Image pattern) {
	this.style = style;
	this.pattern = pattern;
    }


    protected DFillStyle getInstance(int style, Image pattern) {
	return new DFillStyle(style, pattern);
    }


    public int getStyle() {
	return style;
    }


    public boolean equals(Object obj) {
	// Equality is by style number alone, ignoring the pattern.
	return obj instanceof DFillStyle ? style ==((DFillStyle)obj).style : false;
    }


    public Image getPattern() {
	return pattern;
    }


    public  String getSourceDescription() {
        return Name.getShortClassName(this)
            + ".parseInt(" + Integer.toString(getStyle()) + ")";
    }


    public static void clear() {
	if (proxy == null)
	    proxy =  createProxy();
	proxy.doClear();
	// Fresh objects replace the constants, yet an object held from before clear still matches
	// through equals, which compares only the style.
	GRADATION_UNDEF = makeFillStyle(-1);
	GRADATION_HORIZONTAL = makeFillStyle(-2);
	GRADATION_VERTICAL = makeFillStyle(-3);
	GRADATION_LEFT = makeFillStyle(-4);
	GRADATION_TOP = makeFillStyle(-5);
	GRADATION_RIGHT = makeFillStyle(-6);
	GRADATION_BOTTOM = makeFillStyle(-7);
    }


    protected void doClear() {
	style_size=0;
	ht = new Hashtable(MAX_DFILL_STYLE_SIZE + 7);
    }


    public String toString() {
	return Integer.toString(style);
    }


    public static boolean isUndef(DFillStyle obj) {
	return obj == null || obj.equals(GRADATION_UNDEF);
    }
}
