/*
 * Makes a set of child components behave as a radio group: among the DToggleButton children at
 * most one is selected, and its index in the kids array is the box's value. setKids installs the
 * children and reads any initial selection, setValue and itemStateChanged change it, and setStatus
 * and setVisible pass on to every child. While the box changes a toggle, it locks the toggle and
 * detaches itself as item listener, so it does not react to its own change.
 */
package dortavan.beans.ctrl;

import dortavan.beans.Containable;
import dortavan.beans.DComponent;
import dortavan.beans.DStringButton;
import dortavan.beans.DToggleButton;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DOrientation;
import dortavan.util.DMsg;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
 * The class automatically handles exclusive selection of the toggle buttons placed inside the box.
 */
public class CtrlToggleBox extends DStringButton implements Containable, ItemListener {
	protected DComponent[] kids;
	protected Integer selectIndex;

	private int sameWidth = 1;
	private int sameHeight = 1;
	private int spacing = 2;
	private int subSpacing = 2;
	private int maximum = 8;
	private int state = -1;
	/**
	 * Of these settings only allowNoSelect is read in this class; nonzero lets the selection
	 * become empty.
	 */
	private int allowNoSelect = 1;

	public CtrlToggleBox() {
		setLabel(" ");

		setBorder(2);
		setBorderStyle(DBorderStyle.parseInt(7));

		setWidth(10);
		setHeight(10);
		setOrientation(DOrientation.parseInt(-1));
		setAlignment(DAlignment.parseInt(1));
		setFillStyle(DFillStyle.parseInt(-1));

		setLock(true);
	}

	public int getSameWidth() {
		return sameWidth;
	}

	public void setSameWidth(int i) {
		this.sameWidth = i;
	}

	public int getSameHeight() {
		return sameHeight;
	}

	public void setSameHeight(int i) {
		this.sameHeight = i;
	}

	public int getSpacing() {
		return spacing;
	}

	public void setSpacing(int i) {
		this.spacing = i;
	}

	public int getSubSpacing() {
		return subSpacing;
	}

	public void setSubSpacing(int i) {
		this.subSpacing = i;
	}

	public int getMaximum() {
		return maximum;
	}

	public void setMaximum(int i) {
		this.maximum = i;
	}

	public int getState() {
		return state;
	}

	public void setState(int i) {
		this.state = i;
	}

	public int getAllowNoSelect() {
		return allowNoSelect;
	}

	public void setAllowNoSelect(int i) {
		this.allowNoSelect = i;
	}

	// implement interface methods ///////////////////////////////////////
	// // implement Containable interface ////////////////////////////////
	public boolean hasCoordinateSystem() {
		return false;
	}

	public void setKids(DComponent[] kids) {
		this.kids = kids;

		if (this.kids != null) {
			// Children are added from last to first, so kids[0] ends up as the last child of the
			// container.
			for (int i = this.kids.length - 1; i >= 0; i--) {
				add(this.kids[i]);
			}

			for (int i = 0; i < this.kids.length; i++) {
				if (this.kids[i] instanceof DToggleButton) {
					((DToggleButton) this.kids[i]).getInBox(this);
					if (((DToggleButton) this.kids[i]).isSelected()) {
						// If several toggles start selected, the highest index wins. selectIndex
						// is not reset here, so it keeps an earlier value when none of the new
						// toggles is selected.
						this.selectIndex = new Integer(i);
					}
				}
			}
		}
	}

	public DComponent[] getKids() {
		return kids;
	}

	// reactions ////////////////////////////////////////////
	private int getIndex(Component kid) {
		// Matches by identity and returns -1 for anything not in kids, which setValue(int) then
		// ignores.
		if (kids != null) {
			for (int i = 0; i < kids.length; i++) {
				if (kids[i] == kid) return i;
			}
		}
		return -1;
	}

	public void setValue(Object value) {
		// Null clears the selection only when allowNoSelect is nonzero; otherwise it falls through
		// and is ignored, as are values of other types. Every selected toggle is turned off, not
		// only the recorded one.
		if (allowNoSelect != 0 && value == null) {
			selectIndex = null;
			for (int i = 0; i < kids.length; i++) {
				if (kids[i] instanceof DToggleButton) {
					DToggleButton toggle = (DToggleButton) kids[i];
					if (toggle.isSelected()) {
						toggle.lock();
						toggle.removeItemListener(this);
						toggle.setValue(Boolean.FALSE);
						toggle.addItemListener(this);
						toggle.unlock();
					}
				}
			}

		} else if (value instanceof Number) {
			setValue(((Number) value).intValue());

		} else if (value instanceof String && ((String) value).length() > 0) {
			// Non-numeric text throws NumberFormatException from parseInt; empty text is ignored.
			setValue(Integer.parseInt((String) value));
		}
	}

	public void setValue(int index) {
		if (kids == null || index < 0 || index >= kids.length) {
			return;
		}
		if (kids[index] instanceof DToggleButton) {
			DToggleButton toggle = (DToggleButton) kids[index];
			// If the recorded selection is not a toggle, the call returns with nothing changed.
			if (selectIndex != null) {
				int i = selectIndex.intValue();
				if (kids[i] instanceof DToggleButton) {
					if (index == i) {
						// When an empty selection is not allowed, the recorded toggle is switched
						// back on if it was turned off.
						if (allowNoSelect == 0 && !toggle.isSelected()) {
							toggle.lock();
							toggle.removeItemListener(this);
							toggle.setValue(Boolean.TRUE);
							toggle.addItemListener(this);
							toggle.unlock();
						}
					} else {
						// deselect the previously selected button
						DToggleButton previous = (DToggleButton) kids[i];
						previous.lock();
						previous.removeItemListener(this);
						previous.setValue(Boolean.FALSE);
						previous.addItemListener(this);
						previous.unlock();
					}
				} else {
					return;
				}
			}
			// Skipped when the target toggle is already selected.
			if ((selectIndex == null || selectIndex.intValue() != index) && !toggle.isSelected()) {
				toggle.lock();
				toggle.removeItemListener(this);
				toggle.setValue(Boolean.TRUE);
				toggle.addItemListener(this);
				toggle.unlock();
			}
			// With selection 1, if kid 3 is turned on, kid 1 is set off and selectIndex becomes 3.
			// If kid 1 is turned off instead with allowNoSelect nonzero, nothing is reselected and
			// selectIndex becomes null.
			selectIndex = toggle.isSelected() ? new Integer(index) : null;
		}
	}

	public Object getValue() {
		return selectIndex;
	}

	// implement ItemListener interface //////////////////////////////////
	public void itemStateChanged(ItemEvent evt) {
		Object o = evt.getItem();

		if (o instanceof Component) {
			int index = getIndex((Component) o);
			setValue(index);
		}

		// The warning is logged on every item event, even after the selection above has been
		// applied.
		DMsg.warn(true, "itemListener interface is not implemented now, use MouseListener, please!");
	}

	// attribute accessors /////////////////////////////////////////////
	public void setStatus(int status) {
		// Passed on to each child after the box itself.
		super.setStatus(status);
		if (kids != null) {
			for (int i = 0; i < kids.length; i++) {
				kids[i].setStatus(status);
			}
		}
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		if (kids != null) {
			for (int i = 0; i < kids.length; i++) {
				kids[i].setVisible(b);
			}
		}
	}
}
