package dortavan.bridge;

import dortavan.beans.DSheet;

import java.io.InputStreamReader;

/**
 * Parses a whole GHA file: a list of "(" CLASSNAME ... ")" entities.
 */
public class DortavanParser {

  private DSheet sheet;

  public DortavanParser() {
  }

  public void parse(InputStreamReader isr, Builder builder) throws ParseStopException {
    DortavanBufferedScanner scanner = new DortavanBufferedScanner(isr);
    String token;
    String name = null;
    try {
      while((token = scanner.getNextToken()) != null) {
        if(!token.equals("(")) {
          throw new ParseStopException("DortavanParser", token);
        }
        name = scanner.getNextToken();
        DClassEntity entity = new DClassEntity(null, name, scanner, builder);
        entity.parse();
        if(sheet == null && entity.getTarget() instanceof DSheet) {
          sheet = (DSheet)entity.getTarget();
        }
      }
    } catch(NullPointerException e) {
      // a token was read past the end of the file
      if(!scanner.eof) throw e;
      throw new ParseStopException("DortavanParser: unexpected end of file", name);
    }
  }

  /**
   * Returns the sheet built, or null.
   */
  public DSheet getSheet() {
    return sheet;
  }
}
