/*
 * Shows one sheet at a time inside a null-layout panel, while keeping every opened sheet in an
 * ordered list of chunks. Each chunk holds its own numeric key, display policy and server session.
 * Sheets enter the list through doAddSheet, which only records the chunk and makes it current.
 * doShowSheet then puts that sheet into the panel and moves its chunk to the front, and
 * doHideSheet moves the chunk to the back and shows another one. The send methods forward requests
 * to the service agent for the current chunk, creating its session on first use, and controller
 * and authorization events lock and unlock the current sheet's components around a controller
 * request.
 */
package dortavan.app;

import dortavan.applet.DortavanApplet;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetEvent;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.HGProtocolHandleException;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.PrintJob;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

public class JCardViewer extends JPanel implements Viewer {
    // constants
    public static final int MINIMUM_WIDTH = 100;
    public static final int MINIMUM_HEIGHT = 100;
    public static final int DEFAULT_WIDTH = 1280 ;
    public static final int DEFAULT_HEIGHT = 1024;
    public static final Color DEFAULT_BG_COLOR = Color.lightGray;

    // fields
    protected final Vector params = new Vector();
    /**
     * The chunk whose sheet is current, or null when the panel is empty; while it is null the send
     * methods return false and the component lookups return null.
     */
    protected ParamChunk current;
    protected float scale = 1;
    protected int interval = 5;
    protected DServiceAgent agent;
    protected DPropertyChangeListener listener;
    /**
     * Set whenever a sheet is added or the panel empties, so the next paint fills the whole panel
     * with the background once before drawing the children.
     */
    protected boolean pleaseClear = false;

    // class 'ParamChunk'
    protected class ParamChunk {
        /**
         * Decimal index text produced by createParamKey and unique among the chunks in params;
         * getParam matches it ignoring case.
         */
        protected final String key;
        protected final DSheet sheet;
        protected final int policy;
        /**
         * Null until addSheet or a send method defines one through the agent; doCloseSession sets
         * it back to null.
         */
        protected DClientSession session;

        protected ParamChunk(String key, DSheet sheet, int policy,
                             DClientSession session) {
            this.key = key;
            this.sheet = sheet;
            this.policy = policy;
            this.session = session;
        }
    }

    // constructor
    public JCardViewer() {
        super() ;

        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setBackground(DEFAULT_BG_COLOR);
        // With no layout manager the sheet added in doShowSheet keeps its own bounds, and
        // getPreferredSize reports this fixed size.
        setLayout(null);
    }

    /**
     * モデル同期の際のフラッシュ間隔（秒）を設定する。
     *
     * @param interval 秒数
     */
    public void setFlushInterval(int interval) {
        this.interval = interval;
    }

    /**
     * DProperty にアクセスするインターフェースを登録する。
     */
    public void addDPropertyChangeListener(DPropertyChangeListener listener) {
        this.listener = listener;
    }

    /**
     * サーバ登録。
     */
    public void setServiceAgent(DServiceAgent receiver) {
        this.agent = receiver;
    }

    /**
     * 登録されたサーバを取得する。
     */
    public DServiceAgent getServiceAgent() {
        return agent;
    }

    /**
     * The session is defined lazily, so a sheet added without an agent or through setViewPort can
     * still send later; a protocol failure is reported only as false. sendValue, sendValues and
     * sendInstallData follow the same pattern.
     */
    public boolean sendQuery(int from_seat, long model_id, int op_kind) {
        if (agent == null || current == null)
            return false;
        if (current.session == null)
            current.session = agent.defineSession(current.sheet);
        try {
            agent.sendQuery(current.session, from_seat, model_id, op_kind);
            return true;
        } catch (HGProtocolHandleException e) {
            return false;
        }
    }

    public void restartSession() {}

    public void changeSession() {}

    public void changeSessionForced() {}

    public boolean sendValue(int from_seat, long model_id, int op_kind, Class type, Object value) {
        if (agent == null || current == null)
            return false;
        if (current.session == null)
            current.session = agent.defineSession(current.sheet);
        try {
            agent.sendValue(current.session, from_seat, model_id, op_kind, type, value);
            return true;
        } catch (HGProtocolHandleException e) {
            return false;
        }
    }

    public boolean sendValues(int from_seat, int[] op_kinds, long[] model_ids, int[] rowDims, Class[] types, Object[] values) {
        if (agent == null || current == null)
            return false;
        if (current.session == null)
            current.session = agent.defineSession(current.sheet);
        try {
            agent.sendValues(current.session, from_seat, op_kinds, model_ids, rowDims, types, values);
            return true;
        } catch (HGProtocolHandleException e) {
            return false;
        }
    }

    public boolean sendInstallData(int for_seat) {
        if (agent == null || current == null)
            return false;
        if (current.session == null)
            current.session = agent.defineSession(current.sheet);
        try {
            agent.sendInstallData(current.session, for_seat);
            return true;
        } catch (HGProtocolHandleException e) {
            return false;
        }
    }

    /**
     * Requires a target, a non-empty link array whose first entry is non-null, an agent and a
     * current sheet. All components are locked before the query. On success they stay locked until
     * a controller or authorization event unlocks them, while a protocol failure unlocks them at
     * once.
     */
    public boolean sendQueryForController(DComponent targetComp, DModelLink ql[],
                                          int ctrl_seat) {
        if (targetComp == null || agent == null)
            return false;
        if (ql == null || ql.length <= 0 || ql[0] == null)
            return false;
        if (current == null)
            return false;
        if (current.session == null)
            current.session = agent.defineSession(current.sheet);
        lockComponents();
        try {
            agent.sendQueryForController(this, targetComp, current.session, ql, ctrl_seat);
            return true;
        } catch (HGProtocolHandleException e) {
            unlockComponents();
            return false;
        }
    }

    public void printSheet(PrintJob pJob) {
    }

    public void controllerRequested(ControlEvent e) {
    }

    /**
     * Releases every component and then locks only the target, so the rest of the sheet becomes
     * usable while the controller is open.
     */
    public void controllerShown(ControlEvent e) {
        DComponent target = e.getTarget();
        unlockComponents();
        if (target != null)
            target.lock();
    }

    /**
     * Only the target needs unlocking here, because controllerShown already released the others.
     */
    public void controllerHidden(ControlEvent e) {
        DComponent ctrl_target = e.getTarget();
        if (ctrl_target != null)
            ctrl_target.unlock();
    }

    public void controllerFailed(ControlEvent e) {
        unlockComponents();
    }

    public void controllerNotFound(ControlEvent e) {
        unlockComponents();
    }

    public void controllerTimedOut(ControlEvent e) {
        unlockComponents();
    }

    public void authorizationRequested(ControlEvent e) {
    }

    public void authorizationAcquired(ControlEvent e) {
    }

    public void authorizationFailed(ControlEvent e) {
        unlockComponents();
    }

    public void authorizationRejected(ControlEvent e) {
        unlockComponents();
    }

    public void authorizationTimedOut(ControlEvent e) {
        unlockComponents();
    }

    public void rangeOver(Object o1, Object o2, Object o3) {
    }

    public void sendValueSuccess(int seat, long model_ids, int op_kind, Class type, Object value) {
    }

    public void sendValueFail(int seat, long model_ids, int op_kind, Class type, Object value) {
    }

    /**
     * コントローラーが表示されている間、コンポーネントをInputOnly 状態にする。
     */
    public void lockComponents() {
        // Visits only the direct children of the current sheet that are DComponents; components
        // nested deeper are not locked.
        DSheet current = getCurrentSheet();
        if (current != null) {
            Component[] sheet_comps = ((DSheet) current).getComponents();
            for (int i = 0; i < sheet_comps.length; i++)
                if (sheet_comps[i] instanceof DComponent)
                    ((DComponent) sheet_comps[i]).lock();
        }
    }

    public void unlockComponents() {
        DSheet current = getCurrentSheet();
        if (current != null) {
            Component[] sheet_comps = ((DSheet) current).getComponents();
            for (int i = 0; i < sheet_comps.length; i++)
                if (sheet_comps[i] instanceof DComponent)
                    ((DComponent) sheet_comps[i]).unlock();
        }
    }

    // 拡大率の設定。変更時は現在のシートを開き直す。
    public void setScale(float scale) {
        // Exact float comparison. Any change while a sheet is open closes its chunk, which drops
        // its session and may show another sheet. The same sheet and policy are then added again
        // under a fresh key and shown, and the session is recreated on the next send.
        if (scale != this.scale) {
            this.scale = scale;
            if( current != null ) {
                ParamChunk chunk = current ;
                closeSheet() ;
                doAddSheet( chunk.sheet, chunk.policy ) ;
                doShowSheet( current ) ;
            }
        }
    }

    public float getScale() {
        return scale;
    }

    /**
     * A single scale applies to every sheet; the argument is ignored.
     */
    public float getScale(DSheet s) {
        return getScale();
    }

    public DSheet getCurrentSheet() {
        return current != null ? current.sheet : null;
    }

    /**
     * 自身のコンポーネントとしてインスタンス化されたクラスを実行する
     *
     * @param sheetName クラス名
     * @param scale 拡大率
     * @return 成功/失敗
     */
    public boolean openSheetClass( String sheetName, float scale ) {
        this.scale = scale ;
        return openSheetClass( sheetName ) ;
    }

    public boolean openSheetClass( String sheetName ) {
        try {
            // Instantiates the named class through its no-argument constructor and adds it with
            // policy 2, which makes it current but does not show it. Any failure, including a
            // class that is not a DSheet, is logged and yields false.
            return this.addSheet((DSheet) Class.forName(sheetName).newInstance(), 2) != null ;
        }
        catch( Exception e ) {
            e.printStackTrace(); 
            DMsg.fwarn( true, this.getClass().getName(), "openSheetClass", new String[] {sheetName}, e ) ;
        }
        return false ;
    }

    public void closeSession() {
        doCloseSession(current);
    }

    public void closeSheet() {
        doCloseSheet(current);
    }

    public void setViewPort(Component newpage, int newpolicy, float scale) {
        this.scale = scale;
        setViewPort( newpage, newpolicy );
    }

    public void setViewPort(Component newpage, int newpolicy) {
        // Unlike addSheet, no session is defined here; one is created on the first send.
        doAddSheet((DSheet) newpage, newpolicy);
    }

    /**
     * Returns the new chunk's key, or null when sheet is null. The sheet becomes current but is
     * put into the panel only by showSheet.
     */
    public String addSheet(DSheet sheet, int policy) {
        if (doAddSheet(sheet, policy)) {
            current.session =
                    (agent != null ? agent.defineSession(sheet) : null);
            return (String) current.key;
        } else
            return null;
    }

    public void removeSheet(String key) {
        // An unknown key gives null from getParam, and the do methods ignore a null chunk.
        doCloseSheet(getParam(key));
    }

    public void showSheet(String key) {
        doShowSheet(getParam(key));
    }

    public void hideSheet(String key) {
        doHideSheet(getParam(key));
    }

    /**
     * Id を係数を用いて有効シート上、有効なオブジェクトを取得する。
     * Id が有効なオブジェクトを持っているなら、そのコンポーネントの参照を返す。
     * いない場合、null を返す。
     */
    public DComponent getDComponent(int id) {
        return current != null ? current.sheet.getDComponent(id) : null;
    }

    /**
     * Id を係数を用いて有効シート上、有効なオブジェクト群を取得する。
     * 有効なシートがない場合、null を返す。
     */
    public Vector getDComponents(int id) {
        return current != null ? current.sheet.getDComponents(id) : null;
    }

    // paint
    public void paintComponent(Graphics g) {
    }

    /**
     * Bypasses the usual clearing done by update; clearing happens in paint, and only when
     * pleaseClear is set.
     */
    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Because paintComponent is empty, the background is filled only here, once after each add or
     * after the panel empties; otherwise only the children are drawn.
     */
    public void paint(Graphics g) {
        // TODO: multi-sheet system!!
        if (pleaseClear) {
            Dimension d = getSize();
            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
            pleaseClear = false;
        }
        super.paint(g);
    }

    public Dimension getPreferredSize() {
        // The preferred size follows the current size, which starts at 1280 by 1024.
        return getSize();
    }

    public Dimension getMinimumSize() {
        return new Dimension(MINIMUM_WIDTH, MINIMUM_HEIGHT);
    }

    /**
     * シート位置を決めるためのフック。現状では何もしない。
     */
    public void sheetLocationControl() {
    }

    // internal methods
    protected void doCloseSession(ParamChunk chunk) {
        // Hands the chunk's session to the agent for removal and forgets it; without an agent the
        // session field is left as it is.
        if (agent != null && chunk != null) {
            agent.removeSession(chunk.session);
            chunk.session = null;
        }
    }

    protected void doCloseSheet(ParamChunk chunk) {
        if (chunk != null) {
            // Hiding first lets a current chunk pass the display to another sheet while it is
            // still in params; after that its session is dropped and it leaves the list.
            doHideSheet(chunk);
            doCloseSession(chunk);
            (params).removeElement(chunk);
            System.gc();
        }
    }

    protected boolean doAddSheet(DSheet sheet, int policy) {
        if (sheet == null)
            return false;

        // The chunk becomes current at once but is not added to the panel; callers show it with
        // doShowSheet. Both the applet and the registered listener receive a sheetOpened event.
        pleaseClear = true;
        current = (new ParamChunk(createParamKey(), sheet, policy, null));
        (params).addElement(current);

        sheetLocationControl();

        if (DortavanApplet.THIS != null) {
            DortavanApplet.THIS.sheetOpened(new DSheetEvent(this, current.sheet));
        }

        if (listener != null) {
            listener.sheetOpened(new DSheetEvent(this, current.sheet));
        }

        return true;
    }

    protected void doShowSheet(ParamChunk current) {
        if (current != null) {
            // The front of params holds the most recently shown chunk, which doHideSheet relies on
            // when choosing the next sheet.
            if (params.size() > 1) {
                if (!(params).removeElement(current))
                    throw new RuntimeException
                            ("no such element in param list (1): " + current.key);
                (params).insertElementAt(current, 0);
            }

            // Only one sheet is a child of the panel at any time.
            this.removeAll();
            this.current = current;
            this.add(this.current.sheet);
            this.current.sheet.setVisible(true);

            repaint();
        }
    }

    protected void doHideSheet(ParamChunk chunk) {
        // Hiding a chunk that is not current does nothing.
        if (chunk != null && chunk == current) {
            if (params.size() > 1) {
                if (!(params).removeElement(chunk))
                    throw new RuntimeException
                            ("no such element in param list (2): " + chunk.key);
                (params).addElement(chunk);
            }

            // After the move the hidden chunk is last, so next wraps to index 0. Example: params
            // [A, B, C] with A current becomes [B, C, A]; indexOf(A) is 2, which equals last, so
            // next is 0 and B is shown. With a single chunk, last is 0 and the panel is emptied.
            int last = params.size() - 1;
            int next;
            if (last > 0) {
                next = (params).indexOf(chunk);
                next = (last > next ? next + 1 : 0);
                ParamChunk newChild = (ParamChunk) params.elementAt(next);
                doShowSheet(newChild);
            } else {
                this.removeAll();
                current = null;
                pleaseClear = true;
                repaint();
            }
        }
    }

    /**
     * Returns the smallest non-negative number not already used as a key. n chunks can mark at
     * most n of the n+1 flags, so one flag always stays free. Example: keys 0 and 2 give flags
     * [true, false, true], and the result is "1".
     */
    protected String createParamKey() {
        boolean flag[] = new boolean[params.size() + 1];
        for (int i = 0; i < flag.length; i++)
            flag[i] = false;
        for (Enumeration e = params.elements(); e.hasMoreElements(); ) {
            ParamChunk child = (ParamChunk) e.nextElement();
            int index = Integer.parseInt(child.key);
            if (0 <= index && index < flag.length)
                flag[index] = true;
        }
        for (int i = 0; i < flag.length; i++)
            if (!flag[i])
                return Integer.toString(i);
        throw new RuntimeException("param list inconsistent.");
    }

    /**
     * Linear search ignoring case; returns null when no chunk has the key.
     */
    protected ParamChunk getParam(String key) {
        for (Enumeration e = params.elements(); e.hasMoreElements(); ) {
            ParamChunk child = (ParamChunk) e.nextElement();
            if (child.key.equalsIgnoreCase(key))
                return child;
        }
        return null;
    }
}
