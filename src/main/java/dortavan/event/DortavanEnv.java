package dortavan.event;

import dortavan.beans.DLink;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.Controller;
import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DColor;
import dortavan.graphics.DRes;
import dortavan.util.DLocalizedUtility;
import dortavan.util.DMsg;
import dortavan.util.DResourceBundle;
import dortavan.util.Debug;
import dortavan.util.Stdio;
import dortavan.util.UnsupportedPlatformException;

import java.awt.Color;
import java.util.Dictionary;
import java.util.Locale;

/**
	ドゥアース環境の定義<br>
	<br>
	<b>プロジェクト固有の環境を定義するときは、プロジェクトパッケージ下に<Br>
	    ドゥアース環境クラスをＰｔｋＯｂｊ．Ｅｎｖｉｒｏｎというクラスで<br>
	    定義する。このクラスでは本クラスを継承し、<br>
	    プロジェクトに合わせた各種変数値の変更を<Br>
	    実装する。<br>
	</b><Br>
**/
public abstract class DortavanEnv {
	/**
	    イベント生成元のPtkObj使用順位 : 
	    <Br>次→100までに達した場合n+10を使う（ループ）<br>
	    <code>n</code> → <code>100 - n</code><Br>
	    <code>SORT_UPWARDS</code> はこのルール。<br>
	    ＧＳＢ１、２以降互換、DEFAULT<br>
	    @see    #getEventSortOrder<br>
	**/
	public static final int SORT_UPWARDS         = 0x00;

	/**
	    イベント生成元のPtkObj使用順位 : <<br>
	    <code>n</code> → <code>n - 1</code><Br>
	    <code>SORT_DOWNWARDS</code> はこのルール<Br>
	    @see    #getEventSortOrder<br>
	**/
	public static final int SORT_DOWNWARDS       = 0x01;

	/**
	    ＡＳグラフィカルとの通信用クラス：先行、後発入力いずれの場合もコントローラを表示する。<br>
	    ＧＳＢ１，２以降互換<br>
	    DEFAULT<br>
	    @see    #getControllerPolicy<br>
	**/
	public static final int CONTROLLER_SWITCHABLE       = 0x00;

	/**
		ＡＳグラフィカルとの通信用クラス：先行入力の場合のみコントローラを表示する。<br>
	    @see       #getControllerPolicy<br>
	**/
	public static final int CONTROLLER_METHODICAL       = 0x01;

    private static int JVM_MAJOR_VERSION;
    private static final boolean JVM_HAS_SWING;

    private static final int VERSION = 2;  // 大バージョン番号
    private static final int REVISION = 3; // 小バージョン番号

    private static final String TOP_PACKAGE    = "dortavan.beans";        // ドゥアースコアの最上位パッケージ名
    private static final String ENVIRON        = "Environ"; // TOP_PACKAGE直下の設定クラス
    private static final String RESOURCE       = "Resource";        // TOP_PACKAGE直下のリソースのクラス
    private static final String TS_RESOURCE       = "ResourceForTS";        // TOP_PACKAGE直下のTS用リソースのクラス

    private static DortavanEnv instance  = null; // ドゥアース環境のインスタンス
    private static DRes resource = null;     // ドゥアース環境に依存したリソース
    private static DRes ts_resource = null;     // ドゥアース環境に依存したリソース for Test Station
    private static String prj     = null;                  // プロジェクト名
    private static String subprj  = null; // サブプロジェクト名
    private static String pkg     = null;       // プロジェクトのパッケージ名

	static
	{
		String jvmv = System.getProperty("java.version");
		if (jvmv.startsWith("1.1."))
		{
			if (jvmv.equals("1.1.4") && System.getProperty("java.vendor").indexOf("Microsoft Corp.") < 1
				|| jvmv.equals("1.1.8"))
			{
				JVM_MAJOR_VERSION = 1;
			} else
			{
				JVM_MAJOR_VERSION = -1;
			}
		} else
		{
			// 1.1系以外はすべてJava2とみなす
			JVM_MAJOR_VERSION = 2;
		}
		boolean hasSwing = true;
		try // check for existence of JComponent class
		{
			Class.forName("javax.swing.JComponent");
		} catch (ClassNotFoundException cnfex)
		{
			hasSwing = false;
		}
		JVM_HAS_SWING = hasSwing;
	}
	/**
		ドゥアース環境を生成し、環境依存クラスの読み込みと、
		各種初期化を行う。<br>
		環境依存のリソースは最初に読み込むので、読み込みが終わるまでは<br>
		他の環境依存クラスを読み込むことはできないため、特別扱いでpublic<Br>
		にしている。<br>
		@param p プロジェクト名
	*/
	public static final void initialize(String p) throws ClassNotFoundException,
							   IllegalAccessException, InstantiationException {
		initialize(p, null, null);
	}

	/**
		ドゥアース環境を生成し、環境依存クラスの読み込みと、
		各種初期化を行う。<br>
		環境依存のリソースは最初に読み込むので、読み込みが終わるまでは<br>
		他の環境依存クラスを読み込むことはできないため、特別扱いでpublic<Br>
		にしている。<br>
		@param p プロジェクト名
		@param sp サブプロジェクト名
	*/
	public static final void initialize(String p, String sp)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		initialize(p, sp, null);
	}

	/**
		ドゥアース環境を生成し、環境依存クラスの読み込みと、
		各種初期化を行う。<br>
		環境依存のリソースは最初に読み込むので、読み込みが終わるまでは<br>
		他の環境依存クラスを読み込むことはできないため、特別扱いでpublic<Br>
		にしている。<br>
		@param p プロジェクト名
		@param r 環境依存のリソースオブジェクト
	*/
	public static final void initialize(String p, DRes r)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		initialize(p, null, r);
	}

	/**
		ドゥアース環境を生成し、環境依存クラスの読み込みと、
		各種初期化を行う。<br>
		環境依存のリソースは最初に読み込むので、読み込みが終わるまでは<br>
		他の環境依存クラスを読み込むことはできないため、特別扱いでpublic<Br>
		にしている。<br>
		@param p プロジェクト名
		@param sp サブプロジェクト名
		@param r 環境依存のリソースオブジェクト
	*/
	public static final void initialize(String p, String sp, DRes r)
		throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		try {
			if (instance != null) {
				if (p != null && p.equals(prj)) {
					DMsg.info(Debug.project, "DortavanEnv: initialized project \"" + DortavanEnv.prj + "\" twice or more");
					return;
				}
				DMsg.info(Debug.project, "DortavanEnv: changing project from \"" + DortavanEnv.prj + "\" to \"" + p + "\"");
				instance = null;
				prj      = null;
				subprj   = null;
				pkg      = null;
			}

			if (r != null) {
				setResource(r);
			} else {
				doSetResource(p, sp); // 動的リソースの初期設定
			}
			DMsg.info(Debug.project, "DortavanEnv: initialized resources with \"" + resource.getClass().getName() + "\"");
		} catch (ClassNotFoundException cnfe) {
			throw cnfe;
		} catch (IllegalAccessException iae) {
			throw iae;
		} catch (InstantiationException ie) {
			throw ie;
		} finally {
			String packageName = (sp == null || sp.length() <= 0) ?
								 (TOP_PACKAGE + "." + p) : (TOP_PACKAGE + "." + p + "." + sp);

			// 動的にクラスのインスタンスを生成する。
			try {
				instance = (DortavanEnv)Class.forName(packageName + "." + ENVIRON).newInstance();
			} catch (ClassNotFoundException cnfe0) {
			    if (sp == null || sp.length() <= 0) {
					throw cnfe0;
			    }

			    instance = (DortavanEnv)Class.forName(TOP_PACKAGE + "." + p + "." + ENVIRON).newInstance();
			} finally {
				getStdioProxy(); // グローバルなIOProxyを取得する

				initResourceBundle(); // Locale関連のリソースバンドルをロードさせる

				initLocalizedUtility(); // localizedUtilityInstanceをリソースバンドルから取得
			}

			DortavanEnv.prj = p;
			DortavanEnv.subprj = sp;
			DortavanEnv.pkg = packageName;
		}
		DortavanEnv.setUserResource();	// システム用のユーザ色リソースを設定 (環境のインスタンスの生成後)
	}
    // リソースバンドルをロードさせる
    //---------------------------------------------------------------------------
    private static void initResourceBundle() throws InstantiationException
    {
	    if (instance != null) {
	    	String bundleName = instance.getResourceBundleName();
	    	Locale locale = instance.getLocale(); 
			DResourceBundle rb = instance.getDResourceBundle(bundleName, locale);
			DResourceBundle.setProxy(rb);
		} else {
			throw new InstantiationException("リソースバンドルの初期化に失敗しました");
		}
    }

    // localizedUtilityInstanceをリソースバンドルから取得
    //---------------------------------------------------------------------------
    private static void initLocalizedUtility()
    {
    	DLocalizedUtility instance = (DLocalizedUtility)DResourceBundle.handleGetObject("localizedUtilityInstance");
    	
    	DLocalizedUtility.setProxy(instance);
    }
	
	public static void initializeTSResource() throws ClassNotFoundException,
									   IllegalAccessException, InstantiationException {
		DortavanEnv.initializeTSResource(prj, subprj);
	}

	public static void initializeTSResource(String p, String sp)
		 throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		DRes tsResource = createResource(p, sp, TS_RESOURCE);
		setTSResource(tsResource);
	}

	/**
		環境ごとのリソースクラスを読み込み、変更する。<br>
		@param p 環境名
		@return 操作の成功の可否<Br>
			    <code>true</code> : 成功、<code>false</code> : 失敗<Br>
	*/
	public static final boolean setResource(String p) {
		return setResource(p, null);
	}

	/**
		環境ごとのリソースクラスを読み込み、変更する。<br>
		@param p 環境名
		@param sp サブプロジェクト名
		@return 操作の成功の可否<Br>
			    <code>true</code> : 成功、<code>false</code> : 失敗<Br>
	*/
	public static final boolean setResource(String p, String sp) {
		try {
			doSetResource(p, sp);
		} catch (Exception e) {
			System.err.println("DortavanEnv.setResource: " + e);
			return false;
		}
		return true;
	}

	/**
		オリジナルのリソースクラスをセットする。<Br>
		@param r リソースオブジェクト
		@return 操作の成功の可否<Br>
	*/
	public static final boolean setResource(DRes r) {
		if (resource != null) {
			resource.doClear(); // 多重機能防止と前のオブジェクトの後始末のため
		}
		resource = r;
		resource.initialize();
		return true;
	}

	/**
		オリジナルのリソースクラスをセットする。<Br>
		TS用
		@param r リソースオブジェクト
		@return 操作の成功の可否<Br>
	*/
	public static final boolean setTSResource(DRes r) {
		if (ts_resource != null) {
			ts_resource.doClear(); // 多重機能防止と前のオブジェクトの後始末のため
		}
		ts_resource = r;
		ts_resource.initialize();
		return true;
	}


	/**
		ドゥアース環境が必要とするユーザ定義リソースを設定する。<br>
		システムとして最低限必要なユーザ色のリソース定義を呼び出した後に、
		doSetUserResource()を呼び出す。<br>
		<br>
	**/
	private static final void setUserResource() {

		// システムが利用する　ユーザ色リソースを設定する
		DColor.makeColor(-2, "user_undef_white",  Color.white);
		DColor.makeColor(-3, "user_undef_black",  Color.black);
		DColor.makeColor(-4, "user_undef_blue",   Color.blue);
		DColor.makeColor(-5, "user_undef_yellow", Color.yellow);
		DColor.makeColor(-6, "user_undef_cyan",   Color.cyan);
		DColor.makeColor(-7, "user_undef_magenta", Color.magenta);
		DColor.makeColor(-8, "user_undef_red", Color.red);
		DColor.makeColor(-9, "user_undef_green",  Color.green);

		// ドゥアース環境に依存した　ユーザ色を設定する
		if (instance != null) {
			instance.doSetUserResource();
		}
	}
	/**
		ドゥアース環境が必要とするユーザ定義リソースを設定する。<br>
	**/
	protected void doSetUserResource(){
	}

	/**
		ＤＭＳＬの予約変数名からＰｔｋＯｂｊへのマッピングテーブルを作成する。<Br>
	**/
	public static final void setPropertyConvertTable() {
		PropertyConverter.setUndefTable();
	}

	/**
		Dortavan version 番号の取得<br>
		@return version number<br>
	**/
	public static final int getVersion() {
		return VERSION;
	}

	/**
		Dortavan revision 番号の取得<br>
		@return revision number<br>
		<br>
	**/
	public static final int getRevision() {
		return REVISION;
	}

	/**
		Dortavan version 番号の文字列表現の取得<br>
		@return version string like "2.0" or "2.n"<br>
		<br>
	**/
	public static final String getRevString() {
		return VERSION + "." + REVISION;
	}

	/**
		ユーザ用Resourceとして提供するプロジェクト名の取得<br>
		@return プロジェクト名<br>
	**/
	public static final String getProjectName() {
		if (instance == null) {
			return null;
		} else {
			return prj;
		}
	}

	/**
		ユーザ用Resourceとして提供するサブ・プロジェクト名の取得<br>
		@return サブ・プロジェクト名<br>
	**/
	public static final String getSubProjectName() {
		if (instance == null) {
			return null;
		} else {
			return subprj;
		}
	}

	/**
		プロジェクトのパッケージ名<br>
		@return プロジェクトのパッケージ名
	**/
	public static final String getProjectPackageName() {
		if (instance == null) {
			return null;
		} else {
			return pkg;
		}
	}

	/**
		ドゥアース環境の設定クラス名の取得<br>
		@return 設定クラス名<br>
		<br>
	**/
	public static final String getEnvironClassName() {
		return ENVIRON;
	}

	/**
		ユーザ用Resourceクラス名の取得<br>
		@return Resourceクラス名<br>
		<br>
	**/
	public static final String getResourceClassName() {
		return RESOURCE;
	}

	/**
		ユーザ用Resourceクラス名の取得<br>
		@return Resourceクラス名<br>
		<br>
	**/
	public static final String getTSResourceClassName() {
		return TS_RESOURCE;
	}

	/**
		Graphic Sheetクラス名の取得<br>
		@param  guid GUID<br>
		@return Graphic Sheetクラス名<br>
		<br>
	**/
	public static final String getSheetClassName(int guid) {
		if(instance == null) {
			String id = Stdio.sprintf("%s%04d", new Object[]{getSheetClassPrefix(), new Integer(guid)});
			return id;
		} else {
			String id = Stdio.sprintf("%s.%s%04d", new Object[]{getProjectPackageName(), getSheetClassPrefix(), new Integer(guid)});
			return id;
		}
	}

	/**
		TS用Graphic Sheetクラス名の取得<br>
		@param  guid GUID<br>
		@return Graphic Sheetクラス名<br>
		<br>
	**/
	public static final String getTSSheetClassName(int guid) {
		if(instance == null) {
			String id = Stdio.sprintf("%s%04d", new Object[]{getTSSheetClassPrefix(), new Integer(guid)});
			return id;
		} else {
			String id = Stdio.sprintf("%s.%s%04d", new Object[]{getProjectPackageName(), getTSSheetClassPrefix(), new Integer(guid)});
			return id;
		}
	}

	/**
		環境に依存した <b>イベントの順序</b> の取得<br>
		@see #SORT_UPWARDS<br>
		@see #SORT_DOWNWARDS<br>
		@return 次のいずれかが返る<Br>
			<code>SORT_UPWARDS</code><Br>
			<code>SORT_DOWNWARDS</code><Br>
		@see #doGetEventSortOrder<br>
		<br>
	**/
	public static final int getEventSortOrder() {
		return (instance != null)? instance.doGetEventSortOrder() :SORT_UPWARDS;
	}

	/**
		環境に依存した ＤＭＳＬグラフィカルシートのＧＵＩ実装の
		選択項目の枠線の太さを取得する。<Br>
		本機能はＧＳＢ１，２以降互換。<Br>
		@see #doGetShadowThickness<br>
		@return 枠線の太さ<Br>
		<br>
	**/
	public static final int getShadowThickness() {
		return (instance != null)? instance.doGetShadowThickness() : 5;
	}

	/**
		環境に依存した ＤＭＳＬグラフィカルシートのＧＵＩ実装
		の接続先リンクを強調表示する際のカラーを取得する。<Br>
		@see #doGetTargetHighlightColor<br>
		@return Color.orangeを基本とする<Br>
		<br>
	**/
	public static final Color getTargetHighlightColor() {
		return (instance != null)? instance.doGetTargetHighlightColor() : Color.orange;
	}

	/**
		環境に依存した ＤＭＳＬグラフィカルシートのＧＵＩ実装
		のモデルの未定義部分に表示するカラーを取得する。<Br>
		本機能はＧＳＢ１，２以降互換。<Br>
		@see #doGetUndefColor<br>
		@return Color.blackを基本とする<Br>
		<br>
	**/
	public static final Color getUndefColor() {
		return (instance != null)? instance.doGetUndefColor() : Color.black;
	}

	/**
		環境に依存した <b>DModelLinkが 出力リンク かどうかの判断</b> の取得<br>
		@param l チェックするＤＭＳＬモデルリンク<br>
		@return <code>true</code> : 出力リンク、<code>false</code> : 負の場合<Br>
		@see #doIsOutput<br>
		<br>
	**/
	public static final boolean isOutput(DModelLink l) {
		return (instance != null)? instance.doIsOutput(l) : false;
	}
	/**
		環境に依存した <b>DLinkが 入力リンク かどうかの判断</b> の取得<br>
		@param from L/Sのリンクがどのシートからでているのかを引式数で渡す<br>
		@param l チェックするＤＭＳＬリンク<br>
		@return <code>true</code> : 出力リンク、<code>false</code> : 負の場合<Br>
		@see #doIsControllable<br>
		<br>
	**/
	public static final boolean isControllable(DSheet from, DLink l){
		if(from instanceof Controller)return false;
		return (instance != null)? instance.doIsControllable(from, l) : false;
	}
	/**
		環境に依存した ＧＳＢ版情報の取得<Br>
		@return Additional GSB Version number<Br>
		@see #doGetGHVersion()<Br>
	**/
	public static final int getGHVersion() {
		return (instance != null)? instance.doGetGHVersion() : 2;
	}
	/**
		Sheetクラス種別を示すアルファベットの取得<Br>
		@see #doGetSheetClassPrefix<br>
		@return アルファベット頭文字<Br>
	**/
	public static final String getSheetClassPrefix(){
		return (instance != null)? instance.doGetSheetClassPrefix() : "s";
	}

	/**
		Sheetクラス種別を示すアルファベットの取得<Br>
		TS用
		@see #doGetTSSheetClassPrefix<br>
		@return アルファベット頭文字<Br>
	**/
	public static final String getTSSheetClassPrefix(){
		return (instance != null)? instance.doGetTSSheetClassPrefix() : "s";
	}
	/**
		接続先リンクを強調表示するか否かの判断の取得<br>
		@return <code>true</code> : ハイライト対象、<code>false</code> : 対象外<Br>
		@see #doIsTargetToBeHighlighted<br>
		<br>
	**/
	public static final boolean  isTargetToBeHighlighted() {
		return (instance != null)? instance.doIsTargetToBeHighlighted() : true;
	}
	/**
		AsGraph<->DMSL間でのController待ち時間(msec)を取得<Br>
		@see #doGetControllerTimeOut<br>
		@return controller time out : in [msec]<br>
		<br>
	**/
	public static final int  getControllerTimeOut() {
		return (instance != null)? instance.doGetControllerTimeOut() : 3000;
	}
	/**
		モデルステータスの変更。ただし出力モデルは対象外<Br>
		@see #doGetModifiedStatus<br>
		@return 修正後のステータス<br>
		<br>
	**/
	public static final long  getModifiedStatus(long stat, DModelLink l) {
		return (instance != null)? instance.doGetModifiedStatus(stat, l) : stat;
	}
	/**
		モデルステータスの変更<Br>
		@see #doCheckStatus<br>
		@return まだ処理を続けるかどうかの判定<br>
		<br>
	**/
	public static final boolean  checkStatus(long stat) {
		return (instance != null)? instance.doCheckStatus(stat) : true;
	}

	/**
		環境に依存した <b>未定義のリンク色</b> の取得<br>
		@see #doGetUndefLinkColor<br>
		@return Color.blueを基本とする<Br>
		<br>
	**/
	public static final Color  getUndefLinkColor() {
		return (instance != null)? instance.doGetUndefLinkColor() : Color.blue;
	}
	/**
		ＧＳＢとの同期時間(msec)の取得<Br>
		@see #doGetAuthorizationTimeOut<br>
		@return AS<->DMSL 間のgraphical Modeの切替時間 : in [msec]<br>
		<br>
	**/
	public static final int  getAuthorizationTimeOut() {
		return (instance != null)? instance.doGetAuthorizationTimeOut() : 3000;
	}
	public static final String getDelemeter() {
		return (instance != null)? instance.doGetDelemeter() : ";";
	}
	/**
		AsGraph連携クラスの動作ポリシーを取得<Br>
		@see #doGetControllerPolicy<br>
		@return Controllerを表示する条件を返す　AS先行の際のみ表示のポリシーか否か<br>
		<br>
	**/
	public static final int  getControllerPolicy() {
		return (instance != null)? instance.doGetControllerPolicy() : CONTROLLER_SWITCHABLE;
	}
	/**
		ＤＭＳＬグラフィカルのＧＵＩ実装の選択色を取得<Br>
		@see #doGetEventColor<br>
		@return 選択次のカラー<br>
		<br>
	**/
	public static final Color getEventColor(int i) {
		return (instance != null)? instance.doGetEventColor(i) : DColor.parseInt(i);
	}

	/**
		Controllerのクラスを取得する<br>
		@return Controllerのクラス<br>
		<br>
	**/
	public static final Class getControllerClass() {
		return (instance != null)? instance.doGetControllerClass() : Controller.class;
	}

	/**
		ＧＳＢ入力値の色<Br>
		@see #doGetEnteredValueColor<br>
		@return 入力値色<br>
		<br>
	**/
	public static final Color getEnteredValueColor() {
		return (instance != null)? instance.doGetEnteredValueColor() : Color.green;
	}
	/**
		Statusがused以外のものも判定対象になることを表す<br>
		@see #doIsControllerStatusSensitive<br>
		@return <code>true</code> : shows effect, <code>false</code>:is not effect<Br>
		<br>
	**/
	public static final boolean  isControllerStatusSensitive() {
		return (instance != null)? instance.doIsControllerStatusSensitive() : true;
	}
	/**
		シートを取得<Br>
		@see #doCreateGraphicsViewer<br>
		@return シートを返す<br>
		<br>
	**/
	public static final DSimpleViewer  createGraphicsViewer() {
		return (instance != null)? instance.doCreateGraphicsViewer() : new DSimpleViewer();
	}
	/**
		MarkInformationに新しく追加する、EnableSeparateを最終的なTokenとして出力するか否か<Br>
		@see #doIsEnableSeparateInterlock<br>
		@return <code>true</code> : shows effect, <code>false</code>:is not effect<Br>
		<br>
	**/
	public static final boolean  isEnableSeparateInterlock() {
		return (instance != null)? instance.doIsEnableSeparateInterlock() : false;
	}
	/**
		フォーカシングされたシート上のバージョンセレクトハイライト枠の太さを取得<Br>
		@see #doGetHighLightWidth<br>
		@return 枠の太さのピクセル<br>
		<br>
	**/
	public static final int  getHighLightWidth() {
		return (instance != null)? instance.doGetHighLightWidth() : 2;
	}

	/**
	 * カーソル表示用の透過矩形を表示するか否か
	 * デフォルトはtrue
	 *
	 * @return 表示する場合は<code>true</code>
	 */
	public static final boolean  isUseVisualCursor() {
		return (instance != null)? instance.doIsUseVisualCursor() : true;
	}

	/**
	 * 実行時JavaVのメジャー番号2かどうか
	 * @return True if Java2.x based
	 */
	public static final boolean isJava2() {
		return JVM_MAJOR_VERSION == 2;
	}

	/**
	 * SWINGが使えるかどうか
	 * @return
	 */
	public static final boolean hasSwing() {
		return JVM_HAS_SWING;
	}

	/**
	 * このプロジェクトで使用されるフォントのマッピングを取得する。
	 * 
	 * @return このプロジェクトで使用されるフォントのマッピングへの参
	 *         照、マッピングが指定されていない場合は<code>null</code>
	 */
	public static final Dictionary getFontMappings() {
		return (instance != null) ? instance.doGetFontMappings() : null;
		}

	public String toString() {
		return 
		"[" + getClass().getName() +
		": project: " + prj + 
		", subproject:" + subprj +
		", package: "+ pkg +
		", resource: "+ resource +
		"]";
	}

	/**
		対応していないJava VMの場合は例外を投げる
	**/
	protected DortavanEnv() {
		if (JVM_MAJOR_VERSION < 1)
		{
			throw new UnsupportedPlatformException("unsupported Java VM: ver. " + System.getProperty("java.version")
				+ " by " + System.getProperty("java.vendor"));
		}
	}


	///////////////////////////////////////
	// Protected Func.
	// プロジェクトが必要な場合にサブクラスで実装する
	///////////////////////////////////////

	/**
		環境に依存した <b>イベントの順序</b> の取得<br>
		@see #SORT_UPWARDS<br>
		@see #SORT_DOWNWARDS<br>
		@return 次のいずれかが返る<Br>
			<code>SORT_UPWARDS</code><Br>
			<code>SORT_DOWNWARDS</code><Br>
		@see #getEventSortOrder<br>
		<br>
	**/
	protected abstract int doGetEventSortOrder();
	/**
		環境に依存した ＧＳＢの選択色の枠線の太さの取得<Br>
		@see #getShadowThickness<br>
		@return Shadow thickness<Br>
		<br>
	**/
	protected abstract int doGetShadowThickness();
	/**
		環境に依存した ＧＳＢ色設定のカラーの取得<Br>
		@see #getTargetHighlightColor<br>
		@return Target Highlight Color<Br>
		<br>
	**/
	protected abstract Color doGetTargetHighlightColor();
	/**
		環境に依存した<B>未定義部分に表示する色</B>の取得<Br>
		@see #getUndefColor<br>
		@return Color.blackとして<br>
		<br>
	**/
	protected abstract Color doGetUndefColor();
	/**
		環境に依存した <b>DModelLink の出力リンク かどうかの判断</b> の取得<br>
		@param l チェックするＤＭＳＬモデルリンク<br>
		@return <code>true</code> : 出力リンク、<code>false</code> : 入力の場合<Br>
		@see #isOutput<br>
		<br>
	**/
	protected abstract boolean doIsOutput(DModelLink l);
	/**
		環境に依存した <b>DLink これは入力リンク</b> かどうかの判断 の取得<br>
		@param from L/Sのリンクがどのシートからでているのかを引式数で渡す<br>
		@param l チェックするＤＭＳＬリンク<br>
		@return <code>true</code> : 出力リンク、<code>false</code> : 入力の場合<Br>
		@see #isControllable<br>
		<br>
	**/
	protected abstract boolean doIsControllable(DSheet from, DLink l);
	/**
		環境に依存したＧＳＢ版情報の取得<Br>
		@return GSB Version number<Br>
		@see #getGHVersion()<Br>
	**/
	protected abstract int doGetGHVersion();
	/**
		Sheetクラス種別を示すアルファベットの取得<Br>
		@see #getSheetClassPrefix<br>
		@return アルファベット頭文字<Br>
	**/
	protected abstract String doGetSheetClassPrefix();

	/**
		Sheetクラス種別を示すアルファベットの取得<Br>
		TS用
		@see #getTSSheetClassPrefix<br>
		@return アルファベット頭文字<Br>
	**/
	protected String doGetTSSheetClassPrefix(){
		return "s";
	}

	/**
		接続先リンクを強調表示するか否かの判断の取得<br>
		@return <code>true</code>:　接続先リンクを強調表示する、<Br>
			<code>false</code>:　接続先リンクを強調表示しない<Br>
		@see #isTargetToBeHighlighted<br>
		<br>
	**/
	protected abstract boolean doIsTargetToBeHighlighted();
	/**
		AsGraph<->DMSL間でのController待ち時間(msec)を取得<Br>
		@return controller time out : in [msec]<br>
		@see #getControllerTimeOut<br>
		<br>
	**/
	protected abstract int doGetControllerTimeOut();
	/**
		モデルステータスの変更。ただし出力モデルは対象外
		@return 修正後のステータス<br>
		<br>
	**/
	protected abstract long doGetModifiedStatus(long stat, DModelLink l);
	/**
		モデルステータスの変更<Br>
		@see #checkStatus<br>
		@return まだ処理を続けるかどうかの判定<br>
		<br>
	**/
	protected abstract boolean doCheckStatus(long stat);
	/**
		環境に依存した <b>未定義のリンク色</b> の取得<br>
		@see #getUndefLinkColor<br>
		@return Color.blueを基本とする<Br>
		<br>
	**/
	protected abstract Color doGetUndefLinkColor();
	/**
		ＧＳＢとの同期時間(msec)の取得<Br>
		@see #getAuthorizationTimeOut<br>
		@return AS<->DMSL 間のgraphical Modeの切替時間 : in [msec]<br>
		<br>
	**/
	protected abstract int doGetAuthorizationTimeOut();
	protected abstract String doGetDelemeter();
	/**
		AsGraph連携クラスの動作ポリシーを取得<Br>
		@see #getControllerPolicy<br>
		@return Controllerを表示する条件を返す　AS先行の際のみ表示のポリシーか否か<br>
		<br>
	**/
	protected abstract int doGetControllerPolicy();
	/**
		ＤＭＳＬグラフィカルのＧＵＩ実装の選択色を取得<Br>
		@see #getEventColor<br>
		@return 選択次のカラー<br>
		<br>
	**/
	protected abstract Color doGetEventColor(int i);

	/**
		Controllerのクラスを取得する<br>
		@see #getControllerClass<br>
		@return Controllerのクラス<br>
		<br>
	**/
	protected abstract Class doGetControllerClass();

	/**
		ＧＳＢ入力値の色<Br>
		@see #getEnteredValueColor<br>
		@return 入力値色<br>
		<br>
	**/
	protected abstract Color doGetEnteredValueColor();
	/**
		Statusがused以外のものも判定対象になることを表す<br>
		@see #isControllerStatusSensitive<br>
		@return <code>true</code> : shows effect, <code>false</code>:is not effect<Br>
		<br>
	**/
	protected abstract boolean  doIsControllerStatusSensitive();
	/**
		MarkInformationに新しく追加する、EnableSeparateを最終的なTokenとして出力するか否か<Br>
		@see #isEnableSeparateInterlock<br>
		@return <code>true</code> : shows effect, <code>false</code>:is not effect<Br>
		<br>
	**/
	protected boolean  doIsEnableSeparateInterlock() {
		return false;
	}
	/**
		フォーカシングされたシート上のバージョンセレクトハイライト枠の太さを取得<Br>
		@return 枠の太さのピクセル<br>
		<br>
	**/
	protected int  doGetHighLightWidth() {
		return 2;
	}
	/**
		シートを取得<Br>
		@see #createGraphicsViewer<br>
		@return シートを返す<br>
		<br>
	**/
	protected abstract DSimpleViewer  doCreateGraphicsViewer();
	/**
		ユーザー用のLocaleの取得<Br>
		@return 環境に依存した<B>Localeオブジェクト</B>の返却<br>　デフォルトのLocaleを基本とする<br>
		<br>
	**/
	protected Locale getLocale(){
		return Locale.getDefault();
	}

	/**
	 * リソース・バンドルの名前を返す
	 */
	protected abstract String getResourceBundleName();

	/**
	 * このプロジェクト用のDResourceBundleオブジェクトを取得する。
	 * 
	 * @param bundleName リソース・バンドルの名前
	 * @return このプロジェクトで使用するDResourceBundleオブジェクト
	 */
	protected DResourceBundle getDResourceBundle(String bundleName, Locale locale) {
		return new DResourceBundle(bundleName, locale);
	}

	/**
	 * カーソル表示用の透過矩形を表示するか否か
	 *
	 * @return 表示する場合は<code>true</code>
	 */
	protected boolean  doIsUseVisualCursor() {
		return true;
	}

	protected Dictionary doGetFontMappings() {
		return null;
		}

	/*
	 * ユーザーにリソースを提供する。
	 */
	private static final void doSetResource(String p, String sp) throws ClassNotFoundException,
		IllegalAccessException, InstantiationException {
		DRes resource = createResource(p, sp, RESOURCE);
		setResource(resource);
	}

	private static final DRes createResource(String p, String sp, String t) throws ClassNotFoundException,
		IllegalAccessException, InstantiationException {
		DRes r;
		try {
			r = (DRes)Class.forName(TOP_PACKAGE + "." + p + "." + (
							((sp != null) && (sp.length() > 0))? (sp + ".") : "") + t
							).newInstance();
		} catch (ClassNotFoundException cnfe) {
		    if (sp == null || sp.length() <= 0) {
				throw cnfe;
		    }

			r = (DRes)Class.forName(TOP_PACKAGE + "." + p + "." + t).newInstance();
	    }
		return r;
	}

	/*
	 * DMSLで参照する,out,err,DDataGlobalIOManagerに対するProxyクラスを設定する
	 */
	protected void doGetStdioProxy() {
		Stdio.setStdioProxy();
	}

	public static final void getStdioProxy() {
		DMsg.info(Debug.project, "*** getStdioProxy::DortavanEnv start***");
		if (instance != null) {
			instance.doGetStdioProxy();
		} else {
			Stdio.setStdioProxy();
		}
		DMsg.info(Debug.project, "*** getStdioProxy::DortavanEnv end  ***");
	}
}
