/*
 * A ListResourceBundle whose getContents returns one shared static key-value table. The table
 * holds the config file encoding, a LocalizedUtility instance, marker glyphs, trend update labels
 * and a user font mapping.
 */
package dortavan.beans.sample;

import java.util.ListResourceBundle;

/**
	サンプル・プロジェクトのリソース・バンドル<br>
	Environ.getResourceBundleName() が名指しする。<br>
**/
public class EnvironResource extends ListResourceBundle {
    /**
     * The table is built once, when the class initializes, so every lookup of
     * localizedUtilityInstance yields the same LocalizedUtility object. userFontCount is stored as
     * the string "1", matching the single numbered pair userFontKey0/userFontValue0.
     */
    static final Object[][] data = {
        { "configFileEncoding", "UTF-8" },
        { "localizedUtilityInstance", new LocalizedUtility() },
        { "markerFillStar", "★" },
        { "markerStar", "☆" },
        { "markerFillTriangle", "▲" },
        { "markerTriangle", "△" },
        { "markerFillRect", "■" },
        { "markerRect", "□" },
        { "markerFillRhombus", "◆" },
        { "markerRhombus", "◇" },
        { "markerFillCircle", "●" },
        { "markerCircle", "○" },
        { "markerDot", "・" },
        { "markerPlus", "＋" },
        { "markerAsterisk", "＊" },
        { "markerCrisscross", "×" },
        { "trendFulltimeUpdate", "全面更新" },
        { "trendFixEndpointUpdate1", "固定端上下半分1" },
        { "trendFixEndpointUpdate2", "固定端上下半分2" },
        { "trendFixEndpointUpdate3", "固定端上下半分3" },
        { "trendFixEndpointUpdate4", "固定端上下半分4" },
        { "trendFixEndpointUpdate5", "固定端左右半分1" },
        { "trendFixEndpointUpdate6", "固定端左右半分2" },
        { "userFontCount", "1" },
        { "userFontKey0", "dialog" },
        { "userFontValue0", "Dialog" },
    };

    @Override
    protected Object[][] getContents() {
        // Returns the shared array itself, not a copy.
        return data;
    }
}
