/*
 * Loads a table that maps integer property values to replacement strings for each class, and
 * answers lookups against it. setUndefTable fills the shared static table from a text file,
 * grouping PROPERTY lines under the preceding CLASS line. convertUndef looks up the object's
 * simple class name and the property name and returns the stored value for a matching key, falling
 * back to the decimal text of the number. setUndefTable must run first, or every lookup falls
 * back.
 */
package dortavan.bridge;

import dortavan.applet.DortavanApplet;
import dortavan.beans.Dortavan;
import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.DResourceBundle;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class defines the property convert table with undef.
 */
public class PropertyConverter {

  // Definitions
  public static final String UNDEF_CONVERT_FILE = "UndefConvertTable.txt";

  // Variables
  protected static Hashtable undefTable;

  /**
   * Read the Convert Table from the entry file.
   */
  public static void setUndefTable() {
    DMsg.info(Debug.property,"[INFO] Read "
             + UNDEF_CONVERT_FILE + " <START>");
    // Replaced with a fresh table on every call, so a failed or partial read keeps only what was
    // registered before the failure.
    undefTable = new Hashtable(50);

    try {
      InputStream is = null;
      // Inside a running applet the file comes from the applet's code base URL; otherwise it is
      // opened relative to the working directory.
      if(DortavanApplet.THIS != null){
        is = (new URL(DortavanApplet.THIS.getCodeBase().toString()
          +UNDEF_CONVERT_FILE)).openStream();
      }else{
        is = new FileInputStream(UNDEF_CONVERT_FILE);
      }
      // The encoding name comes from the resource bundle key configFileEncoding; an unknown name
      // raises UnsupportedEncodingException, caught below.
      InputStreamReader isr = new InputStreamReader(is,
             DResourceBundle.handleGetString("configFileEncoding"));
      BufferedReader br = new BufferedReader(isr);
      // Null until the first CLASS line, so PROPERTY lines before it collect in propVec but are
      // dropped by addUndefTable.
      String bkey = null;
      String line;
      Vector propVec = new Vector();

      DMsg.info(Debug.property,"[INFO] " + UNDEF_CONVERT_FILE + " reading...");
      while((line=br.readLine()) != null) {
        if(line.equals("") || line.startsWith("#")){ continue; }
        // Colon, parentheses and comma all split tokens, so "PROPERTY:lineWidth(-1,none)" gives
        // PROPERTY, lineWidth, -1 and none, and "CLASS:DStringButton" gives CLASS and
        // DStringButton.
        StringTokenizer st = new StringTokenizer(line, ":(,)");
        String key = st.nextToken();
        if(key.equals("CLASS")){
          // ClassTable の登録
          addUndefTable(bkey, propVec);
          // 次のクラスのセット
          bkey = st.nextToken();
          propVec = new Vector();
        } else if(key.equals("PROPERTY")) {
          if(propVec != null) {
            // PropertyTable の追加
            String pn = st.nextToken();
            String pk = st.nextToken();
            String pv = st.nextToken();
            propVec.addElement(new ConvertTable(pn, pk, pv));
          }
        }
      }
      // 最後のクラスの登録
      addUndefTable(bkey, propVec);
      is.close();
      isr.close();
      br.close();
    } catch (FileNotFoundException e) {
      DMsg.warn(Debug.property,"[WARN] "
               + UNDEF_CONVERT_FILE + " Not Found.");
    } catch (UnsupportedEncodingException e) {
      DMsg.warn(Debug.property,"[WARN] "
                + UNDEF_CONVERT_FILE + " Unsupported Encoding.");
    } catch (IOException e) {
      DMsg.warn(Debug.property,"[WARN] Read "
                + UNDEF_CONVERT_FILE + " IOException occurred.");
    } catch (Exception e) {
      // Other failures stop the read, such as a PROPERTY line with fewer than three fields
      // throwing NoSuchElementException. Classes registered before that line stay in the table.
      System.out.println("Illegal format (Undef Convert Table).");
    }
    if(Debug.property) {
      dump();
    }
    DMsg.info(Debug.property,"[INFO] Read "
             + UNDEF_CONVERT_FILE + " <END>");

  }

  /**
   * Add the ClassTable to UndefTable.
   */
  private static void addUndefTable(Object bk, Vector pv) {
    // A class with no PROPERTY lines is not stored; a repeated class name replaces the earlier
    // entry.
    if(bk != null) {
      if(pv.size() > 0) {
        undefTable.put(bk, pv);
      }
    }
  }

  /**
   * @param o Object to be converted.
   * @param pn property name
   * @param pv property value by string
   * @return converted value
   */
  public static String convertUndef(Object o, String pn, String pv) {
    // The string form converts to int through Dortavan.coerce and then takes the int path.
    int piv = ((Integer)Dortavan.coerce(pv, int.class)).intValue();
    return convertUndef(o, pn, piv);
  }

  /**
   * @param o Object to be converted.
   * @param pn property name
   * @param piv property value by int
   * @return converted value
   */
  public static String convertUndef(Object o, String pn, int piv) {
    String className = o.getClass().getName();
    // Keeps the part after the last dot, e.g. dortavan.beans.DStringButton becomes DStringButton;
    // a name without a dot is kept whole, since lastIndexOf gives -1.
    className = className.substring(
                className.lastIndexOf('.') + 1, className.length());
    if(Debug.property) {
      System.out.print("[INFO] convertUndef (class:" + className
           + ", property:" + pn + ", value:" + piv + ")" + " -> ");
    }

    String result = null;
    if(undefTable != null) {
      Vector pv = (Vector)undefTable.get(className);
      if(pv != null) {
        int size = pv.size();
        try {
          // Linear scan in file order; the first entry with the same property name and a key equal
          // to piv wins.
          for(int i = 0; i < size; i++) {
            ConvertTable pt = (ConvertTable)pv.elementAt(i);
            if(pn.equals(pt.name) &&
            piv == Integer.parseInt(pt.key)) {
              if(Debug.property) {
                System.out.println(pt.value);
              }
              return(pt.value);
            }
          } //for
        } catch (Exception e) {
          // A key that is not an integer throws NumberFormatException, which ends the scan here so
          // the number is returned unchanged.
          DMsg.warn(Debug.property,"Illegal format (Undef Convert Table).");
        }
      }
    } else {
      DMsg.warn(Debug.property,"UndefTable has not set.");
    }
    if(Debug.property) {
      System.out.println(piv);
    }
    // Fallback when no table, class or entry matches: -1 becomes "-1".
    result = Integer.toString(piv);
    return(result);
  }

  /**
   * Print the UndefConvertTable.
   */
  public static void dump() {
    if(undefTable == null) { return; }
    Enumeration e = undefTable.keys();
    while(e.hasMoreElements()) {
      Object bk = e.nextElement();
      System.out.println("CLASS:" + bk.toString());
      Vector pv = (Vector)undefTable.get(bk);
      int size = pv.size();
      for(int i = 0; i < size; i++) {
        ConvertTable pt = (ConvertTable)pv.elementAt(i);
        System.out.println("PROPERTY:" + pt.name
                 + "(" + pt.key + "," + pt.value + ")");
      }
    }
  }

  /**
   * For test.
   */
  public static void main(String[] args) {
    if(args.length > 0) {
      try {
        // configFileEncoding はプロジェクトのリソースバンドルから読む
        DortavanEnv.initialize(args[0]);
      } catch (Exception e) {
        System.out.println(e);
      }
    }
    PropertyConverter.setUndefTable();
    PropertyConverter.dump();
    String result = PropertyConverter.convertUndef(
       new dortavan.beans.DStringButton(), "lineWidth", "-1");
    System.out.println("dortavan.beans.DStringButton$lineWidth=-1 -> " + result);
    System.exit(0);
  }
}
