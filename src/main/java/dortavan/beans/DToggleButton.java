package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** A button that can be grouped under DToggleBox.
    @see dortavan.beans.DToggleBox
*/
public class DToggleButton extends DBoolButton {
    /** ボタンが On の場合の色（未定義時は falseColor を使う）。 */
    private Color trueColor = DColor.undef;
    /** ボタンが Off の場合の色。 */
    private Color falseColor = DColor.undef;

    /** 所属するボックスのリスナー。 */
    private ItemListener ibox = null;
    private MouseListener mbox = null;

    /** DToggleBox に含められたか否か */
    private boolean inBox = false;

    /** @return On の場合の色。未定義なら falseColor。 */
    public Color getTrueColor() {
        return isUndefTrueColor(trueColor) ? getFalseColor() : trueColor;
    }

    public void setTrueColor(Color c) {
        trueColor = c;
    }

    /** @return Off の場合の色。 */
    public Color getFalseColor() {
        return falseColor;
    }

    public void setFalseColor(Color c) {
        // 未定義色の変換をする。
        if (c instanceof DColor) {
            int id = ((DColor) c).getId();
            int id2 = Integer.parseInt(PropertyConverter.convertUndef(this, "falseColor", id)); //$NON-NLS-1$
            if (id != id2) {
                c = DColor.parseInt(id2);
            }
        }
        falseColor = c;
    }

    /**
        @param c trueColor
        @return true if the color is undefined
     */
    protected boolean isUndefTrueColor(Color c) {
        return DColor.isUndef(c);
    }
    /**
        @param c falseColor
        @return true if the color is undefined
     */
    protected boolean isUndefFalseColor(Color c) {
        return DColor.isUndef(c);
    }

    /**
        * This method overrides its parent. This is necessary for signalling click of a toggle button to DToggleBox.
		*/
    public void redraw() {
	 if (mbox != null && ! isPressed()) { // mbox != null -> One of DToggleBox's buttons.
		  notifyDamage();
	 } else {
		  super.redraw();
	 }
    }
	 public void getInBox(DToggleBox rb) {
		  getInBox((ItemListener) rb);
	 }
	 /** ItemListener としてボックスに所属する。 */
	 public void getInBox(ItemListener ibox) {
		  if (! inBox) {
				if (ibox != null) {
					 this.ibox = ibox;
					 addItemListener(this.ibox);
					 inBox = true;
					 redraw();
				}
		  } else {
				System.err.println("DToggleButton: already included by DToggleBox");
		  }
	 }
	 // MouseListener としてボックスに所属する。
	 public void getInBox(MouseListener mbox) {
		  if (! inBox) {
				if (mbox != null) {
					 this.mbox = mbox;
					 addMouseListener(this.mbox);
					 inBox = true;
					 redraw();
				}
		  } else {
				System.err.println("DToggleButton: already included by RadioBox");
		  }
	 }

	 /**
		 {@inheritDoc}
		 */
	 protected boolean hasBlinkColor() {
		 return getTrueColor() instanceof DBlinkColor || getFalseColor() instanceof DBlinkColor || super.hasBlinkColor();
	 }

    /** @param b {@inheritDoc} */
    protected void doSelected(boolean b) {
        if (b != getBooleanValue()) {
            setBooleanValue(b);
        }
        if (b) {
            doAction();
        }
        fireItemEvent(b ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
    }

    /** @return {@inheritDoc} */
    protected Color doGetFillForeground() {
	if (statusSensitive) {
	    // UNDEFの場合は未定義リンク色にする。
	    switch (status) {
	    case 1:
	    case 2:
		return DUndefLink.getUndefLinkColor();
	    default:
		// Do nothing.
	    }
	}
	return isPressed() ? getTouchBackground()
	    : (isSelected() ? getTrueColor() : getFalseColor());
    }

    /** @return {@inheritDoc} */
    protected DBorderStyle doGetBorderStyle() {
	return (isSelected() != isPressed())
	    ? DBorderStyle.INSETS : DBorderStyle.RAISED;
    }

    public void setBooleanValue(boolean b) {
        if (getBooleanValue() != b) {
            super.setBooleanValue(b);
	    setSelected(b);
        }
    }

    /** @param e {@inheritDoc} */
    protected void mousePressed(MouseEvent e) {
        if (mbox == null) {
            doMousePressed(e);
        }
    }

    /** @param e {@inheritDoc} */
    public void doMousePressed(MouseEvent e) {
        super.mousePressed(e);
    }

    /** @param e {@inheritDoc} */
    protected void mouseReleased(MouseEvent e) {
        if (mbox == null) {
            doMouseReleased(e);
        }
    }

    /** @param e {@inheritDoc} */
    public void doMouseReleased(MouseEvent e) {
        setPressed(false);
        if (contains(e.getX(), e.getY())) {
            setSelected(!isSelected());
        }
        redraw();
    }
}
