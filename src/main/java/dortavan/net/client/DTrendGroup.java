package dortavan.net.client;

import dortavan.util.DResourceBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;

/*
 * class that represents a trend group.<BR>
 * The group holds multiple DTrendDataElements(axes) and its display settings.<BR>
 */
public class DTrendGroup implements Serializable {

  private String groupName;
  private int period;
  private double displayScale;
  private double visiblePeriod;
  private int updateType;
  private DTrendDataElement trend[] ;
  private boolean hasNames;
  private int maxElementNumber = 16;
  
  //モードが GRID_SCROL3 or 4 のときに使用
  public static double[] displayScaleValues =  {100, 200, 300, 600 };

  //モードが GRID_SCROL1,2,5,6 のときに使用
  public static double[] visiblePeriodValues =  {12.5, 25, 50, 100, 200, 300, 600 };

  /**
   * The index matches updateType, EACH_SCROLL through GRID_SCROLL6 (0 to 6).
   */
  public static final String
  updateTypeNames[] = {
    DResourceBundle.handleGetString("trendFulltimeUpdate"),  // 全面更新
    DResourceBundle.handleGetString("trendFixEndpointUpdate1"),  // 固定端上下半分1
    DResourceBundle.handleGetString("trendFixEndpointUpdate2"),  // 固定端上下半分2
    DResourceBundle.handleGetString("trendFixEndpointUpdate3"),  // 固定端上下半分3
    DResourceBundle.handleGetString("trendFixEndpointUpdate4"),  // 固定端上下半分4
    DResourceBundle.handleGetString("trendFixEndpointUpdate5"),  // 固定端左右半分1
    DResourceBundle.handleGetString("trendFixEndpointUpdate6")   // 固定端左右半分2
  };
  
  public static final int EACH_SCROLL = 0;
  public static final int GRID_SCROLL1 = 1;
  public static final int GRID_SCROLL2 = 2;
  public static final int GRID_SCROLL3 = 3;
  public static final int GRID_SCROLL4 = 4;
  public static final int GRID_SCROLL5 = 5;
  public static final int GRID_SCROLL6 = 6;
  
  public DTrendGroup() {
    groupName = " ";
    period = 5;  // 5sec
    displayScale = 100;  // 100sec
    visiblePeriod = 100;  // 100sec
    updateType = EACH_SCROLL;  // 表示範囲毎更新 / モード0
    trend =  null;
    hasNames = false;
  }
  
  /*
   * This method sets the value of this class to "hasNames".
   */
  public void setHasNames(boolean b) {
    hasNames = b;
  }
  
  /*
   * This method gets the value of "hasNames" from this class.
   * True means that the instance has the name as a property.
   * And false, coversely.
   */
  public boolean isHasNames() {
    return hasNames;
  }
  
  /*
   * This method generates this object from the property line.
   * @param property a "GROUP,..." property line
   */
  public DTrendGroup(String property) {
    this();
    java.io.StringReader reader = new java.io.StringReader(property);
    java.io.StreamTokenizer tkn = new java.io.StreamTokenizer(reader);
    // Commas are treated as whitespace, so empty fields collapse and the following values shift
    // left; StreamTokenizer also treats '/' as a comment start by default, which is harmless only
    // because toString always quotes the name.
    tkn.whitespaceChars(',', ',');
    // StreamTokenizer undoes backslash escapes inside quotes, which matches makeEscapedString, so
    // a name written by toString reads back unchanged.
    tkn.quoteChar('"');
    try {
      int type = tkn.nextToken();
      if (type == java.io.StreamTokenizer.TT_WORD ||
          type == '"') {
        // A first token other than GROUP leaves every default in place and prints nothing.
        if (tkn.sval.equals("GROUP")) {
          type = tkn.nextToken();
          if (type == java.io.StreamTokenizer.TT_WORD ||
              type == '"') {
            groupName = tkn.sval;
          }
          // Each field that is missing or not numeric keeps its default from this(), but its token
          // is still consumed, so later fields are read from the next tokens.
          if (tkn.nextToken() == java.io.StreamTokenizer.TT_NUMBER) {
            // The value is truncated toward zero, so 2.9 becomes 2.
            period = (int)tkn.nval;
          }
          if (tkn.nextToken() == java.io.StreamTokenizer.TT_NUMBER) {
            displayScale = (double)tkn.nval;
          }
          if (tkn.nextToken() == java.io.StreamTokenizer.TT_NUMBER) {
            visiblePeriod = (double)tkn.nval;
          }
          if (tkn.nextToken() == java.io.StreamTokenizer.TT_NUMBER) {
            updateType = (int)tkn.nval;
          }
        }
      } else {
        System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+property);
      }
    } catch (java.io.IOException e) {
      e.printStackTrace();
      System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+property);
    }
  }
  
  /*
   * This method sets this objects name.
   * 
   * @param name this set for groupName
   */
  public void setGroupName(String name) {
    groupName = name;
  }
  
  /*
   * This method gets the groupName of this object
   */
  public String getGroupName() {
    return groupName;
  }
  
  /*
   * This method sets the period  of this object.
   * @param  per This is the value of period, unit of sec
   */
  public void setPeriod(int per) {
    period = per;
  }
  
  /*
   * This method gets the "period" value of this object.
   * @return the period, unit of sec.
   */
  public int getPeriod() {
    return period;
  }
  
  /*
   * This method sets the display scale value.
   * @param dscl display scale unit sec
   */
  public void setDisplayScale(double dscl) {
    displayScale = dscl;
  }
  
  /*
   * This method gets the display scale value.
   * @return this objects display scale value, sec
   */
  public double getDisplayScale() {
    return displayScale;
  }
  
  /*
   * This method sets the "visible period" value.
   * @param vPeriod It'll be set for the value of visiblePeriod
   */
  public void setVisiblePeriod(double vPeriod) {
    visiblePeriod = vPeriod;
  }
  
  /*
   * This method gets the visible period value.
   * @return This obect's visible period. unit sec.
   */
  public double getVisiblePeriod() {
    return visiblePeriod;
  }
  
  /*
   * This method sets this object's update type.
   * @param  utype The update type (EACH_SCROLL or GRID_SCROLL1..6).
   */
  public void setUpdateType(int utype) {
    updateType = utype;
  }
  
  /*
   * This method gets the update type of this object.
   */
  public int getUpdateType() {
    return updateType;
  }
  
  /*
   * This method sets the DTrendDataElement array, the axes of this object.
   * 
   * @param tdElements The DTrendElement's array's pointer.
   */
  public void setDTrendDataElement(DTrendDataElement tdElements[]) {
    trend = tdElements;
  }
  
  /*
   * This method gets the pointer of the array of the axes.
   * 
   * @return The pointer.
   */
  public DTrendDataElement[] getDTrendDataElement() {
    return trend;
  }
  
  /**
   * Only the next parse or fillElementsForced uses the new size; the current array is left as it
   * is.
   */
  public void setMaxElementNumber(int num){
    this.maxElementNumber = num;
  }

  public int getMaxElementNumber(){
    return this.maxElementNumber ;
  }
  /*
   * This method writes the object sates as a property. The format is;
   *   "GROUP,...."
   */
  public String toString() {
    StringBuffer sBuf = new StringBuffer("GROUP,");
    String CRLF = System.getProperty("line.separator");

    // This also writes the single space back into groupName, so calling toString changes the
    // object.
    if (groupName == null  ||  groupName.equals("")) {
      groupName = " ";
    }
    // hasNames and maxElementNumber are not written, and the constructor does not read them, so
    // they must be set again after a round trip.
    sBuf.append(makeQuotedString(groupName)
        ).append(","
        ).append(period
        ).append(","
        ).append(displayScale
        ).append(","
        ).append(visiblePeriod
        ).append(","
        ).append(updateType
        ).append(CRLF);
    
    /*
     * elements
     */
    if (trend != null) {
      for(int i = 0; i < trend.length; i++) {
        // Empty slots are skipped; each element carries its own number, so its position is
        // restored on parse.
        if (trend[i] != null) {
          sBuf.append(trend[i].toString());
        }
      }
    }
    return sBuf.toString();
  }
  
  /*
   * This method surrounds the String with the quote char.
   * Also the method escapes the quote char.
   * 
   * @param str The target String instance.
   * @return String The result String.
   */
  static String makeQuotedString(String str) {
    StringBuffer sBuf = new StringBuffer(str.length());

    sBuf.append('"');
    sBuf.append(makeEscapedString(str));
    sBuf.append('"');

    return sBuf.toString();
  }
  
  /*
   * This method escapes the quote char and "\"s.
   * 
   * @param str The target String instance.
   * @return String The modified String instance.
   */
  static String makeEscapedString(String str) {
    StringBuffer sBuf = new StringBuffer(str.length());

    int length = str.length();
    for (int i = 0; i < length; i++) {
      char c = str.charAt(i);
      // For example, a"b\ becomes a\"b\\.
      if (c == '"' || c == '\\') {
        sBuf.append('\\');
      }
      sBuf.append(c);
    }

    return sBuf.toString();
  }
  
  /*
   * This method reads the "ELEMENT" lines following the group definition
   * and creates the DTrendDataElement objects from them.
   * 
   * @param reader The BufferedReader instance. The reader
   * must be set for the section in the group definition area.
   * @return String The first unparsed line, or null.
   * @throws IOException if reading fails.
   */
  public String parse(BufferedReader reader)
    throws IOException, ArrayIndexOutOfBoundsException  {

    String line = reader.readLine();

    /*
     * allocate trend data element 
     */
    trend = new DTrendDataElement[maxElementNumber];
  
    // An empty line or end of input ends the group; the first line that is not an ELEMENT (such as
    // the next GROUP) is returned, so the caller can go on from it without reading it again.
    while (line != null  &&  !line.equals("")) {
      java.util.StringTokenizer tkn =
      new java.util.StringTokenizer(line, ",");
      String name = tkn.nextToken();  // takes a element's name.
  
      if (name.equals("ELEMENT")) {
        DTrendDataElement element = new DTrendDataElement(line);
        
        // Element numbers are 1-based, so number N goes to slot N-1; numbers above
        // maxElementNumber are dropped, a number below 1 throws the declared
        // ArrayIndexOutOfBoundsException, and a repeated number replaces the earlier element.
        if(element.getNumber() <= maxElementNumber){
          trend[element.getNumber() -1] = element;
        }
        line = reader.readLine();
      } else {
        break;  // goes out of this loop at the other group's "GROUP"
      }
    }
    return line;
  }
  
  /*
   * This method allocates an empty element array.
   */
  public void fillElementsForced() {
    // Every slot starts out null, and any existing elements are dropped.
    trend = new DTrendDataElement[maxElementNumber];
  }
  
  /*
   * This method dumps the object status
   */
  public void dump() {
    StringBuffer sBuf = new StringBuffer("GROUP,");
    System.getProperty("line.separator");

    if (groupName == null  ||  groupName.equals("")) {
      groupName = " ";
    }
    // The name is not quoted here, and hasNames is added, so this output does not match the
    // property format.
    sBuf.append(groupName
          ).append(","
          ).append(period
          ).append(","
          ).append(displayScale
          ).append(","
          ).append(visiblePeriod
          ).append(","
          ).append(updateType
          ).append(","
          ).append(hasNames);
    System.out.println(sBuf.toString());

    if (trend != null) {
      for(int i = 0; i < trend.length; i++) {
        if (trend[i] != null) {
          trend[i].dump();
        }
      }
    }
  }
}
