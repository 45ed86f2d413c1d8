/*
 * Arc-shaped indicator geometry made of a centre at base_x/base_y, a radius, a start angle and a
 * signed sweep in degrees, where 0 points toward negative y and 90 toward positive x. updateBounds
 * turns this geometry into a bounding box through getArcArea at the minimum and maximum radii. Two
 * helpers draw an indication frame and a debug box, while draw itself paints nothing.
 */
package dortavan.beans;

import dortavan.graphics.DArcMode;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

public class DArcIndicator extends DComponent {
    protected int m_radius;
    protected float m_startAngle;
    protected float m_angle;
    
    /**
     * These copy the position and size after each setter, using the values the superclass reports
     * back. The arc geometry reads these copies because updateBounds overwrites the original
     * bounds.
     */
    protected int   base_x;
    protected int   base_y;
    protected int   base_width;
    protected int   base_height;
    
    public void setX(int i) {
        super.setX(i);
        base_x = getX();
    }
    
    public void setY(int i) {
        super.setY(i);
        base_y = getY();
    }
    
    public void setWidth(int i) {
        super.setWidth( i );
        base_width = getWidth();
    }
    
    public void setHeight(int i) {
        super.setHeight( i );
        base_height = getHeight();
    }
    
    public int getRadius() {
        return m_radius;
    }
    
    public void setRadius(int i) {
        m_radius = i;
    }
    
    public float getStartAngle() {
        return m_startAngle;
    }
    
    public void setStartAngle(float f) {
        m_startAngle = f;
    }
    
    public float getAngle() {
        return m_angle;
    }
    
    public void setAngle(float f) {
        m_angle = f;
    }
    
    public void draw(DortavanGraphics g)
    {
    }
    
    /**
     * Degrees-to-radians factor, pi/180.
     */
    static final protected float DegToRad = 0.017453292f;
    
    /**
     * Returns the box around the arc at the given radius. A negative sweep is flipped so that
     * start <= end; for example, start 30 with angle -50 gives start normalizeAngle(-20) and end
     * start+50.
     */
    protected Rectangle getArcArea(int radius)
    {
        float start = Scaling.normalizeAngle( m_startAngle );
        float end;
        if (m_angle >= 0.0) {
            end = start + m_angle;
        } else {
            start = Scaling.normalizeAngle( m_startAngle + m_angle );
            end = start - m_angle;
        }
        
        // Worked example: base (0,0), radius 10, start 80 and end 100 give the endpoints (9,-1)
        // and (9,1). Since 90 lies between them, (10,0) is added, giving a box at (9,-1) of width
        // 1 and height 2.
        int sx = base_x + (int)(radius * Math.sin(start * DegToRad));
        int sy = base_y - (int)(radius * Math.cos(start * DegToRad));
        
        int ex = base_x + (int)(radius * Math.sin(end * DegToRad));
        int ey = base_y - (int)(radius * Math.cos(end * DegToRad));
        
        Rectangle boundsRectangle = new Rectangle(sx, sy, 0, 0);
        boundsRectangle.add(ex, ey);
        
        // include the extreme points of the circle crossed by the arc
        if ((start <= 0.0 && start <= end) || (start <= 360.0 && 360.0 <= end))
            boundsRectangle.add(base_x, base_y - radius);
        if ((start <= 90.0 && 90.0 <= end) || (start <= 450.0 && 450.0 <= end))
            boundsRectangle.add(base_x + radius, base_y);
        if ((start <= 180.0 && 180.0 <= end) || (start <= 540.0 && 540.0 <= end))
            boundsRectangle.add(base_x, base_y + radius);
        if ((start <= 270.0 && 270.0 <= end) || (start <= 630.0 && 630.0 <= end))
            boundsRectangle.add(base_x - radius, base_y);
        return boundsRectangle;
    }
    
    /**
     * Both radius hooks return m_radius here, so their boxes coincide, but updateBounds unions
     * both so a band between two radii would be covered.
     */
    protected int getMaxRadius() {
        return m_radius;
    }
    
    protected int getMinRadius() {
        return m_radius;
    }
    
    /**
     * Replaces the original bounds in place with the arc box, discarding the x, y, width and
     * height set earlier, then calls super.updateBounds with the transform.
     */
    public void updateBounds(DTransform t) {
        Rectangle r = getOriginalBounds();
        r.setBounds(getArcArea(getMaxRadius()));
        r.add(getArcArea(getMinRadius()));
        super.updateBounds(t);
    }
    
    
    
    /**
     * Draws arcs at the maximum, current and minimum radius, then a red line and a blue line from
     * the centre to the start and end points at the maximum radius. Unlike getArcArea, these
     * angles are not normalized.
     */
    protected void drawIndicationFrame(DortavanGraphics g)
    {
        float start = m_startAngle * DegToRad;
        float end   = (m_startAngle + m_angle) * DegToRad;
        int maxRadius = getMaxRadius();
        int minRadius = getMinRadius();
        
        int ex = base_x + (int)(maxRadius * Math.sin(start));
        int ey = base_y - (int)(maxRadius * Math.cos(start));
        
        int tx = base_x + (int)(maxRadius * Math.sin(end));
        int ty = base_y - (int)(maxRadius * Math.cos(end));
        
        g.setFillPen(DColor.cyan, DFillStyle.GRADATION_SOLID, DColor.cyan);
        g.setLinePen(Color.magenta, 1, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        // drawArc takes angles counter-clockwise from the positive x axis, so 90 minus the start
        // and a negated sweep convert this class's angles; start 0 maps to 90.
        g.drawArc(new Rectangle( base_x-maxRadius, base_y-maxRadius, maxRadius*2, maxRadius*2 ),
            (float)(90.0   -  m_startAngle), -m_angle, DArcMode.NONE);
        g.drawArc(new Rectangle( base_x-m_radius,  base_y-m_radius,  m_radius*2,  m_radius*2 ),
            (float)(90.0   -  m_startAngle), -m_angle, DArcMode.NONE);
        g.drawArc(new Rectangle( base_x-minRadius, base_y-minRadius, minRadius*2, minRadius*2 ),
            (float)(90.0   -  m_startAngle), -m_angle, DArcMode.NONE);
        g.setLinePen(Color.red, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        g.drawLine(new Point(base_x, base_y), new Point(ex, ey));
        g.setLinePen(Color.blue, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        g.drawLine(new Point(base_x, base_y), new Point(tx, ty));
    }
    
    /**
     * Prints the base box to standard error, overwrites the original bounds with that box grown by
     * one pixel on each side, then outlines it in black.
     */
    protected void drawDebugFrame( DortavanGraphics g )
    {
        Rectangle o_rect = getOriginalBounds();
        System.err.println( "(x,y,w,h)=(" + base_x + "," + base_y + "," + base_width + "," + base_height + ")" );
        o_rect.setBounds( base_x-1, base_y-1, base_width+2, base_height+2 );
        
        g.setLinePen( Color.black, 0, DLineStyle.D_LINE_SOLID, DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        g.setFillPen( Color.black, DFillStyle.GRADATION_SOLID, Color.black);
        g.drawRect(o_rect);
    }
    
}
