package dortavan.beans;

import java.awt.Font;
import java.awt.Rectangle;

public interface InputField {
  char NUL = '\u0000';
  int ANY_CHAR = 1;
  int REAL_CHAR = 6;
  int INT_CHAR = 7;

  InputFieldPeer PEER = new InputFieldPeer();

  int getBorderWidth();
  int getMarginWidth();
  int getMarginHeight();
  int getWritable();
  int getHighlight();
  int getId();
  int getLeft();
  int getRight();
  int getUp();
  int getDown();
  int getNext();
  void setActivated(boolean b);

  char getEchoChar();
  String getStringValue();

  void setValue(Object o);
  void redraw();

  Rectangle getDrawingBounds();
  Font getFont();
}
