/*
 * Hosts one drawing sheet at a time inside a scrollable Swing panel: sheets arrive from local or
 * network .ghj archives, from .gha text read by a GHALoader thread, or as instances of a named
 * class, and every path ends in setViewPort. setViewPort closes the previous sheet and its server
 * session, installs and scales the new sheet, stores fresh loads in the sheet cache, positions the
 * viewport and opens a new session through the service agent. The loading_mode, currentFilename,
 * currentSheetName and cashAlive fields, shared by the open, reload, resource-change and
 * previous/next methods, decide how a sheet is fetched again. Value sends and controller queries
 * go through the session, and controller events release the component locks a query takes.
 */
package dortavan.app;

import dortavan.applet.DortavanApplet;
import dortavan.beans.Containable;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetCasher;
import dortavan.beans.DSheetCmd;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSymbol;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.bridge.GHALoader;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DortavanObjectInputStream;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.GIFEncoder;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.swing.JPanel;
import javax.swing.JViewport;

/**
 * Viewer implementation whose only child is the current sheet; the null layout lets
 * sheetLocationControl place that sheet by hand.
 */
public class DViewer extends JPanel implements Viewer {
  //===========================================================================
  // private members

  private float scale = 1f;
  /**
   * While true, the next setViewPort call stores its sheet in the cache under forCashFilename and
   * leaves the display untouched.
   */
  private boolean forCash = false;
  private String forCashFilename;
	private String title;
  /**
   * Sheet cache keyed by file name or URL string; it is consulted only when cashAlive is true.
   */
  private DSheetCasher cash;
  private boolean cashAlive;
  /**
   * Null when the sheet came from a class, which tells reloadSheet and changeResources to reopen
   * it with openSheetClass.
   */
  private String currentFilename;
  private String currentSheetName;
  /**
   * Display name: the file or URL string, or the class name plus ".class"; outputGIF derives its
   * output name from it.
   */
  private String currentName;
  private DSheet currentSheet;
  private String currentDirectory;
  private URL currentContext;
  // 1: local files, 2: network
  private int loading_mode;
  private DViewerFrame subViewer;
	private DServiceAgent serviceAgent;
  private String currentResource = "ForKanagawa" ;
  /**
   * Server session for the current sheet, defined at the end of setViewPort and dropped by
   * closeSession.
   */
  private DClientSession session;
  public static Color background = Color.black;
  private ControlViewer cviewer;
	private boolean changingScale = false;
  protected Vector pointers = new Vector<>();
  protected DComponent singletonPointer;

  //===========================================================================
  // public methods

  public DViewer() {
    super();
    setSize(1280, 1024);
    setBackground(Color.blue);
    setLayout(null);

    cash = new DSheetCasher();

    setScale(1.0f);
  }

	public void setServiceAgent(DServiceAgent serviceAgent) {
		this.serviceAgent = serviceAgent;
	}

	public DServiceAgent getServiceAgent() {
		return serviceAgent;
	}

  public float getScale() {
		return scale;
  }

  /**
   * Does nothing when v equals the current scale, so a repeated value never triggers another
   * layout.
   */
  public void setScale(float v) {
    if (v != scale) {
      scale = v;
			setCurrentSheetScale(v);
    }
  }

	/**
	 * Example of the fit case: parent 1000x800 with left inset 10 and top inset 20, sheet 490x760
	 * gives xs = 980/490 = 2.0 and ys = 760/760 = 1.0, so the sheet is drawn at 1.0, the smaller
	 * factor, so that it fits both ways.
	 */
	private void setCurrentSheetScale(float s) {
		if (currentSheet != null) {
			// The parent is used even for positive scales (doLayout below), so a sheet must not be
			// installed before this panel is added to a container.
			Container parent = getParent();
			if (s < 0.0f) {
				Dimension d = parent.getSize();
				Insets    i = parent.getInsets();
				float xs = (float)(d.width - (i.left << 1)) / currentSheet.getWidth();
				float ys = (float)(d.height - (i.top << 1)) / currentSheet.getHeight();
				s = Math.min(xs, ys);
			}
			currentSheet.setScale(s, s);
			parent.doLayout();
		}
	}

  public void setCurrentFilename(String f) {
    currentFilename = f;
  }

  public DSheet getCurrentSheet() {
    return currentSheet;
  }

  /**
   * Re-applies the stored scale, so a newly set sheet is drawn at the viewer's zoom at once.
   */
  public void setCurrentSheet(DSheet s) {
    currentSheet = s;
		setCurrentSheetScale(scale);
  }

  public void setCurrentSheetName(String f) {
    currentSheetName = f;
  }


  /**
   * Switching the base also switches loading_mode, so later relative opens and reloads read from
   * the local file system.
   */
  public void setCurrentDirectory(String dir) {
    currentDirectory = dir;
    loading_mode = 1;
	}

  /**
   * Network counterpart of setCurrentDirectory; sets loading_mode to 2.
   */
  public void setCurrentContext(URL ctx) {
    currentContext = ctx;
    loading_mode = 2;
  }

  public void setCashAlive(boolean b) {
    cashAlive = b;
  }

  public boolean isCashAlive() {
    return cashAlive;
  }

  public void openSheet(String f) {
    switch (loading_mode) {
      case 1:
        if (currentDirectory == null)
          DMsg.warn(true, "Directory not specified when openning a sheet with " + f);
        else
          DMsg.warn(true, currentDirectory);
        openSheet(new File(currentDirectory, f));
        break;
      case 2:
        if (currentContext == null)
          DMsg.warn(true, "Context not specified when openning a sheet with " + f);
        else
          DMsg.warn(true, currentContext.toString());
        try {
          URL url = new URL(currentContext, f);
          openSheet(url);
        } catch (MalformedURLException e) {
        }
        break;
    }
  }

	public boolean openSheetClass(String className) {
		return openSheetClass(className, scale);
	}

  /**
   * Opens a sheet by instantiating the named class with its no-argument constructor; mode 2 keeps
   * it out of the cache and currentFilename is cleared to mark it as class-backed.
   */
  public boolean openSheetClass(String className, float theScale) {
    boolean ok = true;

    currentName = className + ".class";
    setCurrentFilename(null);

    try {
      DSheet sheet = (DSheet)Class.forName(className).newInstance();
			setViewPort(sheet, 2, theScale);
    }
    catch (Exception e) {
      DMsg.fwarn(true, "DViewer", "openSheetClass", new String[] {className}, e);
      ok = false;
    }

    // Set after the attempt, so the name is recorded even when instantiation failed and ok is
    // false.
    setCurrentSheetName(className);

    return ok;
  }

  public void openSheet(File file) {

    // Cleared so a file-backed sheet is never taken for a class-backed one.
    setCurrentSheetName(null);

    currentName = file.toString();
    setCurrentFilename(file.toString());
    setCurrentDirectory(file.getParent());

    // A cache hit is shown in mode 1, which keeps it from being stored in the cache again.
    if (cashAlive) {
      DSheet sheet = (DSheet)cash.get(currentFilename);
      if (sheet != null) {
        setViewPort(sheet, 1);
        return;
      }
    }

    if (currentFilename.endsWith(".ghj") || currentFilename.endsWith(".GHJ"))
      openZIP(file);
    else if (currentFilename.endsWith(".gha") || currentFilename.endsWith(".GHA")) {
      // The loader thread is started but not joined, so this method returns before the sheet is
      // loaded.
      try {
        Thread t = new GHALoader(new FileReader(file), this);
        t.start();
      } catch (FileNotFoundException e) {
      }
    }
    else
      DMsg.warn(true, "Can't open this file : " + currentFilename);
  }

  /**
   * The URL itself becomes the context, so later relative names resolve beside this file.
   */
  public void openSheet(URL url) {

    currentName = url.toString();
    setCurrentFilename(url.toString());
    setCurrentContext(url);

    if (cashAlive) {
      DSheet sheet = (DSheet)cash.get(currentFilename);
      if (sheet != null) {
        setViewPort(sheet, 1);
        return;
      }
    }

    if (currentFilename.endsWith(".ghj") || currentFilename.endsWith(".GHJ"))
      openZIP(url);
    else if (currentFilename.endsWith(".gha") || currentFilename.endsWith(".GHA")) {
      // Unlike the File variant, join waits for the loader thread to finish; any failure,
      // including an interrupt, is swallowed silently.
      try {
        InputStream s = url.openStream();
        Thread t = new GHALoader(new InputStreamReader(s), this);
        t.start();
        t.join();
      } catch (Exception e) {
      }
    }
    else
      DMsg.warn(true, "Can't open this file : " + currentFilename);
  }

  /**
   * Preloads a sheet into the cache without showing it; nothing happens unless cashAlive is true
   * or when the key is already cached.
   */
  public void openSheetForCash(URL url) {
    forCashFilename = url.toString();

    if (cashAlive) {
      if (cash.isSheet(forCashFilename)) return;

      if (forCashFilename.endsWith(".ghj") || forCashFilename.endsWith(".GHJ")) {
        // openZIP runs synchronously, so the flag is set only for the duration of this one load;
        // setViewPort also clears it once it consumes it.
        forCash = true;
        openZIP(url);
        forCash = false;
      }
      else if (forCashFilename.endsWith(".gha") || forCashFilename.endsWith(".GHA")) {
        // join keeps the flag set until the loader thread ends; it is cleared on the I/O and
        // interrupt paths too.
        forCash = true;
        try {
          InputStream s = url.openStream();
          Thread t = new GHALoader(new InputStreamReader(s), this);
          t.start();
          t.join();
          forCash = false;
        } catch (IOException | InterruptedException e) {
          forCash = false;
        }
      }
      else
        DMsg.warn(true, "Can't open this file : " + forCashFilename);
    }
  }

  /**
   * Redisplays the cached copy of currentFilename in mode 1; a cache miss leaves the view as it
   * is.
   */
  public void openCurrentSheet() {
    if(cashAlive) {
      DSheet sheet;

      if ((sheet = (DSheet)cash.get(currentFilename)) == null)
        return;

      setViewPort(sheet, 1);
    }
  }

  /**
   * Reads only the first zip entry and deserializes a single DSheet from it, the layout
   * serializeSheet writes; mode 0 lets setViewPort cache the freshly read sheet.
   */
  private void openZIP(File f) {
    DSheet sheet;

    try {
      ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
      zin.getNextEntry();

      // The stream is built with this viewer as an argument, so sheets read from it are created
      // with access to this viewer.
      ObjectInputStream in = new DortavanObjectInputStream(zin, this);
      sheet = (DSheet)in.readObject();
      in.close();

      setViewPort(sheet, 0);
    } catch(IOException e) {
      System.out.println("openZIP : " + e);
    } catch (ClassNotFoundException e) {
      System.out.println("openZIP : " + e);
    }
  }

  private void openZIP(URL u) {
    DSheet sheet;

    try {
      ZipInputStream zin = new ZipInputStream(u.openStream());
      zin.getNextEntry();

      ObjectInputStream in = new DortavanObjectInputStream(zin, this);
      sheet = (DSheet)in.readObject();
      in.close();

      setViewPort(sheet, 0);
    } catch(IOException e) {
      System.out.println("openZIP : " + e);
    } catch (ClassNotFoundException e) {
      System.out.println("openZIP : " + e);
    }
  }

  /**
   * Writes the current sheet as a zipped serialized object next to its .gha source, for example
   * /d/s.gha becomes /d/s.ghj; only .gha and .GHA names qualify.
   */
  public void serializeSheet() {
    if (currentFilename == null) {
      System.out.println("can not serialize :" + currentName);
      return;
    }
    StringBuffer buf = new StringBuffer(currentFilename);

    if (currentFilename.endsWith(".gha"))
      buf.setCharAt(currentFilename.lastIndexOf('a'), 'j');
    else if (currentFilename.endsWith(".GHA"))
      buf.setCharAt(currentFilename.lastIndexOf('A'), 'J');
    else {
      System.out.println("can not serialize :" + currentFilename);
      return;
    }

    if (currentSheet != null) {
      try {
        FileOutputStream f = new FileOutputStream(buf.toString());
        ZipOutputStream zout = new ZipOutputStream(f);
        // The entry is named by the full output path; openZIP ignores entry names and reads only
        // the first entry.
        zout.putNextEntry(new ZipEntry(buf.toString()));
        ObjectOutputStream out = new ObjectOutputStream(zout);
        out.writeObject(currentSheet);
        out.flush();
        out.close();
      } catch (IOException e) {
        System.out.println("DViewer.serializeSheet():" + e);
      }
    }
  }

	/**
	 * Forwards one attribute value over the current session; any exception is printed and reported
	 * as false.
	 */
	public boolean sendValue(int typeID, long instID, int attrID, Class valType, Object val) {
		
		try {
			serviceAgent.sendValue(session, typeID, instID, attrID, valType, val);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean sendValues
	(int observerID, int[] typeIDs, long[] instIDs, int[] attrIDs, Class[] valTypes, Object[] vals)
	{
		try {
			serviceAgent.sendValues(session, observerID, typeIDs, instIDs, attrIDs, valTypes, vals);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * The session is cleared even without a service agent, so later sends run with a null session.
	 */
	public void closeSession() {
		
		if (serviceAgent != null && session != null) {
			serviceAgent.removeSession(session);
		}

		session = null;
	}

	/**
	 * Order matters: the controller is hidden and the session dropped before the early return, so
	 * both happen even when no sheet is shown.
	 */
	public void closeSheet() {

		if (cviewer != null) cviewer.hideController();
		closeSession();
		if (getCurrentSheet() == null) return;
    setCurrentSheet(null);
    removeAll();
    repaint();
    // Requests collection so the discarded sheet's memory can be reclaimed before the next sheet
    // is built.
    System.gc();
	}

	/**
	 * Requires a session from an earlier setViewPort or changeSessionForced.
	 */
	public void restartSession() {

		session.open();
	}

	/**
	 * Only marks the sheet; changeSessionForced performs the switch at once.
	 */
	public void changeSession() {
		
		if (currentSheet != null) currentSheet.setChangeSession(true);
	}

	/**
	 * Drops the old session, clears the sheet's change mark and defines a fresh session for the
	 * same sheet.
	 */
	public void changeSessionForced() {
		
		closeSession();

		DSheet sheet = getCurrentSheet();

		if (serviceAgent != null && sheet != null) {
			sheet.setChangeSession(false);
			session = serviceAgent.defineSession(sheet);
		}
	}

	public void setViewPort(Component c, int mode) {
		setViewPort(c, mode, scale);
	}

  // mode 0: freshly loaded sheet that may be cashed
  public void setViewPort(Component c, int mode, float theScale) {
		int x, y;
    Container parent = getParent();
		DSheetCmd cmd = null;
		DSheet s;
		boolean scaleChanged = false;

		// The field is written directly so the DSheetCmd branch can tell whether the caller asked
		// for a new scale.
		if (theScale != scale) { scale = theScale; scaleChanged = true; }

		x = y = 0;
    try {
      // A DSheetCmd is not a sheet itself: it names a base sheet class by number and carries a
      // scale and origin, and its scale wins only when the caller's scale matched the current one.
      if (c instanceof DSheetCmd) {
				cmd = (DSheetCmd)c;
        s = (DSheet)Class.forName(DortavanEnv.getSheetClassName(cmd.getBaseSheetNumber())).newInstance();
				if (!scaleChanged) scale = cmd.getScale();
			}
      else
        s = (DSheet)c;
    }
    catch (Exception e) {
      DMsg.fwarn(true, "DViewer", "setViewPort", new String[] {}, e);
      return;
    }

		if (Debug.data) DMsg.info(true, s.getSheetName());

    // Preload path: the sheet is cached under forCashFilename and the shown sheet, session and
    // scale field stay untouched, apart from a new scale the caller passed.
    if (forCash) {
      cash.putNoCurrent (forCashFilename, s);
      forCash = false;
      return;
    }

		// Must run before setCurrentSheet, since closeSheet calls setCurrentSheet(null) and
		// removes all children.
		closeSheet();

		setCurrentSheet(s);

		if (cashAlive && mode == 0) {
      cash.put(currentFilename, (DSheet)currentSheet);
      if (Debug.data) DMsg.info(true, "Sheet cashed!");
    }

    add(s);

		// The origin is scaled into view coordinates, for example X0 200 at scale 1.5 gives x =
		// 300; other components scroll to (0, 0).
		if (parent instanceof JViewport) {
			if (c instanceof DSheetCmd) {
				x = (int)(cmd.getX0()*scale);
				y = (int)(cmd.getY0()*scale);
			}

			((JViewport)parent).setViewPosition(new Point(x, y));
		}

    repaint();
		// The applet is told which sheet or command opened and at what scale, if an applet
		// instance exists.
		if (DortavanApplet.THIS != null) {
			if (cmd == null) DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, s, scale));
			else             DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, cmd, scale));
		}
    // A new session per displayed sheet; closeSheet above has already released the old one.
    if (serviceAgent != null && getCurrentSheet() != null)
      session = serviceAgent.defineSession(getCurrentSheet());
  }

	public boolean sendInstallData(int serial) {

		try {
			serviceAgent.sendInstallData(session, serial);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Components are locked before the query is sent and unlocked here only on a protocol error;
	 * otherwise one of the failure or hidden controller events below unlocks them. No links, or a
	 * null first link, returns false without locking.
	 */
	public boolean sendQueryForController(DComponent cmpt, DModelLink[] ls, int dist) {

		try {
			if (ls != null && ls.length > 0 && ls[0] != null) {
				lockComponents();
				serviceAgent.sendQueryForController(this, cmpt, session, ls, dist);
				return true;
			}
		} catch (HGProtocolHandleException e) {
			unlockComponents();
		}

		return false;
	}

	/**
	 * Draws the sheet image at the page origin without scaling; end is called even when the job
	 * gives no graphics.
	 */
	public void printSheet(PrintJob pj) {

		Graphics pg = pj.getGraphics();

		if (pg != null) {
			pg.drawImage(getCurrentSheet().getImage(), 0, 0, null);
			pg.dispose();
		}

		pj.end();
	}


  //===========================================================================
  // events related methods

  public void controllerRequested(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
	}

  public void controllerShown(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
	}

	/**
	 * A null target clears the sheet's control target; with no sheet shown it does nothing.
	 */
	void setCtrlTargetToCurrentSheet(DComponent t) {
		
		DSheet s = getCurrentSheet();

		if (s != null) s.setCtrlTarget(t);
	}

  /**
   * This and the failure and timeout handlers below end a controller query, so each clears the
   * target and releases the locks sendQueryForController took.
   */
  public void controllerHidden(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  public void controllerFailed(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  public void controllerNotFound(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  public void controllerTimedOut(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  /**
   * Request and acquisition events only log; the components stay locked.
   */
  public void authorizationRequested(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
	}

  public void authorizationAcquired(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
	}

  public void authorizationFailed(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  public void authorizationRejected(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  public void authorizationTimedOut(ControlEvent e) {

    DComponent c = e.getTarget();

    if (Debug.control) DMsg.info(true, e.paramString() + ": tgt " + (c != null ? "!" : "=") + "= null");
    setCtrlTargetToCurrentSheet(null);
    unlockComponents();
  }

  public void rangeOver(Object value, Object lower, Object upper) {
    if (Debug.control) DMsg.info(true, "rangeOver!! value:" + value + ", lower:" + lower + ", upper:" + upper);
  }

  public void sendValueSuccess(int collectionID, long superCellNumber, int componentNumber,
                               Class type, Object value) {
    if (Debug.control) DMsg.info(true, "sendValueSuccess!! typeID:" + collectionID +
                                 ",instID:" + superCellNumber + ",attrID:" + componentNumber +
                                 ",type:" + type + ",val:" + value);
  }

  public void sendValueFail(int collectionID, long superCellNumber, int componentNumber,
                            Class type, Object value) {
    if (Debug.control) DMsg.info(true, "sendValueFail!! typeID:" + collectionID +
                                 ",instID:" + superCellNumber + ",attrID:" + componentNumber +
                                 ",type:" + type + ",val:" + value);
  }

  /**
   * Locks only the sheet's direct children that are DComponents; nested children are reached only
   * if the DComponent lock does so itself.
   */
  public void lockComponents() {
    DSheet sheet = getCurrentSheet();

    if (sheet == null) return;

    Component[] elems = sheet.getComponents();
    for (int i = 0; i < elems.length; i++)
      if (elems[i] instanceof DComponent)
        ((DComponent)elems[i]).lock();
  }

  public void unlockComponents() {
    DSheet sheet = getCurrentSheet();

    if (sheet == null) return;

    Component[] elems = sheet.getComponents();
    for (int i = 0; i < elems.length; i++)
      if (elems[i] instanceof DComponent)
        ((DComponent)elems[i]).unlock();
  }

	/**
	 * Returns null when no sheet is shown; otherwise the lookup is the sheet's.
	 */
	public DComponent getDComponent(int id) {
		DSheet s = getCurrentSheet();

		if (s == null) return null;

		return s.getDComponent(id);
	}

	public Vector getDComponents(int id) {
		DSheet s = getCurrentSheet();

		if (s == null) return null;

		return s.getDComponents(id);
	}

  //===========================================================================
  // awt related methods

  public void paintComponent(Graphics g) {
  }

  /**
   * Calls paint directly, and paint repaints the whole area itself.
   */
  public void update(Graphics g) {
    paint(g);
  }

  /**
   * Grid lines every 100 pixels while the position stays below the size: width 1280 gives 13
   * vertical lines at 0 to 1200, height 1024 gives 11 horizontal lines at 0 to 1000.
   */
  public void paint(Graphics g) {
    int x;
    int y;
    int w = getSize().width;
    int h = getSize().height;

    g.setColor(getBackground());
    g.fillRect(0, 0, w, h);

    g.setColor(Color.white);
    for (x = 0; x * 100 < w; x++)
      g.drawLine(x * 100, 0, x * 100, h);
    for (y = 0; y * 100 < h; y++)
      g.drawLine(0, y * 100, w, y * 100);

    // Children are drawn last so the sheet covers the grid.
    super.paint(g);
  }

  /**
   * Reports the size last set, so a scroll pane follows the size sheetLocationControl sets.
   */
  public Dimension getPreferredSize() {
    return getSize();
  }

  public Dimension getMinimumSize() {
    return new Dimension(100, 100);
  }

  //===========================================================================
  // name space related methods

  public void redrawComponent(Component c, Rectangle r) {
    System.out.println(c.toString() + ":REDRAW");
    repaint();
  }

  private void eraseComponent(Component c, boolean r) {
    System.out.println(c.toString() + ":ERASE");
  }

  public void moveComponent(Component arg, Point pos) {
    System.out.println(arg.toString() + ":MOVE");
  }

  /**
   * Makes the panel at least as large as the parent on each axis and centers the sheet: sheet
   * 800x600 in a 1000x500 parent gives a 1000x600 panel with the sheet at (100, 0).
   */
  public void sheetLocationControl() {

    if (currentSheet == null) return;

    int vW = getSize().width,
        vH = getSize().height,
        sW = currentSheet.getWidth(),
        sH = currentSheet.getHeight(),
        dW = getParent().getSize().width,
        dH = getParent().getSize().height,
        pW = sW > dW ? sW : dW,
        pH = sH > dH ? sH : dH,
        x  = pW > sW ? (pW - sW) / 2 : 0,
        y  = pH > sH ? (pH - sH) / 2 : 0;

    setSize(pW, pH);
    currentSheet.setLocation(x, y);
  }

  public void setControlViewer(ControlViewer v) {
    cviewer = v;
  }

  /**
   * The second element stays null and is passed through to the environment setup.
   */
  public void changeResources(String res) {
    changeResources(new String[] {res, null});
  }

  /**
   * Rejects a null, empty or blank first entry; afterwards the whole cache is cleared because
   * cached sheets were built with the old resources.
   */
  public void changeResources(String[] res) {

    if (res == null || res.length < 1 || res[0] == null || res[0].length() < 1) {
      System.out.println("You Must Select Item!!");
      return;
    }

    try {
      // A setup failure is only printed; the cache clear, reload and currentResource update still
      // run.
      DortavanEnv.initialize(res[0], res[1]);
    } catch (Exception e) {
      System.err.println("DViewer.changeResources()::" + e);
    }

    if (cashAlive) cash.clear();

    if (currentSheet != null) {
      // Symbols are refreshed before the sheet is closed, while its component tree is still
      // reachable.
      updatePrototype(currentSheet);
      closeSheet();

      // Reopened from the same kind of source it came from; with loading_mode 0 and a file name,
      // nothing is reopened.
      if (currentFilename == null) openSheetClass(currentSheetName);
      else switch (loading_mode) {
        case 1:
          openSheet(new File(currentFilename));
          break;
        case 2:
          try {
            openSheet(new URL(currentFilename));
          } catch (MalformedURLException e) {
          }
          break;
      }
    }

    // Updated even when no sheet was shown.
    currentResource = res[0];
  }

  public String getCurrentResource() {
    return currentResource;
  }

  public void reloadSheet() {

    // Only this file's entry is dropped, so the open below reads the source again instead of
    // reusing the cached copy.
    if (cashAlive) cash.clear(currentFilename);

    if (currentSheet != null) {
      closeSheet();

      if (currentFilename == null) openSheetClass(currentSheetName);
      else switch (loading_mode) {
        case 1:
        openSheet(new File(currentFilename));
        break;
        case 2:
        try {
          openSheet(new URL(currentFilename));
        } catch (MalformedURLException e) {
        }
        break;
      }
    }
    else {
      DPopupMessageBox.popupMessage("No Sheet Displaying Now!!");
      return;
    }
  }

  /**
   * Steps back through the cache; the key is read before the null check, and source fields are
   * restored so later reloads target the restored sheet.
   */
  public void preSheet() {

    if (cashAlive) {
      DSheet s = cash.getPreSheet();
      String f = cash.getKey(s);

      if (s != null) {

        setCurrentFilename(f);
        switch (loading_mode) {
          case 1:
          setCurrentDirectory(new File(f).getParent());
          break;
          case 2:
          try {
            setCurrentContext(new URL(f));
          } catch (MalformedURLException e) {
          }
          break;
        }
        // Mode 1 keeps the cached sheet from being stored again.
        setViewPort(s, 1);
      }
    }
  }

  /**
   * Mirror of preSheet stepping forward through the cache.
   */
  public void nextSheet() {

    if (cashAlive) {
      DSheet s = cash.getNextSheet();
      String f = cash.getKey(s);

      if (s != null) {

        setCurrentFilename(f);
        switch (loading_mode) {
          case 1:
          setCurrentDirectory(new File(f).getParent());
          break;
          case 2:
          try {
            setCurrentContext(new URL(f));
          } catch (MalformedURLException e) {
          }
          break;
        }
        setViewPort(s, 1);
      }
    }
  }

  /**
   * Gives the user a popup rather than clearing when caching is off.
   */
  public void cashClear() {

    if (cashAlive)
      cash.clear();
    else
      DPopupMessageBox.popupMessage("Cash Not Alive!!");
  }

  public int getCashSize() {
    return cash.getCashSize();
  }

  public void setCashSize(int size) {
    cash.setCashSize(size);
  }

  /**
   * Two full passes: every symbol in the tree checks its resources before any symbol rebuilds its
   * prototype.
   */
  public void updatePrototype(Containable target) {
    checkSymbol(target);
    reconstructPrototype(target);
  }

  /**
   * Descends into containers first; an element that is both Containable and DSymbol is treated
   * only as a container.
   */
  private void reconstructPrototype(Containable target) {
    DComponent[] elems = target.getKids();
    for (int i = 0; i < elems.length; i++) {
      if (elems[i] instanceof Containable) {
        reconstructPrototype((Containable)elems[i]);
      }
      else if (elems[i] instanceof DSymbol) {
        ((DSymbol)elems[i]).reconstructPrototype();
      }
    }
  }

  private void checkSymbol(Containable target) {
    DComponent[] elems = target.getKids();
    for (int i = 0; i < elems.length; i++) {
      if (elems[i] instanceof Containable) {
        checkSymbol((Containable)elems[i]);
      }
      else if (elems[i] instanceof DSymbol) {
        ((DSymbol)elems[i]).checkResourceChanged();
      }
    }
  }

  public void pointTo(DComponent p) {
  }

  /**
   * Writes the sheet image as GIF beside its source, for example d/s.gha or d/s.ghj becomes
   * d/s.gif and a class-backed sheet p.Sheet.class becomes p.Sheet.gif.
   */
  public void outputGIF() {
    StringBuffer buf;

    if (currentSheet == null) return;

    buf = new StringBuffer(currentName);
    if (currentName.endsWith(".gha")) {          // encoding lower case
      // The name ends in ".gha", so the last 'h' and last 'a' are the extension's own letters.
      buf.setCharAt(currentName.lastIndexOf('h'), 'i');
      buf.setCharAt(currentName.lastIndexOf('a'), 'f');
    }
    else if (currentName.endsWith(".GHA")) {     // encoding upper case
      buf.setCharAt(currentName.lastIndexOf('H'), 'I');
      buf.setCharAt(currentName.lastIndexOf('A'), 'F');
    }
    else if (currentName.endsWith(".ghj")) {
      buf.setCharAt(currentName.lastIndexOf('h'), 'i');
      buf.setCharAt(currentName.lastIndexOf('j'), 'f');
    }
    else if (currentName.endsWith(".GHJ")) {
      buf.setCharAt(currentName.lastIndexOf('H'), 'I');
      buf.setCharAt(currentName.lastIndexOf('J'), 'F');
    }
    else if (currentName.endsWith(".class")) {
      // The last dot precedes the class suffix, so package dots in the name stay.
      int i = currentName.lastIndexOf('.');
			buf = new StringBuffer(currentName.substring(0, i));
			buf.append(".gif");
    }
		else if (currentName.endsWith(".CLASS")) {
      int i = currentName.lastIndexOf('.');
			buf = new StringBuffer(currentName.substring(0, i));
			buf.append(".GIF");
		}
    else {
      System.out.println("can not encode :" + currentName);
      return;
    }

    // Encoder and I/O errors are printed only; no file may be written.
    Image picture = currentSheet.getImage();

    try {
      GIFEncoder encoder = new GIFEncoder(picture);
      OutputStream out =
          new BufferedOutputStream(new FileOutputStream(buf.toString()));
      encoder.write(out);
      out.close();
    }
    catch (AWTException exc) {
      System.err.println(exc);
    }
    catch (IOException exc) {
      System.err.println(exc);
    }
  }
}
