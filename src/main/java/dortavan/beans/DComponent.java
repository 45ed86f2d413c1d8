/*
 * Serves as the abstract base for drawable components inside a sheet, keeping a logical rectangle,
 * drawing attributes, data links and a bit set of state flags. Colour, style and font setters pass
 * their ids through PropertyConverter, and several getters inherit undefined values from the
 * parent chain up to the sheet. Layout runs through updateBounds, which derives physical AWT
 * bounds from the logical ones and a transform, and reshape rejects any other bounds. Painting
 * walks the tree through paint, doPaint and doPaintChildren on one shared DortavanGraphics, while
 * flush, isPeriodic and the notify methods push link changes, periodicity and damage up to the
 * owning sheet.
 */
package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DArrowStyle;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.graphics.Periodicable;
import dortavan.util.DMsg;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPFlushable;

public abstract
class DComponent extends Container
	implements ActionListener, Describable, Periodicable, GNPFlushable {

	///	fields for this class

	private   final Rectangle lbounds = new Rectangle();
	/**
	 * Next to lbounds, the logical rectangle set through setX, setY, setWidth and setHeight,
	 * dbounds holds the last result of getDrawingBounds and is itself returned, so each call
	 * overwrites what earlier callers were given.
	 */
	private   final Rectangle dbounds = new Rectangle();
	/**
	 * Physical bounds computed by doUpdateBounds, transformed and, for children, shifted relative
	 * to the parent; reshape accepts only these exact values.
	 */
	private   final Rectangle pbounds = new Rectangle();
	/**
	 * Scratch copy of the graphics transform taken at the start of paint, so the transform can be
	 * restored after the shadow pass and the main pass.
	 */
	private   final DTransform ctform = new DTransform();

	///	fields for other classes

	protected DAction action;
	protected int userID = -1;

	protected boolean topTag = false;
	protected int commentX = 0;
	protected int commentY = 0;

	protected DCapStyle lineCapStyle = DCapStyle.parseInt(-1);

	protected DJointStyle jointStyle = DJointStyle.parseInt(0);

	protected int borderWidth = -1;
	protected Color borderColor = DColor.undef;
	protected DBorderStyle borderStyle = DBorderStyle.parseInt(8);

	protected DFillStyle fillStyle = DFillStyle.parseInt(0);
	protected Color fillColor = DColor.undef;
	protected Color fillBackground = DColor.undef;
	protected int marginWidth = 0;
	protected int marginHeight = 0;

	protected DAlignment alignment = DAlignment.parseInt(0);
	protected DOrientation orientation = DOrientation.parseInt(2);

	protected Color lineColor = DColor.undef;
	protected int lineWidth = -1;
	protected DLineStyle lineStyle = DLineStyle.parseInt(0);
	protected DArrowStyle arrowStyle = DArrowStyle.parseInt(0);

	protected int systemId;

	protected int descriptionId;

	protected String userString;

	private Color foreground, background;

	/**
	 * A nonzero status counts toward doIsPeriodic when blinking is enabled and the undefined-link
	 * colour is a DBlinkColor, so each change of status re-runs isPeriodic.
	 */
	protected int status = 0;
	/**
	 * Nesting count for lock and unlock; mouse events are disabled while it is above zero.
	 */
	protected int lock = 0;

	/**
	 * Bits of flags; only this first one is set at construction, so a new component may query its
	 * controller by default.
	 */
	private static final int CTRL_QUERYABLE_MASK = 1 << 0;
	private static final int ALWAYS_FLUSHABLE_MASK = 1 << 1;
	private static final int LINK_FLUSHABLE_MASK   = 1 << 2;
	private static final int HAS_OUTPUT_LINK_MASK  = 1 << 3;
	private static final int OPERATIONAL_MASK      = 1 << 4;
	private static final int VARIANT_MASK          = 1 << 5;
	private static final int PRESSED_MASK          = 1 << 6;
	private static final int SELECTED_MASK         = 1 << 7;
	private static final int FLOATABLE_MASK        = 1 << 8;
	private static final int PERIODIC_MASK         = 1 << 9;

	/**
	 * flush visits links and reports damage only when at least one of these three bits is set;
	 * children are flushed either way.
	 */
	private static final int FLUSHABLE_MASK = 
		ALWAYS_FLUSHABLE_MASK | LINK_FLUSHABLE_MASK | PERIODIC_MASK;

	/**
	 * Owning sheet, shared by the whole subtree through setSheet; a sheet holds itself here, which
	 * is where the parent walks in notifyBound, notifyDamage, redraw and the inheriting getters
	 * stop.
	 */
	private volatile DSheet sheet;
	private volatile int flags = CTRL_QUERYABLE_MASK;

	/**
	 * Data links added by addDLink; the vector is created on the first link.
	 */
	protected volatile Vector links;
	/**
	 * Model links gathered from links by hasModelLink; its condition builds this vector only while
	 * it is null.
	 */
	private   volatile Vector mlinks;

	private static final Cursor DEFAULT_CURSOR = 
		Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

	private static final Cursor HAND_CURSOR = 
		Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	
	/**
	 * One scratch rectangle, shared by every instance, that receives each child's transformed
	 * drawing bounds in doPaintChildren.
	 */
	private static final Rectangle RECTBUF = new Rectangle();

	///	public methods for DComponent

	///		constructors

	public DComponent() {
		// Each default goes through its setter instead of relying on the field initialisers, so
		// the colour, style and font setters let PropertyConverter substitute the id for this
		// component; any subclass override of these setters runs before that subclass's own field
		// initialisers.
		super();
		setLineCapStyle(DCapStyle.undef);
		setJointStyle(DJointStyle.parseInt(0));
		setBorderWidth(-1);
		setBorderColor(DColor.undef);
		setBorderStyle(DBorderStyle.parseInt(8));
		setFillStyle(DFillStyle.parseInt(0));
		setFillColor(DColor.undef);
		setFillBackground(DColor.undef);
		setMarginWidth(0);
		setMarginHeight(0);
		setAlignment(DAlignment.parseInt(0));
		setOrientation(DOrientation.parseInt(2));
		setLineColor(DColor.undef);
		setLineWidth(-1);
		setLineStyle(DLineStyle.parseInt(0));
		setArrowStyle(DArrowStyle.parseInt(0));
		setForeground(DColor.undef);
		setBackground(DColor.undef);
		setAction(DAction.undef);
		setFont(DFont.UNDEF);
	}

	public DComponent(final int systemId) {
		this();
		setSystemId(systemId);
	}

	///	aliases of the border width accessors

	public final void setBorder(final int width) {
		setBorderWidth(width);
	}

	public final int getBorder() {
		return getBorderWidth();
	}

	public void setAction(final DAction a) {
		// Null and DAction.undef both leave the component without an action; otherwise the action
		// is bound to this component and the current viewer, configured, and mouse event delivery
		// is brought up to date.
		action = (a != DAction.undef) ? a : null;
		if (action != null) {
			action.setExecuter(this);
			action.setViewer(getViewer());
			action.configure();
			updateEventMask();
		}
	}

	public DAction getAction() {
		// Maps the stored null back to DAction.undef, so callers get DAction.undef rather than
		// null.
		return (action != null) ? action : DAction.undef;
	}

	public void setUserID(final int id) {
		userID = id;
	}

	public int getUserID() {
		return userID;
	}

	public void setTopTag(final boolean value) {
		topTag = value;
	}

	public boolean getTopTag() {
		return topTag;
	}

	public void setIsOperational(final boolean value) {
		// The operational bit is one of the two conditions updateEventMask checks, so mouse
		// delivery switches with it.
		if (value)
			flags |= OPERATIONAL_MASK;
		else
			flags &= ~OPERATIONAL_MASK;
		updateEventMask();
	}

	public boolean isIsOperational() {
		return (flags & OPERATIONAL_MASK) != 0;
	}

	public void setCommentX(final int value) {
		commentX = value;
	}

	public int getCommentX() {
		return commentX;
	}

	public void setCommentY(final int value) {
		commentY = value;
	}

	public int getCommentY() {
		return commentY;
	}

	public void setLineCapStyle(final DCapStyle style) {
		lineCapStyle = style;
	}
	
	public DCapStyle getLineCapStyle() {
		return lineCapStyle;
	}

	public void setJointStyle(final DJointStyle style) {
		jointStyle = style;
	}
	
	public DJointStyle getJointStyle() {
		return jointStyle;
	}

	///	public by java.awt.Component

	public void setX(final int val) {
		// Only the logical rectangle changes; the AWT bounds follow after the next updateBounds,
		// and these accessors hide Component's own position and size.
		lbounds.x = val;
	}

	public int getX() {
		return lbounds.x;
	}

	public void setY(final int val) {
		lbounds.y = val;
	}

	public int getY() {
		return lbounds.y;
	}

	public void setWidth(final int val) {
		lbounds.width = val;
	}

	public int getWidth() {
		return lbounds.width;
	}

	public void setHeight(final int val) {
		lbounds.height = val;
	}

	public int getHeight() {
		return lbounds.height;
	}

	public void setBorderWidth(final int width) {
		borderWidth = width;
	}

	public int getBorderWidth() {
		return borderWidth;
	}
		
	public void setBorderColor(final Color c) {
		// A DColor id passes through PropertyConverter.convertUndef, whose string result is parsed
		// as an int; a new DColor is built only when the id changed, otherwise the caller's
		// instance is kept, and a non-numeric result throws NumberFormatException. Other Color
		// types are stored as given.
		Color newColor = c;
		if (c instanceof DColor) {
			final int cid = ((DColor)c).getId();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "borderColor", cid));
			if (cid != id)
				newColor = DColor.parseInt(id);
		}
		// Routed through an overridable hook so subclasses receive the converted colour.
		doSetBorderColor(newColor);
	}

	protected void doSetBorderColor(final Color c) {
		borderColor = c;
	}
		
	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderStyle(final DBorderStyle style) {
		borderStyle = style;
	}

	public DBorderStyle getBorderStyle() {
		return borderStyle;
	}

	public void setFillStyle(final DFillStyle style) {
		// Same id conversion as the colour setters; null skips it and is stored as null.
		DFillStyle newStyle = style;
		if (style != null) {
			final int sid = style.getStyle();
			final int id = 
				Integer.parseInt(
					PropertyConverter.convertUndef(this, "fillStyle", sid));
			if (sid != id)
				newStyle = DFillStyle.parseInt(id);
		}
		fillStyle = newStyle;
	}

	public DFillStyle getFillStyle() {
		// An undefined style is taken from the parent chain, stopping at the sheet, which returns
		// its own value; a component without a parent returns its own undefined style.
		if (DFillStyle.isUndef(fillStyle)) {
			if (sheet == this)
				return fillStyle;
			final Container parent = getParent();
			if (parent != null)
				return ((DComponent)parent).getFillStyle();
		}
		return fillStyle;		
	}

	public void setFillColor(final Color c) {
		Color newColor = c;
		if (c instanceof DColor) {
			final int cid = ((DColor)c).getId();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "fillColor", cid));
			if (cid != id)
				newColor = DColor.parseInt(id);
		}
		fillColor = newColor;
	}

	public Color getFillColor() {
		if (DColor.isUndef(fillColor)) {
			if (sheet == this)
				return fillColor;
			final Container parent = getParent();
			if (parent != null)
				return ((DComponent)parent).getBackground();
		}
		return fillColor;		
	}

	public void setFillBackground(final Color c) {
		Color newColor = c;
		if (c instanceof DColor) {
			final int cid = ((DColor)c).getId();
			final int id = 
			Integer.parseInt(PropertyConverter.convertUndef(this, "fillBackground", cid));
			if (cid != id)
				newColor = DColor.parseInt(id);
		}
		fillBackground = newColor;
	}

	public Color getFillBackground() {
		return fillBackground;
	}

	public void setMarginWidth(final int val) {
		marginWidth = val;
	}

	public int getMarginWidth() {
		return marginWidth;
	}

	public int getMarginHeight() {
		return marginHeight;
	}

	public void setMarginHeight(final int val) {
		marginHeight = val;
	}

	public void setAlignment(final DAlignment align) {
		alignment = align;
	}

	public DAlignment getAlignment() {
		return alignment;
	}

	public void setOrientation(final DOrientation align) {
		orientation = align;
	}

	public DOrientation getOrientation() {
		return orientation;
	}

	public void setLineColor(final Color c) {
		Color newColor = c;
		if (c instanceof DColor) {
			final int cid = ((DColor)c).getId();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "lineColor", cid));
			if (cid != id)
				newColor = DColor.parseInt(id);
		}
		lineColor = newColor;
	}

	public Color getLineColor() {
		return lineColor;
	}

	public void setLineWidth(final int width) {
		lineWidth = width;
	}

	public int getLineWidth() {
		return lineWidth;
	}

	public void setLineStyle(final DLineStyle style) {
		DLineStyle newStyle = style;
		if (style != null) {
			final int sid = style.getStyle();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "lineStyle", sid));
			if (sid != id)
				newStyle = DLineStyle.parseInt(id);
		}
		lineStyle = newStyle;
	}

	public DLineStyle getLineStyle() {
		return lineStyle;
	}

	public void setArrowStyle(final DArrowStyle style) {
		arrowStyle = style;
	}

	public DArrowStyle getArrowStyle() {
		return arrowStyle;
	}

	public void setFont(final Font f) {		
		Font newFont = f;
		// Font ids go through the same conversion before AWT stores the font.
		if (f instanceof DFont) {
			final int lid = ((DFont)f).getId();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "font", lid));
			if (lid != id) 
				newFont = DFont.parseInt(id);
		}
		super.setFont(newFont);
	}
	

	///	interface Describable

	public int getDescriptionId() {
		return descriptionId;
	}

	public void setDescriptionId(final int did) {
		descriptionId = did;
	}

	public int getSystemId() {
		return systemId;
	}

	public void setSystemId(final int sid) {
		systemId = sid;
	}

	public String getUserString() {
		return userString;
	}

	public void setUserString(final String s) {
		userString = s;
	}



	public void setForeground(final Color c) {
		Color newColor = c;
		if (c instanceof DColor) {
			final int cid = ((DColor)c).getId();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "foreground", cid));
			if (cid != id)
				newColor = DColor.parseInt(id);
		}
		// Stored both in AWT and in the own field; getForeground reads only the field.
		super.setForeground(newColor);
		foreground = newColor;
	}
	
	public Color getForeground() {
		// An undefined foreground is inherited recursively from the parents, stopping at the
		// sheet; getBackground does no such inheritance.
		if (DColor.isUndef(foreground)) {
			if (sheet == this)
				return foreground;
			final Container parent = getParent();
			if (parent != null)
				return ((DComponent)parent).getForeground();
		}
		return foreground;		
	}

	public void setBackground(final Color c) {
		Color newColor = c;
		if (c instanceof DColor) {
			final int cid = ((DColor)c).getId();
			final int id = 
				Integer.parseInt(PropertyConverter.convertUndef(this, "background", cid));
			if (cid != id)
				newColor = DColor.parseInt(id);
		}
		super.setBackground(newColor);
		background = newColor;
	}
	
	public Color getBackground() {
		return background;
	}

	///	public methods to communicate with DSheet and/or parent

	public void setStatus(final int stat) {
		// Only a real change re-evaluates periodicity.
		if (status != stat) {
			status = stat;
			isPeriodic();
		}
	}

	public void setStatus(final Method method, final int stat) {
		// Zero is always applied, a nonzero status only when it comes from a method named
		// setValue. E.g. (setValue, 2) sets 2, (setColor, 2) is ignored, and (null, 0) sets 0.
		if (stat == 0 ||
			method != null && method.getName().equals("setValue"))
			setStatus(stat);
	}

	public int getStatus() {
		return status;
	}

	public void addDLink(final DLink link) {
		if (link != null) {
			if (links == null)
				links = new Vector();
			links.addElement(link);
			// One heteronomous link makes the component flushable on every flush; nothing in this
			// class clears that bit again.
			if ((flags & ALWAYS_FLUSHABLE_MASK) == 0 &&
				link.isHeteronomous())
				flags |= ALWAYS_FLUSHABLE_MASK;
			// A new link may be periodic, so the bit is recomputed.
			isPeriodic();
		}
	}
	
	public void removeDLink(final DLink link) {
		if (links != null)
			links.removeElement(link);
	}
	
	public Vector getDLinks() {
		// Own links are gathered last first, then each child's subtree from the last child down,
		// depth first.
		return collectDLinks(new Vector());
	}

	private Vector collectDLinks(final Vector result) {
		if (links != null)
			for(int i = links.size() - 1 ; i >= 0 ; --i)
				result.addElement(links.elementAt(i));
		for(int j = getComponentCount() - 1 ; j >= 0 ; --j) 
			((DComponent)getComponent(j)).collectDLinks(result);
		return result;
	}
	
	public final Vector getModelLinks() {
		// A leaf returns its cache vector itself, or null; a container returns a new vector with
		// its own model links followed by its descendants', or null when that is empty.
		final int size = getComponentCount();
		if (size <= 0) {
			return (hasModelLink()) ? mlinks : null;
		} else {
			Vector lks = (hasModelLink()) ? (Vector)mlinks.clone() : new Vector();
			for (int j = size - 1 ; j >= 0 ; --j) {
				final Vector tmp = ((DComponent)getComponent(j)).getModelLinks();
				if (tmp != null)
					for(int k = tmp.size() - 1 ; k >= 0 ; --k)
						lks.addElement(tmp.elementAt(k));				
			}
			return lks.isEmpty() ? null : lks;
		}
	}

	/**
	 * Returns the last-added model link matching all three ids; hasModelLink builds the cache
	 * first if needed.
	 */
	public DModelLink getModelLink(final int tid, final long iid, final int aid) {
		if (hasModelLink())
			for(int i = mlinks.size() - 1 ; i >= 0 ; --i) {
				final DModelLink link = (DModelLink)mlinks.elementAt(i);
				if (link.getTypeId()     == tid &&
					link.getInstanceId() == iid &&
					link.getAttrId()     == aid)
					return link;
			}
		return null;
	}

	/**
	 * For each model link, from the last, climbs the parent chain to its root link and returns the
	 * first whose root is bound to setTopTag.
	 */
	public DModelLink getPriorityTag() {
		if (hasModelLink()) 
			for(int i = mlinks.size() - 1 ; i >= 0 ; --i) {
				final DModelLink link = (DModelLink)mlinks.elementAt(i);
				DLink root = link;
				while (root.getParent() != null)
					root = root.getParent();
				if (root.getMethodName().equals("setTopTag"))
					return link;
			}
		return null;
	}

	///	may be virtual
	private boolean hasModelLink() {
		// Builds the cache on the first call with links present and, as side effects, marks an
		// output link when any model link is controllable on the sheet, makes the component
		// operational and sets status 1 for a non-empty cache. Callers such as isVariant and
		// isControllable can thus change flags, event delivery and status.
		if (links != null && mlinks == null) {
			mlinks = new Vector(links.size());
			for(int i = links.size() - 1 ; i >= 0 ; --i)
				((DLink)links.elementAt(i)).collectModelLinks(mlinks);
			for(int j = mlinks.size() - 1 ; j >= 0 ; --j)
				if (DortavanEnv.isControllable(sheet, (DModelLink)mlinks.elementAt(j))) {
					flags |= HAS_OUTPUT_LINK_MASK;
				}
			if (hasOutputLink())
				setIsOperational(true);
			if (mlinks.size() > 0)
				setStatus(1);

		}
		return (mlinks != null && mlinks.size() > 0);
	}

	///	cache hitting
	private boolean hasOutputLink() {
		return (flags & HAS_OUTPUT_LINK_MASK) != 0;
	}

	///	may be virtual
	public boolean isVariant() {
		// Only true is cached; a false answer is recomputed on each call and turns true once an
		// action, a model link, periodicity or a variant child appears.
		if ((flags & VARIANT_MASK) != 0)
			return true;
		if (action != null ||
			hasModelLink() ||
			isPeriodic()) {
			flags |= VARIANT_MASK;
			return true;
		} else {
			for(int i = getComponentCount() - 1 ; i >= 0 ; --i)
				if (((DComponent)getComponent(i)).isVariant()) {
					flags |= VARIANT_MASK;
					return true;
				}
			return false;
		}
	}

	///	cache hitting
	public final boolean isPeriodic() {
		// Detached components and the sheet itself are never periodic. Otherwise the bit is
		// refreshed from doIsPeriodic and, on a change, the sheet or the parent is told; a
		// component leaving the periodic state keeps VARIANT set, so it still counts as variant.
		if (sheet == null || sheet == this)
			return false;
		else {
			final boolean before = (flags & PERIODIC_MASK) != 0;
			final boolean after = doIsPeriodic();
			if (after != before) {
				if (before)
					flags |= VARIANT_MASK;
				flags ^= PERIODIC_MASK;
				notifyPeriodic(after);
			}
			return after;
		}
	}

	///	may be virtual
	protected boolean doIsPeriodic() {
		// Blink colours and the undefined-link colour count only while blinking is enabled; links
		// and descendants are checked either way. Children's doIsPeriodic is called directly, so
		// their own cached bits are not updated here.
		if (DBlinkColor.isBlinkable()) {
			if (hasBlinkColor())
				return true;
			if (status != 0 &&
				DUndefLink.getUndefLinkColor() instanceof DBlinkColor)
				return true;
		}
		if (links != null) {
			for(int i = links.size() - 1 ; i >= 0 ; --i)
				if (((DLink)links.elementAt(i)).isPeriodic())
					return true;
		}
		for(int j = getComponentCount() - 1 ; j >= 0 ; --j)
			if (((DComponent)getComponent(j)).doIsPeriodic())
				return true;
		return false;
	}

	///	may be virtual
	protected boolean hasBlinkColor() {
		// borderColor is read directly while the others go through getters, so a blinking
		// foreground or fill colour taken from a parent also counts.
		return 
			(borderColor instanceof DBlinkColor) ||
			(getFillColor() instanceof DBlinkColor) ||
			(getFillBackground() instanceof DBlinkColor) ||
			(getLineColor() instanceof DBlinkColor) ||
			(getForeground() instanceof DBlinkColor) ||
			(getBackground() instanceof DBlinkColor);
	}

	///	may be virtual
	protected boolean hasBorder() {
		return false;
	}

	public DSheet getSheet() {
		return sheet;
	}

	public final void notifyBound() {
		// Climbs to the ancestor whose parent is the sheet, or to the sheet itself, and reports
		// that ancestor with its drawing bounds, so the sheet hears only of its direct children;
		// with no parent nothing is reported.
		Container parent = getParent();
		if (parent != null)
			if (sheet != this && sheet != parent)
				((DComponent)parent).notifyBound();
			else
				sheet.notifyBounded(this, getDrawingBounds());
	}

	public final void notifyDamage() {
		Container parent = getParent();
		// Same climb as notifyBound, reporting damage instead.
		if (parent != null)
			if (sheet != this && sheet != parent)
				((DComponent)getParent()).notifyDamage();
			else
				sheet.notifyDamaged(this, getDrawingBounds());
	}

	protected final void notifyPeriodic(final boolean valid) {
		// A direct child of the sheet tells the sheet; a deeper component makes its parent
		// recompute, which reaches the sheet only if the parent's own periodicity changes as a
		// result.
		if (sheet == this || sheet == getParent())
			sheet.notifyPeriodic(this, valid);
		else
			((DComponent)getParent()).isPeriodic();
	}

	public void flush(final boolean force) {
		// Children flush first, so their damage reaches the sheet before this component's.
		for (int i = getComponentCount() - 1 ; i >= 0 ; --i)
			((DComponent)getComponent(i)).flush(force);
		if ((flags & FLUSHABLE_MASK) != 0) {
			// force flushes every link and reports damage even when no link changed.
			boolean isChanged = force;
			if (links != null) {
				for(int k = links.size() - 1 ; k >= 0 ; --k) {
					final DLink link = (DLink)links.elementAt(k);
					if (force || link.isChanged()) {
						link.setChanged(false);
						isChanged = true;
						link.flush();
					}
				}
				// The pending link-flush request is consumed once the links have been visited.
				flags &= ~LINK_FLUSHABLE_MASK;
			}
			if (isChanged) 
				notifyDamage();
		}
		// Flushed links may change periodicity, so it is recomputed on each call.
		isPeriodic();
	}

	public void flush() {
		flush(false);
	}

	protected final void linkFlushabled() {
		// Sets the bit read by flush so the next flush visits the links.
		flags |= LINK_FLUSHABLE_MASK;
	}

	abstract public void draw(final DortavanGraphics g);

	public void redraw() {
		// Same climb as notifyBound, asking the sheet to redraw the ancestor that is its direct
		// child.
		final Container parent = getParent();
		if (parent != null) 
			if (sheet != this && sheet != parent) 
				((DComponent)parent).redraw();
			else 
				sheet.redrawComponent(this);
	}

	///	public methods and fields by java.awt.Component

	public final void update(Graphics g) {
	}

	/**
	 * Plain AWT painting draws nothing; drawing happens only through paint(DortavanGraphics).
	 */
	public void paint(final Graphics g) {
	}

	///	public methods, template method pattern

	public void paint(final DortavanGraphics g) {
		// A floatable component is drawn twice: first a black shadow pass with frozen pens at the
		// current position, then the transform is moved up-left by the displacement for the real
		// pass; when pressed the displacement is 0, so the component covers its shadow. Exceptions
		// are printed and swallowed so one failing component does not stop its siblings.
		final DTransform tform = g.getTransform();
		final Color back = g.getGlobalBackground();
		ctform.copy(tform);
		if (isFloatable()) {
			final int shadowSize = 
				(isPressed()) ? 0 : getTopLeftDisplacement();
			g.setLinePen(Color.black, getLineWidth(), DLineStyle.D_LINE_SOLID, null, null);
			g.setFillPen(Color.black, DFillStyle.GRADATION_SOLID, Color.black);
			g.setTextPen(DFont.parseInt(0), Color.black, Color.black, true, DOrientation.TOP);
			g.setFreezePen(true);
			try {
				doPaint(g, tform);
			} catch (Exception e) {
				System.err.println("Exception occurred during drawing shadow");
				e.printStackTrace();
			} finally {
				g.setGlobalBackground(back);
				g.setFreezePen(false);
				tform.copy(ctform).translate(-shadowSize, -shadowSize);
			}
		}
		try {
			doPaint(g, tform);
		} catch (Exception e) {
			System.err.println("Exception occurred during drawing component");
			e.printStackTrace();
		} finally {
			g.setGlobalBackground(back);
			tform.copy(ctform);
		}
	}

	/**
	 * With its own coordinate system, children's logical bounds are relative to this component, so
	 * the transform is shifted by the lbounds origin for them and shifted back in finally. E.g.
	 * lbounds at (10,20): a child at (5,5) paints at (15,25).
	 */
	protected void doPaint(final DortavanGraphics g, final DTransform tform) {
		draw(g); /* draw component itself */
		if (hasCoordinateSystem()) {
			tform.translate(lbounds.x, lbounds.y);
			try {
				doPaintChildren(g, tform);
			} finally {
				tform.translate(-lbounds.x, -lbounds.y);
			}
		} else
			doPaintChildren(g, tform);
	}

	// paints each visible child on its own copy of the graphics context
	protected void doPaintChildren(final DortavanGraphics dg, final DTransform tform) {
		final int size = getComponentCount();
		final Graphics base = dg.getGraphics();
		final Rectangle clip = base.getClipBounds();
		final Color back = getBackground();
		try {
			// Parent pens are pushed once and peeked for each child, so every child starts from
			// the parent's pens and background rather than what an earlier sibling left.
			dg.pushPenParams();
			for (int i = 0 ; i < size ; ++i) {
				final DComponent child = (DComponent)getComponent(i);
				if (child.isVisible()) {
					// prior clipping of unnecessary components
					if (clip != null) {
						final Rectangle r = child.getDrawingBounds();
						// Children with empty drawing bounds are never culled.
						if (!r.isEmpty()) {
							tform.transformRect(RECTBUF, r);
							if (!clip.intersects(RECTBUF))
								continue;
						}
					}
					// Each child gets its own Graphics copy so clip and state changes stay local;
					// it is disposed even if painting throws.
					final Graphics cg = base.create();
					try {
						dg.set(cg, tform);
						dg.peekPenParams(); // get from parent
						dg.setGlobalBackground(back); // get from parent
						child.paint(dg);
					} finally {
						cg.dispose();
					}
				}
			}
		} finally {
			// Restores the parent's Graphics, pens and background for the rest of this component's
			// drawing.
			dg.set(base, tform);
			dg.popPenParams();
			dg.setGlobalBackground(back); 
		}
	}

	/**
	 * Extra margin on every side added by getDrawingBounds; zero here.
	 */
	protected int getExtraExpansion() {
		return 0;
	}

	/**
	 * Shadow offset used by floatable painting and by both bounds computations; zero here.
	 */
	protected int getTopLeftDisplacement() {
		return 0;
	}

	public void print() {
		DMsg.info(true, getClass().getName() + " " + Integer.toString(getSystemId()));
	}

	public Viewer getViewer() {
		// Asks the parent chain; a component whose parent is not a DComponent returns null.
		final Container parent = getParent();
		return (parent instanceof DComponent) ? 
			((DComponent)parent).getViewer() :
			null;
	}

	public void lock() {
		setLockLevel(lock + 1);
	}

	public void unlock() {
		// Calls nest, so two locks need two unlocks; an unlock at zero is ignored because
		// setLockLevel rejects negative levels.
		setLockLevel(lock - 1);
	}

	public void clearLock() {
		setLockLevel(0);
	}

	private void setLockLevel(final int v) {
		if (v >= 0) {
			lock = v;
			updateEventMask();
		}
	}

	public boolean isLocked() {
		return lock > 0;
	}

	///	interface java.awt.event.ActionListener

	public void actionPerformed(final ActionEvent event) {
	}

	///	implements interface Describable

	public String getDescriber() {
		return null;
	}

	public String getClassDescription() {
		final String cname = getClass().getName();
		// Keeps the text after the last dot, e.g. a.b.Gauge gives Gauge; with no dot lastIndexOf
		// is -1 and the whole name is kept.
		return cname.substring(cname.lastIndexOf(".") + 1);
	}

	public String getInstanceDescription() {
		return "comp" + Integer.toString(getDescriptionId());
	}

	public String getPropertyName(final String key) { 
		return key; 
	}

	public String getPropertyMethodName(final String key) {
		// Builds a setter name, e.g. fillColor gives setFillColor; an empty property name makes
		// charAt throw StringIndexOutOfBoundsException.
		final String pname = getPropertyName(key);
		if (pname != null) {            
			final StringBuffer name = new StringBuffer(pname);
			name.setCharAt(0, Character.toUpperCase(pname.charAt(0)));
			return new String(name.insert(0, "set"));
		} else
			throw new IllegalArgumentException(key + " is not a property of " + getClass());
	}

	///	override
	public Dimension getPreferredSize() {
		// Logical, untransformed size, without the line and shadow margins that pbounds adds.
		return new Dimension(lbounds.width, lbounds.height);
	}

	///	override: Swing (JComponent.paintChildren) はこれで子の描画範囲を決める; getX()〜getHeight() は論理座標なので表示上の境界を返す
	public Rectangle getBounds(final Rectangle rv) {
		// A null rv yields a fresh rectangle; otherwise rv is filled and returned.
		if (rv == null) return getBounds();
		rv.setBounds(getBounds());
		return rv;
	}

	public final Rectangle getOriginalBounds() {
		// Returns the live logical rectangle, so changes through it act like setX or setWidth.
		return lbounds;
	}

	public void updateBounds(final DTransform tform) {
		// Each child first computes its absolute physical bounds with the same transform; unless
		// this component has its own coordinate system, they are shifted by this component's
		// physical origin so the AWT bounds become parent-relative, then applied again. E.g.
		// parent pbounds at (8,18), child at (30,40) ends at (22,22).
		doUpdateBounds(tform);
		final int size = getComponentCount();
		if (size > 0) {	
			final int dx, dy;
			if (hasCoordinateSystem())
				dx = dy = 0;
			else {
				dx = -pbounds.x;
				dy = -pbounds.y;                    
			}
			for (int i = size - 1 ; i >= 0 ; --i) {
				final DComponent child = (DComponent)getComponent(i);
				child.updateBounds(tform);
				child.pbounds.translate(dx, dy);
				child.setBounds(child.pbounds);
			}
		}
	}

	protected final void doUpdateBounds(final DTransform tform) {
		// Line width is rounded up to even, 2 when unset or non-positive, and half goes on each
		// side. E.g. lbounds (10,20,100,50), lineWidth 3, no shadow: lwidth 4 and pbounds
		// (8,18,104,54) before the transform. A floatable, unpressed component also grows up-left
		// by its displacement.
		final int lwidth = (lineWidth <= 0) ? 2 : lineWidth + (lineWidth & 1);
		final int shadowSize = 
			(isFloatable() && !isPressed()) ? getTopLeftDisplacement() : 0 ;
		pbounds.setBounds(
			lbounds.x - (lwidth >> 1) - shadowSize, 	
			lbounds.y - (lwidth >> 1) - shadowSize, 	
			lbounds.width + lwidth + shadowSize, 
			lbounds.height + lwidth + shadowSize);
		if (tform != null)
			tform.transformRect(pbounds, pbounds);
		// pbounds is filled before setBounds so the reshape check sees matching values.
		setBounds(pbounds.x, pbounds.y, pbounds.width, pbounds.height);
	}

	public Rectangle getDrawingBounds() {
		// A component that draws its own border ignores the line width. E.g. lbounds
		// (10,20,100,50), lineWidth -1, no expansion or shadow: lwidth 2 gives (9,19,102,52), then
		// one more pixel around gives (8,18,104,54).
		final int lwidth = 
			(hasBorder()) ? 0 : (lineWidth <= 0) ? 2 : lineWidth + (lineWidth & 1);
		final int extension = getExtraExpansion();
		dbounds.setBounds(
			lbounds.x - (lwidth >> 1) - extension, 	
			lbounds.y - (lwidth >> 1) - extension, 	
			lbounds.width + lwidth + (extension << 1), 
			lbounds.height + lwidth + (extension << 1));
		// The extra pixel and the shadow are added only to non-empty bounds.
		if (!dbounds.isEmpty()) {
			final int shadowSize = getTopLeftDisplacement();
			dbounds.x += -shadowSize - 1;
			dbounds.y += -shadowSize - 1;
			dbounds.width += shadowSize + 2;
			dbounds.height += shadowSize + 2;
		}
		return dbounds;
	}

	/// only the bounds computed by doUpdateBounds may be applied
	public void reshape(final int x, final int y, final int width, final int height) {
		// Component's setBounds, setLocation and setSize all end here, so any call that does not
		// reproduce pbounds exactly throws Error.
		if (x != pbounds.x || y != pbounds.y || 
			width != pbounds.width || height != pbounds.height)
			throw new Error(
				"Do not move nor resize directly any instance of " + 
				getClass().getName() + ".");
		else 
			super.reshape(x, y, width, height);
	}

	/**
	 * When true, children's logical bounds are relative to this component: doPaint shifts the
	 * transform and updateBounds leaves child physical bounds unshifted.
	 */
	protected boolean hasCoordinateSystem() {
		return false;
	}

	protected final void setSheet(final DSheet sheet) {
		// Applied to the whole subtree; detaching or being the sheet clears the periodic and
		// variant bits, otherwise periodicity is recomputed and may notify the new sheet.
		this.sheet = sheet;
		if (sheet == null || sheet == this)
			flags &= ~(PERIODIC_MASK | VARIANT_MASK);
		else
			isPeriodic();
		for (int i = getComponentCount() - 1 ; i >= 0 ; --i)
			((DComponent)getComponent(i)).setSheet(sheet);
	}

	protected final void addImpl(final Component comp, Object c, final int index) {
		// Only DComponents may be added; any other Component gets an Error.
		if (!(comp instanceof DComponent))
			throw createDeprecatedError(
				"add(Component...)",
				"setKid(DComponent) or something else");
		else
			doAddImpl((DComponent)comp, c, index);
	}

	private void doAddImpl(final DComponent comp, final Object c, final int index) {
		super.addImpl(comp, c, index);
		// The child and its subtree join this component's sheet.
		if (comp.sheet != sheet)
			comp.setSheet(sheet);
	}

	protected void mousePressed(final MouseEvent e) {
		// Pressing changes the floatable shadow geometry, so the component is redrawn.
		setPressed(true);
		redraw();
	}

	protected void mouseReleased(final MouseEvent e) {
		setPressed(false);
		// A release inside the component selects and at once deselects it; the deselect reaches
		// doSelected(false), which runs doAction, so a press and release inside counts as one
		// activation.
		if (contains(e.getX(), e.getY())) {
			select();
			deselect();
		}
		redraw();
	}

	protected void mouseClicked(final MouseEvent e) {
	}

	protected void mouseEntered(final MouseEvent e) {
	}

	protected void mouseExited(final MouseEvent e) {
	}

	protected final void processMouseEvent(final MouseEvent e) {
		// Reached only while updateEventMask has enabled mouse events; the hook runs before
		// listeners get the event through super.
		switch(e.getID()) {
		case MouseEvent.MOUSE_CLICKED:
			mouseClicked(e);
			break;
		case MouseEvent.MOUSE_PRESSED:
			mousePressed(e);
			break;
		case MouseEvent.MOUSE_RELEASED:
			mouseReleased(e);
			break;
		case MouseEvent.MOUSE_ENTERED:
			mouseEntered(e);
			break;
		case MouseEvent.MOUSE_EXITED:
			mouseExited(e);
			break;					
		}
		super.processMouseEvent(e);
	}

	public void addNotify() {
		super.addNotify();
		// On gaining a peer every link is flushed and the action is rebound to the sheet's viewer.
		if (links != null)
			for (int i = links.size() - 1 ; i >= 0 ; --i)
				((DLink)links.elementAt(i)).flush();
		if (sheet != null && action != null) {
			action.setViewer(sheet.getViewer());
			action.configure();
		}
		updateEventMask();
	}

	public void removeNotify() {
		super.removeNotify();
		// Only a component removed from its parent drops its sheet; losing the peer while still in
		// the tree keeps it.
		if (getParent() == null)
			setSheet(null);
	}

	protected final void updateEventMask() {
		// Events and the hand cursor need both the operational bit and a zero lock count; the
		// cursor changes only when the environment asks for visual cursors.
		if (!isIsOperational() || isLocked()) {
			disableEvents(AWTEvent.MOUSE_EVENT_MASK);
			if (DortavanEnv.isUseVisualCursor())
				setCursor(DEFAULT_CURSOR);
		} else {
			enableEvents(AWTEvent.MOUSE_EVENT_MASK);
			if (DortavanEnv.isUseVisualCursor())
				setCursor(HAND_CURSOR);
		}
	}

	public final void setPressed(final boolean val) {
		// Toggles only on a real change, so doPressed runs once per change.
		if (val != isPressed()) {
			flags ^= PRESSED_MASK;
			doPressed(val);
		}
	}

	public final boolean isPressed() {
		return (flags & PRESSED_MASK) != 0;
	}
	
	protected void doPressed(boolean value) {
	}

	public final void setSelected(final boolean val) {
		if (val != isSelected()) {
			flags ^= SELECTED_MASK;
			doSelected(val);
		}
	}

	public final boolean isSelected() {
		return (flags & SELECTED_MASK) != 0;
	}

	protected void doSelected(boolean value) {
		// Deselection, not selection, runs the action.
		if (!value)
			doAction();
	}

	public final void setFloatable(final boolean val) {
		if (val != isFloatable()) {
			flags ^= FLOATABLE_MASK;
			doFloatable(val);
		}
	}

	public final boolean isFloatable() {
		return (flags & FLOATABLE_MASK) != 0;
	}
	
	protected void doFloatable(boolean value) {
	}

	public void doAction() {
		try {
			// Without an action, or when it ignores execution, a controllable component asks its
			// controller instead; failures are printed, not rethrown.
			if ((action == null) || action.isIgnoredExecution()) {
				if (isControllable())
					sendQueryForController();
			} else
				action.execute();
		} catch (Exception e) {
			System.err.println("Exception occurred during executing action");
			e.printStackTrace();
		}
	}

	protected void setControllerQueryable(final boolean b) {
		if (b) 
			flags |= CTRL_QUERYABLE_MASK;
		else 
			flags &= ~CTRL_QUERYABLE_MASK;
		updateEventMask();
	}

	protected boolean isControllable() {
		// hasModelLink runs before hasOutputLink because it sets the output-link bit on first use.
		return 
			(flags & CTRL_QUERYABLE_MASK) != 0 && 
			hasModelLink() && 
			hasOutputLink();
	}

	protected void sendQueryForController() {
		// Collects the model links controllable on the sheet, last first, and sends them with
		// their count to the viewer; the local array shadows the links field, and mlinks must
		// already exist, which isControllable ensures.
		final Vector buf = new Vector(mlinks.size());
		for (int i = mlinks.size() - 1 ; i >= 0 ; --i)
			if (DortavanEnv.isControllable(sheet, (DModelLink)mlinks.elementAt(i)))
				buf.addElement((DModelLink)mlinks.elementAt(i));
		final DModelLink[] links = new DModelLink[buf.size()];
		buf.copyInto(links);
		getViewer().sendQueryForController(this, links, links.length);
	}

	protected final Error createAbolishedError(String name) {
		return 
			new Error(
				"Do not use " + getClass().getName() + "#" + name + ".");
	}

	protected final Error createDeprecatedError(String name, String alt) {
		String c = getClass().getName();
		return 
			new Error(
				"Do not use " + c + "#" + name + " use " + c + "#" + alt + " instead.");
	}

	///	deprecated methods and/or fields

	///	substituted by isVariant()
	public final boolean hasVariable() { 
		return isVariant();
	}

	///	substituted by isPeriodic()
	protected final boolean isBlinkable() { 
		// Always throws; callers must use isPeriodic.
		throw createDeprecatedError("isBlinkable()", "isPeriodic()");
	}

	///	substituted by redraw()
	public final void selfValidate() { 
		redraw();
	}

	///	substituted by hasCoordinateSystem()
	protected final void isSelfLayout() { 
		throw createDeprecatedError("isSelfLayout()", "hasCoordinateSystem()");
	}

	///	substituted by setSelected(true)
	public final void select() { 
		setSelected(true);
	}

	///	substituted by setSelected(false)
	public final void deselect() { 
		setSelected(false);
	}

	///	substituted by flush(false)
	public final void flushAll() {
		flush(false);
	}

	///	substituted by flush(true)
	public final void flushAllForcedly() {
		flush(true);
	}

	///	implements java.lang.Object methods

    public String toString() {
		return new String(
			(new StringBuffer(getClass().getName()))
			.append('@')
			.append(Integer.toHexString(hashCode()))
			.append('[')
			.append(paramString())
			.append(']'));
    }

    protected String paramString() {
		final StringBuffer str = new StringBuffer();
		final String n = getName();
		// dbounds shows the last getDrawingBounds result and pbounds the last updateBounds result,
		// not freshly computed values.
		str.append("peer=").append(isDisplayable())
			.append(",sys-id=").append(systemId)
			.append(",name=").append((n != null) ? n : "")
			.append(",flags=0x").append(Integer.toHexString(flags))
			.append(",status=").append(status)
			.append(",lock=").append(lock);
		// A sheet does not list its own id.
		if (sheet != null && sheet != this)
			str.append(",sheet#=").append(sheet.getSheetID());
		str.append(",lbounds=[").append(lbounds.x).append(',').append(lbounds.y)
			.append(',').append(lbounds.width).append('x').append(lbounds.height)
			.append(']');
		str.append(",dbounds=[").append(dbounds.x).append(',').append(dbounds.y)
			.append(',').append(dbounds.width).append('x').append(dbounds.height)
			.append(']');
		str.append(",pbounds=[").append(pbounds.x).append(',').append(pbounds.y)
			.append(',').append(pbounds.width).append('x').append(pbounds.height)
			.append(']');
		return new String(str);
    }
}
