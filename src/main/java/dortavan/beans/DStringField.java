/*
 * Turns the string button into an input field that registers with PEER while attached to a viewer
 * and reports activation and deactivation to it. Selection stands for activation: a mouse press on
 * an unselected field marks it pressed and selected, and doSelected then activates it through
 * PEER. The border never flips with press state, and while selected each draw also calls
 * PEER.reveal with the graphics transform.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Container;
import java.awt.event.MouseEvent;

/**
 * 文字列入力フィールドコンポーネント.<br>
 *
 */
public class DStringField extends DStringButton implements InputField {

    private volatile String checkAction;
    /**
     * Starts at 1; the field only stores this value.
     */
    private volatile int writable = 1;
    private volatile int highlight;

    /**
     * Field id and left, right, up, down and next targets default to -1 and are only stored and
     * returned here.
     */
    private volatile int id = -1;
    private volatile int left = -1;
    private volatile int right = -1;
    private volatile int up = -1;
    private volatile int down = -1;
    private volatile int next = -1;

    public DStringField() {
        setIsOperational(true);
    }

    public void setCheckAction(String checkAction) {
        this.checkAction = checkAction;
    }

    public String getCheckAction() {
        return checkAction;
    }

    public void setWritable(int writable) {
        this.writable = writable;
    }
    
    public int getWritable() {
        return writable;
    }

    public void setHighlight(int highlight) {
        this.highlight = highlight;
    }

    public int getHighlight() {
        return highlight;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getLeft() {
        return left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getRight() {
        return right;
    }

    public void setUp(int up) {
        this.up = up;
    }

    public int getUp() {
        return up;
    }

    public void setDown(int down) {
        this.down = down;
    }

    public int getDown() {
        return down;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getNext() {
        return next;
    }

    /**
     * Always '\0', so this field reports no echo character.
     */
    public char getEchoChar() {
        return '\0';
    }

    public final void setActivated(boolean activated) {
        setSelected(activated);
    }

    public void addNotify() {
        synchronized (getTreeLock()) {
            super.addNotify();
            // Registers with PEER only when a viewer is attached, under the tree lock so it cannot
            // interleave with removeNotify.
            if (getViewer() != null) {
                PEER.addField(this);
            }
        }
    }
    
    public void removeNotify() {
        synchronized (getTreeLock()) {
            // Unregisters before the parent detaches, while the viewer is still reachable.
            if (getViewer() != null) {
                PEER.removeField(this);
            }
            super.removeNotify();
        }
    }
    
    public void draw(DortavanGraphics g) {
        super.draw(g);
        // Only the selected field calls reveal, after its own drawing is done.
        if (isSelected()) {
            PEER.reveal(g.getTransform());
        }
    }

    protected DBorderStyle doGetBorderStyle() {
        return getBorderStyle();
    }

    protected void mousePressed(MouseEvent e) {
        // A press on an already selected field does nothing, so it is neither re-pressed nor
        // reselected.
        if (!isSelected()) {
            setPressed(true);
            setSelected(true);
        }
    }

    protected void mouseReleased(MouseEvent e) {
        setPressed(false);
    }

    /**
     * 選択時はフィールドを活性化し、選択解除時は非活性化する.
     */
    protected void doSelected(boolean selected) {
        synchronized (getTreeLock()) {
            // Selecting activates the field and redraws without calling the parent, so no SELECTED
            // item event is fired; deselecting calls the parent, which fires DESELECTED.
            if (selected) {
                PEER.fieldActivated(this, (Container) getViewer());
                redraw();
            }
            else {
                PEER.fieldInactivated((Container)getViewer());
                super.doSelected(selected);
            }
        }
    }
}
