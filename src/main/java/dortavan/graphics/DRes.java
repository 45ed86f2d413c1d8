/*
 * Base for generated resource classes. A subclass fills the color, fill, line style and font
 * tables in doInitialize, which initialize calls. The static Color fields hold the colors for
 * input and send states, and the dash arrays give alternating drawn and skipped lengths.
 */
package dortavan.graphics;

import dortavan.util.DMsg;

import java.awt.Color;

/**
 * プロジェクトのリソースクラス(ResourceGenerator が生成する Resource)の基底.
 * doInitialize() で色・塗り・線種・フォントの表を埋める.
 */
public abstract class DRes {

    // Ticker の点滅周期の番号
    public static final int FAST_BLINK = 0;

    // LINESTYLE の LINE_DASH などの破線パターン
    protected static final int[] LINE_DASH = {6, 4};
    protected static final int[] LINE_DOT = {2, 2};
    protected static final int[] LINE_DASHDOT = {6, 3, 2, 3};
    protected static final int[] LINE_DASHDOTDOT = {6, 3, 2, 3, 2, 3};

    public static Color UNDEF_LINK_COLOR;
    public static Color WRITABLE_COLOR;
    public static Color WRITABLE_STRING_COLOR;
    public static Color UNWRITABLE_COLOR;
    public static Color UNWRITABLE_STRING_COLOR;
    public static Color INPUTTING_COLOR;
    public static Color INPUTTING_STRING_COLOR;
    public static Color INPUTTED_COLOR;
    public static Color INPUTTED_STRING_COLOR;
    public static Color INPUT_ERROR_COLOR;
    public static Color INPUT_ERROR_STRING_COLOR;
    public static Color SEND_ERROR_COLOR;
    public static Color SEND_ERROR_STRING_COLOR;
    public static Color SEND_CHECK_ERROR_COLOR;
    public static Color SEND_CHECK_ERROR_STRING_COLOR;
    public static Color INHIBIT_COLOR;
    public static Color OTHER_INHIBIT_COLOR;


    public void initialize() {
	doInitialize();
    }


    protected abstract void doInitialize();


    // 置き換えられるリソースの表を消す。静的な clear() は TSRes が隠すので
    // 実行時のクラスから見える clear() を呼ぶ。
    public void doClear() {
	try {
	    // getMethod also finds public static methods of superclasses, so the most specific clear
	    // is run; the null target works because the method is static, and any failure, including a
	    // missing method, is only warned about.
	    getClass().getMethod("clear").invoke(null);
	} catch (Exception e) {
	    DMsg.warn(true, "DRes.doClear: " + e);
	}
    }


    /**
     * Only these four registries are reset; the static Color fields keep their values.
     */
    public static void clear() {
	DColor.clear();
	DFillStyle.clear();
	DLineStyle.clear();
	DFont.clear();
    }
}
