package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.lang.reflect.Method;
import java.util.Hashtable;

/** DPrototype の象徴（インスタンス）を表す抽象基底クラス。 */
public abstract class DSymbol extends DComponent {

    /** 接続先のシート番号を表す。 */
    private int nextSheet;
    /** Setter for next sheet.
        @param no sheet number
    */
    public void setNextSheet(int no) {
        nextSheet = no;
    }
    /** Getter for next sheet.
        @return sheet number
    */
    public int getNextSheet() {
	return nextSheet;
    }

    /** 現在は setIsOperational(boolean) と同じ。 */
    public final void setIsSymbolOperational(boolean b) {
        setIsOperational(b);
    }
    /** 現在は isIsOperational() と同じ。 */
    public final boolean isIsSymbolOperational() {
        return isIsOperational();
    }
    /** {@inheritDoc} */
    public void setIsOperational(boolean b) {
        super.setIsOperational(b);
        setFloatable(isIsOperational());
    }

    // コンポーネント相対座標系
    /** {@inheritDoc} */
    public void setX(int x) {
        super.setX(x);
        translateX = x;
    }
    /** {@inheritDoc} */
    public int getX() {
        return translateX;
    }

    /** {@inheritDoc} */
    public void setY(int y) {
        super.setY(y);
        translateY = y;
    }
    /** {@inheritDoc} */
    public int getY() {
        return translateY;
    }

    // ------------------------------------------------------------------------
    // Transform

    /** x 方向への拡大縮小率を表す[従属]。 */
    private float scaleX = 1f;
    /** 表示を垂直方向へ変形するための x 方向の拡大縮小率を設定する。
        @param scaleX x 方向の拡大縮小率
        @see DTransform
    */
    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }
    /** 表示を垂直方向へ変形するための x 方向の拡大縮小率を取得する。
        @return x 方向の拡大縮小率
        @see DTransform
    */
    public float getScaleX() {
        return scaleX;
    }

    /** y 方向への拡大縮小率を表す[従属]。 */
    private float scaleY = 1f;
    /** 表示を水平方向へ変形するための y 方向の拡大縮小率を設定する。
        @param scaleY y 方向の拡大縮小率
        @see DTransform
    */
    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }
    /** 表示を水平方向へ変形するための y 方向の拡大縮小率を取得する。
        @return y 方向の拡大縮小率
        @see DTransform
    */
    public float getScaleY() {
        return scaleY;
    }

    /** シアーアングル 0〜1 を表す[従属]。 */
    private float shearX = 0f;
    /** 表示を垂直方向へ変形するためのシアーアングル 0〜1 を設定する。
        @param shearX シアーアングル 0〜1
        @see DTransform
    */
    public final void setAngle01(float shearX) {
        setShearX(shearX);
    }
    /** 表示を垂直方向へ変形するためのシアーアングル 0〜1 を取得する。
        @return シアーアングル 0〜1
        @see DTransform
    */
    public final float getAngle01() {
        return getShearX();
    }

    /** シアーアングル 1〜0 を表す[従属]。 */
    private float shearY = 0f;
    /** 表示を水平方向へ変形するためのシアーアングル 1〜0 を設定する。
        @param shearY シアーアングル 1〜0
        @see DTransform
    */
    public final void setAngle10(float shearY) {
        setShearY(shearY);
    }
    /** 表示を水平方向へ変形するためのシアーアングル 1〜0 を取得する。
        @return シアーアングル 1〜0
        @see DTransform
    */
    public final float getAngle10() {
        return getShearY();
    }

    /** コンポーネント左上を原点とした垂直方向平行移動量を表すための内部情報. */
    private int translateX = 0;
    /** コンポーネント左上を原点とした水平方向平行移動量を表すための内部情報. */
    private int translateY = 0;

    /** x 方向における変形の中心位置を表す[従属]。 */
    private int originX;
    /** y 方向における変形の中心位置を表す[従属]。 */
    private int originY;

    /**
       @param originX 変形の中心位置
        @see DTransform
    */
    public void setOriginX(int originX) {
        this.originX = originX;
    }
    /**
        @return 変形の中心位置
        @see DTransform
    */
    public int getOriginX() {
        return originX;
    }

    /**
       @param originY 変形の中心位置
        @see DTransform
    */
    public void setOriginY(int originY) {
        this.originY = originY;
    }
    /**
        @return 変形の中心位置
        @see DTransform
    */
    public int getOriginY() {
        return originY;
    }

    /** @param shearX シアーアングル 0〜1
        @see DTransform
    */
    public void setShearX(float shearX) {
        this.shearX = shearX;
    }
    /** @return シアーアングル 0〜1
        @see DTransform
    */
    public float getShearX() {
        return shearX;
    }

    /**
        @return シアーアングル 1〜0
        @see DTransform
    */
    public float getShearY() {
        return shearY;
    }

    /**
        @param shearY シアーアングル 1〜0
        @see DTransform
    */
    public void setShearY(float shearY) {
        this.shearY = shearY;
    }

    // ------------------------------------------------------------------------

    /** {@inheritDoc} */
    protected boolean hasBlinkColor() {
	DComponent c = getDrawer();
	return (c != null && c.hasBlinkColor()) || super.hasBlinkColor();
    }

    /** {@inheritDoc} */
    protected boolean doIsPeriodic() {
        if (super.doIsPeriodic()) {
            return true;
        }
	DComponent c = getDrawer();
	return c != null && c.doIsPeriodic();
    }
    /** @param m ignored.
        @param i status
    */
    public void setStatus(Method m, int i) {
	setStatus(i);
    }

    /** ConfigReader 用プロパティテーブルを示す。 */
    public abstract Hashtable getPropertyTable();

    /** @param key {@inheritDoc} */
    public String getPropertyName(String key) {
        Hashtable table = getPropertyTable();
        return (table == null) ? null : (String) table.get(key);
    }

    /** Prototype で参照リソースの変動を調べる。 */
    public abstract void checkResourceChanged();
    /**
       @return 参照リソースが変更された場合に true を返す。
    */
    public abstract boolean isResourceChanged();

    /** Prototype を再構成する。 */
    public abstract void reconstructPrototype();
    /** 描画されるコンポーネントを示す。 */
    public abstract DComponent getDrawn();
    /** 描画すべきコンポーネントを示す。
        @return Prototype の本体
    */
    public DComponent getDrawer() {
	// 描画中のシンボルとして自身を記録する。
        current = this;
	return getPrototype().getBody();
    }
    public abstract DPrototype getPrototype();

    /** 一時的に現在のカレントシンボルを表す（全スレッド共有）。 */
    private static volatile DSymbol current;

    /** 参照者としてリソース所有者に接続する際に一時的に使う。 */
    public static void setCurrentSymbol(DSymbol symbol) {
	current = symbol;
    }
    /** 一時的に設定された場合のみこれを参照できる。
        @return カレントシンボル（参照者）
    */
    public static DSymbol getCurrentSymbol() {
	return current;
    }

    /** {@inheritDoc} */
    public void draw(DortavanGraphics g) {
        try {
            doDraw(g);
        } finally {
	    // 描画後はカレントシンボルを解除する。
            current = null;
        }
    }
    /** @param g Prototypeの実線・塗り・文字色をDrawnに適用する。 */
    protected void doDraw(DortavanGraphics g) {
	DComponent c = getDrawer();
	if (c != null) {
            if (DortavanEnv.getGHVersion() == 3) {
                Color bg = getPrototype().getBackground();
                if (bg != null) {
                    g.setLineForeground(bg);
                    g.setTextForeground(bg);
                    g.setFillForeground(bg);
                }
            }
            DBorderStyle borderStyle = getBorderStyle();
            if (c instanceof DFigure) {
                setBorderStyle(DBorderStyle.PLAIN);
            }
            g.getTransform().concatenate(scaleX,shearX,translateX,
                            shearY,scaleY,translateY);
	    try {
                if (status == 0) {
                    c.paint(g);
                } else {
                    // ERROR
                    Color error = DUndefLink.getUndefLinkColor();
                    g.setLinePen(error, 1, DLineStyle.D_LINE_SOLID, null, null);
                    g.setFillPen(error, DFillStyle.GRADATION_SOLID, error);
                    g.setTextPen(DFont.parseInt(0), error, error, true,DOrientation.TOP);
                    g.setFreezePen(true);
                    try {
                        c.paint(g);
                    } finally {
                        g.setFreezePen(false);
                    }
                }
            } finally {
                // 元の枠線スタイルを回復する。
		setBorderStyle(borderStyle);
            }
	}
    }

    /** {@inheritDoc} */
    protected int getTopLeftDisplacement() {
        return (getPrototype().isButtonStyle())
            ? 0 :DortavanEnv.getShadowThickness();
    }

    /** @param g {@inheritDoc} */
    public void updateBounds(DTransform g) {
        DTransform.transformRect(getOriginalBounds(),getPrototype().getOriginalBounds(),
                scaleX,shearX,translateX,shearY,scaleY,translateY);
        super.updateBounds(g);
    }

    /** Symbol が選択されたときは、その傘下のコンポーネントも選択する。 */
    protected void doSelected(boolean b) {
        super.doSelected(b);
	DComponent c = getDrawer();
	if (c instanceof DFigure) {
	    for (int i = c.getComponentCount() - 1; i >= 0; i--) {
		((DComponent) c.getComponent(i)).setSelected(b);
	    }
	}
    }

    /**
       @return {@inheritDoc}
    */
    public boolean isVariant() {
        return isIsSymbolOperational() || super.isVariant();
    }

    /** 何もしない。 */
    public void setHasUndefLink(boolean b) {
    }

    /** @return {@inheritDoc} */
    protected String paramString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.paramString()).
            append(",proto=").append(getPrototype()).
            append(",scaleX=").append(scaleX).
            append(",scaleY=").append(scaleY).
            append(",shearX=").append(shearX).
            append(",shearY=").append(shearY).
            append(",translateX=").append(translateX).
            append(",translateY=").append(translateY).
            append(",originX=").append(originX).
            append(",originY=").append(originY);
        return new String(sb);
    }

}
