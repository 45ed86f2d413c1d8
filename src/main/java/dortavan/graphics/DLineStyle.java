/*
 * Keeps a registry of line styles keyed by style number, so each number maps to one shared
 * DLineStyle. The static methods forward to a hidden proxy instance, created at class load and
 * again if the field is null, which owns the hashtable and the entry count. makeLineStyle returns
 * the registered style for a number or creates one through getInstance and registers it, parseInt
 * only looks up, and clear empties the table. At most 255 entries fit; after that a warning is
 * issued and null is returned for new numbers.
 */
package dortavan.graphics;

import dortavan.util.DMsg;
import dortavan.util.Name;

import java.io.Serializable;
import java.util.Hashtable;

public class DLineStyle implements Serializable,Resource {

    public static DLineStyle D_LINE_SOLID;


    protected int style_size;
    protected int MAX_DLINE_STYLE_SIZE;
    protected Hashtable ht;

    private static DLineStyle proxy =  createProxy();

    protected int style;

    protected int[] list;


    private static DLineStyle createProxy() {
	DLineStyle newObj = new DLineStyle();
	newObj.initialize();
	return newObj;
    }


    protected DLineStyle() {
    }


    /**
     * Capacity is the 255-entry limit plus a margin of 7.
     */
    protected void initialize() {
	style_size = 0;
	MAX_DLINE_STYLE_SIZE = 0xff;
	ht = new Hashtable(MAX_DLINE_STYLE_SIZE + 7);
    }


    protected boolean checkSize() {
	if (style_size >= MAX_DLINE_STYLE_SIZE) {
	    DMsg.warn(true, "Array Overflow at DLineStyle");
	    return false;
	}
	return true;
    }


    public static DLineStyle makeLineStyle(int style, int[] list) {
	if (proxy == null)
	    proxy =  createProxy();
	return proxy.doMakeLineStyle(style, list);
    }


    /**
     * A number already registered returns the first object made for it, and the list passed now is
     * ignored.
     */
    protected DLineStyle doMakeLineStyle(int style, int[] list) {
	DLineStyle newObj;
	if ((newObj = doParseInt(style)) != null)
	    return newObj;

	if (checkSize()) {
	    newObj = getInstance(style, list);

	    ht.put(new Integer(style), newObj);
	    style_size++;
	}

	return newObj;
    }


    public static DLineStyle parseInt(int style) {
	if (proxy == null)
	    proxy =  createProxy();
	return proxy.doParseInt(style);
    }


    protected DLineStyle doParseInt(int style) {
	return (DLineStyle)ht.get(new Integer(style));
    }


    protected DLineStyle(int style, int[] list) {
	this.style = style;
	this.list = list;
    }


    /**
     * Overriding this lets a subclass proxy register instances of its own type.
     */
    protected DLineStyle getInstance(int style, int[] list) {
	return new DLineStyle(style, list);
    }


    public int getStyle() {
	return style;
    }


    public int[] getList() {
	return list;
    }


    public  String getSourceDescription() {
        return Name.getShortClassName(this)
            + ".parseInt(" + Integer.toString(getStyle()) + ")";
    }


    public static void clear() {
	if (proxy == null)
	    proxy =  createProxy();
	proxy.doClear();
    }


    /**
     * Replaces the table instead of emptying it, so objects handed out earlier stay usable but are
     * no longer found by number.
     */
    protected void doClear() {
	style_size=0;
	ht = new Hashtable(MAX_DLINE_STYLE_SIZE + 7);
    }


    public String toString() {
	return Integer.toString(style);
    }
}
