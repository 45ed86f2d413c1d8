/*
 * Parses one GHA file into sheets through a DSheetBuilder, which is given the browser, both names
 * and the file's modification time. The constructor opens the reader, and it is read once, so each
 * instance serves either execute or run. Execute runs on the caller's thread and fails on
 * undefined content. Run parses on its own thread and only logs a parse stop. Both end by flushing
 * the browser.
 */
package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DUndefRect;
import dortavan.util.DMsg;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class GHASheetGenerator extends Thread {

  InputStreamReader isr;
  Browser browser;
  String pName;
  String iName;
  long timeStamp;

  /**
   * Create a new GHASheetGenerator object reading the given file.
   *
   * @param file
   *            GHA file to be parsed.
   */
  public GHASheetGenerator(File file, Browser browser,
  String pName, String iName)
  throws IOException {
    super();
    isr = new FileReader(file);
    this.browser = browser;
    this.pName = pName;
    this.iName = iName;
    this.timeStamp = file.lastModified();
  }

  /**
   * Parses the file and throws if undefined contents were found.
   */
  public void execute()
  throws ParseStopException{
    // Clears the shared undefined-content list so the count below covers only this parse.
    DUndefRect.initUndefs();
    try{
      DortavanParser parser = new DortavanParser();
      parser.parse(isr, new DSheetBuilder(browser, pName, iName, timeStamp));
      isr.close();
    } catch (IOException e) {
      System.err.println(e.toString());
    }
    // Runs after an IOException too, but a ParseStopException from parse skips it and leaves
    // execute.
    browser.flush(this);
    Vector undefs = DUndefRect.getUndefs();
    if(undefs.size() != 0){
      DMsg.info(true, undefs.size() + " errors.");
      for(int i = 0; i < undefs.size(); i++){
        DMsg.info(true, "Error " + (i + 1) + ": related contents.");
        DMsg.info(true, ((DUndefRect)undefs.elementAt(i)).getSkippedTokenInfo());
      }
      throw new ParseStopException("Not Class Is Here!!", "");
    }
  }

  public void run() {
    try {
      DortavanParser parser = new DortavanParser();
      parser.parse(isr, new DSheetBuilder(browser, pName, iName, timeStamp));
      isr.close();
    } catch (ParseStopException e) {
      DMsg.warn(true, "SheetGenerator stopped parsing in " + e
         + ":" + e.getDirective());
    } catch (IOException e) {
      System.err.println(e.toString());
    }
    browser.flush(this);
  }
};
