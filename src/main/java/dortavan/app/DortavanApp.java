/*
 * Opens a named sheet class in a DSimpleViewer inside an AWT frame, talks to a server through
 * DGNPCommunicator, and saves the painted sheet as a PNG to a caller-supplied stream or as a GIF
 * to a file named after the sheet. The expected call order is: construct, setHost/setPort, init
 * (builds the communicator and starts it), then openSheet. Session callbacks keep the
 * server-status flags current, and sheetOpened arms a one-shot timeout. sheetPainted reads those
 * flags, the redraw flag and the timeout flag to decide when to encode, and registered
 * DortavanAppListeners receive the output name or "ERROR".
 */
package dortavan.app;

import com.keypoint.PngEncoder;

import dortavan.beans.DLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheet;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSheetListener;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.Viewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.SessionStatusListener;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.GIFEncoder;
import dortavan.util.ImageUtil;
import dortavan.util.Timer;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

/**
 * Application that opens a sheet in a DSimpleViewer and encodes it
 * as a PNG (or GIF) image.
 *
 * openSheet(sheetName, stream) opens a new sheet; once it has been painted
 * the encoded image is written to the stream.
 **/

public class DortavanApp extends Frame
  implements DPropertyChangeListener, DSheetListener,  SessionStatusListener {
  public static final int default_port = 3001;

  /**
   * Passed as the logging flag to the DMsg.info calls in the session callbacks, sheetPainted and
   * outputPNG.
   */
  public static boolean useLog = false;

  protected DSimpleViewer sviewer;
  protected DGNPCommunicator comm;
  protected DServiceAgent serviceAgent;
  protected String sheetName;
  protected String hostname;
  protected int port;

  protected int flushInterval = 0;
  /**
   * Target of the PNG bytes. outputPNG closes it after writing, so every openSheet call needs a
   * fresh stream; the GIF path does not use it.
   */
  protected OutputStream outfile;
  /**
   * Becomes true once output was written or opening failed. sheetPainted returns at once while it
   * is true, so one opened sheet is encoded at most once.
   */
  protected boolean encoded = false;
  protected boolean error = false;

  public boolean isEncoded(){ return encoded; }
  public boolean isError() { return error; }
  public Viewer getViewer() { return sviewer; }

  protected DSheet currentSheet;

  /**
   * Status flags written by the SessionStatusListener callbacks; sheetPainted reads hello, dservUp
   * and rtUp.
   */
  protected boolean hello = false;
  protected boolean dservUp = false;
  protected boolean rtUp = false;
  protected boolean trUp = false;

  /**
   * 10 * 1000 = 10000 ms before TimeOutCaster fires.
   */
  private int TIMEOUT = 10*1000;//milisec
  protected Timer timer = null;
  /**
   * Set by the timeout; it makes the next sheetPainted encode whatever the server status is.
   */
  protected boolean errorRedraw = false;
  protected TimeOutCaster toCaster = new TimeOutCaster();

  public DortavanApp() {}

  public DortavanApp(String projectname)
    throws ClassNotFoundException, IllegalAccessException,
           InstantiationException {
    this(projectname, null);
  }

  public DortavanApp(String projectname, String resourcedir)
    throws ClassNotFoundException, IllegalAccessException,
           InstantiationException {
    this(projectname, resourcedir, null);
  }

  public DortavanApp(String projectname, String resourcedir,
                           String modeloption)
    throws ClassNotFoundException, IllegalAccessException,
           InstantiationException {

    // If projectname is null,
    // you have to initialize virtual class loader
    // using DortavanEnv.initialize() by yourself
    if (projectname != null){
      // A null projectname skips environment setup, leaving DortavanEnv.initialize to the caller.
      if (resourcedir != null) {
        DortavanEnv.initialize(projectname, resourcedir);
      } else {
        DortavanEnv.initialize(projectname);
      }
    }

    /* Create ImageCreater. */
    ImageCreater cr = new ImageCreater(modeloption);
    ImageUtil.setImageCreater(cr);

    sviewer = new DSimpleViewer();
    sviewer.addDPropertyChangeListener(this);

    // Closing the window closes the sheet, stops the communicator and ends the JVM.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          stop();
          setVisible(false);
          System.exit(0);
        }
    });

  }

  /**
   * initHandlers reads hostname and port, so setHost and setPort must be called first. stop() uses
   * comm, which only exists after this runs.
   */
  public void init() {
    // ビューアの大きさはシートが決める (BorderLayout だと大きさを決めないフレームに縮められる)
    Panel p = new Panel(null);
    p.setForeground(Color.black);
    p.setBackground(Color.lightGray);
    p.add(sviewer, BorderLayout.CENTER);
    p.setVisible(true);

    add(p);

    initHandlers();

    // start communication
    comm.start();
  }

  public void start(){
  }

  public void stop() {
     DMsg.info(Debug.session, "DortavanApp.stop() will try to stop Session");
     sviewer.closeSheet();

    DMsg.info(Debug.session, "DortavanApp.stop() will try to stop HGProtocolHandler");
     comm.stop();
  }

  public void destroy(){
  }

  /**
   * Properties values are strings, so the port is converted. An unset port is passed as "0".
   */
  protected void initHandlers(){
    // ハンドラー初期化
    Properties prop = new Properties();
    prop.put("server-hostname", hostname);
    prop.put("server-port", Integer.toString(port));

    comm = new DGNPCommunicator(prop);

    // Registers this frame so the notify* methods below receive session status changes.
    comm.getAdminAgent().addSessionStatusListener(this);
    serviceAgent = new DServiceAgent(comm);
    sviewer.setServiceAgent(serviceAgent);
  }

  /**
   * Clearing dservUp lets sheetPainted encode on a paint that was not a widget redraw.
   */
  public void notifyProtocolError() {
     this.dservUp = false;

     DMsg.info(useLog, "notifyProtocolError()");
  }

  /**
   * A Hello sets all four flags at once, before any per-server up/down notice.
   */
  public void notifyHelloAccepted() {
     // assume all servers are up once Hello is accepted
     this.hello = true;
     this.dservUp = true;
     this.rtUp = true;
     this.trUp = true;

     DMsg.info(useLog, "notifyHelloAccepted()");
  }

  public void notifyReconnected() {
     this.dservUp = true;
     DMsg.info(useLog, "notifyReconnected()");
  }

  public void notifyApplicationServerChange(int id) {
     DMsg.info(useLog, "notifyApplicationServerChange():"+id);
  }

  public  void notifyApplicationServerDown(int id) {
     // Id 519 clears trUp and id 513 clears rtUp; any other id is only logged.
     if (id == 519) {
        this.trUp = false;
     } else if (id == 513) {
        this.rtUp = false;
     }

     DMsg.info(useLog, "notifyApplicationServerDown():"+id);
  }

  /**
   * Mirrors notifyApplicationServerDown: 519 sets trUp, 513 sets rtUp.
   */
  public void notifyApplicationServerUp(int id){
     if (id == 519) {
        this.trUp = true;
     } else if (id == 513) {
        this.rtUp = true;
     }

     DMsg.info(useLog, "notifyApplicationServerUp():"+id);
  }

  public void notifyStructureChange(int id){
     DMsg.info(useLog, "notifyStructureChange():"+id);
  }

  public void notifyAdminMsg(int id, String msg){
     DMsg.info(useLog, "notifyAdminMsg():"+id+","+msg);
  }

  public void notifyUpdateSent(){
     DMsg.info(useLog, "notifyUpdateSent()");
  }

  public void notifyInstallDataSent(){
     DMsg.info(useLog, "notifyInstallDataSent()");
  }

  public void setHost(String name) {
    hostname = name;
  }

  public void setPort(int p) {
    port = p;
  }

  public void setFlushInterval(int millisec) {
    flushInterval = millisec;
  }

  /**
   * Open sviewer specified sheetName.<BR>
   * outfile must be set before open sheet.
   *
   * @param sheetName  Sheet name
   * @param outfile  OutputStream which is wrote into the converted file
   */
  public void openSheet(String sheetName, OutputStream outfile) {
     // Both flags are reset, so a result from the previous sheet does not block the new one.
     encoded = false;
     error = false;

     this.sheetName = sheetName;
     this.outfile = outfile;

     // On failure encoded is also set, so later paint events do not try to encode, and listeners
     // receive "ERROR" rather than a file name.
     if (! sviewer.openSheetClass(sheetName)) {
       error = true;
       encoded = true;
       for (int i=0; i< listener.size(); i++) {
         ((DortavanAppListener)listener.elementAt(i)).sheetEncoded("ERROR");
       }
    }
  }

  public void setScale(float scale) {
    sviewer.setScale(scale);
  }

  public void propertyChange(DLink source) {
  }


  /**
   * Arguments are project, host, port and sheet class, then optional flags. For example, "p h 3001
   * S -gif -scale 0.5" gives gif=true and scale 0.5, while "p h 3001 S -scale 2" gives scale 2.0.
   */
  public static void main(String argv[]) {
    float scale = 1.0f;
    try {
      DortavanApp app = new DortavanApp(argv[0]);
      app.setHost(argv[1]);
      app.setPort(Integer.parseInt(argv[2]));

      if (argv.length > 4) {
        if (argv[4].equals("-gif")) {
          gif = true;
          if (argv.length > 5 && argv[5].equals("-scale") && argv.length > 6) {
            scale = (new Float(argv[6])).floatValue();
          }
        } else if (argv[4].equals("-scale") && argv.length > 5) {
          scale = (new Float(argv[5])).floatValue();
        }
      }

      app.init();
      app.setVisible(true);
      app.setScale(scale);

      // Static start time. Encode logs print (now - start)/1000.0 as seconds.
      start = (new Date()).getTime();

      // S.png is opened in both modes. In GIF mode outputGIF writes S.gif and leaves this stream
      // unused.
      StringBuffer buf = new StringBuffer(argv[3]).append(".png");
      app.openSheet(argv[3],
                    new FileOutputStream(buf.toString()));
    } catch (Exception e) {
      System.out.println("Usage: java dortavan.app.DortavanApp <projectname> <hostname> <portnumber> <sheetclass> -gif");
      e.printStackTrace();
    }
  }

  /**
   * Fires once after TIMEOUT. The repaint forces a sheetPainted call in which errorRedraw makes
   * encoding happen.
   */
  protected class TimeOutCaster implements ActionListener {
    public void actionPerformed(ActionEvent e) {
      DMsg.info(true, "******** FATAL ERROR!! dserv no respons!! ********");
      errorRedraw = true;
      sviewer.repaint();
    }
  }

  /**
   * Encodes in three cases: after a timeout; on a paint that is not a widget redraw while the
   * session is not fully up; or on a widget redraw with hello, dservUp and rtUp all true. For
   * example, widgetRedrawn=true with rtUp=false matches no branch, so the code waits for another
   * paint or the timeout.
   */
  public void sheetPainted(boolean widgetRedrawn) {
     DMsg.info(useLog, "sheetPainted!! firstPainted:"+widgetRedrawn);
     DMsg.info(useLog, "encoded:"+encoded);
     DMsg.info(useLog, "hello = " + hello + ", dservUp = " + dservUp +
          ", rtUp = " + rtUp + ", trUp = " + trUp);
     DMsg.info(useLog, "errorRedraw:"+errorRedraw);
     if (encoded) {
       return;
    } else if (errorRedraw) {
       DMsg.info(useLog, "encode start:"+(((new Date()).getTime()-start)/1000.0));
       if (gif) {
         outputGIF(sviewer.getCurrentSheet());
       } else {
         outputPNG(sviewer.getCurrentSheet());
       }
       DMsg.info(useLog, "encode end:"+(((new Date()).getTime()-start)/1000.0));
       // Detaching after encoding stops further paint callbacks for this sheet.
       currentSheet.removeDSheetListener(DortavanApp.this);
       encoded = true;
    } else if (! widgetRedrawn && (! hello || ! dservUp || ! rtUp)){
       DMsg.info(useLog, "encode start:"+(((new Date()).getTime()-start)/1000.0));
       if (gif) {
         outputGIF(sviewer.getCurrentSheet());
       } else {
         outputPNG(sviewer.getCurrentSheet());
       }
       DMsg.info(useLog, "encode end:"+(((new Date()).getTime()-start)/1000.0));
       currentSheet.removeDSheetListener(DortavanApp.this);
       encoded = true;
       return;
    } else if (widgetRedrawn && hello && dservUp && rtUp){
       DMsg.info(useLog, "encode start:"+(((new Date()).getTime()-start)/1000.0));
       if (gif) {
         outputGIF(sviewer.getCurrentSheet());
       } else {
         outputPNG(sviewer.getCurrentSheet());
       }
       DMsg.info(useLog, "encode end:"+(((new Date()).getTime()-start)/1000.0));
       currentSheet.removeDSheetListener(DortavanApp.this);
       encoded = true;
       return;
    }
  }
  /**
   * Resets encoded and errorRedraw for the new sheet, listens to it, and restarts the timeout.
   */
  public void sheetOpened(DSheetEvent event) {
    DMsg.info(useLog, "sheetOpened!!");
    encoded = false;
    currentSheet = sviewer.getCurrentSheet();
    currentSheet.addDSheetListener(DortavanApp.this);

    errorRedraw = false;
    // The timer is created lazily and reused across sheets. setRepeats(false) makes it one-shot.
    if (timer == null) {
      timer = new Timer(TIMEOUT, toCaster);
      timer.setRepeats(false);
    }
    timer.start();
  }
  public void sheetRedrawn() {
  }

  /**
   * Stops the pending timeout first, then writes sheetName.gif. Errors are only printed, and
   * listeners are not called.
   */
  protected void outputGIF(DSheet sheet){
    if (timer != null) {
      if (timer.isRunning()) {
        timer.stop();
      }
    }

    // A null sheet returns after the timer is stopped, so no timeout follows.
    if (sheet == null) return;

    StringBuffer buf = new StringBuffer(sheetName).append(".gif");
    Image img = sheet.getImage();
    try {
      GIFEncoder gifEnc = new GIFEncoder(img);
      OutputStream os = (OutputStream) new BufferedOutputStream(
                                 new FileOutputStream(buf.toString()));
      gifEnc.write(os);
      os.close();
    } catch (AWTException e) {
      System.err.println(e);
    } catch (IOException e) {
      System.err.println(e);
    }
  }

  /**
   * The PNG is encoded with no alpha, filter 0 and compression level 9.
   */
  protected void outputPNG(DSheet sheet){
    boolean encodeAlpha = false;
    int filter = 0;
    int compressionLevel = 9;

    if (timer != null) {
      if (timer.isRunning()) {
        timer.stop();
      }
    }

    if (sheet == null) return;

    Image img = sheet.getImage();
    // A null image is only logged, and encoding still proceeds.
    if (img == null) {
      System.out.println("[" + new Date() + "] Image is null!!");
    }

    PngEncoder pngEnc = new PngEncoder(
                             img, encodeAlpha, filter, compressionLevel);
    byte[] result;

    try {
      result = pngEnc.pngEncode();

      // When the encoder returns null, nothing is written, yet the stream is still flushed and
      // closed and listeners get the .png name.
      if (result == null) {
        DMsg.info(useLog, "Null image");
      } else {
        outfile.write(result);
      }

      outfile.flush();
      outfile.close();
      for (int i=0; i< listener.size(); i++) {
        ((DortavanAppListener)listener.elementAt(i)).sheetEncoded(sheetName+".png");
      }
    } catch (IOException e) {
      // A write failure marks the sheet as failed and finished and reports "ERROR" to every
      // listener.
      error = true;
      encoded = true;
      for (int i=0; i< listener.size(); i++) {
        ((DortavanAppListener)listener.elementAt(i)).sheetEncoded("ERROR");
      }
      e.printStackTrace();
    }
  }

  /**
   * addDortavanAppListener ignores a listener that is already registered.
   */
  protected Vector listener = new Vector();
  public void addDortavanAppListener(DortavanAppListener listener) {
    if (!this.listener.contains(listener))
      this.listener.addElement(listener);
  }
  public void removeDortavanAppListener(DortavanAppListener listener) {
    this.listener.removeElement(listener);
  }
  public void sheetClosed(DSheetEvent e){}

  /**
   * Static, so start and the gif mode are shared by all instances.
   */
  protected static long start = 0;
  protected static boolean gif = false;
}
