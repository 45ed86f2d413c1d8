/*
 * Turns a character stream of GHA input into string tokens: the reader constructor configures a
 * StreamTokenizer subclass, and each getNextToken call pulls tokens from it until one can be
 * returned. Parentheses come back as "(" and ")", words and quoted strings as their text, while
 * line ends, comments and lone slashes are consumed; null marks end of input or a read error.
 */
package dortavan.bridge;

import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;

/**
 * Splits GHA input into tokens using DortavanGHATokenizer.
 */
public class DortavanScanner{

  /**
   * Set only by the reader constructor; getNextToken needs it.
   */
  StreamTokenizer st;

  public DortavanScanner(){
  }

  public DortavanScanner(InputStreamReader isr){
    st = new DortavanGHATokenizer(isr);
    st.resetSyntax();
    // Control characters, space and '!' separate tokens, so "(foo -1)" yields "(", "foo", "-1",
    // ")".
    st.whitespaceChars(0,0x21);
    st.quoteChar('\"');
    st.wordChars(0x23, 0x27);
    st.wordChars(0x2b, 0x2e);
    st.ordinaryChar(0x2f);
    st.wordChars(0x30, 0x7e);
    st.ordinaryChar(0x28);
    st.ordinaryChar(0x29);
    st.slashSlashComments(true);
    st.slashStarComments(true);
    st.eolIsSignificant(true);
  }

  public String getNextToken(){
    try{
      String tk = null;
      int t = 0;
      StringBuffer sb = null;
      boolean gToken = false;
      while((t = st.nextToken()) != StreamTokenizer.TT_EOF){
        // Line ends are reported because eolIsSignificant is set, but they are skipped here so
        // callers never see them.
        if(t == StreamTokenizer.TT_EOL){
          continue;
        }
        switch(t){
          case '(':
            if(Debug.token)
              DMsg.info(true,"Next token is (");
            if(gToken){
              sb.append('(');
            }else{
              tk = new String("(");
              return tk;
            }
            break;
          case ')':
            if(Debug.token)
              DMsg.info(true,"Next token is )");
            if(gToken){
              sb.append(')');
            }else{
              tk = new String(")");
              return tk;
            }
            break;
          case '/':
            if(Debug.token)
              DMsg.info(true,"Next token is /");
            if(gToken){
              sb.append('/');
            }
            break;
          // Word tokens and quoted strings both land here; for a quote the token type is '"' and
          // sval holds the text without the quotes.
          default:
            tk = st.sval;
            if(Debug.token)
              DMsg.info(true,"Next token is " + tk);
            if(gToken){
              sb.append(tk);
            }else{
              return tk;
            }
        }
      }
      return null;
    }catch(IOException ioe){
      if(Debug.token)
        DMsg.fatal(true, "File input error");
      return null;
    }
  }

}
