/*
 * Builds an Image from a named file in a configured directory, or in "images" if no directory is
 * set. PNG files are decoded through the sixlegs PngImage library, and all other files are loaded
 * through the component's Toolkit. In both cases the method waits on the image before returning
 * it.
 */
package dortavan.app;

import com.sixlegs.image.png.PngImage;

import dortavan.util.DMsg;
import dortavan.util.ImageUtil;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;

/**
 * ファイル（画像）からイメージを作るクラスの一例
 */
public class ImageCreater implements ImageUtil.ImageCreatable {
    private final String path;

    public ImageCreater(String path) {
        this.path = path;
    }

    public Image createImage(Component comp, String name, String ext) {
        String path;
        // name is joined as given, so with path "res" and name "a.png" the result is "res" +
        // separator + "a.png". ext only chooses the decoder.
        if (this.path != null) path = this.path + File.separator + name;
        else path = "images" + File.separator + name;

        Image image = null;
        if ("png".equals(ext)) {
            try {
                PngImage pngImage = new PngImage(path);
                // The base ImageFilter passes pixels through unchanged, so this only turns the
                // PngImage producer into a Toolkit image.
                ImageProducer ip = new FilteredImageSource(pngImage, new ImageFilter());
                image = Toolkit.getDefaultToolkit().createImage(ip);
                ImageUtil.waitForImage(comp, image);
            } catch (IOException e) {
                // If the PNG cannot be read, a warning is logged and null is returned.
                DMsg.warn(true, "Can't get image at ImageCreater.createImage : " + e);
            }
        } else {
            // comp must be non-null, because its Toolkit loads any file that is not a PNG.
            image = comp.getToolkit().getImage(path);
            ImageUtil.waitForImage(comp, image);
        }
        return image;
    }
}
