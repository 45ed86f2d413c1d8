/*
 * Hosts a trend display built from two DSimpleViewers, a main one and a second one for an optional
 * extended setup area, and moves the main viewer between three screens: a group menu, a graph and
 * a group editor. Settings such as periods, colors and group and element limits are kept here and
 * passed on to whichever of the menu, setup area and editor were supplied. Group definitions are
 * read from a URL or a file into the groups array, which the show methods index into. Each screen
 * switch first calls stopSession, and only the graph screen builds a new client session from the
 * group's tags through the agent given to setTrendAgent, so that call must come before any graph
 * is shown. Registered DTrendListeners hear each switch as MENU, GRAPH or EDITOR, and
 * trendActionPerformed turns button events from the sub-screens into these switches.
 */
package dortavan.beans.trend;

import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.DialogInterface;
import dortavan.net.client.DClientSession;
import dortavan.net.client.DTrendAgent;
import dortavan.net.client.DTrendDataElement;
import dortavan.net.client.DTrendGroup;
import dortavan.net.client.DTrendModel;
import dortavan.util.DResourceBundle;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

/**
 * DTrendViewerは, トレンド情報を表示するためのトレンドビューアである. 
 * DTrendViewerは, 1つのDSimpleViewerとしての役割と, 氏ンプルビューアの画面で
 * トレンドを実現するための制御を行う.
 *
 * <p>ビューアの機能として, 画面がcloseSheet()されるとき, そのセッションも停止
 * する. そのため, モデルリンクも削除されるのですべてのコントロールオブジェクト
 * のセッションがStopされる.</p>
 *
 * @see DSimpleViewer
 */

public class DTrendViewer extends Panel implements DTrendActionListener {
    /*
    *                             MENU
    *             +----------+   DTrendMenu
    *             |          |
    *   EXTEND    |          |               GRAPH
    *   DTrend    +----------+            DTrendGraph AND  DTrendGraph
    * SetUpArea
    *                       EDITOR
    *                      DTrendEditor
    */

    /**
    *  DTrendMenuを使用する場合に使用
    */
    public final static int MENU   = 0;

    /**
    *  DTrendViewerが，DTrendGraphを使用する場合に使用
    */
    public final static int GRAPH  = 1;

    /**
    *  DTrendEditorを使用する場合に使用
    */
    public final static int EDITOR = 2;

    //User Interface
    /**
     * DTrendViewerのデフォルトフォント
     */
    protected final static  Font MY_FONT = new Font("Dialog", Font.PLAIN, 14);

    /**
     * Dialogのデフォルトフォント
     */
    public final static  Font DIALOG_FONT = new Font("Serif", Font.PLAIN, 14);

    /** ビューア */
    protected DSimpleViewer viewer;

    /** 拡張トレンド表示用ビューア */
    protected DSimpleViewer exViewer;

    /** トレンドメニュー */
    protected DTrendMenu  menu;

    /** トレンドグラフ */
    protected DTrendGraph graph;

    /** トレンド拡張設定エリア */
    protected DTrendSetUpArea exGraph;

    /** トレンドエディタ */
    protected DTrendEditor  editor;

    /** トレンドグループ */
    protected DTrendGroup[] groups;

    /** トレンドモデル */
    protected DTrendModel model;

    /** トレンドエージェント */
    protected DTrendAgent agent;

    /** トレンドリスナーの管理のためのベクタ */
    protected Vector trendListeners;

    /**
    * 期間設定テキスト
    * ex. 1秒, 5秒, 1分, 5分, 15分, 30分, 1時間, ・・・
    *
    */
    protected String[] perNames = {"1秒", "5秒", "1分"};

    /**
    * サンプリング間隔
    * 秒単位で設定
    * ex. N秒, N秒, N秒, N秒, ・・・
    *
    */
    protected int[] perValues = {1, 5, 60};

    //File configuration
    /* グループ定義URL */
    protected String urlName;

    /* 最大グループ数 */
    protected int maxGroupNumber = 200;

    /* 最大トレンド数 */
    protected int maxElementNumber = 16;

    /* グループ定義URL再登録(更新)の強制 */
    protected boolean loadGroupForced = false;

    /* グループ定義が読み込み済みかどうか */
    protected boolean loaded = false;

    /* 最大グループ数までトレンドグループを自動的に設定する強制 */
    protected boolean fillGroupsForced = true;

    /* 最大グループ数までトレンドグループのエレメント数を自動的に設定する強制 */
    protected boolean fillElementsForced = true;

    /** ダイアログ */
    protected DialogInterface dialog;

    /** プロトコル番号 */
    protected int protNumber = 36;

    /**
     * トレンドグラフ描画設定用カラー名前テーブル．
     *
     */
    protected String[] trendColorNames   = { "黒",
                                             "赤",
                                             "緑",
                                             "青",
                                             "赤",
                                             "緑",
                                             "青",
                                             "赤",
                                             "緑",
                                             "青",
                                             "赤",
                                             "緑",
                                             "青",
                                             "赤",
                                             "緑",
                                             "青"
                                            };

    /**
     * トレンドグラフ描画設定用カラーテーブル．
     *
     */
    protected Color[] trendColorValues   = { new Color(Integer.parseInt("000000", 16)),
                                             new Color(Integer.parseInt("FF0000", 16)),
                                             new Color(Integer.parseInt("00FF00", 16)),
                                             new Color(Integer.parseInt("0000FF", 16)),
                                             new Color(Integer.parseInt("FF0000", 16)),
                                             new Color(Integer.parseInt("00FF00", 16)),
                                             new Color(Integer.parseInt("0000FF", 16)),
                                             new Color(Integer.parseInt("FF0000", 16)),
                                             new Color(Integer.parseInt("00FF00", 16)),
                                             new Color(Integer.parseInt("0000FF", 16)),
                                             new Color(Integer.parseInt("FF0000", 16)),
                                             new Color(Integer.parseInt("00FF00", 16)),
                                             new Color(Integer.parseInt("0000FF", 16)),
                                             new Color(Integer.parseInt("FF0000", 16)),
                                             new Color(Integer.parseInt("00FF00", 16)),
                                             new Color(Integer.parseInt("0000FF", 16))
                                           };

    /**
     * バッファサイズ
     * 
     */
    protected int bufferSize = 172800;

    /**
     * ダイアログフォント
     * 
     */
    protected Font dialogFont        = DIALOG_FONT;


    /**
     * コンストラクタ.
     * DTrendViewerを生成するだけであり, Componentの追加は自動的に行われない.
     * @param menu     DTrendMenu
     * @param exGraph  DTrendSetUpArea(Extend)
     * @param editor   DTrendEditor
     *
     */
    public DTrendViewer(DTrendMenu menu, DTrendSetUpArea exGraph, DTrendEditor editor) {
        // Delegates with a freshly built DTrendGraph, so a viewer made this way always has a graph
        // to register with.
        this(menu, exGraph, editor, new DTrendGraph ());
    }

    /**
     * コンストラクタ.
     * DTrendViewerを生成するだけであり, Componentの追加は自動的に行われない.
     * @param menu     DTrendMenu
     * @param exGraph  DTrendSetUpArea
     * @param editor   DTrendEditor
     * @param graph    トレンドグラフ
     *
     */
    public DTrendViewer(DTrendMenu menu, DTrendSetUpArea exGraph, DTrendEditor editor, DTrendGraph graph) {
        // init runs before any parts are assigned, so both viewers and the listener vector exist
        // before a part gets its back-reference to this viewer.
        init();

        this.menu = menu;
        if (this.menu != null) {
            this.menu.setDTrendViewer(this);
        }

        this.exGraph = exGraph;
        if (this.exGraph != null) {
            this.exGraph.setDTrendViewer(this);
        }

        this.editor = editor;
        if (this.editor != null){
            this.editor.setDTrendViewer(this);
        }

        // A null graph is replaced rather than kept, because later code such as setTrendColor,
        // doShowGraph and stopSession calls the graph without checking for null.
        this.graph = (graph != null) ? graph : new DTrendGraph();

        // The graph reports its actions to trendActionPerformed through this registration.
        this.graph.addDTrendActionListener(this);
    }

    /**
     * コンストラクタ.
     * DTrendViewerを生成するだけであり, Componentの追加は自動的に行われない.
     *
     */
    public DTrendViewer() {
        // Leaves menu, exGraph and editor null, so showMenu and showEditor return at once and
        // graph screens have no extended area.
        init();

        this.graph   = new DTrendGraph ();
        this.graph.addDTrendActionListener(this);
    }

    /**
     * 初期化メソッド.
     * 各メンバを生成し, ビューアを追加する.
     *
     */
    public void init() {
        // init is public and adds new viewers on each call, so calling it again after construction
        // leaves the older viewers in the panel.
        setFont(MY_FONT);

        viewer   = new DSimpleViewer ();   // 通常トレンド表示(NORMAL_TREND)

        exViewer = new DSimpleViewer ();   // 拡張トレンド表示(EXTEND_TREND)

        // Both viewers are then added with no constraint, which BorderLayout treats as CENTER; the
        // show methods place them with setLocation.
        setLayout(new BorderLayout ());    //CardLayoutはパネル切替の際利用可．

        add(viewer);

        add(exViewer);

        // Created here so listener calls made right after construction do not meet a null vector.
        trendListeners = new Vector ();
    }

    /**
     * トレンドエージェントを設定する.
     *
     * @param agent 設定するトレンドエージェント
     */
    public void setTrendAgent(DTrendAgent agent) {
        this.agent = agent;
        // A null agent fails at the next line once the viewer already holds it, because
        // getTrendModel is called on it without a check.
        viewer.setServiceAgent(agent);

        // The model is taken from the agent and tied to this viewer's graph; doShowGraph and
        // stopSession depend on model being set here.
        model = agent.getTrendModel();
        model.setTrendGraph(graph);
    }

    /**
     * グラフの期間を設定する.
     * ボタンテキスト, サンプリング間隔を設定する. この引数の順に表示される.
     * ex.
     *    ｜1秒｜5秒  ｜10秒 ｜30秒 ｜1分          ｜2分          ｜5分          ｜10分 ｜30分 ｜1時間 ｜
     *    ｜1時間｜1.5時間｜2時間 ｜3時間 ｜1日         ｜2日     ｜
     *    ｜1日  ｜2日        ｜5日    ｜7日     ｜10日 ｜2週間        ｜カスタム     ｜
     * セットするデータ
     *    String[] perNames = {"1秒", "5秒", ..., "カスタム"};
     *    int[]    perValues = {1, 5, ...,  900(15分ならば)} ;            
     * 
     * @param perValues  サンプリング間隔
     * @param perNames   表示される期間値
     */
    public void setPeriod(int[] perValues, String[] perNames) {

        // The arrays are parallel and stored by reference: perValues[i] is the sampling interval
        // in seconds for the label perNames[i], so with the defaults the third label pairs with
        // 60.
        this.perValues = perValues;
        this.perNames  = perNames;

        // The graph itself is not given the periods; only the parts that were supplied get them.
        if(menu     != null) menu.setPeriod(this.perValues, this.perNames);

        if(exGraph   != null) exGraph.setPeriod(this.perValues, this.perNames);

        if(editor  != null) editor.setPeriod(this.perValues, this.perNames);

    }

    /**
     * 期間の表示値を返す.
     *
     * @return 期間の表示値
     */
    public String[] getPeriodNames() {
        return perNames;
    }

    /**
     * サンプリング間隔を返す.
     *
     * @return サンプリング間隔
     */
    public int[] getPeriodValues() {
        return perValues;
    }

    /**
     * 設定可能な色を設定する.
     *
     * @param trendColorValues 保持する色
     * @param trendColorNames  保持する色名
     */

    public void setTrendColor(Color[] trendColorValues, String[] trendColorNames) {
        // Stored before the push to the parts, so getTrendColorValues returns the same arrays the
        // parts received.
        this.trendColorValues = trendColorValues;
        this.trendColorNames = trendColorNames;

        // The graph is always updated, since it is never null after construction; the other parts
        // only when present.
        graph.setTrendColors(trendColorValues, trendColorNames);

        if(menu    != null) menu.setTrendColors(trendColorValues, trendColorNames);

        if(exGraph  != null) exGraph.setTrendColors(trendColorValues, trendColorNames);

        if(editor != null) editor.setTrendColors(trendColorValues, trendColorNames);
    }

    /**
     * 設定可能な色を設定する.
     *
     * @param trendColorValues 保持する色(16進文字列)
     * @param trendColorNames  保持する色名
     */
    public void setTrendColor(String[] trendColorValues, String[] trendColorNames) {
        // Each string is read in base 16 and passed to Color(int), which takes the low 24 bits as
        // 0xRRGGBB, so "FF" gives 255, a pure blue.
        Color tmpColors[] = new Color[trendColorValues.length];
        for (int i = 0; i < trendColorValues.length; i++) {
            tmpColors[i] = new Color(Integer.parseInt(trendColorValues[i], 16));
        }
        // A string that is not valid hex throws NumberFormatException in the loop above, before
        // any field or part is changed.
        setTrendColor(tmpColors, trendColorNames);
    }

    /**
     * 設定可能な色を返す.
     *
     * @return 設定可能な色
     */
    public Color[] getTrendColorValues() {
        return trendColorValues;
    }

    /**
     * 設定可能な色名を返す.
     *
     * @return 設定可能な色名
     */
    public String[] getTrendColorNames() {
        return trendColorNames;
    }

    /**
     * プロトコル番号を設定する.
     *
     * @param protNumber セットするプロトコル番号
     */
    public void setProtNumber(int protNumber) {
        this.protNumber = protNumber;
    }

    /**
     * プロトコル番号を取得する.
     *
     * @return プロトコル番号
     */
    public int getProtNumber() {
        return protNumber;
    }

    /**
     * トレンドグループパネルのURLをセットする 
     * ビューア生成前にセット可能なように，別メソッドに切り出し
     * @param urlName トレンドグループURL 
     */
    public void setGroupDefURL(String urlName) {
        this.urlName = urlName;
    }

    /**
     * トレンドグループパネルのURLを取得する <br>
     * (メニュー画面クラス内で導出する事を可能にするため)
     * @return   トレンドグループURL
     */
    public String getGroupDefURL() {
        return this.urlName;
    }

    /**
     * 最大トレンドグループ数
     * @param maxGroupNumber macGroupNumber
     */
    public void setMaxGroupNumber(int maxGroupNumber) {
        // Does not resize groups already loaded; the new limit takes effect at the next
        // loadGroupDefFile, which runs again only if loading is forced.
        this.maxGroupNumber = maxGroupNumber;
        if(menu != null) menu.setMaxGroupNumber(this.maxGroupNumber);
        if(exGraph != null) exGraph.setMaxGroupNumber(this.maxGroupNumber);
        if(editor != null) editor.setMaxGroupNumber(this.maxGroupNumber);
    }

    /**
     * 最大トレンドグループ数を返す.
     * @return 最大トレンドグループ数
     */
    public int getMaxGroupNumber() {
        return this.maxGroupNumber;
    }

    /**
     * トレンド画面の最大トレンド数を設定する
     * @param maxElementNumber  macElementNumber
     */
    public void setMaxElementNumber(int maxElementNumber) {
        // Also passed to the model in doShowGraph and to each group when definitions are loaded.
        this.maxElementNumber = maxElementNumber;
        if(menu != null) menu.setMaxElementNumber(this.maxElementNumber);
        if(exGraph != null) exGraph.setMaxElementNumber(this.maxElementNumber);
        if(editor != null) editor.setMaxElementNumber(this.maxElementNumber);
    }

    /** 
     * 最大トレンド数を返す.
     * @return   最大トレンド数
     */
    public int getMaxElementNumber() {
        return this.maxElementNumber;
    }

    /**
     * タイルパネルのURLの登録(更新)の強制
      * @param force ファイル再ロードを強制するかどうか指定
     */
    public void setLoadGroupForced(boolean force) {
        this.loadGroupForced = force;
    }

    /**
     * strURLがファイルの再登録(更新)を強制するかどうかを判定する
     * @return  true:ファイル更新を強制する
                false：次第で判断する
     */
    public boolean isLoadGroupForced() {
        return this.loadGroupForced;
    }

    /**
     * 作成されたタイルパネルの不足分を補う役割の強制かどうかを設定する.
     * @param force 補正の強制するかどうか指定
     */
    public void setFillGroupsForced(boolean force) {
        this.fillGroupsForced = force;
    }

    /**
     * 不足分のトレンドグループを自動的に作るかどうかを判定する.
     * @return 不足分を自動的に作るか否か
     */
    public boolean isFillGroupsForced() {
        return this.fillGroupsForced;
    }

    /*
     * トレンドグループの最大グルーミング数まで
     * 自動的に作るかを設定する.
     * @param force 補正するかのを指定
     */
    public void setFillElementsForced(boolean force) {
        this.fillElementsForced = force;
    }

    /**
     * 自動的にトレンドグループが作られてトレンドの数としたものを判定する.
     *
     * @return 自動的にトレンドグループが作られるか否か
     */
    public boolean isFillElementsForced() {
        return this.fillElementsForced;
    }

    /**
     * セットされたダイアログを返す.
     *
     * @return     セットされたダイアログ
     */
    public DialogInterface getDialog() {
        return dialog;
    }

    /**
     * ダイアログを設定する.
     *
     * @param  dialog ダイアログ
     */
    public void setDialog(DialogInterface dialog) {
        this.dialog = dialog;
    }

    /**
     * Add Trend Listener
     *
     * @param  trendListener トレンドリスナー
     */
    public void addDTrendListener(DTrendListener trendListener) {
        // The contains check uses equals, so a listener added twice is notified only once per
        // screen switch.
        if (!trendListeners.contains(trendListener)) {
            trendListeners.addElement(trendListener);
        }
    }

    /**
     * Remove Trend Listener
     *
     * @param  trendListener トレンドリスナー
     */
    public void removeDTrendListener(DTrendListener trendListener) {
        // Removes the first equal entry and does nothing if the listener was never added.
        trendListeners.removeElement(trendListener);
    }

    /**
     * サーバ側に用意されるバッファーサイズを設定する.
     *
     * @param size バッファサイズ
     */
    public void setServerBufferSize(int size){
        this.bufferSize = size;
    }

    public int getServerBufferSize(){
        return this.bufferSize;
    }

    /**
     * ダイアログに用いられるフォントを設定する.
     *
     * @param font フォント
     */
    public void setDialogFont(Font font){
        this.dialogFont = font;
    }

    /**
     * ダイアログに用いられるフォントを取得する.
     *
     * @return フォント
     */
    public Font getDialogFont(){
        return this.dialogFont;
    }

    /**
     * ダイアログの情報を消して，セッションを停止する.
     *
     */
    public void closeSheet(){
        // The field is cleared after removeSheet, so a second closeSheet skips the dialog and only
        // stops the session again.
        if(dialog != null){
            dialog.removeSheet();
            dialog = null;
        }

        // セッションを停止する
        stopSession();
    }

    /**
     * 最初に将線画面に移ることができる.
     *
     */
    public void showMenu() {
        // Opens the menu at group index 0.
        showMenu(0);
    }

    /**
     * 将線画面に移ることができる.
     *
     * @param index グループのインデックス
     */
    public void showMenu(int index){
        // Without a menu this returns before stopSession, so a running graph session keeps going.
        if(menu == null) return;

        // 使用期間に行われているセッションを停止する.
        stopSession();

        // The menu uses the full area from the top left, unlike the graph screen, which may shift
        // the viewer down below the setup area.
        viewer.setLocation(0, 0);

        // 再描画
        viewer.setViewPort(menu.getDSheet(groups, index),
                           2);
        // The whole groups array is handed to the menu with the index, and the new sheet is
        // redrawn right away.
        viewer.getCurrentSheet().redraw();

        // The extended area belongs to the graph screen only, so it is closed and hidden when
        // leaving for the menu.
        if(exViewer != null) {
          exViewer.closeSheet();
          exViewer.setVisible(false);
        }

        // 将線画面への切り替えを伝える.
        if(trendListeners != null){
            // Listeners are told in the order they were added, with MENU and the group index.
            int num = trendListeners.size();
            for(int i = 0; i < num; i++){
                ((DTrendListener)trendListeners.elementAt(i)).
                                 trendScreenChanged(MENU, index);
            }
        }
    }

    /**
     * 与えられたインデックスのグループで, グラフ描画画面に移ることができる.
     *
     * @param index グループのインデックス
     */
    public void showGraph(int index) {
        // Any ArrayIndexOutOfBoundsException or NullPointerException raised in the call, including
        // when groups was never loaded, is printed and swallowed, so the screen stays as it was.
        try{
            showGraph(groups[index], index);
        } catch(ArrayIndexOutOfBoundsException e){
            System.out.println("[DTrendViewer.showGraph] 不正なインデックスです.");
        } catch(NullPointerException e){
            System.out.println("[DTrendViewer.showGraph] グループが未設定です.");
        }
    }

    /* 与えられたグループで, グラフ描画画面に移ることができる.
     *
     * @param grp   トレンドグループ
     * @param index グループのインデックス
     */
    public void showGraph(DTrendGroup grp, int index){
        // draw graph screen
        doShowGraph(grp, index);
        // start query
        model.pleaseSendQueryForTrendInformation();
    }

    /** グラフ描画画面に移ることができる.
     *
     * @param grp    トレンドグループ
     * @param index  グループのインデックス
     */
    protected void doShowGraph(DTrendGroup grp, int index){
        // A null group, such as an unfilled slot after loading, returns before stopping the
        // session or notifying anyone.
        if(grp == null) return;

        // 拡張トレンドエリア画面
        DSheet exgraphsheet = null; 

        // 使用されていたセッションを停止する.
        stopSession();

        // トレンドモデルをエージェントに追加する.
        agent.addTrendModel(model);

        // シートをエージェントに設定する.
        agent.setSheet(graph.sheet);

        // グループ定義ファイルからトレンドグラフ描画に必要なモデルリンク
        // の設定
        DTrendDataElement[] data  = grp.getDTrendDataElement();

        // Collects one DModelLink per usable element; this vector becomes the new session's
        // definition.
        Vector mdls = new Vector ();

        // Set before generateDTrendDataObject is called in the loop, so the model knows how many
        // element slots may be used.
        model.setMaxElementNumber(maxElementNumber);

        // Empty elements and elements with no tag are skipped, but i still counts them, so each
        // data object keeps its slot number; e.g. with tags only at 0 and 2, slots 0 and 2 are
        // generated and slot 1 is left out.
        for (int i = 0; i < data.length; i++) {
            if (data[i] == null) continue;

            DModelLink tag = data[i].getTag();
            if (tag == null) continue;

            int typeId = tag.getTypeId();
            long id = tag.getInstanceId();
            int attributeId =tag.getAttrId();

            // Each link copies the tag's type, instance and attribute ids and targets the model's
            // data object for slot i.
            mdls.addElement(new DModelLink(typeId, id,
                                           attributeId,
                                           model.generateDTrendDataObject(i, tag),
                                           "methodNOP", Object.class));
        }

        // Model and graph are set up before the session is defined, so data from the new session
        // arrives at a graph that is ready.
        model.setServerBufferSize(bufferSize);
        graph.setDTrendModel(model);
        graph.setProtNumber(protNumber);

        if(exGraph != null){
           // The old model is removed before the graph is attached, and the setup area is added as
           // a cursor listener so it follows the graph's cursor.
           exGraph.removeDTrendModel();
           exGraph.setDTrendGraph(graph);
           // addCursorListener
           graph.addCursorListener(exGraph);
           // The setup area's sheet height moves the main viewer down; e.g. a sheet 120 high puts
           // the graph at (0, 120) while exViewer shows the setup area at (0, 0).
           exgraphsheet = exGraph.getDSheet(grp, index);
           viewer.setLocation(0, exgraphsheet.getHeight());
        }
        else {
          // Without a setup area the graph fills the viewer from the top left.
          viewer.setLocation(0, 0);
        }

        // The graph sheet is set before the session so the session binds to this sheet.
        viewer.setViewPort(graph.getDSheet(), 2);

        // 画面にモデルリンクを設定する.
        DClientSession session = agent.defineSession(mdls);
        // The same session goes to the viewer and the model; stopSession later clears it from the
        // model.
        viewer.setSession(session);
        model.setSession(session);

        viewer.getCurrentSheet().redraw();

        if(exGraph != null) {
          // exViewer's old sheet is closed before the model is passed back to the setup area and
          // its new sheet is shown.
          exViewer.closeSheet();
          exGraph.setDTrendModel(model);
          exViewer.setVisible(true);
          exViewer.setLocation(0, 0);
          exViewer.setViewPort(exgraphsheet, 2);
          exViewer.getCurrentSheet().redraw();
        }

        // グラフ描画画面への切り替えを伝える.
        if(trendListeners != null){
            // Listeners are told with GRAPH only after both viewers have been redrawn.
            int num = trendListeners.size();
            for(int i = 0; i < num; i++){
                ((DTrendListener)trendListeners.elementAt(i)).
                                 trendScreenChanged(GRAPH, index);
            }
        }
    }

    /**
     * 与えられたインデックスのグループでグループ編集画面に移ることができる.
     *
     * @param index グループのインデックス
     */
    public void showEditor(int index) {
        // Handles errors the same way as showGraph(int): bad indexes and missing groups are
        // printed, not thrown.
        try{
            showEditor(groups[index], index);
        } catch(ArrayIndexOutOfBoundsException e){
            System.out.println("[DTrendViewer.showEditor] 不正なインデックスです.");
        } catch(NullPointerException e){
            System.out.println("[DTrendViewer.showEditor] グループが未設定です.");
        }
    }

    /*
     * 与えられたグループでグループ編集画面に移ることができる.
     *
     * @param  grp   トレンドグループ
     * @param  index グループのインデックス
     */
    public void showEditor(DTrendGroup grp, int index) {
        // With no editor nothing happens, and the current session is not stopped.
        if(editor == null) return;

        // 使用期間に行われているセッションを停止する.
        stopSession();

        // The editor sheet is built from the single group and shown across the full area, and the
        // extended area is hidden as for the menu.
        viewer.setLocation(0, 0);

        viewer.setViewPort(editor.getDSheet(grp, index),
                           2);
        viewer.getCurrentSheet().redraw();

        if(exViewer != null) {
          exViewer.closeSheet();
          exViewer.setVisible(false);
        }

        // グループ編集画面への切り替えを伝える.
        if(trendListeners != null){
            int num = trendListeners.size();
            for(int i = 0; i < num; i++){
                ((DTrendListener)trendListeners.elementAt(i)).
                                 trendScreenChanged(EDITOR, index);
            }
        }
    }

    /**
     * 現在DTrendViewerに用いられているセッションを停止する.
     *
     */
    public void stopSession(){
        // 使用されていたビューアを閉じる
        viewer.closeSheet();

        // Without an agent only the main viewer is closed, so this can run before setTrendAgent.
        if(agent != null){
            // モデルを削除する.
            agent.removeTrendModel(model);
            // Graph and setup area drop the model, and the setup area stops listening to it,
            // before its data objects are deleted.
            graph.removeDTrendModel();
            if(exGraph != null){
              exGraph.removeDTrendModel();
              model.removeTrendListener(exGraph);
            }
            // Deleting the data objects and clearing the session means the next doShowGraph starts
            // from fresh slots.
            model.deleteDTrendDataObject();
            model.clearSession();
        }
    }

    /**
     * Calls paint directly, so the background is not cleared first as in Component.update.
     */
    public void update(Graphics g) {
        paint(g);
    }

    public void trendActionPerformed(Object screen, int screenID) {
        // screenID names the button pressed, not the screen to show: from the menu MENU opens the
        // graph and GRAPH the editor; from the setup area MENU opens the menu and GRAPH the
        // editor; from the editor MENU opens the menu and GRAPH the graph. Other screens and IDs
        // are ignored.
        if(screen instanceof DTrendMenu) {
            // 将線画面のボタンが操作されたとき
            if(screenID == MENU) {
                // ボタンが操作されたグループを指定して，グラフ描画画面
                // を表示する.
                showGraph(((DTrendMenu)screen).getSelectedGroup(),
                          ((DTrendMenu)screen).getSelectedGroupIndex());
            } else if(screenID == GRAPH) {
                // グループ編集画面を表示する.
                showEditor(((DTrendMenu)screen).getSelectedGroup(),
                           ((DTrendMenu)screen).getSelectedGroupIndex());
            }
        } else if(screen instanceof DTrendSetUpArea) {
            // 拡張設定エリア画面のボタンが操作されたとき.
            if(screenID == MENU) {
                // 将線画面を表示する.
                showMenu(((DTrendSetUpArea)screen).getCurrentGroupIndex());
            } else if(screenID == GRAPH) {
                // グループ編集画面を表示する.
                showEditor(((DTrendSetUpArea)screen).getCurrentGroup(),
                           ((DTrendSetUpArea)screen).getCurrentGroupIndex());
            }
        } else if(screen instanceof DTrendEditor) {
            // グループ編集画面のボタンが操作されたとき，
            if(screenID == MENU) {
                // 将線画面を表示する.
                showMenu(((DTrendEditor)screen).getCurrentGroupIndex());
            } else if(screenID == GRAPH) {
                // グラフ描画画面を表示する.
                showGraph(((DTrendEditor)screen).getCurrentGroup(),
                          ((DTrendEditor)screen).getCurrentGroupIndex());
            }
        }
    }

    /**
     * 指定したインデックス番を取得する.
     * @param  index トレンドグループインデックス
     * @return インデックス番
     */
    public DTrendGroup getDTrendGroup(int index) {
        // The upper bound is maxGroupNumber rather than the array length; e.g. with 200 groups,
        // index 200 or -1 gives null, as does any index before groups are loaded.
        if ((groups != null) && (index >= 0) && (maxGroupNumber > index)) {
            return (groups[index]);
        }
        return null;
    }

    /**
     * DTrendGroupのグループを取得する.
     *
     * @return トレンドグループ
     */
    public DTrendGroup[] getDTrendGroup() {
        return groups;
    }

    /**
     * グループ定義読み込みメソッド
     * @exception IOException 入力エラー
     */
    public void loadGroupDefFile() throws IOException {
        // Returns early once loaded unless loading is forced; a failed load leaves loaded false,
        // so the next call tries again.
        if ((loaded == true) && (loadGroupForced == false)) return;

        // A fresh array replaces the old one before reading, so groups from an earlier load are
        // dropped even if this read fails.
        groups = new DTrendGroup[maxGroupNumber];

        // A null or malformed urlName throws MalformedURLException, an IOException, before
        // anything is read.
        URL strURL = new URL(urlName);
        // The character encoding comes from the resource bundle key configFileEncoding, so group
        // names are decoded as that key says.
        InputStreamReader ir = new InputStreamReader(strURL.openStream(), 
                    DResourceBundle.handleGetString("configFileEncoding")); 

        BufferedReader in = new BufferedReader (ir);
        String line = in.readLine();

        // url からグループ定義を読み込む.
        int i = 0;
        // Each group is built from its header line; reading stops at end of input, at the first
        // empty line, or when maxGroupNumber groups are read, so with a limit of 200 any further
        // groups are ignored.
        for (; (line != null) && !line.equals("") && (i < maxGroupNumber); i++) {
            groups[i] = new DTrendGroup(line);
            groups[i].setMaxElementNumber(maxElementNumber);
            // parse reads the group's body and returns the next header line, so the stream moves
            // forward only through the groups.
            line = groups[i].parse(in);
        }

        // 最大トレンドグループ数に自動的に設定する．

        if (fillGroupsForced == true) {
            // Starts at the first unused slot; e.g. 3 groups read with a limit of 200 fill slots 3
            // to 199 with empty groups.
            for (int j = i;j < maxGroupNumber; j++){
                groups[j] = new DTrendGroup();
                groups[j].setMaxElementNumber(maxElementNumber);
                // Filler groups get the element limit and their element slots are filled, so the
                // menu can show them like loaded groups.
                groups[j].fillElementsForced();
            }
        }

        // Set only after a full read and fill, so an IOException leaves loaded false.
        loaded = true;
    }

    /**
     * 指定したファイルから描画するトレンドグループ定義を読み込む.
     *
     * @param  file 読み込むファイル
     * @exception IOException 入力エラー
     */
    public void loadGroupDefFile(File file) throws IOException {
        // Follows the same load and stop rules as the URL version but reads from a local file.
        if ((loaded == true) && (loadGroupForced == false)) return;

        groups = new DTrendGroup[maxGroupNumber];

        FileInputStream is = new FileInputStream(file);
        InputStreamReader ir = new InputStreamReader(is,
                    DResourceBundle.handleGetString("configFileEncoding"));
        BufferedReader in = new BufferedReader (ir);
        String line = in.readLine();

        // グループ定義ファイルからクラスグループ定義を読み込む.
        int i = 0;
        for (; (line != null) && !line.equals("") && (i < maxGroupNumber); i++) {
            groups[i] = new DTrendGroup(line);
            groups[i].setMaxElementNumber(maxElementNumber);
            line = groups[i].parse(in);
        }

        // 最大トレンドグループ数に自動的に設定する．

        if (fillGroupsForced == true) {
            // Here filler groups are only constructed and are not given an element limit or filled
            // elements.
            for (int j = i;j < maxGroupNumber; j++){
                groups[j] = new DTrendGroup();
            }
        }

        // Marks the groups as loaded, so a later call of either load method returns early unless
        // loading is forced.
        loaded = true;
    }

    /**
     * 作成されたDSimpleViewerを取得する.
     *
     * @return DSimpleViewer
     */
    public DSimpleViewer getViewer(){
        return viewer;
    }
}
