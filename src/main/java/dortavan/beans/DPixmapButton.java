/*
 * A button that paints a bordered background, an image in its inner area and an optional title
 * along the bottom edge. Fill and text colors depend on status when statusSensitive is set, and
 * otherwise on whether the button is pressed or selected. setPicture turns a file name into an
 * image of the static imageFormat.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DFont;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.ImageUtil;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Image;
import java.awt.Rectangle;

public class DPixmapButton extends DStringButton {

    private Image image = null;
    private String title = "";

    // this is property
    private String picture;
    
    /**
     * Shared by every instance; a change affects only setPicture calls made afterwards.
     */
    private static String imageFormat = "png";

    public static void setImageFormat(String c){
    	imageFormat = c;
    }
    
    public DPixmapButton() {}
    public DPixmapButton(String filename) {
    	image = getToolkit().getImage(filename);
    	// Waits for the image to load before the constructor returns.
    	ImageUtil.waitForImage(this, image);
    }
    public DPixmapButton(Image image) {
        this.image = image;
    }

    public void setTitle(String title) {
        // "NULL_STRING" stands for an empty title.
        if(title.equals("NULL_STRING")) {
            this.title = "";
        }
        else this.title = title;
    }
    public String getTitle() { return title; }    

    public void setPicture(String filename) {
        // "NULL_STRING" leaves both picture and image unchanged.
        if ( filename.equals("NULL_STRING") ) return;

		// Only warns when the name lacks ".bmp"; loading still goes ahead.
		if ( filename.lastIndexOf(".bmp") == -1 ) {
			DMsg.warn(true, "WARN!! DPixmapButton.setPicture(String): Allowed property is bitmapfile(XXX.bmp) only");
		}
		// Swaps the extension, so "icons/open.bmp" with png becomes "icons/open.png". The name
		// must contain a ".".
		String f = filename.substring(0, filename.lastIndexOf(".")).concat("." + imageFormat);
		
    	// picture keeps the name as given, while the image is loaded from the converted name.
    	picture = filename;
		image = ImageUtil.createImage(this, f, imageFormat);
    }
    public String getPicture() { return picture; }

    // Redraw after the selection changes
    protected void doSelected(boolean mode) {
        super.doSelected(mode);
        redraw();
    }

    public Rectangle getInnerBounds() {
        // Room for one font line is reserved at the bottom only when there is a title.
        int height = 0;
        
        if(!title.equals("")) {
            FontMetrics metrics = getFontMetrics(getFont());
            height = metrics.getHeight();
        }
        Rectangle r = getOriginalBounds();
        // All three branches compute the same rectangle. With bounds (0, 0, 100, 60), border 2,
        // margin 3 and font height 12, each gives (5, 5, 90, 38). Alignment takes effect in
        // drawImage.
        if(alignment == DAlignment.LEFT) {
            return new Rectangle(r.x + borderWidth + marginWidth,
                                 r.y + borderWidth + marginHeight,
                                 r.width - ((borderWidth + marginWidth) << 1),
                                 r.height - ((borderWidth + marginHeight) << 1) - height);
        }
        if(alignment == DAlignment.RIGHT) {
            return new Rectangle(r.x + borderWidth + marginWidth,
                                 r.y + borderWidth + marginHeight,
                                 r.width - ((borderWidth + marginWidth) << 1),
                                 r.height - ((borderWidth + marginHeight) << 1) - height);
        }
        else {
            return new Rectangle(r.x + borderWidth + marginWidth,
                                 r.y + borderWidth + marginHeight,
                                 r.width - ((borderWidth + marginWidth) << 1),
                                 r.height - ((borderWidth + marginHeight) << 1) - height);
        }
    }

    public Rectangle getTitleBounds(DTransform trans) {
        Rectangle r = new Rectangle(getOriginalBounds());
        int d = borderWidth + marginHeight;
        // Uses the transformed font's height, whereas getInnerBounds uses the untransformed font.
        int h = getFontMetrics(DFont.getFont(trans, getFont())).getHeight();
        
        r.x += d;
        // Places the title band at the bottom; with y 0, height 60, d 5 and h 12, the band starts
        // at 43. The sides are inset by marginHeight.
        r.y += r.height - d - h;
        r.width -= d << 1;
        r.height = h;
        return r;
    }

    public void draw(DortavanGraphics g) {
        Color fg = doGetFillForeground();
        Color tg = doGetTextForeground();
        // A border width below 0 skips both the fill and the border.
        if (borderWidth > -1) {
        	// ペン設定
        	g.setFillPen(fg, DFillStyle.GRADATION_SOLID, fillBackground);
        	g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
            g.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);
        }
        // The image is not drawn while the pen is frozen.
        if(!g.isFreezePen()&&image != null) {
            g.drawImage(getInnerBounds(), alignment, image, this);
        }
        if(!title.equals("")) {
        	g.setTextPen(getFont(), tg, fg, true, DOrientation.TOP);
            g.drawHText(getTitleBounds(g.getTransform()), title, DAlignment.CENTER, null);
        }
	}
    protected Color doGetFillForeground() {
        if(statusSensitive) {
            // With statusSensitive set, status 1 or 2 uses the undefined-link color for the fill
            // and ERROR_COLOR for the text.
            switch (status) {
            case 1:
            case 2:
                return DUndefLink.getUndefLinkColor();
            }
        }
        // The touch colors apply while the button is pressed or selected.
        return !isPressed() && !isSelected() ? getBackground() : getTouchBackground();
    }
    protected Color doGetTextForeground() {
        if(statusSensitive) {
            switch (status) {
            case 1:
            case 2:
                return ERROR_COLOR;
            }
        }

        return !isPressed() && !isSelected() ? getForeground() : getTouchForground();
    }
}
