/*
 * Stands in for a view whose token the parser did not recognize. It draws a gray box with a black
 * rim and a "U" plus system-id label. As a Parsable it consumes the rest of that token's
 * parenthesized group and records every skipped token as indented text in sb. Instances built with
 * a token are gathered in a static list that initUndefs empties.
 */
package dortavan.beans;

import dortavan.bridge.Builder;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;
import dortavan.graphics.DortavanGraphics;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class DUndefRect extends DComponent implements Parsable {
    private static int undefStep = 10;
    private static Color undefBackgroundColor = Color.gray;
    private static Color undefLineColor = Color.black;
    public static final String undefString = "Undef View";
    private String unknownToken = null;
    /**
     * Shared by all instances, but only the one-argument constructor adds to it, so a DUndefRect
     * made without a token is never listed.
     */
    private static Vector instances = new Vector();
    /**
     * Holds the skipped-token text, and indent holds the current nesting depth used to tab-indent
     * each nested opening parenthesis.
     */
    private StringBuffer sb;
    private int indent;

    public static Vector getUndefs() { return instances; }
    public static void initUndefs() { instances.removeAllElements(); }

    public DUndefRect () {
      undefStep += undefStep;
      initSkippedTokenInfo();
    }

    public DUndefRect (String unknownToken) {
        undefStep += undefStep;
        this.unknownToken = unknownToken;
        // Must run after unknownToken is assigned, because the opening text is built from it.
        initSkippedTokenInfo();
        instances.addElement(this);
    }

    public void setStackEntity(DStackEntity x) {}

    public String getInstanceDescription() { return undefString; }

    public void draw (DortavanGraphics g) {
        Rectangle drawBounds = getInnerBounds();
        g.getGraphics().setColor(undefBackgroundColor);
        g.getGraphics().fillRect(drawBounds.x, drawBounds.y,
				 drawBounds.width, drawBounds.height);
        paintRim(g.getGraphics());
    }

    public Rectangle getInnerBounds () { return getOriginalBounds(); }

    protected void paintRim (Graphics g) {
        Rectangle bounds = getOriginalBounds();
        g.setColor(undefLineColor);
        g.drawString("U"+Integer.toString(this.getSystemId()), 5, 20);
        g.drawRect(0, 0, bounds.width - 1, bounds.height - 1);
    }

    // imprementation for Parsable
    public void parse ( DortavanScanner scanner, Builder builder) 
	throws ParseStopException {
      // A ")" token means the group is already closed, so there is nothing left to skip.
      if (unknownToken != null && unknownToken.equals(")")) return;
      String t = scanner.getNextToken();
      addSkippedToken(t);
      // With token "X" and input "a ( b ) )", the text becomes "(X  a", then a new line, a tab and
      // "( b))", and indent ends at -1.
      while (!t.equals(")")) {
        // Each nested "(" is consumed by a recursive call up to its own ")", so this loop stops
        // only at the parenthesis that closes this level.
        if (t.equals("(")) parse(scanner, builder);
        t = scanner.getNextToken();
        addSkippedToken(t);
      }
    }

    private void initSkippedTokenInfo() {
      sb = new StringBuffer();
      indent = 0;
      if (unknownToken != null) {
        sb.append("("+unknownToken+" ");
      } else {
        sb.append("(" + undefString);
      }
    }

    private void addSkippedToken(String t) {
      if ("(".equals(t)) {
        indent++;
        sb.append("\n");
        for (int i = 0; i < indent; i++) sb.append("\t");
        sb.append(t);
      } else if (")".equals(t)) {
        sb.append(t);
        indent--;
      } else {
        sb.append(" "+t);
      }
    }

    public String getSkippedTokenInfo() {
      return new String(sb);
    }

    public static void main(String argv[]) {
      System.out.println("Hello");
    }

}
