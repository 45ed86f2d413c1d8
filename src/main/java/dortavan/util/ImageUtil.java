/*
 * AWT image helpers: block until an image has loaded, tile it across a component, and create
 * images through a pluggable ImageCreatable. With no creator set, images are loaded by the default
 * Toolkit.
 */
package dortavan.util;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;

public class ImageUtil {
	private static ImageCreatable icreater;

	public static void waitForImage(Component comp,Image image){
			MediaTracker tracker = new MediaTracker(comp);
			try{
				// Tracker ID 0 is local to this new tracker, so waitForID waits only for this
				// image.
				tracker.addImage(image,0);
				tracker.waitForID(0);
			}catch (InterruptedException e){
				// The interruption is printed and swallowed, and the caller continues with a
				// possibly unloaded image.
				e.printStackTrace();
			}
	}

	/**
	 * Tiles the image from (0,0) in steps of its own size until the component's width and height
	 * are covered. A partial last tile is clipped by the Graphics.
	 */
	public static void wallPaper(Component comp,Graphics g,Image image){
		Dimension d = comp.getSize();
		waitForImage(comp,image);
		int imageWidth = image.getWidth(comp);
		int imageHeight = image.getHeight(comp);
		// A size of -1 means the size is still unknown even after waiting, so drawing is refused
		// with an exception.
		if(imageWidth != -1 && imageHeight != -1){
			for(int x = 0;x < d.width;x += imageWidth){
				for(int y = 0;y < d.height;y += imageHeight){
					g.drawImage(image,x,y,comp);
				}
			}
		}else{
			throw new IllegalArgumentException("somethig wrong happens in ImageUtil");
		}
	}
	
	public static Image createImage(Component component, String url,
			String caller) {
		if(icreater != null){
			return icreater.createImage(component,url,caller);
		}
		// Toolkit.getImage(String) treats the argument as a file name.
		return Toolkit.getDefaultToolkit().getImage(url);
	}
	
	/**
	 * Passing null restores the Toolkit fallback.
	 */
	public static void setImageCreater(ImageCreatable icreater) {
		ImageUtil.icreater = icreater;
	}
	
	public static interface ImageCreatable{
		public Image createImage(Component component,String url,String caller);
	}
}
