/*
 * Draws a bordered button whose text is a value wrapped by a prefix and suffix, and reports
 * selection changes to registered ItemListeners. Setters normalise the value to a string and call
 * discardLabel, which drops the cached label and redraws; getLabel rebuilds it lazily through
 * makeLabel when draw runs. draw chooses the border style, fill and text colour from the pressed
 * and selected state, so pressing can flip raised and inset borders and switch to the touch
 * colours. The variance bits record whether the component is showing and whether its label changed
 * since the last paint, and isVariant reads them.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.Stdio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.ItemSelectable;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

/**
 * 文字列描画ボタン.<br>
 *
 */
public class DStringButton
    extends DComponent
    implements ItemSelectable {

    /**
     * 押下状態を枠の反転で示す指定.<br>
     */
    public static final int INDICATE_BY_SUNK = 0;

    /**
     * 押下状態を色の変化で示す指定.<br>
     */
    public static final int INDICATE_BY_COLOR = 1;

    /**
     * Empty text stored in place of a null value, prefix or suffix, so label building never sees
     * null strings from the setters.
     */
    protected static final String NULL_STRING = "";
    protected static final char ERROR_CHAR = '#';

    protected static final Color ERROR_COLOR = Color.white;

    /**
     * タッチ時の文字色（未定義なら前景色を使う）.
     */
    private Color touchForeground = DColor.undef;

    /**
     * タッチ時の背景色（未定義なら塗り色を使う）.
     */
    private Color touchBackground = DColor.undef;

    /**
     * 前半文字列.
     */
    protected String frontString = NULL_STRING;

    /**
     * 後半文字列.
     */
    protected String afterString = NULL_STRING;

    /**
     * スロット : 符号つき.
     */
    protected boolean sign;

    /**
     * スロット : 文字列長.
     */
    protected int length;

    /**
     * 値.
     */
    protected Object value;

    /**
     * 描画ラベル文字列.
     */
    private String label;

    /**
     * 描画文字色.
     */
    protected Color textForeground;

    /**
     * スロット : 文字列配置.
     */
    protected int position;

    /**
     * When true, setStatus discards the label and statuses 2 and 3 draw the text in the
     * undefined-link colour.
     */
    protected boolean statusSensitive;

    /**
     * Labelを描画するための領域(内円).
     */
    private final Rectangle ibounds = new Rectangle();

    /**
     * 画面に表示されているかを示すビット.
     */
    private static final int SHOWING_MASK = 1;

    /**
     * Set whenever the label is replaced or discarded and cleared after each paint, so it marks a
     * label not yet painted.
     */
    private static final int LABELED_MASK = (1 << 1);
    /**
     * isVariant reports true when variance equals exactly this value, that is, showing and with an
     * unpainted label change.
     */
    private static final int VARIANT_VALUE = SHOWING_MASK | LABELED_MASK;

    /**
     * Bit set built from SHOWING_MASK and LABELED_MASK; addNotify sets it, paint clears the label
     * bit and removeNotify zeroes it.
     */
    private volatile int variance = 0;

    /**
     * コンポーネントの状態を監視するリスナ.
     */
    private volatile Vector listeners;

    public DStringButton() {
        this(null);
    }

    /**
     * A border width of -1 is later read as one pixel by getInnerBounds; the component starts
     * operational and status sensitive.
     */
    public DStringButton(String text) {
        setValue(text);
        setBorderWidth(-1);
        setWidth(0);
        setHeight(0);
        setBorderStyle(DBorderStyle.parseInt(8));
        setMarginWidth(5);
        setMarginHeight(5);
        setIsOperational(true);
        setStatusSensitive(true);
    }

    public void setBorderWidth(int border_width) {
        super.setBorderWidth(border_width);
        updateEventMask();
    }

    /**
     * タッチ時の文字色を設定します.
     * setTouchForegroundを代わりに使用してください。
     *
     * @param clr paint指定色
     * @see #setTouchForeground(Color)
     */
    public final void setTouchForground(Color clr) {
        setTouchForeground(clr);
    }

    /**
     * タッチ時の文字色を取得します.
     * getTouchForegroundを代わりに使用してください。
     *
     * @return paint指定色
     * @see #getTouchForeground()
     */
    public final Color getTouchForground() {
        return getTouchForeground();
    }


    /**
     * タッチ時の背景色を設定します.
     *
     * @param touchBackground paint指定色
     * @see #getTouchBackground()
     */
    public void setTouchBackground(Color touchBackground) {
        this.touchBackground = touchBackground;
    }

    /**
     * タッチ時の背景色を取得します.
     *
     * @return paint指定色
     * @see #setTouchBackground(Color)
     */
    public Color getTouchBackground() {
        // Falls back to the fill colour while no touch background is set, so a pressed button
        // keeps its normal fill.
        return isUndefTouchBackground(touchBackground) ? getFillColor() : touchBackground;
    }

    /**
     * タッチ時の背景色が未定義かどうかを判定します.
     *
     * @param bg 判定する色
     * @return 未定義なら true
     */
    protected boolean isUndefTouchBackground(Color bg) {
        return DColor.isUndef(bg);
    }

    /**
     * <pre>
     * 本コンポーネントの入力をロックするか否かを設定します。
     *（ロック状態は、編集及び、フィールド遷移実行の無効を表わします）、
     * </pre>
     *
     * @param newLock true - ロック指定, false - ロック解除指定
     * @see #isLock()
     */
    public void setLock(boolean newLock) {
        if (newLock) {
            lock();
        }
        else {
            unlock();
        }
    }

    /**
     * <pre>
     * 本コンポーネントの入力をロックしているか否かを取得します。
     *（ロック状態は、編集及び、フィールド遷移実行の無効を表わします）、
     * </pre>
     *
     * @return true - ロック中, false - 非ロック中
     * @see #setLock(boolean)
     */
    public boolean isLock() {
        return isLocked();
    }

    public void setFrontString(String str) {
        // Null and the literal text "NULL_STRING" both become the empty string; discardLabel then
        // forces the label to be rebuilt with the new prefix.
        frontString = (str == null || str.equals("NULL_STRING")) ? NULL_STRING : str;
        discardLabel();
    }

    public final String getFrontString() {
        return frontString;
    }

    public void setAfterString(String str) {
        afterString = (str == null || str.equals("NULL_STRING")) ? NULL_STRING : str;
        discardLabel();
    }

    public String getAfterString() {
        return afterString;
    }

    public void setSign(boolean sign) {
        this.sign = sign;
    }

    public boolean isSign() {
        return this.sign;
    }

    /**
     * スロット : 文字列長. 負の値は無視します.
     */
    public void setLength(int length) {
        // Negative lengths are ignored, leaving the previous length (zero until first set).
        if (length >= 0) {
            this.length = length;
        }
    }

    public int getLength() {
        return this.length;
    }

    /**
     * 値を設定します. 数値と真偽値は文字列に変換して保持します.
     */
    public void setValue(Object newValue) {
        // Null and the text "NULL_STRING" map to the empty string, other strings are kept,
        // floating-point numbers use the %3.05f pattern, other numbers %d, and booleans become
        // "True" or "False"; any other type leaves the old value in place, yet the label is still
        // discarded.
        if (newValue == null) {
            value = NULL_STRING;
        }
        else if (newValue instanceof String) {
            if (((String)newValue).equals("NULL_STRING")) {
                value = NULL_STRING;
            }
            else {
                value = newValue;
            }
        }
        else if (newValue instanceof Float || newValue instanceof Double) {
            value = Stdio.sprintf("%3.05f", new Object[] {newValue});
        }
        else if (newValue instanceof Number) {
            value = Stdio.sprintf("%d", new Object[] {newValue});
        }
        else if (newValue instanceof Boolean) {
            value = (newValue.equals(Boolean.TRUE)) ? "True" : "False";
        }
        discardLabel();
    }

    public Object getValue() {
        return value;
    }

    /**
     * タッチ時の文字色を取得します.
     */
    public Color getTouchForeground() {
        return isUndefTouchForground(touchForeground) ? getForeground() : touchForeground;
    }

    /**
     * タッチ時の文字色が未定義かどうかを判定します.
     *
     * @param textFg 判定する色
     * @return 未定義なら true
     */
    protected boolean isUndefTouchForground(Color textFg) {
        return DColor.isUndef(textFg);
    }

    /**
     * タッチ時の文字色を設定します.
     *
     * @param newTouchFore paint指定色
     * @see #getTouchForeground()
     */
    public void setTouchForeground(Color newTouchFore) {
        touchForeground = newTouchFore;
    }

    /**
     * <pre>
     * 本コンポーネントの入力がロックされているか否かを取得します。
     *（ロック状態は、編集及び、フィールド遷移実行の無効を表わします）、
     * </pre>
     *
     * @return true - ロック中, false - 非ロック中
     * @see #setLock(boolean)
     */
    public boolean isLocked() {
        return lock > 0;
    }

    /**
     * ストリング値として値を設定します.
     */
    public void setStringValue(String newValue) {
        setValue(newValue);
    }

    public String getStringValue() {
        // Uses String.valueOf, so a null value would come back as the text "null".
        return String.valueOf(value);
    }

    protected final void setLabel(final String label) {
        // A null argument is stored as the empty string so getLabel will not call makeLabel again
        // until the label is discarded.
        this.label = (label != null) ? label : NULL_STRING;
        variance |= LABELED_MASK;
    }

    /**
     * 描画ラベルを取得します（未生成なら生成します）.
     */
    protected String getLabel() {
        // A null label means the cache is stale; it is rebuilt here and kept until discardLabel
        // clears it.
        if (label == null) {
            label = makeLabel();
            if (label == null) {
                // makeLabel must not return null, because null is the marker for a stale label and
                // would otherwise be rebuilt on every call.
                throw new NullPointerException(getClass().getName() + "#makeLabel() returns null.");
            }
        }
        return label;
    }

    /**
     * 描画文字色を設定.
     */
    public void setTextColor(Color newTextFore) {
        textForeground = newTextFore;
    }

    /**
     * 描画文字色を取得.
     */
    public Color getTextColor() {
        return textForeground;
    }

    /**
     * 文字の配置位置を取得する.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int newPosition) {
        // Only repaints; the cached label is not discarded because position affects placement, not
        // text.
        position = newPosition;
        redraw();
    }

    public void doAction() {
        // Walks the links from last to first; the first DDataLink that accepts the value triggers
        // a sheet flush and ends the search, and the inherited action runs in every case.
        if (links != null) {
            for (int i = links.size() - 1; i >= 0; i--) {
                Object obj = links.elementAt(i);
                if (obj instanceof DDataLink) {
                    if (((DDataLink)obj).setDDataValue(getValue())) {
                        getSheet().flush(false);
                        break;
                    }
                }
            }
        }
        super.doAction();
    }
    
    public void setStatus(int status) {
        super.setStatus(status);
        // Status can change the text colour, so the label is discarded to force a redraw.
        if (statusSensitive) {
            discardLabel();
        }
    }

    public void setStatusSensitive(boolean enable) {
        statusSensitive = enable;
    }

    public boolean isVariant() {
        // Also true whenever the button is operational or the parent reports variance.
        return (variance == VARIANT_VALUE) || isIsOperational() || super.isVariant();
    }

    /**
     * 色変化のblinkが必要かどうかを判断する.
     */
    protected boolean hasBlinkColor() {
        // Checks every colour draw can use, including touch colours that only show while pressed,
        // so blinking is scheduled even if the current state does not use them.
        return getTextColor() instanceof DBlinkColor || doGetFillForeground() instanceof DBlinkColor
            || doGetTextForeground() instanceof DBlinkColor || getTouchForeground() instanceof DBlinkColor
            || getTouchBackground() instanceof DBlinkColor || super.hasBlinkColor();
    }

    public void addNotify() {
        super.addNotify();
        // Sets the showing bit only the first time it is seen showing; the assignment clears any
        // pending label bit.
        if (isShowing() && (variance & SHOWING_MASK) == 0) {
            variance = SHOWING_MASK;
        }
    }

    public void removeNotify() {
        super.removeNotify();
        // Clears both bits so a re-added component starts with no recorded label change.
        variance = 0;
    }

    protected boolean hasBorder() {
        return true;
    }

    /**
     * 値に前半文字列と後半文字列を付けたラベルを生成する.
     */
    protected String makeLabel() {
        // The value is normally non-null after setValue; when null it becomes empty text only when
        // the GH version is above 2, otherwise "null". Example: prefix "[", value "42", suffix "]"
        // gives "[42]"; with both empty the value text is returned unchanged.
        String originalLabel = (value == null && DortavanEnv.getGHVersion() > 2)? NULL_STRING : String.valueOf(value);
        
        // 連結処理の必要性
        return (frontString.length() <= 0 && afterString.length() <= 0) ?
            originalLabel : String.valueOf(new StringBuffer().append(frontString).append(originalLabel).append(afterString));
    }

    /**
     * ラベル文字を破棄して再描画します.
     */
    protected final void discardLabel() {
        discardLabel(true);
    }

    /**
     * ラベル文字が現在のものではないことを設定します.
     *
     * @see #setLabel(String)
     * @see #getLabel()
     * @see #makeLabel()
     */
    protected final void discardLabel(boolean redraw) {
        // Nothing happens while the label is already stale, so repeated discards cost one redraw
        // at most.
        if (label != null) {
            label = null;
            variance |= LABELED_MASK;
            if (redraw) {
                redraw();
            }
        }
    }

    /**
     * 描画処理開始メソッド.
     * 
     * @param g 描画に使用するグラフィックスコンテキスト
     */
    public void paint(DortavanGraphics g) {
        super.paint(g);
        // Clears the label-changed bit after the parent paint has drawn the current label.
        variance &= ~LABELED_MASK;
    }

    public void draw(DortavanGraphics g) {
        // Border and fill pens are set before the rectangle is drawn, and the text pen afterwards,
        // so each draw call uses the colours of the current pressed state.
        g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
        g.setFillPen(doGetFillForeground(), getFillStyle(), fillBackground);
        g.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);
        g.setTextPen(getFont(), doGetTextForeground(), DColor.transparent, true, orientation);
        String myString = getLabel();

        if (this.alignment != null) {
            // With BOTTOM orientation the text is always centred, whatever alignment is set.
            DAlignment a = (orientation != DOrientation.BOTTOM) ? this.alignment : DAlignment.CENTER;
            g.drawHText(getInnerBounds(), myString, a, null);
        }
        else {
            // Without an alignment the numeric position slot chooses text placement.
            g.drawHText(getInnerBounds(), myString, position);
        }
    }

    protected DBorderStyle doGetBorderStyle() {
        // Flips the border only when exactly one of selected and pressed holds. Example: selected
        // and not pressed turns RAISED into INSETS; selected and pressed keeps RAISED; other
        // styles are never flipped.
        if (isSelected() != isPressed()) {
            if (borderStyle == DBorderStyle.RAISED) {
                return DBorderStyle.INSETS;
            }
            if (borderStyle == DBorderStyle.INSETS) {
                return DBorderStyle.RAISED;
            }
        }
        return borderStyle;
    }

    protected Color doGetFillForeground() {
        // The touch background replaces the fill colour only while pressed.
        return isPressed() ? getTouchBackground() : getFillColor();
    }

    protected Color doGetTextForeground() {
        if (statusSensitive) {
            // Statuses 2 and 3 override both the normal and touch text colours when status
            // sensitivity is on.
            switch (status) {
                case 2:
                case 3:
                    return DUndefLink.getUndefLinkColor();
            }
        }
        return isPressed() ? getTouchForeground() : getForeground();
    }

    /**
     * ラベルを描画する内側の領域を算出する.
     */
    protected Rectangle getInnerBounds() {
        Rectangle rect = getDrawingBounds();
        // Negative border widths, such as the constructor's -1, are treated as one pixel.
        int border = (borderWidth >= 0) ? borderWidth : 1;
        // Returns the shared ibounds rectangle, so each call overwrites the result of the previous
        // one.
        if (orientation == DOrientation.BOTTOM) {
            ibounds.setBounds(rect.x + border, rect.y + border, rect.width - (border << 1), rect.height - (border << 1));
        }
        else if (alignment == DAlignment.RIGHT) {
            int margin = (marginWidth >= 0) ? marginWidth : 1;
            // Right alignment keeps the left edge and trims the margin from the width. Example:
            // width 100, border 2, margin 5 gives x+2 and width 100-4-5 = 91.
            ibounds.setBounds(rect.x + border, rect.y + border, rect.width - (border << 1) - margin, rect.height - (border << 1));
        }
        else if (alignment == DAlignment.CENTER) {
            ibounds.setBounds(rect.x + border, rect.y + border, rect.width - (border << 1), rect.height - (border << 1));
        }
        else {
            int margin = (marginWidth >= 0) ? marginWidth : 1;
            // Default placement shifts the left edge by the margin (negative margin read as one)
            // and keeps the width of the centred case.
            ibounds.setBounds(rect.x + border + margin, rect.y + border, rect.width - (border << 1), rect.height - (border << 1));
        }
        return ibounds;
    }

    
    
    public Dimension getMinimumSize() {
        // Minimum and preferred size both equal the current size, so layout managers keep the size
        // that was set.
        return getPreferredSize();
    }

    public Dimension getPreferredSize() {
        return getSize();
    }
    
    protected void doSelected(boolean selected) {
        super.doSelected(selected);
        // Reports the new selection to item listeners after the parent has handled it.
        fireItemEvent(selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
    }

    public final void addItemListener(ItemListener l) {
        // tree lockを共有する
        synchronized (getTreeLock()) {
            // The Vector is created on first registration; until then fireItemEvent does nothing.
            if (listeners == null) {
                listeners = new Vector();
            }
            listeners.addElement(l);
        }
    }

    public final void removeItemListener(ItemListener l) {
        // tree lockを共有する
        synchronized (getTreeLock()) {
            if (listeners != null) {
                listeners.removeElement(l);
            }
        }
    }

    protected void fireItemEvent(int state) {
        if (listeners != null) {
            ItemEvent mevent = new ItemEvent(
                this,
                ItemEvent.ITEM_FIRST,
                this,
                state);

            // Dispatches over a snapshot, so listeners can add or remove listeners during the
            // callback.
            Object[] ls = listeners.toArray();
            for (int i = 0; i < ls.length; i++) {
                ItemListener l = (ItemListener)ls[i];
                l.itemStateChanged(mevent);
            }
        }
    }

    public final void setClickable(boolean newClickable) {
        setIsOperational(newClickable);
    }

    public final Object[] getSelectedObjects() {
        // tree lockを共有する
        synchronized (getTreeLock()) {
            Object[] object = null;
            // Returns null when not selected, otherwise a one-element array holding this button.
            if (isSelected()) {
                object = new Object[] {this};
            }
            return object;
        }
    }

    /**
     * 押下状態の表示方法を指定します（何もしません）.
     *
     * @param policy INDICATE_BY_SUNKまたはINDICATE_BY_COLOR
     * @see #INDICATE_BY_SUNK
     * @see #INDICATE_BY_COLOR
     */
    public final void setIndicationPolicy(int policy) {
    }

    protected String paramString() {
        // Adds inner bounds, sign, length, any non-empty prefix and suffix, value, cached label
        // and variance bits to the parent's description.
        StringBuffer strbuf = new StringBuffer();
        strbuf.append(super.paramString());
        strbuf.append(",ibounds=" + "[").append(ibounds.x).append(',').append(ibounds.y).append(',').append(ibounds.width).append('x').append(ibounds.height).append(']');
        if (sign) {
            strbuf.append(",signed");
        }
        strbuf.append(",length=").append(length);
        if (!NULL_STRING.equals(frontString)) {
            strbuf.append(",prefix=").append(frontString);
        }
        if (!NULL_STRING.equals(afterString)) {
            strbuf.append(",suffix=").append(afterString);
        }
        strbuf.append(",value=").append(value).append(",label=").append(label).append(",variance=").append(variance);
        return new String(strbuf);
    }
}
