/*
 * Maps a marker number from 0 to 13 to its display character from the resource bundle; other
 * numbers, or keys with no string, give an empty string.
 */
package dortavan.graphics;

import dortavan.util.DResourceBundle;

public class DMark {

    // マーカー番号 0..13 のリソースキー (DSegmentIndicator.getMarker と同じ対応)
    private static final String[] KEYS = {
	"markerFillStar", "markerStar", "markerFillTriangle", "markerTriangle",
	"markerFillRect", "markerRect", "markerFillRhombus", "markerRhombus",
	"markerFillCircle", "markerCircle", "markerDot", "markerPlus",
	"markerAsterisk", "markerCrisscross"
    };

    // マーカーの文字, マーカーなしは ""
    public static String parseInt(int id) {
	String s = (id >= 0 && id < KEYS.length)
	    ? DResourceBundle.handleGetString(KEYS[id]) : null;
	return (s != null) ? s : "";
    }
}
