/*
 * Draws a series of values as a polyline or a step chart inside the component's bounds, and reads
 * its settings from a token stream. The values array holds plain numbers or DLink objects;
 * setValues registers each link so it feeds setValue and sizes preValue to one slot per element.
 * draw makes two passes over the same array: the first resolves each element, stores it in
 * preValue and draws the connecting lines, and the second draws the marker string at in-range
 * points. parse hands the entity set by setStackEntity to each nested entity it builds, so
 * setStackEntity has to be called before parse.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DClassEntity;
import dortavan.bridge.DPropertyEntity;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.bridge.PropertyConverter;
import dortavan.graphics.DBlinkColor;
import dortavan.graphics.DColor;
import dortavan.graphics.DMark;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DortavanGraphics;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Point;
import java.util.Vector;

public class M3PathGraph extends DComponent implements Parsable {
	
  private float value;
  private float maximum;
  private float minimum;
  private int valueNum;
  private int dummyPosition;
  /**
   * One slot per element of values, rewritten by each first pass of draw; a slot is null where no
   * number was found.
   */
  private Number preValue[];
  private Object values[];
  private int marker;
  /**
   * Text drawn at each plotted point, derived from the marker code so draw needs no conversion.
   */
  private String mark = "";
  private Color markerColor;
  private DStackEntity stackEntity;
  private int graphStyle;
  
  public static final int ORESEN = 0; //グラフのスタイルを表す定数
  public static final int STEP = 1;
	
  /**
   * Defaults: range 0 to 100, marker code 14, the undefined marker color resolved through
   * setMarkerColor, line width 3, polyline style.
   */
  public M3PathGraph () {
	this.setMaximum(100.0F);
	this.setMinimum(0.0F);
	this.setMarker(14);
	this.setMarkerColor(DColor.undef);
	this.setLineWidth(3);
	this.setGraphStyle(ORESEN);
  }
	
  public void setMarker (int marker) {
	this.marker = marker;
	this.mark = DMark.parseInt(marker);
  }
	
  public int getMarker () {
	return marker;
  }
  
  public void setGraphStyle(int graphStyle){
    this.graphStyle = graphStyle;
  }
  
  public int getGraphStyle(){
    return graphStyle;
  }
  
  public void setValueNum (int valueNum) {
	this.valueNum = valueNum;
  }
  
  public int getValueNum () {
	return valueNum;
  }
  
  public void setDummyPosition(int dummyPosition) {
    this.dummyPosition = dummyPosition;
  }
  
  public int getDummyPosition() {
    return dummyPosition;
  }
	
  public void setMaximum (float maximum) {
	this.maximum = maximum;
  }
  
  public float getMaximum () {
	return maximum;
  }
	
  public void setMinimum (float minimum) {
	this.minimum = minimum;
  }
  
  public float getMinimum () {
	return minimum;
  }
	
  public void setValue (float value) {
	this.value = value;
  }
  
  public float getValue () {
	return value;
  }
	
  public void setMarkerColor (Color markerColor) {
	// A DColor's id is passed through PropertyConverter.convertUndef under "markerColor", and the
	// color is replaced by the DColor for the returned id when the two differ; any other Color is
	// stored as given.
	if (markerColor instanceof DColor) {
	  final int id = ((DColor) markerColor).getId();
	  final int defval = Integer.parseInt(PropertyConverter.convertUndef(this, "markerColor", id));
	  if (id != defval) {
		markerColor = DColor.parseInt(defval);
	  }
	}
	this.markerColor = markerColor;
  }
	
  public Color getMarkerColor () {
	return markerColor;
  }
	
  public void setLineWidth (int lineWidth) {
	// Widths of 0 or below become 1.
	super.setLineWidth((lineWidth >= 1) ? lineWidth : 1);
  }
	
  /**
   * preValue is re-created only for a non-null array, which drops the previous cache; a null array
   * leaves the old preValue in place.
   */
  public void setValues (Object values[]) {
	this.values = values;
	if (values != null) {
	  for (int i = 0; i < values.length; i++) {
		if (values[i] instanceof DLink) {
		  ((DLink) values[i]).setContext(this, "setValue", Float.TYPE);
		  // Each link is told to call setValue with a float argument and is registered with this
		  // component.
		  addDLink((DLink) values[i]);
		}
	  }
	  preValue = new Number [values.length];
	}
  }
	
  public Object[] getValues () {
	return values;
  }
    
  protected boolean hasBlinkColor () {
	// A blinking marker color counts alongside whatever the superclass checks.
	return ((getMarkerColor() instanceof DBlinkColor) || super.hasBlinkColor());
  }
	
  public void draw (DortavanGraphics g) {
	if (values == null) {
	  return;
	}
	// p_v and p1 carry the previous element's value and point from one iteration to the next.
	Number p_v = null;
	Point p1 = null;
	for (int i = 0; i < values.length; i++) { //すべてのvalue変数について
	  Number el = null;
	  if (values[i] instanceof DLink) { //値にまだ link が入っていたら
		final Object nv = ((DLink) values[i]).getValue(); //新しい値をnvにおく
		if (nv instanceof Number) {
		 el = (Number)nv;
		 } else { //数値以外だったら
		 if (Debug.data) { //データを出力しろ，という指令があったら
			DMsg.warn(true, "values[" + i + "] is kessoku?:" + nv);
			}
		  if (nv instanceof DUndefLink) {
			// Error code 2 reuses the last stored value; any other non-number leaves el null.
			if (((DUndefLink) nv).getErrorCode() == 2) { //エラーコード2の場合は前回の値を使う
			  el = preValue[i];
			}
		  }
		}
	  } else if (values[i] instanceof Number) {
		el = (Number)values[i];
	  } else {
		if (Debug.data) {
		  DMsg.warn(true, "values[" + i + "] is kessoku?:" + values[i]);
		}
	  }
	  // A null is stored too, so a missing value also clears the cache for the next frame.
	  preValue[i] = el; //次回のために値を保存しておく
	  //---- ここまでで値の処理ができたことになる．すべてのvalue変数についてこの処理はなされる
	  final float position = Scaling.scaleValue(i, 0.0F, values.length - 1); //位置を出す
	  final int x = getX() + (int) (getWidth() * position);
	  float t_value;
	  if (el != null) {
		// normalizeValue clamps to [0,1], so out-of-range values land on an edge. The y axis is
		// inverted: with range 0 to 100 and height 200, the value 25 gives t 0.25 and y = getY() +
		// 150.
		t_value = Scaling.normalizeValue(el.floatValue(), minimum, maximum); //el が null ならばt_valueは0
	  } else {
		t_value = 0.0F;
	  }
	  final int y = getY() + (int) (getHeight() * (1.0F - t_value)); //yの値を出す
	  final Point p2 = new Point(x, y); //p2 が現在の点
	  
	  // A segment is drawn only when the previous value exists, so the first element and any
	  // element after a missing one just set p1.
	  if ((i != 0) && (p_v != null)) { //0番目でなく，p_vがnullでない場合
		final float p_value = p_v.floatValue();//p_value:previous value
	    if (graphStyle == ORESEN){			  //graphstyleがORESENの場合
		  if (el != null) {
			final float value = el.floatValue();
			Point point1, point2;
			point1 = p1;
			point2 = p2;
			// An end whose value lies outside the range is replaced by the point where the line
			// through p1 and p2 meets the top (getY()) or bottom edge.
			if (p_value > maximum) { //前回の値が最大値を超えていた場合，前回の点を変える必要
			  final int dx = p1.x + (int) ((p1.x - p2.x) * (getY() - p1.y) / (float) (p1.y - p2.y));
			  point1 = new Point(dx, getY());
			} else if (p_value < minimum) {
			  final int dx = p1.x + (int) ((p1.x - p2.x) * (getY() + getHeight() - p1.y) / (float) (p1.y - p2.y));
			  point1 = new Point(dx, getY() + getHeight());
			}
			if (value > maximum) {
			  final int dx = p1.x + (int) ((p1.x - p2.x) * (getY() - p1.y) / (float) (p1.y - p2.y));
			  point2 = new Point(dx, getY());
			} else if (value < minimum) {
			  final int dx = p1.x + (int) ((p1.x - p2.x) * (getY() + getHeight() - p1.y) / (float) (p1.y - p2.y));
			  point2 = new Point(dx, getY() + getHeight());
			}
			g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle); //点線も打てる
			g.drawLine(point1, point2); //点１から点２までの線を引く
		  } // value is not null
		}else if (graphStyle == STEP){      //graphstyleがSTEPの場合
		  // The step is a horizontal run at the previous level out to the current x, drawn only if
		  // the previous value was within range. It is followed by a vertical riser at the current
		  // x.
		  g.setLinePen(lineColor, lineWidth, lineStyle, lineCapStyle, jointStyle);
		  //前状態を描画
		  if (maximum >= p_value && p_value >= minimum){      //前状態(p_value)が範囲内の場合
		    g.drawLine(p1,new Point(p2.x, p1.y));
		  }
		  //現状態への縦線を描画 (最後の点以外，現点が存在する場合)
		  if (i != values.length-1 && el != null){
		    int prev_y = p1.y;
		    int cur_y = p2.y;
		    final int bottom = getY() + getHeight();
		    final int top = getY();
		    if (p1.y > bottom){
		      prev_y = bottom;
		    }else if (p1.y < top){
		      prev_y = top;
		    }
		    if (p2.y > bottom){
		      cur_y = bottom;
		    }else if (p2.y < top){
		      cur_y = top;
		    }
		    g.drawLine(new Point(p2.x, prev_y), new Point(p2.x, cur_y));
		  }
		}else{
		  // Any other style prints this message once per segment and draws nothing.
		  System.out.println("[M3PathGraph] invalid graphStyle :" + graphStyle);
		}//graphstyleの判別if文終了
	  }
	  // A null el also overwrites p_v, which suppresses the segment into the next point.
	  p_v = el;
	  p1 = p2;
	}	 
	
	//以下記号描画処理
	
	for (int i = 0; i < values.length; i++) { //すべてのvalue変数について
	  // Each link is read again here. preValue is not rewritten in this pass, so error code 2
	  // reuses this frame's first-pass result.
	  Number el = null;
	  if (values[i] instanceof DLink) { //値にまだ link が入っていたら
		final Object nv = ((DLink) values[i]).getValue(); //新しい値をnvにおく
		if (nv instanceof Number) {
		 el = (Number)nv;
		} else { //数値以外だったら
		 if (Debug.data) { //データを出力しろ，という指令があったら
			DMsg.warn(true, "values[" + i + "] is kessoku?:" + nv);
			}
		  if (nv instanceof DUndefLink) { //エラーコード2の場合は前回の値を使う
			if (((DUndefLink) nv).getErrorCode() == 2) {
			  el = preValue[i];
			}
		  }
		}
	  } else if (values[i] instanceof Number) {
		el = (Number)values[i];
	  } else {
		if (Debug.data) {
		  DMsg.warn(true, "values[" + i + "] is kessoku?:" + values[i]);
		}
	  }
	  
	  //現値が空でなく範囲内ならば記号を描け
		if (el != null){
		  float temp_value = el.floatValue();
	      // Markers are drawn only for values within [minimum, maximum], both ends included.
	      if (el.floatValue() > maximum) {
	      } else if (el.floatValue() < minimum) {
	      }else{
	        final float position = Scaling.scaleValue(i, 0.0F, values.length - 1);
	        final int x = getX() + (int) (getWidth() * position);
	        float t_value = Scaling.normalizeValue(temp_value, minimum, maximum);
	        final int y = getY() + (int) (getHeight() * (1.0F - t_value));
	        // Only the polyline style gets markers. The text is centred horizontally on the point
	        // and shifted down by half the ascent.
	        if (graphStyle == ORESEN){
	          final FontMetrics metrix = getFontMetrics(getFont());
	          g.setTextPen(getFont(), markerColor, DColor.transparent, false, DOrientation.TOP);
	          g.drawString(new Point(x - (metrix.stringWidth(mark) / 2),
		    		  	                     y + (metrix.getAscent() / 2)),
		        	  	                     mark);
	        }
	      }
		}  
	}
	
  }

  public void setStackEntity (DStackEntity stack) {
	this.stackEntity = stack;
  }
	
  public void parse (DortavanScanner sc, Builder builder)
	throws ParseStopException {
	// The expected form is an optional systemId token, then groups of the form "( name ... )" up
	// to a closing ")"; any other token throws ParseStopException.
	String token = sc.getNextToken();
	if (!token.equals("(")) {
	  builder.setPropertyAsText(this, "systemId", token);
	  token = sc.getNextToken();
	}
	DPropertyEntity property = null;
	while (!token.equals(")")) {
	  if (token.equals("(")) {
		token = sc.getNextToken();
		if (token.equals("values")) { // Special.
		  final Vector list = new Vector();
		  // Each nested "(" starts a class entity built from the following token. The loop stops
		  // at the first token that is not "(", which ought to be the group's ")".
		  for (token = sc.getNextToken(); token.equals("("); token
			                                                               = sc.getNextToken()) {
			final DClassEntity c = new DClassEntity(stackEntity,
													sc.getNextToken(), sc, builder);
			c.parse();
			list.addElement(c.getTarget());
		  }
		  final int size = list.size();
		  final Object vs[] = new Object[size];
		  for (int i = 0; i < size; i++) {
			vs[i] = list.elementAt(i);
		  }
		  builder.setPropertyAsObject(this, "values", vs);
		  // On a mismatch the result is ignored and the rest of the group is skipped.
		  assertTermination(sc, token);
		} else {
		  // A single property entity is created once and re-initialised for each later property
		  // group.
		  if (property == null) {
			property = new DPropertyEntity(stackEntity, token, sc, builder);
		  } else {
			property.init(stackEntity, token, sc, builder);
		  }
		  property.parse();
		}
	  } else {
		throw new ParseStopException("M3PathGraph", toString() + ":" + token);
	  }
	  token = sc.getNextToken();
	}
	// The builder is notified once, after the closing ")".
	builder.notifyParseFinished(this);
  }
	
  private boolean assertTermination (DortavanScanner sc, String token) {
	if (!token.equals(")")) {
	  DMsg.warn(true, "[M3PathGraph.parse skip to parse [M3PathGraph:"
				+ token + "]]");
	  breakBlock(sc, token);
	  return false;
	}
	return true;
  }
	
  /**
   * Tokens are consumed up to the ")" at the current depth, recursing on each "(" so nested groups
   * are skipped whole. For example, with "a ( b ) )", the "a" is skipped, the recursion consumes
   * "b )", and the final ")" ends the loop.
   */
  private void breakBlock (DortavanScanner sc, String token) {
	while (!token.equals(")")) {
	  if (token.equals("(")) {
		breakBlock(sc, sc.getNextToken());
	  }
	  token = sc.getNextToken();
	}
  }
	
}
