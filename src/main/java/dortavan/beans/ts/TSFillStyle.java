/*
 * Gives this domain its own fill style table. A single proxy, created and initialized when the
 * class loads, serves makeFillStyle and parseInt. Its getInstance overrides make each style it
 * creates a TSFillStyle.
 */
package dortavan.beans.ts;

import dortavan.graphics.DFillStyle;

import java.awt.Image;

/**
 * DFillStyle for TimeSeries Domain: kept in its own table.<br>
 * @see DFillStyle
 */
public class TSFillStyle extends DFillStyle {

    public static DFillStyle GRADATION_SOLID;

    private static TSFillStyle proxy =  createProxy();


    private static TSFillStyle createProxy() {
	TSFillStyle newObj = new TSFillStyle();
	newObj.initialize();
	return newObj;
    }


    protected TSFillStyle() {
    }


    // the GRADATION_* constants of DFillStyle stay as they are
    protected void staticInitialize() {
	// Registers styles -1 down to -7, seven in all, through doMakeFillStyle.
	for (int i = -1; i >= -7; i--)
	    doMakeFillStyle(i);
    }


    public static DFillStyle makeFillStyle(int style, Image pattern) {
	return proxy.doMakeFillStyle(style, pattern);
    }


    public static DFillStyle parseInt(int style) {
	return proxy.doParseInt(style);
    }


    protected TSFillStyle(int style, Image pattern) {
	super(style, pattern);
    }


    protected DFillStyle getInstance(int style) {
	return new TSFillStyle(style, null);
    }


    protected DFillStyle getInstance(int style, Image pattern) {
	return new TSFillStyle(style, pattern);
    }
}
