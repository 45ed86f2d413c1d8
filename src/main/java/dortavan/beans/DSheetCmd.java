/*
 * Holds a command sheet's settings as plain properties: a base sheet number, a scale factor and a
 * scroll origin (x0, y0). Until set, the number is 0, the scale is 1.0 and the origin is (0, 0).
 */
package dortavan.beans;

/**
 * コマンドシート. ビューアはこれを基本シート番号のシートクラスに置き換え,
 * その倍率で (x0, y0) までスクロールして表示する.
 */
public class DSheetCmd extends DSheet {

    private int baseSheetNumber;
    private float scale = 1.0f;
    private int x0;
    private int y0;

    public int getBaseSheetNumber() { return baseSheetNumber; }
    public void setBaseSheetNumber(int n) { baseSheetNumber = n; }

    public float getScale() { return scale; }
    public void setScale(float s) { scale = s; }

    public int getX0() { return x0; }
    public void setX0(int x) { x0 = x; }

    public int getY0() { return y0; }
    public void setY0(int y) { y0 = y; }
}
