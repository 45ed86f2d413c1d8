package dortavan.development;

/**
	開発環境上の子プログラムを表すアブストラクトクラス<br>
	@see Project<br>
**/
public abstract class Work
{
	/**
		親プロシェクトをセットする。<br>
		@see	#getParent<br>
		@param	p 親プロシェクト<br>
	**/
	public abstract void setParent(Project p);

	/**
		親プロシェクトを取得する<br>
		@see	#setParent<br>
		@return	親プロシェクト<br>
	**/
	public abstract Project getParent();

	/**
		 WorkがObjectと等しいかを返す<br>
		 @param o	任意のObject<br>
		 @return true or false<br>
	**/
	public abstract boolean equals(Object o);

	/**
		keyを返す。<br>
		@return key<br>
	**/
	public abstract Object getKey();

	/**
		WorkがExecute状態になっているかを返す。<br>
		@see	Project#setCurrentWork<br>
		@see	Project#setCurrentWorks<br>
		@return	true or false<br>
	**/
	public abstract boolean isExecuted();

	/**
		オブジェクトをResourceにセットする。<br>
		@see		#getProduct<br>
		@param r	 オブジェクト<br>
	**/
	public abstract void setResource(Object r);

	/**
		ResourceからProductまたはのそのコピーを取得する。<br>
		@see		#setProduct<br>
		@return		オブジェクト<br>
	**/
	public abstract Object getResource();

	/**
		オブジェクトをProductにセットする。<br>
		'Product'はResourceからコピーされることもある。<br>
		@see		#getProduct<br>
		@param p	オブジェクト<br>
	**/
	public abstract void setProduct(Object p);

	/**
		Product または Resource のコピーを取得する。<br>
		@see	#setResource<br>
		@see	#getResource<br>
		@see	#setProduct<br>
		@return	オブジェクト<br>
	**/
	public abstract Object getProduct();


	/**
		Workの終了処理を行う。<br>
	**/
	public abstract void finalization();


	/**
		Work自身を保存用の文字列にする。<br>
	**/
	public abstract String save();

	/**
		String表現を返す。<br>
		<br>
		@return String<br>
	**/
	public abstract String toString();
}
