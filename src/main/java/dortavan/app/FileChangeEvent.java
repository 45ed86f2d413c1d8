package dortavan.app;

import java.io.File;
import java.util.EventObject;

/**
 * ファイル変更イベントクラス。少なくともファイルが開かれた、あるいは保存された場合に起こる。
 */
public class FileChangeEvent extends EventObject {
    // モード定数
    public static final int FILE_LOADED = 0;
    public static final int FILE_SAVED = 1;

    File file;
    int mode;       // LOADED / SAVED / ﾌｧｲﾙ情報送信など

    /**
     * コンストラクタ
     *
     * @param source 呼び出し元の this
     * @param file   ファイルオブジェクト
     * @param mode   イベント起動の原因を表すコード
     */
    public FileChangeEvent(Object source, File file, int mode) {
        super(source);
        this.file = file;
        this.mode = mode;
    }

    public File getFile() {
        return file;
    }

    public int getMode() {
        return mode;
    }
}
