package dortavan.beans;

/**
 * 選択変更イベントリスナ
 */
public interface DSelectionListener {

	/**
	 * 選択変更イベントが発生したときに呼び出されます
	 * @param source イベント発行元コンポーネント
	 * @param start 選択開始位置
	 * @param end 選択終了位置
	 */
	void selectionChanged (Object source, int start, int end);

}
