package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * Visual part that displays a numeric value as a cylinder filled inside a
 * cylindrical frame. The fill style and colors of the frame inside, the frame
 * surface and the frame bottom can be set separately, as well as the bottom
 * thickness and the margins between frame and value cylinder.<br>
 * 
 * The following base classes are used for DFramedCylinder: {@link DCylinder}<BR>
 */
public class DFramedCylinder extends DCylinder
{
  DFillStyle    m_innerFillStyle;
  Color         m_innerFillColor;
  Color         m_innerFillBackground;
  DFillStyle    m_surfaceFillStyle;
  Color         m_surfaceFillColor;
  Color         m_surfaceFillBackground;
  DFillStyle    m_bottomFillStyle;
  Color         m_bottomFillColor;
  Color         m_bottomFillBackground;
  int m_bottomWidth; // Default=10
  int m_marginWidth; // Default=10
  int m_marginHeight;//Default=10

  public DFramedCylinder()
  {
    setInnerFillStyle(DFillStyle.GRADATION_SOLID); // initial value
    setInnerFillColor(DColor.undef);
    setInnerFillBackground(DColor.undef);

    setSurfaceFillStyle(DFillStyle.GRADATION_SOLID);
    setSurfaceFillColor(DColor.undef);
    setSurfaceFillBackground(DColor.undef);

    setBottomFillStyle(DFillStyle.GRADATION_SOLID);
    setBottomFillColor(DColor.undef);
    setBottomFillBackground(DColor.undef);

    setBottomWidth(10);
    setMarginWidth(10);
    setMarginHeight(10);
  }

  /**
   * Fill method of the inside of the frame.
   * @return fill method of the inside of the frame.
   */
  public DFillStyle getInnerFillStyle()  { return m_innerFillStyle;  }
  public void       setInnerFillStyle(DFillStyle pattern)
  {
    if(pattern!=null){
      int v = pattern.getStyle();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"innerFillStyle",v));
      if(v!=v2){
        pattern = DFillStyle.parseInt(v2);
      }
    }
    m_innerFillStyle = pattern;
  }

  /**
   * Fill color of the inside of the frame.
   * @return fill color of the inside of the frame.
   */
  public Color getInnerFillColor()  { return m_innerFillColor;  }
  public void  setInnerFillColor(Color color)
  {
    if(color instanceof DColor){
      int v = ((DColor)color).getId();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"innerFillColor",v));
      if(v!=v2){
        color = DColor.parseInt(v2);
      }
    }
    m_innerFillColor = color;
	}

  /**
   * Fill background color of the inside of the frame.
   * @return fill background color of the inside of the frame.
   */
  public Color getInnerFillBackground()  { return m_innerFillBackground;  }
  public void  setInnerFillBackground(Color color)
  {
    if(color instanceof DColor){
      int v = ((DColor)color).getId();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"innerFillBackground",v));
      if(v!=v2){
        color = DColor.parseInt(v2);
      }
    }
    m_innerFillBackground = color;
	}

  /**
   * Fill method of the surface of the frame.
   * @return fill method of the surface of the frame.
   */
  public DFillStyle getSurfaceFillStyle()  { return m_surfaceFillStyle;  }
  public void       setSurfaceFillStyle(DFillStyle pattern)
  {
    if(pattern!=null){
      int v = pattern.getStyle();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"surfaceFillStyle",v));
      if(v!=v2){
        pattern = DFillStyle.parseInt(v2);
      }
    }
    m_surfaceFillStyle = pattern;
  }

  /**
   * Fill color of the surface of the frame.
   * @return fill color of the surface of the frame.
   */
  public Color getSurfaceFillColor()  { return m_surfaceFillColor;  }
  public void  setSurfaceFillColor(Color color)
  {
    if(color instanceof DColor){
      int v = ((DColor)color).getId();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"surfaceFillColor",v));
      if(v!=v2){
        color = DColor.parseInt(v2);
      }
    }
    m_surfaceFillColor = color;
	}

  /**
   * Fill background color of the surface of the frame.
   * @return fill background color of the surface of the frame.
   */
  public Color getSurfaceFillBackground()  { return m_surfaceFillBackground;  }
  public void  setSurfaceFillBackground(Color color)
  {
    if(color instanceof DColor){
      int v = ((DColor)color).getId();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"surfaceFillBackground",v));
      if(v!=v2){
        color = DColor.parseInt(v2);
      }
    }
    m_surfaceFillBackground = color;
	}

  /**
   * Fill method of the bottom of the frame.
   * @return fill method of the bottom of the frame.
   */
  public DFillStyle getBottomFillStyle()  { return m_bottomFillStyle;  }
  public void       setBottomFillStyle(DFillStyle pattern)
  {
    if(pattern!=null){
      int v = pattern.getStyle();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"bottomFillStyle",v));
      if(v!=v2){
        pattern = DFillStyle.parseInt(v2);
      }
    }
    m_bottomFillStyle = pattern;
  }

  /**
   * Fill color of the bottom of the frame.
   * @return fill color of the bottom of the frame.
   */
  public Color getBottomFillColor()  { return m_bottomFillColor;  }
  public void  setBottomFillColor(Color color)
  {
    if(color instanceof DColor){
      int v = ((DColor)color).getId();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"bottomFillColor",v));
      if(v!=v2){
        color = DColor.parseInt(v2);
      }
    }
    m_bottomFillColor = color;
	}

  /**
   * Fill background color of the bottom of the frame.
   * @return fill background color of the bottom of the frame.
   */
  public Color getBottomFillBackground()  { return m_bottomFillBackground;  }
  public void  setBottomFillBackground(Color color)
  {
    if(color instanceof DColor){
      int v = ((DColor)color).getId();
      int v2 = Integer.parseInt(PropertyConverter.convertUndef(this,"bottomFillBackground",v));
      if(v!=v2){
        color = DColor.parseInt(v2);
      }
    }
    m_bottomFillBackground = color;
	}

	protected boolean hasBlinkColor(){
    return getInnerFillColor() 
			instanceof DBlinkColor ||
				getInnerFillBackground()
					instanceof DBlinkColor ||
						getSurfaceFillColor()
							instanceof DBlinkColor ||
								getSurfaceFillBackground()
									instanceof DBlinkColor ||
										getBottomFillColor()
											instanceof DBlinkColor ||
												getBottomFillBackground()
													instanceof DBlinkColor ||
														super.hasBlinkColor();
  }

  /**
   * Thickness of the bottom of the frame, default 10
   */
  public int getBottomWidth() { return m_bottomWidth; }
  public void setBottomWidth(int w) { m_bottomWidth = w; }

  /**
   * The margin width of the frame part default 10
   */
  public int getMarginWidth()      { return m_marginWidth; }
  public void setMarginWidth(int w) { m_marginWidth = w; }

  /**
   * The margin height of the frame part default 10
   */
  public int getMarginHeight()      { return m_marginHeight; }
  public void setMarginHeight(int h) { m_marginHeight = h; }

  protected void drawDebugFrame(DortavanGraphics g)
  {
    Rectangle r = getOriginalBounds();
    r.x--;
    r.y--;
    r.width  += 2;
    r.height += 2;
    g.setLinePen(Color.red, 0, DLineStyle.D_LINE_SOLID,
		 DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
    g.drawRect(r);
  }

  public void draw(DortavanGraphics g)
  {
    // トップの傾き計算
    Rectangle r = getOriginalBounds();
    int t_topInclinedHeight; // トップ底面の外形サイズ
    if(r.height>m_inclination*2) t_topInclinedHeight = m_inclination*2;
    else                         t_topInclinedHeight = r.height;

    // 底の厚み
    int t_bottomWidth;
    if(r.height-t_topInclinedHeight>m_bottomWidth) t_bottomWidth = m_bottomWidth;
    else                                           t_bottomWidth = r.height-t_topInclinedHeight;
    int t_surfaceWidth = r.height-t_topInclinedHeight-t_bottomWidth; // 底を除いた高さ

    // 外形絶対位置
    int out_x = r.x;
    int out_y = r.y+r.height;
    int out_width  = r.width;

    // 底表面の絶対位置
    int in_y = out_y-t_bottomWidth;

    // 内側の矩形の絶対位置
    int in2_x = r.x+m_marginWidth;
    int in2_y = out_y-m_marginHeight;
    int in2_width = r.width-m_marginWidth*2;
    if(in2_width<0) in2_width = 0;
    int in2_topInclinedHeight = (int)(t_topInclinedHeight*((float)in2_width/r.width)); // トップ底面の外形サイズ
    if(r.height-m_marginHeight*2<in2_topInclinedHeight) in2_topInclinedHeight = r.height-m_marginHeight*2;

    float t_rate = Scaling.normalizeValue(m_value, m_minimum, m_maximum);
    int in2_height = (int)((r.height-m_marginHeight*2-in2_topInclinedHeight)*t_rate);

    // drawSide()の均一化のために絶対位置と四方の高さで定義する。
    //   x,y,w,h + top + height(sgn) + side + fill + pattern
    drawSide(g, out_x, out_y, out_width, t_bottomWidth+t_surfaceWidth, t_topInclinedHeight, false, m_innerFillStyle, m_innerFillColor, m_innerFillBackground);
    drawSide(g, in2_x, in2_y, in2_width, in2_height, in2_topInclinedHeight,  true,  fillStyle, fillColor, fillBackground);
    drawTop(g, in2_x, in2_y, in2_width, in2_height, in2_topInclinedHeight,
	    m_topFillStyle, m_topFillColor, m_topFillBackground);
    drawSide(g, out_x, in_y, out_width, t_surfaceWidth, t_topInclinedHeight, true, m_surfaceFillStyle, m_surfaceFillColor, m_surfaceFillBackground);
    drawSide(g, out_x, out_y, out_width, t_bottomWidth, t_topInclinedHeight, true, m_bottomFillStyle, m_bottomFillColor, m_bottomFillBackground);
  }
}
