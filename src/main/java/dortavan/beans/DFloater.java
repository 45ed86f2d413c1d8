package dortavan.beans;

import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

/**
 * Visual part that displays a numeric value as a floater moving inside a
 * bordered frame. With orientation TOP the floater moves horizontally, with
 * orientation BOTTOM it moves vertically.<br>
 * The floater has its own length, fill style, fill colors and border; unset
 * floater colors and fill style fall back to those of the frame.<br>
 * When the floater position is driven by a DAnimationTimer, the position is
 * interpreted as a frame number and scaled to the inner size of the frame.<br>
 * 
 * The following base classes are used for DFloater: {@link DAnimation}<BR>
 */
public class DFloater extends DAnimation
{
  private int floaterLength;
  private int floaterPosition;
  private DFillStyle floaterFillStyle;
  private Color floaterFillColor;
  private Color floaterFillBackground;
  private DBorderStyle floaterBorderStyle;
  private int floaterBorderWidth;
  private Color floaterBorderColor;

  private int frame;
  private boolean hasAnimationTimer;
  private double ret;

  public DFloater(){
    super();
    this.state = 0;
    frame = 0;
    hasAnimationTimer = false;
    ret = 0;

    // Set the default properties value.
    setOrientation(DOrientation.parseInt(0));
    setFloaterLength(8);
    setFillStyle(DFillStyle.GRADATION_SOLID);
    setFloaterFillStyle(DFillStyle.GRADATION_SOLID);
    setFloaterFillColor(DColor.undef);
    setFloaterFillBackground(DColor.undef);
    setBorderStyle(DBorderStyle.RAISED);
    setBorderWidth(1);
    setFloaterBorderStyle(DBorderStyle.RAISED);
    setFloaterBorderWidth(1);
    setFloaterBorderColor(DColor.undef);
  }

  /**
   * A judgment of whether the value will be changed by the timer.
   * @param name  Name of target method.
   * @return true:changed by the timer false:other.
   */
  private boolean hasAnimationTimer(String name){
    if(links == null) return false;
    for(int i=0; i< links.size(); i++){
      DLink lnk = (DLink)links.elementAt(i);
      if(lnk instanceof DAnimationTimer){
        if(lnk.getMethodName().equals(name)){
          frame = ((DAnimationTimer)lnk).getFrame();
          return true;
        }
      }
      if(lnk instanceof DPropertyLink){
        if(lnk.getMethodName().equals(name)){
          DPropertyLink prop = (DPropertyLink)lnk;
          if(prop.source instanceof DSymbol){
            Vector links2 = ((DSymbol)prop.source).links;
            if(links2 == null) return false;
            StringBuffer buff = new StringBuffer(prop.getterName);
            buff.setCharAt(0, 's');
            String name2 = buff.toString();
            for(int j=0; j< links2.size(); j++){
              DLink lnk2 = (DLink)links2.elementAt(j);
              if(lnk2 instanceof DAnimationTimer){
                if(name2.equals(lnk2.getMethodName())){
                  frame = ((DAnimationTimer)lnk2).getFrame();
                  return true;
                }
              }
            }
          }
        }
      }
    }
    return false;
  }
  
  /**
   * Getting Floater 's length
   * @return  Present Floater length
   */
  public int getFloaterLength(){
    return floaterLength;
  }

  /**
   * Setting Floater 's length
   * @param length Floater 's length
   */
  public void setFloaterLength(int length){
    this.floaterLength = length;
  }

  /**
   * Getting Floater 's position
   * @return Present Floater position
   */
  public int getFloaterPosition(){
    return floaterPosition;
  }

  /**
   * Setting Floater 's position
   * @param position Floater 's position
   */
  public void setFloaterPosition(int position){
    hasAnimationTimer = hasAnimationTimer("setFloaterPosition");
    if(hasAnimationTimer) {
      if(frame<=0) {
        this.floaterPosition = 0;
        return;
      }
      int max = 0;
      if(orientation == DOrientation.TOP)
        max = getWidth() - this.floaterLength - 2*this.marginWidth;
      else if(orientation == DOrientation.BOTTOM)
        max = getHeight() - this.floaterLength - 2*this.marginHeight;
      else return;
      
      if(timerStyle){
        ret = max-(max*(double)position)/(frame-1);
      } else {
        ret = (max*(double)position)/(frame-1);
      }
      if(Math.round(ret)>max) ret = 0;
      else if(Math.round(ret)<0) ret = max;
      this.floaterPosition = (int)Math.round(ret);
    } else {
      this.floaterPosition = position;
    }
  }

  /**
   * Getting Floater 's filling pen pattern.
   * @return Floater 's present filling pen pattern
   */
  public DFillStyle getFloaterFillStyle(){
    return isUndefFloaterFillStyle(floaterFillStyle)?
      fillStyle:
      floaterFillStyle;
  }

  /**
   * Setting Floater 's filling pen pattern.
   * @param pattern Floater 's filling pen pattern
   */
  public void setFloaterFillStyle(DFillStyle pattern){
    this.floaterFillStyle = pattern;
  }

  /**
   * Judging whether unspecified for filling pen pattern 。
   * @param style   filling pen pattern to check
   * @return        true        : unspecified  false   : specified
   */
  protected boolean isUndefFloaterFillStyle(DFillStyle style) {
    return (style!=null) && (style.getStyle()==-1);
  }
  
  /**
   * Getting the Floater 's filling color.
   * @return Present Floater 's filling color
   */
  public Color getFloaterFillColor(){
    return isUndefFloaterFillColor(floaterFillColor)?
      getFillColor():
	floaterFillColor;
  }

  /**
   * Setting Floater 's filling color.
   * @param color Filling color
   */
  public void setFloaterFillColor(Color color){
    this.floaterFillColor = color;
  }

  /**
   * Judging claim of the Floater 's filling color.
   * @param color   filling color to check
   * @return       true             : unspecified  false : specified
   */
  protected boolean isUndefFloaterFillColor(Color color){
    return DColor.isUndef(color);
  }

  /**
   * Getting background Floater 's filling color
   * @return Floater 's background filling color
   */
  public Color getFloaterFillBackground(){
    return isUndefFloaterFillBackground(floaterFillBackground)?
      getFillBackground():
	floaterFillBackground;
  }

  /**
   * Setting Floater 's background filling color
   * @param color Floater 's background filling color
   */
  public void setFloaterFillBackground(Color color){
    this.floaterFillBackground = color;
  }

  /**
   * Judging claim of the Floater 's filling background color.
   * @param color   filling background color to check
   * @return       true             : unspecified false : specified
   */
  protected boolean isUndefFloaterFillBackground(Color color){
    return DColor.isUndef(color);
  }

  /**
   * Getting Floater 's borderStyle.      ( Raised : The relief )
   * @return　　 Floater 's borderStyle
   */
  public DBorderStyle getFloaterBorderStyle(){
    return floaterBorderStyle;
  }

  /**
   * Setting Floater 's border style.
   * @param style Border style
   */
  public void setFloaterBorderStyle(DBorderStyle style){
    this.floaterBorderStyle = style;
  }

  /**
   * Getting Floater 's border width
   * @return Floater 's border width
   */
  public int getFloaterBorderWidth(){
    return floaterBorderWidth;
  }
  
  /**
   * Setting Floater 's border width.
   * @param width Floater 's border width
   */
  public void setFloaterBorderWidth(int width){
    this.floaterBorderWidth = width;
  }
  
  /**
   * Getting Floater 's border color.
   * @return Floater 's border color
   */
  public Color getFloaterBorderColor(){
    return isUndefFloaterBorderColor(floaterBorderColor)?
      getBorderColor():
	floaterBorderColor;
  }

  /**
   * Setting Floater 's border color.
   * @param color Floater 's border color
   */
  public void setFloaterBorderColor(Color color){
    this.floaterBorderColor = color;
  }

  /**
   * Judging claim of the Floater 's border color.
   * @param color   border color to check
   * @return true                   : unspecified false : specified
   */
  protected boolean isUndefFloaterBorderColor(Color color){
    return DColor.isUndef(color);
  }

  protected boolean hasBlinkColor(){
    return getFloaterBorderColor() instanceof DBlinkColor || 
      getFloaterFillColor() instanceof DBlinkColor || 
	getFloaterFillBackground() instanceof DBlinkColor || 
	  super.hasBlinkColor();
  }

  protected boolean hasBorder(){
    return true;
  }

  /**
   * Getting internal rectangle.
   * @return Internal Rectangle
   */
  public Rectangle getInnerBounds() {
    Rectangle r = getOriginalBounds();
    return new Rectangle(r.x + borderWidth + marginWidth,
                         r.y + borderWidth + marginWidth,
			 r.width  - (borderWidth + marginWidth) * 2,
			 r.height - (borderWidth + marginWidth) * 2);
  }

  public void draw(DortavanGraphics g) {
    int cui = (floaterBorderWidth > 0)? floaterBorderWidth: 0;
    g.setFillPen(fillColor, fillStyle, fillBackground);
    g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
    g.drawBorderedRect(getOriginalBounds(), borderStyle, borderWidth, true);
    if (state == -1)
      return;
    if (orientation == DOrientation.TOP) {
      g.setFillPen(getFloaterFillColor(), getFloaterFillStyle(),
                   getFloaterFillBackground());
      g.setLinePen(getFloaterBorderColor(), cui, DLineStyle.D_LINE_SOLID,
                   null, null);
      int x = getInnerBounds().x + floaterPosition;
      int len = floaterLength;
      //Adjusted the display location of the floater.
      if (getInnerBounds().x + floaterPosition + floaterLength > getInnerBounds().x + getInnerBounds().width) {
        len = getInnerBounds().width - floaterPosition;
      }
      if(floaterPosition < 0) {
        len += floaterPosition;
        x = getInnerBounds().x;
      }
      if(len<1) return; //do not draw invisible thin rectangle.
      g.drawBorderedRect(new Rectangle(x, getInnerBounds().y, len,
                                       getInnerBounds().height),
                         floaterBorderStyle, cui, true);
    } else if (orientation == DOrientation.BOTTOM) {
      g.setFillPen(getFloaterFillColor(), getFloaterFillStyle(),
                   getFloaterFillBackground());
      g.setLinePen(getFloaterBorderColor(), cui, DLineStyle.D_LINE_SOLID,
                   null, null);
      int y = getInnerBounds().y + floaterPosition;
      int len = floaterLength;
      //Adjusted the display location of the floater.
      if (getInnerBounds().y + floaterPosition + floaterLength > getInnerBounds().y + getInnerBounds().height) {
        len = getInnerBounds().height - floaterPosition;
      }
      if(floaterPosition < 0) {
        len += floaterPosition;
        y = getInnerBounds().y;
      }

      if(len<1) return; //do not draw invisible thin rectangle.
      g.drawBorderedRect(new Rectangle(getInnerBounds().x, y,
                                       getInnerBounds().width, len),
                         floaterBorderStyle, cui, true);
    }
  }

  private void readObject(ObjectInputStream stream)
	  throws IOException, ClassNotFoundException {
    stream.defaultReadObject();

    if (getFloaterFillStyle() != null)
      floaterFillStyle = DFillStyle.parseInt(getFloaterFillStyle().getStyle());
	 if (floaterBorderStyle != null)
		 floaterBorderStyle=DBorderStyle.parseInt(floaterBorderStyle.getStyle());
  }
}
