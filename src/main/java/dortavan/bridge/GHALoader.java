/*
 * Runs one parse on its own thread: the reader is parsed with a DComponentBuilder tied to the
 * viewer, and any resulting sheet is then shown in that viewer.
 */
package dortavan.bridge;

import dortavan.beans.DSheet;
import dortavan.beans.Viewer;
import dortavan.util.DMsg;

import java.io.IOException;
import java.io.InputStreamReader;

public class GHALoader extends Thread {

  private InputStreamReader isr;
  private Viewer view;

  public GHALoader(InputStreamReader isr, Viewer view) {
    super();
    this.isr = isr;
    this.view = view;
};

  /*
   * Parses the input and shows the resulting sheet in the viewer.
   */
   public void run() {
     try {
       DortavanParser parser = new DortavanParser();
       parser.parse(isr, new DComponentBuilder(view));
       DSheet sheet = parser.getSheet();
       // A null sheet leaves the viewer unchanged.
       if(sheet != null) view.setViewPort(sheet, 0);
       // Reached only when the parse throws no exception.
       isr.close();
     } catch (ParseStopException e) {
       DMsg.warn(true, "[GHALoader:Parse Error]" + e.getMessage()
	    + ":" + e.getDirective());
     } catch (IOException e) {
       System.err.println(e.toString());
     }
   }
};
