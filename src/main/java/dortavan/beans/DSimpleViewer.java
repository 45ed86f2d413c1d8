/*
 * An AWT container that shows one DSheet at a time, scales it, and ties it to a server session
 * obtained from a DServiceAgent. Sheets arrive through openSheetClass or setViewPort. Both end in
 * doSetViewPort, which closes the old sheet and its session, installs and scales the new sheet,
 * pans a parent ScrollPane, and notifies the applet and one property listener. openSheetClass then
 * defines a fresh session for the new sheet. Value sends and controller queries go to the agent
 * with that session. During a controller query every DComponent on the sheet is locked, and the
 * adaptor chosen at construction decides, from the controller and authorization callbacks
 * forwarded to it, what gets unlocked again.
 */
package dortavan.beans;

import dortavan.applet.DortavanApplet;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.util.Vector;

public class DSimpleViewer extends Container implements Viewer {

    /**
     * Zoom factor for the sheet. A value below zero is kept here as a fit-to-parent flag, and only
     * the sheet receives the computed factor, so each later setCurrentSheet fits again.
     */
    private float           scale = 1.0f;
    private String          title;
    private DSheet          currentSheet;
    private DServiceAgent   serviceAgent;
    private String          currentResource = "ForMurano";
    public static Color     background = Color.black;
    /**
     * Session defined by the service agent for the current sheet. Value sends and controller
     * queries pass it along, and closeSheet and changeSessionForced replace or clear it.
     */
    private DClientSession  session;
    private DPropertyChangeListener listener;
    private int             flushInterval = 5;
    /**
     * Set once by the constructor. It stays null for any controller policy other than 0 or 1, and
     * then every forward to it is skipped.
     */
    private ControlListener ctrlListener;
    private ControlViewer   cviewer;
    /**
     * True when the caller supplied an explicit scale. doSetViewPort then keeps that scale instead
     * of taking the one carried by a DSheetCmd.
     */
    private boolean         settingScale = false;
    private String          currentSheetName;
    /**
     * Raised whenever the sheet scale changes and consumed by the next paint, which fills the
     * whole container first so that area no longer covered by a smaller sheet does not keep old
     * pixels.
     */
    private boolean         pleaseClear;


    /**
     * With a null layout the container does not arrange its children, so the sheet keeps the
     * bounds it sets itself. Policy 0 selects the switchable adaptor, 1 the methodical one, and
     * any other value none.
     */
    public DSimpleViewer(){
	super();
	enableEvents(AWTEvent.MOUSE_EVENT_MASK);
	setSize(1280, 1024);
	setBackground(Color.lightGray);
	setLayout(null);
        switch (DortavanEnv.getControllerPolicy()){
            case 0: 
                ctrlListener = new SwitchableControlAdaptor(); 
                break;
            case 1: 
                ctrlListener = new MethodicalControlAdaptor(); 
                break;
        }
    }


    public void setFlushInterval(int sec){
        flushInterval = sec;
    }


    /**
     * Holds a single listener: a second call replaces the first rather than adding to it.
     */
    public void addDPropertyChangeListener(DPropertyChangeListener l){
        listener = l;
    }


    public void setServiceAgent(DServiceAgent sa){
	serviceAgent = sa;
    }


    public DServiceAgent getServiceAgent(){
        return serviceAgent;
    }


    public void setSession(DClientSession s){
        session = s;
    }


    public float getScale(){
	return scale;
    }


    /**
     * Only a changed value reaches the sheet, so repeating the same factor causes no relayout and
     * no clear. A negative value requests fit-to-parent.
     */
    public void setScale(float s){
	if (s != scale){
            scale = s;
            setCurrentSheetScale(scale);
        }
    }


    /**
     * Does nothing without a sheet. For a negative factor with a parent present, the factor is
     * computed from the parent's size; otherwise the factor is applied as given. Afterwards a full
     * clear is requested and the parent is laid out again.
     */
    private void setCurrentSheetScale(float s){
        if (currentSheet != null){
            Container parent = getParent();
            /* when s is less than 0, it works as the flag of fit */
	    if (s < 0f && parent != null){
	        Dimension dim = parent.getSize();
                Insets    ins = parent.getInsets();
		// Each dimension subtracts its left or top inset twice plus a 4 pixel margin. Example: an
		// 820x620 parent with insets of 10 gives w 796 and h 596; a 1600x1200 sheet then gets
		// min(0.4975, 0.4967) = 0.4967, so the height decides.
		int w = dim.width - (ins.left << 1) - 4;  // 4 is margin
		int h = dim.height - (ins.top << 1) - 4;  // 4 is margin
                /* new scale */
                s = Math.min((float)w / currentSheet.getWidth(), (float)h / currentSheet.getHeight());
            }
            /* change the scale */
	    currentSheet.setScale(s, s);
            pleaseClear = true;
            /* redraw */
            if (parent != null) parent.doLayout();
        }
    }


    public DSheet getCurrentSheet(){
	return currentSheet;
    }


    /**
     * Passing null only clears the reference, because scaling is skipped when no sheet is set.
     */
    public void setCurrentSheet(DSheet s){
        currentSheet = s;
        setCurrentSheetScale(scale);
    }


    public void setCurrentSheetName(String name){
        currentSheetName = name;
    }


    /**
     * Uses the current scale but lets a scale carried by a DSheetCmd take over.
     */
    public boolean openSheetClass(String name){
        settingScale = false;
        return doOpenSheetClass(name, scale);
    }


    public boolean openSheetClass(String name, float scl){
        settingScale = true;
        return doOpenSheetClass(name, scl);
    }


    /**
     * Runs under the AWT tree lock and builds the sheet through its public no-argument
     * constructor. Any failure, including a class that is not a DSheet, is logged and returns
     * false with the displayed sheet unchanged.
     */
    protected boolean doOpenSheetClass(String name, float scl){
        synchronized (getTreeLock()){
            DSheet sheet;
            try {
                sheet = (DSheet)Class.forName(name).newInstance();
            }
            catch (Exception e){
                DMsg.fwarn(true, "DSimpleViewer", "openSheetClass", new String[]{name}, e);
                e.printStackTrace();
                return false;
            }
            setCurrentSheetName(name);
            doSetViewPort(sheet, 2, scl);
            // This must come after doSetViewPort, whose closeSheet call removes and nulls the
            // previous session. Without an agent the viewer is left with no session.
            if (serviceAgent != null && getCurrentSheet() != null)
                session = serviceAgent.defineSession(getCurrentSheet());
	    return true;
	}
    }


    /**
     * The field is always nulled, even when no session existed.
     */
    public void closeSession(){
        if (session != null) getServiceAgent().removeSession(session);
        session = null;
    }


    /**
     * Any exception, including the NullPointerException raised when no agent is set, is printed
     * and reported as false. True only means the agent call returned without throwing.
     */
    public boolean sendValue(int typeID, long instID, int attrID, Class valType, Object val){
        try {
            getServiceAgent().sendValue(session, typeID, instID, attrID, valType, val);
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * The parallel arrays go to the agent unchanged; their lengths are not compared here.
     */
    public boolean sendValues(int typeID, int[] index, long[] instID, int[] attrID, Class[] valType, Object[] val){
        try {
            getServiceAgent().sendValues(session, typeID, index, instID, attrID, valType, val);
        }
        catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public boolean sendInstallData(int uniqueID){
        try {
            getServiceAgent().sendInstallData(session, uniqueID);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * A null target clears the sheet's control target. Without a sheet nothing happens.
     */
    void setCtrlTargetToCurrentSheet(DComponent target){
        DSheet s = getCurrentSheet();
        if (s != null) s.setCtrlTarget(target);
    }


    /**
     * Returns false, without sending, when there are no links, the first link is null, or no agent
     * is set. All DComponents are locked before the query so nothing else on the sheet can be
     * operated while it is pending.
     */
    public boolean sendQueryForController(DComponent target, DModelLink[] links, int flags){
        if (links == null || links.length < 1 || links[0] == null) return false;

        DServiceAgent svcAgent = getServiceAgent();
        if (svcAgent == null)  return false;

        synchronized (getTreeLock()){
            /* send a query to the server for controller activation */
            lockComponents();
            try {
                svcAgent.sendQueryForController(this, target, session, links, flags);
            }
            catch (HGProtocolHandleException e){
                // A protocol failure releases the locks again at once. Other exceptions propagate
                // past this catch.
                unlockComponents();
                return false;
            }
            // The target is recorded only after a successful send. The locks stay until a later
            // controller callback reaches the adaptor.
            setCtrlTargetToCurrentSheet(target);

            return true;
        }
    }


    public void printSheet(PrintJob job){
        if (currentSheet != null) currentSheet.print(job);
    }


    /**
     * Requested and shown events leave the sheet's control target in place.
     */
    public void controllerRequested(ControlEvent evt){
        if (ctrlListener != null) ctrlListener.controllerRequested(evt);
    }


    public void controllerShown(ControlEvent evt){
        if (ctrlListener != null) ctrlListener.controllerShown(evt);
    }


    /**
     * Ending events clear the control target under the tree lock before forwarding. Failed,
     * not-found, timed-out and the three authorization failures follow the same order.
     */
    public void controllerHidden(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.controllerHidden(evt);
        }
    }


    public void controllerFailed(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.controllerFailed(evt);
        }
    }


    public void controllerNotFound(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.controllerNotFound(evt);
        }
    }


    public void controllerTimedOut(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.controllerTimedOut(evt);
        }
    }


    /**
     * Authorization requested and acquired are forwarded without clearing the target.
     */
    public void authorizationRequested(ControlEvent evt){
        if (ctrlListener != null) ctrlListener.authorizationRequested(evt);
    }


    public void authorizationAcquired(ControlEvent evt){
        if (ctrlListener != null) ctrlListener.authorizationAcquired(evt);
    }


    public void authorizationFailed(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.authorizationFailed(evt);
        }
    }


    public void authorizationRejected(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.authorizationRejected(evt);
        }
    }


    public void authorizationTimedOut(ControlEvent evt){
        synchronized (getTreeLock()){
            setCtrlTargetToCurrentSheet(null);
            if (ctrlListener != null) ctrlListener.authorizationTimedOut(evt);
        }
    }


    /**
     * Range and send-result notices are only forwarded; locks and target are untouched here.
     */
    public void rangeOver(Object val, Object min, Object max){
        if (ctrlListener != null) ctrlListener.rangeOver(val, min, max);
    }


    public void sendValueSuccess(int typeID, long instID, int attrID, Class type, Object value){
        if (ctrlListener != null) ctrlListener.sendValueSuccess(typeID, instID, attrID, type, value);
    }

    public void sendValueFail(int typeID, long instID, int attrID, Class type, Object value){
        if (ctrlListener != null) ctrlListener.sendValueFail(typeID, instID, attrID, type, value);
    }


    /* send lock command to every DComponent in the current sheet */
    public void lockComponents(){
        // Walks only the sheet's direct children, so DComponents nested inside other containers
        // are not locked. Other component types are skipped, and without a sheet nothing happens.
        DSheet sheet = getCurrentSheet();
        if (sheet != null){
            Component[] comps = sheet.getComponents();
            for (int i = 0; i < comps.length; i++){
                if (comps[i] instanceof DComponent) 
                    ((DComponent)comps[i]).lock();
            }
        }
    }


    /* send unlock command to every DComponent in the current sheet */
    public void unlockComponents(){
        // Mirrors lockComponents over the same direct children.
        DSheet sheet = getCurrentSheet();
        if (sheet != null){
            Component[] comps = sheet.getComponents();
            for (int i = 0; i < comps.length; i++){
                if (comps[i] instanceof DComponent) 
                    ((DComponent)comps[i]).unlock();
            }
        }
    }


    /**
     * The controller is hidden and the session closed even when no sheet is open. Only with a
     * sheet are it detached, removed, repainted, and reported to the applet and the listener as
     * sheetClosed carrying the old sheet.
     */
    public void closeSheet(){
        if (cviewer != null) cviewer.hideController();
        closeSession();
        /* check if there is a sheet to be closed */
        DSheet sheet = getCurrentSheet();
        if (sheet == null) return;
        /* close the current sheet and/or the current viewer */
        setCurrentSheet(null);
	removeAll();
	/* trigger the garbage collection to reclaim unnecessary memory space */
        repaint(); 
	System.gc();
        /* send sheet-closed event to the browser */
        if (DortavanApplet.THIS != null)
        DortavanApplet.THIS.sheetClosed(new DSheetEvent(this, sheet));
        /* send sheet-closed event to other listeners */
        if (listener != null) 
            listener.sheetClosed(new DSheetEvent(this, sheet));
    }


    /**
     * Requires a session; after closeSession the field is null and this call throws a
     * NullPointerException.
     */
    public void restartSession(){
        session.open();
    }

    
    /**
     * Only marks the sheet; the session itself is not touched.
     */
    public void changeSession(){
        if (currentSheet != null) currentSheet.setChangeSession(true);
    }


    /**
     * The old session is closed immediately. A new one is defined only when both an agent and a
     * sheet exist; otherwise the viewer stays without a session.
     */
    public void changeSessionForced(){
        closeSession();
        DSheet sheet = getCurrentSheet();
        if (serviceAgent != null && sheet != null){
            sheet.setChangeSession(false);
            session = serviceAgent.defineSession(sheet);
        }
    }


    /**
     * Keeps the current scale but lets a DSheetCmd's scale take over.
     */
    public void setViewPort(Component view, int pan){
        settingScale = false;
        doSetViewPort(view, pan, scale);
    }


    public void setViewPort(Component view, int pan, float scl){
        settingScale = true;
        doSetViewPort(view, pan, scl);
    }


    /**
     * The scale field is set before anything can fail, so an early return leaves the old sheet
     * shown while scale already holds the new value.
     */
    protected void doSetViewPort(Component view, int pan, float scl){
	Container    parent = getParent();
	DSheet       sheet;
        DSheetCmd    cmd;
        float        x, y;
        int          panX, panY;

        scale = scl;

	try {
	    if (view instanceof DSheetCmd){
                cmd = (DSheetCmd)view;
	        // A DSheetCmd names a base sheet number that DortavanEnv maps to a sheet class, which
	        // is then instantiated. Any other view must itself be a DSheet.
	        sheet = (DSheet)Class.forName(DortavanEnv.getSheetClassName(cmd.getBaseSheetNumber())).newInstance();
                if (!settingScale) scale = cmd.getScale();
            }
	    else {
                cmd = null;
		sheet = (DSheet)view;
	    }
        }
        catch (Exception e){
            DMsg.fwarn(true, "DViewer", "setViewPort", new String[]{}, e);
            return;
        }
	// The old sheet is closed only after the new one was built, so a failed view leaves it open.
	// Its sheetClosed event fires before the sheetOpened events below. setCurrentSheet scales the
	// new sheet before it is added.
	closeSheet();
        setCurrentSheet(sheet);
	add(sheet);

	// Laying out the ScrollPane first lets the scroll range match the new sheet before the
	// position, which ScrollPane clamps to that range, is set. Example: x0 400 and y0 300 at scale
	// 0.5 pan to 200,150; a plain sheet pans to 0,0.
	if (parent instanceof ScrollPane){
	    ((ScrollPane)parent).doLayout();
            panX = 0;
            panY = 0;
            if (view instanceof DSheetCmd){
                panX = (int)(cmd.getX0() * scale);
                panY = (int)(cmd.getY0() * scale);
            }
	    ((ScrollPane)parent).setScrollPosition(panX, panY);
	}

        // The event carries the DSheetCmd when one was given, otherwise the sheet, together with
        // the scale in effect.
        if (DortavanApplet.THIS != null){
            if (cmd == null)
	        DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, sheet, scale));
            else 
	        DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, cmd, scale));
        }
	if (listener != null) {
            if (cmd == null)
	        listener.sheetOpened(new DSheetEvent(this, sheet, scale));
            else
	        listener.sheetOpened(new DSheetEvent(this, cmd, scale));
        }
    }


    /**
     * Returns null when no sheet is open; otherwise the sheet performs the lookup.
     */
    public DComponent getDComponent(int uniqueID){
        DSheet sheet = getCurrentSheet();
        if (sheet == null) return null;
        else return sheet.getDComponent(uniqueID);
    }


    public Vector getDComponents(int dataTypeID){
        DSheet sheet = getCurrentSheet();
        if (sheet == null) return null;
        else return sheet.getDComponents(dataTypeID);
    }


    /**
     * Intentionally empty; all drawing happens in paint.
     */
    public void paintComponent(Graphics g){
    }


    /**
     * Skips AWT's default background fill so a repaint does not blank the sheet each time;
     * clearing happens only when paint sees pleaseClear.
     */
    public void update(Graphics g) { paint(g); }


    public void paint(Graphics g){
        if (pleaseClear){
	    // The fill covers the whole container. The flag is then dropped, so only one paint per
	    // scale change clears.
	    Dimension size = getSize();g.setColor(getBackground());
	    g.fillRect(0, 0, size.width, size.height);
            pleaseClear = false;
        }
	super.paint(g);
    }


    /**
     * Reports the current size, 1280x1024 unless resized, so a layout asking for the preferred
     * size keeps the viewer as it is.
     */
    public Dimension getPreferredSize(){
	return getSize();
    }


    public Dimension getMinimumSize(){
	return new Dimension(100, 100);
    }


    /**
     * The rectangle is ignored; the whole container is repainted after a trace line is printed.
     */
    public void redrawComponent(Component c, Rectangle rec){
        System.out.println(c.toString() + ":REDRAW");
        repaint();
    }


    private void eraseComponent(Component c, boolean flag){
        System.out.println(c.toString() + ":ERASE");
    }


    /**
     * Only prints a trace; the component is not moved here.
     */
    public void moveComponent(Component c, Point p){
        System.out.println(c.toString() + ":MOVE");
    }


    /**
     * closeSheet hides this viewer's controller before closing the session.
     */
    public void setControlViewer(ControlViewer v){
        cviewer = v;
    }


    /**
     * Unlocks every DComponent on hidden and on each failure or timeout. Shown changes nothing, so
     * the whole sheet stays locked from the query until the controller goes away.
     */
    class MethodicalControlAdaptor implements ControlListener {

        public MethodicalControlAdaptor(){
        }


        public void controllerRequested(ControlEvent evt){
            DComponent target = evt.getTarget();
            // With Debug.control on, the log ends in "tgt != null" or "tgt == null" depending on
            // whether the event names a target.
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerShown(ControlEvent evt){
        }


        /**
         * Hidden releases every lock, not only the target's.
         */
        public void controllerHidden(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerFailed(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerNotFound(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerTimedOut(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationRequested(ControlEvent evt){
            DComponent target = evt.getTarget();
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationAcquired(ControlEvent evt){
            DComponent target = evt.getTarget();
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationFailed(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationRejected(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationTimedOut(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void rangeOver(Object val, Object min, Object max){
            if (Debug.control)
            DMsg.info(true, "rangeOver!! value:" + val + ", lower:" + min + ", upper:" + max);
        }


        public void sendValueSuccess(int typeID, long instID, int attrID, Class type, Object value){
            if (Debug.control)
            DMsg.info(true, "sendValueSuccess!! typeID:" + typeID + ",instID:" + instID + ",attrID:" + attrID + ",type:" + type + ",val:" + value);
        }


        public void sendValueFail(int typeID, long instID, int attrID, Class type, Object value){
            if (Debug.control)
            DMsg.info(true, "sendValueFail!! typeID:" + typeID + ",instID:" + instID + ",attrID:" + attrID + ",type:" + type + ",val:" + value);
        }
    }


    /**
     * When the controller is shown, every lock is released and only the target is locked again, so
     * other components can be used while the controller is open. Hidden then frees just the
     * target.
     */
    class SwitchableControlAdaptor implements ControlListener {

        public SwitchableControlAdaptor(){
        }


        public void controllerRequested(ControlEvent evt){
            DComponent target = evt.getTarget();
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerShown(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                // Unlocking all before locking the target matters; the reverse order would release
                // the target too.
                unlockComponents();
                if (target != null) target.lock();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerHidden(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                // Only the target is unlocked, because the others were freed when the controller
                // was shown.
                if (target != null) target.unlock();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        /**
         * Failures release every lock, which also covers the lock-all still in force from
         * sendQueryForController.
         */
        public void controllerFailed(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerNotFound(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void controllerTimedOut(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationRequested(ControlEvent evt){
            DComponent target = evt.getTarget();
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationAcquired(ControlEvent evt){
            DComponent target = evt.getTarget();
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationFailed(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationRejected(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        public void authorizationTimedOut(ControlEvent evt){
            DComponent target = evt.getTarget();
            synchronized (getTreeLock()){
                unlockComponents();
            }
            if (Debug.control)
            DMsg.info(true, evt.paramString() + ": tgt " + (target != null ? "!" : "=") + "= null");
        }


        /**
         * Logging only; nothing changes state.
         */
        public void rangeOver(Object val, Object min, Object max){
            if (Debug.control)
            DMsg.info(true, "rangeOver!! value:" + val + ", lower:" + min + ", upper:" + max);
        }


        public void sendValueSuccess(int typeID, long instID, int attrID, Class type, Object value){
            if (Debug.control)
            DMsg.info(true, "sendValueSuccess!! typeID:" + typeID + ",instID:" + instID + ",attrID:" + attrID + ",type:" + type + ",val:" + value);
        }
    
    
        public void sendValueFail(int typeID, long instID, int attrID, Class type, Object value){
            if (Debug.control)
            DMsg.info(true, "sendValueFail!! typeID:" + typeID + ",instID:" + instID + ",attrID:" + attrID + ",type:" + type + ",val:" + value);
        }
    }
}
