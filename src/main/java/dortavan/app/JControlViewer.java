/*
 * Shows controller sheets as cards and gates each one behind an optional authorization handshake,
 * reporting every stage to a chain of ControlListeners. showController gets the sheets by calling
 * a reflected newInstances(String) on the environment's controller class, and showControllerSheet
 * sizes them, records them in params and passes the first to doShowController. doShowController
 * either shows the sheet at once or sends an authorization query and value and starts authTimer,
 * leaving the key in waiting. authReceived or AuthTimeOutCaster then shows the waiting sheet or
 * removes all sheets and resets authLinks, params, shown and waiting. specReceived races
 * SpecTimeOutCaster in the same way for the spec string that leads to showController.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlEventMulticaster;
import dortavan.beans.ctrl.ControlListener;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.beans.ctrl.Controller;
import dortavan.beans.ctrl.ControllerModel;
import dortavan.event.DortavanEnv;
import dortavan.event.SystemStatusReporter;
import dortavan.graphics.DBorderStyle;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Timer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

/**
 * Card viewer that shows controller sheets and handles their authorization.
 */
public class JControlViewer extends JCardViewer implements ControlViewer {

    /** creator */
    protected Class creator;

    /** method */
    protected Method method;

    /** params */
    protected ParamChunk[] params;

    /** listener */
    protected ControlListener listener;

    /** viewer */
    protected Viewer viewer;

    /** target component */
    protected DComponent target;

    /**
     * Creates '<tt>JControlViewer</tt>'.
     *
     * @throws NoSuchMethodException
     */
    public JControlViewer() throws NoSuchMethodException {
        // getMethod finds only a public newInstances taking one String; if there is none,
        // NoSuchMethodException leaves the constructor and no viewer is created.
        creator = DortavanEnv.getControllerClass();
        method = creator.getMethod("newInstances", new Class[] {String.class});
        // The status probe is added first, so it stays in the chain and receives every control
        // event, whatever viewers are set later.
        addControlListener(SystemStatusReporter.getProbe());
    }

    /**
     * Sets graphics viewer.
     *
     * @param item item (<tt>null</tt> if graphics viewer is hidden)
     */
    public void setGraphicsViewer(Viewer item) {
        // The old viewer is removed before the field is replaced, so a replaced viewer stops
        // getting events; passing null just detaches the current one.
        if(viewer != null)
            removeControlListener(viewer);
        viewer = item;
        if(viewer != null)
            addControlListener(viewer);
    }

    /**
     * Adds control event listener (<tt>ControlEvent</tt>).
     *
     * @param item listener
     */
    public void addControlListener(ControlListener item) {
        // Null is ignored; listener stays null until the first add and afterwards holds one
        // multicaster that forwards to every added listener.
        if(item != null)
            listener = ControlEventMulticaster.add(listener, item);
    }

    /**
     * Removes control event listener (<tt>ControlEvent</tt>).
     *
     * @param item listener
     */
    public void removeControlListener(ControlListener item) {
        if(item != null)
            listener = ControlEventMulticaster.remove(listener, item);
    }

    /** shown */
    protected boolean shown;

    /**
     * Returns '<tt>true</tt>' if controller is not hidden. 
     * If controller is not shown or going to be hidden return '<tt>false</tt>'.
     *
     * @return '<tt>true</tt>' if controller is shown
     */
    public boolean isControllerShown() { return shown; }

    /**
     * Shows controller. 
     * This method is used when systemId is assigned to displayable component. 
     * 
     * @param systemId
     */
    public void showController(String systemId) {
        DSheet[] sheets;
        try {
            // The reflected call supplies the sheets; an exception thrown inside newInstances
            // arrives wrapped in InvocationTargetException.
            sheets = (DSheet[])method.invoke( 
                creator, new Object[] {systemId});
        } catch (InvocationTargetException e) {
            Throwable item = e.getTargetException();
            // An IllegalArgumentException from newInstances is printed briefly together with the
            // systemId; any other cause gets a full stack trace.
            if(item instanceof IllegalArgumentException)
                System.err.println(item + "\n" + systemId);
            else
                item.printStackTrace();

            // Failure is reported as controllerFailed and the method returns, so
            // showControllerSheet never runs without sheets.
            if(listener != null) {
                listener.controllerFailed
                    (new ControlEvent
                        (viewer, target, 1027));
            }
            return;
        } catch (Exception exception) {
            // Reflection errors and a ClassCastException when the result is not a DSheet[] end up
            // here and are reported the same way.
            exception.printStackTrace();
            if(listener != null) {
                listener.controllerFailed
                    (new ControlEvent
                        (viewer, target, 1027));
            }
            return;
        }
        showControllerSheet(sheets);
    }

    /**
     * Adds and shows controller sheet.
     *
     * @param sheets array of jcontroller sheet
     */
    public void showControllerSheet(DSheet[] sheets) {
        // The viewer must already sit in a container, since getParent is used at once. The size is
        // the parent's size less twice the left and top insets, e.g. 400x300 with left 5 and top
        // 10 gives 390x280.
        Container parent = getParent();
        Dimension size = parent.getSize();
        Insets parentInsets = parent.getInsets();
        size.width -= parentInsets.left*2;
        size.height -= parentInsets.top*2;
        setSize(size.width, size.height);
        parent.doLayout();

        // params is replaced by one ParamChunk per sheet, in the given order, which is the order
        // prev and next cycle through.
        params = new ParamChunk[sheets.length];
        for(int i=0; i < params.length; i++) {
            DSheet sheet = sheets[i];
            // Every sheet is placed at the origin and given the full computed size with no
            // margins, so all cards fill the same area.
            sheet.setX(0);
            sheet.setY(0);
            sheet.setWidth(size.width);
            sheet.setHeight(size.height);
            sheet.setGeometryPolicy(0);
            sheet.setBorder(-1);
            sheet.setBorderStyle(DBorderStyle.parseInt(8));
            sheet.setMarginWidth(0);
            sheet.setMarginHeight(0);
            // The value returned by addSheet is looked up with getParam, and that ParamChunk is
            // stored at the sheet's index.
            params[i] = getParam(addSheet(sheet, 3));
        }
        // sheets must hold at least one element, because params[0] is read here; only the first
        // sheet is requested for display.
        doShowController(params[0].key);
    }

    /**
     * Shows controller at <code>i -1</code>.
     */
    public void showPrevController() {
        // The index is -1 unless a listed sheet is current and visible in a window; with a single
        // sheet nothing changes.
        int index = getVisibleControllerIndex();
        if(index >= 0 && params.length > 1) {
            // Adding params.length keeps the index non-negative before the modulo: with 3 sheets
            // and index 0, (0-1+3)%3 = 2, so it wraps to the last sheet.
            doShowController(params[(index -1 +params.length)%params.length].key);
        }
    }

    /**
     * Shows controller at <code>i +1</code>.
     */
    public void showNextController() {
        int index = getVisibleControllerIndex();
        if(index >= 0 && params.length > 1) {
            // With 3 sheets and index 2, (2+1+3)%3 = 0, so it wraps to the first sheet.
            doShowController(params[(index +1 +params.length)%params.length].key);
        }
    }

    /**
     * Hides controller.
     */
    public void hideController() {
        // Nothing happens unless shown is true, which includes the time while an authorization
        // answer is still pending.
        if(shown) {
            // Stopping the timer keeps a pending authorization timeout from tearing down sheets
            // after they are hidden.
            if(authTimer != null && authTimer.isRunning())
                authTimer.stop();
            waiting = null;
            // The authorization of the sheet that is current right now is the one released.
            ControllerModel.Entry.Authorization auth =
                ((Controller)current.sheet).entry.authorization;
            if(auth != null) {
                // Writing Integer 0 to the output link undoes the Integer 1 that doShowController
                // sent to request authorization.
                if( sendValue
                    ( auth.output.typeID,
                      auth.output.instID,
                      auth.output.attrID,
                      Integer.class,
                      new Integer(0))) {
                    if(Debug.control)
                        DMsg.info(true, "released authorization: <" 
                            + auth.output.typeID + ", 0x" 
                            + Long.toHexString(auth.output.instID) + ", " 
                            + auth.output.attrID + ">");
		            }
                else {
                    System.err.println("sending authorization-release failed");
		            }
            }

            // With authLinks emptied, isValid returns false for every link.
            authLinks.removeAllElements();
            // Every other listed sheet is removed first, and the current sheet is removed last.
            for(int i=0; i < params.length; i++) {
                ParamChunk param = params[i];
                if(current.sheet != param.sheet)
                    removeSheet(param.key);
            }
            removeSheet(current.key);
            if(listener != null) {
                listener.controllerHidden
                    (new ControlEvent
                        (viewer, target, 1026));
            }
            // Dropping params makes getVisibleControllerIndex return -1, so prev and next stop
            // working until new sheets are shown.
            params = null;
            shown = false;
        }
    }

    /** authLinks */
    protected final Vector authLinks = new Vector();

    /**
     * Returns '<tt>true</tt>' if model link is authorized by parent controller.
     *
     * @param typeId typeId
     * @param instId instanceId
     * @param attrId attrId
     */
    public boolean isValid(int typeId, long instId, int attrId) {
        // This is a linear scan; a link matches only when type, instance and attribute ids are all
        // equal, and an empty vector gives false.
        for(int i=0, size = authLinks.size(); i < size; i++) {
            DModelLink value = (DModelLink)(authLinks.elementAt(i));
            if( typeId == value.getTypeId() &&
                instId == value.getInstanceId() &&
                attrId == value.getAttrId())
          return true;
        }
      return false;
    }

    /**
     * Fires event.
     *
     * @param item target component
     */
    public void fireControllerRequested(DComponent item) {
        // The event carries the given item as its target rather than the target field.
        if(listener != null) {
            listener.controllerRequested
                (new ControlEvent
                    (viewer, item, 1024));
        }
    }

    /**
     * Handles protocol error.
     */
    public void notifyProtocolError() {
    }

    /** Timer */
    protected Timer specTimer;

    /** specCaster */
    protected final SpecTimeOutCaster specCaster = new SpecTimeOutCaster();

    /**
     * Handles spec string.
     *
     * @param item item
     * @return '<tt>true</tt>' if the value was handled before the spec time out
     */
    protected boolean specReceived(Object item) {
        // Once SpecTimeOutCaster has set fired, every later spec is refused with false.
        if(!specCaster.fired) {
            if(item == null) {
                // A null spec ends the wait with controllerNotFound, but only while specTimer is
                // still running; otherwise it is accepted and ignored.
                if(specTimer != null && specTimer.isRunning()) {
                    specTimer.stop();

                    if(listener != null) {
                        listener.controllerNotFound
                            (new ControlEvent
                                (viewer, target, 1028));
                    }
                }
                return true;
            }
            else if(item instanceof String) {
                if(specTimer != null && specTimer.isRunning()) {
                    specTimer.stop();

                    String value = (String)item;
                    // The timer is stopped before showController so the timeout cannot fire while
                    // the sheets are being built.
                    showController(value);
                }
                return true;
            }
        }
        return false;
    }

    /** Timer */
    protected Timer authTimer;

    /** authCaster */
    protected final AuthTimeOutCaster authCaster = new AuthTimeOutCaster();

    /** replIn */
    protected int  replIn;

    /** useOut */
    protected boolean useOut;

    /** authIn */
    protected DModelLink authIn;

    /** authOut */
    protected DModelLink authOut;

    /** waiting */
    protected String   waiting;

    /**
     * Handles authority.
     *
     * @param item item
     */
    protected void authReceived(boolean item) {
        // Only an answer arriving while authTimer runs counts; a late one only clears waiting.
        if(authTimer != null && authTimer.isRunning()) {
            authTimer.stop();
            // A grant shows the sheet whose key is in waiting; a denial, or a grant with nothing
            // waiting, removes all sheets as a rejection.
            if(item && waiting != null) {
        		if(listener != null) {
                    listener.authorizationAcquired
                        (new ControlEvent
                            (viewer, target, 2049));
                }
                doDoShowController(waiting);
            }
            else {
                authLinks.removeAllElements();
                for(int i=0; i < params.length; i++)
                    removeSheet(params[i].key);
                params = null;
                shown = false;
                waiting = null;

                if(listener != null) {
                    listener.authorizationRejected
                        (new ControlEvent
                            (viewer, target, 2051));
                }
            }
        }

        // waiting is cleared on every path, so after the answer no request is pending.
        waiting = null;
    }

    /**
     * Shows controller sheet, requesting authorization first if the
     * controller requires it.
     *
     * @param systemId systemId
     */
    protected void doShowController(String systemId) {
        // Holding the AWT tree lock serializes this sheet and session setup with component layout.
        synchronized(getTreeLock()) {
            ParamChunk param = getParam(systemId);
            // An unknown key, or a sheet that is not a Controller, is ignored silently.
            if(param == null || ! (param.sheet instanceof Controller))
                return;

            ControllerModel.Entry.Authorization auth =
                ((Controller)param.sheet).entry.authorization;
            // The per-request authorization state is reset before this request fills it in.
            waiting = null;
            authIn = null;
            authOut = null;
            replIn = 0;
            useOut = false;
            // A controller without authorization is shown right away, with no network traffic.
            if(auth == null) {
                doDoShowController(param.key);
            }
            else {
                // A session is defined once per ParamChunk and reused on later requests for the
                // same sheet.
                if(param.session == null)
                    param.session = agent.defineSession(param.sheet);
			    // The input link is optional; when it is present, it is queried and also added to
			    // authLinks.
			    if(auth.input != null) {
				    authIn = new DModelLink
				        ( auth.input.typeID,
				          auth.input.instID,
				          auth.input.attrID);
				    authLinks.addElement(authIn);
				}
                authOut = new DModelLink
                    (auth.output.typeID, 
                     auth.output.instID, 
                     auth.output.attrID);
                authLinks.addElement(authOut);
                // useOut is true only when there is no input link; in that case no query is sent.
                useOut = authIn == null;
                boolean isSent = true;

                try {
                    if(! useOut)
                        agent.sendQuery
                            ( param.session, 
                              auth.input.typeID, 
                              auth.input.instID, 
                              auth.input.attrID);
                    // Writing Integer 1 to the output link requests authorization; flush sends the
                    // query and the value together.
                    agent.sendValue
                        ( param.session,
                          auth.output.typeID,
                          auth.output.instID,
                          auth.output.attrID,
                          Integer.class,
                          new Integer(1));
                    param.session.flush();
                } catch (HGProtocolHandleException e) {
                    System.err.println(e);
                    isSent = false;
                }

    	        // Only after a successful send are authorizationRequested fired, the timer started
    	        // and the key stored in waiting for authReceived.
    	        if(isSent) {
    	            if(Debug.control)
    	                DMsg.info(true, "requested authorization: " 
                            + (authIn != null ?
                                "in: <" + auth.input.typeID + ", 0x" 
                                    + Long.toHexString(auth.input.instID) + ", " 
                                    + auth.input.attrID + "> and <" : "")
    	                    + "out: <" + auth.output.typeID + ", 0x" 
                                + Long.toHexString(auth.output.instID) + ", " 
                                + auth.output.attrID + ">");
                    if(listener != null) {
                        listener.authorizationRequested
                            (new ControlEvent
                                (viewer, target, 2048));
                    }
                    // The one-shot timer is created on first use with the environment's timeout
                    // and is reused by later requests.
                    if(authTimer == null) {
                        authTimer = new Timer
                            (DortavanEnv.getAuthorizationTimeOut(), authCaster);
                        authTimer.setRepeats(false);
                    }
                    authTimer.start();
                    waiting = systemId;
                }
                else {
                    // A send failure removes all sheets in the same way as a rejection, but fires
                    // authorizationFailed instead.
                    authLinks.removeAllElements();
                    for(int i=0; i < params.length; i++)
                        removeSheet(params[i].key);
                    params = null;
                    shown = false;
                    waiting = null;
                    if(listener != null) {
                        listener.authorizationFailed
        			            (new ControlEvent
        			                ( viewer,
        			                  target,
        			                  2050));
                    }
                }
            }
        }
    }

    /**
     * Shows sheet.
     *
     * @param systemId systemId
     */
    protected void doDoShowController(String systemId) {
        // controllerShown fires only while shown is false, so switching cards with prev or next
        // does not repeat it.
        showSheet(systemId);
        if(! shown) {
            if(listener != null) {
                shown = true;
                listener.controllerShown
                    (new ControlEvent
                        (viewer, target, 1025));
            }
        }
    }

    /**
     * Dispatches timed-out event for jcontroller spec.
     */
    protected class SpecTimeOutCaster implements ActionListener {

        /**
         * Whether the timed-out event has been fired.
         */
        protected boolean fired;
        
        /**
         * Actions performed.
         *
         * @param item action event
         */
        public void actionPerformed(ActionEvent item) {
            // Setting fired makes specReceived refuse specs that arrive after the timeout.
            if(listener != null) {
                listener.controllerTimedOut
                    (new ControlEvent
                        (viewer, target, 1029));
                fired = true;
            }
        }
    }

    /**
     * Dispatches timed-out event for authority.
     */
    protected class AuthTimeOutCaster implements ActionListener {
    
        /**
         * Actions performed.
         *
         * @param item action event
         */
        public void actionPerformed(ActionEvent item) {
            // A timeout removes all sheets in the same way as a rejection, but fires
            // authorizationTimedOut.
            authLinks.removeAllElements();
            for(int i=0; i < params.length; i++)
                removeSheet(params[i].key);
            params = null;
            shown = false;
            waiting = null;
            if(listener != null) {
                listener.authorizationTimedOut
                    (new ControlEvent
                        (viewer, target, 2052));
            }
        }
    }

    /**
     * Returns visible controller index.
     *
     * @return [ 0..params.length) if controller of this instance is visible
     *         otherwise '-1'
     */
    protected int getVisibleControllerIndex() {
        // Without a current card, any params, or shown set, the result is -1 at once.
        if(current != null && params != null && shown) {
            for(int i=0; i < params.length; i++) {
                // Sheets are compared by identity, not by equals.
                if(current.sheet == params[i].sheet) {
                    Component item = this;
                    // Walking up the parents, i is returned only if each component up to a Window
                    // is visible; a hidden ancestor or no Window gives -1.
                    while(item != null && item.isVisible()) {
                        if(item instanceof Window)
                            return i;
                        item = item.getParent();
                    }
                }
            }
        }
        return -1;
    }
}
