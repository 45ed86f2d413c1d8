/*
 * Draws a bar that fills the part of its rectangle lying between a base and a value, both measured
 * on a minimum-to-maximum scale. Orientation sets which edge holds which end of the scale. draw
 * asks getDrawBounds for the rectangle to fill and draws nothing when it gets null. The String
 * setters parse a float and keep the old value when parsing fails, logging a warning only when
 * Debug.property is set.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Rectangle;

public class DBar  extends DRect
{
	private  float		 maximum		= 100;
	private  float		 minimum;
	private  float		 value;
	/**
	 * Defaults to Short.MIN_VALUE, which is clamped to the minimum in getDrawBounds, so by default
	 * the bar grows from the minimum end.
	 */
	private  float		 base			= Short.MIN_VALUE;

	public DBar()
	{
		setWidth(0);
		setHeight(0);

		setOrientation(DOrientation.parseInt(0));
		setOrientation(DOrientation.parseInt(0));
		setBorderWidth(1);
		setBorderStyle(DBorderStyle.parseInt(8));
	}

	public		void		setMaximum(float max)	{ maximum = max; }
	public		float		getMaximum()			{ return maximum; }
	public		void		setMaximum(String str) {
		try {
			setMaximum(new Float(str).floatValue());
		}
		catch(NumberFormatException n) {
			if (Debug.property)		DMsg.warn(true, "DBar.setMaximum: " + n);
		}
	}

	public		void		setMinimum(float min)	{ minimum = min; }
	public		float		getMinimum()			{ return minimum; }
	public		void		setMinimum(String str)	{
		try {
			setMinimum(new Float(str).floatValue());
		}
		catch(NumberFormatException n) {
			if (Debug.property)		DMsg.warn(true, "DBar.setMinimum: " + n);
		}
	}

	public		void		setValue(float val)		{ value = val; }
	public		float		getValue()				{ return value; }
	public		void		setValue(String str)	{
		try {
			setValue(new Float(str).floatValue());
		}
		catch(NumberFormatException n) {
			if (Debug.property)		DMsg.warn(true, "DBar.setValue: " + n);
		}
	}
	public		void		setBase(float base)		{ this.base = base; }
	public		float		getBase()				{ return base; }
	public		void		setBase(String str)		{
		try {
			setBase(new Float(str).floatValue());
		}
		catch(NumberFormatException n) {
			if (Debug.property)		DMsg.warn(true, "DBar.setBase: " + n);
		}
	}

	/**
	 * Codes that DOrientation.parseInt maps to null are ignored, and the current orientation
	 * stays.
	 */
	public		void		setOrientation(int ort) {
		DOrientation	o	= DOrientation.parseInt(ort);
		if (o != null) setOrientation(o);
	}
	protected		boolean		hasBorder()	{return(true); }

	private Rectangle getDrawBounds()
	{
		// Returns null when base and value are both beyond the same limit, or when they are equal.
		// For example, with a range of 0..100, a base of -5 and a value of -1 nothing is drawn.
		if ((base < minimum && value <= minimum) ||
			(base > maximum && value >= maximum) ||
			(base == value))
			return	(Rectangle)null;

		Rectangle bounds	= getOriginalBounds();
		int	left			= bounds.x;
		int	top				= bounds.y;
		int	width			= bounds.width;
		int	height			= bounds.height;
		// The locals value and base shadow the fields and are clamped into the range, while the
		// comparisons below read the unclamped field this.base.
		float v				= (value > maximum) ? maximum : value;
		float value			= (v < minimum)		? minimum : v;
		float b				= (base > maximum)	? maximum : base;
		float base			= (b < minimum)		? minimum : b;
		float range			= maximum - minimum;

		if (orientation == DOrientation.TOP) {
			// At TOP the maximum sits at the top edge. With top 0, height 101, range 0..100, value
			// 75 and base 0: y1 = 100*25/100 = 25 and y2 = 100, giving a rectangle at y 25 with
			// height 76.
			int	y1			= (int)(top+(height-1)*(maximum - value)/range);
			int	y2			= (int)(top+(height-1)*(maximum - base)/range);

			if (value > this.base)
				return(new Rectangle(left, y1, width, y2 - y1 + 1));
			else
				return(new Rectangle(left, y2, width, y1 - y2 + 1));
		}
		else if (orientation == DOrientation.BOTTOM) {
			// At BOTTOM the minimum maps to the top edge, so the bar grows downward from it.
			int	y1			= (int)(top+(height-1)*(value - minimum)/range);
			int	y2			= (int)(top+(height-1)*(base - minimum)/range);

			if (value > this.base)
				return(new Rectangle(left, y2, width, y1-y2+1));
			else
				return(new Rectangle(left, y1, width, y2-y1+1));
		}
		else if (orientation == DOrientation.LEFT) {
			// At LEFT the maximum sits at the left edge; RIGHT below mirrors it, with the minimum
			// at the left edge.
			int	x1			= (int)(left+(width-1)*(maximum - value)/range);
			int	x2			= (int)(left+(width-1)*(maximum - base)/range);
	
			if (value > this.base)
				return(new Rectangle(x1, top, x2 - x1 + 1, height));
			else
				return(new Rectangle(x2, top, x1 - x2 + 1, height));
		}
		else if (orientation == DOrientation.RIGHT) {
			int	x1			= (int)(left+(width-1)*(value - minimum)/range);
			int	x2			= (int)(left+(width-1)*(base - minimum)/range);

			if (value > this.base)
				return(new Rectangle(x2, top, x1-x2+1, height));
			else
				return(new Rectangle(x1, top, x2 - x1 + 1, height));
		}
		// Any orientation other than the four handled above yields null, so nothing is drawn.
		return	null;
	}
	private Rectangle getDrawInnerBounds()
	{
		if (orientation == DOrientation.TOP ||
			orientation == DOrientation.BOTTOM ||
			orientation == DOrientation.LEFT ||
			orientation == DOrientation.RIGHT) ;
		return	null;
	}
	public void draw(DortavanGraphics g)
	{
		Rectangle	innerBounds	= getDrawBounds();

		if (innerBounds != null) {
			g.setFillPen(fillColor, fillStyle, fillBackground);
			g.setLinePen(borderColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
			// Skips drawing when both the fill and the border colors are transparent.
			if (!DColor.isTransparent(fillColor) || !DColor.isTransparent(borderColor))
				g.drawBorderedRect(innerBounds, borderStyle, borderWidth, true);
		}
	}
}
