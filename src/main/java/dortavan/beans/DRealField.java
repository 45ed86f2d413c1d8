/*
 * A real-number input field that reports its selection to a shared PEER, which is told when the
 * field becomes active or inactive and asked to reveal it while selected. Each field stores an id
 * and the ids of its left, right, up, down and next neighbours, all -1 until set. The field
 * registers with PEER in addNotify and unregisters in removeNotify, both under the AWT tree lock
 * and only when a viewer exists.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Container;
import java.awt.event.MouseEvent;

/**
 * This class represents real-number fields.
 *
 */
public class DRealField extends DRealButton implements InputField {

  private volatile String checkAction;
  private volatile int writable = 6;
  private volatile int highlight;
  private volatile int id;
  private volatile int left;
  private volatile int right;
  private volatile int up;
  private volatile int down;
  private volatile int next;

  public DRealField() {
    // Every neighbour id starts at -1 until its setter runs.
    id                 = -1;
    left               = -1;
    right              = -1;
    up                 = -1;
    down               = -1;
    next               = -1;
    setIsOperational(true);

    length      = 45;
    subLength =  6;
  }

  public void setCheckAction(String action) {
    this.checkAction = action;
  }

  public String getCheckAction() {
    return checkAction;
  }

  public void setWritable(int writable) {
    this.writable = writable;
  }

  public int getWritable() {
    return this.writable;
  }

  public void setHighlight(int highlight) {
    this.highlight = highlight;
  }

  public int getHighlight() {
    return this.highlight;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getId() {
    return this.id;
  }

  public void setLeft(int left) {
    this.left = left;
  }

  public int getLeft() {
    return this.left;
  }

  public void setRight(int right) {
    this.right = right;
  }

  public int getRight() {
    return this.right;
  }

  public void setUp(int up) {
    this.up = up;
  }

  public int getUp() {
    return this.up;
  }

  public void setDown(int down) {
    this.down = down;
  }

  public int getDown() {
    return this.down;
  }

  public void setNext(int next) {
    this.next = next;
  }

  public int getNext() {
    return this.next;
  }

  public char getEchoChar() { return '\0'; }

  /**
   * Final, so activating a field always means selecting it.
   */
  public final void setActivated(boolean activated) {
    setSelected(activated);
  }

  public void addNotify() {
    synchronized (getTreeLock()) {
      // The superclass sets up first, and only then does PEER learn of the field.
      super.addNotify();
      if (getViewer() != null) {
	PEER.addField(this);
      }
    }
  }

  public void removeNotify() {
    synchronized (getTreeLock()) {
      if (getViewer() != null) {
	// The reverse of addNotify: PEER forgets the field before the superclass tears down.
	PEER.removeField(this);
      }
      super.removeNotify();
    }
  }

  public void setValue(Object value) {
    try {
      // A NumberFormatException from the superclass is caught here and does not reach the caller;
      // it is only reported when Debug.reflect is on.
      super.setValue(value);
    } catch (NumberFormatException e) {
      if (Debug.reflect) {
	DMsg.warn(true, "NumberFormatException occurred at " +
		  "DRealField#setValue(Object)");
        e.printStackTrace();
      }
    }
  }

  protected String makeLabel() {
    // Trims the superclass label, so "  3.5 " becomes "3.5".
    return super.makeLabel().trim();
  }

  public void draw(DortavanGraphics graphics) {
    super.draw(graphics);
    // Only a selected field asks PEER to reveal it, at the current transform.
    if (isSelected()) {
      PEER.reveal(graphics.getTransform());
    }
  }


  /*****************************************************************
   * ACTION PROCESSING
   *****************************************************************/

  protected DBorderStyle doGetBorderStyle() {
    return getBorderStyle();
  }

  protected void mousePressed(MouseEvent e) {
    // A press on a field that is already selected changes nothing.
    if (!isSelected()) {
      setPressed(true);
      setSelected(true);
    }
  }

  protected void mouseReleased(MouseEvent e) {
    // Pressed is cleared on every release, even one that follows an ignored press.
    setPressed(false);
  }

  protected void doSelected(boolean selected) {
    synchronized (getTreeLock()) {
      // Selecting tells PEER and redraws without calling the superclass; only deselecting reaches
      // super.doSelected.
      if (selected) {
	PEER.fieldActivated(this, (Container)getViewer());
	redraw();
      } else {
	PEER.fieldInactivated((Container)getViewer());
	super.doSelected(selected);
      }
    }
  }

}
