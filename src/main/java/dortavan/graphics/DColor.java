/*
 * Extends java.awt.Color with an integer id and a name, and routes every static operation through
 * one shared Proxy that keeps a Hashtable registry of colors keyed by id. The makeColor overloads
 * build and register colors. parseInt and getDColor look colors up, falling back to the undef
 * color when nothing matches. The brighter, darker and mixture helpers blend a color toward white,
 * black or a second color.
 */
package dortavan.graphics;

import dortavan.beans.Dortavan;
import dortavan.util.DMsg;

import java.awt.Color;
import java.util.Enumeration;
import java.util.Hashtable;

public class DColor extends Color implements Cloneable, Resource {

    /**
     * Declared above transparent and undef because static fields initialise in textual order, and
     * makeColor would otherwise find proxy still null.
     */
    static final Proxy proxy = createColorProxy();

    public static final DColor transparent = makeColor(0, "transparent", Color.orange);
    /**
     * Registered under id -1. Failed lookups also return this object through getUndef.
     */
    public static final DColor undef = makeColor(-1, "undef", Color.magenta);


    public static DColor makeColor(
	int id, String colorName, int red, int green, int blue)
    {
	return proxy._makeColor(id, colorName, red, green, blue);
    }


    public static DColor makeColor(int id, String colorName, Color newColor) {
	return proxy._makeColor(id, colorName, newColor);
    }


    public static DColor makeColor(int id, String colorName, int newColor) {
	return proxy._makeColor(id, colorName, newColor);
    }


    public static DColor parseInt(int id) {
	return proxy._parseInt(id);
    }


    public static void clear() {
	proxy._clear();
    }


    public static boolean isTransparent(Color obj) {
	return proxy._isTransparent(obj);
    }


    public static boolean isUndef(Color obj) {
	return proxy._isUndef(obj);
    }


    public static Color getBrighter(Color obj, int percent) {
	return proxy._getBrighter(obj, percent);
    }


    public static Color getBrighter(Color obj, float percent) {
	return getBrighter(obj, Dortavan.round(percent));
    }


    public static Color getDarker(Color obj, int percent) {
	return proxy._getDarker(obj, percent);
    }


    public static Color getMixture(Color mine, float percent, Color hers) {
	return proxy._getMixture(mine, Dortavan.round(percent), hers);
    }


    public static DColor getDColor(String name) {
	return proxy._getDColor(name);
    }


    public static void dump() {
	proxy._dump();
    }


    public boolean isTransparent()  {
 	// Transparency is decided by the name, not by the alpha channel, so any color registered as
 	// "transparent" counts.
 	return "transparent".equals(colorName);
    }


    public boolean isUndef()  {
	return  "undef".equals(colorName);
    }


    public String getSourceDescription() {
	return proxy.getSourceDescription(id);
    }



    public String getColorName() {
	return colorName;
    }


    public int getId() {
	return id;
    }


    public String toString() {
	return   "id:" +id+", name:" + colorName + ", rgb:(0x"
	    + Integer.toHexString(getRGB()) + ")";
    }


    /**
     * Instances come from Proxy.getInstance, so colors built through makeColor are registered on
     * creation.
     */
    protected DColor(int id, String colorName, int colorVal) {
	super(colorVal);
	this.id = id;
	this.colorName = colorName;
    }


    protected static Proxy  createColorProxy() {
	return new Proxy() {
		protected DColor getInstance(
				    int id, String colorName, int newColor) {
		    return new DColor(id,  colorName, newColor);
		}

		public String getSourceDescription(int id) {
		    return "DColor.parseInt(" + id +")";
		}

		public DColor getUndef() {
		    return undef;
		}
	    };
    }


    protected String colorName;
    protected int id;


    public static abstract class Proxy {


	/**
	 * Set by getCapacity while the Proxy fields initialise, before any subclass constructor body
	 * runs. The default limits the registry to 255 entries.
	 */
	protected  final int capacity = getCapacity();
	private final Hashtable table = new Hashtable();


	protected Proxy() {
	}


	protected abstract DColor getInstance(
	    int id, String colorName, int newColor);
	public abstract String  getSourceDescription(int id);
	public abstract DColor getUndef();


	protected int getCapacity() {
	    return 0xff;
	}


	public  DColor _makeColor(
	    int id, String colorName, int red, int green, int blue)
	{
	    // Masks each component to 8 bits and packs them as 0xRRGGBB, so a red of 300 becomes 300 &
	    // 0xff = 44.
	    return _makeColor(id, colorName,
		(red & 0xff) << 16 | (green & 0xff) << 8 | blue & 0xff);
	}


	public DColor _makeColor(
	    int id, String colorName, Color newColor )
	{
	    // getRGB carries alpha in its top byte, but Color(int) ignores it, so the registered color
	    // is opaque.
	    return _makeColor(id, colorName, newColor.getRGB());
	}


	public  DColor _makeColor(
	    int id, String colorName, int newColor)
	{
	    // A null name returns null and registers nothing. An existing id is overwritten, unless
	    // put refuses it at capacity, in which case the new object is still returned but not
	    // stored.
	    DColor newObj = (colorName == null)
            ? null : getInstance(id, colorName, newColor);
	    if (newObj != null)
		put(id, newObj);
	    return newObj;
	}


	public DColor _parseInt(int id) {
	    DColor obj = get(id);
	    return obj != null ? obj : getUndef();
	}


	/**
	 * Keys are decimal strings, so id -1 is stored under "-1".
	 */
	public Object getKey(int id) {
	    return Integer.toString(id);
	}


	public boolean _isTransparent(Color obj) {
	    return obj instanceof DColor
		? ((DColor)obj).isTransparent() : false;
	}


	public boolean _isUndef(Color obj) {
	    return obj instanceof DColor
		? ((DColor)obj).isUndef() : false;
	}


	public Color _getBrighter(Color obj, int percent) {
	    return obj == null ? null : _getMixture(obj, percent, Color.white);
	}


	public Color _getDarker(Color obj, int percent) {
	    return obj == null ? null : _getMixture(obj, percent, Color.black);
	}


	/**
	 * Weighted average per channel: percent 25, mine red 200, hers white 255 gives (75*200 +
	 * 25*255)/100 = 213. A percent outside 0..100 can push a channel outside 0..255, which the
	 * Color constructor rejects.
	 */
	public Color _getMixture(Color mine, int percent, Color hers) {
	    // Null and undef inputs are blended as white.
	    if (mine == null || _isUndef(mine))
		mine = Color.white;
	    if (hers == null || _isUndef(hers))
		hers = Color.white;

	    int revPercent = 100 - percent;

	    return new Color(
		(revPercent * mine.getRed() + percent * hers.getRed()) / 100,
		(revPercent * mine.getGreen() + percent * hers.getGreen()) / 100,
		(revPercent * mine.getBlue() + percent * hers.getBlue()) / 100);
	}


	/**
	 * Linear scan over all entries, and name must be non-null. When two colors share a name, the
	 * one returned depends on Hashtable enumeration order.
	 */
	public DColor _getDColor(String name) {
	    Enumeration enm = table.elements();
	    while (enm.hasMoreElements()) {
		DColor obj = (DColor)enm.nextElement();
		if (name.equals(obj.colorName))
		    return obj;
	    }

	    return getUndef();
	}


	public void _clear() {
	    table.clear();
	    // Only transparent is re-registered. parseInt(-1) still yields undef, through the getUndef
	    // fallback.
	    _makeColor(0, "transparent", Color.orange);
	}


	public void _dump() {
	    int cnt = 0;

	    Enumeration enm = table.elements();

	    System.out.println("DColor.dump():color_size = "
		+ (table.size() - 1));

	    // The printed index counts enumeration order, not color ids.
	    while (enm.hasMoreElements()) {
		Object obj = enm.nextElement();
		System.out.println(cnt + ": " + obj);
		cnt++;
	    }
	}


	public void put(int id, DColor color) {
	    // The check counts existing entries, so once the table is full even replacing an existing
	    // id is refused with a warning.
	    if (table.size() >= capacity) {
		DMsg.warn(true, "Array Overflow at DColor");
		return;
	    }
	    table.put(getKey(id), color);
	}


	public DColor get(int id) {
	    return (DColor)table.get(getKey(id));
	}
    }
}
