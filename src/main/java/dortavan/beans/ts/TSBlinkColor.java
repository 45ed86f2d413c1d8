/*
 * Creates blinking colors for this domain and stores them in TSColor's table rather than in a
 * table of its own. A private DBlinkColor.Proxy builds TSBlinkColor instances and forwards get,
 * put, getUndef and source descriptions to TSColor.proxy. The four makeBlinkColor overloads differ
 * only in whether each color is a Color or an int, and each passes its arguments to
 * proxy._makeColor.
 */
package dortavan.beans.ts;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;

import java.awt.Color;

/**
 * DBlinkColor for TimeSeries Domain: kept in the table of TSColor.<br>
 * @see DBlinkColor
 */
public class TSBlinkColor extends DBlinkColor {

    /**
     * Because get and put go through TSColor.proxy, blink colors and plain TSColors share one id
     * space.
     */
    private final static DBlinkColor.Proxy proxy = new DBlinkColor.Proxy() {
		protected DColor getInstance(
		    int id,
		    String colorName,
		    Color first,
		    Color second,
		    int speed)
		{
		    return new TSBlinkColor(id, colorName, first, second, speed);
		}

		public String getSourceDescription(int id) {
		    return TSColor.proxy.getSourceDescription(id);
		}

		public DColor getUndef() {
		    return TSColor.proxy.getUndef();
		}

		public  void put(int id, DColor color) {
		    TSColor.proxy.put(id, color);
		}

		public DColor get(int id) {
		    return TSColor.proxy.get(id);
		}
	    };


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


    /**
     * Resolves through TSColor's proxy, so id 5 is described as "TSColor.parseInt(5)".
     */
    public String getSourceDescription() {
	return proxy.getSourceDescription(id);
    }


    protected TSBlinkColor(
	int id, String colorName, Color first, Color second, int speed)
    {
	super(id, colorName, first, second, speed);
    }
}
