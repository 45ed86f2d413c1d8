/*
 * Stand-in for com.sixlegs.image.png.PngImage of the Sixlegs PNG decoder 1.x (served by no registry here).
 * Only what Dortavan uses (ImageCreater, DortavanApplet): an ImageProducer of a PNG file or URL,
 * decoded with javax.imageio.
 */
package com.sixlegs.image.png;

import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import javax.imageio.ImageIO;

public class PngImage implements ImageProducer {
    private final ImageProducer source;

    public PngImage(String path) throws IOException {
        this(ImageIO.read(new File(path)), path);
    }

    public PngImage(URL url) throws IOException {
        this(ImageIO.read(url), String.valueOf(url));
    }

    private PngImage(BufferedImage image, String name) throws IOException {
        if (image == null) throw new IOException("Not a PNG image: " + name);
        source = image.getSource();
    }

    public void addConsumer(ImageConsumer ic) { source.addConsumer(ic); }
    public boolean isConsumer(ImageConsumer ic) { return source.isConsumer(ic); }
    public void removeConsumer(ImageConsumer ic) { source.removeConsumer(ic); }
    public void startProduction(ImageConsumer ic) { source.startProduction(ic); }
    public void requestTopDownLeftRightResend(ImageConsumer ic) { source.requestTopDownLeftRightResend(ic); }
}
