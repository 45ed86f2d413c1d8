/*
 * Lets a Swing file chooser show directories and project files ending in .spr, matched without
 * regard to letter case.
 */
package dortavan.app;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * ファイル選択用フィルタ。ディレクトリと .spr（プロジェクト）ファイルを表示する。
 */
public class SymbolFilter extends FileFilter {
    public boolean accept(File f) {
        return f.isDirectory() || f.getName().toLowerCase().endsWith(".spr");
    }

    public String getDescription() {
        return "Dortavan Project (*.spr)";
    }
}
