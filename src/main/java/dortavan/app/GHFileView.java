/*
 * A FileView for a JFileChooser that marks files by extension: .gha files get their own icon and
 * the type text "GHA Image", and .ghj files get a second icon. Returning null from any method
 * makes the chooser use its default for that file.
 */
package dortavan.app;

import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.filechooser.FileView;

/**
 * ジオラマ用ファイルビュー設定クラス
 */
public class GHFileView extends FileView {
    /**
     * The icons load from paths relative to the working directory when this view is constructed.
     */
    ImageIcon ghaIcon = new ImageIcon("images/seven.gif");
    ImageIcon ghjIcon = new ImageIcon("images/dortavan.gif");

    public String getName(File file) {
        return null;
    }       // デフォルトの設定を借りる

    public String getDescription(File file) {
        return null;
    }       // デフォルトの設定を借りる

    public String getTypeDescription(File f) {
        String extension = getExtension(f);
        String type = null;
        // Only gha gets a type description; ghj and every other extension return null and use the
        // default.
        if (extension != null && extension.equals("gha")) {
            type = "GHA Image";
        }
        return type;
    }

    public Icon getIcon(File f) {
        String extension = getExtension(f);
        Icon icon = null;
        if (extension != null) {
            if (extension.equals("gha"))
                icon = ghaIcon;
            else if (extension.equals("ghj"))
                icon = ghjIcon;
        }
        return icon;
    }

    public Boolean isTraversable(File file) {
        return null;
    }   // デフォルトの設定を借りる

    private String getExtension(File f) {
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');
        // For example, "Photo.GHA" gives i = 5 and returns "gha". A name such as ".gha" (i = 0) or
        // "name." (dot at the end) returns null.
        if (i > 0 && i < s.length() - 1)
            ext = s.substring(i + 1).toLowerCase();
        return ext;
    }
}
