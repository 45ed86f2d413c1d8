/*
 * Groups toggle buttons so that at most one is selected, tracking the choice as an index into the
 * kids array. setKids adds the children, hands this box to each DToggleButton through getInBox and
 * records any button that is already selected. A press recolours the button under the pointer, and
 * a release inside it feeds that button's index, or -1, to setValue. setValue unchecks the old
 * button, checks the new one and redraws the sheet's damaged region. Until setKids is called,
 * setValue does nothing because kids is null.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DOrientation;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/** Multiple mutual exclusive ToggleButtons that share mutual value.
 */

public class DToggleBox
    extends DStringButton
    implements Containable, ItemListener, MouseListener
{
    private int sameWidth = 1;
    private int sameHeight = 1;
    private int spacing = 2;
    private int subSpacing = 2;
    private int maximum = 8;
    private int state = -1;
    /**
     * Zero forbids an empty selection: setValue then ignores negative indexes, and mouseReleased
     * keeps the released button selected.
     */
    private int allowNoSelect = 1;
    
	 
	 /** 子コンポーネントオブジェクトの集合。 */
	 private DComponent[] kids;
	 /** 選択されているオブジェクトを示す。 */
	 private Integer selectIndex;

	 
	 public DToggleBox() {
		  setBorder(2);
		  setBorderStyle(DBorderStyle.parseInt(7));
		  setWidth(10);
		  setHeight(10);
		  setOrientation(DOrientation.parseInt(-1));
		  setAlignment(DAlignment.parseInt(1));
		  setFillStyle(DFillStyle.parseInt(-1));
		  setLock(true);
		  setControllerQueryable(false);
		  setIsOperational(false); // cannot be clicked

	 }
	 public int getSameWidth() {
		return sameWidth;
	}
	public void setSameWidth(int sameWidth) {
		this.sameWidth = sameWidth;
	}
	public int getSameHeight() {
		return sameHeight;
	}
	public void setSameHeight(int sameHeight) {
		this.sameHeight = sameHeight;
	}
	public int getSpacing() {
		return spacing;
	}
	public void setSpacing(int spacing) {
		this.spacing = spacing;
	}
	public int getSubSpacing() {
		return subSpacing;
	}
	public void setSubSpacing(int subSpacing) {
		this.subSpacing = subSpacing;
	}
	public int getMaximum() {
		return maximum;
	}
	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getAllowNoSelect() {
		return allowNoSelect;
	}
	public void setAllowNoSelect(int allowNoSelect) {
		this.allowNoSelect = allowNoSelect;
	}
	/** 塗りつぶし色を背景色として返す。 */
	 public Color getBackground() {
        return getFillColor();
	 }

	 /** 子コンポーネントを収容する。 */
	 public void setKids(DComponent[] kids) {
		this.kids = kids;
		if (this.kids != null) {
			// Walks from the last index down, so when several buttons start selected the lowest
			// index wins; for example, with buttons 1 and 3 selected, selectIndex ends as 1.
			for (int i = this.kids.length - 1; i >= 0; i--) {
				add(this.kids[i]);
				if (this.kids[i] instanceof DToggleButton) {
                    DToggleButton button = (DToggleButton) this.kids[i];
					button.getInBox((MouseListener) this);
					if (button.isSelected()) {
						selectIndex = new Integer(i);
					}
				}
            }
		}
	 }

	 public DComponent[] getKids() {
		return kids;
	 }

	 /**
		@return index of the component, or -1 if it is not a kid.
		*/
	 private int getIndex(Component c) {
        if (kids !=	null) {
            for (int i = 0; i < kids.length; i++) {
                // Matches by identity, not equals, so only the exact child instance is found.
                if (kids[i] == c) {
                    return i;
                }
            }
		}
		return -1;
	 }

	 // setValue(-1) clears the selection.
	 /** @param v value to set */
	 public void setValue(Object v) {
		  if (v instanceof Number) {
				setValue(((Number) v).intValue());
		  } else if (v instanceof String) {
				// An empty string is ignored, while a non-numeric one makes parseInt throw
				// NumberFormatException.
				if (((String) v).length() >  0) {
					 setValue( Integer.parseInt((String) v));
				}
		  } else if (v == null) {
				setValue(-1);	  
		  } else {
				DMsg.warn(true, "DToggleBox: invalid value specified: " + v);
		  }
	 }

	 /** @param d value to set */
	 public void setValue(int d) {
		  // Indexes past the end are ignored; with three kids, setValue(3) changes nothing. When
		  // allowNoSelect is nonzero, any negative value clears the selection, not only -1.
		  if (kids == null || d < 0 && allowNoSelect == 0 || d >= kids.length) {
                return;
        }
		if (selectIndex != null) {
			// uncheck current button
			if (! (kids[selectIndex.intValue()] instanceof DToggleButton)) {
                return;
            }
            ((DToggleButton) kids[selectIndex.intValue()]).setValue(Boolean.FALSE); // uncheck
			selectIndex = null;
	 	}
	 	if (d >= 0) {
			// check current button
			if (! (kids[d] instanceof DToggleButton)) {
                // By this point the previous button is already unchecked, so returning here leaves
                // nothing selected.
                return;
            }
            ((DToggleButton) kids[d]).setValue(Boolean.TRUE); // check
			selectIndex = new Integer(d);
		}


		// Redraws only when the box is attached to a sheet.
		DSheet s = getSheet();
		if (s != null) {
		 	s.redrawDamagedRegion();
		}
	 }

	 /** @return a selected index. */
	 public Object getValue() {
		  // Returns null while nothing is selected.
		  return selectIndex;
	 }
	
	 /** Not implemented; only warns. */
	 public void itemStateChanged(ItemEvent e) {
		DMsg.warn(true, "itemListener interface is not implemented now, use MouseListener, please!");
	 }

	 /** toggle button behaves differently. */
	 public void mousePressed(MouseEvent e) {
		synchronized (getTreeLock()) {
			// The cast expects the event source to be a DToggleButton, the only kind setKids
			// passes to getInBox.
			DToggleButton c = (DToggleButton) e.getComponent();
			c.doMousePressed(e);
			// While the button is held down, its fill shows the colour opposite to its current
			// selected state.
			if (c.isSelected()) {
				// button toggles its falseColor
				c.setFillColor(c.getFalseColor());
			} else {
				// button toggles its trueColor
				c.setFillColor(c.getTrueColor());
			}
			c.redraw();
			DSheet s = getSheet();
			if (s != null) {
				s.redrawDamagedRegion();
			}
		}
	 }

	 /** ボタン上で離されたときに、そのボタンの状態に合わせて選択を切り替える。 */
	 public void mouseReleased(MouseEvent e2) {
		synchronized (getTreeLock()) {
			DToggleButton c = (DToggleButton) e2.getComponent();
			Point pt = e2.getPoint();
			Dimension dim = c.getSize();

			// only release the press if pointer is outside the button or the button is not operational
			if (pt.x < 0 || pt.x >= dim.width || pt.y < 0 || pt.y >= dim.height
				|| !c.isIsOperational()) {
				c.setPressed(false);
				c.redraw();
				mouseExited(e2); // シートの損傷領域を再描画する
				return;
			}

			c.doMouseReleased(e2);

			// Clicking an already selected button with allowNoSelect nonzero sends -1 and clears
			// the selection; with allowNoSelect 0 the same click sends the button's index, so it
			// stays selected.
			setValue(c.getBooleanValue() || allowNoSelect == 0 ? getIndex(c) : -1);
		}
	 }

	 public void mouseClicked(MouseEvent e2) {
	 }
	 
	public void mouseEntered(MouseEvent e) {
	}

	/** シートの損傷領域を再描画する。 */
	public void mouseExited(MouseEvent e) {
		// Holds the AWT tree lock like the press and release handlers, so the redraw does not
		// interleave with them.
		synchronized (getTreeLock()) {
			DSheet s = getSheet();
			if (s != null) {
				s.redrawDamagedRegion();
			}
		}
	 }
}
