/*
 * Gives this domain its own line style table. One proxy, created and initialized at class load,
 * serves makeLineStyle and parseInt, and getInstance makes each style it creates a TSLineStyle.
 */
package dortavan.beans.ts;

import dortavan.graphics.DLineStyle;

/**
 * DLineStyle for TimeSeries Domain: kept in its own table.<br>
 * @see DLineStyle
 */
public class TSLineStyle extends DLineStyle {

    public static DLineStyle D_LINE_SOLID;

    /**
     * Static initialization runs before any static method call, so the proxy exists before
     * makeLineStyle or parseInt is first used.
     */
    private static TSLineStyle proxy =  createProxy();


    private static TSLineStyle createProxy() {
	TSLineStyle newObj = new TSLineStyle();
	newObj.initialize();
	return newObj;
    }


    protected TSLineStyle() {
    }


    public static DLineStyle makeLineStyle(int style, int[] list) {
	return proxy.doMakeLineStyle(style, list);
    }


    public static DLineStyle parseInt(int style) {
	return proxy.doParseInt(style);
    }


    protected TSLineStyle(int style, int[] list) {
	super(style, list);
    }


    protected DLineStyle getInstance(int style, int[] list) {
	return new TSLineStyle(style, list);
    }
}
