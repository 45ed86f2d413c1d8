/*
 * Gives a Swing file chooser a project icon and type description for files ending in .spr.
 * Returning null for other files leaves the chooser's own defaults in place.
 */
package dortavan.app;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * プロジェクト（.spr）用ファイルビュー設定クラス
 */
public class SymbolFileView extends FileView {
    /**
     * The image path is relative, so it resolves against the working directory.
     */
    ImageIcon sprIcon = new ImageIcon("images/dortavan.gif");

    public String getTypeDescription(File f) {
        return isProject(f) ? "Dortavan Project" : null;
    }

    public Icon getIcon(File f) {
        return isProject(f) ? sprIcon : null;
    }       // それ以外はデフォルトの設定を借りる

    private boolean isProject(File f) {
        return f.getName().toLowerCase().endsWith(".spr");
    }
}
