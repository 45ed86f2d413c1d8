/*
 * Keeps this domain's colors in a table separate from DColor's, reached through the
 * package-visible proxy, which TSBlinkColor also uses. makeColor registers a color under an id and
 * parseInt looks one up; both go through the inherited Proxy methods.
 */
package dortavan.beans.ts;

import dortavan.graphics.DColor;

import java.awt.Color;

/**
 * DColor for TimeSeries Domain: kept in its own table.<br>
 * @see DColor
 */
public class TSColor extends DColor {

    static final Proxy proxy = new Proxy() {
		protected DColor getInstance(
				    int id, String colorName, int newColor) {
		    return new TSColor(id,  colorName, newColor);
		}

		public String getSourceDescription(int id) {
		    // For id 7 this yields "TSColor.parseInt(7)".
		    return "TSColor.parseInt(" + id +")";
		}

		public DColor getUndef() {
		    return undef;
		}
	    };

    static {
	// Id 0 is preset to transparent when the class loads.
	proxy.put(0, transparent);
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


    public String getSourceDescription() {
	return proxy.getSourceDescription(id);
    }


    protected TSColor(int id, String colorName, int colorVal) {
	super(id, colorName, colorVal);
    }
}
