/*
 * Draws a straight scale: an axis from the start point to the end point plus two tick series, main
 * and sub, placed along it. resetBounds turns each series' offset, interval and length into tick
 * segments using the current geometry, value range and tick direction. updateBounds wraps the axis
 * and all tick endpoints in a polygon to get the bounds, and draw strokes the axis and the
 * segments with the inherited line pen.
 */
package dortavan.beans;

import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Dortavan BeansXD Documents AWT.
 * 
 * 直線目盛りを描画します。
 * 
 */
public class DLineGraduation extends DComponent
{
	private boolean drawAxis = true;

	/**
	 * Value range of the axis; ticks are placed from offset in value units up to maximum minus
	 * minimum, mapped onto the axis length.
	 */
	private float maximum = 100;

	private float minimum;

	/**
	 * Tick side code matching the TICK constants: 0 none, 1 positive side, 2 both sides, 3
	 * negative side.
	 */
	private int scaleDirection = 1;

	private int startX, startY;

	private int endX, endY;

	private Polygon polygon;

	protected Tick[] ticks;

	/**
	 * 定数
	 */
	private final static int
		TICK_NONE = 0,
		TICK_POSITIVE = 1,
		TICK_BOTH = 2,
		TICK_NEGATIVE = 3;

	/**
	 * 直線目盛りBeanを生成します。
	 */
	public DLineGraduation()
	{
		setLineWidth(1);

		// Index 0 holds the main ticks and index 1 the sub ticks, which the Main and Sub accessors
		// address.
		ticks = new Tick[2];
		for (int i = 0; i < 2; i++)
		{
			ticks[i] = new Tick();
		}
	}

	public void setMainTickOffset(float mainTickOffset)
	{
		ticks[0].offset = mainTickOffset;
	}

	public float getMainTickOffset()
	{
		return ticks[0].offset;
	}

	public void setMainTickInterval(float mainTickInterval)
	{
		ticks[0].interval = mainTickInterval;
	}

	public float getMainTickInterval()
	{
		return ticks[0].interval;
	}

	public void setMainTickLength(float mainTickLength)
	{
		ticks[0].length = mainTickLength;
	}

	public float getMainTickLength()
	{
		return ticks[0].length;
	}

	public void setSubTickOffset(float subTickOffset)
	{
		ticks[1].offset = subTickOffset;
	}

	public float getSubTickOffset()
	{
		return ticks[1].offset;
	}

	public void setSubTickInterval(float subTickInterval)
	{
		ticks[1].interval = subTickInterval;
	}

	public float getSubTickInterval()
	{
		return ticks[1].interval;
	}

	public void setSubTickLength(float subTickLength)
	{
		ticks[1].length = subTickLength;
	}

	public float getSubTickLength()
	{
		return ticks[1].length;
	}

	public void setDrawAxis(boolean drawAxis)
	{
		this.drawAxis = drawAxis;
	}

	public boolean isDrawAxis()
	{
		return drawAxis;
	}

	public void setMaximum(float maximum)
	{
		this.maximum = maximum;
	}

	public float getMaximum()
	{
		return maximum;
	}

	public void setMinimum(float minimum)
	{
		this.minimum = minimum;
	}

	public float getMinimum()
	{
		return minimum;
	}

	public void setScaleDirection(int scaleDirection)
	{
		this.scaleDirection = scaleDirection;
	}

	public int getScaleDirection()
	{
		return scaleDirection;
	}

	public void setStartX(int startX)
	{
		this.startX = startX;
	}

	public int getStartX()
	{
		return startX;
	}

	public void setStartY(int startY)
	{
		this.startY = startY;
	}

	public int getStartY()
	{
		return startY;
	}

	public void setEndX(int endX)
	{
		this.endX = endX;
	}

	public int getEndX()
	{
		return endX;
	}

	public void setEndY(int endY)
	{
		this.endY = endY;

		// Only this setter recomputes the tick segments, so endY should be set after the other
		// coordinates, the range, the direction and the tick values.
		resetBounds();
	}

	public int getEndY()
	{
		return endY;
	}
	
	public void resetBounds()
	{
		for (int i = 0, len = ticks.length; i < len; ++i)
		{
			ticks[i].segments = getTickSegments(ticks[i].offset, ticks[i].interval, ticks[i].length);
		}
	}

	/**
	 * 境界を更新します。
	 * 
	 * @param t
	 *            アフィン変換
	 */
	public void updateBounds(DTransform t)
	{
		// Uses the segments from the last resetBounds, so tick changes made since then are not
		// reflected in the bounds.
		polygon = new Polygon();
		polygon.addPoint(startX, startY);
		polygon.addPoint(endX, endY);
		for (int tick = 0; tick < ticks.length; ++tick)
		{
			if (ticks[tick].segments != null)
			{
				// 各目盛りの各縦線についてのループ
				for (int j = 0, n = ticks[tick].segments.length; j < n; ++j)
				{
					polygon.addPoint(ticks[tick].segments[j].p0.x, ticks[tick].segments[j].p0.y);
					polygon.addPoint(ticks[tick].segments[j].p1.x, ticks[tick].segments[j].p1.y);
				}
			}
		}
		Rectangle r = polygon.getBounds();

		// Grown by half the line width on each side, as DLine does.
		getOriginalBounds()
				.setBounds(r.x - lineWidth / 2, r.y - lineWidth / 2, r.width + lineWidth, r.height + lineWidth);

		super.updateBounds(t);
	}

	/**
	 * 指定されたオフセットとintervalで、目盛りbeanの各縦線の座標を格納した配列segmentsを取得します。
	 */
	private Segment[] getTickSegments(float offset, float interval, float tickLength)
	{
		Segment[] segments;

		// Returns null for direction TICK_NONE, an empty or inverted range, or a non-positive tick
		// length or interval.
		if (scaleDirection == TICK_NONE)
		{
			return null;
		}

		Vector v = new Vector();

		float sinVal, cosVal; // rotational angle

		// angle
		final int
			dx = endX - startX, dy = endY - startY;
		// a_2 is the axis length in pixels and sinVal and cosVal give its direction; a zero-length
		// axis sets both to 1.
		float a_2 = (float) Math.sqrt((dx * dx + dy * dy));

		if (a_2 != 0)
		{
			sinVal = dy / a_2;
			cosVal = dx / a_2;
		}
		else
		{
			sinVal = cosVal = 1;
		}

		if (maximum <= minimum)
		{
			return null;
		}

		// Pixel step per value unit along x and y: an axis from (0,0) to (100,0) with range 0..50
		// gives xinc 2 and yinc 0.
		float xinc = a_2 * cosVal / (maximum - minimum);
		float yinc = a_2 * sinVal / (maximum - minimum);

		// The first tick is moved along the axis by half the line width (0.5 for widths under 1),
		// with 0.5 more added before truncation when the start is not below the end.
		int sx = startX + (int) ((lineWidth < 1 ? 0.5f : (lineWidth / 2f)) * cosVal + (startX < endX ? 0 : 0.5f));
		int sy = startY + (int) ((lineWidth < 1 ? 0.5f : (lineWidth / 2f)) * sinVal + (startY < endY ? 0 : 0.5f));

		float sumPos = offset;
		// vl and hl offset a tick perpendicular to the axis: positive ticks end at (x+vl, y-hl)
		// and negative ones at (x-vl, y+hl). On a left-to-right horizontal axis, a positive tick
		// of length 5 therefore ends 5 pixels above the axis.
		float vl = tickLength * sinVal;
		float hl = tickLength * cosVal;

		if (tickLength <= 0 || interval <= 0)
		{
			return null;
		}

		// Ticks step from offset by interval while they stay within maximum minus minimum; range
		// 0..100 with offset 0 and interval 25 gives ticks at 0, 25, 50, 75 and 100, which is 10
		// segments with TICK_BOTH.
		while (sumPos <= maximum - minimum)
		{
			Point p0 = new Point(Dortavan.round(sx + xinc * sumPos), Dortavan.round(sy + yinc * sumPos));

			if (scaleDirection == TICK_POSITIVE || scaleDirection == TICK_BOTH)
			{
				v.addElement(new Segment(new Point(p0.x, p0.y), new Point(Dortavan.round(p0.x + vl), Dortavan.round(p0.y - hl))));
			}

			if (scaleDirection == TICK_NEGATIVE || scaleDirection == TICK_BOTH)
			{
				v.addElement(new Segment(new Point(p0.x, p0.y), new Point(Dortavan.round(p0.x - vl), Dortavan.round(p0.y + hl))));
			}

			sumPos += interval;
		}

		// 戻り値の配列を作成。
		segments = new Segment[v.size()];
		v.copyInto(segments);

		return segments;
	}

	/**
	 * Returns the two ends of a bar centered on (tx,ty) and perpendicular to the direction from
	 * (ox,oy), reaching length to each side, or null when the points coincide. hl truncates to 0
	 * for any int length, so tip (10,0) from (0,0) with length 3 gives (10,-3) and (10,3).
	 */
	private static Point[] getTickPoints(int tx, int ty, int ox, int oy, int length)
	{
		final int
			vl = (int) (length * Math.sin(Math.PI / 2)),
			hl = (int) (length * Math.cos(Math.PI / 2));

		if (tx == ox && ty == oy)
		{
			return null;
		}
		else if (tx == ox && ty < oy) // 上から下向きの縦棒目盛り
		{
			final Point p0 = new Point(tx, ty);
			final Point
				p1 = new Point(tx - vl, ty + hl),
				p2 = new Point(tx + vl, ty + hl);

			return new Point[] { p1, p2 };
		}
		else if (tx == ox && ty > oy) // 下から上向きの縦棒目盛り
		{
			final Point p0 = new Point(tx, ty);
			final Point
				p1 = new Point(tx - vl, ty - hl),
				p2 = new Point(tx + vl, ty - hl);

			return new Point[] { p1, p2 };
		}
		else if (ty == oy && tx < ox)
		{
			final Point p0 = new Point(tx, ty);
			final Point
				p1 = new Point(tx + hl, ty - vl),
				p2 = new Point(tx + hl, ty + vl);

			return new Point[] { p1, p2 };
		}
		else if (ty == oy && tx > ox)
		{
			final Point p0 = new Point(tx, ty);
			final Point
				p1 = new Point(tx - hl, ty - vl),
				p2 = new Point(tx - hl, ty + vl);
			return new Point[] { p1, p2 };
		}
		else // 任意の角度の目盛り
		{
			double ddy = ty - oy;
			double ddx = tx - ox;
			double cl = Math.sqrt(ddy * ddy + ddx * ddx);

			double cx2 = tx - hl * ddx / cl;
			double cy2 = ty - hl * ddy / cl;

			final Point p0 = new Point(tx, ty);
			final Point
				p1 = new Point((int) (cx2 + vl * ddy / cl), (int) (cy2 - vl * ddx / cl)),
				p2 = new Point((int) (cx2 - vl * ddy / cl), (int) (cy2 + vl * ddx / cl));

			return new Point[] { p1, p2 };
		}
	}

	/**
	 * 描画します。
	 * 
	 * @param g
	 *            Graphicsオブジェクト
	 */
	public void draw(DortavanGraphics g)
	{
		/**
		 * 画面に目盛り線を描画
		 */
		g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);

		// The axis line is optional; ticks are drawn whether or not it is.
		if (drawAxis)
		{
			g.drawLine(startX, startY, endX, endY);
		}

		for (int tick = 0; tick < ticks.length; ++tick)
		{
			if (ticks[tick].segments != null)
			{
				for (int j = 0; j < ticks[tick].segments.length; j++)
				{
					g.drawLine(ticks[tick].segments[j].p0, ticks[tick].segments[j].p1);
				}
			}
		}
	}

	/**
	 * One tick series: the value offset of the first tick, the value step, the pixel length, and
	 * the segments last computed by resetBounds (null when none apply).
	 */
	class Tick
	{
		float offset, interval, length;

		Segment[] segments;
	}

	/**
	 * 縦線です。線を構成する2本のpointから成り立っています
	 * 
	 */
	class Segment
	{
		/**
		 * p0 lies on the axis and p1 at the tick's outer end.
		 */
		Point p0, p1;

		public Segment(Point p0, Point p1)
		{
			this.p0 = p0;
			this.p1 = p1;
		}
	}
}
