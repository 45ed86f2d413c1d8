/*
 * Shows one DSheet at a time inside an AWT panel with no layout manager, keeping every added sheet
 * in an ordered list of ParamChunk entries and routing queries, values and controller requests for
 * the current sheet through a DServiceAgent. Each entry pairs a sheet with a numeric string key
 * and a client session, which is defined on the first send if it is still null. Showing a sheet
 * moves its entry to the front of the list and makes the sheet the panel's only child. Hiding the
 * current sheet moves its entry to the back and shows the new front entry, or empties the panel if
 * it was alone. sendQueryForController locks the current sheet's DComponents, and the controller
 * and authorization callbacks unlock them again.
 */
package dortavan.beans.ctrl;

import dortavan.applet.DortavanApplet;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetEvent;
import dortavan.beans.Viewer;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.PrintJob;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The class represents the base class of viewers for DSheets.
 */
public class CardViewer extends Panel implements Viewer {

	// system and application constants, attributes, methods ////////////////
	/**
	 * The constant defining the minimum width.
	 */
	public static final int MINIMUM_WIDTH = 100;
	/**
	 * The constant defining the minimum height.
	 */
	public static final int MINIMUM_HEIGHT = 100;
	/**
	 * The constant defining the default width.
	 */
	public static final int DEFAULT_WIDTH = 1280;
	/**
	 * The constant defining the default height.
	 */
	public static final int DEFAULT_HEIGHT = 1024;
	public static final Color DEFAULT_BG_COLOR = Color.lightGray;

	// inner classes ////////////////////////////////////////////////////////
	protected class ParamChunk {
		/**
		 * The key is the decimal string built by createParamKey and is unique among the entries in
		 * params; getParam finds an entry by it.
		 */
		protected final String key;
		protected final DSheet sheet;
		protected final int policy;
		/**
		 * Not final: it is null until the agent defines a session, and doCloseSession sets it back
		 * to null.
		 */
		protected DClientSession session;

		protected ParamChunk(String key, DSheet sheet, int policy, DClientSession session) {
			this.key = key;
			this.sheet = sheet;
			this.policy = policy;
			this.session = session;
		}
	}

	// attributes ///////////////////////////////////////////////////////////
	protected final Vector params = new Vector();
	/**
	 * The active entry. params is kept in display order: doShowSheet puts the shown entry first
	 * and doHideSheet sends the hidden one last. After addSheet or setViewPort this field is set
	 * even though the sheet is not yet a child of the panel; that only happens in doShowSheet.
	 */
	protected ParamChunk current;
	protected float scale = 1f;
	protected int interval = 5;
	protected DServiceAgent agent;
	protected DPropertyChangeListener listener;
	/**
	 * Set when a sheet is added or the last one is hidden; paint then fills the whole panel with
	 * the background colour once and clears the flag.
	 */
	protected boolean pleaseClear = false;
	/**
	 * Read by getPreferredSheetSize; null means fall back to the panel's current size.
	 */
	protected Dimension preferredSize;

	// constructor /////////////////////////////////////////////////////////
	public CardViewer() {
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setBackground(DEFAULT_BG_COLOR);
		setLayout(null);
	}

	public void setFlushInterval(int interval) {
		this.interval = interval;
	}

	public void addDPropertyChangeListener(DPropertyChangeListener listener) {
		this.listener = listener;
	}

	// implement abstract methods ////////////////////////////////////////
	public void setServiceAgent(DServiceAgent agent) {
		this.agent = agent;
	}

	public DServiceAgent getServiceAgent() {
		return agent;
	}

	public boolean sendQuery(int mode, long value, int info) {
		// Returns false when there is no agent or no current entry. Otherwise the session is
		// created on demand, and a HGProtocolHandleException from the agent is not rethrown but
		// also reported as false.
		if (agent == null || current == null) { return false; }

		if (current.session == null) {
			current.session = agent.defineSession(current.sheet);
		}

		try {
			agent.sendQuery(current.session, mode, value, info);
		} catch (HGProtocolHandleException f) {
			return false;
		}

		return true;
	}

	public void restartSession() {}

	public void changeSession() {}

	public void changeSessionForced() {}

	public boolean sendValue(int mode, long value, int info, Class klass, Object op) {
		if (agent == null || current == null) { return false; }

		if (current.session == null) {
			current.session = agent.defineSession(current.sheet);
		}

		try {
			agent.sendValue(current.session, mode, value, info, klass, op);
		} catch (HGProtocolHandleException f) {
			return false;
		}

		return true;
	}

	public boolean sendValues(int mode, int[] ids, long[] values, int[] infos, Class[] klasses, Object[] ops) {
		if (agent == null || current == null) { return false; }

		if (current.session == null) {
			current.session = agent.defineSession(current.sheet);
		}

		try {
			agent.sendValues(current.session, mode, ids, values, infos, klasses, ops);
		} catch (HGProtocolHandleException f) {
			return false;
		}

		return true;
	}

	public boolean sendInstallData(int mode) {
		if (agent == null || current == null) { return false; }

		if (current.session == null) {
			current.session = agent.defineSession(current.sheet);
		}

		try {
			agent.sendInstallData(current.session, mode);
		} catch (HGProtocolHandleException f) {
			return false;
		}

		return true;
	}

	public boolean sendQueryForController(DComponent target, DModelLink[] mlArray, int mode) {
		// Rejects a missing target, agent or current entry, and a model-link array that is empty
		// or whose first element is null.
		if (target == null || agent == null || mlArray == null || mlArray.length <= 0 || mlArray[0] == null || current == null) { return false; }

		if (current.session == null) {
			current.session = agent.defineSession(current.sheet);
		}

		// After a successful send the components stay locked. controllerShown, the failure,
		// not-found and timeout callbacks, and the authorization failure callbacks release them;
		// here they are released only when the send itself throws.
		lockComponents();

		try {
			agent.sendQueryForController(this, target, current.session, mlArray, mode);
		} catch (HGProtocolHandleException f) {
			unlockComponents();
			return false;
		}

		return true;
	}

	public void printSheet(PrintJob pj) {}

	// implement interface methods ///////////////////////////////////////
	// // implement ControlListener interface ////////////////////////////
	public void controllerRequested(ControlEvent evt) {}

	public void controllerShown(ControlEvent evt) {
		DComponent controller = evt.getTarget();
		// Every sheet component is unlocked first and only then is the shown controller locked, so
		// the controller ends up locked even if it is one of the sheet's children.
		unlockComponents();
		if (controller != null) {
			controller.lock();
		}
	}

	public void controllerHidden(ControlEvent evt) {
		DComponent controller = evt.getTarget();
		if (controller != null) {
			controller.unlock();
		}
	}

	public void controllerFailed(ControlEvent evt) {
		unlockComponents();
	}

	public void controllerNotFound(ControlEvent evt) {
		unlockComponents();
	}

	public void controllerTimedOut(ControlEvent evt) {
		unlockComponents();
	}

	// implement ControlListener interface ////////////////////////////
	public void authorizationRequested(ControlEvent evt) {}

	public void authorizationAcquired(ControlEvent evt) {}

	public void authorizationFailed(ControlEvent evt) {
		unlockComponents();
	}

	public void authorizationRejected(ControlEvent evt) {
		unlockComponents();
	}

	public void authorizationTimedOut(ControlEvent evt) {
		unlockComponents();
	}

	public void rangeOver(Object min, Object value, Object max) {}

	public void sendValueSuccess(int mode, long value, int info, Class klass, Object op) {}

	public void sendValueFail(int mode, long value, int info, Class klass, Object op) {}

	// reactions ///////////////////////////////////////////////////////
	public void lockComponents() {
		// Only direct children of the sheet that are DComponents are locked; nested components are
		// not visited.
		DSheet sheet = getCurrentSheet();
		if (sheet != null) {
			Component[] kids = sheet.getComponents();

			for (int i = 0; i < kids.length; i++) {
				if (kids[i] instanceof DComponent) {
					((DComponent) kids[i]).lock();
				}
			}
		}
	}

	public void unlockComponents() {
		DSheet sheet = getCurrentSheet();
		if (sheet != null) {
			Component[] kids = sheet.getComponents();

			for (int i = 0; i < kids.length; i++) {
				if (kids[i] instanceof DComponent) {
					((DComponent) kids[i]).unlock();
				}
			}
		}
	}

	public void setScale(float scale) {
		// A changed scale rebuilds the current sheet. closeSheet hides the entry and removes it
		// and its session, which may briefly show another sheet. The same sheet and policy are
		// then added under a fresh key, possibly a different one, and shown. Its session stays
		// null until the next send defines it.
		if (scale != this.scale) {
			this.scale = scale;
			if (current != null) {
				ParamChunk chunk = current;
				closeSheet();
				doAddSheet(chunk.sheet, chunk.policy);
				doShowSheet(current);
			}
		}
	}

	public float getScale() {
		return scale;
	}

	/**
	 * Ignores the sheet argument, so every sheet shares the viewer's scale.
	 */
	public float getScale(DSheet sheet) {
		return getScale();
	}

	public DSheet getCurrentSheet() {
		return current != null ? current.sheet : null;
	}

	public boolean openSheetClass(String className, float scale) {
		this.scale = scale;
		return openSheetClass(className);
	}

	public boolean openSheetClass(String className) {
		try {
			// Uses the class's public no-argument constructor. Any failure, including a class that
			// is not a DSheet, is logged and reported as false. Policy 2 is passed unchanged to
			// addSheet.
			DSheet sheet = (DSheet) Class.forName(className).newInstance();
			return addSheet(sheet, 2) != null;

		} catch (Exception e) {
			e.printStackTrace();
			DMsg.fwarn(true, getClass().getName(), "openSheetClass", new String[] { className }, e);
		}
		return false;
	}

	public void closeSession() {
		doCloseSession(current);
	}

	public void closeSheet() {
		doCloseSheet(current);
	}

	public void setViewPort(Component sheet, int policy, float scale) {
		this.scale = scale;
		setViewPort(sheet, policy);
	}

	public void setViewPort(Component sheet, int policy) {
		// The component must be a DSheet or the cast throws ClassCastException; no session is
		// defined and no key is returned.
		doAddSheet((DSheet) sheet, policy);
	}

	public String addSheet(DSheet sheet, int policy) {
		if (doAddSheet(sheet, policy)) {
			// Unlike setViewPort, this defines the session at once when an agent is present. The
			// sheet becomes current but is not displayed until showSheet is called with the
			// returned key.
			current.session = agent != null ? agent.defineSession(sheet) : null;
			return current.key;
		} else {
			return null;
		}
	}

	public void removeSheet(String key) {
		// An unknown key makes getParam return null, which each do-method ignores.
		doCloseSheet(getParam(key));
	}

	public void showSheet(String key) {
		doShowSheet(getParam(key));
	}

	public void hideSheet(String key) {
		doHideSheet(getParam(key));
	}

	public DComponent getDComponent(int id) {
		return current != null ? current.sheet.getDComponent(id) : null;
	}

	public Vector getDComponents(int id) {
		return current != null ? current.sheet.getDComponents(id) : null;
	}

	public void paintComponent(Graphics g) {}

	/**
	 * Calls paint directly instead of the inherited update, which clears the background first, so
	 * the panel is wiped only when pleaseClear asks for it.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	public void paint(Graphics g) {
		if (pleaseClear) {
			Dimension size = getSize();
			g.setColor(getBackground());
			g.fillRect(0, 0, size.width, size.height);
			pleaseClear = false;
		}
		super.paint(g);
	}

	public void setPreferredSheetSize(Dimension size) {
		this.preferredSize = size;
	}

	public Dimension getPreferredSheetSize() {
		return preferredSize != null ? preferredSize : getPreferredSize();
	}

	public Dimension getPreferredSize() {
		// Reports the current size as the preferred size, so a layout asking for it keeps the
		// panel as large as it is: 1280 by 1024 after construction.
		return getSize();
	}

	public Dimension getMinimumSize() {
		return new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
	}

	public void sheetLocationControl() {}

	// tool methods /////////////////////////////////////////////////////
	protected void doCloseSession(ParamChunk param) {
		if (agent != null && param != null) {
			// The session is handed to the agent even if it is null; the entry itself stays in
			// params.
			agent.removeSession(param.session);
			param.session = null;
		}
	}

	protected void doCloseSheet(ParamChunk param) {
		if (param != null) {
			// Hiding comes first because doHideSheet looks this entry up in params to pick the
			// next sheet and throws if it is missing; the removal follows.
			doHideSheet(param);
			doCloseSession(param);
			params.removeElement(param);
			System.gc();
		}
	}

	protected boolean doAddSheet(DSheet sheet, int policy) {
		if (sheet == null) return false;
		pleaseClear = true;
		// New entries go to the end of the list without a session; sheetLocationControl is an
		// empty public hook at this level.
		current = new ParamChunk(createParamKey(), sheet, policy, null);
		params.addElement(current);
		sheetLocationControl();
		return true;
	}

	protected void doShowSheet(ParamChunk param) {
		if (param != null) {
			// With one entry there is nothing to reorder; otherwise an entry absent from params
			// throws.
			if (params.size() > 1) {
				if (!params.removeElement(param)) throw new RuntimeException("no such element in param list (1): " + param.key);
				params.insertElementAt(param, 0);
			}

			// removeAll keeps the shown sheet as the panel's only child. The applet's static
			// instance, when set, and the single registered listener are both told that the sheet
			// opened.
			removeAll();
			current = param;
			add(current.sheet);
			current.sheet.setVisible(true);
			repaint();
			if (DortavanApplet.THIS != null) DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, current.sheet));
			if (listener != null) listener.sheetOpened(new DSheetEvent(this, current.sheet));
		}
	}

	protected void doHideSheet(ParamChunk param) {
		// Hiding a sheet other than the current one does nothing.
		if (param != null && param == current) {
			if (params.size() > 1) {
				// move to the last
				if (!params.removeElement(param)) throw new RuntimeException("no such element in param list (2): " + param.key);
				params.addElement(param);
			}

			// show next
			int num = params.size() - 1;
			if (num > 0) {
				int idx = params.indexOf(param);
				// The hidden entry was just moved last, so idx equals num and the front entry is
				// chosen. For example, with [A, B, C] and A current, A moves to give [B, C, A],
				// idx is 2, and B at index 0 is shown.
				idx = (num > idx) ? (idx + 1) : 0;
				ParamChunk next = (ParamChunk) params.elementAt(idx);
				doShowSheet(next);
			} else {
				// One entry or none was left, so the panel is emptied and marked for a full clear
				// on the next paint.
				removeAll();
				current = null;
				pleaseClear = true;
				repaint();
			}
		}
	}

	// returns the smallest non-negative number not yet used as a key
	protected String createParamKey() {
		// n entries can mark at most n of the n + 1 slots, so a free index is always found before
		// the throw. For example, keys 0 and 2 give a map of length 3 with slot 1 free, returning
		// "1". Keys beyond the map are skipped because they cannot be the smallest free value.
		boolean[] map = new boolean[params.size() + 1];
		for (int i = 0; i < map.length; i++) {
			map[i] = false;
		}

		Enumeration e = params.elements();
		while (e.hasMoreElements()) {
			int k = Integer.parseInt(((ParamChunk) e.nextElement()).key);
			if (0 <= k && k < map.length) map[k] = true;
		}

		for (int i = 0; i < map.length; i++) {
			if (!map[i]) return Integer.toString(i);
		}

		throw new RuntimeException("param list inconsistent.");
	}

	protected ParamChunk getParam(String key) {
		Enumeration e = params.elements();
		while (e.hasMoreElements()) {
			ParamChunk p = (ParamChunk) e.nextElement();
			// A null key matches nothing, since equalsIgnoreCase returns false for null.
			if (p.key.equalsIgnoreCase(key)) return p;
		}
		return null;
	}
}
