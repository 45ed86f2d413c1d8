/*
 * Draws a button whose face is a filled arrowhead, either a single triangle or two stacked
 * triangles, pointing up, down, left or right. draw paints the bordered background, then
 * calcArrowPoint fills the shared xs, ys and np fields from the inner bounds, and drawPolygon
 * reads them. The margin, alignment and orientation overrides ignore their argument and always
 * pass zero, CENTER and TOP to the superclass. A direction value is a base direction from 0 to 3,
 * optionally ORed with the doubled bit 4.
 */
package dortavan.beans;

import dortavan.graphics.DAlignment;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;

import java.awt.Rectangle;

public class DArrowButton extends DStringButton
{
	public DArrowButton() {}
	// 矢印はマージンなし、位置も決まっている
	public void setMarginWidth(int margin) { super.setMarginWidth(0);}
	public void setAlignment(DAlignment align) {
		super.setAlignment(DAlignment.CENTER); }
	public void setOrientation(DOrientation orientation) {
		super.setOrientation(DOrientation.TOP); }

	public	static	final	int			UP 			= 0;
	public	static	final	int			DOWN		= 1;
	public	static	final	int			LEFT		= 2;
	public	static	final	int			RIGHT		= 3;
	private	static	final	int			DOUBLED_MASK= 4;
	public	static	final	int			DOUBLE_UP	= UP | DOUBLED_MASK;
	public	static	final	int			DOUBLE_DOWN	= DOWN | DOUBLED_MASK;
	public	static	final	int			DOUBLE_LEFT	= LEFT | DOUBLED_MASK;
	public	static	final	int			DOUBLE_RIGHT= RIGHT | DOUBLED_MASK;
	/**
	 * Sized for the seven-point doubled outline; both arrays are reused on every draw, and a
	 * single arrow uses only the first three slots.
	 */
	private			int[]				xs			= new int[7];
	private			int[]				ys			= new int[7];
	/**
	 * Count of valid points in xs and ys: 3 for a single arrow, 7 for a doubled one.
	 */
	private			int					np;
	
	/**
	 * Holds a base direction, optionally ORed with the doubled bit; for example DOUBLE_LEFT is 2 |
	 * 4 = 6.
	 */
	private			int					arrowDirection;
	public void	setArrowDirection(int arrowDirection) {
		this.arrowDirection	= arrowDirection;
	}

	public	int		getArrowDirection() { return	arrowDirection; }

	public void draw(DortavanGraphics g)
	{
		g.setFillPen(getBackground(), DFillStyle.GRADATION_SOLID, getBackground());
		g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null, null);
		// The background uses the original bounds, while the arrow is fitted into the inner
		// bounds.
		g.drawBorderedRect(getOriginalBounds(), doGetBorderStyle(), borderWidth, true);

		g.setFillPen(getForeground(), DFillStyle.GRADATION_SOLID, getForeground());
		// A transparent, zero-width line means only the arrow fill shows.
		g.setLinePen(DColor.transparent, 0, DLineStyle.D_LINE_SOLID, null, null);
		// Must run before drawPolygon, because the polygon reads the arrays this call fills.
		calcArrowPoint();
		g.drawPolygon(xs, ys, np);
	}
	
	/**
	 * Equal to the height, so the arrowhead always fits in a square.
	 */
	public	int		getArrowheadWidth(Rectangle bounds) {
		return	getArrowheadHeight(bounds);
	}
	
	public	int		getArrowheadHeight(Rectangle bounds)
	{
		int			h			= Math.min(bounds.width, bounds.height);
		// XOR with 1 flips the lowest bit before subtracting 2: a side of 10 gives 11 - 2 = 9, and
		// a side of 11 gives 10 - 2 = 8.
		return		(h ^ 0x00000001) - 2;
	}
		
	private void calcArrowPoint()
	{
		Rectangle bounds			= getInnerBounds();
		int arrowheadWidth			= getArrowheadWidth(bounds);
		int arrowheadHeight			= getArrowheadHeight(bounds);
	
		// 矢頭の三角形の頂点を計算
		switch	(arrowDirection & ~DOUBLED_MASK) {
		// Point 0 is the apex at top center and points 1 and 2 form the base. For a 20 by 20 box
		// at the origin the size is 19, giving (10,0), (0,19) and (19,19).
		case UP:
			xs[0]	= bounds.x		+ (bounds.width>>1);
			xs[1]	= bounds.x		+ ((bounds.width-arrowheadWidth)>>1);
			xs[2]	= xs[1]			+ arrowheadWidth;
			ys[0]	= bounds.y		+ ((bounds.height-arrowheadHeight)>>1);
			ys[1]	= ys[2]			= ys[0] + arrowheadHeight;
			break;
		case DOWN:
			xs[0]	= bounds.x		+ (bounds.width>>1);
			xs[1]	= bounds.x		+ ((bounds.width-arrowheadWidth)>>1);
			xs[2]	= xs[1]			+ arrowheadWidth;
			ys[1]	= ys[2]			= bounds.y + ((bounds.height-arrowheadHeight)>>1);
			ys[0]	= ys[1]			+ arrowheadHeight;
			break;
		case LEFT:
			xs[0]	= bounds.x		+ ((bounds.width-arrowheadWidth)>>1);
			xs[1]	= xs[2]			= xs[0] + arrowheadWidth;
			ys[0]	= bounds.y		+ (bounds.height>>1);
			ys[1]	= bounds.y		+ ((bounds.height-arrowheadHeight)>>1);
			ys[2]	= ys[1]			+ arrowheadHeight;
			break;
		case RIGHT:
			xs[1]	= xs[2] = bounds.x + ((bounds.width-arrowheadWidth)>>1);
			xs[0]	= xs[1]			+ arrowheadWidth;
			ys[0]	= bounds.y		+ (bounds.height>>1);
			ys[1]	= bounds.y		+ ((bounds.height-arrowheadHeight)>>1);
			ys[2]	= ys[1]			+ arrowheadHeight;
			break;
		default:
			break;
		}
	
		// The doubled outline copies the base corners into slots 3, 4 and 6 before slot 2 is
		// overwritten with the center. For UP in the 20 by 20 box this gives (10,0), (0,10),
		// (10,10), (0,19), (19,19), (10,10), (19,10): two triangles that meet at the center.
		if ((arrowDirection & DOUBLED_MASK) == 0) {
			np						= 3;
		}
		else {
			np						= 7;
			xs[3]					= xs[1];
			ys[3]					= ys[1];
			xs[4]					= xs[6] = xs[2];
			ys[4]					= ys[6] = ys[2];
			xs[2]					= xs[5] = bounds.x + (bounds.width>>1);
			ys[2]					= ys[5] = bounds.y + (bounds.height>>1);
			switch	(arrowDirection & ~DOUBLED_MASK) {
			case UP:
			case DOWN:
				ys[1]	= ys[6]		= ys[2];
				break;
			case LEFT:
			case RIGHT:
				xs[1]	= xs[6]		= xs[2];
				break;
			}
		}
	}
}
