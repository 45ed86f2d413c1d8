/*
 * Keeps one text field that edits whichever registered InputField is currently active.
 * fieldActivated copies that field's echo char and value into the text field and adds it to a host
 * container. reveal then sizes it over the field's drawing bounds and shows it. Key presses write
 * the text back on Enter, deactivate on Escape or Cancel, and hand activation to neighbouring
 * fields looked up by id. The field list and the active field are static, so every instance shares
 * them.
 */
package dortavan.beans;

import dortavan.graphics.DFont;
import dortavan.graphics.DTransform;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.Vector;

/**
 * Internal use only. The text field shared by all input fields for editing.
 */
public class InputFieldPeer extends TextField {

    // Cache Variables 
    private static final Rectangle bounds = new Rectangle();
    /**
     * Registry searched by getField to turn a neighbour id into a field; addField keeps it free of
     * duplicates.
     */
    private static final Vector fields = new Vector();

    /**
     * The field being edited, or null when none is active.
     */
    private static volatile InputField active;

    public void addField(InputField field) {
	if (!fields.contains(field)) {
	    fields.addElement(field);
	}
    }

    public void removeField(InputField field) {
	fields.removeElement(field);
    }

    /**
     * Deactivating the previous field first keeps a single field marked active; index 0 places the
     * peer in front of the host's other children.
     */
    public void fieldActivated(InputField field, Container peerHost) {
	if (active != null) {
	    active.setActivated(false);
	}
	active = field;
	setEchoChar(active.getEchoChar());
	setText(active.getStringValue());
	setSelectionEnd(0);
	setSelectionStart(0);
	peerHost.add(this, 0);
	requestFocus();
    }

    public void fieldInactivated(Container peerHost) {
	setVisible(false);
	peerHost.remove(this);
	active = null;
    }

    public boolean isActive(InputField field) {
	return (field != null && field == active);
    }

    /**
     * Call after fieldActivated, since it reads the active field. The inset is border width plus
     * highlight, each clamped at zero, with a minimum of 1; for example, border 2 and highlight 1
     * inset each side by 3 and shrink the width and height by 6.
     */
    public void reveal(DTransform transform) {
	final InputField active = this.active;
	final Rectangle drawingBounds = active.getDrawingBounds();
	final int border;
	{
	    final int borderWidth = active.getBorderWidth();
	    {
		final int highlight = active.getHighlight();
		final int width = ((borderWidth > 0) ? borderWidth : 0);
		final int height = ((highlight > 0) ? highlight : 0);
		border = Math.max(width + height, 1);
	    }
	}

	// The static bounds rectangle is reused scratch space that receives the transformed result.
	transform.transformRect(bounds, drawingBounds.x + border,
				drawingBounds.y + border,
				drawingBounds.width - (border << 1),
				drawingBounds.height - (border << 1));
	setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	setFont(DFont.getFont(transform, active.getFont()));
	setVisible(true);
    }

    /**
     * Losing focus ends editing of the active field; gaining focus does nothing.
     */
    protected void processFocusEvent(FocusEvent e) {
	if (e.getID() == FocusEvent.FOCUS_GAINED) {
	    // don't invoke
	} else {
	    if (active != null) {
		active.setActivated(false);
	    }
	}
    }

    protected void processKeyEvent(KeyEvent e) {
	if (e.getID() == KeyEvent.KEY_PRESSED) {
	    final InputField active = this.active;
	    switch (e.getKeyCode()) {
	    case KeyEvent.VK_ENTER:
		// Set value.
		active.setValue(getText());
		// Switch to next active field.
		if (!switchTo(active.getNext())) {
		    active
		     .setActivated(false);
		}
		active.redraw();
		e.consume();
		break;
	    case KeyEvent.VK_ESCAPE:
		active.setActivated(false);
		e.consume();
		break;
	    case KeyEvent.VK_TAB:
		e.consume();
		break;
	    case KeyEvent.VK_BACK_SPACE:
	    case KeyEvent.VK_CLEAR:
	    case KeyEvent.VK_DELETE:
		break;
	    case KeyEvent.VK_CANCEL:
		active.setActivated(false);
		e.consume();
		break;
	    case KeyEvent.VK_LEFT:
		// Switch to left active field.
		if (switchTo(active.getLeft())) {
		    e.consume();
		}
		break;
	    case KeyEvent.VK_RIGHT:
		// Switch to right active field.
		if (switchTo(active.getRight())) {
		    e.consume();
		}
		break;
	    case KeyEvent.VK_UP:
		// Switch to up active field.
		if (switchTo(active.getUp())) {
		    e.consume();
		}
		break;
	    case KeyEvent.VK_DOWN:
		// Switch to down active field.
		if (switchTo(active.getDown())) {
		    e.consume();
		}
		break;
	    // Writable mode 6 lets digits, plus, minus and dot pass, and mode 7 lets digits and signs
	    // pass; other characters have the pressed event consumed, and other modes accept anything.
	    default:
		final char c = e.getKeyChar();
		switch (active.getWritable()) {
		case 6: // real numbers
		    if ((c < '0' || c > '9') && (c != '+') && (c != '-')
		     && (c != '.')) {
			e.consume();
			break;
		    }
		    break;
		case 7: // integers
		    if ((c < '0' || c > '9') && (c != '+') && (c != '-')) {
			e.consume();
			break;
		    }
		    break;
		}
		break;
	    }
	}
    }

    /**
     * Hidden until reveal; enabling these masks makes AWT deliver events to the overridden process
     * methods.
     */
    InputFieldPeer() {
	setVisible(false);
	setBackground(Color.white);
	setForeground(Color.black);
	enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
    }

    /**
     * An id of zero or less means no neighbour, so nothing changes and false lets the caller
     * decide, for example by leaving an arrow key unconsumed.
     */
    private boolean switchTo(final int id) {
	if (id > 0) {
	    active.setActivated(false);
	    getField(id).setActivated(true);
	    return true;
	}
	return false;
    }

    /**
     * Scans from the newest registration and throws if no registered field has the id.
     */
    private final InputField getField(final int id) {
	for (int i = (fields.size() - 1); i >= 0; i--) {
	    final InputField field = (InputField) fields.elementAt(i);
	    if (field.getId() == id) {
		return field;
	    }
	}
	throw new RuntimeException("No such input-field #: " + id);
    }

}
