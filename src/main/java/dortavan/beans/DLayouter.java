/*
 * Holds a bordered layout area with three groups of rulers (horizontal, vertical and sub) and an
 * array of child cells, and can fill itself from a token stream. parse reads an optional systemId
 * and then parenthesized groups. It builds ruler groups through DClassEntity and other properties
 * through a reused DPropertyEntity, and applies every value through the builder. Each ruler setter
 * copies the resolved ruler color, the margins plus border width and the current layouter size
 * onto its rulers when called, so those values should be set first. getComponentCount adds the
 * rulers and then the cells as AWT children the first time it finds none.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DPropertyEntity;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DLineStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Dortavan Beans / Documents / AWT.
 * 
 * レイアウト領域(Layouter)
 * 
 */
public class DLayouter extends DComponent implements Containable, Parsable
{
	private static final int
		FIXED = 0,
		GROW = 1,
		NORMAL = 2;
	
	private String name;

	private int geometryPolicy;

	private boolean noResize;

	/**
	 * Child cells; getComponentCount adds them after every ruler, so they follow the rulers in the
	 * container's child order.
	 */
	protected DComponent[] kids;

	private int rulerWidth;
	private Color rulerColor;
	private int rulerStyle;

	/**
	 * setHruler orients horizontal rulers LEFT and setVruler orients vertical ones BOTTOM; the
	 * get*Ruler methods scan these arrays for visible entries.
	 */
	private DRuler[] hrulers, vrulers;

	private boolean automaticLayout;

	private boolean rulerVisible;

	private boolean alignCell;

	private boolean rulerFirst;

	private DRuler[] subRulers;
	
	/**
	 * Passed to each DClassEntity and DPropertyEntity that parse creates, so it should be set
	 * before parse runs.
	 */
	private DStackEntity stackEntity;

	public DLayouter()
	{
		// The default margins of 4 and the border width of 0 set below feed the ruler margins
		// computed in the ruler setters.
		setMarginWidth(4);
		setMarginHeight(4);

		setRulerColor(Color.black);

		setBorder(0);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setGeometryPolicy(int geometryPolicy)
	{
		this.geometryPolicy = geometryPolicy;
	}

	public int getGeometryPolicy()
	{
		return geometryPolicy;
	}

	public void setNoResize(boolean noResize)
	{
		this.noResize = noResize;
	}

	public boolean isNoResize()
	{
		return noResize;
	}

	public void setKids(DComponent[] kids)
	{
		this.kids = kids;
	}

	public DComponent[] getKids()
	{
		return kids;
	}

	protected boolean hasCoordinateSystem()
	{
		return true;
	}

	/**
	 * @see java.awt.Container#getComponentCount()
	 */
	public int getComponentCount()
	{
		// 子コンポーネントが未登録なら、ルーラと子セルを登録する
		if (super.getComponentCount() == 0)
		{
			// Registration runs only while the container is empty, so arrays replaced after the
			// first call are not re-added here; the order is horizontal, vertical and sub rulers,
			// then cells.
			if (hrulers != null)
			{
				for (int i = 0, len = hrulers.length; i < len; i++)
				{
					add(hrulers[i]);
				}
			}

			if (vrulers != null)
			{
				for (int i = 0, len = vrulers.length; i < len; i++)
				{
					add(vrulers[i]);
				}
			}

			if (subRulers != null)
			{
				for (int i = 0, len = subRulers.length; i < len; i++)
				{
					add(subRulers[i]);
				}
			}

			if (kids != null)
			{
				for (int i = 0, len = kids.length; i < len; i++)
				{
					add(kids[i]);
				}
			}
		}

		return super.getComponentCount();
	}

	public void setRulerWidth(int rulerWidth)
	{
		this.rulerWidth = rulerWidth;
	}

	public int getRulerWidth()
	{
		return rulerWidth;
	}

	public void setRulerColor(Color rulerColor)
	{
		this.rulerColor = rulerColor;
	}

	public Color getRulerColor()
	{
		// An undefined ruler color (per DColor.isUndef) falls back to the foreground; the ruler
		// setters and hasBlinkColor use this resolved value.
		return isUndefRulerColor(rulerColor) ? getForeground() : rulerColor;
	}

	protected boolean isUndefRulerColor(Color rulerColor)
	{
		return DColor.isUndef(rulerColor);
	}

	public void setRulerStyle(int rulerStyle)
	{
		this.rulerStyle = rulerStyle;
	}

	public int getRulerStyle()
	{
		return rulerStyle;
	}

	/**
	 * Casts each element to DRuler, so every element must be one. Each ruler is configured in
	 * place with the resolved ruler color, margins enlarged by the border width (margin 4 with
	 * border 1 gives 5), LEFT orientation and the layouter's current width and height. A null
	 * argument clears the horizontal rulers.
	 */
	public void setHruler(Component[] horizontalRuler)
	{
		if (horizontalRuler != null)
		{
			hrulers = new DRuler[horizontalRuler.length];
			for (int i = horizontalRuler.length - 1; i >= 0; --i)
			{
				DRuler r = (DRuler) horizontalRuler[i];
				r.setLineColor(getRulerColor());
				r.setMarginWidth(marginWidth + borderWidth);
				r.setMarginHeight(marginHeight + borderWidth);
				r.setOrientation(DOrientation.LEFT);
				r.setLayouterSize(getWidth(), getHeight());

				hrulers[i] = r;
			}
		}
		else
		{
			hrulers = null;
		}
	}

	public Component[] getHruler()
	{
		return hrulers;
	}

	/**
	 * Configures vertical rulers as setHruler does but with BOTTOM orientation; a null argument
	 * leaves the current vertical rulers in place.
	 */
	public void setVruler(Component[] verticalRuler)
	{
		if (verticalRuler != null)
		{
			vrulers = new DRuler[verticalRuler.length];
			for (int i = verticalRuler.length - 1; i >= 0; --i)
			{
				DRuler r = (DRuler) verticalRuler[i];
				r.setLineColor(getRulerColor());
				r.setMarginWidth(marginWidth + borderWidth);
				r.setMarginHeight(marginHeight + borderWidth);
				r.setOrientation(DOrientation.BOTTOM);
				r.setLayouterSize(getWidth(), getHeight());

				vrulers[i] = r;
			}
		}
	}

	public Component[] getVruler()
	{
		return vrulers;
	}

	public void setAutomaticLayout(boolean automaticLayout)
	{
		this.automaticLayout = automaticLayout;
	}

	public boolean isAutomaticLayout()
	{
		return automaticLayout;
	}

	/**
	 * Each ruler becomes visible if the flag is true or the ruler style is -1, so style -1 keeps
	 * all rulers shown; only rulers already set are touched, so call this after the ruler setters.
	 */
	public void setRulerVisible(boolean rulerVisible)
	{
		this.rulerVisible = rulerVisible;

		if (hrulers != null)
		{
			for (int i = hrulers.length - 1; i >= 0; --i)
			{
				hrulers[i].setVisible(rulerVisible || isUndefRulerStyle());
			}
		}

		if (vrulers != null)
		{
			for (int i = vrulers.length - 1; i >= 0; --i)
			{
				vrulers[i].setVisible(rulerVisible || isUndefRulerStyle());
			}
		}

		if (subRulers != null)
		{
			for (int i = subRulers.length - 1; i >= 0; --i)
			{
				subRulers[i].setVisible(rulerVisible || isUndefRulerStyle());
			}
		}
	}

	public boolean isRulerVisible()
	{
		return rulerVisible;
	}

	/**
	 * 指定された子セルを配置順序にしたがって動かすかどうかのフラグを設定します。trueでそうし、falseでその必要はないという設定です。
	 * 
	 * @param alignCell
	 *            true 子セルを動かす false 子セル順序は入れ替えない
	 * @see dortavan.beans.DLayouter#isAlignCell()
	 */
	public void setAlignCell(boolean alignCell)
	{
		this.alignCell = alignCell;
	}

	/**
	 * 配置順序位に子セルを入れ替えるかどうかを、フラグで返します。
	 * 
	 * @return boolean
	 * @see dortavan.beans.DLayouter#setAlignCell(boolean)
	 */
	public boolean isAlignCell()
	{
		return alignCell;
	}

	public void setRulerFirst(boolean rulerFirst)
	{
		this.rulerFirst = rulerFirst;
	}

	public boolean isRulerFirst()
	{
		return rulerFirst;
	}

	/**
	 * Configures sub rulers like setHruler but sets no orientation; a null argument leaves the
	 * current sub rulers in place.
	 */
	public void setSubRuler(Component[] subRuler)
	{
		if (subRuler != null)
		{
			subRulers = new DRuler[subRuler.length];
			for (int i = subRuler.length - 1; i >= 0; --i)
			{
				DRuler r = (DRuler) subRuler[i];
				r.setLineColor(getRulerColor());
				r.setMarginWidth(marginWidth + borderWidth);
				r.setMarginHeight(marginHeight + borderWidth);
				r.setLayouterSize(getWidth(), getHeight());

				subRulers[i] = r;
			}
		}
	}

	public Component[] getSubRuler()
	{
		return subRulers;
	}

	protected boolean hasBlinkColor()
	{
		// A blinking resolved ruler color marks the whole layouter as blinking; otherwise the
		// superclass decides.
		return getRulerColor() instanceof DBlinkColor || super.hasBlinkColor();
	}

	protected boolean hasBorder()
	{
		return true;
	}

	public void draw(DortavanGraphics g)
	{
		// Draws only the frame: it fills the original bounds with the resolved background (a
		// gradation from that color to itself) and outlines them with the resolved border color;
		// rulers and cells are not drawn here.
		Rectangle bounds = getOriginalBounds();
		
		g.setFillPen(getBackground(), DFillStyle.GRADATION_SOLID, getBackground());

		g.setLinePen(getBorderColor(), borderWidth, DLineStyle.D_LINE_SOLID, null, null);
		g.drawBorderedRect(bounds, borderStyle, borderWidth, true);
	}
	
	public void setStackEntity(DStackEntity stackEntity)
	{
		this.stackEntity = stackEntity;
	}

	public void parse(DortavanScanner scanner, Builder builder) throws ParseStopException
	{
		final DLayouter layouter = this;
		
		// A first token other than '(' is taken as the systemId; after that each token at this
		// level must open a group with '(' or end the block with ')'.
		String token = scanner.getNextToken();
		if (!token.equals("("))
		{
			builder.setPropertyAsText(layouter, "systemId", token);
			token = scanner.getNextToken();
		}

		DPropertyEntity child = null;
		for (; !token.equals(")");)
		{
			if (token.equals("("))
			{
				token = scanner.getNextToken();

				// Ruler groups share one form: a run of '(' entries, each built by DClassEntity
				// from the token after its '(', collected in source order and passed to the
				// builder as a Component array, so '(hruler (A ...) (B ...))' yields two rulers.
				// assertTermination then expects the group's ')' and otherwise warns and skips to
				// it.
				if (token.equals("hruler"))
				{
					Vector hrulerVector = new Vector();
					token = scanner.getNextToken();
					while (token.equals("("))
					{
						DClassEntity classEntity = new DClassEntity(stackEntity, scanner.getNextToken(), scanner, builder);
						classEntity.parse();

						hrulerVector.addElement(classEntity.getTarget());
						token = scanner.getNextToken();
					}
					final int rulerCount = hrulerVector.size();
					Component[] hruler = new Component[rulerCount];
					for (int i = 0; i < rulerCount; ++i)
					{
						Component ruler = (Component) hrulerVector.elementAt(i);
						hruler[i] = ruler;
					}
					builder.setPropertyAsObject(layouter, "hruler", hruler);
					assertTermination(scanner, token);
				}
				else if (token.equals("vruler"))
				{
					Vector vrulerVector = new Vector();
					token = scanner.getNextToken();
					while (token.equals("("))
					{
						DClassEntity classEntity = new DClassEntity(stackEntity, scanner.getNextToken(), scanner, builder);
						classEntity.parse();

						vrulerVector.addElement(classEntity.getTarget());
						token = scanner.getNextToken();
					}
					final int rulerCount = vrulerVector.size();
					Component[] vruler = new Component[rulerCount];
					for (int i = 0; i < rulerCount; ++i)
					{
						Component ruler = (Component) vrulerVector.elementAt(i);
						vruler[i] = ruler;
					}
					builder.setPropertyAsObject(layouter, "vruler", vruler);
					assertTermination(scanner, token);
				}
				else if (token.equals("subRuler"))
				{
					Vector subRulerVector = new Vector();
					token = scanner.getNextToken();
					while (token.equals("("))
					{
						DClassEntity classEntity = new DClassEntity(stackEntity, scanner.getNextToken(), scanner, builder);
						classEntity.parse();

						subRulerVector.addElement(classEntity.getTarget());
						token = scanner.getNextToken();
					}
					final int rulerCount = subRulerVector.size();
					Component[] subRuler = new Component[rulerCount];
					for (int i = 0; i < rulerCount; ++i)
					{
						Component ruler = (Component) subRulerVector.elementAt(i);
						subRuler[i] = ruler;
					}
					builder.setPropertyAsObject(layouter, "subRuler", subRuler);
					assertTermination(scanner, token);
				}
				else
				{
					// Any other group name is a plain property; one DPropertyEntity is created for
					// the first one and re-initialized for each later one.
					if (child == null)
					{
						child = new DPropertyEntity(stackEntity, token, scanner, builder);
					}
					else
					{
						child.init(stackEntity, token, scanner, builder);
					}
					child.parse();
				}
			}
			else
			{
				// A token that neither opens a group nor ends the block stops parsing, reporting
				// this component's text and the token.
				throw new ParseStopException("DLayouter", toString() +":"+ token);
			}
			token = scanner.getNextToken();
		}

		// Reached only after the block's closing ')', so a ParseStopException skips this
		// notification.
		builder.notifyParseFinished(layouter);
	}

	/**
	 * Returns true when the token is ')'; otherwise it warns, skips through the matching ')' with
	 * breakBlock and returns false, a result parse does not check.
	 */
	private boolean assertTermination(DortavanScanner scanner, String token)
	{
		if (!token.equals(")"))
		{
			DMsg.warn(true, "[DLayouter.parse skip to parse [DLayouter:" + token + "]]");
			breakBlock(scanner, token);
			return false;
		}
		return true;
	}

	/**
	 * 対応する閉じ括弧までトークンを読み飛ばします。
	 */
	private void breakBlock(DortavanScanner scanner, String token)
	{
		// Starts from the given token and recurses on each nested '(', so from 'a ( b ( c ) ) )'
		// it consumes every token up to and including the last ')'.
		for (; !token.equals(")"); token = scanner.getNextToken())
		{
			if (token.equals("("))
			{
				breakBlock(scanner, scanner.getNextToken());
			}
		}
	}
	
	/**
	 * Returns the first visible horizontal ruler in array order, or null if none is visible;
	 * requires setHruler to have run with a non-null array.
	 */
	public DRuler getLeftRuler()
	{
		DRuler r;
		for (int i = 0, len = hrulers.length; i < len; ++i)
		{
			if ((r = hrulers[i]).isVisible())
			{
				return r;
			}
		}
		
		return null;
	}
	
	/**
	 * Same as getLeftRuler but scans from the end, returning the last visible horizontal ruler.
	 */
	public DRuler getRightRuler()
	{
		DRuler r;
		for (int i = 0, len = hrulers.length; i < len; ++i)
		{
			if ((r = hrulers[len - i - 1]).isVisible())
			{
				return r;
			}
		}
		
		return null;
	}
	
	/**
	 * Vertical counterpart of getLeftRuler: the first visible entry of vrulers, which requires
	 * setVruler to have run with a non-null array.
	 */
	public DRuler getTopRuler()
	{
		DRuler r;
		for (int i = 0, len = vrulers.length; i < len; ++i)
		{
			if ((r = vrulers[i]).isVisible())
			{
				return r;
			}
		}
		
		return null;
	}
	
	/**
	 * Last visible vertical ruler, scanning vrulers from the end.
	 */
	public DRuler getBottomRuler()
	{
		DRuler r;
		for (int i = 0, len = vrulers.length; i < len; ++i)
		{
			if ((r = vrulers[len - i - 1]).isVisible())
			{
				return r;
			}
		}
		
		return null;
	}
	
	public void setBorderColor(Color c)
	{
		doSetBorderColor(c);
	}
	
	public Color getBorderColor()
	{
		// An undefined border color falls back to the foreground, as the ruler color does; draw
		// outlines with this value.
		return isUndefBorderColor(borderColor) ? getForeground() : borderColor;
	}

	protected boolean isUndefBorderColor(Color borderColor)
	{
		return DColor.isUndef(borderColor);
	}
	
	public Color getBackground()
	{
		Color c = super.getBackground();
		DSheet sheet = getSheet();
		// An undefined background resolves to the containing sheet's background, or to white when
		// getSheet returns null.
		return isUndefBackground(c) ? sheet != null ? sheet.getBackground() : Color.white : c;
	}

	protected boolean isUndefBackground(Color c)
	{
		return DColor.isUndef(c);
	}
	
	protected boolean isUndefRulerStyle()
	{
		return rulerStyle == -1;
	}
}
