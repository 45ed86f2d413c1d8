/*
 * Provides an abstract drawing layer over an AWT Graphics peer. Most public draw methods check the
 * current pen colors, set the peer color and hand off to abstract do* primitives that a subclass
 * implements, while arrowhead geometry is computed here and splines and paths go through a reused
 * Spline point list. Pen state (line, fill and text colors and styles, font, orientation) lives in
 * protected fields that most setters change only while the pen is not frozen, and
 * pushPenParams/popPenParams save and restore it on a stack. set() must run before drawing to
 * supply the peer and transform. The scratch buffers _spline, _xs and _ys are reused by each call,
 * so one instance must not be drawn on concurrently or reentrantly.
 */
package dortavan.graphics;

import dortavan.bridge.Bridge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.image.ImageObserver;
import java.util.Stack;

public abstract
class DortavanGraphics {

    /**
     * Length of the _xs/_ys scratch arrays; getArrowheadPoints writes four entries from its
     * offset, and drawPLine uses offsets 0 and 4, so at least 8 are needed.
     */
    protected static final int RESOLUTION = 16;

    /**
     * Line width seen by subclasses; 0 by default, and drawPLine and drawBorderedRect assign it
     * directly rather than through setLinePen.
     */
    protected int lwidth = 0;
    protected Color lfgc = Color.black;
    protected DLineStyle lstyle = DLineStyle.D_LINE_SOLID;
    /**
     * Cap, joint and fill style and the text orientation start as null until a pen setter supplies
     * them.
     */
    protected DCapStyle cstyle = null;
    protected DJointStyle jstyle = null;

    protected Color ffgc = Color.white;
    protected Color fbgc = Color.white;
    protected DFillStyle fstyle = null;

    /**
     * Kept apart from the pen state: PenParameters neither saves nor restores it.
     */
    protected Color gbgc = Color.white;

    protected Color tfgc = Color.black;
    /**
     * Text background defaults to transparent, unlike the white fill colors.
     */
    protected Color tbgc = DColor.transparent;
    protected Font font = DFont.UNDEF;
    protected DOrientation torientation = null;

    /**
     * Final, so set() copies new values into this same object; getTransform therefore always
     * returns one instance whose contents change.
     */
    protected final DTransform transform = new DTransform();

    /**
     * Null until set() is called; any draw that reaches peer.setColor before then throws
     * NullPointerException.
     */
    protected Graphics peer;

    /**
     * When true, the pen setters leave the pen fields unchanged; it does not stop direct field
     * writes such as those in drawPLine, drawVText and PenParameters.restore.
     */
    private boolean frozen;

    /**
     * Scratch point list for the spline, path and arrow-spline methods; each call clears it before
     * filling it, so nothing carries over between calls, but two overlapping calls would overwrite
     * each other.
     */
    private final Spline _spline = new Spline();
    private final int[] _xs = new int[RESOLUTION], _ys = new int[RESOLUTION];

    private static final double SIN30 = 0.5;
    private static final double SIN60 = Math.sin(Math.PI / 3);
    private static final double COS30 = SIN60;
    private static final double COS60 = SIN30;

    // ===============================================
    //  ACCESSOR (GETTER)
    // ===============================================
    public final DTransform getTransform() {
        return (transform);
    }
    public final float getScaleX() {
        return (transform.getScaleX());
    }
    public final float getScaleY() {
        return (transform.getScaleY());
    }
    /**
     * Binds the AWT peer that every draw method colors and passes on, and loads the transform used
     * by getFont and drawArc.
     */
    public void set(Graphics gc, DTransform dat) {
        this.peer = gc;
        transform.copy(dat);
    }
    public final Graphics getGraphics() {
        return (peer);
    }
    /**
     * The stored font goes through DFont.getFont together with the current transform, so the
     * result is derived from both rather than being the field as set.
     */
    public Font getFont() {
        return (DFont.getFont(transform, font));
    }
    public void setGlobalBackground(Color bgcolor) {
        gbgc = bgcolor;
    }
    public Color getGlobalBackground() {
        return (gbgc);
    }

    /**
     * The color goes through setLineForeground, which applies its own freeze check and the
     * undefined-to-black rule; the four style values are then stored only when not frozen.
     */
    public final void setLinePen(Color fgcolor, int lwidth,
                    DLineStyle lstyle, DCapStyle cstyle, DJointStyle jstyle) {
        setLineForeground(fgcolor);
        if (!frozen) {
            this.lwidth = lwidth;
            this.lstyle = lstyle;
            this.cstyle = cstyle;
            this.jstyle = jstyle;
        }
    }
    public final void setLineForeground(Color fgcolor) {
        if (!frozen) {
            // An undefined color maps to black so later transparency checks and peer.setColor get
            // a real color; the fill and text setters do no such mapping.
            lfgc = DColor.isUndef(fgcolor) ? Color.black : fgcolor;
        }
    }
    public final void setFillPen(Color fgcolor,
                            DFillStyle fstyle, Color bgcolorFg) {
        setFillForeground(fgcolor);
        if (!frozen) {
            fbgc = bgcolorFg;
            this.fstyle = fstyle;
        }
    }
    public final void setFillPen(Color fg1, DFillStyle fstyle,
                            Color bgcolorFg, Color bgcolorBg) {
        setFillPen(fg1, fstyle, bgcolorFg);
    }
    public final void setFillForeground(Color fgcolor) {
        if (!frozen) {
            ffgc = fgcolor;
        }
    }
    public final void setTextPen(Font font, Color fgcolor,
                    Color bgcolor, boolean isOutlined, DOrientation to) {
        // The font is assigned before the freeze check, so it changes even while the pen is
        // frozen.
        this.font = font;
        setTextForeground(fgcolor);
        if (!frozen) {
            tbgc = bgcolor;
            torientation = to;
        }
    }
    public final void setTextForeground(Color fgcolor) {
        if (!frozen) {
            tfgc = fgcolor;
        }
    }
    /**
     * Freezing fixes the pen so that later setter calls leave it as is; unfreezing does not
     * restore anything.
     */
    public final void setFreezePen(boolean freeze) {
        frozen = freeze;
    }
    public final boolean isFreezePen() {
        return (frozen);
    }

    // ===============================================
    //  LINE SHAPE
    // ===============================================
    public void drawLine(Point p1, Point p2) {
        drawLine(p1.x, p1.y, p2.x, p2.y);
    }
    public void drawLine(int x1, int y1, int x2, int y2) {
        // A transparent line color skips the stroke entirely; the peer color is set on each call
        // because the text and border paths change it in between.
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawLine(x1, y1, x2, y2);
        }
    }

    // ===============================================
    //  RECT SHAPE
    // ===============================================
    public void drawRect(Rectangle r) {
        drawRect(r, 0);
    }
    public void drawRect(Rectangle r, int cornerSize) {
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawRect(r, cornerSize);
        }
    }
    public void fillRect(Rectangle r) {
        fillRect(r, 0);
    }
    public void fillRect(Rectangle r, int cornerSize) {
        // The interior goes first and the outline second, so the outline stays on top; the outline
        // is still skipped when the line color is transparent.
        doGradateRect(r, cornerSize);
        drawRect(r, cornerSize);
    }

    // ===============================================
    //  POLYGON SHAPE
    // ===============================================
    public void drawPolyline(Point[] p, int numPoints) {
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawPolyline(p, numPoints);
        }
    }
    public void drawPolyline(int[] xs, int[] ys, int numPoints) {
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawPolyline(xs, ys, numPoints);
        }
    }
    public void drawPolygon(Polygon pg) {
        drawPolygon(pg.xpoints, pg.ypoints, pg.npoints);
    }
    public void drawPolygon(Point[] p, int numPoints) {
        // The interior is painted whatever the pen colors, leaving any fill-color check to the
        // subclass; only the outline depends on the line color.
        doGradatePolygon(p, numPoints);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawPolygon(p, numPoints);
        }
    }
    public void drawPolygon(int[] xs, int[] ys, int numPoints) {
        doGradatePolygon(xs, ys, numPoints);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawPolygon(xs, ys, numPoints);
        }
    }

    // ===============================================
    //  SPLINE SHAPE
    // ===============================================
    public void drawSpline(Point[] p, int numPoints) {
        // The scratch spline is cleared and rebuilt in its open (false) form, then its arrays are
        // stroked with the spline's own point count, not numPoints.
        _spline.clearPoints();
        _spline.appendSpline(false, p, 0, numPoints);
        drawPolyline(_spline.xpoints, _spline.ypoints, _spline.npoints);
    }
    public void drawClosedSpline(Point[] p, int numPoints) {
        // The true flag builds the closed form; the Spline is passed as a Polygon, so it is filled
        // and outlined like any polygon.
        _spline.clearPoints();
        _spline.appendSpline(true, p, 0, numPoints);
        drawPolygon(_spline);
    }

    // ===============================================
    //  PATH SHAPE
    // ===============================================
    public void drawPath(DSPoint[] p, int numPoints) {
        // Same flow as drawSpline, but the DSPoint list goes through appendPoints instead of
        // appendSpline.
        _spline.clearPoints();
        _spline.appendPoints(false, p, 0, numPoints);
        drawPolyline(_spline.xpoints, _spline.ypoints, _spline.npoints);
    }
    public void drawRegion(DSPoint[] p, int numPoints) {
        _spline.clearPoints();
        _spline.appendPoints(true, p, 0, numPoints);
        drawPolygon(_spline);
    }

    // ===============================================
    //  ARROW LINE SHAPE
    // ===============================================
    public void drawArrowLine(Point p1, Point p2, DArrowStyle mode,
                              int length, int angle, int notch) {
        drawArrowLine(p1.x, p1.y, p2.x, p2.y, mode, length, angle, notch);
    }
    public void drawArrowLine(int x1, int y1, int x2, int y2,
                              DArrowStyle mode, int length, int angle, int notch) {
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            // ARROW-HEAD PART
            if (mode == DArrowStyle.D_ARROW_START) {
                // The tip sits on (x1,y1) and the head extends toward (x2,y2); a horizontal line
                // from (0,0) to (100,0) with length 10, angle 90 and notch 45 yields head points
                // (0,0), (7,-7), (7,0), (7,7), and the line then runs from (7,0) to (100,0). Arrow
                // modes throw IllegalArgumentException when both endpoints coincide.
                getArrowheadPoints(_xs, _ys,  0, x1, y1, x2, y2,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);//arrow-head
                // Starting the stroke at the head's base point keeps a wide line from covering the
                // tip.
                doDrawLine(_xs[2], _ys[2], x2, y2);//line
            } else if (mode == DArrowStyle.D_ARROW_END) {
                // The endpoints are swapped so that the tip lands on (x2,y2).
                getArrowheadPoints(_xs, _ys,  0, x2, y2, x1, y1,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                doDrawLine(x1, y1, _xs[2], _ys[2]);
            } else if (mode == DArrowStyle.D_ARROW_BOTH) {
                int wx1, wy1;
                getArrowheadPoints(_xs, _ys,  0, x1, y1, x2, y2,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                // The start head's base point is copied out because the next call overwrites _xs
                // and _ys from index 0.
                wx1 = _xs[2]; wy1 = _ys[2];
                getArrowheadPoints(_xs, _ys,  0, x2, y2, x1, y1,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                doDrawLine(wx1, wy1, _xs[2], _ys[2]);
            } else {
                // Any other mode, including null, draws a plain line with no head.
                doDrawLine(x1, y1, x2, y2);
            }
        }
    }

    // ===============================================
    //  ARROW POLYLINE SHAPE
    // ===============================================
    public void drawArrowPolyline(Point[] p, int numPoints, DArrowStyle mode,
                                  int length, int angle, int notch) {
        // Both overloads need two points to define an end direction; fewer throws before any
        // drawing, even when the line color is transparent.
        if (numPoints < 2) {
            throw new IllegalArgumentException("too short array of Point");
        }
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            // ARROW-HEAD PART
            if (mode == DArrowStyle.D_ARROW_START) {
                getArrowheadPoints(_xs, _ys,  0, p[0].x, p[0].y,
                                   p[1].x, p[1].y, length, angle, notch);
                doFillPolygon(_xs, _ys, 4);//arrow-head
                // The caller's first Point is moved to the head's base so the polyline starts
                // there, then put back from _xs[0], which getArrowheadPoints always sets to the
                // tip, that is the original coordinates, so the caller sees its points unchanged
                // once the call returns normally.
                p[0].x = _xs[2];
                p[0].y = _ys[2];
                doDrawPolyline(p, numPoints);//line
                p[0].x = _xs[0];
                p[0].y = _ys[0];
            } else if (mode == DArrowStyle.D_ARROW_END) {
                // 点列の末尾に同じ座標が連続している場合、処理を飛ばす。
                while (p[numPoints - 1].equals(p[numPoints - 2])) {
                    // Each trailing duplicate is dropped from the local count so that the head
                    // direction comes from the last distinct pair: (0,0),(5,0),(5,0) gives a count
                    // of 2 and a head at (5,0) pointing away from (0,0); the array itself keeps
                    // all of its points.
                    numPoints -= 1;
                    if (numPoints < 2) {
                        throw new IllegalArgumentException(
                            "too short array of Point");
                    }
                }
                Point p1 = p[numPoints - 1];
                getArrowheadPoints(_xs, _ys,  0, p1.x, p1.y,
                        p[numPoints - 2].x, p[numPoints - 2].y,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                p1.x = _xs[2];
                p1.y = _ys[2];
                doDrawPolyline(p, numPoints);
                p1.x = _xs[0];
                p1.y = _ys[0];
            } else if (mode == DArrowStyle.D_ARROW_BOTH) {
                // Neither this mode nor START skips duplicate points, so if the first two or last
                // two points coincide getArrowheadPoints throws. The first point is saved in a and
                // b because the end head's computation overwrites _xs[0].
                Point p1 = p[0];
                // 矢頭を描画しに、その端に線を引く座標を求める
                int a = p1.x, b = p1.y;
                getArrowheadPoints(_xs, _ys,  0, p1.x, p1.y, p[1].x, p[1].y,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                int wx1 = _xs[2], wy1 = _ys[2];
                // p1 now names the last Point object, so writes through it change the caller's
                // array; afterwards it is restored from _xs[0], the end head's tip.
                p1 = p[numPoints - 1];
                getArrowheadPoints(_xs, _ys,  0, p1.x, p1.y,
                        p[numPoints - 2].x, p[numPoints - 2].y,
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                p[0].x = wx1;
                p[0].y = wy1;
                p1.x = _xs[2];
                p1.y = _ys[2];
                doDrawPolyline(p, numPoints);
                p[0].x = a;
                p[0].y = b;
                p1.x = _xs[0];
                p1.y = _ys[0];
            } else {
                doDrawPolyline(p, numPoints);
            }
        }
    }
    public void drawArrowPolyline(int[] xs, int[] ys, int numPoints,
                                  DArrowStyle mode, int length, int angle, int notch) {
        if (numPoints < 2) {
            throw new IllegalArgumentException("too few points");
        }
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            // ARROW-HEAD PART
            if (mode == DArrowStyle.D_ARROW_START) {
                getArrowheadPoints(_xs, _ys,  0, xs[0], ys[0],
                                   xs[1], ys[1], length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                xs[0] = _xs[2];
                ys[0] = _ys[2];
                doDrawPolyline(xs, ys, numPoints);
                xs[0] = _xs[0];
                ys[0] = _ys[0];
            } else if (mode == DArrowStyle.D_ARROW_END) {
                // 点列の末尾に同じ座標が連続している場合、処理を飛ばす。
                while (xs[numPoints - 1] == xs[numPoints - 2]
                    && ys[numPoints - 1] == ys[numPoints - 2]) {
                    numPoints -= 1;
                    if (numPoints < 2) {
                        throw new IllegalArgumentException(
                            "too short array of Point");
                    }
                }
                getArrowheadPoints(_xs, _ys,  0, xs[numPoints - 1], ys[numPoints - 1],
                                   xs[numPoints - 2], ys[numPoints - 2],
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                // Here the array slots themselves are overwritten and later restored, since there
                // is no shared Point object to move.
                xs[numPoints - 1] = _xs[2];
                ys[numPoints - 1] = _ys[2];
                doDrawPolyline(xs, ys, numPoints);
                xs[numPoints - 1] = _xs[0];
                ys[numPoints - 1] = _ys[0];
            } else if (mode == DArrowStyle.D_ARROW_BOTH) {
                // Mirrors the Point version: the first coordinates are saved because the end
                // head's computation reuses _xs from index 0.
                int a = xs[0], b = ys[0];
                // 矢頭を描画しに、その端に線を引く座標を求める
                getArrowheadPoints(_xs, _ys,  0, xs[0], ys[0],
                                   xs[1], ys[1], length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                int wx1 = _xs[2], wy1 = _ys[2];
                getArrowheadPoints(_xs, _ys,  0,
                                   xs[numPoints - 1], ys[numPoints - 1],
                                   xs[numPoints - 2], ys[numPoints - 2],
                                                 length, angle, notch);
                doFillPolygon(_xs, _ys, 4);
                xs[0] = wx1;
                ys[0] = wy1;
                xs[numPoints - 1] = _xs[2];
                ys[numPoints - 1] = _ys[2];
                doDrawPolyline(xs, ys, numPoints);
                xs[0] = a;
                ys[0] = b;
                xs[numPoints - 1] = _xs[0];
                ys[numPoints - 1] = _ys[0];
            } else {
                doDrawPolyline(xs, ys, numPoints);
            }
        }
    }

    // ===============================================
    //  ARROW SPLINE SHAPE
    // ===============================================
    public void drawArrowSpline(Point[] p, int numPoints, DArrowStyle mode,
                                  int length, int angle, int notch) {
        // The spline is built into the scratch object, whose arrays drawArrowPolyline then
        // modifies and restores; a spline of fewer than two points throws there.
        _spline.clearPoints();
        _spline.appendSpline(false, p, 0, numPoints);
        drawArrowPolyline(_spline.xpoints, _spline.ypoints, _spline.npoints,
                          mode, length, angle, notch);
    }

    public void drawArrowPath(DSPoint[] p, int numPoints, DArrowStyle mode,
                              int length, int angle, int notch) {
        _spline.clearPoints();
        _spline.appendPoints(false, p, 0, numPoints);
        drawArrowPolyline(_spline.xpoints, _spline.ypoints, _spline.npoints,
                          mode, length, angle, notch);
    }

    public void drawPLine(DSegment[] p, int numPoints,
                Color borderFgcolor, int borderWidth, Color fgcolor,
                int borderGap, int arrowSize) {
        // Each segment is painted twice: first in fgcolor at borderWidth, then in borderFgcolor at
        // borderWidth minus twice borderGap on top, leaving an fgcolor rim of borderGap on each
        // side. The fill foreground is saved here and put back on every exit, since both passes
        // fill arrowheads and dots in other colors.
        Color fg = ffgc;
        if (!DColor.isTransparent(fgcolor)) {
            int w1;
            // The width is written directly, so it applies even while the pen is frozen, whereas
            // the colors below go through the freeze-checked setters.
            lwidth = borderWidth;
            // Half the width, used to center the end dots on the segment ends: width 5 gives w1 2
            // and a dot spanning x-2 to x+3.
            w1 = lwidth >> 1;
            setLineForeground(fgcolor);
            setFillForeground(fgcolor);
            // Segments are drawn from the last index to the first, so earlier segments end up on
            // top where they overlap.
            for (int i1 = numPoints - 1; i1 >= 0; i1--) {
                DSegment s = p[i1];
                // An end code of 1 puts an arrowhead at that end (angle 90 with notch 45, which
                // yields no notch); codes 3 and 4 add a filled round dot of the line width; other
                // codes leave a plain end.
                if (s.t0 == 1 && s.t1 == 1) {
                    drawArrowLine(s.x0, s.y0, s.x1, s.y1,
                                    DArrowStyle.D_ARROW_BOTH, arrowSize, 90, 45);
                } else if (s.t0 == 1) {
                    drawArrowLine(s.x0, s.y0, s.x1, s.y1,
                                    DArrowStyle.D_ARROW_START, arrowSize, 90, 45);
                } else if (s.t1 == 1) {
                    drawArrowLine(s.x0, s.y0, s.x1, s.y1,
                                    DArrowStyle.D_ARROW_END, arrowSize, 90, 45);
                } else {
                    drawLine(s.x0, s.y0, s.x1, s.y1);
                }
                if (s.t0 == 3 || s.t0 == 4) {
                    doFillEllipse(s.x0 - w1, s.y0 - w1, lwidth, lwidth);
                }
                if (s.t1 == 3 || s.t1 == 4) {
                    doFillEllipse(s.x1 - w1, s.y1 - w1, lwidth, lwidth);
                }
            }
        }

        // With a transparent border color only the first pass is drawn.
        if (DColor.isTransparent(borderFgcolor)) {
            setFillForeground(fg);
            return;
        }
        // Worked example: borderWidth 10 and borderGap 2 give an inner width of 6 and w1 of 3,
        // while arrowSize 20 becomes 18 and w3 16. A gap that leaves a width below 1 skips the
        // second pass.
        lwidth = borderWidth - (borderGap << 1);
        if (lwidth < 1) {
            setFillForeground(fg);
            return;
        }
        int w1 = lwidth >> 1;

        arrowSize -= borderGap;
        int w3 = arrowSize - borderGap;

        setLineForeground(borderFgcolor);//overwrite on fg color
        setFillForeground(borderFgcolor);
        // The peer color is set once for the whole loop because only do* primitives are called
        // inside it, not the public methods that set the color on each call.
        peer.setColor(lfgc);
        for (int i1 = numPoints - 1; i1 >= 0; i1--) {
            DSegment s = p[i1];
            int t0 = s.t0, t1 = s.t1;
            int x0 = s.x0, y0 = s.y0, x1 = s.x1, y1 = s.y1;

            if (t0 == 1 && t1 == 1) {
                // Both outer heads (size arrowSize, flat base since phi is 180) are computed into
                // offsets 0 and 4 only to find their base points; the line between those bases is
                // the stroked body.
                getArrowheadPoints(_xs, _ys,  0, x0, y0, x1, y1,
                                   arrowSize, 90, 180);
                getArrowheadPoints(_xs, _ys,  4, x1, y1, x0, y0,
                                   arrowSize, 90, 180);
                doDrawLine(_xs[2], _ys[2], _xs[6], _ys[6]);
                // With theta 0 the head has zero width and r1 equals borderGap, so point 2 lies
                // borderGap along the segment from (x0,y0); the next call grows a head of depth w3
                // from there, giving an inner head set back by the gap.
                getArrowheadPoints(_xs, _ys,  0, x0, y0, x1, y1, borderGap, 0, 180);
                getArrowheadPoints(_xs, _ys,  0, _xs[2], _ys[2], x1, y1,
                                   w3, 90, 180);//body
                doFillPolygon(_xs, _ys, 4);
                for (int i2 = 3; i2 >= 0; i2--) {
                    _xs[i2] = _xs[i2 + 4];
                    _ys[i2] = _ys[i2 + 4];
                }
                getArrowheadPoints(_xs, _ys,  0, x1, y1, x0, y0, borderGap, 0, 180);
                getArrowheadPoints(_xs, _ys,  0, _xs[2], _ys[2], x0, y0,
                                   w3, 90, 180);//body
                doFillPolygon(_xs, _ys, 4);
            } else if (t0 == 1) {
                getArrowheadPoints(_xs, _ys,  0, x0, y0, x1, y1,
                                   arrowSize, 90, 180);
                // The stroke starts at the outer head's base, and the inner head is filled
                // afterwards so it covers the stroke's end.
                doDrawLine(_xs[2], _ys[2], x1, y1);
                getArrowheadPoints(_xs, _ys,  0, x0, y0, x1, y1, borderGap, 0, 180);
                getArrowheadPoints(_xs, _ys,  0, _xs[2], _ys[2], x1, y1,
                                   w3, 90, 180);//body
                doFillPolygon(_xs, _ys, 4);
            } else if (t1 == 1) {
                getArrowheadPoints(_xs, _ys,  0, x1, y1, x0, y0,
                                   arrowSize, 90, 180);
                doDrawLine(_xs[2], _ys[2], x0, y0);
                getArrowheadPoints(_xs, _ys,  0, x1, y1, x0, y0, borderGap, 0, 180);
                getArrowheadPoints(_xs, _ys,  0, _xs[2], _ys[2], x0, y0,
                                   w3, 90, 180);//body
                doFillPolygon(_xs, _ys, 4);
            } else {
                doDrawLine(x0, y0, x1, y1);
            }
            // Dots use the reduced inner width, so they sit inside the full-width dots from the
            // first pass.
            if (t0 == 3 || t0 == 4) {
                doFillEllipse(x0 - w1, y0 - w1, lwidth, lwidth);
            }
            if (t1 == 3 || t1 == 4) {
                doFillEllipse(x1 - w1, y1 - w1, lwidth, lwidth);
            }
        }//for
        // Being a setter call, this does nothing while frozen, but then the passes above could not
        // have changed the fill color either.
        setFillForeground(fg);
    }

    // ===============================================
    //  ELLIPSE SHAPE
    // ===============================================
    public void drawEllipse(Rectangle r) {
        // The interior is painted before the outline so the outline stays visible.
        doGradateEllipse(r);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawEllipse(r);
        }
    }
    public void drawEllipse(int x, int y, int width, int height) {
        doGradateEllipse(x, y, width, height);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawEllipse(x, y, width, height);
        }
    }

    // ===============================================
    //  ARC SHAPE
    // ===============================================
    public void drawFan(Rectangle r, float startAngle, float arcAngle,
                               DArcMode mode) {
        drawArc(r, startAngle, arcAngle, mode);
    }
    public void drawArc(Rectangle r, float startAngle, float arcAngle,
                               DArcMode mode) {
        // Worked example: a start angle of 0 becomes 90 and 30 becomes 60 before the transform and
        // Bridge.getDStartAngle adjust it; arcAngle is passed on unchanged.
        startAngle = 90 - startAngle;//rotate the compass
        float angle = transform.transformAngle(startAngle);
        angle = Bridge.getDStartAngle(angle);
        doGradateArc(r, angle, arcAngle, mode);
        if (!DColor.isTransparent(lfgc)) {
            peer.setColor(lfgc);
            doDrawArc(r, angle, arcAngle, mode);
        }
    }

    // ===============================================
    //  TEXT SHAPE
    // ===============================================
    public void drawString(Point p, String text) {
        // A null point is silently ignored.
        if (p != null) {
            drawString(p.x, p.y, text);
        }
    }
    public void drawString(int x, int y, String text) {
        // Null or empty text and a transparent text color skip drawing, so the subclass never
        // receives an empty string.
        if (text != null && text.length() > 0
                        && !DColor.isTransparent(tfgc)) {
            peer.setColor(tfgc);
            doDrawText(x, y, text);
        }
    }
    public void drawHText(Rectangle r, String text,
                          DAlignment hAlign, DAlignment vAlign) {
        if (text != null && text.length() > 0
                        && !DColor.isTransparent(tfgc)) {
            peer.setColor(tfgc);
            // Alignment form: the offset flags and both insets are passed as 0.
            doDrawText(r, text, hAlign, vAlign, 0, 0, 0);
        }
    }
    public void drawHText(Rectangle r, String text,
                          DAlignment hAlign, DAlignment vAlign,
                          int hInset, int vInset) {
        if (text != null && text.length() > 0
                && !DColor.isTransparent(tfgc)) {
            peer.setColor(tfgc);
            doDrawText(r, text, hAlign, vAlign, 0, hInset, vInset);
        }
    }
    public void drawHText(Rectangle r, String text, int oflags) {
        if (text != null && text.length() > 0
                        && !DColor.isTransparent(tfgc)) {
            peer.setColor(tfgc);
            // Flag form: both alignments are passed as null and the placement comes through
            // oflags.
            doDrawText(r, text, null, null, oflags, 0, 0);
        }
    }
    public void drawHText(Rectangle r, String text, int oflags,
                          int hInset, int vInset) {
        if (text != null && text.length() > 0
                && !DColor.isTransparent(tfgc)) {
            peer.setColor(tfgc);
            doDrawText(r, text, null, null, oflags, hInset, vInset);
        }
    }
    public void drawVText(Rectangle r, String text) {
        if (text != null && text.length() > 0
                        && !DColor.isTransparent(tfgc)) {
            // The orientation is assigned directly, even while frozen, and stays BOTTOM for later
            // text calls until something changes it.
            torientation = DOrientation.BOTTOM;
            peer.setColor(tfgc);
            doDrawText(r, text, null, null, 0, 0, 0);
        }
    }

    // ===============================================
    //  IMAGE CONTENT
    // ===============================================
    public void drawImage(Rectangle r, DAlignment align, Image image,
                          ImageObserver observer) {
        // No color check is made here; images are drawn whatever the pen colors.
        doDrawImage(r, image, align, observer);
    }

    // ===============================================
    //  RECTANGULAR FRAME (CONTAINER) SHAPE
    // ===============================================
    public void drawBorderedRect(Rectangle r, DBorderStyle border,
                                 int thickness, boolean paintsBg) {
        Color fg;
        int w1;
        // A transparent fill color skips everything, including the background and any outline.
        if (DColor.isTransparent(ffgc)) {
            return;
        }
        // The background is painted before any edges so the edges remain on top.
        if (paintsBg) {
            doGradateRect(r, 0);
        }
        // A negative thickness or a PLAIN border draws a flat outline in the line color: a
        // thickness of -3 is normalized to width 0, 2 draws at width 2, and 0 draws nothing. The
        // finally block restores the caller's lwidth even if drawing throws.
        if (thickness < 0 || border == DBorderStyle.PLAIN) {
            if (thickness != 0) {
                w1 = lwidth;
                try {
                    lwidth = (thickness < 0) ? 0 : thickness;//normalize
                    peer.setColor(lfgc);
                    drawRect(r, 0);
                } finally {
                    lwidth = w1;
                }
            }
            return;
        }
        // Only a non-PLAIN border with a thickness of 0 reaches this point.
        if (thickness < 1) {
            return;//don't draw
        }

        // RAISED passes getBrighter's result to the upper-left edges and getDarker's to the
        // lower-right, both derived from the fill color; INSETS swaps them, and any other style
        // leaves only the optional background.
        if (border == DBorderStyle.RAISED) {
            fg = DColor.getBrighter(ffgc, 50);
            doDrawUpperLeftEdges(r, fg, thickness);

            fg = DColor.getDarker(ffgc, 50);
            doDrawLowerRightEdges(r, fg, thickness);
        } else if (border == DBorderStyle.INSETS) {
            fg = DColor.getDarker(ffgc, 50);
            doDrawUpperLeftEdges(r, fg, thickness);

            fg = DColor.getBrighter(ffgc, 50);
            doDrawLowerRightEdges(r, fg, thickness);
        }
    }

    // ===============================================
    //  HELPER FUNCTION
    // ===============================================
    /**
     * Returns the point list to paint line with given line width.
     * out_xbuf and out_ybuf receive the x and y coordinates of 4 points
     * starting at offs.
     */
    protected static final
    void getThickLinePoints(int[] out_xbuf, int[] out_ybuf, int offs,
                int x1, int y1, int x2, int y2, int lwidth) {
        double dw, dh;
        int detX, detY;
        int dx = x2 - x1;
        int dy = y2 - y1;

        // The offset across the line has length lwidth and is split into x and y parts: a vertical
        // line is offset purely in x, a horizontal one purely in y.
        if (dx == 0) {
            dw   = lwidth;
            dh   = 0;
        } else if (dy == 0) {
            dw   = 0;
            dh   = lwidth;
        } else {
            // For a slanted line the parts are lwidth*|dy|/len and lwidth*|dx|/len: from (0,0) to
            // (3,4) with width 5, d1 is 9 and d2 16, so dw is 4 and dh 3.
            int d1 = dx * dx;
            int d2 = dy * dy;
            double dl = lwidth * lwidth;
            dw = Math.sqrt(dl * d2 / (d1 + d2));
            dh = Math.sqrt(dl * d1 / (d1 + d2));
        }
        // The parts are rounded to whole pixels and halved so the quad straddles the line; an odd
        // width leaves the extra pixel on one side, e.g. detX 4 gives halfx 2 and detY 3 gives
        // halfy 1.
        detX = (int) (dw + 0.5);
        detY = (int) (dh + 0.5);
        int halfx = detX >> 1;
        int halfy = detY >> 1;

        // The four branches use the signs of dx and dy to decide on which side each corner lies,
        // so the points go around the quad in order; continuing the (0,0)-(3,4) example, this
        // first branch gives (-2,1), (2,-2), (5,2), (1,5).
        if (dx > 0) {
            if (dy > 0) {// y2 - y1 > 0 && x2 - x1 > 0
                out_xbuf[offs + 0] = x1 - halfx;
                out_xbuf[offs + 2] = x2 - halfx + detX;
                out_xbuf[offs + 1] = x1 - halfx + detX;
                out_xbuf[offs + 3] = x2 - halfx;
                out_ybuf[offs + 0] = y1 + halfy;
                out_ybuf[offs + 2] = y2 + halfy - detY;
                out_ybuf[offs + 1] = y1 + halfy - detY;
                out_ybuf[offs + 3] = y2 + halfy;
            } else {// y2 - y1 <= 0 && x2 - x1 > 0
                out_xbuf[offs + 0] = x1 - halfx + detX;
                out_xbuf[offs + 2] = x2 - halfx;
                out_xbuf[offs + 1] = x1 - halfx;
                out_xbuf[offs + 3] = x2 - halfx + detX;
                out_ybuf[offs + 0] = y1 + halfy;
                out_ybuf[offs + 2] = y2 + halfy - detY;
                out_ybuf[offs + 1] = y1 + halfy - detY;
                out_ybuf[offs + 3] = y2 + halfy;
            }
        } else {// x2 - x1 <= 0
            if (dy > 0) {// y2 - y1 > 0 && x2 - x1 <= 0
                out_xbuf[offs + 0] = x1 - halfx;
                out_xbuf[offs + 2] = x2 - halfx + detX;
                out_xbuf[offs + 1] = x1 - halfx + detX;
                out_xbuf[offs + 3] = x2 - halfx;
                out_ybuf[offs + 0] = y1 + halfy - detY;
                out_ybuf[offs + 2] = y2 + halfy;
                out_ybuf[offs + 1] = y1 + halfy;
                out_ybuf[offs + 3] = y2 + halfy - detY;
            } else {// y2 - y1 <= 0 && x2 - x1 <= 0
                out_xbuf[offs + 0] = x1 - halfx + detX;
                out_xbuf[offs + 2] = x2 - halfx;
                out_xbuf[offs + 1] = x1 - halfx;
                out_xbuf[offs + 3] = x2 - halfx + detX;
                out_ybuf[offs + 0] = y1 + halfy - detY;
                out_ybuf[offs + 2] = y2 + halfy;
                out_ybuf[offs + 1] = y1 + halfy;
                out_ybuf[offs + 3] = y2 + halfy - detY;
            }
        }//x2 - x1
    }

    /**
     * returns the point list to paint arrow-head.
     * out_xbuf and out_ybuf receive the x and y coordinates of 4 points
     * starting at offs.
     * depth is the depth to remove the arrow point from point(x1, y1).
     * theta is vertex to arrow tip in [deg].
     * phi   is vertex to notch in [deg].
     */
    protected static
    void getArrowheadPoints(int[] out_xbuf, int[] out_ybuf, int offs,
                int x1, int y1, int x2, int y2, int depth, int theta, int phi) {
        int dx = x2 - x1;
        int dy = y2 - y1;
        // Coincident points give no direction, so the method throws; every caller that passes an
        // arrow mode inherits this rule.
        if (dx == 0 && dy == 0) {
            throw new IllegalArgumentException("illegal coordinate");
        }
        // tip point(0)
        // arrow point(1)
        // center point(2)
        // arrow point(3)
        double alpha = Math.PI * theta / 360;
        // alpha is half of theta in radians, so theta is the full opening angle at the tip: r2 is
        // the half-width of the head's base and r1 the distance from the tip to the base center;
        // with depth 10 and theta 90 both are about 7.07.
        double r2 = depth * Math.sin(alpha);//center to arrow point
        double r1 = depth * Math.cos(alpha);//tip to center
        double r0 = 0;
        // A notch appears only when phi exceeds theta: beta is half of phi and r0 pulls point 2
        // back toward the tip by r2/tan(beta); theta 60, phi 120 and depth 10 give r2 5, r1 8.66
        // and r0 2.89. A phi of 180 makes tan(beta) huge and r0 effectively 0, giving a flat base.
        if (phi > theta) {
            double beta = Math.PI * phi / 360;
            r0 = r2 / Math.tan(beta);//center to notch
        }
        // Point 0 is always the tip itself, which lets callers use _xs[0] and _ys[0] to restore
        // coordinates they overwrote.
        out_xbuf[offs + 0] = x1;
        out_ybuf[offs + 0] = y1;
        // Axis-aligned directions are handled without the square root; a vertical line spreads the
        // base in x and moves along y by the sign of dy.
        if (dx == 0) {
            out_xbuf[offs + 1] = x1 - (int)Math.round(r2);
            out_xbuf[offs + 2] = x1;
            out_xbuf[offs + 3] = x1 + (int)Math.round(r2);
            if (dy > 0) {// y2 - y1 > 0 (y2 > y1)
                out_ybuf[offs + 1] = y1 + (int)Math.round(r1);
                out_ybuf[offs + 2] = y1 + (int)Math.round(r1 - r0);
                out_ybuf[offs + 3] = y1 + (int)Math.round(r1);
            } else {// y2 - y1 < 0 (y2 < y1)
                out_ybuf[offs + 1] = y1 - (int)Math.round(r1);
                out_ybuf[offs + 2] = y1 - (int)Math.round(r1 - r0);
                out_ybuf[offs + 3] = y1 - (int)Math.round(r1);
            }
        } else if (dy == 0) {
            if (dx > 0) {// x2 - x1 > 0
                out_xbuf[offs + 1] = x1 + (int)Math.round(r1);
                out_xbuf[offs + 2] = x1 + (int)Math.round(r1 - r0);
                out_xbuf[offs + 3] = x1 + (int)Math.round(r1);
            } else {// x2 - x1 < 0
                out_xbuf[offs + 1] = x1 - (int)Math.round(r1);
                out_xbuf[offs + 2] = x1 - (int)Math.round(r1 - r0);
                out_xbuf[offs + 3] = x1 - (int)Math.round(r1);
            }
            out_ybuf[offs + 1] = y1 - (int)Math.round(r2);
            out_ybuf[offs + 2] = y1;
            out_ybuf[offs + 3] = y1 + (int)Math.round(r2);
        } else {
            // cos = dx / d;
            // sin = dy / d;
            // dx = d * cos;
            // dy = d * sin;
            // x2 = x1 + d * cos
            // y2 = y1 + d * sin
            double d  = Math.sqrt(dx * dx + dy * dy);
            // General case: with the unit vector (dx/d, dy/d), the base center c lies r1 along it
            // from the tip, points 1 and 3 sit r2 to either side along the perpendicular, and
            // point 2 is r0 back from c. For tip (0,0) toward (3,4) with depth 10, theta 90 and
            // phi 180: d is 5 and c is about (4.24,5.66), giving (10,1), (4,6) and (-1,10).
            double cx = r1 * dx / d + x1, cy = r1 * dy / d + y1;
            double r00 = r0 * dx / d, r01 = r0 * dy / d;
            double r20 = r2 * dy / d, r21 = r2 * dx / d;
            out_xbuf[offs + 1] = (int)Math.round(cx + r20);
            out_xbuf[offs + 2] = (int)Math.round(cx - r00);
            out_xbuf[offs + 3] = (int)Math.round(cx - r20);
            out_ybuf[offs + 1] = (int)Math.round(cy - r21);
            out_ybuf[offs + 2] = (int)Math.round(cy - r01);
            out_ybuf[offs + 3] = (int)Math.round(cy + r21);
        }
    }

    // ===============================================
    //  CONSTRUCTOR
    // ===============================================
    protected DortavanGraphics() {
        // The initial pen state comes entirely from the field initializers: a black solid line of
        // width 0, white fill colors, black text on a transparent background, an undefined font
        // and no peer.
        ;// No operation !
    }

    // ===============================================
    //  ABSTRACT METHOD
    // ===============================================
    protected abstract
    void doDrawLine(int x1, int y1, int x2, int y2);
    /**
     * Called with the peer color already set to the line color; the overloads without a corner
     * size pass 0.
     */
    protected abstract
    void doDrawRect(Rectangle r, int cornerSize);
    protected abstract
    void doFillRect(Rectangle r, int cornerSize);
    /**
     * Paints a rectangle's interior; fillRect and drawBorderedRect call it without setting a peer
     * color first.
     */
    protected abstract
    void doGradateRect(Rectangle r, int cornerSize);
    /**
     * Receives the edge color already derived from the fill color, and a thickness of at least 1.
     */
    protected abstract
    void doDrawUpperLeftEdges(Rectangle r, Color fgcolor, int thickness);
    protected abstract
    void doDrawLowerRightEdges(Rectangle r, Color fgcolor, int thickness);
    /**
     * The line primitives are called only after the peer color has been set to the line color.
     */
    protected abstract
    void doDrawPolyline(int[] xs, int[] ys, int numPoints);
    protected abstract
    void doDrawPolyline(Point[] pts, int numPoints);
    protected abstract
    void doDrawPolygon(int[] xs, int[] ys, int numPoints);
    protected abstract
    void doDrawPolygon(Point[] pts, int numPoints);
    /**
     * In this class it receives only four-point arrowhead lists, with the peer color already set.
     */
    protected abstract
    void doFillPolygon(int[] xs, int[] ys, int numPoints);
    /**
     * Called before the outline is drawn, whatever the line color.
     */
    protected abstract
    void doGradatePolygon(int[] xs, int[] ys, int numPoints);
    protected abstract
    void doGradatePolygon(Point[] pts, int numPoints);
    protected abstract
    void doDrawEllipse(Rectangle r);
    protected abstract
    void doDrawEllipse(int x, int y, int width, int height);
    protected abstract
    void doFillEllipse(Rectangle r);
    /**
     * Used by drawPLine for the end dots, with a diameter equal to the current line width.
     */
    protected abstract
    void doFillEllipse(int x, int y, int width, int height);
    protected abstract
    void doGradateEllipse(Rectangle r);
    protected abstract
    void doGradateEllipse(int x, int y, int width, int height);
    /**
     * Receives the start angle after the compass rotation, the transform and the Bridge
     * adjustment, but the arc angle as given.
     */
    protected abstract
    void doDrawArc(Rectangle r, float startAngle, float arcAngle, DArcMode mode);
    protected abstract
    void doGradateArc(Rectangle r, float startAngle, float arcAngle, DArcMode mode);
    /**
     * The text primitives receive non-empty text with the peer color set to the text color.
     */
    protected abstract
    void doDrawText(int x, int y, String text);
    /**
     * Either both alignments are set and oflags is 0, or both alignments are null and the
     * placement comes from oflags; drawVText passes neither, after setting the orientation.
     */
    protected abstract
    void doDrawText(Rectangle r, String text,
                    DAlignment hAlign, DAlignment vAlign,
                    int oflags, int hInset, int vInset);
    protected abstract
    void doDrawImage(Rectangle r, Image image, DAlignment alignment,
                ImageObserver ib);

    // ===============================================
    //  CLASS PenParameters
    // ===============================================
    public void pushPenParams() {
        // The snapshot is taken now, when the PenParameters field initializers read the current
        // pen fields.
        ppstack.push(new PenParameters());
    }
    public void popPenParams() {
        // Restores the newest snapshot and discards it; on an empty stack Stack.pop throws
        // EmptyStackException.
        ppstack.pop().restore();
    }
    public void peekPenParams() {
        // Restores the newest snapshot but keeps it, so the same state can be reapplied after
        // later changes; an empty stack throws EmptyStackException.
        ppstack.peek().restore();
    }
    /**
     * Unchanging snapshot of twelve pen fields, read from the enclosing instance by the field
     * initializers at construction; the global background, transform, peer and freeze flag are not
     * part of it.
     */
    private class PenParameters {
        private final Font font = DortavanGraphics.this.font;
        private final Color lfgc = DortavanGraphics.this.lfgc;
        private final Color ffgc = DortavanGraphics.this.ffgc;
        private final Color fbgc = DortavanGraphics.this.fbgc;
        private final Color tfgc = DortavanGraphics.this.tfgc;
        private final Color tbgc = DortavanGraphics.this.tbgc;
        private final int lwidth = DortavanGraphics.this.lwidth;
        private final DLineStyle lstyle = DortavanGraphics.this.lstyle;
        private final DCapStyle cstyle = DortavanGraphics.this.cstyle;
        private final DJointStyle jstyle = DortavanGraphics.this.jstyle;
        private final DFillStyle fstyle = DortavanGraphics.this.fstyle;
        private final DOrientation torientation = DortavanGraphics.this.torientation;

        PenParameters() {
        }//constructor

        /**
         * Writes every saved field straight back, ignoring the freeze flag, so restoring works
         * even while the pen is frozen.
         */
        void restore() {
            DortavanGraphics.this.font = font;
            DortavanGraphics.this.lfgc = lfgc;
            DortavanGraphics.this.ffgc = ffgc;
            DortavanGraphics.this.fbgc = fbgc;
            DortavanGraphics.this.tfgc = tfgc;
            DortavanGraphics.this.tbgc = tbgc;
            DortavanGraphics.this.lwidth = lwidth;
            DortavanGraphics.this.lstyle = lstyle;
            DortavanGraphics.this.cstyle = cstyle;
            DortavanGraphics.this.jstyle = jstyle;
            DortavanGraphics.this.fstyle = fstyle;
            DortavanGraphics.this.torientation = torientation;
        }//restore
    }//DortavanGraphics.PenParameters

    // ===============================================
    //  STACK
    // ===============================================
    private final Stack<PenParameters> ppstack = new Stack<>();

}//DortavanGraphics
