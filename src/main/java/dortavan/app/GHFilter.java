/*
 * Lets a Swing file chooser show directories and any file whose name ends in .gha, in any letter
 * case.
 */
package dortavan.app;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択用フィルタ。ディレクトリと .gha ファイルを表示する。
 */
public class GHFilter extends FileFilter {
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".gha");
    }

    public String getDescription() {
        return "GHA Image (*.gha)";
    }
}
