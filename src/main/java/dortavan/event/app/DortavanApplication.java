/*
 * Runs a Swing frame that shows sheets in a scrollable viewer, lets the user switch between a main
 * and a sub sheet, and changes the viewer's scale from a combo box. main builds the frame, copies
 * command-line options into its fields, shows it and then calls init. init sets up the project
 * environment, starts the Ticker, connects one DGNPCommunicator to a service agent and a control
 * agent, and opens the main sheet. The field current holds the ID of the sheet last opened. Both
 * the button handler and the sheetOpened callback write it, and actionPerformed reads it so the
 * sheet already shown is not opened again.
 */
package dortavan.event.app;

import dortavan.app.ControlDialog;
import dortavan.beans.DLink;
import dortavan.beans.DPropertyChangeListener;
import dortavan.beans.DSheetEvent;
import dortavan.beans.DSimpleViewer;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.net.client.debug.HGDebug;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Ticker;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Properties;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class DortavanApplication extends JFrame 
				 implements ActionListener, 
					    PropertyChangeListener,
					    DPropertyChangeListener,
					    ItemListener
{
    /**
     * Button action commands are these integers written as strings and parsed back in
     * actionPerformed; with the default values, -1 and -2 match neither sheet branch there, so
     * pressing the alarm buttons leaves current and the view unchanged.
     */
    private final int ALARM   = -1;
    private final int ALARM2  = -2;
    /**
     * Not final because -msheet and -sheet overwrite them after construction, and the matching
     * button's action command must be rewritten at the same time.
     */
    private int MAINSHEET = 1;
    public  int SUBSHEET  = 2;
    private int current;

    private DGNPCommunicator comm;
    private DServiceAgent serviceAgent;
    private DControlAgent controlAgent;
    /**
     * Defaults only: main may overwrite hostname and port before init, and initHandlers copies
     * them into properties again.
     */
    private String hostname = "host.example";
    private int port = 3001;
    private String project = "koukyou";
    private int unit = 300;
    /**
     * Passed with unit to Ticker.start; -periodic replaces both, always with exactly three counts.
     */
    private int counts[] = { 4, 8, 12 }; 
    private final Properties properties = new Properties();

    DSimpleViewer sviewer = new DSimpleViewer();
    ControlViewer cviewer;
    boolean frameSizeAdjusted = false;
    JPanel controlPanel = new JPanel();
    JButton main = new JButton();
    JButton sub = new JButton();
    JButton alarm = new JButton();
    JButton alarm2 = new JButton();
    JPanel panelForViewer = new JPanel();
    ScrollPane scrollPaneForSimpleViewer = new ScrollPane();
    CardLayout card;
    ScrollPane scrollPaneForControlViewer = new ScrollPane();
    
    
    private MyComboBoxModel model;
    /**
     * The model is assigned inline so the field and the combo box share one instance, which
     * setCurrentMagnification reads the labels from.
     */
    private JComboBox cbox = new JComboBox(model = new MyComboBoxModel());
    private String currentMagnification = null;

    public DortavanApplication() throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
	// Field initializers have already run, so the hostname and port defaults are present when they
	// are stored here.
	setDefaultProperties(properties);
	
	Dimension d = new Dimension(155,25);
	Color c = new Color(179,179,126);
	
	setTitle("DortavanApplication");
	getContentPane().setLayout(new BorderLayout(0,0));
	setSize(1015,712);
	setVisible(false);

	controlPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 5));
	getContentPane().add("North", controlPanel);
	controlPanel.setBackground(c);
	controlPanel.setPreferredSize(new Dimension(1024,55));
	
	
	main.setText("メイン画面");
	main.setBackground(c);
	controlPanel.add(main);
	main.setPreferredSize(d);
	sub.setText("サブ画面");
	sub.setBackground(c);
	controlPanel.add(sub);
	sub.setPreferredSize(d);
	alarm.setText("プロセスアラーム");
	alarm.setBackground(c);
	alarm2.setText("プロセスガイダンス");
	alarm2.setBackground(c);
	alarm.setPreferredSize(d);
	alarm2.setPreferredSize(d);
	controlPanel.add(alarm);
	controlPanel.add(alarm2);
	
	//combobox
	this.cbox.setBackground(c);
	// The listener is added before "100%" is selected below, so that selection fires an item event
	// and applies scale 1.0 while the frame is being built.
	this.cbox.addItemListener(this);
	// Only two of the five entries are visible at once, so the list scrolls.
	this.cbox.setMaximumRowCount(2);
	this.cbox.setPreferredSize(d);
	this.model.setSelectedItem("100%");
	controlPanel.add(cbox);

	
	main.addActionListener(this);
	main.setActionCommand(Integer.toString(MAINSHEET));
	sub.addActionListener(this);
	sub.setActionCommand(Integer.toString(SUBSHEET));
	alarm.addActionListener(this);
	alarm.setActionCommand(Integer.toString(ALARM));
	alarm2.addActionListener(this);
	alarm2.setActionCommand(Integer.toString(ALARM2));

	// CardLayout shows the first card added, "GRAPHICS", until card.show switches cards.
	panelForViewer.setLayout(this.card=new CardLayout(0,0));
	getContentPane().add(panelForViewer, "Center");

	scrollPaneForSimpleViewer.setBounds(0,0,800,600);
	scrollPaneForSimpleViewer.add(this.sviewer);
	panelForViewer.add("GRAPHICS", scrollPaneForSimpleViewer);
	this.sviewer.addDPropertyChangeListener(this);
    	this.sviewer.setBackground(Color.black);
	
	scrollPaneForControlViewer.setBounds(0,0,800,600);
	panelForViewer.add("SUMMARY", scrollPaneForControlViewer);
	
        try {
	    // If the control dialog cannot be created, the error is printed and construction goes on
	    // with cviewer left null.
	    cviewer = (new ControlDialog(this)).getControlViewer();
	    sviewer.setControlViewer(cviewer);
	    cviewer.setGraphicsViewer(sviewer);
	} catch (Exception e) {
	    e.printStackTrace();
	}
        
	DMsg.addPropertyChangeListener(this);

	addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    // Closing the window ends the whole JVM.
		    System.exit(0);
		}
	    });
    }
    
    /**
     * Protected so a subclass can supply other defaults; all values are strings, and the timeouts
     * and cycles are in milliseconds.
     */
    protected void setDefaultProperties(Properties properties)
    {
	properties.put
	    ("server-hostname", hostname);
	properties.put
	    ("server-port", Integer.toString(port));
	properties.put
	    ("communicator-name", "DGNPCommunicator");
	properties.put
	    ("max-connect-trials", "1");
	properties.put
	    ("max-reconnect-trials", "-1");
	properties.put
	    ("trial-interval", "5000"); // 5000 millisec
	properties.put
	    ("io-loop-cycle", "200");
	properties.put
	    ("reply-hello-timeout", "15000"); // 15 sec
	properties.put
	    ("heartbeat-cycle", "30000"); // 30 sec;
	properties.put
	    ("reply-echo-timeout", "60000"); // 60 sec;
	properties.put
	    ("socket-SO_TIMEOUT", "60000"); // 60 sec
    }
    
    public void init()
    {
	try
	{
	    DortavanEnv.initialize(project);
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    // Exits with status 1, so on failure neither the Ticker nor the communicator is started.
	    System.exit(1);
	}

	System.err.println
	    ("Ticker.start(" + unit + ", {" + counts[0] + 
	     ", " + counts[1] + ", " + counts[2] + ")");
	Ticker.start(unit, counts);

	initHandlers();

	this.sviewer.openSheetClass(DortavanEnv.getSheetClassName(MAINSHEET));
	current = MAINSHEET;
    }
    
    public void initHandlers()
    {
	// Stored again because main may change hostname or port after the constructor stored the
	// defaults; without this, those command-line values would have no effect.
	this.properties.put
	    ("server-hostname", hostname);
	this.properties.put
	    ("server-port", Integer.toString(port));
	
	// Both agents share one communicator, which is started only after they are attached to the
	// viewers; createCommunicator is the overridable factory for it.
	this.comm = createCommunicator(this.properties);
	this.serviceAgent = new DServiceAgent(this.comm);
	this.controlAgent = new DControlAgent(this.comm);
	this.sviewer.setServiceAgent(serviceAgent);
	this.cviewer.setServiceAgent(controlAgent);
	this.comm.start();
    }

    protected DGNPCommunicator createCommunicator(Properties properties)
    {
	return new DGNPCommunicator(properties);
    }

    public void setSubSheet(int sub){
	// The button's action command is updated too, because actionPerformed compares the parsed
	// command with SUBSHEET.
	this.SUBSHEET = sub;
	this.sub.setActionCommand(Integer.toString(this.SUBSHEET));
    }


    /*
      メインウィンドウ拡大縮小変更ConboBoxのリスナー
     */
    public void itemStateChanged(ItemEvent e)
    {
	// The equality test filters out the deselect event for the old item. For example, going from
	// 100% to 50%, the deselect event for "100%" matches currentMagnification and is skipped, and
	// the select event for "50%" applies scale 0.5.
	if(currentMagnification==null){
	    setCurrentMagnification(e.getItem().toString());
	}
	else if(!this.currentMagnification.equals(e.getItem().toString())){
	    setCurrentMagnification(e.getItem().toString());
	}
    }

    private void setCurrentMagnification(String str)
    {
	this.currentMagnification = str;
	// Matches the model's labels by position, and the last label passes -1.0 to setScale. A string
	// not in the array is still recorded and printed but leaves the scale unchanged.
	if(this.currentMagnification.equals(this.model.magnification[0])){
	    // 200%
	    this.sviewer.setScale((float)2.0);
	}
	else if(this.currentMagnification.equals(this.model.magnification[1])){
	    // 100%
	    this.sviewer.setScale((float)1.0);
	}
	else if(this.currentMagnification.equals(this.model.magnification[2])){
	    // 75%
	    this.sviewer.setScale((float)0.75);
	}
	else if(this.currentMagnification.equals(this.model.magnification[3])){
	    // 50%
	    this.sviewer.setScale((float)0.5);
	}
	else if(this.currentMagnification.equals(this.model.magnification[4])){
	    // ぴったりスケール
	    this.sviewer.setScale((float)-1.0);
	}
	System.out.println(str);
    }	


    public void actionPerformed(ActionEvent e) 
    {
	// All four buttons set integer action commands, so parsing succeeds for events from them.
	int command = Integer.parseInt(e.getActionCommand());

	// If MAINSHEET and SUBSHEET hold the same number, this first branch wins.
	if(MAINSHEET == command && MAINSHEET != current)
	{
	    // Switch back to the graphics card only when current holds one of the alarm codes.
	    if(this.ALARM == current || this.ALARM2 == current){
		this.card.show(panelForViewer,"GRAPHICS");
	    }
	    this.sviewer.openSheetClass(DortavanEnv.getSheetClassName(MAINSHEET));
	    current = MAINSHEET;
	} 
	else if(SUBSHEET == command && SUBSHEET != current) 
	{
	    if(this.ALARM == current || this.ALARM2 == current){
		this.card.show(panelForViewer,"GRAPHICS");
	    }
	    this.sviewer.openSheetClass(DortavanEnv.getSheetClassName(SUBSHEET));
	    current = SUBSHEET;
	}
    }
    
    public DortavanApplication(String title) throws ClassNotFoundException, IllegalAccessException, InstantiationException
    {
	this();
	setTitle(title);
    }
    
    public void setVisible(boolean b)
    {
	if(b) 
	{
	    // The frame is moved to the screen's top-left corner each time it is shown.
	    setLocation(0,0);
	}
	super.setVisible(b);
    }
    public void propertyChange(PropertyChangeEvent evt) 
    {
	String property = evt.getPropertyName();
	Object value  = evt.getNewValue();
    }
    public void propertyChange(DLink event) 
    {
    }
    public void sheetOpened(DSheetEvent event)
    {
	// The viewer reports each opened sheet, which keeps current in step with it even when a sheet
	// was not opened from a button.
	current = event.getSheet().getSheetID();
    }
    public void sheetClosed(DSheetEvent event) 
    {
    }
    
    public static void main(String[] args)
    {
	DortavanApplication app;

	try
	{
	    app = new DortavanApplication();
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	    System.exit(1);
	    return;
	}

	try { 
	    UIManager.setLookAndFeel
		("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	} catch (Exception e ) {
	    System.out.println(e.toString()+"Cannot set LookAndFeel.");
	}
	SwingUtilities.updateComponentTreeUI(app.getContentPane());

	Debug.reportSystemStatus = true;

	// Flags that take a value advance i with ++i, so the value is consumed and not read again as a
	// flag.
	for(int i = 0; i < args.length; i++)	
	{
	    try
	    {
		if("-hostname".equals(args[i]))
		{
		    app.hostname = args[++i];
		    System.out.println("hostname has set to " + args[i]);
		}
		else if("-port".equals(args[i]))
		{
		    app.port = Integer.parseInt(args[++i]);
		    System.out.println("port has set to " + args[i]);
		}
		else if("-session".equals(args[i]))
		{
		    Debug.session = true;
		    System.out.println("Debug.session has set");
		}
		else if("-eventSession".equals(args[i]))
		{
		    Debug.eventSession = true;
		    System.out.println("Debug.eventSession has set");
		}
		else if("-HGData".equals(args[i]))
		{
		    HGDebug.setDataLog(true);
		    System.out.println("HGDebug.dataLog has set");
		}
		else if("-HGLogic".equals(args[i]))
		{
		    HGDebug.setLogicLog(true);
		    System.out.println("HGLogicLog has set");
		}
		else if("-HGWarnning".equals(args[i]))
		{
		    HGDebug.setWarnning(true);
		    System.out.println("HGWarnning has set");
		}
		else if("-HGLogLevel".equals(args[i]))
		{
		    HGDebug.setDebugLevel(Integer.parseInt(args[++i]));
		    System.out.println("HGDebugLevel has set to " + Integer.parseInt(args[i]));
		}
		else if("-sheet".equals(args[i]))
		{
		    app.setSubSheet(Integer.parseInt(args[++i]));
		}
		else if("-msheet".equals(args[i])){
		    app.MAINSHEET = Integer.parseInt(args[++i]);
		    app.main.setActionCommand(Integer.toString(app.MAINSHEET));
		}
		else if("-project".equals(args[i]))
		{
		    app.project = args[++i];
		}
		else if("-control".equals(args[i]))
		{
		    Debug.control = true;
		    System.out.println("Debug.control has set");
		}
		else if("-periodic".equals(args[i]))
		{
		    // For example, "-periodic 300 4 8 12" sets unit to 300 and counts to {4, 8, 12},
		    // consuming four tokens after the flag.
		    app.unit = Integer.parseInt(args[++i]);
		    app.counts = new int[3];
		    for (int j = 0; j < app.counts.length; j++) {
			app.counts[j] = Integer.parseInt(args[++i]);
		    }
		}
	    }
	    catch (NumberFormatException e)
	    {
		// A bad number prints the usage text, and the loop continues with the next token.
		System.out.println("DortavanApplication failed to set command line arguments");
		System.out.println("<usage>: java DortavanApplication [-hostname hostname]");
		System.out.println("                                [-port port] [-session] [-eventSession]");
		System.out.println("                                [-HGData] [-HGLogic] [-HGWarnning] [-HGLogLevel level]");
		System.out.println("                                [-periodic unit fast middle slow]");
		e.printStackTrace();
	    }
	}
	
	// The frame is shown before init, and init runs after all options are applied, so project,
	// hostname and port come from the command line when given.
	app.setVisible(true);
	app.init();
    }

    /**
     * Enlarges the frame once so that insets and menu bar do not
     * take space from the content.
     */
    public void addNotify() {
	
	// The size is read before super.addNotify, because insets are known only once the native peer
	// exists.
	Dimension d = getSize();

        super.addNotify();
	
        if ( frameSizeAdjusted )
            return;
	
        // The flag makes only the first addNotify grow the frame. For example, 1015x712 with
        // insets of 4 on the left, right and bottom and 23 on top, and no menu bar, becomes
        // 1023x739.
        frameSizeAdjusted = true;


	Insets insets = getInsets();
	JMenuBar menuBar = getRootPane().getJMenuBar();
	int menuBarHeight = 0;
	if ( menuBar != null )
	    menuBarHeight = menuBar.getPreferredSize().height;
    
	setSize(insets.left + insets.right + d.width,
		insets.top + insets.bottom + d.height + menuBarHeight);
    }

    class MyComboBoxModel extends AbstractListModel implements ComboBoxModel {
	
	String magnification[] = {"200%", "100%", "75%", "50%", "ぴったりサイズ"};
	String selection = null;
      	
	public Object getElementAt(int index) {
	    return magnification[index];
	}
	
	public int getSize() {
	    return magnification.length;
	}
	
	/**
	 * Firing contentsChanged with -1, -1 makes JComboBox treat it as a selection change and send
	 * item events to listeners such as itemStateChanged.
	 */
	public void setSelectedItem(Object anItem) {
	    selection = (String) anItem; 
	    fireContentsChanged(this, -1, -1);
	}
	public Object getSelectedItem() {
	    return selection;
	}
    }
}
