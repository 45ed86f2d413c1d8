package dortavan.development;

import java.io.File;

/**
	プロジェクトを表すアブストラクトクラス<br>
**/
public abstract class Project
{
	/**
		プロジェクトオブジェクトを復元する。<br>
		<code>Project</code>クラスのサブクラスによって内容は異なる。<br>
		@see Project#save <br>
		@param file プロジェクトオブジェクトの復元に必要なデータ
		@return 復元されたプログラムオブジェクトを返す。
					失敗の場合は null を返す。
	**/
	public static Project restore(File file)
	{
		// アブストラクトクラスなので常に null
		return null;
	}

	/**
		プロジェクトの名前を返す。
		@see #setName
		@return 名前を表す文字列を返す。ファイルのフルパスになっている<br>
**/
	public abstract String getName();

	/**
		プロジェクトの名前を設定する。<br>
		@see #getName
		@param name 名前を表す文字列を指定する。<br>
**/
	public abstract void setName(String name);

	/**
		ファイルオブジェクトを返す。<br>
		@see #setName
		@return ファイルオブジェクト<br>
**/
	public abstract File getFile();

	/**
		graphicalsheetの保存先のDirectoryを設定する。<br>
		@param dirname 名前を表す文字列を指定する。<br>
**/

	public abstract void setSheetDirectory(String dirname);

	/**
		DResource の唯一のオブジェクトを設定する<br>
		@param resource DResourceオブジェクト<br>
	**/
	public abstract void setResource(String resource);

	/**
		DResource for TS の唯一のオブジェクトを設定する<br>
		@param tsResource DResource for TSオブジェクト<br>
	**/
	public abstract void setTSResource(String tsResource);

	/**
		定義村をセットする。<br>
		@param 	id	定義村の識別子<br>
		@param	serverIndex	サーバのインデックス<br>
	**/
	public abstract void setServerContext(String id, int serverIndex);

	/**
		グラフィカルシート供の最新のVersion番号を管理するGKeywordsを
		セットする。<br>
		@param gkeywords Graphical Sheet供のVersion番号を管理する<br>
	**/
	public abstract void setGKeywords(GKeywords gkeywords);
	/**
		サブプロジェクトリストを返す。<br>
		@return 	サブプロジェクトリスト
	**/
	public abstract Subprojects getSubprojects();

	/**
		サブプロジェクトリストをセットする。<br>
		@param	s  	サブプロジェクトリスト
	**/
	public abstract void setSubprojects(Subprojects s);

	/**
		プロジェクトに子プロジェクトをadd<br>
		@see #removeWork <br>
		@param w 子プログラムオブジェクト <br>
	**/
	public abstract void addWork(Work w);

	/**
		プロジェクトからプログラムをremove<br>
		@see #addWork <br>
		@param w プログラムオブジェクト <br>
	**/
	public abstract void removeWork(Work w);

	/**
		key情報をもとにプログラムオブジェクトを探す。<br>
		@param key
		@return Work
	**/
	public abstract Work lookupWork(Object key);

	/**
		key情報をもとにプログラムオブジェクトを探す。<br>
		objectから得たkeyがfileと等しいと判断する。<BR> 
		@param file
		@return Work  <br>
	**/
	public abstract Work lookupWorkByJava(File file);

	/**
		プロジェクトに登録されている順に子プログラムを返す。<br>
		@return 子プログラム配列 <br>
	**/
	public abstract Work[] getWorks();

	/**
	 * ワークがこのプロジェクトに含まれるかを返す。
	 *
	 * @param w
	 * @return
	 */
	public abstract boolean contains(Work w);

	/**
	 	AS上でのコメントアウトを切り替える<br>
	 	@param Work w
	**/
	public  abstract boolean setCurrentWork(Work w);

	/**
	 	AS上でのコメントアウトを切り替える<br>
	 	@param theKey Workのkey
	**/
	public boolean setCurrentWork(Object theKey){
		Work w = lookupWork( theKey );
		if(w==null)return false;
		return setCurrentWork(w);
	}

	/**
	 * Projectが管理するWorkの中で、カレントになっているWorkを返す。
	 * Workがカレントになっているとは、実行ボタンによる起動の際に実行される状態を指す。
	 */
	public abstract Work getCurrentWork();

	/**
	 	AS上でのコメントアウトを切り替える<br>
	 	@param Work w[] プログラムオブジェクト配列であることに注意
	**/
	public abstract boolean setCurrentWorks(Work ws[]);

	/**
	 * Projectが管理するWorkの中で、カレントになっているWorkを配列で返す。
	 */
	public abstract Work[] getCurrentWorks();

	/**
	 	AS上でのWorkSetを切り替える（プロジェクトに２つ以上を登録しても適用されるWorkSetは１つのみ）<br>
	 	@param wsid 、<code>null</code>不可
	**/
	public abstract boolean setCurrentWorkSet(String wsid);

	/**
	 	AS上でのWorkSetを切り替える<br>
	 	登録されたWorksetの最初のものが適用される。
	 	@param wsids 、<code>null</code>不可
	**/
	public abstract boolean setCurrentWorkSets(String wsids[]);
	/**
	 	AS上で適用されるWorkSetを取得する。登録されているWorkSetの内
	 	WorkSet登録順序で最初のものが取得される。
	 	@return WorkSetID
	**/
	public abstract String getCurrentWorkSet();

	/**
	 * AS上で適用されるWorkSetをで配列返す。
	 * @return WorkSetIDs[]
	 */
	public abstract String[] getCurrentWorkSets();

	/**
		プロジェクト自身をfinalizeする。<br>
	**/
	public abstract void save();

}
