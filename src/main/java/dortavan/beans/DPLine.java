/*
 * Draws a polyline from segments, using the line color, the border and an arrow size. updateBounds
 * builds the original bounds from every segment endpoint, padded by the line width. draw skips
 * painting when the last segment is flagged 3 or when both widths are zero.
 */
package dortavan.beans;

import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DSegment;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;

public class DPLine extends DComponent {
    private DSegment[] points;
    private int arrowSize;
    private int shadowThickness;

    public DPLine() {
        setBorderColor(Color.black);
        // Defaults: black border of 2, line width 8.
        setLineWidth(8);
        setBorder(2);
        
        // 線の色を指定
        setLineColor(Color.cyan);
        // 矢印のサイズを指定
        setArrowSize(16);
        // 影の厚みを指定
        setShadowThickness(5);
    }

    public DSegment[] getPoints() { return points; }

    public void setPoints(DSegment[] points) {
        this.points = points;
    }

    public void updateBounds(DTransform trans) {
        Rectangle b = getOriginalBounds();

        if(points == null || points.length <= 0) {
            // With no segments, a size of -1 by -1 marks the bounds as empty.
            b.setSize(-1, -1);
        }
        else {
            DSegment seg = points[0];
            // Seeds the box from the first segment. The width is abs(x1 - x0 + 1), so x0 = 10 and
            // x1 = 4 give abs(-5) = 5.
            b.setBounds(Math.min(seg.x0, seg.x1), Math.min(seg.y0, seg.y1),
                        Math.abs(seg.x1 - seg.x0 + 1), Math.abs(seg.y1 - seg.y0 + 1));
            
            // Grows the box with both endpoints of every other segment; index 0 was used as the
            // seed.
            for(int i = points.length - 1; i > 0; i--) {
                seg = points[i];
                b.add(seg.x0, seg.y0);
                b.add(seg.x1, seg.y1);
            }
            
            // Pads half the line width on each side; with width 8, x moves left by 4 and the width
            // grows by 8.
            b.x -= lineWidth >> 1;
            b.y -= lineWidth >> 1;
            b.width += lineWidth;
            b.height += lineWidth;
        }
        super.updateBounds(trans);
    }
    
    public int getArrowSize() { return arrowSize; }
    
    public void setArrowSize(int i) 
    {
        arrowSize = i;
    }

    public int getShadowThickness() { return shadowThickness; }

    public void setShadowThickness(int i) { 
        shadowThickness = i; 
    }

    public void setLineWidth(int i) { lineWidth = i; }
    public Color getLineColor() {
        // An undefined line color falls back to the border color.
        if (DColor.isUndef(lineColor)) return getBorderColor();
        else return lineColor;
    }
    protected boolean hasBorder() { return true; }

    public void draw(DortavanGraphics g) {
        // 表示部分をﾁｪｯｸ
        DSegment[] points2 = points;
        // points must be non-empty here, because the last segment's t1 is read. A value of 3
        // suppresses drawing.
        if ( points[points.length-1].t1 == 3 ) points2 = null;
        else if ( lineWidth==0 && borderWidth==0 ) points2 = null;

        // 描画
        if(points2 == null) return;
        // ペン変更
        g.setLinePen(this.borderColor, this.lineWidth, this.lineStyle, DCapStyle.D_CAP_ROUND, DJointStyle.D_JOINT_BEVEL);
        
        // Passes the resolved line color, so the border-color fallback applies to the fill line.
        g.drawPLine(points2, points2.length, getLineColor(), lineWidth, borderColor, borderWidth, arrowSize);
    }    
}
