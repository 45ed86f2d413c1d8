/*
 * DChoice shows a native drop-down (an AWT Choice, or a Swing JComboBox when
 * DortavanEnv.hasSwing() is true) inside a DComponent that the dortavan graphics layer positions.
 * Item and selection calls go to an inner proxy, whose native component joins the viewer container
 * in addNotify and leaves it in removeNotify. Each draw or bounds update maps the drawing bounds
 * through the current transform, inset by margin and border, and applies them and a scaled font to
 * the native component. Item events from the native component come back through the proxy, which
 * updates the stored value and tells each DSelectionListener the old and new index.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DFont;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;

/*
 * Choice
 */
public
class DChoice extends DComponent {
    /**
     * Chosen once at construction, so one DChoice never switches between AWT and Swing.
     */
    private final ChoiceProxy proxy
	= (DortavanEnv.hasSwing() ? (ChoiceProxy) new SwingChoiceProxy()
				: (ChoiceProxy) new AWTChoiceProxy());
    private final Vector listeners = new Vector();
    private String value;
    /**
     * Cached position of value; stays -1 until a select call changes value, and feeds the old
     * index sent to listeners.
     */
    private int index = -1; // value の位置

    public
    DChoice()
    {
	super();
	
	setForeground(Color.black);
    }

    /* -------------------------
       operation methods
       ------------------------- */

    public
    void addNotify()
    {
	synchronized (getTreeLock()) {
	    super.addNotify();

	    // The cast assumes the viewer is a Container; a null viewer is ignored by addPeer.
	    proxy.addPeer((Container) getViewer());
	}
    }

    public
    void removeNotify()
    {
	synchronized (getTreeLock()) {
	    // Removal runs before super.removeNotify, the reverse of the order in addNotify.
	    proxy.removePeer((Container) getViewer());

	    super.removeNotify();
	}
    }

    public void addDSelectionListener(DSelectionListener listener) { listeners.addElement(listener); }

    public void removeDSelectionListener(DSelectionListener listener) { listeners.removeElement(listener); }

    public void addItem(String item) { proxy.addItem(item); }

    public void remove(String item) { proxy.remove(item); }

    public void removeAll() { proxy.removeAll(); }

    public
    void select(String value)
    {
	// Null-aware inequality test: selecting the current value does nothing, with no redraw and no
	// doAction. This also ends the loop when proxy.select fires an item event that calls back here
	// with the same value.
	if ((this.value == null && value != null)
	    || (this.value != null && ! this.value.equals(value))) {

	    this.value = value;

	    proxy.select(value);
	    // Read back from the proxy rather than derived from value, so it holds whatever the native
	    // component reports.
	    index = proxy.getSelectedIndex();

	    redraw();
	    
	    doAction();
	}
    }

    /*
     * selects by index (from 0 to n-1).
     */
    public
    void select(int index)
    {
	// With Swing an out-of-range index yields null, which clears a non-null value.
	select(proxy.getItem(index));
    }

    public String getSelectedItem() { return getValue(); }

    public String getValue() { return value; }

    /**
     * Live index from the native component, not the cached field.
     */
    public int getSelectedIndex() { return proxy.getSelectedIndex(); }

    public
    void setLock(boolean flag)
    {
	if (flag) lock();
	else clearLock();
    }

    public void updateBounds(DTransform t) {
	super.updateBounds(t);

	proxy.reveal(t);
    }

    /* -------------------------
       assistant methods
       ------------------------- */

    protected boolean hasCoordinateSystem() { return true; }

    public void draw(DortavanGraphics g) {
	synchronized (getTreeLock()) {
	    // Draws nothing itself; it only moves and rescales the native component for the current
	    // transform.
	    proxy.reveal(g.getTransform());
	}
    }

    protected void doSelected(boolean status) {}

    /* -------------------------
       proxy class for Choice
       ------------------------- */

    abstract
    class ChoiceProxy implements ItemListener {
	/**
	 * Scratch rectangle that transformRect refills on each reveal.
	 */
	private final Rectangle bounds;

	ChoiceProxy()
	{
	    super();

	    bounds = new Rectangle();
	}

	abstract Component getPeer();

	public
	void itemStateChanged(ItemEvent e)
	{
	    switch (e.getStateChange()) {
	    case ItemEvent.SELECTED:
		// Example: cached index 0, user picks the item at 2, so listeners receive (this, 0, 2).
		int cindex = index;
		int nindex = getSelectedIndex();
		// If value already equals this item, select returns early, but listeners below are still
		// notified.
		DChoice.this.select(getSelectedItem());
		int size = listeners.size();
		for (int i=0; i<size; i++) {
		    ((DSelectionListener)listeners.elementAt(i))
			.selectionChanged(DChoice.this, cindex, nindex);
		}
	    // SELECTED falls through to these empty labels; DESELECTED events are ignored.
	    case ItemEvent.DESELECTED:
	    default:
	    }
	}

	abstract void addItem(String item);
	abstract void remove(String item);
	abstract void removeAll();
	abstract String getSelectedItem();
	abstract int getSelectedIndex();
	abstract void select(String item);
	abstract String getItem(int index);

	void
	addPeer(Container container)
	{
	    if (container == null) {
		return;
	    }

	    Component peer = getPeer();
	    // Added at index 0, the front of the container's z-order, and only when it has no parent,
	    // so repeated addNotify calls don't add it twice.
	    if (peer.getParent() == null) {
		container.add(peer, 0);
	    }
	}

	void
	removePeer(Container container)
	{
	    if (container == null) {
		return;
	    }

	    Component peer = getPeer();
	    // Removed only from this container, not from some other parent.
	    if (peer.getParent() == container) {
		container.remove(peer);
	    }
	}

	void
	reveal(DTransform t)
	{
	    Rectangle displayBounds = getDrawingBounds();
	    getPeer();
	    
	    int mlw = getMarginWidth();
	    int mlh = getMarginHeight();
	    int blw = getBorderWidth();

	    // Inset is margin plus border, negatives counted as zero, at least 1. Margin 2 and border
	    // 1 give 3, so a width of 100 becomes 94.
	    mlw = Math.max( (mlw > 0 ? mlw : 0) + (blw > 0 ? blw : 0), 1);
	    mlh = Math.max( (mlh > 0 ? mlh : 0) + (blw > 0 ? blw : 0), 1);
	    t.transformRect(bounds,
			    displayBounds.x + mlw, displayBounds.y + mlh,
			    displayBounds.width - (mlw << 1),
			    displayBounds.height - (mlh << 1));
	    
	    // Font size follows the transform through DFont.
	    setFont(DFont.getFont(t, getFont()));
	    setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
	}

	void
	setFont(Font f)
	{
	    Component peer = getPeer();

	    peer.setFont(f);
	}

	void
	setBounds(int x, int y, int width, int height)
	{
	    Component peer = getPeer();

	    peer.setBounds(x, y, width, height);
	}
    }

    /* -------------------------
       AWT proxy class for Choice
       ------------------------- */

    class AWTChoiceProxy extends ChoiceProxy {
	private final Choice peer;

	AWTChoiceProxy()
	{
	    super();

	    peer = new Choice();

	    peer.addItemListener(this);
	}

	Component getPeer() { return peer; }

	void addItem(String item) { peer.addItem(item); }

	void remove(String item) { peer.remove(item); }

	void removeAll() { peer.removeAll(); }

	String getSelectedItem() { return peer.getSelectedItem(); }

	int getSelectedIndex() { return peer.getSelectedIndex(); }

	void select(String item) { peer.select(item); }

	String getItem(int index) { return peer.getItem(index); }
    }

    /* -------------------------
       Swing proxy class for Choice
       ------------------------- */

    class SwingChoiceProxy extends ChoiceProxy {
	private final JComboBox peer;

	SwingChoiceProxy()
	{
	    super();

	    peer = new JComboBox();

	    peer.addItemListener(this);
	}

	void setBounds(int x, int y, int width, int height) {

	    Dimension size;

	    size = peer.getMinimumSize();

	    // shrink the minimum size so the combo box can fit smaller bounds
	    if ((0 < width && width < size.width)
		|| (0 < height && height < size.height)) {

		// Example: minimum 120x24 and bounds 80x30 make the minimum 80x30. Both dimensions are set
		// even when only one is too small.
		size.setSize(width, height);
		peer.setMinimumSize(size);
	    }

	    peer.setBounds(x, y, width, height);
	}

	Component getPeer() { return peer; }

	void addItem(String item) { peer.addItem(item); }

	void remove(String item) { peer.removeItem(item); }

	void removeAll() { peer.removeAllItems(); }

	String getSelectedItem() {
	    Object obj = peer.getSelectedItem();
	    // No selection gives null; any other item is converted with String.valueOf.
	    return (obj == null ? null : String.valueOf(obj));
	}

	int getSelectedIndex() { return peer.getSelectedIndex(); }

	void select(String item) { peer.setSelectedItem(item); }

	String getItem(int index) {
	    Object obj = peer.getItemAt(index);
	    // Out-of-range indexes give null here instead of an exception.
	    return (obj == null ? null : String.valueOf(obj));
	}
    }
}
