package dortavan.bridge;

import java.io.InputStreamReader;
import java.util.Vector;

/**
 * DortavanScanner which can read ahead: tokens returned after mark()
 * are returned again after reset().
 */
public class DortavanBufferedScanner extends DortavanScanner {

  private Vector marked;
  private Vector replay = new Vector();
  boolean eof;

  public DortavanBufferedScanner(InputStreamReader isr) {
    super(isr);
  }

  public String getNextToken() {
    String token;
    if(replay.size() > 0){
      token = (String)replay.elementAt(0);
      replay.removeElementAt(0);
    }else{
      token = super.getNextToken();
      eof = (token == null);
    }
    if(marked != null){
      marked.addElement(token);
    }
    return token;
  }

  /**
   * Starts recording the tokens returned.
   */
  public void mark() {
    marked = new Vector();
  }

  /**
   * Returns the tokens recorded since mark() again before reading on.
   */
  public void reset() {
    if(marked == null) return;
    for(int i = marked.size() - 1; i >= 0; i--){
      replay.insertElementAt(marked.elementAt(i), 0);
    }
    marked = null;
  }
}
