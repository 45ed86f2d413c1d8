package dortavan.beans;

import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DCapStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFont;
import dortavan.graphics.DJointStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DResourceBundle;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * DHSegmentIndicator represents a segment indicator.<br>
 * 
 * DHSegmentIndicator inherits all the functionality of
 * {@link DComponent}.
 * It also contains the properties of a segment with indicator symbols.
 */
public class DHSegmentIndicator extends DComponent
{
    /**
     * Sentinel for an unset float property; draw() compares it with != exactly, so only this exact
     * value hides the end line or the boundary line.
     */
    private static final float UNDEF_FCOORD = -32768.0f;

    /*
     * <p>
     * Original bounds is not used for shapes which has values
     * affected by changed of coord. In such case,
     * it affects original bounds which has values based on
     * values unaffected by changed of coord.
     */
    private int base_x;
    private int base_y;
    private int base_width;
    private int base_height;

    /*
     * font:            Font
     */
    private Font m_font;

    /*
     * maximum:            Float
     *                 (Default is 100.0)
     */
    private float m_maximum;

    /*
     * minimum:            Float
     *                 (Default is 0.0)
     */
    private float m_minimum;

    /*
     * start_value:            Float
     *                (Default is undefined)
     */
    private float m_startValue;

    /*
     * start_marker:        integer
     *                (Default is 14)
     */
    private int m_startMarker;

    /*
     * start_marker_color:   Color
     *                (Default is undefined)
     */
    private Color m_startMarkerColor;

    /*
     * end_value:            Float
     *                (Default is undefined)
     */
    private float m_endValue;

    /*
     * end_marker:            integer
     *                (Default is 14)
     */
    private int m_endMarker;

    /*
     * end_marker_color:    Color
     *                (Default is undefined)
     */
    private Color m_endMarkerColor;

    /*
     * boundary:            Float
     *                (Default is undefined)
     */
    private float m_boundary;

    /*
     * boundary_color:        Color
     *                (Default is undefined)
     */
    private Color m_boundaryColor;

    /*
     * value:               float
     *                 (value of segment indicator)
     *                 (Default is 0)
     */
    private float m_value;

    /**
     * Construct a DHSegmentIndicator component object.
     */
    public DHSegmentIndicator ()
    {
        /*
         * font
         */
        this.setFont(DFont.parseInt(0));

        /*
         * maximum:            Float
         *                 (Default is 100.0)
         */
        this.setMaximum(100.0f);

        /*
         * start_value:            Float
         *                (Default is undefined)
         */
        this.setStartValue(UNDEF_FCOORD);

        /*
         * start_marker:        integer
         *                (Default is 14)
         */
        this.setStartMarker(14);

        /*
         * start_marker_color:   Color
         *                (Default is undefined)
         */
        this.setStartMarkerColor(DColor.undef);

        /*
         * end_value:            Float
         *                (Default is undefined)
         */
        this.setEndValue(UNDEF_FCOORD);

        /*
         * end_marker:            integer
         *                (Default is 14)
         */
        this.setEndMarker(14);

        /*
         * end_marker_color:    Color
         *                (Default is undefined)
         */
        this.setEndMarkerColor(DColor.undef);

        /*
         * orientation           DOrientation
         */
        this.setOrientation(DOrientation.parseInt(1));

        /*
         * line_width        integer
         *                (Default is 1 [pixel])
         */
        this.setLineWidth(1);

        /*
         * boundary:            Float
         *                (Default is undefined)
         */
        this.setBoundary(UNDEF_FCOORD);

        /*
         * boundary_color:        Color
         *                (Default is undefined)
         */
        this.setBoundaryColor(DColor.undef);
    }

    public void setX (int x)
    {
        super.setX(x);
        // Read back through getX() so the base copy holds whatever the superclass actually stored.
        this.base_x = getX();
    }

    public void setY (int y)
    {
        super.setY(y);
        this.base_y = getY();
    }

    public void setWidth (int width)
    {
        super.setWidth(width);
        this.base_width = getWidth();
    }

    public void setHeight (int height)
    {
        super.setHeight(height);
        this.base_height = getHeight();
    }

    /**
     * Get the font.
     * 
     * @returns        a <code>font</code> object.
     */
    public Font getFont ()
    {
        return m_font;
    }

    /**
     * Set the font.
     * 
     * @param        font: A <code>font</code>.
     */
    public void setFont (Font font)
    {
        // Only a DFont carries an id that can be mapped. Other Font objects and null are stored as
        // given; with a null font, markers take no room and are not drawn.
        if (font instanceof DFont) {
            DFont dfont = (DFont)font;
            int id = dfont.getId();
            // convertUndef returns the id as text; a non-numeric result makes parseInt throw
            // NumberFormatException.
            int undefId = Integer.parseInt(
                    PropertyConverter.convertUndef(this, "font", id));
            // Swap in the converted font only when the id changed, so an unchanged DFont keeps its
            // identity.
            if (id != undefId) {
                font = DFont.parseInt(undefId);
            }
        }
        m_font = font;
    }

    /**
     * Get the maximum.
     * 
     * @returns        float: The maximum value.
     */
    public float getMaximum ()
    {
        return m_maximum;
    }

    /**
     * Set the maximum.
     * 
     * @param        maximum: The maximum value.
     */
    public void setMaximum (float maximum)
    {
        m_maximum = maximum;
    }

    /**
     * Get the minimum.
     * 
     * @returns        float: The minimum value.
     */
    public float getMinimum ()
    {
        return m_minimum;
    }

    /**
     * Set the minimum.
     * 
     * @param        minimum: The minimum value.
     */
    public void setMinimum (float minimum)
    {
        m_minimum = minimum;
    }

    /**
     * Get the start value.
     * 
     * @returns        float: The start value.
     */
    public float getStartValue ()
    {
        return m_startValue;
    }

    /**
     * Set the start value.
     * 
     * @param        startValue: The start value.
     */
    public void setStartValue (float startValue)
    {
        m_startValue = startValue;
    }

    /**
     * Get the start marker.
     * 
     * @returns        int: The start marker.
     */
    public int getStartMarker ()
    {
        return m_startMarker;
    }

    /**
     * Set the start marker.
     * 
     * @param startMarker: A start marker.
     */
    public void setStartMarker (int startMarker)
    {
        m_startMarker = startMarker;
    }

    /**
     * Get the start marker color.
     * 
     * @returns          A <code>color</code> object.
     */
    public Color getStartMarkerColor ()
    {
        return m_startMarkerColor;
    }

     /**
     * Set the start marker color.
     * 
     * @param    startMarkerColor: A Start marker color.
     */
    public void setStartMarkerColor (Color startMarkerColor)
    {
        if (startMarkerColor instanceof DColor) {
            DColor dcolor = (DColor)startMarkerColor;
            int id = dcolor.getId();
            // Same id mapping as setFont, under the property name "startMarkerColor"; non-DColor
            // colours are stored unchanged.
            int undefId = Integer.parseInt(
                    PropertyConverter.convertUndef(this, "startMarkerColor",
                            id));
            if (id != undefId) {
                dcolor = DColor.parseInt(undefId);
                startMarkerColor = dcolor;
            }
        }
        m_startMarkerColor = startMarkerColor;
    }

    /**
     * Get the end value.
     * 
     * @returns        float: The end value.
     */
    public float getEndValue ()
    {
        return m_endValue;
    }

    /**
     * Set the end value.
     * 
     * @param        endValue: The end value.
     */
    public void setEndValue (float endValue)
    {
        m_endValue = endValue;
    }

    /**
     * Get the end marker.
     * 
     * @returns        int: The end marker.
     */
    public int getEndMarker ()
    {
        return m_endMarker;
    }

    /**
     * Set the end marker.
     * 
     * @param endMarker: A end marker.
     */
    public void setEndMarker(int endMarker)
    {
        m_endMarker = endMarker;
    }

    /**
     * Get the end marker color.
     * 
     * @returns          A <code>color</code> object.
     */
    public Color getEndMarkerColor ()
    {
        return m_endMarkerColor;
    }

    /**
     * Set the end marker color.
     * 
     * @param    endMarkerColor: A End marker color.
     */
    public void setEndMarkerColor (Color endMarkerColor)
    {
        if (endMarkerColor instanceof DColor) {
            DColor dcolor = (DColor)endMarkerColor;
            int id = dcolor.getId();
            // Same id mapping as setStartMarkerColor, under the property name "endMarkerColor".
            int undefId = Integer.parseInt(
                    PropertyConverter.convertUndef(this, "endMarkerColor",
                            id));
            if (id != undefId) {
                dcolor = DColor.parseInt(undefId);
                endMarkerColor = dcolor;
            }
        }
        m_endMarkerColor = endMarkerColor;
    }

    /**
     * Get the boundary value.
     * 
     * @returns        float: The boundary value.
     */
    public float getBoundary ()
    {
         return m_boundary;
    }

    /**
     * Set the boundary value.
     * 
     * @param        boundary: Boundary value.
     */
    public void setBoundary (float boundary)
    {
         m_boundary = boundary;
    }

    /**
     * Get the color of the boundary line.
     * 
     * @returns          A <code>color</code> object.
     */
    public Color getBoundaryColor ()
    {
        return m_boundaryColor;
    }

    /**
     * Set the color of the boundary line.
     * 
     * @param    boundaryColor: A Boundary line color.
     */
    public void setBoundaryColor (Color boundaryColor)
    {
        m_boundaryColor = boundaryColor;
    }

    /**
     * Get the value of the indicate value
     * 
     * @return   Value of the indicate value
     */
    public float getValue ()
    {
        return m_value;
    }

    /**
     * Set the indicate value
     * 
     * @param value  indicate value
     */
    public void setValue (float value)
    {
        m_value = value;
    }

    /**
     * Update the bounds, leaving room for the line width and the markers.
     */
    public void updateBounds (DTransform transform)
    {
        // Marker size is taken from the filled-rect glyph for every marker type, so each side is
        // padded by the same amount whichever marker is set.
        int markerWidth;
        int markerHeight;
        if (m_font != null) {
            FontMetrics fontMetrics = getFontMetrics(m_font);
            markerWidth = fontMetrics.stringWidth(
                            DResourceBundle.handleGetString("markerFillRect"));
            markerHeight = fontMetrics.getAscent();
        } else {
            markerWidth = 0;
            markerHeight = 0;
        }

        // Pads each side by half of the larger of line width and marker size, so a marker centred
        // on an edge stays inside the bounds. With lineWidth 1, glyph width 10 and ascent 12:
        // offsetX 5, offsetY 6, bounds (x-5, y-6, w+10, h+12).
        int offsetX = (lineWidth > markerWidth
                       ? lineWidth / 2 : markerWidth / 2);
        int offsetY = (lineWidth > markerHeight
                       ? lineWidth / 2 : markerHeight / 2);
        getOriginalBounds().setBounds(base_x - offsetX,
                                      base_y - offsetY,
                                      base_width + offsetX * 2,
                                      base_height + offsetY * 2);

        // Original bounds must be set before the superclass applies the transform to them.
        super.updateBounds(transform);
    }

    /**
     * Does the segment use blink color ?
     * 
     * @returns             true if the segment uses blink color, otherwise false.
     */
    protected boolean hasBlinkColor ()
    {
        // True if any of the three marker or boundary colours blinks, or if the superclass reports
        // blinking.
        return ((getStartMarkerColor() instanceof DBlinkColor)
                || (getEndMarkerColor() instanceof DBlinkColor)
                || (getBoundaryColor() instanceof DBlinkColor)
                || super.hasBlinkColor());
    }

    /**
     * Maps marker types 0 to 13 to their glyph strings. Any other type, including the default 14,
     * gives null, and drawMarker then draws nothing.
     */
    private String getMarker(int markerType)
    {
        String markerString;
        switch (markerType) {
          case 0:
            markerString = DResourceBundle.handleGetString("markerFillStar");
            break;

          case 1:
            markerString = DResourceBundle.handleGetString("markerStar");
            break;

          case 2:
            markerString = DResourceBundle.handleGetString(
                                                    "markerFillTriangle");
            break;

          case 3:
            markerString = DResourceBundle.handleGetString("markerTriangle");
            break;

          case 4:
            markerString = DResourceBundle.handleGetString("markerFillRect");
            break;

          case 5:
            markerString = DResourceBundle.handleGetString("markerRect");
            break;

          case 6:
            markerString = DResourceBundle.handleGetString("markerFillRhombus");
            break;

          case 7:
            markerString = DResourceBundle.handleGetString("markerRhombus");
            break;

          case 8:
            markerString = DResourceBundle.handleGetString("markerFillCircle");
            break;

          case 9:
            markerString = DResourceBundle.handleGetString("markerCircle");
            break;

          case 10:
            markerString = DResourceBundle.handleGetString("markerDot");
            break;

          case 11:
            markerString = DResourceBundle.handleGetString("markerPlus");
            break;

          case 12:
            markerString = DResourceBundle.handleGetString("markerAsterisk");
            break;

          case 13:
            markerString = DResourceBundle.handleGetString("markerCrisscross");
            break;

          default:
            markerString = null;
            break;
        }

        return markerString;
    }

    private void drawMarker(DortavanGraphics dortavan,
                            Point markerPos,
                            String markerString, Color markerColor)
    {
        // Skips drawing when there is no font or no glyph for the marker type.
        if ((m_font != null) && (markerString != null)) {
            dortavan.setTextPen(m_font, markerColor, markerColor,
                              false, DOrientation.TOP);

            FontMetrics fontMetrics = getFontMetrics(getFont());
            Point offsetPos = new Point();
            // Centres the glyph horizontally on markerPos and lowers the baseline by half the
            // ascent to roughly centre it vertically. With width 10 and ascent 12 at (50,20), the
            // string is drawn at (45,26).
            offsetPos.x = markerPos.x
                            - fontMetrics.stringWidth(markerString) / 2;
            offsetPos.y = markerPos.y
                            + fontMetrics.getAscent() / 2;
            dortavan.drawString(offsetPos, markerString);
        } else {
            return;
        }
    }

    /**
     * Segment draw()
     */
    public void draw(DortavanGraphics dortavan)
    {

        // get display information

        float valuePos =
            Scaling.normalizeValue(m_value, m_minimum, m_maximum);
        // m_endValue is normalised even when it holds UNDEF_FCOORD; the result is only drawn when
        // the value is defined.
        float endValuePos =
            Scaling.normalizeValue(m_endValue, m_minimum, m_maximum);


        // draw lines

        Rectangle originalBounds = new Rectangle(getOriginalBounds());

        // A copy, so the Scaling calls work on a rectangle separate from the component's own
        // bounds.
        Point zeroPos = Scaling.getDisplayPos(0.0f, valuePos,
                                              originalBounds, orientation);
        Point edgePos = Scaling.getDisplayPos(1.0f, valuePos,
                                              originalBounds, orientation);
        Point endPos  = Scaling.getDisplayPos(1.0f, endValuePos,
                                              originalBounds, orientation);

        // The value line runs from the 0.0 edge to the 1.0 edge at the value's position.
        dortavan.setLinePen(lineColor, lineWidth, lineStyle,
                          DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
        dortavan.drawLine(zeroPos, edgePos);

        // Extends the line at the 1.0 edge from the value position to the end value, only when an
        // end value is set.
        if (m_endValue != UNDEF_FCOORD) {
            dortavan.drawLine(edgePos, endPos);
        }

        // The boundary is a full-width line in its own colour, drawn only when set.
        if (m_boundary != UNDEF_FCOORD) {
            float boundaryPos =
                Scaling.normalizeValue(m_boundary, m_minimum, m_maximum);
            dortavan.setLinePen(m_boundaryColor, lineWidth, lineStyle,
                              DCapStyle.D_CAP_BUTT, DJointStyle.D_JOINT_BEVEL);
            dortavan.drawLine(
                Scaling.getDisplayPos(0.0f, boundaryPos,
                                      originalBounds, orientation),
                Scaling.getDisplayPos(1.0f, boundaryPos,
                                      originalBounds, orientation));
        }


        // draw markers

        String startMarker = getMarker(m_startMarker);
        // Markers are drawn last so they sit on top of the lines. The start marker goes at zeroPos
        // and the end marker at edgePos.
        String endMarker = getMarker(m_endMarker);

        drawMarker(dortavan, zeroPos, startMarker, m_startMarkerColor);
        drawMarker(dortavan, edgePos, endMarker, m_endMarkerColor);
    }
}
