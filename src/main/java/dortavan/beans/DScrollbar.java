/*
 * A scrollbar component made of two arrow buttons and a track with a draggable thumb, holding a
 * value range of minimum, maximum, page size and current value. Setters store a field and then
 * call checkSetUpValue, which clamps the values and has the track recompute the thumb rectangle,
 * redrawing only when it moved. The arrow actions step by the unit increment, a press on the track
 * beside the thumb steps by the block increment, and dragging the thumb turns pixel movement into
 * whole unit increments. Arrow and track-click changes reach listeners at once, while a drag
 * reports a single event on release.
 */
package dortavan.beans;

import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

/**
 * All value state lives here; the inner action and track classes read and change these fields
 * directly, so the track's thumb geometry always follows them.
 */
public class DScrollbar extends DComponent implements DAdjustable
{
  private DArrowButton upButton;

  private DArrowButton downButton;

  private DScrollableArea scrollableArea;

  private int style;

  private int direction;

  /**
   * Value at the low edge of the visible page; checkSetUpValue keeps it between min and max -
   * pageSize.
   */
  private double currentValue;

  private double pageSize;

  private double min;

  private double max;

  private double unitIncrement;

  private double blockIncrement;

  /**
   * Press position and value taken when the thumb is grabbed; each drag event measures from them
   * rather than from the previous event, so rounding does not build up.
   */
  private int pressedPos;

  private double pressedValue;

  private DScrollArrowAction upArrowAction;

  private DScrollArrowAction downArrowAction;

  private Vector listeners;

  /**
   * lock() returns at once while this is true; only the constructor assigns it, to false.
   */
  private boolean locking;

  /**
   * Lower bound in pixels on the thumb length, so the thumb stays visible when the page is tiny
   * against the range.
   */
  private int minScrollerSize = 10;

  public DScrollbar()
  {
    this(1);
  }

  public DScrollbar(int style)
  {
    // Direction 0, value 0, page size 3, maximum 20, minimum 0; note that maximum comes before
    // minimum in the argument order.
    this(style, 0, 0, 3, 20, 0);
  }

  public DScrollbar(int style, int dir, double value, double pageSize,
      double max, double min)
  {
    // style 0 lays the bar out horizontally, any other value vertically
    this.style = style == 0 ? 0 : 1;
    this.direction = dir == 0 ? 0 : 1;
    unitIncrement = 1;
    // The block increment starts equal to the page size and is not tied to later page size
    // changes.
    blockIncrement = pageSize;
    listeners = new Vector();
    locking = false;
    // init must run before setValues, because setValue and checkSetUpValue both call into
    // scrollableArea.
    init();
    setValues(value, pageSize, max, min);
  }

  public void init()
  {
    setFillColor(new Color(230, 230, 230));
    setLayout(null);

    // Both buttons get the same action class; executeBody tells them apart by which component
    // executed it.
    upArrowAction = new DScrollArrowAction();
    downArrowAction = new DScrollArrowAction();

    downButton = new DArrowButton();
    downButton.setForeground(Color.black);
    downButton.setBackground(Color.lightGray);
    downButton.setBorderStyle(DBorderStyle.RAISED);
    downButton.setBorderWidth(2);
    if (style == 0)
      downButton.setArrowDirection(2);
    else if (style == 1)
      downButton.setArrowDirection(1);
    downButton.setLock(false); // unlock
    downButton.setAction(downArrowAction);

    upButton = new DArrowButton();
    upButton.setForeground(Color.black);
    upButton.setBackground(Color.lightGray);
    upButton.setBorderStyle(DBorderStyle.RAISED);
    upButton.setBorderWidth(2);
    if (style == 0)
      upButton.setArrowDirection(3);
    else if (style == 1)
      upButton.setArrowDirection(0);
    upButton.setLock(false); // unlock
    upButton.setAction(upArrowAction);

    scrollableArea = new DScrollableArea(this);
    scrollableArea.setFillColor(new Color(230, 230, 230));
    scrollableArea.setBorderStyle(DBorderStyle.PLAIN);
    scrollableArea.setBorderWidth(2);

    // With a null layout, the children's positions come only from updateBounds.
    add(downButton);
    add(upButton);
    add(scrollableArea);
  }

  public boolean isVariant()
  {
    return true;
  }

  /**
   * The arrow buttons are squares sized by the bar's thickness. For example, a horizontal bar 200
   * by 16 puts the down button at x 0, the up button at x 184, and a 168-pixel track at x 16; a
   * vertical bar puts the up button at the top and the down button at the bottom.
   */
  public void updateBounds(DTransform t)
  {
    final int realWidth = getWidth();
    final int realHeight = getHeight();

    if (style == 0)
    {
      downButton.setX(0);
      downButton.setY(0);
      downButton.setWidth(realHeight);
      downButton.setHeight(realHeight);

      upButton.setX(realWidth - realHeight);
      upButton.setY(0);
      upButton.setWidth(realHeight);
      upButton.setHeight(realHeight);

      scrollableArea.setX(realHeight);
      scrollableArea.setY(0);
      scrollableArea.setWidth(realWidth - realHeight * 2);
      scrollableArea.setHeight(realHeight);
    }
    else if (style == 1)
    {
      downButton.setX(0);
      downButton.setY(realHeight - realWidth);
      downButton.setWidth(realWidth);
      downButton.setHeight(realWidth);

      upButton.setX(0);
      upButton.setY(0);
      upButton.setWidth(realWidth);
      upButton.setHeight(realWidth);

      scrollableArea.setX(0);
      scrollableArea.setY(realWidth);
      scrollableArea.setWidth(realWidth);
      scrollableArea.setHeight(realHeight - realWidth * 2);
    }

    super.updateBounds(t);
  }

  protected boolean hasCoordinateSystem()
  {
    return true;
  }

  /**
   * Unlocking here goes through clearLock, not unlock.
   */
  public void setLock(boolean lock)
  {
    if (lock)
      lock();
    else
      clearLock();
  }

  /**
   * Locking the track removes its mouse listeners, so presses and drags on it are ignored until it
   * is made scrollable again.
   */
  public void lock()
  {
    if (locking)
      return;

    downButton.lock();
    upButton.lock();
    scrollableArea.setScrollable(false);
  }

  public void unlock()
  {
    downButton.unlock();
    upButton.unlock();
    scrollableArea.setScrollable(true);
  }

  public void clearLock()
  {
    downButton.clearLock();
    upButton.clearLock();
    scrollableArea.setScrollable(true);
  }

  /**
   * The range fields are stored unchecked; the single setValue call then clamps everything at
   * once.
   */
  public void setValues(double value, double pageSize, double max, double min)
  {
    this.pageSize = pageSize;
    this.max = max;
    this.min = min;
    setValue(value);
  }

  public void setBlockIncrement(double b)
  {
    blockIncrement = b;
    checkSetUpValue();
  }

  public double getBlockIncrement()
  {
    return blockIncrement;
  }

  public void setUnitIncrement(double u)
  {
    unitIncrement = u;
    checkSetUpValue();
  }

  public double getUnitIncrement()
  {
    return unitIncrement;
  }

  public void setMinimum(double min)
  {
    this.min = min;
    checkSetUpValue();
  }

  public double getMinimum()
  {
    return min;
  }

  public void setMaximum(double max)
  {
    this.max = max;
    checkSetUpValue();
  }

  public double getMaximum()
  {
    return max;
  }

  /**
   * While the mouse is held on the track, outside calls cannot move the value, yet the clamping
   * still runs.
   */
  public void setValue(double value)
  {
    if (!scrollableArea.isScrolling())
      currentValue = value;

    checkSetUpValue();
  }

  public double getValue()
  {
    return currentValue;
  }

  public void setPageSize(double v)
  {
    pageSize = v;
    checkSetUpValue();
  }

  public double getPageSize()
  {
    return pageSize;
  }

  public void setStyle(int style)
  {
    this.style = style == 0 ? 0 : 1;
    // Only the arrows change here; the children are repositioned for the new style on the next
    // updateBounds.
    downButton.setArrowDirection(this.style == 0 ? 2 : 1);
    upButton.setArrowDirection(this.style == 0 ? 3 : 0);
    checkSetUpValue();
  }

  public int getStyle()
  {
    return style;
  }

  public void setIncrementOrientation(int direction)
  {
    this.direction = direction == 0 ? 0 : 1;
    checkSetUpValue();
  }

  public int getIncrementOrientation()
  {
    return direction;
  }

  /**
   * Values below 1 become 1.
   */
  public void setMinimumScrollerSize(int s)
  {
    if (s < 1)
      minScrollerSize = 1;
    else
      minScrollerSize = s;
  }

  public int getMinimumScrollerSize()
  {
    return minScrollerSize;
  }

  /**
   * The order matters: the page size is forced positive, the maximum is raised to fit one page,
   * and only then is the value clamped. With min 0, max 20 and page 3, a value of 25 becomes 17
   * and -2 becomes 0; with min 10, max 5 and page 3, max becomes 13.
   */
  public void checkSetUpValue()
  {
    if (pageSize <= 0)
      pageSize = 1;

    if (min + pageSize > max)
      max = min + pageSize;

    if (currentValue < min)
      currentValue = min;
    else if (currentValue + pageSize > max)
      currentValue = max - pageSize;

    if (scrollableArea.checkBounds())
      redraw();
  }

  /**
   * Sets the maximum without a clamp of its own, so the clamp and any redraw happen once, inside
   * setValue.
   */
  public void setMaxAndCurrentValue(double max, double value)
  {
    this.max = max;
    setValue(value);
  }

  /**
   * Unlike setValue, this ignores the scrolling flag, which is why the mouse handlers and arrow
   * actions use it while a press is in progress.
   */
  private void setCurrentValue(double value)
  {
    currentValue = value;
    checkSetUpValue();
  }

  /**
   * A listener already registered is not added a second time.
   */
  public synchronized void addDAdjustmentListener(DAdjustmentListener l)
  {
    if (!listeners.contains(l))
      listeners.addElement(l);
  }

  public synchronized void removeDAdjustmentListener(DAdjustmentListener l)
  {
    listeners.removeElement(l);
  }

  /**
   * The size is read once before the loop; an exception from one listener is printed and the
   * remaining listeners are still called.
   */
  public void multicastToListener(DAdjustmentEvent e)
  {
    int size = listeners.size();

    for (int i = 0; i < size; i++)
    {
      try
      {
        DAdjustmentListener listener = (DAdjustmentListener) listeners
            .elementAt(i);
        listener.adjustmentValueChanged(e);
      }
      catch (Exception ex)
      {
        ex.printStackTrace();
      }
    }
  }

  /**
   * The bar paints nothing of its own; its three children draw themselves.
   */
  public void draw(DortavanGraphics g)
  {
  }

  protected String paramString()
  {
    StringBuffer param = new StringBuffer();

    param.append(super.paramString());

    param.append("upButton=");
    param.append(upButton);
    param.append(',');

    param.append("downButton=");
    param.append(downButton);
    param.append(',');

    param.append("scrollableArea=");
    param.append(scrollableArea);
    param.append(',');

    param.append("style=");
    param.append(style);
    param.append(',');

    param.append("direction=");
    param.append(direction);
    param.append(',');

    param.append("currentValue=");
    param.append(currentValue);
    param.append(',');

    param.append("pageSize=");
    param.append(pageSize);
    param.append(',');

    param.append("min=");
    param.append(min);
    param.append(',');

    param.append("max=");
    param.append(max);
    param.append(',');

    param.append("unitIncrement=");
    param.append(unitIncrement);
    param.append(',');

    param.append("blockIncrement=");
    param.append(blockIncrement);
    param.append(',');

    param.append("pressedPos=");
    param.append(pressedPos);
    param.append(',');

    param.append("pressedValue=");
    param.append(pressedValue);
    param.append(',');

    param.append("upArrowAction=");
    param.append(upArrowAction);
    param.append(',');

    param.append("downArrowAction=");
    param.append(downArrowAction);
    param.append(',');

    param.append("listeners=");
    param.append(listeners);

    return new String(param);
  }

  public class DScrollArrowAction extends DAction
  {
    private boolean executing;

    public void executeBody()
    {
      // Guards against running again on this action while an earlier run is still in progress, for
      // example from inside a listener.
      if (executing)
        return;

      synchronized (DScrollbar.this.getTreeLock())
      {
        DComponent c = getExecuter();

        executing = true;
        int type;
        double value;

        // With direction 0 the up button raises the value (type 4) and the down button lowers it
        // (type 3); direction 1 swaps them.
        if (c == upButton)
        {
          if (direction == 0)
          {
            type = 4;
            value = currentValue + unitIncrement;
          }
          else
          {
            type = 3;
            value = currentValue - unitIncrement;
          }
        }
        else
        {
          if (direction == 0)
          {
            type = 3;
            value = currentValue - unitIncrement;
          }
          else
          {
            type = 4;
            value = currentValue + unitIncrement;
          }
        }

        setCurrentValue(value);
        // The event carries the value after clamping, so at an end the reported value stays at the
        // limit, e.g. 17 for max 20 and page 3.
        multicastToListener(new DAdjustmentEvent(DScrollbar.this, type,
            currentValue));

        executing = false;
      }
    }
  }

  private class DScrollableArea extends DRect implements MouseListener,
      MouseMotionListener
  {
    /**
     * Thumb rectangle in the parent's coordinates, since checkBounds adds getX and getY; mouse
     * points are shifted the same way before contains is tested.
     */
    final Rectangle scroller = new Rectangle();

    /**
     * Thumb rectangle from the previous checkBounds, used to tell whether it moved.
     */
    private final Rectangle prev = new Rectangle();

    /**
     * Pixels of travel per unit of value; set by checkBounds and used by mouseDragged.
     */
    private double unitPixel;

    private boolean scrolling;

    private boolean onScroller;

    /**
     * Starts false so that setScrollable(true) in the constructor really registers the listeners.
     */
    private boolean scrollable = false;

    public DScrollableArea(DScrollbar s /* not used */)
    {
      scroller.setBounds(getBounds());
      setScrollable(true);
    }

    /**
     * Listeners change only on a real transition, so repeated calls never register twice;
     * registration goes through super because this class's own overrides refuse.
     */
    public void setScrollable(boolean scrollable)
    {
      if (!this.scrollable && scrollable)
      {
        super.addMouseListener(this);
        super.addMouseMotionListener(this);
        this.scrollable = true;
      }
      else if (this.scrollable && !scrollable)
      {
        super.removeMouseListener(this);
        super.removeMouseMotionListener(this);
        this.scrollable = false;
      }
    }

    public void updateBounds(DTransform t)
    {
      super.updateBounds(t);
      checkBounds();
    }

    public boolean isScrolling()
    {
      return scrolling;
    }

    /**
     * Example: a horizontal 168-pixel track, min 0, max 20, page 3, value 5, minimum thumb 10.
     * Thumb length is int(168*3/20) = 25, start is int(143*5/17) = 42, unitPixel is 168/20 = 8.4.
     * When the page fills the whole range, lowerRange is 0 and the value equals min, so 0/0 gives
     * NaN and the int cast puts the thumb at 0.
     */
    public boolean checkBounds()
    {
      final double lowerValue = currentValue - min;
      final double rangeLength = max - min;
      final double lowerRange = rangeLength - pageSize;

      final int rectWidth = getWidth();
      final int rectHeight = getHeight();
      final int rectLength = style == 0
          ? rectWidth
          : rectHeight;
      // The minimum thumb size is capped at one pixel below the track length.
      final int minPixelLength = minScrollerSize >= rectLength
          ? rectLength - 1
          : minScrollerSize;

      final int scrollerPixLength = (int) (rectLength * pageSize / rangeLength);
      final int pixelLength = Math.max(scrollerPixLength, minPixelLength);
      final int pixelLower = (int) ((rectLength - pixelLength) * lowerValue / lowerRange);
      // When the thumb is stretched to the minimum, the extra pixels come off the travel length: a
      // 100-pixel track with page 1 in range 100 gives a 1-pixel thumb stretched to 10, so travel
      // is 91 and unitPixel 0.91.
      final int unitPixLength = rectLength
          - (pixelLength == minPixelLength
              ? minPixelLength - scrollerPixLength
              : 0);

      // Direction 0 puts the minimum at the left of a horizontal bar and at the bottom of a
      // vertical one; direction 1 mirrors both.
      if (style == 0)
      {
        // Horizontal
        final int scrollerX = direction == 0
            ? pixelLower
            : (rectLength - pixelLength) - pixelLower;

        scroller.setBounds(getX() + scrollerX, getY(), pixelLength, rectHeight);
      }
      else
      {
        // Vertical
        int scrollerY = direction == 0
            ? (rectLength - pixelLength) - pixelLower
            : pixelLower;

        scroller.setBounds(getX(), getY() + scrollerY, rectWidth, pixelLength);
      }

      unitPixel = unitPixLength / rangeLength;

      // Returning true only on a change lets checkSetUpValue skip redraws when the thumb did not
      // move.
      if (!scroller.equals(prev))
      {
        prev.setBounds(scroller);
        return true;
      }

      return false;
    }

    public void draw(DortavanGraphics g)
    {
      super.draw(g);
      g.setFillPen(Color.lightGray, fillStyle, fillBackground);
      g.setLinePen(borderColor, borderWidth, DLineStyle.D_LINE_SOLID, null,
          null);
      if (!DColor.isTransparent(Color.lightGray)
          || !DColor.isTransparent(borderColor))
        g.drawBorderedRect(scroller, DBorderStyle.RAISED, 2, true);
    }

    /**
     * Outside listeners are refused with only a message; the track adds itself through super
     * instead.
     */
    public void addMouseListener(MouseListener l)
    {
      System.err
          .println("MouseListener can not add to DScrollableArea.");
    }

    public void removeMouseListener(MouseListener l)
    {
      System.err
          .println("MouseListener can not remove to DScrollableArea.");
    }

    //
    // MouseListener
    //
    public void mouseClicked(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
      // A second press before release is ignored.
      if (scrolling)
        return;

      synchronized (getTreeLock())
      {
        int x = e.getX();
        int y = e.getY();
        int realX = x + getX();
        int realY = y + getY();

        // scrolling stays true until release, which blocks setValue for that time.
        scrolling = true;
        onScroller = scroller.contains(realX, realY);

        if (onScroller)
        {
          // pressedPos stays in local coordinates, like dragPos in mouseDragged, so the track's
          // offset cancels out of their difference.
          pressedPos = style == 0 ? x : y;
          pressedValue = currentValue;
        }
        else
        {
          int adj_type;
          double value;

          // A press beside the thumb moves one block toward that side: with direction 0, left of a
          // horizontal thumb lowers the value (type 1) and above a vertical thumb raises it (type
          // 2). One step is taken per press, with no repeat while held.
          if (style == 0)
          { // horizontal
            if (realX < scroller.x)
            { // left
              if (direction == 0)
              {
                adj_type = 1;
                value = currentValue - blockIncrement;
              }
              else
              {
                adj_type = 2;
                value = currentValue + blockIncrement;
              }
            }
            else
            { // right
              if (direction == 0)
              {
                adj_type = 2;
                value = currentValue + blockIncrement;
              }
              else
              {
                adj_type = 1;
                value = currentValue - blockIncrement;
              }
            }
          }
          else
          {
            if (realY < scroller.y)
            { // upper
              if (direction == 0)
              {
                adj_type = 2;
                value = currentValue + blockIncrement;
              }
              else
              {
                adj_type = 1;
                value = currentValue - blockIncrement;
              }
            }
            else
            { // lower
              if (direction == 0)
              {
                adj_type = 1;
                value = currentValue - blockIncrement;
              }
              else
              {
                adj_type = 2;
                value = currentValue + blockIncrement;
              }
            }
          }

          setCurrentValue(value);
          multicastToListener(new DAdjustmentEvent(DScrollbar.this, adj_type,
              currentValue));
        }
      }
    }

    /**
     * Only a thumb drag sends an event (type 0) here; a track click already sent its event on
     * press.
     */
    public void mouseReleased(MouseEvent e)
    {
      synchronized (getTreeLock())
      {
        if (onScroller)
        {
          multicastToListener(new DAdjustmentEvent(DScrollbar.this,
              0, currentValue));
          onScroller = false;
        }
        scrolling = false;
      }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    //
    // MouseMotionListener
    //
    public void mouseDragged(MouseEvent e)
    {
      if (!onScroller)
        return;

      synchronized (getTreeLock())
      {
        int dragPos;
        int rev;

        if (style == 0)
        {
          dragPos = e.getX();
          rev = direction == 0 ? 1 : -1;
        }
        else
        {
          dragPos = e.getY();
          // The vertical sign is negative for direction 0 because the minimum sits at the bottom,
          // so dragging down lowers the value.
          rev = direction == 0 ? -1 : 1;
        }

        // Rounds to the nearest whole number of unit increments: a 20-pixel drag with unitPixel
        // 8.4 and increment 1 gives floor(2.38 + 0.5) = 2 units.
        double adj = Math.floor(rev * (dragPos - pressedPos) / unitPixel
            / unitIncrement + 0.5);
        double value = pressedValue + adj * unitIncrement;

        // The value moves during the drag without any event; listeners hear of it on release.
        if (value != currentValue)
          setCurrentValue(value);
      }
    }

    public void mouseMoved(MouseEvent e)
    {
    }
  }
}
