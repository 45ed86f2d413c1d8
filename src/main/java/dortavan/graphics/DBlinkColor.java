/*
 * Builds colors that switch between two AWT colors at a given speed and answer their color getters
 * from whichever one is current. The static makeBlinkColor overloads all go through one Proxy,
 * whose _makeColor turns int RGB values into Color objects, creates the instance and stores it
 * under its id, with storage and lookup handed to DColor.proxy. A global blinkable switch decides
 * whether instances report themselves as periodic.
 */
package dortavan.graphics;

import dortavan.util.Ticker;

import java.awt.Color;

public class DBlinkColor extends DColor implements Periodicable {

    /**
     * Created during class setup; its methods reach DColor.proxy only when they are called, not
     * while the proxy is built.
     */
    private final static Proxy proxy = createBlinkProxy();

    /**
     * Shared by all instances; turning it off changes only what isPeriodic reports, not which
     * color getActiveColor picks.
     */
    private static boolean blinkable = true;


    public static void setBlinkable(boolean enable) {
	blinkable = enable;
    }


    public static boolean isBlinkable() {
	return blinkable;
    }


    public static  DColor makeBlinkColor(
	int id, String colorName, Color first, int second,int speed)
    {
	return proxy._makeColor(id,  colorName, first, second,speed);
    }


    public static  DColor makeBlinkColor(
	int id, String colorName, int first, int second, int speed)
    {
	return proxy._makeColor(id, colorName, first, second, speed);
    }


    public static  DColor makeBlinkColor(
	int id, String colorName, Color first, Color second, int speed)
    {
	return proxy._makeColor(id, colorName, first, second,speed);
    }


    public static  DColor makeBlinkColor(
	int id, String colorName, int first, Color second, int speed)
    {
	return proxy._makeColor(id, colorName, first, second, speed);
    }


    protected DBlinkColor(
	int id, String colorName, Color first, Color second, int speed)
    {
	super(id, colorName, 0);
	this.first = first;
	this.second = second;
	this.speed = speed;
    }


    // Alternates between the two colors following the ticker.
    protected Color getActiveColor() {
 	return Ticker.isDown(speed) ? first : second;
    }

    /**
     * Each query re-reads the active color, so two calls a moment apart can disagree while the
     * ticker changes state.
     */
    public boolean isTransparent() {
	return isTransparent(getActiveColor());
    }


    public boolean isUndef() {
	return isUndef(getActiveColor());
    }


    public boolean isPeriodic() {
	return isBlinkable();
    }


    public Color brighter() {
	return getActiveColor().brighter();
    }


    public Color darker() {
	return getActiveColor().darker();
    }


    public int getBlue() {
	return getActiveColor().getBlue();
    }


    public int getGreen() {
	return getActiveColor().getGreen();
    }


    public int getRed() {
	return getActiveColor().getRed();
    }


    public int getRGB() {
	return getActiveColor().getRGB();
    }


    public int hashCode() {
	return getActiveColor().hashCode();
    }


    public String toString() {
	return "1st=" + first + ",2nd=" + second;
    }


    /**
     * Equality compares both colors and the speed, not the color shown right now, and ignores id
     * and name.
     */
    public boolean equals(Object obj) {
	if (obj instanceof DBlinkColor) {
	    DBlinkColor tmp = (DBlinkColor)obj;
	    return tmp.first.equals(first)
            && tmp.second.equals(second)
	    && tmp.speed==speed;
	}
	return false;
    }


    protected static Proxy  createBlinkProxy() {
	return new Proxy() {
		protected DColor getInstance(
		    int id,
		    String colorName,
		    Color first,
		    Color second,
		    int speed)
		{
		    return new DBlinkColor(id, colorName, first, second, speed);
		}

		public String getSourceDescription(int id) {
		    return DColor.proxy.getSourceDescription(id);
		}

		public DColor getUndef() {
		    return DColor.proxy.getUndef();
		}

		public  void put(int id, DColor color) {
		    DColor.proxy.put(id, color);
		}

		public DColor get(int id) {
		    return DColor.proxy.get(id);
		}
	    };
    }


    /**
     * Set once by the constructor; speed is passed to Ticker.isDown to choose between the two.
     */
    protected Color first;
    protected Color second;
    protected int speed;


    public static abstract class Proxy {


	protected Proxy() {
	}


	protected  abstract DColor getInstance(
	    int id,
	    String colorName,
	    Color fir,
	    Color sec,
	    int speed);


	public  abstract String getSourceDescription(int id);
	public  abstract DColor getUndef();
	public abstract void put(int id, DColor color);
	public abstract DColor get(int id);


	public  DColor _makeColor(
	    int id, String colorName, Color first, Color snd, int speed)
	{
	    // A null name produces no color and nothing is stored; the caller gets null.
	    DColor newObj = (colorName == null) ? null :
		getInstance(id, colorName, first, snd, speed);
	    if (newObj != null)
		put(id, newObj);
	    return newObj;
	}


	/**
	 * new Color(int) reads the low 24 bits as RGB and makes an opaque color, so any alpha byte in
	 * first is dropped.
	 */
	public DColor _makeColor(
	    int id, String colorName, int first, Color snd, int speed)
	{
		return _makeColor(id, colorName, new Color(first), snd, speed);
    	}


	public  DColor _makeColor(
	    int id, String name, Color first,  int snd,int speed)
	{
	    return _makeColor(id, name, first, new Color(snd),speed);
	}


	public  DColor _makeColor(
	    int id, String name, int first, int snd, int speed)
	{
	    return _makeColor(
		id, name, new Color(first), new Color(snd),speed);
	}
    }
}
