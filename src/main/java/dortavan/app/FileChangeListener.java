/*
 * Callback interface whose implementers receive a FileChangeEvent through fileChange.
 */
package dortavan.app;

/**
 * ファイル変更を処理するリスナ。
 */
public interface FileChangeListener {
    public void fileChange(FileChangeEvent evt);
}
