/*
 * Integrated applet that wires a graphics viewer, an optional control viewer and a network
 * communicator together. The constructor builds the viewers and cross-links them. init then reads
 * applet parameters, most of them into a shared Properties table. It lays out the viewer, builds
 * the communicator and its service and control agents from that table, and starts it. stop closes
 * the open sheet and stops the communicator. The many listener callbacks are empty hooks for
 * subclasses, and an inner class loads images for ImageUtil from class resources or from the code
 * base.
 */
package dortavan.applet;

import com.sixlegs.image.png.PngImage;

import dortavan.beans.DAction;
import dortavan.beans.DActionEvent;
import dortavan.beans.DActionListener;
import dortavan.beans.DLink;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.beans.ctrl.DControlViewer;
import dortavan.bridge.PropertyConverter;
import dortavan.event.DortavanEnv;
import dortavan.event.SystemStatusListener;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.debug.HGDebug;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.ImageUtil;
import dortavan.util.Ticker;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * DortavanApplet.java : Integrated applet for Dortavan
 *
 */

public class DortavanApplet extends Applet implements DActionListener, SystemStatusListener{


  /**
   * Static handle to the most recently constructed applet, assigned in the constructor before
   * anything else runs.
   */
  public static DortavanApplet THIS;

  // Primary Components
  protected DSimpleViewer sviewer;
  /**
   * Null when DControlViewer construction throws NoSuchMethodException, so every use must be
   * null-checked.
   */
  protected ControlViewer cviewer;
  /**
   * Assigned only in initHandlers during init, so stop and any agent use depend on init having run
   * first.
   */
  protected DGNPCommunicator comm;
  protected DServiceAgent serviceAgent;
  protected DControlAgent controlAgent;

  // Secondary Data
  public static final int default_port = 3001;
  /**
   * Filled by getSheetParameter with one entry per comma- or space-separated sheet name.
   */
  protected Vector sheetNames = new Vector();
  /**
   * Stays zero unless setFlushInterval is called; getFlushParameter only calls it for a nonzero
   * FLUSH value.
   */
  protected int flushInterval = 0;
  /**
   * A value set through setSheetName before init takes precedence over the SHEETNAME parameter.
   */
  private String sheetName;
  /**
   * Communicator configuration: seeded with defaults in the constructor, overridden by parameters
   * in init, then handed to createCommunicator.
   */
  protected final Properties properties = new Properties();

  public Viewer getViewer() {
    return sviewer;
  }

  /**
   * constructor
   * @param what dynamic feed config name
   * @exception ClassNotFoundException DDF load failure
   * @exception IllegalAccessException DDF load failure
   * @exception InstantiationException DDF load failure
   */
  public DortavanApplet(String what) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
    // Passing null for the location leaves DortavanEnv initialization to the two-argument
    // constructor's null check.
    this(what, null);
  }

  /**
   * constructor
   * @param what dynamic feed config name
   * @param where directory accessor of DDF
   * @exception ClassNotFoundException DDF load failure
   * @exception IllegalAccessException DDF load failure
   * @exception InstantiationException DDF load failure
   */
  public DortavanApplet(String what, String where) throws ClassNotFoundException, IllegalAccessException, InstantiationException{
    super();
    // THIS is published before the viewers exist, so code reaching it from inside the constructor
    // sees fields still null.
    THIS = this;
    // Defaults must be in place before init, whose parameter readers only overwrite keys they
    // find.
    setDefaultProperties(properties);

    // With a null config name the environment is not initialized here and is expected to be ready
    // already.
    if(what != null){
      DortavanEnv.initialize(what, where);
    }
    // The image creator is installed before the viewer is created, so images requested while
    // building the viewer can go through ImageCreater.
    ImageUtil.setImageCreater(new ImageCreater());
    sviewer = DortavanEnv.createGraphicsViewer();
    try{
      cviewer = new DControlViewer();
      sviewer.setControlViewer(cviewer);
      cviewer.setGraphicsViewer(sviewer);
    }
    catch(NoSuchMethodException ignore){
      System.err.println("not controllable !");
      cviewer = null;
    }
  }

  /**
   * Applet Life cycle
   */
  public void init(){

    // Parameters are read here rather than in the constructor because getParameter and getCodeBase
    // need the applet stub that exists only once init runs.
    getDebugParameter();
    getPortParameter();
    getSheetParameter();
    getPeriodicParameter();
    // 以下はパラメータを Applet Tag から取得し, properties へ put する.
    // 後で DGNPCommunicator create に利用する.
    getCommunicatorName();
    // Each of these readers copies one tag parameter into properties. They must all run before
    // initHandlers, which reads the table when it creates the communicator.
    getMaxConnectTrials();
    getMaxReconnectTrials();
    getTrialInterval();
    getIOLoopCycle();
    getHelloTimeout();
    getHeartbeatCycle();
    getReplyEchoTimeout();
    getSoTimeout();

    Panel panel = new Panel(new BorderLayout());
    panel.setForeground (Color.black);
    panel.setBackground (Color.lightGray);
    panel.add(sviewer, BorderLayout.CENTER);
    panel.setVisible(true);
    add(panel);
    // Runs before initHandlers, so the undefined-property table is set before the communicator
    // starts delivering data.
    getPropertyConvertTable();
    initHandlers();
    // The communicator is started last, once agents are attached to both viewers, so incoming
    // traffic always has a receiver.
    comm.start();
  }

  /**
   * Applet Life cycle
   */
  public void start(){
  }

  /**
   * Applet Life cycle
   */
  public void stop(){
    if(Debug.session)
      DMsg.info(true, "DortavanApplet.stop() will try to stop Session");
    // The sheet is closed before the communicator stops, so closing can still use the connection.
    sviewer.closeSheet();
    if(Debug.session)
      DMsg.info(true, "DortavanApplet.stop() will try to stop HGProtocolHandler");
    comm.stop();
  }

  /**
   * Applet Life cycle
   */
  public void destroy(){
  }

  /**
   * set default values of DGNPCommunicator properties.
   * @param p DGNPCommunicator properties
   */
  protected void setDefaultProperties(Properties p) {
    // ユーザが何も指定しなかったときのデフォルト値を設定する.
    p.put("communicator-name", "DGNPCommunicator");
    // These values are strings because they pass through Properties; the communicator interprets
    // them.
    p.put("max-connect-trials", "1");
    p.put("max-reconnect-trials", "-1");
    p.put("trial-interval", "5000");
    p.put("io-loop-cycle", "200");
    p.put("reply-hello-timeout", "15000");
    p.put("heartbeat-cycle", "30000");
    p.put("reply-echo-timeout", "60000");
    p.put("socket-SO_TIMEOUT", "60000");
  }

  /**
   * initialize HG protocol handlers
   */
  protected void initHandlers() {
    comm = createCommunicator(properties);
    // Both agents share the same communicator; the service agent serves the graphics viewer and
    // the control agent the control viewer.
    serviceAgent = new DServiceAgent(comm);
    controlAgent = new DControlAgent(comm);
    sviewer.setServiceAgent(serviceAgent);
    // cviewer is null when the viewer is not controllable
    if(cviewer != null)
      cviewer.setServiceAgent(controlAgent);
  }

  /**
   * create communicator.
   * @param p DGNPCommunicator properties
   * @return created comminucator
   */
  protected DGNPCommunicator createCommunicator(Properties p) {
    // Overridable factory; a subclass can return a different communicator built from the same
    // properties.
    return new DGNPCommunicator(p);
  }

  /**
   * 接続先のポート番号をセットする.
   */
  public void setPort(int port) {
    // The host is always taken from the applet's code base; only the port is configurable.
    properties.put("server-hostname", getCodeBase().getHost());
    properties.put("server-port", Integer.toString(port));
  }

  /**
   * set client local update interval factor. default is zero.
   * @param interval specify as millisecond
   */
  public void setFlushInterval(int interval) {
    flushInterval = interval;
  }

  public void setSheetName(String name) {
    sheetName = name;
  }

  /**
   * read DEBUG parameter to switch debug display or not
   */
  protected void getDebugParameter(){
    String what = getParameter("DEBUG");
    if(what != null){
      // Tokens are comma-separated and matched exactly, so unknown or mis-cased tokens are
      // ignored. For example "SESSION,DEBUGLEVEL,3" sets Debug.session and debug level 3.
      StringTokenizer tk = new StringTokenizer(what, ",");
      while(tk.hasMoreTokens()){
        String txt = tk.nextToken();
        if(txt.equals("PROCESSECHO-OFF"))
          Debug.processEchoStrictly = false;
        if(txt.equals("ERRORCODE"))
          Debug.errorCode = true;
        if(txt.equals("SESSION"))
          Debug.session = true;
        if(txt.equals("EVENTSESSION"))
          Debug.eventSession = true;
        if(txt.equals("MAGNIFY"))
          Debug.magnify = true;
        if(txt.equals("BLINK"))
          Debug.blink = true;
        if(txt.equals("REFLECT"))
          Debug.reflect = true;
        if(txt.equals("UNDEF"))
          Debug.undef = true;
        if(txt.equals("TOKEN"))
          Debug.token = true;
        if(txt.equals("TOKENIZE"))
          Debug.tokenize = true;
        if(txt.equals("PARSE"))
          Debug.parse = true;
        if(txt.equals("STACK"))
          Debug.stack = true;
        if(txt.equals("DRAW"))
          Debug.draw = true;
        if(txt.equals("DATA"))
          Debug.data = true;
        if(txt.equals("PROPERTY"))
          Debug.property = true;
        if(txt.equals("LOGIC"))
          Debug.logic = true;
        if(txt.equals("ACTION"))
          Debug.action = true;
        if(txt.equals("PROJECT"))
          Debug.project = true;
        if(txt.equals("CONTROL"))
          Debug.control = true;
        if(txt.equals("TREND"))
          Debug.trend = true;
        if(txt.equals("TS"))
          Debug.ts = true;
        if(txt.equals("RETRIEVAL"))
          Debug.retrieval = true;
        if(txt.equals("DEBUGLEVEL")){
          try{
        	// DEBUGLEVEL consumes the following token as its level, so that token is not tested as
        	// a flag name in the loop.
        	HGDebug.setDebugLevel(Integer.parseInt(tk.nextToken()));
          }
          catch(NumberFormatException nfe){
            DMsg.warn(true, "Applet Parameter DEBUG is ERROR!! : " + nfe);
          }
        }
        if(txt.equals("LOGICLOG"))     //  debug message for Logic
        	HGDebug.setLogicLog(true);
        if(txt.equals("DATALOG"))      // debug message for Data
        	HGDebug.setDataLog(true);
        if(txt.equals("WARNNING"))     // debug message for warning
        	HGDebug.setWarnning(true);
      }
    }
    else{
      // Without a DEBUG parameter the listed flags are forced to their quiet values, with strict
      // process echo on.
      Debug.processEchoStrictly = true;
      Debug.errorCode = false;
      Debug.session = false;
      Debug.eventSession = false;
      Debug.magnify = false;
      Debug.blink = false;
      Debug.reflect = false;
      Debug.undef = false;
      Debug.token = false;
      Debug.tokenize = false;
      Debug.parse = false;
      Debug.stack = false;
      Debug.draw = false;
      Debug.data = false;
      Debug.property = false;
      Debug.logic = false;
      Debug.action = false;
      Debug.project = false;

      HGDebug.setDebugLevel(0);
      HGDebug.setLogicLog(false);
      HGDebug.setDataLog(false);
      HGDebug.setWarnning(false);
    }
  }

  /**
   * read PORT parameter from Applet configuration
   */
  protected void getPortParameter(){
    int port = doGetPortParameter();
    // Any port of zero or less falls back to default_port. For example, an absent PORT gives -1,
    // and then 3001 is used.
    setPort(port > 0 ? port : default_port);
  }

  protected int doGetPortParameter(){
    String what = getParameter("PORT");
    // A non-numeric PORT makes parseInt throw NumberFormatException, which is not caught here.
    if(what != null)
      return Integer.parseInt(what);
    else
      return -1;
  }

  /**
   * read FLUSH parameter from Applet configuration
   */
  protected void getFlushParameter(){
    String what = getParameter("FLUSH");
    int num = 0;
    if(what != null)
      num = Integer.valueOf(what).intValue();
    if(num != 0)
      setFlushInterval(num);
  }

  /**
   * read SHEETNAME parameter from Applet configuration
   */
  protected void getSheetParameter(){
    // Reads the tag parameter only when setSheetName has not supplied a name.
    if(sheetName == null)
      sheetName = getParameter("SHEETNAME");
    if(sheetName != null){
      // Both comma and space delimit names and empty tokens are skipped, so "A, B" yields the two
      // entries A and B.
      StringTokenizer tk = new StringTokenizer(sheetName, ", ");
      while(tk.hasMoreTokens())
        sheetNames.addElement(tk.nextToken());
    }
  }

  /**
   * read PERIODIC parameter from Applet configuration
   * PERIODIC=UNIT,COUNT1,COUNT2,...
   */
  protected void getPeriodicParameter(){
    String what = getParameter("PERIODIC");
    if(what != null){
      try{
        StringTokenizer st = new StringTokenizer(what, ",");
        // The first token is the unit; the rest become burst counts. For example, "1000,3,5"
        // starts Ticker with unit 1000 and burst {3,5}.
        int unit = Integer.parseInt(st.nextToken());
        Vector vector = new Vector();
        while(st.hasMoreTokens())
          vector.addElement(st.nextToken());
        int len = vector.size();
        if(len > 0){
          int[] burst = new int[len];
          for(int i=0; i<burst.length; i++)
            burst[i] = Integer.parseInt((String)vector.elementAt(i));
          Ticker.start(unit, burst);
        }
      else
        Ticker.start(unit, null);
      }
      catch(Exception e){
        // Any parse failure, including an empty value with no first token, lands here and Ticker
        // is not started.
        System.err.println("[DortavanApplet.getPeriodicParameter]  Illegal format. (UNIT,COUNT1,COUNT2,...)");
      }
    }
  }

  /**
   * read COMMUNICATOR_NAME parameter from Applet configuration
   */
  protected void getCommunicatorName(){
    String name = getParameter("COMMUNICATOR_NAME");

    if (name != null) {
      // Each reader below stores the raw string only when the parameter is present, leaving the
      // default from setDefaultProperties otherwise.
      properties.put("communicator-name", name);
    }
  }

  /**
   * read MAX_CONNECT_TRIALS(mapping to max-connect-trials) parameter from Applet configuration
   */
  protected void getMaxConnectTrials(){
    String name = getParameter("MAX_CONNECT_TRIALS");

    if (name != null) {
      properties.put("max-connect-trials", name);
    }
  }

  /**
   * read MAX_RECONNECT_TRIALS(mapping to max-reconnect-trials) parameter from Applet configuration
   */
  protected void getMaxReconnectTrials(){
    String name = getParameter("MAX_RECONNECT_TRIALS");

    if (name != null) {
      properties.put("max-reconnect-trials", name);
    }
  }

  /**
   * read TRIAL_INTERVAL(mapping to trial-interval) parameter from Applet configuration
   */
  protected void getTrialInterval(){
    String name = getParameter("TRIAL_INTERVAL");

    if (name != null) {
      properties.put("trial-interval", name);
    }
  }

  /**
   * read IO_LOOP_CYCLE(mapping to io-loop-cycle) parameter from Applet configuration
   */
  protected void getIOLoopCycle(){
    String name = getParameter("IO_LOOP_CYCLE");

    if (name != null) {
      properties.put("io-loop-cycle", name);
    }
  }

  /**
   * read HELLO_TIMEOUT(mapping to reply-hello-timeout) parameter from Applet configuration
   */
  protected void getHelloTimeout(){
    String name = getParameter("HELLO_TIMEOUT");

    if (name != null) {
      properties.put("reply-hello-timeout", name);
    }
  }

  /**
   * read HEARTBEAT_CYCLE(mapping to heartbeat-cycle) parameter from Applet configuration
   */
  protected void getHeartbeatCycle(){
    String name = getParameter("HEARTBEAT_CYCLE");

    if (name != null) {
      properties.put("heartbeat-cycle", name);
    }
  }

  /**
   * read REPLY_ECHO_TIMEOUT(mapping to reply-echo-timeout) parameter from Applet configuration
   */
  protected void getReplyEchoTimeout(){
    String name = getParameter("REPLY_ECHO_TIMEOUT");

    if (name != null) {
      properties.put("reply-echo-timeout", name);
    }
  }

  /**
   * read SO_TIMEOUT(mapping to socket-SO_TIMEOUT) parameter from Applet configuration
   */
  protected void getSoTimeout(){
    String name = getParameter("SO_TIMEOUT");

    if (name != null) {
      properties.put("socket-SO_TIMEOUT", name);
    }
  }

  // event handling
  public void actionPerformed(DActionEvent e){
    // to be overriden
  }
  /**
   * The listener methods below do nothing; subclasses override the ones they need.
   */
  public void actionPerformed(DAction a){
    // to be overriden
  }
  public void propertyChange(DLink l){
    // to be overriden or NOP
  }
  public void sheetOpened(DSheetEvent e){
    // NOP
  }
  public void sheetClosed(DSheetEvent e){
    // NOP
  }

  public ControlViewer getControlViewer(){
    return cviewer;
  }
  // Control event handling

  public void controllerRequested(ControlEvent e){
  }
  public void controllerShown(ControlEvent e){
  }
  public void controllerHidden(ControlEvent e){
  }
  public void controllerFailed(ControlEvent e){
  }
  public void controllerNotFound(ControlEvent e){
  }
  public void controllerTimedOut(ControlEvent e){
  }

  public void authorizationRequested(ControlEvent e){
  }
  public void authorizationAcquired(ControlEvent e){
  }
  public void authorizationFailed(ControlEvent e){
  }
  public void authorizationRejected(ControlEvent e){
  }
  public void authorizationTimedOut(ControlEvent e){
  }

  /**
   * Control-value callbacks: empty hooks that report out-of-range values and the outcome of
   * sending a value.
   */
  public void rangeOver(Object h, Object l, Object value){
  }
  public void sendValueSuccess(int s, long acc, int length, Class dataType, Object component){
  }
  public void sendValueFail(int s, long acc, int length, Class dataType, Object component){
  }

  /**
   * SystemStatusListener (Adapter/Handler) interface to define event recipient
   */
  public void notifyProtocolError(){
  }
  public void notifyHelloAccepted(){
  }
  public void notifyReconnected(){
  }
  public void notifyApplicationServerChange(int code){
  }
  public void notifyApplicationServerDown(int code){
  }
  public void notifyApplicationServerUp(int code){
  }
  public void notifyStructureChange(int port){
  }
  public void notifyAdminMsg(int code, String text){
  }
  public void notifyUpdateSent(){
  }
  public void notifyInstallDataSent(){
  }
  /**
   * Left empty, so a critical error reported here is dropped unless a subclass overrides it.
   */
  public void notifyCriticalErrorHappened(Throwable t){
    // NOP
  }

  /**
   * Despite the getter name, this only installs the undefined-value table in PropertyConverter.
   */
  public void getPropertyConvertTable() {
      PropertyConverter.setUndefTable();
  }

  /**
   * image creater for ImageUtil.
   */
  private class ImageCreater implements ImageUtil.ImageCreatable{
    /**
     * Resolves the image path from the key and the type string: a "png" type is decoded with
     * PngImage, and any other type uses the URL's content or the toolkit. Returns null when every
     * attempt fails with an IOException.
     */
    public Image createImage(Component component, String key, String type) {
      String urlstr = "images/" + key;
      // Backslashes are normalized so a key such as "icons\a.gif" becomes "images/icons/a.gif".
      urlstr = urlstr.replace('\\', '/');
      // The name has no leading slash, so getResource resolves it relative to the package of the
      // runtime class, which may be a subclass.
      URL url = DortavanApplet.this.getClass().getResource(urlstr);

      Toolkit kit = Toolkit.getDefaultToolkit();
      Image image = null;

      if ( "png".equals(type) ){
	      	try{
	      		PngImage pngImage;
	      		if(url != null){
	      			pngImage = new PngImage(url);
	      			// Passing the decoded PNG through a plain ImageFilter turns it into an
	      			// ImageProducer the toolkit can build an Image from.
	      			image = kit.createImage(new FilteredImageSource(pngImage, new ImageFilter()));
	      			// Waits until the image is loaded, so callers receive an image that is ready
	      			// to draw.
	      			ImageUtil.waitForImage(component,image);
	      		}

	      		// The fallback tries the same relative path under the applet's code base, used
	      		// when the class resource gave no image, for instance when getResource returned
	      		// null.
	      		if(image == null){
	      			String s = new String(getCodeBase().toString() + urlstr);
	      			url = new URL(s);
	      			pngImage = new PngImage(url);
	      			image = kit.createImage(new FilteredImageSource(pngImage, new ImageFilter()));
	      			ImageUtil.waitForImage(component,image);
	      		}
	      	}
	      	catch(IOException e){
	      		DMsg.warn(true, "Can't get image at ImageCreater.createImage : " + e);
	      	}
	      	catch(RuntimeException e) {
	      	    // Runtime decoding errors are printed, and the method still returns whatever image
	      	    // it has, possibly null.
	      	    e.printStackTrace();
	      	}
	      }
	      else{
	      	try{
	      		if(url != null){
	      			// For non-PNG resources the URL content is cast to an ImageProducer before the
	      			// toolkit builds the image.
	      			image = kit.createImage((ImageProducer)url.getContent());
	      			ImageUtil.waitForImage(component,image);
	      		}
	      		if(image == null){
	      			String s = new String(getCodeBase().toString() + urlstr);
	      			url = new URL(s);
	      			// The fallback uses the applet component's own toolkit and loads the image
	      			// asynchronously, hence the wait that follows.
	      			image = getToolkit().getImage(url);
	      			ImageUtil.waitForImage(component,image);
	      		}
	      	}
	      	catch(IOException e){
	      		DMsg.warn(true, "Can't get image at ImageCreater.createImage : " + e);
	      	}
      }

      // Null when no source yielded an image, so callers must handle a missing image.
      return image;
    }
  }

}
