/*
 * Turns the int button into an input field that is tracked by a shared PEER object. The field
 * registers with PEER when it joins a component tree that has a viewer, and it unregisters before
 * it leaves. Selection comes from mouse presses or setActivated, and it tells PEER that the field
 * is active or inactive. A selected field asks PEER to reveal it on each draw.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Container;
import java.awt.event.MouseEvent;

/**
 * Field element for integer (type: int)
 */
public class DIntField extends DIntButton implements InputField
{
    private volatile String checkAction;
    /**
     * The field properties are volatile, so a write from one thread is seen by the others;
     * writable starts at 6, and id plus the left, right, up, down and next values start at -1
     * until set.
     */
    private volatile int writable = 6;

    private volatile int highlight;

    private volatile int id = -1;

    private volatile int left = -1;
    private volatile int right = -1;
    private volatile int up = -1;
    private volatile int down = -1;
    private volatile int next = -1;

    public DIntField ()
    {
        setIsOperational(true);
    }

    public void setCheckAction (String value)
    {
        checkAction = value;
    }
    public String getCheckAction ()
    {
        return checkAction;
    }

    public void setWritable (int value)
    {
        writable = value;
    }
    public int getWritable ()
    {
        return writable;
    }

    public void setHighlight (int value)
    {
        highlight = value;
    }
    public int getHighlight ()
    {
        return highlight;
    }

    public void setId (int value)
    {
        id = value;
    }

    public int getId ()
    {
        return id;
    }

    public void setLeft (int value)
    {
        left = value;
    }
    public int getLeft ()
    {
        return left;
    }
    public void setRight (int value)
    {
        right = value;
    }
    public int getRight ()
    {
        return right;
    }
    public void setUp (int value)
    {
        up = value;
    }
    public int getUp ()
    {
        return up;
    }
    public void setDown (int value)
    {
        down = value;
    }
    public int getDown ()
    {
        return down;
    }
    public void setNext (int value)
    {
        next = value;
    }
    public int getNext ()
    {
        return next;
    }

    public char getEchoChar ()
    {
        return '\000';
    }

    /**
     * This is final, so activation always maps straight onto setSelected.
     */
    final public void setActivated (boolean activated)
    {
        setSelected(activated);
    }

    /*
     * Registers the field with the peer when it has a viewer.
     */
    public void addNotify ()
    {
        synchronized (getTreeLock()) {
            // The superclass is attached before registering, and removeNotify unregisters before
            // detaching, so PEER holds the field only while it is attached; both run under the
            // tree lock.
            super.addNotify();
            if (getViewer() != null) {
                PEER.addField(this);
            }
        }
    }
    /*
     * Unregisters the field from the peer when it has a viewer.
     */
    public void removeNotify ()
    {
        synchronized (getTreeLock()) {
            if (getViewer() != null) {
                PEER.removeField(this);
            }
            super.removeNotify();
        }
    }

    /*
     * Overrides DIntButton.setValue(Object), ignoring a
     * NumberFormatException from the conversion.
     */
    public void setValue (Object value)
    {
        // A NumberFormatException that escapes the superclass is swallowed, and the field keeps
        // whatever state the superclass left; it is reported only when Debug.reflect is set.
        try {
            super.setValue(value);
        } catch (NumberFormatException e) {
            if (Debug.reflect) {
                DMsg.warn(true, "NumberFormatException occurred " +
                          "at DIntField#setValue(Object)");
                e.printStackTrace();
            }
        }
    }

    public void draw (DortavanGraphics dortavan)
    {
        super.draw(dortavan);
        // Reveal runs after the field has drawn itself and uses the current transform.
        if (isSelected()) {
            PEER.reveal(dortavan.getTransform());
        }
    }

    protected DBorderStyle doGetBorderStyle ()
    {
        return getBorderStyle();
    }

    protected void mousePressed (MouseEvent event)
    {
        // Pressing a field that is already selected does nothing, while a release always clears
        // the pressed state.
        if (!isSelected()) {
            setPressed(true);
            setSelected(true);
        }
    }

    protected void mouseReleased (MouseEvent event)
    {
        setPressed(false);
    }

    protected void doSelected (boolean selecting)
    {
        synchronized (getTreeLock()) {
            // Selecting skips super.doSelected and redraws after PEER activation, whereas
            // deselecting informs PEER first and then hands over to the superclass.
            if (selecting) {
                // Activate the field in the peer and redraw it highlighted.
                PEER.fieldActivated(this, (Container)getViewer());
                redraw();
            } else {
                PEER.fieldInactivated((Container)getViewer());
                super.doSelected(selecting);
            }
        }
    }
}
