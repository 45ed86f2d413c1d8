/*
 * Draws a straight line from (x0,y0) to (x1,y1) with the inherited line pen, adding arrowheads
 * according to the inherited arrow style. updateBounds derives the original bounds from the
 * current endpoints before handing the transform to the superclass, so endpoints changed later
 * need another updateBounds.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

/**
 * Beans / Documents / AWT.
 * 
 * 直線などの線を描画します。
 * 
 */
public class DLine extends DComponent
{
	/**
	 * Both endpoints start at -1 until set.
	 */
	private int x0 = -1, y0 = -1;

	private int x1 = -1, y1 = -1;

	private int arrowSize = 4;

	private int arrowAngle = 90;

	private int arrowInsideAngle = -1;

	/**
	 * 直線(line)Beanを生成します。
	 * 
	 */
	public DLine()
	{
	}

	/**
	 * 境界を更新します。
	 * 
	 * @param t アフィン変換
	 */
	public void updateBounds(DTransform t)
	{
		int ax, bx, ay, by;

		if (x0 < x1)
		{
			ax = x0;
			bx = x1;
		}
		else
		{
			ax = x1;
			bx = x0;
		}

		if (y0 < y1)
		{
			ay = y0;
			by = y1;
		}
		else
		{
			ay = y1;
			by = y0;
		}

		// Bounds cover the endpoints after sorting them, grown by the line width so the stroke
		// fits; x running from 30 down to 10 with lineWidth 4 gives x 8 and width 24.
		getOriginalBounds().setBounds(ax - lineWidth / 2, ay - lineWidth / 2, (bx - ax) + lineWidth, (by - ay) + lineWidth);

		super.updateBounds(t);
	}

	public void setX0(int value)
	{
		x0 = value;
	}

	public int getX0()
	{
		return x0;
	}

	public void setY0(int value)
	{
		y0 = value;
	}

	public int getY0()
	{
		return y0;
	}

	public void setX1(int value)
	{
		x1 = value;
	}

	public int getX1()
	{
		return x1;
	}

	public void setY1(int value)
	{
		y1 = value;
	}

	public int getY1()
	{
		return y1;
	}

	public void setArrowSize(int value)
	{
		arrowSize = value;
	}

	public int getArrowSize()
	{
		return arrowSize;
	}

	public void setArrowAngle(int value)
	{
		arrowAngle = value;
	}

	public int getArrowAngle()
	{
		return arrowAngle;
	}

	public void setArrowInsideAngle(int value)
	{
		arrowInsideAngle = value;
	}

	public int getArrowInsideAngle()
	{
		return arrowInsideAngle;
	}

	public void draw(DortavanGraphics g)
	{
		g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);

		g.drawArrowLine(x0, y0, x1, y1, arrowStyle, arrowSize, arrowAngle, arrowInsideAngle);
	}

}
