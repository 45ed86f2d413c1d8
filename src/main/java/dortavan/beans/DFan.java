/*
 * Animated fan drawn as an outer circle, an inner axis circle and nFans blades spaced evenly
 * around the centre, either as lines or as filled triangles. Each geometry setter stores its value
 * and then recomputes whichever of the outer bounds, the axis bounds and the blade points depend
 * on it, and draw reads the cached points. setFanAngle treats its argument as a frame index when
 * an animation timer drives that setter, and converts it to degrees. Colour and fill-style setters
 * pass DColor ids and style numbers through PropertyConverter.convertUndef and substitute the
 * result when it differs.
 */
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
import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Vector;

public class DFan extends DAnimation {
    /**
     * Values for fanStyle: LINE draws each blade as a two-point segment and TRIANGLE as a filled
     * three-point polygon; any other value computes and draws no blades.
     */
    public static final int LINE = 0;
    public static final int TRIANGLE = 1;
    /**
     * Bounding box of the inner axis circle, kept up to date by calcAxisBounds; the outer circle
     * uses the inherited original bounds instead.
     */
    private Rectangle axisBounds = new Rectangle();
    /**
     * One row per blade with three slots. LINE fills only slots 0 and 1, while TRIANGLE fills all
     * three. setNFans reallocates this array.
     */
    private Point[][] points;
    private int centerX, centerY, radius, innerRadius;
    private int innerMargin, outerMargin, nFans;
    private int fanStyle, fanAngle;
    private DFillStyle axisFillStyle;
    private Color axisFillColor, axisFillBackground;
    private DLineStyle circleStyle;
    private int circleWidth;
    private Color circleColor;
    private DLineStyle axisCircleStyle;
    private int axisCircleWidth;
    private Color axisCircleColor;
    private int fanWidth;
    private Color fanColor;
    private Color fanFillBackground;
    private DFillStyle fanFillStyle;
    /**
     * Frame count of the driving animation timer, recorded by hasAnimationTimer; setFanAngle
     * divides by it.
     */
    private int frame = 0;
    private boolean hasAnimationTimer = false;
    /**
     * Unrounded angle in degrees from the last timer-driven setFanAngle call.
     */
    private double angle = 0;

    /**
     * Order matters here: points is null until setNFans allocates it, and makeFan returns early
     * before that. fanStyle stays 0, so the default is LINE. Colours start as DColor.undef, which
     * getFanColor and getFanFillBackground resolve to black or white depending on the style.
     */
    public DFan() {
		state = 0;
        setNFans(2);
        setFillStyle(DFillStyle.GRADATION_SOLID);
        setAxisFillStyle(DFillStyle.GRADATION_SOLID);
        setAxisFillColor(DColor.undef);
        setAxisFillBackground(DColor.undef);
        setCircleStyle(DLineStyle.D_LINE_SOLID);
        setCircleWidth(-1);
        setCircleColor(DColor.undef);
        setAxisCircleStyle(DLineStyle.D_LINE_SOLID);
        setAxisCircleWidth(-1);
        setAxisCircleColor(DColor.undef);
        setFanWidth(-1);
        setFanColor(DColor.undef);
        setFanFillBackground(DColor.undef);
        setFanFillStyle(DFillStyle.GRADATION_SOLID);
    }

    /**
     * Looks for an animation timer driving the given setter, either directly
     * or through a property link to a symbol, and remembers its frame count.
     */
    private boolean hasAnimationTimer (String methodName) {
        // With no links there is no timer, and frame keeps its previous value.
        if (links == null) return false;
        for (int i = 0; i < links.size(); ++i) {
            DLink link = (DLink)links.elementAt(i);
            if ((link instanceof DAnimationTimer)
                && link.getMethodName().equals(methodName)) {
                frame = ((DAnimationTimer)link).getFrame();
                return true;
            }
            // Indirect case: a property link whose source is a symbol, in which case the symbol's
            // own links are searched for a timer on the matching setter.
            if ((link instanceof DPropertyLink)
                && link.getMethodName().equals(methodName)) {
                DPropertyLink plink = (DPropertyLink)link;
                if (plink.source instanceof DSymbol) {
                    Vector v = ((DSymbol)plink.source).links;
                    // A symbol without links ends the whole search with false, and later links in
                    // this list are not examined.
                    if (v == null) return false;
                    // Builds the setter name by replacing the getter's first character with 's';
                    // for example, getAngle becomes setAngle.
                    StringBuffer buf = new StringBuffer(plink.getterName);
                    buf.setCharAt(0, 's');
                    String name = buf.toString();
                    for (int j = 0; j < v.size(); ++j) {
                        DLink l = (DLink)v.elementAt(j);
                        if (l instanceof DAnimationTimer) {
                            if (name.equals(l.getMethodName())) {
                                frame = ((DAnimationTimer)l).getFrame();
                                return true;
                            }
                        }
                    }

                }
            }
        }
        return false;
    }

    public int getCenterX() {
        return centerX;
    }
    
    /**
     * Moving the centre shifts both circles and every blade, so all three recomputations run.
     */
    public void setCenterX(int x) {
        centerX = x;
        calcBounds();
        calcAxisBounds();
        makeFan();
    }
    
    public int getCenterY() {
        return centerY;
    }
    
    public void setCenterY(int y) {
        centerY = y;
        calcBounds();
	calcAxisBounds();
        makeFan();
    }
    
    public int getRadius() {
        return radius;
    }
    
    /**
     * The radius affects only the outer circle and the blade tips; the axis bounds are left alone.
     */
    public void setRadius(int r) {
        radius = r;
        calcBounds();
        makeFan();
    }
    
    public int getInnerRadius() {
        return innerRadius;
    }
    
    /**
     * Only the axis circle and the blade roots depend on innerRadius.
     */
    public void setInnerRadius(int r) {
        innerRadius = r;
	calcAxisBounds();
        makeFan();
    }

    public int getInnerMargin() {
        return innerMargin;
    }

    /**
     * Margins shorten the blades: innerMargin pushes the root outward from the axis circle, and
     * outerMargin pulls the tip in from the outer circle.
     */
    public void setInnerMargin(int margin) {
        this.innerMargin = margin;
        makeFan();
    }

    public int getOuterMargin() {
        return outerMargin;
    }

    public void setOuterMargin(int margin) {
        this.outerMargin = margin;
        makeFan();
    }

    public int getNFans() {
        return nFans;
    }

    /**
     * Reallocation discards the previous points before they are rebuilt. A count of 0 gives an
     * empty array, and makeFan then loops zero times; a negative count makes the array allocation
     * throw NegativeArraySizeException.
     */
    public void setNFans(int n) {
        nFans = n;
        points = new Point[nFans][3];
        makeFan();
    }

    public int getFanStyle() {
        return fanStyle;
    }

    public void setFanStyle(int s) {
        fanStyle = s;
        makeFan();
    }

    public int getFanAngle() {
        return fanAngle;
    }

    public void setFanAngle(int angle) {
        // The timer lookup runs on every call, so a relinked timer or a changed frame count takes
        // effect on the next value.
        hasAnimationTimer = hasAnimationTimer("setFanAngle");
        if (hasAnimationTimer) {
            // the value is a frame index; map it onto a full turn
            if (timerStyle) {
                // Negating the angle reverses the rotation: makeFan puts 0 degrees straight up,
                // and positive angles turn clockwise on screen.
                this.angle = -360.0 * angle / frame;
            } else {
                this.angle = 360.0 * angle / frame;
            }
            // For example, with a 36-frame timer, frame 9 gives 90 degrees, or -90 with timerStyle
            // set. Any angle that rounds to a full turn or beyond resets to 0, so frame 36, or
            // frame 40 (400 degrees), yields 0.
            if (Math.round(this.angle) >= 360) {
                this.angle = 0;
            } else if (Math.round(this.angle) <= -360) {
                this.angle = 0;
            }
            this.fanAngle = (int)Math.round(this.angle);
        } else {
            this.fanAngle = angle;
        }
        makeFan();
    }

    public DFillStyle getAxisFillStyle() {
        return axisFillStyle;
    }

    /**
     * The style number goes through convertUndef and is parsed back as an int; if the result
     * differs, the style parsed from that number replaces the argument. A null style is stored as
     * is.
     */
    public void setAxisFillStyle(DFillStyle fillStyle) {
        if (fillStyle != null) {
            int style = fillStyle.getStyle();
            int defaultStyle = Integer.parseInt
              (PropertyConverter.convertUndef(this, "axisFillStyle", style));
            if (style != defaultStyle) {
                fillStyle = DFillStyle.parseInt(defaultStyle);
            }
        }
        axisFillStyle = fillStyle;
    }

    public Color getAxisFillColor() {
        return axisFillColor;
    }

    /**
     * Only DColor instances are checked, by their id, and they are replaced by DColor.parseInt of
     * the returned id when it differs; plain AWT colours are stored unchanged.
     */
    public void setAxisFillColor(Color col) {
        if (col instanceof DColor) {
            int colorId = ((DColor)col).getId();
            int defaultId = Integer.parseInt(
                PropertyConverter.convertUndef(this, "axisFillColor", colorId));
            if (colorId != defaultId) {
                col = DColor.parseInt(defaultId);
            }
        }
        axisFillColor = col;
    }

    public Color getAxisFillBackground() {
        return axisFillBackground;
    }

    public void setAxisFillBackground(Color col) {
        if (col instanceof DColor) {
            int colorId = ((DColor)col).getId();
            int defaultId = Integer.parseInt(
                PropertyConverter.convertUndef(this, "axisFillBackground", colorId));
            if (colorId != defaultId) {
                col = DColor.parseInt(defaultId);
            }
        }
        axisFillBackground = col;
    }

    public DLineStyle getCircleStyle() {
        return circleStyle;
    }

    /**
     * Stored as given, with none of the undef substitution that the colour setters apply.
     */
    public void setCircleStyle(DLineStyle style) {
        circleStyle = style;
    }

    public int getCircleWidth() {
        return circleWidth;
    }

    public void setCircleWidth(int width) {
        circleWidth = width;
    }

    public Color getCircleColor() {
        return circleColor;
    }

    /**
     * Uses the same id substitution as the axis colours, keyed by the property name circleColor.
     */
    public void setCircleColor(Color col) {
        if (col instanceof DColor) {
            int colorId = ((DColor)col).getId();
            int defaultId = Integer.parseInt(
                PropertyConverter.convertUndef(this, "circleColor", colorId));
            if (colorId != defaultId) {
                col = DColor.parseInt(defaultId);
            }
        }
        circleColor = col;
    }

    public DLineStyle getAxisCircleStyle() {
        return axisCircleStyle;
    }

    public void setAxisCircleStyle(DLineStyle style) {
        axisCircleStyle = style;
    }

    public int getAxisCircleWidth() {
        return axisCircleWidth;
    }

    public void setAxisCircleWidth(int width) {
        axisCircleWidth = width;
    }

    public Color getAxisCircleColor() {
        return axisCircleColor;
    }

    public void setAxisCircleColor(Color col) {
        if (col instanceof DColor) {
            int colorId = ((DColor)col).getId();
            int defaultId = Integer.parseInt(
                PropertyConverter.convertUndef(this, "axisCircleColor", colorId));
            if (colorId != defaultId) {
                col = DColor.parseInt(defaultId);
            }
        }
        axisCircleColor = col;
    }

    public int getFanWidth() {
        return fanWidth;
    }
    
    /**
     * Only TRIANGLE uses fanWidth for geometry, where half of it offsets each tip corner sideways;
     * LINE uses it as the pen width in draw.
     */
    public void setFanWidth(int w) {
        fanWidth = w;
        makeFan();
    }
    
    /**
     * An undefined colour resolves to black for lines and white for triangles; for any other style
     * the undefined value itself is returned.
     */
    public Color getFanColor() {
        if (isUndefFanColor(fanColor)) {
            if (fanStyle == LINE) return Color.black;
            else if (fanStyle == TRIANGLE) return Color.white;
        }
        return fanColor;
    }

    protected boolean isUndefFanColor(Color col) {
        return DColor.isUndef(col);
    }
    
    public void setFanColor(Color c) {
        fanColor = c;
    }

    /**
     * Only TRIANGLE gets a white default; otherwise the stored value is returned, even if it is
     * undefined.
     */
    public Color getFanFillBackground() {
        if (isUndefFanFillBackground(fanFillBackground))
            if (fanStyle == TRIANGLE) return Color.white;
        return fanFillBackground;
    }
    
    protected boolean isUndefFanFillBackground(Color col) {
        return DColor.isUndef(col);
    }
    
    public void setFanFillBackground(Color c) {
        fanFillBackground = c;
    }

    public DFillStyle getFanFillStyle() {
        if (isUndefFanFillStyle(fanFillStyle))
            if (fanStyle == TRIANGLE)
                return DFillStyle.GRADATION_SOLID;
        return fanFillStyle;
    }

    /**
     * Style -1 marks an undefined style. A null style here throws NullPointerException, so
     * setFanFillStyle(null) makes getFanFillStyle fail.
     */
    protected boolean isUndefFanFillStyle(DFillStyle style) {
        return (style.getStyle() == -1);
    }

    public void setFanFillStyle(DFillStyle s) {
        fanFillStyle = s;
    }

    /**
     * Width and height are 2r-1, so radius 10 centred at (50,50) gives bounds (40,40,19,19).
     */
    private void calcBounds() {
        getOriginalBounds().setBounds(centerX-radius, centerY-radius, radius*2-1, radius*2-1);
    }

    /**
     * Applies the same 2r-1 sizing as calcBounds, using innerRadius.
     */
    private void calcAxisBounds() {
        axisBounds.setLocation(centerX-innerRadius, centerY-innerRadius);
        axisBounds.setSize(innerRadius*2-1, innerRadius*2-1);
    }

    /**
     * Blades are spaced 360/nFans degrees apart, starting at fanAngle. Because x adds sin and y
     * subtracts cos in screen coordinates, 0 degrees points up and angles grow clockwise. For
     * example, with nFans 4, fanAngle 0, radius 50 and outerMargin 0, blade 1's tip lands at
     * (centerX+50, centerY).
     */
    private void makeFan() {
        // Guards the calls made by setters that run before setNFans has allocated the array.
        if (points == null) return;
        double stepAngle = 360.0 / nFans;
        for (int i = 0; i < nFans; i++) {
            // This local shadows the field angle and holds the direction of this blade in degrees.
            double angle = fanAngle + stepAngle * i;
            double rad = angle/180.0*Math.PI;
            if (fanStyle == LINE) {
                points[i][0] = new Point
                    (centerX + (int)((innerRadius+innerMargin) * Math.sin(rad)),
                     centerY - (int)((innerRadius+innerMargin) * Math.cos(rad)));
                points[i][1] = new Point
                    (centerX + (int)((radius-outerMargin) * Math.sin(rad)),
                     centerY - (int)((radius-outerMargin) * Math.cos(rad)));
            } else if (fanStyle == TRIANGLE) {
                // Integer halving drops a pixel for odd widths, so width 5 offsets each corner by
                // 2.
                int width = fanWidth / 2;
                points[i][0] = new Point
                    (centerX + (int)((innerRadius + innerMargin) * Math.sin(rad)),
                     centerY - (int)((innerRadius + innerMargin) * Math.cos(rad)));
                // The two tip corners are the tip point shifted by half the width perpendicular to
                // the blade, at angle+90 and angle+270 degrees. The root stays a single point, so
                // the blade is a wedge that widens outward.
                points[i][1] = new Point
                    (centerX + (int)((radius - outerMargin) * Math.sin(rad)) + (int)(width * Math.sin((90.0 + angle)/180.0*Math.PI)),
                     centerY - (int)((radius - outerMargin) * Math.cos(rad)) - (int)(width * Math.cos((90.0 + angle)/180.0*Math.PI)));
                points[i][2] = new Point
                    (centerX + (int)((radius - outerMargin) * Math.sin(rad)) + (int)(width * Math.sin((270.0 + angle)/180.0*Math.PI)),
                     centerY - (int)((radius - outerMargin) * Math.cos(rad)) - (int)(width * Math.cos((270.0 + angle)/180.0*Math.PI)));
            }
        }
    }
    
    /**
     * Checks each fan-specific colour through its getter, then defers to the superclass for the
     * inherited colours.
     */
    protected boolean hasBlinkColor() {
        return (getAxisFillColor() instanceof DBlinkColor
                || getAxisFillBackground() instanceof DBlinkColor
                || getCircleColor() instanceof DBlinkColor
                || getAxisCircleColor() instanceof DBlinkColor
                || getFanColor() instanceof DBlinkColor
                || getFanFillBackground() instanceof DBlinkColor
                || super.hasBlinkColor());
    }
    
    /**
     * Paint order is outer circle, then axis circle, then blades, so the blades lie over both
     * circles; a state of -1 draws the circles without blades.
     */
    public void draw(DortavanGraphics g) {
        g.setLinePen(circleColor, circleWidth, circleStyle,
                     DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        g.setFillPen(fillColor, fillStyle, fillBackground);
        g.drawEllipse(getOriginalBounds());
        g.setLinePen(axisCircleColor, axisCircleWidth, axisCircleStyle,
                     DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        g.setFillPen(axisFillColor, axisFillStyle, axisFillBackground);
        g.drawEllipse(axisBounds);
		if (state == -1) return;
        if (fanStyle == LINE) {
            g.setLinePen(getFanColor(), fanWidth, DLineStyle.D_LINE_SOLID,
                         DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
            for (int i = 0; i < nFans; i++) {
                g.drawLine(points[i][0], points[i][1]);
            }
        } else if (fanStyle == TRIANGLE) {
            // Triangles get a zero-width outline and are filled in the fan colour, using the
            // resolved fill style and background.
            g.setLinePen(getFanColor(), 0, DLineStyle.D_LINE_SOLID,
                         DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
            g.setFillPen(getFanColor(), getFanFillStyle(), getFanFillBackground());
            for (int i = 0; i < nFans; i++) {
                g.drawPolygon(points[i], 3);
            }
        }
    }

    /**
     * After default deserialisation, each non-null style field is replaced by what parseInt
     * returns for its numeric style, instead of keeping the deserialised object; colours and
     * geometry are restored as read.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        if (axisFillStyle != null) {
            axisFillStyle = DFillStyle.parseInt(axisFillStyle.getStyle());
        }
        if (circleStyle != null) {
            circleStyle = DLineStyle.parseInt(circleStyle.getStyle());
        }
        if (axisCircleStyle != null) {
            axisCircleStyle = DLineStyle.parseInt(axisCircleStyle.getStyle());
        }
        if (fanFillStyle != null) {
            fanFillStyle = DFillStyle.parseInt(fanFillStyle.getStyle());
        }
    }
}
