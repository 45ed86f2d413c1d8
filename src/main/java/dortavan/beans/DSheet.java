/*
 * Keeps a set of DComponent children and draws them through an off-screen, layered painter.
 * Children are split into a "still" group, drawn with the wallpaper or background into layer 1,
 * and a "variant" group, drawn with the control-target highlight into layer 0 over a copy of layer
 * 1. Damage reported by children collects in tbounds (object coordinates) and is repainted by
 * flush/redrawDamagedRegion. Redraw requests are transformed to device coordinates, gathered in
 * rbounds and passed to repaint, and paint then widens its clip by them. Shared drawing state is
 * guarded by the AWT tree lock, and printing waits on that lock until paint clears the printing
 * flag.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.graphics.DortavanGraphics2D;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.ImageUtil;
import dortavan.util.Tickable;
import dortavan.util.Ticker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Vector;

/**
 * It is the base class of drawing sheets.
 *
 * Graphical component(DComponent)s are added into the Sheet
 * as child components.
 *
 * @see Containable
 */
public class DSheet extends DComponent implements Containable, Tickable {
	/**
	 * Extra pixels added to both dimensions of the sheet's size when updateBounds resizes the
	 * viewer.
	 */
	protected int viewerMargin = 1;
	// property
	private String sheetName;
	private int sheetID;
	private String abbrev;
	private String picture;
	private String writerName;
	private String checkerName;
	private int createTime;
	private int modifiedTime;
	private String fileID;
	private int canShared;
	private String backgroundPicture;
	private int exposePolicy;
	private int updatePolicy;
	private int geometryPolicy;

	/** ファイル形式(初期設定ではpng) */
	private static String imageFormat = "png";

	/**
	 * Cached by getViewer and cleared by removeNotify; addNotify treats null as a first attach and
	 * runs the full initialization.
	 */
	private volatile Viewer viewer;
	
	private String wallpaperImageName;
	private Image wallpaperImage;

	private volatile boolean isChangeSession = false;

	/**
	 * Union of pending damage in sheet object coordinates; width/height of -1 mark it empty after
	 * redrawDamagedRegion consumes it.
	 */
	private final Rectangle tbounds = new Rectangle();
	/**
	 * Union of device-coordinate regions handed to repaint since the last paint; paint adds it to
	 * its clip, then marks it empty.
	 */
	private final Rectangle rbounds = new Rectangle();
	/**
	 * Members flagged periodic and, as a rectangle, the union of their drawing bounds; tick
	 * repaints that union.
	 */
	private final GroupUnion periodics = new GroupUnion();

	/**
	 * Passes on whether the sheet had already been painted before the paint that triggered the
	 * notification.
	 */
	private static final ListenerCommand CMD_PAINTED = new ListenerCommand() {
		void doCommand(DSheetListener l, boolean flag) {
			l.sheetPainted(flag);
		}
	};

	private static final ListenerCommand CMD_REDRAWN = new ListenerCommand() {
		void doCommand(DSheetListener l, boolean flag) {
			l.sheetRedrawn();
		}
	};

	//* Constructions, Initialization *//
	/**
	 * Constructs an empty sheet with a white background and no layout manager.
	 *
	 */
	public DSheet() {
		super();

		// No layout manager, so children keep the bounds they set themselves.
		setLayout(null);
		setBackground(Color.white);
		setForeground(Color.black);
		setControllerQueryable(false);
		// The sheet is its own sheet; removeNotify sets this again after detaching.
		setSheet(this);
	}

	//* Setting Properties of Sheet *//
	public void setSheetName(String sname) {
		sheetName = sname;
	}

	public String getSheetName() {
		return sheetName;
	}

	public void setSheetID(int sid) {
		sheetID = sid;
	}

	public int getSheetID() {
		return sheetID;
	}

	public void setAbbrev(String abbr) {
		abbrev = abbr;
	}

	public String getAbbrev() {
		return abbrev;
	}

	public void setPicture(String pict) {
		picture = pict;
	}

	public String getPicture() {
		return picture;
	}

	public void setWriterName(String wname) {
		writerName = wname;
	}

	public String getWriterName() {
		return writerName;
	}

	public void setCheckerName(String cname) {
		checkerName = cname;
	}

	public String getCheckerName() {
		return checkerName;
	}

	public void setCreateTime(int crtime) {
		createTime = crtime;
	}

	public int getCreateTime() {
		return createTime;
	}

	public void setModifiedTime(int mdtime) {
		modifiedTime = mdtime;
	}

	public int getModifiedTime() {
		return modifiedTime;
	}

	public void setFileID(String fname) {
		fileID = fname;
	}

	public String getFileID() {
		return fileID;
	}

	public void setCanShared(int cnshare) {
		canShared = cnshare;
	}

	public int getCanShared() {
		return canShared;
	}

	public void setBackgroundPicture(String bgpict) {
		// The literal "NULL_STRING" means no picture: the call returns and keeps the previous
		// wallpaper and backgroundPicture. A null argument throws NullPointerException here.
		if (bgpict.equals("NULL_STRING")) return;
		// Swaps the last ".bmp" for the current image format, e.g. "room.bmp" with format png
		// becomes "room.png"; names without ".bmp" are passed on unchanged.
		setWallpaperImageName(bgpict.lastIndexOf(".bmp") < 0 ? bgpict :
			bgpict.substring(0, bgpict.lastIndexOf(".bmp")).concat("." + imageFormat));
		backgroundPicture = bgpict;
	}

	public String getBackgroundPicture() {
		return backgroundPicture;
	}

	public void setKids(DComponent[] kids) {
		if (kids != null) {
			for (DComponent kid : kids){
				setKid(kid);
			}
		}
	}

	/**
	 * Returns null rather than an empty array when there are no children; the array copy throws
	 * ArrayStoreException if any child is not a DComponent.
	 */
	public DComponent[] getKids() {
		Component[] kids = getComponents();
		DComponent[] dkids;
		if (kids != null && kids.length > 0) {
			dkids = new DComponent[kids.length];
			System.arraycopy(kids, 0, dkids, 0, kids.length);
		} else {
			dkids = null;
		}
		return dkids;
	}

	public void setExposePolicy(int expol) {
		exposePolicy = expol;
	}

	public int getExposePolicy() {
		return exposePolicy;
	}

	public void setUpdatePolicy(int updatepol) {
		updatePolicy = updatepol;
	}

	public int getUpdatePolicy() {
		return updatePolicy;
	}

	public void setGeometryPolicy(int geopol) {
		geometryPolicy = geopol;
	}

	public int getGeometryPolicy() {
		return geometryPolicy;
	}

	//* Accessing Other Dortavan Components*//
	public Viewer getViewer() {
		// Uses the direct parent if it is a Viewer, otherwise asks a DComponent parent. Only a
		// non-null result stays cached, so a null result is looked up again on the next call.
		if (viewer == null) {
			Container parent = getParent();
		      viewer =
						 parent instanceof Viewer ? (Viewer) parent :
						 parent instanceof DComponent ? ((DComponent) parent).getViewer() : null;
		}
		return viewer;
	}

	public Image getImage() {
		return painter.getImage();
	}

	//* Scaling *//
	public void setScale(float scale) {
		setScale(scale, scale);
	}

	/**
	 * Non-positive or unchanged scales are ignored. Bounds are recomputed only when a viewer is
	 * attached; addNotify recomputes them on attach anyway.
	 */
	public void setScale(float scaleX, float scaleY) {
		if (
			scaleX > 0.0f && scaleY > 0.0f &&
			(scaleX != transform.getScaleX() ||
			scaleY != transform.getScaleY())) {
			synchronized (getTreeLock()) {
				transform.setScale(scaleX, scaleY);
				if (viewer != null) {
					updateBounds(null);
				}
			}
		}
	}

	/**
	 * ファイル形式を入力します。
	 * @param format ファイル形式
	 */
	public static void setImageFormat(String format){
		// Static, so it applies to every sheet, but only to images loaded after the call; existing
		// wallpapers are not reloaded.
		imageFormat = format;
	}	

	public void setWallpaperImageName(String name) {
		wallpaperImageName = name;
		// The image is loaded at once for this sheet with the current static format.
		setWallpaperImage(ImageUtil.createImage(this, wallpaperImageName, imageFormat));
	}
	
	public String getWallpaperImageName() {
		return wallpaperImageName;
	}
	
	public void setWallpaperImage(Image image) {
		wallpaperImage = image;
	}

	public void setChangeSession(boolean flag) {
		isChangeSession = flag;
	}

	public boolean isChangeSession() {
		return isChangeSession;
	}

	/**
	 * Polls for up to 30000 ms until the first paint has happened, then flushes the children under
	 * the tree lock. If the sheet is never painted in that time, it throws
	 * InitialPaintTimeoutException carrying the sheet ID.
	 */
	public void flush(boolean force) {
		long limit = System.currentTimeMillis() + 30000;
		do {
			if (painted){
				synchronized (getTreeLock()) {
					if (Debug.flush || Debug.session) {
						DMsg.info(true, "DSheet.flush");
					}
					// While this is set, redrawComponent calls made during the children's flush
					// only add to tbounds, so redrawDamagedRegion repaints all of that damage
					// once.
					flushing = true;
					super.flush(force);
					flushing = false;
					redrawDamagedRegion();
				}
				return;
			}
			Thread.currentThread().yield();
		} while ( System.currentTimeMillis() < limit);
		throw new InitialPaintTimeoutException("sheet #" + getSheetID() + " has not been painted too long time");
	}

	public void notifyBounded(DComponent kid, Rectangle damagedBounds) {
		synchronized (getTreeLock()) {
			// A direct child only needs its own bounds recomputed against the sheet transform,
			// plus the periodic union if it is periodic; a deeper descendant makes the whole sheet
			// recompute.
			if (kid.getParent() == this) {
				kid.updateBounds(transform);
				if (periodics.contains(kid)) {
					periodics.update();
				}
			} else {
				updateBounds(null);
			}
			doNotifyDamaged(kid, damagedBounds);
		}
	}

	public void notifyDamaged(DComponent kid, Rectangle damagedRegion) {
		synchronized (getTreeLock()) {
			doNotifyDamaged(kid, damagedRegion);
		}
	}

	/**
	 * Caller holds the tree lock. The first non-empty damage copies into tbounds and later ones
	 * are unioned, e.g. (0,0,10,10) then (20,5,5,5) gives (0,0,25,10).
	 */
	private void doNotifyDamaged(DComponent comp, Rectangle damaged) {
		if (!damaged.isEmpty()) {
			if (tbounds.isEmpty()) {
				tbounds.setBounds(damaged.x, damaged.y, damaged.width, damaged.height);
			} else {
				tbounds.add(damaged);
			}
		}
		// A component that became variant while still in the still group is moved to the variant
		// layer by re-dividing.
		if (comp.isVariant() && spainter.contains(comp)) {
			divideComponents();
		}
	}

	public void notifyPeriodic(DComponent kid, boolean periodic) {
		synchronized (getTreeLock()) {
			if (periodic) {
				periodics.add(kid);
				// Re-divides when the new periodic member currently sits in the still group.
				if (spainter.contains(kid)) {
					divideComponents();
				}
			} else {
				periodics.remove(kid);
			}
		}
	}

	//* Adding/Removing Notifications *//
	public void addNotify() {
		synchronized (getTreeLock()) {
			// initialize Sheet
			if (viewer == null) {
				viewer = getViewer();
				super.addNotify();

				Ticker.addTickable(this);
				updateBounds(null);
				divideComponents();
				updated = true;
				painted = false;
			} else {
				super.addNotify();
			}
		}
	}

	public void removeNotify() {
		synchronized (getTreeLock()) {
			super.removeNotify();
			// finalize Sheet
			Ticker.removeTickable(this);
			// Clearing the cached viewer makes the next addNotify run the first-attach
			// initialization again.
			viewer = null;
			setSheet(this);
		}
	}

	//* Drawing *//
	public void draw(DortavanGraphics g) {
		throw createAbolishedError("draw(DortavanGraphics)");
	}

	public void redraw() {
		Rectangle db = getDrawingBounds();
		// An empty drawing bounds means there is nothing to repaint.
		if (!db.isEmpty()) {
			redrawRegion(db);
		}
	}

	public final boolean isPrinting() {
		return printing;
	}

	public final boolean isPainted() {
		return painted;
	}

	/**
	 * The function that draw the specified component.
	 */
	public void redrawComponent(DComponent c) {
		synchronized (getTreeLock()) {
			if (c.isVariant() && spainter.contains(c)) {
				divideComponents();
			}
			Rectangle db = c.getDrawingBounds();
			if(!db.isEmpty()) {
				// During flush the damage is deferred to tbounds instead of repainting now.
				if (flushing) {
					doNotifyDamaged(c, db);
				} else {
					doRedrawRegion(db);
				}
			}
		}
	}

	/**
	 * The function that draw a region on a screen of a viewer
	 * what consists at the sheet. The region is defined by the rectangular
	 * <code>rect</code> indicated by the object coordinates of the sheet.
	 * <p>If you want to update the display when a certain region of the sheet
	 * is changed, you need to call this function.
	 */
	public void redrawRegion(Rectangle rect) {
		synchronized (getTreeLock()) {
			doRedrawRegion(rect);
		}
	}

	/**
	 * The function that draw damaged areas.
	 */
	public void redrawDamagedRegion() {
		synchronized (getTreeLock()) {
			doRedrawRegion(tbounds);
			// Marks tbounds empty so the next damage replaces it instead of being unioned with
			// already repainted space. An empty tbounds makes doRedrawRegion do nothing.
			tbounds.height = tbounds.width = -1;
		}
	}

	/**
	 * Runs only while showing. It flushes every periodic member and then repaints their union,
	 * passing the GroupUnion itself as the rectangle.
	 */
	public final void tick() {
		if (isShowing()) {
			synchronized (getTreeLock()) {
				if (periodics.size() > 0) {
					periodics.flush();
					doRedrawRegion(periodics);
				}
			}
		}
	}

	/**
	 * Caller holds the tree lock; null means the whole drawing bounds. Sets updated so the next
	 * paint rebuilds layer 0, and records the device rectangle in rbounds before asking AWT to
	 * repaint it.
	 */
	private final void doRedrawRegion(Rectangle rect){
		if (rect == null) {
			rect = getDrawingBounds();
		}

		if (!rect.isEmpty()) {
			Rectangle prect = new Rectangle();
			updated = true;
			transform.transformRect(prect, rect);
			if(rbounds.isEmpty()) {
				rbounds.setBounds(prect.x, prect.y, prect.width, prect.height);
			} else {
				rbounds.add(prect);
			}
			repaint(prect.x, prect.y, prect.width, prect.height);
		}
	}

	/**
	 * It is the printing method of sheet.
	 * This function prints this sheet to specified printjob.
	 * @param prn PrintJob to be printed on
	 */
	public void print(PrintJob prn) {
		if (null == getViewer()) {
			// Without a viewer, a temporary DummyViewer hosts the sheet for the print and closes
			// it afterwards.
			Viewer viewer = new DummyViewer();
			viewer.setViewPort(this, 2);
			doPrint(prn);
			viewer.closeSheet();
		} else {
			doPrint(prn);
		}
	}

	final protected void doPrint(PrintJob prn) {
		Graphics gr = prn.getGraphics();
		if (gr != null) {
			try {
				float scale;
				Dimension pdim = prn.getPageDimension();
				Rectangle vbounds = getOriginalBounds();
				DTransform ctform = new DTransform();
				// Uniform fit-to-page scale, e.g. page 612x792 and sheet bounds 1224x792 give
				// min(0.5, 1.0) = 0.5.
				scale =	Math.min((float) pdim.width / vbounds.width, (float) pdim.height / vbounds.height);
				ctform.setScale(scale, scale);
				doPrint(gr, ctform);
			} finally {
				gr.dispose();
			}
		}
	}

	/**
	 * Swaps in the print transform and recomputes bounds, then prints. It waits on the tree lock,
	 * which wait releases, until paint clears printing and notifies. It then restores the saved
	 * transform and bounds even if printing failed.
	 */
	final protected void doPrint(Graphics g, DTransform ctform) {
		DTransform oform = new DTransform(transform);
		Object lock = getTreeLock();
		synchronized (lock) {
			printing = true;
			try {
				// prepare drawing
				transform.copy(ctform);
				updateBounds(null);
				// actually print itself
				print(g);
				// wait until printed
				for ( ; printing ; ) {
					try {
						lock.wait();
					} catch (InterruptedException e) {
						//ignore
					}
				}
			} finally {
				printing = false;
				transform.copy(oform);
				updateBounds(null);
			}
		}
	}

	/**
	 * While printing, a fresh DirectPrinter draws straight to g. Otherwise the buffered painter is
	 * used only when showing, and nothing is drawn when not showing.
	 */
	public void paint(Graphics g) {
		LayeredPainter painter = isPrinting() ?
				new DirectPrinter() :
					isShowing() ?
							this.painter : null;
		if (painter != null) {
			synchronized (getTreeLock()) {
				// sheet状態のアップデート
				boolean prev_painted = painted;
				if (!painted) {
					// First paint after attach, resize or reorder rebuilds both working layers
					// without a clip.
					painter.paint(1, g, null);
					painted = true;
				} else {
					Rectangle clip = g.getClipBounds();
					if (!rbounds.isEmpty()) {
						clip.add(rbounds);
					}
					// Grows the clip one pixel on every side, e.g. (10,10,20,20) becomes
					// (9,9,22,22).
					clip.x--;
					clip.y--;
					clip.width += 2;
					clip.height += 2;
					rbounds.height = rbounds.width = -1;
	
					// When a redraw was requested, only layer 0 is rebuilt over the cached layer
					// 1; otherwise -1 only copies the composite image to the screen.
					if (updated) {
						painter.paint(0, g, clip);
						updated = false;
					} else {
						painter.paint(-1, g, clip);
					}
				}
				cmdPaintedCommand(prev_painted);
				// Clears the print flag and wakes a doPrint waiting on the tree lock.
				printing = false;
				getTreeLock().notify();
			}
		}
	}

	/** Notifies the listeners that the sheet has been painted. */
	protected void cmdPaintedCommand(boolean prev_painted) {
		CMD_PAINTED.command(listeners, prev_painted);
	}

	/**
	 * Layer 1 gets the wallpaper tiles or a background fill plus every still component, unclipped.
	 * Layer 0 gets the variants inside clip and the control-target frame. Other layer numbers draw
	 * nothing.
	 */
	protected void paintLayer(int layer, Graphics g, Rectangle clip) {
		switch (layer) {
		case 1:
			if (wallpaperImage != null) {
				ImageUtil.wallPaper(this, g, wallpaperImage);
			} else {
				Dimension dbounds = getSize();
				g.setColor(getBackground());
				g.fillRect(0, 0, dbounds.width, dbounds.height);
			}
			spainter.paint(g, null);
			break;
		case 0:
			vpainter.paint(g, clip);
			paintCtrlTarget(g);
			break;
		}
	}

	//* Managing Listeners of sheet *//

	/**
	 * Add a new listener on the sheet.
	 * @param listener New listener
	 */
	public void addDSheetListener(DSheetListener listener) {
		// Duplicates, judged by Vector.contains (equals), are ignored.
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	/**
	 * Remove a listener on the sheet.
	 * @param listener Gone listener
	 */
	public void removeDSheetListener(DSheetListener listener) {
		listeners.removeElement(listener);
	}

	//* Resizing and Coodinate Transformation*//
	protected DTransform createTransform() {
		return new DTransform();
	}

	protected DortavanGraphics createGraphics() {
		return new DortavanGraphics2D();
	}

	private void readObject(java.io.ObjectInputStream stream)
		throws java.io.IOException, ClassNotFoundException {
		stream.defaultReadObject();
		// painter and graphics are transient, so they are recreated after deserialization with the
		// same depth of 2 as the field initializer.
		painter = new LayeredPainter(2);
		painter.setSize(getWidth(), getHeight());
		graphics = createGraphics();
	}

	public void updateBounds(DTransform tform) {
		// Null, the sheet's own transform or an identity transform means the sheet transform
		// alone; otherwise a copy of it concatenated with tform.
		tform = tform == null || tform == transform || tform.isIdentity() ?
				transform : new DTransform(transform).concatenate(tform);
		super.updateBounds(tform);
		if (viewer != null) {
			Dimension dbounds = getSize();
			// E.g. a 400x300 sheet with margin 1 sizes the viewer to 401x301.
			viewer.setSize(dbounds.width +  viewerMargin, dbounds.height + viewerMargin);
		}
		// Children's bounds may have changed, so the periodic union is rebuilt.
		periodics.update();
	}

	protected boolean hasCoordinateSystem() {
		return true;
	}

	protected final void redrawPeriodicRegion() {
		throw createAbolishedError("redrawPeriodicRegion()");
	}

	public void move(int x, int y) {
		setX(x);
		setY(y);
		updateBounds(null);
	}

	/**
	 * Moves and resizes this component.
	 * The new location of the top-left corner as well as its size
	 * are specified by the arguments.
	 */
	public void reshape(int x, int y, int w, int h) {
		synchronized (getTreeLock()) {
			super.reshape( x, y, w, h);
			// Discards the painter's layers when the size changed; painted=false forces the next
			// paint to rebuild everything.
			painter.setSize(w, h);
			painted = false;
		}
	}

	//* Handling kids [DEPRECATED]*//
	public final void moveComponent(Component comp, Point pos) {
		throw createAbolishedError("moveComponent(Component, Point)");
	}

	public final void removeComponent(Component comp) {
		throw createAbolishedError("removeComponent(Component)");
	}

	public final void setFlushInterval(int interval) {
	}

	//* Managing children *//

	/**
	 * Adds the specified element to this Sheet container.
	 * @see Containable#setKid(DComponent)
	 */
	public void setKid(DComponent comp) {
		add(comp);
	}

	/**
	 * Removes the specified element from this Sheet container.
	 * @see Containable#deleteKid(Component)
	 */
	public void deleteKid(Component comp) {
		remove(comp);
	}

	/**
	 * Finds and returns the pointer of the children component whose user id
	 * equals to <code>uid</code>. <strong>If there are two or more
	 * children components which have same user id, it throws an exception
	 * <code>TooManyResultException</code>.</strong>
	 * @param uid Any user-id
	 * @return A pointer of the component which has the same user-id as
	 *  the argument. <code>null</code> if no element is found.
	 */
	public DComponent getDComponent(int uid) {
		// Scans from the last child to the first and throws TooManyResultException on a second
		// match. Every child must be a DComponent or the cast fails.
		int nbct = getComponentCount();
		DComponent candidate = null;
		while ( --nbct >= 0) {
			DComponent result = (DComponent) getComponent(nbct);
			if (result.getUserID() == uid) {
				if (candidate != null) {
					throw new TooManyResultException(
						"plural components have same user-id: " + uid);
				}
				candidate = result;
			}
		}
		return candidate;
	}

	/**
	 * Finds and returns a vector of pointers of the children component whose
	 * user id equals to <code>uid</code>. The order of component in this vector
	 * is not stable.
	 * @param uid Any user-id
	 * @return A vector of pointers of the components which have the same user-id as
	 *  the argument. A vector with size zero is returned if no element is found.
	 */
	public Vector getDComponents(int uid) {
		Vector result = new Vector();
		// Scanning from the last index down puts matches in reverse child order.
		for (int nbct = getComponentCount() - 1 ; nbct >= 0 ; --nbct) {
			DComponent comp = (DComponent) getComponent(nbct);
			if (comp.getUserID() == uid) {
				result.addElement(comp);
			}
		}
		return result;
	}

	//* Managing Layered/Managed Painters *//
	protected void divideComponents() {
		// Children are visited in index order, which is also paint order. A child with empty
		// drawing bounds joins neither group. A still child that overlaps an earlier variant is
		// moved to the variant group so it is repainted over it, e.g. A still, B variant, C still
		// overlapping B gives stills {A} and variants {B, C}.
		vpainter.clear();
		spainter.clear();

		int nbct = getComponentCount();
		for (int idx = 0 ; idx < nbct ; ++idx) {
			DComponent comp = (DComponent) getComponent(idx);
			Rectangle bounds = comp.getDrawingBounds();
			if (!bounds.isEmpty()) {
				if (comp.isVariant() || vpainter.intersects(bounds)) {
					vpainter.add(comp);
				} else {
					spainter.add(comp);
				}
			}
		}
	}

	public void juggleComponent(DComponent comp, int idx) {
		synchronized (getTreeLock()) {
			remove(comp);
			add(comp, idx);
			// The still/variant split depends on child order, so it is rebuilt and a full repaint
			// is forced.
			divideComponents();
			painted = false;
		}
	}

	public void setCtrlTarget(DComponent comp) {
		// Does nothing when target highlighting is turned off in DortavanEnv.
		if (!DortavanEnv.isTargetToBeHighlighted()) return;

		Rectangle bounds = new Rectangle();

		synchronized (getTreeLock()) {
			if (ctrlTarget != null) {
				Rectangle dbounds = ctrlTarget.getDrawingBounds();
				if (!dbounds.isEmpty()) {
					bounds.setBounds(dbounds);
				}
			}
			if (comp != null) {
				Rectangle dbounds = comp.getDrawingBounds();
				if(!dbounds.isEmpty()) {
					if(bounds.isEmpty()) {
						bounds.setBounds(dbounds);
					} else {
						bounds.add(dbounds);
					}
				}
			}
			ctrlTarget = comp;
			if (!bounds.isEmpty()) {
				// Repaints the union of the old and new target bounds plus the frame margin, e.g.
				// a highlight width of 4 gives 6 + 2 + 1 = 9 units on each side.
				int dspace = ctrlTargetWidth + DortavanEnv.getHighLightWidth() / 2 + 1;
				bounds.grow(dspace, dspace);
				doRedrawRegion(bounds);
			}
		}
	}

	/**
	 * Draws a solid frame ctrlTargetWidth units outside the target's bounds on a child Graphics,
	 * which is disposed in the finally block.
	 */
	private void paintCtrlTarget(Graphics g) {
		Graphics rg = g.create();
		try {
			Rectangle dbounds = ctrlTarget.getDrawingBounds();
			if(!dbounds.isEmpty()){
				Rectangle wbounds = new Rectangle(dbounds);
				// The static frame color is resolved from DortavanEnv on first use and then shared
				// by all sheets.
				if (frameColor == DColor.undef) {
					frameColor = DortavanEnv.getTargetHighlightColor();
				}
				graphics.set(rg, transform);
				graphics.setLinePen(
					frameColor,	DortavanEnv.getHighLightWidth(), DLineStyle.D_LINE_SOLID, null, null);
				wbounds.grow(ctrlTargetWidth, ctrlTargetWidth);
				graphics.drawRect(wbounds);
			}
		} catch (NullPointerException e) {
			// no control target to highlight
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rg.dispose();
		}
	}

	//* Checking internal status *//

	/**
	 * Returns the width of the sheet scaled by the current transform.
	 */
	public final int getScaledWidth(){
		// Width times the x scale, rounded by Dortavan.round, e.g. 200 at scale 1.5 gives 300.
		return Dortavan.round(transform.getScaleX() * getWidth());
	}

	public final int getScaledHeight(){
		return Dortavan.round(transform.getScaleY() * getHeight());
	}

	public int getRunningStatus()	{
		return painted ?
			10000 : 20000;
	}


	//* Creating strings for debug *//
	protected String paramString() {
		StringBuffer bf = new StringBuffer();
		bf.append(super.paramString());
		bf.append(",tbounds=[").
		append(tbounds.x).append(',').
		append(tbounds.y).append(',').
		append(tbounds.width).append('x').
		append(tbounds.height).append(']');
		bf.append(",rbounds=[").
		append(rbounds.x).append(',').
		append(rbounds.y).append(',').
		append(rbounds.width).append('x').
		append(rbounds.height).append(']');
		// Empty damage unions show as -1 sizes; IDs of 0 or less and "NULL_STRING" names are left
		// out.
		if (sheetID > 0) {
			bf.append(",sheet#=").append(sheetID);
		}
		if (sheetName != null && !"NULL_STRING".equals(sheetName)) {
			bf.append(",name=").append(sheetName);
		}
		if (abbrev != null && !"NULL_STRING".equals(abbrev)) {
			bf.append(",abbrev=").append(abbrev);
		}
		bf.append(",#variants=").append(vpainter.size()).
		append(",#stills=").append(spainter.size()).
		append(",periodics=[").append(periodics.paramString()).
		append("],scales=[").
		append(transform.getScaleX()).
		append(',').
		append(transform.getScaleY()).
		append(']');
		return new String(bf);
	}

	//* Inner Classes/Interfaces *//
	class DummyViewer extends DSimpleViewer {
	}

	/**
	 * Growable identity list starting at 32 slots and doubling when full, e.g. the 33rd add grows
	 * it to 64.
	 */
	class DComponentBuffer implements java.io.Serializable {
		int count;
		DComponent buffer[] = new DComponent[32];

		int size() {
			return count;
		}

		void clear() {
			count = 0;
		}

		void add(DComponent comp) {
			if (buffer.length < count + 1) {
				DComponent newbuf[] = new DComponent[buffer.length * 2];
				System.arraycopy(buffer, 0, newbuf, 0, count);
				buffer = newbuf;
			}
			buffer[count++] = comp;
		}

		/**
		 * Removes by identity. The last element is dropped by decrementing count; otherwise the
		 * tail is shifted left over each match.
		 */
		void remove(DComponent comp) {
			if (buffer[count - 1] == comp) {
				--count;
			} else {
				for (int idx = count - 2 ; idx >= 0 ; --idx) {
					if (buffer[idx] == comp) {
						System.arraycopy(buffer, idx + 1, buffer, idx, --count - idx);
					}
				}
			}
		}

		boolean contains(DComponent comp) {
			for (int nbct = count - 1 ; nbct >= 0 ; --nbct) {
				if (buffer[nbct] == comp) {
					return true;
				}
			}
			return false;
		}

	}

	/**
	 * The rectangle itself is the union of the members' drawing bounds. add grows it
	 * incrementally, while remove only marks it stale, and the next add, update or flush rebuilds
	 * it.
	 */
	class GroupUnion extends Rectangle {
		private final DComponentBuffer comps = new DComponentBuffer();
		private boolean removed;

		int size() {
			return comps.size();
		}

		boolean contains(DComponent comp) {
			return comps.contains(comp);
		}

		void add(DComponent comp) {
			if (removed) {
				update();
			}
			Rectangle dbounds = comp.getDrawingBounds();
			if (!dbounds.isEmpty()){
				if (isEmpty()) {
					super.setBounds(dbounds);
				} else {
					super.add(dbounds);
				}
			}
			comps.add(comp);
		}

		void remove(DComponent comp) {
			comps.remove(comp);
			removed = true;
		}

		/**
		 * Resets to empty, seeds from the last member with non-empty bounds, then unions the rest,
		 * e.g. (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
		 */
		void update() {
			DComponent buffer[] = comps.buffer;
			int count = comps.size();

			width = height = -1;
			if (count > 0) {
				int idx;
				// start from the last component with non-empty bounds
				for (idx = count - 1 ; idx >= 0 ;) {
					Rectangle dbounds = buffer[idx--].getDrawingBounds();
					if (!dbounds.isEmpty()) {
						super.setBounds(dbounds);
						break;
					}
				}
				// calculate bounds then
				for (; idx >= 0 ;	--idx) {
					Rectangle dbounds = buffer[idx].getDrawingBounds();
					if (!dbounds.isEmpty()) {
						super.add(dbounds);
					}
				}
			}
			removed = false;
		}

		void flush() {
			DComponent buffer[] = comps.buffer;
			int count = comps.size();

			if (removed) {
				update();
			}
			if (count > 0) {
				for (int idx = count - 1 ; idx >= 0 ; --idx) {
					// Forces a flush of each periodic member, last to first.
					buffer[idx].flush(true);
				}
			}
		}

		protected String paramString() {
			StringBuffer bf = new StringBuffer();

			bf.append("#comps=").append(size());
			if (removed) {
				bf.append(",removed");
			}
			bf.append(",bounds=[").
			append(x).append(',').
			append(y).append(',').
			append(width).append('x').
			append(height).append(']');
			return new String(bf);
		}
	}

	/**
	 * One layer's component list, painted in index order.
	 */
	class Painter extends DComponentBuffer {
		private final DTransform ctform = new DTransform();
		private final Rectangle pbounds = new Rectangle();

		Painter() {
			super();
		}

		boolean intersects(Rectangle region) {
			for (int idx = count - 1 ; idx >= 0 ; --idx) {
				Rectangle db = buffer[idx].getDrawingBounds();
				if (!db.isEmpty() && region.intersects(db)) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Saves the shared sheet transform and restores it after each component, so changes made
		 * through graphics during one paint do not reach the next. With a clip, only components
		 * whose device bounds miss it are skipped, and components with empty bounds are still
		 * painted. An exception is printed and painting continues.
		 */
		void paint(Graphics g, Rectangle clip) {
			if (count == 0) {
				return;
			}
			Color gbg = graphics.getGlobalBackground();
			Color bg = getBackground();
			ctform.copy(transform);
			for (int idx = 0 ; idx < count ; ++idx) {
				DComponent comp = buffer[idx];
				if (comp.isVisible()) {
					if (clip != null) {
						Rectangle db = comp.getDrawingBounds();
						if (!db.isEmpty()) {
							// proceed next only when item should be drawn
							transform.transformRect(pbounds, db);
							if (!clip.intersects(pbounds)) {
								continue;
							}
						}
					}
					Graphics rg = g.create();
					try {
						graphics.set(rg, transform);
						graphics.setGlobalBackground(bg);
						comp.paint(graphics);
					} catch (Exception ex) {
						System.err.println("Exception occurred during painting component.");
						ex.printStackTrace();
					}
					graphics.setGlobalBackground(gbg);
					rg.dispose();
					transform.copy(ctform);
				}
			}
		}
	}

	/**
	 * An off-screen image and its Graphics. draw blocks until the image is fully prepared, and the
	 * observer notifies on the image when ALLBITS arrives.
	 */
	protected class Layer {
		final Image image;

		final Graphics graphics;
		private final ImageObserver observer;

		Layer(Image image) {
			super();
			this.image = image;
			graphics = this.image.getGraphics();
			observer = new ImageObserver() {
				public boolean imageUpdate(Image image, int infoFlags, int x, int y, int width, int height) {
					if (image == Layer.this.image && (infoFlags & ImageObserver.ALLBITS) != 0) {
						synchronized (Layer.this.image) {
							Layer.this.image.notify();
						}
						return false;
					}
					return true;
				}
			};
		}

		public void draw(Graphics g, int xoff, int yoff) {
			if (!prepareImage(image, observer)) {
				synchronized (image) {
					// Rechecks readiness after each wake-up, since a notify can come before every
					// bit is ready.
					while (!prepareImage(image, null)) {
						try {
							image.wait();
						}	catch (InterruptedException e) {
							//ignore
						}
					}
				}
			}
			g.drawImage(image, xoff, yoff, null);
		}
	}

	/**
	 * Depth 0 with no layers: each paint re-divides the children, fills the background and calls
	 * paintLayer from max down to 0 straight onto the target Graphics, without a clip.
	 */
	protected class DirectPrinter extends LayeredPainter {
		public DirectPrinter() {
			super(0);
		}

		protected Layer createLayer() {
			return null;
		}

		public void paint(int max, Graphics g, Rectangle bounds) {
			divideComponents();
			Dimension size = getSize();
			setSize(size.width, size.height);
			g.setClip(toClipBounds(null));
			g.setColor(getBackground() );
			g.fillRect(0, 0, width, height);
			for ( ; max >= 0 ; --max) {
				paintLayer(max, g, null);
			}
			resized = false;
		}

		public Image getImage() {
			return null;
		}
	}

	/**
	 * layers[0..depth-1] are working layers and layers[depth] is the composite copied to the
	 * screen. With depth 2, layer 1 holds stills, layer 0 variants and layer 2 the composite.
	 */
	protected class LayeredPainter {
		protected int width = -1;
		protected int height = -1;
		protected final int depth;
		protected final Layer layers[];

		protected final Rectangle bounds = new Rectangle();
		protected boolean resized;

		public LayeredPainter(int layers) {
			this.depth = layers;
			this.layers = new Layer[layers + 1];
		}

		public void dispose() {
			// flush all layers
			for (int idx = 0 ; idx < layers.length ; ++idx) {
				Layer layer = layers[idx];
				if ( (layer != null) && (layer.image != null)) {
					layer.image.flush();
				}
				layers[idx] = null;
			}
		}

		/**
		 * max is the highest layer to rebuild, and -1 only copies the composite. After a resize
		 * every layer is recreated and all working layers are rebuilt unclipped.
		 */
		public void paint(int max, Graphics g, Rectangle bounds) {
 			if (resized) {
				for (int idx = depth ; idx >= 0 ; --idx) {
					layers[idx] = createLayer();
				}
				max = depth - 1;
				bounds = null;
			}
			try {
				if (max >= 0) {
					doPaint(max, bounds);
				}
				g.setClip(toClipBounds(bounds));
				layers[depth].draw(g, 0, 0);
			} finally {
				resized = false;
			}
		}

		public Image getImage() {
			return layers[depth].image;
		}

		/**
		 * Only a real size change drops the layers; new images are created lazily by the next
		 * paint.
		 */
		public void setSize(int width, int height) {
			if (width != this.width || height != this.height) {
				this.width = width;
				this.height = height;
				for (int idx = depth; idx >= 0 ; --idx) {
					Layer layer = layers[idx];
					if (layer != null && layer.image != null) {
						layer.image.flush();
					}
					layers[idx] = null;
				}
				bounds.setBounds(0, 0, width, height);
				resized = true;
			}
		}

		protected Layer createLayer() {
			return new Layer(createImage(width, height));
		}

		protected Rectangle toClipBounds(Rectangle clip) {
			return clip != null ? clip : bounds;
		}

		/**
		 * Rebuilds from layer max down to 0, each starting from a copy of the layer above, or a
		 * background fill for the top working layer, before its own content. Finally it copies
		 * layer 0 into the composite, e.g. max 0 gives layer 0 = layer 1 + variants.
		 */
		protected void doPaint(int max, Rectangle clip) {
			Layer backLayer =	(max + 1 < depth) ? layers[max + 1] : null;
			Rectangle bounds = toClipBounds(clip);
			while (max >= 0) {
				Graphics g = layers[max].graphics;
				g.setClip(bounds);
				if (backLayer != null) {
					backLayer.draw(g, 0, 0);
				} else {
					g.setColor(getBackground());
					g.fillRect(0, 0, width, height);
				}
				paintLayer(max, g, bounds);
				backLayer = layers[max];
				--max;
			}
			Graphics g = layers[depth].graphics;
			g.setClip(bounds);
			backLayer.draw(g, 0, 0);
		}
	}

	static abstract class ListenerCommand {
		void command(Vector l, boolean flag) {
			// The listener count is read once. An exception from one listener is printed and the
			// remaining listeners are still notified.
			for (int idx = 0, count = l.size() ; idx < count ; ++idx) {
				try {
					doCommand((DSheetListener) l.elementAt(idx), flag);
				} catch (Exception e) {
					System.err.println("Exception occurred during notifying listener");
					e.printStackTrace();
				}
			}
		}
		abstract void doCommand(DSheetListener l, boolean flag);
	}

	//* Inner Class for Error Handling *//
	public static class InitialPaintTimeoutException extends RuntimeException {
		public InitialPaintTimeoutException() {
			super();
		}
		public InitialPaintTimeoutException(String message) {
			super(message);
		}
	}

	//* VARIABLES *//
	protected transient LayeredPainter painter = new LayeredPainter(2);
	/**
	 * Variant group, drawn into layer 0.
	 */
	private final Painter vpainter = new Painter();
	/**
	 * Still group, drawn into layer 1.
	 */
	private final Painter spainter = new Painter();
	/**
	 * False until a full paint has been done; reset by addNotify, reshape and juggleComponent.
	 */
	protected volatile boolean painted = false;
	/**
	 * True when layer 0 must be rebuilt on the next paint.
	 */
	protected volatile boolean updated = true;
	protected volatile boolean flushing = false;
	/**
	 * Set by doPrint and cleared by paint, which also notifies the waiting printer.
	 */
	protected volatile boolean printing = false;
	protected final Vector listeners = new Vector();
	private static final int ctrlTargetWidth = 6;
	private static Color frameColor = DColor.undef;
	private volatile DComponent ctrlTarget = null;
	/**
	 * Sheet object-to-device transform, shared with painters and graphics; setScale and doPrint
	 * modify it in place.
	 */
	protected final DTransform transform = createTransform() ;
	protected transient DortavanGraphics graphics = createGraphics();
}
