/*
 * Runs a Swing studio window that loads a project, lists its works in a tree under Resource,
 * Symbols and Sheets, turns works into Java source and compiles or jars the results with external
 * tools. Tree selection updates the project's current work, and the project's property-change
 * events set the work and works fields that the convert and build actions read. The convert
 * methods open fw on a temporary file and hand this window to a generator; flush then copies or
 * spreads the temporary file into the final Java file. Batch jobs run on worker threads that
 * disable the menus while they run.
 */
package dortavan.app;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.beans.DPixmapButton;
import dortavan.beans.DSheet;
import dortavan.beans.DSymbol;
import dortavan.beans.TooManyResultException;
import dortavan.beans.ctrl.ControlViewer;
import dortavan.beans.ts.TSRes;
import dortavan.beans.ts.TSViewer;
import dortavan.bridge.Bridge;
import dortavan.bridge.GHASheetGenerator;
import dortavan.bridge.GHASymbolGenerator;
import dortavan.bridge.PropertyConverter;
import dortavan.bridge.ResourceGenerator;
import dortavan.bridge.SymbolNameGenerator;
import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.Project;
import dortavan.development.Work;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DRes;
import dortavan.net.client.DControlAgent;
import dortavan.net.client.DGNPCommunicator;
import dortavan.net.client.DServiceAgent;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.ImageUtil;
import dortavan.util.Name;
import dortavan.util.Ticker;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Generators are constructed with this window as an argument. writeLine, writeSetter,
 * writeConstructor, notifyParseFinished and flush work through fw and the
 * temp_product/final_product pair, so a convert method must set those fields before a generator
 * executes.
 */
public class DortavanStudio extends DortavanWindow implements Browser,PropertyChangeListener,ActionListener{

    /**
     * Starting connection settings that initHandlers puts into the communicator's properties;
     * DServerConnectAction later overwrites host and port with the project's values before
     * starting the communicator again.
     */
    private final static String DEFAULT_HOSTNAME = "studio-server.example";
    private final static int DEFAULT_PORT = 3001;
    
    public final static String TITLE = "DortavanStudio ver1.1";

    /**
     * Loaded during class initialization with the default locale. Static fields initialize in
     * textual order, so this bundle must stay declared above the tip and option strings below,
     * which read it through handleGetString while the class is being initialized.
     */
    static ListResourceBundle lrb = 
    (ListResourceBundle)ResourceBundle.getBundle("dortavan.app.DSUIResource",Locale.getDefault());	
    
    /**
     * ListResourceBundle.handleGetObject returns null for a key it lacks, so a missing key leaves
     * the constant null instead of throwing.
     */
    public static final String OPENTIPS = handleGetString("r_opentips");
    public static final String ORGTIPS = handleGetString("r_orgtips");
    public static String RESULTTIPS = handleGetString("r_resulttips");
    public static final String BOXTIPS = handleGetString("r_boxtips");
    public static final String DBOXTIPS = handleGetString("r_dboxtips");
    public static String DMODELTIPS = handleGetString("r_dmodeltips");

    /**
     * Tab indices of the DortavanBox and SymbolBox tabs; they match only because createTabbedPane
     * adds OriginalSource, DortavanBox and SymbolBox in that order, giving indices 0, 1 and 2.
     */
    private static int DOOARSBOX = 1;
    private static int SYMBOLBOX = 2;
    
    /**
     * c_option holds one of these and is passed to compile; the empty string makes compile leave
     * the option slot out of the command line.
     */
    private final static String OPTI = "-O ";
    private final static String NO_OPTI = "";
    private final static String OPTI_S = handleGetString("r_opti_s");
    private final static String NO_OPTI_S = handleGetString("r_no_opti_s");

    /**
     * Values for reportType, chosen through the settings radio items in actionPerformed and read
     * by reportKidsList after every conversion.
     */
    private final int NO_REPORT = 0;
    private final int REPORT_TO_FILE = 1;
    private final int REPORT_TO_SYSTEM_OUT = 2;

    private boolean is_optimize = false;
    private String c_option = NO_OPTI;

    /**
     * Set from the command line; null means compile adds no heap option and uses javac as the
     * compiler command.
     */
    private String build_mx=null;
    private String build_ms=null;
    private String compiler=null;
    
    /**
     * Starts as NO_REPORT, so no child-name list is written until a settings item changes it.
     */
    private int reportType = NO_REPORT;
    /**
     * Child names collected during one generator run through setKidNames; each conversion resets
     * it to null first so names from a previous work are not carried into the next report.
     */
    private Vector kidNames;
    /**
     * Target folder for the _kidsList.txt reports, filled from StudioConfig.txt or the settings
     * dialog; an empty string makes reportKidsList write into the working directory.
     */
    private String reportDirectory;

    /**
     * The open project; null until setProject runs, and most project actions stay disabled until
     * then.
     */
    private DProject project;
    /**
     * Current single selection, set from the project's currentWork event and by the batch convert
     * loops. It is null when several works or none are selected, which routes DConvertAction and
     * DBuildAction to their multi-work path.
     */
    private DWork work;
    /**
     * Multi-selection delivered by the currentWorks event; read by build and convertAllSelect, and
     * cleared when a currentWork event carries no work.
     */
    private DWork[] works;

    /**
     * Folder offered by OpenFileAction and used as the starting path of the serialize window;
     * taken from the project in setProject and updated by its sheetDirectory event.
     */
    private String sheetDirectory;

    /**
     * The tree nodes and model are built by createWorkplacePane and rebuilt by each setProject;
     * insertNodeInto and replaceNode work on whichever model is current.
     */
    private DefaultMutableTreeNode rootNode;
    private DefaultMutableTreeNode symbolNode;
    private DefaultMutableTreeNode sheetNode;
    private DefaultMutableTreeNode resourceNode;
    private DefaultMutableTreeNode node;
    private DefaultTreeModel model;

    //Components
    private JTree theTree;
    JTextArea sourceArea;
    JTextArea resultArea;
    JTabbedPane tabbedPane;

    /**
     * The symbol box and the dialog box share one builder (see createBoxPane); lc is the desktop
     * pane that displaySymbolClass clears and refills.
     */
    SymbolBox symbolBox;
    DialogBox dialogBox;
    InternalDortavanBox dortavanBox;
    JLayeredPane lc;
    Font f = new Font("SanSerif",Font.PLAIN,12);

    /**
     * viewer comes from the InternalDortavanBox and cviewer from the ControlInternalFrame.
     * initHandlers, createActions and many actions dereference them, so the panes that assign them
     * must be built before those run.
     */
    DViewer viewer;
    ControlViewer cviewer;
    /**
     * One communicator is shared by both agents; stopHandlers and DServerConnectAction stop and
     * restart it.
     */
    DGNPCommunicator comm;
    DServiceAgent serviceAgent;
    DControlAgent controlAgent;

    //Actions
    Action open;
    Action openClass;
    Action save;
    Action quit;
    Action cut;
    Action copy;
    Action paste;
    Action newProject;
    Action openProject;
    Action saveProject;
    Action editProject;
    Action serverConnect;
    Action sessionRestart;
    Action sessionChange;
    Action addSymbol;
    Action removeSymbol;
    Action setResource;
    Action option;
    Action convert;
    Action convertAll;
    Action convertAllSheet;
    Action build;
    Action buildAll;
    Action buildAllSheet;
    Action reconvertAll;
    Action reconvertAllSheet;
    Action rebuildAll;
    Action rebuildAllSheet;
    Action create;
    Action makejar;
    Action lookup;
    Action singleLook;
    Action animate;
    Action point;
    Action reload;
    Action cashClear;
    Action cashControl;
    Action cash;
    Action serialize;
    Action openSerialize;
    Action openMemory;
    Action gifdump;

    /**
     * Dialogs are created on first use and then reused. epw is shared by the new-project and
     * edit-project actions, which replace it when it holds the other window type.
     */
    private JDialog ocw;
    private JDialog epw;
    private JDialog scw;
    private JDialog cw;
    private JDialog sw;
    private JDialog mw;

    /**
     * Shared between the convert methods and the generator callbacks: a convert method opens fw on
     * temp_product and sets final_product before executing a generator, and flush moves the temp
     * file into the final one.
     */
    FileWriter fw = null;
    File temp_product = null;
    File final_product = null;

    /**
     * Each batch method resets the bar's maximum to the number of items it will step through.
     */
    JProgressBar progressBar;
    JLabel messageLabel;
    
    /**
     * Set by the -useTS command-line switch; when true, resource changes also run initializeTS.
     */
    private boolean useTS = false;

    /**
     * Parses command-line switches in order, then shows the window. -compiler and -maxMethodSize
     * consume the following argument through ++i. -buildms and -buildmx take their value from the
     * same argument after its first eight characters, so -buildms64m gives 64m. Arguments matching
     * no switch are skipped without a message.
     */
    public static void main(String[] args){
        
        DortavanStudio gDortavanStudio = new DortavanStudio();

        gDortavanStudio.setForeground(Color.black);
        gDortavanStudio.setBackground(Color.lightGray);

        for (int i =0; i < args.length; i++) {
            try {
                if ("-session".equals(args[i])) {
                    Debug.session = true;
                    System.out.println("Debug.session has set");
                } else if ("-eventSession".equals(args[i])) {
                    Debug.eventSession = true;
                    System.out.println("Debug.eventSession has set");
                } else if ("-reflect".equals(args[i])) {
                    Debug.reflect = true;
                    System.out.println("Debug.reflect has set");
                } else if ("-token".equals(args[i])) {
                    Debug.token = true;
                    System.out.println("Debug.token has set");
                } else if ("-studio".equals(args[i])) {
                    Debug.studio = true;
                    System.out.println("Debug.studio has set");
                } else if ("-project".equals(args[i])) {
                    Debug.project = true;
                    System.out.println("Debug.project has set");
                } else if ("-control".equals(args[i])) {
                    Debug.control = true;
                    System.out.println("Debug.control has set");
                } else if("-compiler".equals(args[i])){
                	gDortavanStudio.setCompiler(args[++i]);
                	System.out.println("compiler has set");
                }else if("-maxMethodSize".equals(args[i])){
                	// A non-numeric size throws NumberFormatException, which the catch below turns
                	// into a usage message before the loop carries on with the next argument.
                	JavaFileSpreader.setMaximumMethodSize(Integer.parseInt(args[++i])) ;
                	System.out.println("Maximum method size has set to "+Integer.parseInt(args[i]) ) ;
                } else if ("-useTS".equals(args[i])) {
                    gDortavanStudio.setIsUseTS(true);
                } else if (args[i].startsWith("-buildms")) {
                    gDortavanStudio.setBuildMS(args[i].substring(8,args[i].length()));
                }else if (args[i].startsWith("-buildmx")) {
                	gDortavanStudio.setBuildMX(args[i].substring(8,args[i].length()));
                }
            } catch (NumberFormatException e) {
                System.out.println("DortavanStudio failed to set command line arguments");
                System.out.println("<usage>: java DortavanStudio [-session] [-eventSession]");
                System.out.println(
                    "         [-HGData] [-HGLogic] [-HGWarnning] [-HGLogLevel level]");
            }
        }

        gDortavanStudio.setVisible(true);
    }


    /**
     * After the base window is built, adds a status row of message label and progress bar,
     * registers for DMsg events, wires the network agents, reads StudioConfig.txt and starts the
     * Ticker.
     */
    public DortavanStudio(){
        super(TITLE,0);

        // Minimum 0 and maximum 1 until a batch operation sets its own maximum.
        progressBar = new JProgressBar();
        progressBar.setMaximum(1);
        progressBar.setMinimum(0);
        messageLabel = new JLabel();
        JSplitPane sPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,messageLabel,progressBar);
        sPane.setDividerLocation(400);
        
        pane.add(sPane,BorderLayout.SOUTH);
        
        ImageUtil.setImageCreater(new ImageCreater(null));

        // DMsg property changes arrive in propertyChange, where a DMsg string becomes an error
        // dialog.
        DMsg.addPropertyChangeListener(this);
        // Needs viewer and cviewer, which the workplace panes assign, so it must follow the base
        // construction.
        initHandlers();

        readConfigFile();
        
        Ticker.start(1000,new int[]{1,4,8}); 
    }

    /**
     * Reads StudioConfig.txt from the working directory line by line, stopping at end of file or
     * at the first empty line. Each line is split on spaces; only a first token of
     * REPORT_DIRECTORY is used, its second token becomes reportDirectory, and a later such line
     * overrides an earlier one. For example, the line REPORT_DIRECTORY reports gives reports. A
     * missing or unreadable file is ignored.
     */
    private void readConfigFile(){
        String line = null;
        try {
            File configFile = new File("StudioConfig.txt");
            FileInputStream is = new FileInputStream(configFile);
            InputStreamReader isr = new InputStreamReader((InputStream)is);
            BufferedReader reader = new BufferedReader(isr);
            line = reader.readLine();
            while(line != null && !line.equals("")){
                StringTokenizer tk = new StringTokenizer(line," ");
                if(tk.nextToken().equals("REPORT_DIRECTORY")){
                    reportDirectory = tk.nextToken();
                }

                line = reader.readLine();
            }
        }catch(FileNotFoundException fnfe){
        }catch(UnsupportedEncodingException e){
        }catch(IOException e){
        }

        // Defaulting to an empty string lets reportKidsList call equals on it and write to the
        // working directory.
        if(reportDirectory == null){
            reportDirectory = "";
        }

    }

    /**
     * Turns every menu, the first two toolbar components, the tree and the tab pane on or off. The
     * worker threads call it with false before a batch job and with true after it, so the menus
     * cannot start another job and the selection cannot change while one runs.
     */
    private void setOperationEnabled(boolean bool){
        for(int i=0;i < menuBar.getMenuCount();i++){
            menuBar.getMenu(i).setEnabled(bool);
        }
        
        for(int i=0;i < 2;i++){
            toolBar.getComponentAtIndex(i).setEnabled(bool);
        }
        
        theTree.setEnabled(bool);
        tabbedPane.setEnabled(bool);
    }


    /**
     * Builds the communicator from the default host and port properties and attaches a service
     * agent to the graphics viewer and a control agent to the control viewer, both over that same
     * communicator.
     */
    private void initHandlers(){
        Properties props = new Properties();
        props.put("server-hostname",DEFAULT_HOSTNAME);
        props.put("server-port",Integer.toString(DEFAULT_PORT));
    
        comm = new DGNPCommunicator(props);
        serviceAgent = new DServiceAgent(comm);
        viewer.setServiceAgent(serviceAgent);
        controlAgent = new DControlAgent(comm);
        cviewer.setServiceAgent(controlAgent);
    }

    /**
     * Stops the communicator unless its state text is STOPPED, so a second call does not stop it
     * again.
     */
    private void stopHandlers(){
        if(!"STOPPED".equals(comm.getState().toString()))
            comm.stop();
    }

    public Project getProject(){
        return project;
    }
    
    protected void setIsUseTS(boolean useTS){
        this.useTS = useTS;
    }
    
    public boolean isUseTS() {
        return this.useTS;
    }

    /**
     * Switches the studio to another project. The listener moves from the old project to the new
     * one, the connection is stopped, the tree gets a new model filled from the project's works
     * and project actions are enabled. Resources are reloaded only when the viewer's current
     * resource differs from the project's. Finally the Bridge and SymbolNameGenerator singletons
     * receive the project and PropertyConverter.setUndefTable runs.
     */
    public void setProject(DProject project){

        // Without detaching, events from the old project would still change work and works after
        // the switch.
        if(this.project != null){
            this.project.removePropertyChangeListener(this);
        }

        // Stops any running connection; DServerConnectAction must be used again to connect for the
        // new project.
        stopHandlers();
        this.project = project;
        this.project.addPropertyChangeListener(this);
    

        // The root is labelled with the project file's name; the groups are added as Resource,
        // Symbols, Sheets so insertNodeInto can append under them.
        rootNode = new DefaultMutableTreeNode(this.project.getFile().getName());
        symbolNode = new DefaultMutableTreeNode("Symbols");
        sheetNode = new DefaultMutableTreeNode("Sheets");
        resourceNode = new DefaultMutableTreeNode("Resource");
        rootNode.add(resourceNode);
        rootNode.add(symbolNode);
        rootNode.add(sheetNode);
        model = new DefaultTreeModel(rootNode);
        theTree.setModel(model);
    
        saveProject.setEnabled(true);
    
        editProject.setEnabled(true);
    
        serverConnect.setEnabled(true);
    
        sessionRestart.setEnabled(true);
    
        sessionChange.setEnabled(true);
    
        addSymbol.setEnabled(true);
    
        removeSymbol.setEnabled(true);
    
        setResource.setEnabled(true);
    
        buildAll.setEnabled(true);
    
        buildAllSheet.setEnabled(true);
    
        rebuildAll.setEnabled(true);
    
        rebuildAllSheet.setEnabled(true);
    
        convertAll.setEnabled(true);
    
        convertAllSheet.setEnabled(true);
    
        reconvertAll.setEnabled(true);

        reconvertAllSheet.setEnabled(true);
    
        makejar.setEnabled(true);
    
        openSerialize.setEnabled(true);
    
        // Each work is placed under its group by insertNodeInto; a null or empty list leaves the
        // three groups empty.
        Work[] works = this.project.getWorks();
    
        if (works != null && works.length > 0) {
            for (int i = 0; i < works.length; i++) {
                insertNodeInto((DWork) works[i]);
            }
        }
    
        // The new resources are the project name plus its first subproject, or null when there is
        // none; TS resources are reloaded too only when useTS is set.
        if (!viewer.getCurrentResource().equals(this.project.getResource()))
        {
                            
            viewer.changeResources(new String[] {
                this.project.getName(),
                this.project.getSubprojects().isEmpty() ? null : this.project.getSubprojects().getSubprojects()[0]
            });
                            
            if(useTS)
                initializeTS();
        }
    
        sheetDirectory = this.project.getSheetDirectory();
    
        Bridge.instance().setProject(this.project);
        SymbolNameGenerator.instance().setProject(this.project);

        PropertyConverter.setUndefTable();
                    
    }

    /**
     * DProject.restore reads the saved project from the file; the cast requires it to return a
     * DProject.
     */
    public void openProject(File file){
        setProject((DProject) DProject.restore(file));
    }

    /**
     * Reloads TS resources for the project name and first subproject, then rereads TSViewer's
     * configuration files. Any exception is printed to stderr and not rethrown.
     */
    private void initializeTS(){
        try{
            DortavanEnv.initializeTSResource(project.getName(),project.getSubprojects().isEmpty() ? null : project.getSubprojects().getSubprojects()[0]);
            TSViewer.readConfigFiles();
        }catch(Exception e){
            System.err.println("DortavanStudio.initializeTS()::" + e);
        }
    }

    /**
     * Creates every action with its label from the bundle. Most start disabled; setProject, the
     * tab change listener and propertyChange enable them as a project, a tab and a work become
     * available. The open actions also get their chooser filters here.
     */
    protected void createActions(){
        // The cast on the following statement relies on OpenFileAction being a DLightOpenAction,
        // whose setFilters takes the chooser's filter and file view.
        open =
            new OpenFileAction(handleGetString("r_openfile"),"images/open.gif",this);
        ((DLightOpenAction)open).setFilters(new GHFilter(),new GHFileView());
        openClass = new OpenClassAction(handleGetString("r_openclass"),"images/open.gif",this);
        openClass.setEnabled(false);

        quit = new DQuitAction(this);
    
        newProject =
            new NewProjectAction(handleGetString("r_newproject"),"images/new.gif",this);
        newProject.setEnabled(true);

        openProject =
            new OpenProjectAction(handleGetString("r_openproject"),"images/open.gif",this);
        ((DLightOpenAction)openProject).setFilters(
                                                   new SymbolFilter(),
                                                   new SymbolFileView());
        saveProject =
            new SaveProjectAction(handleGetString("r_saveproject"),"images/save.gif");
        saveProject.setEnabled(false);
        editProject =
            new DEditProjectAction(handleGetString("r_editproject"),"images/project.gif",this);
        editProject.setEnabled(false);
        serverConnect =
            new DServerConnectAction(handleGetString("r_serverconnect"),"images/connect.gif",this);
        serverConnect.setEnabled(false);
        sessionRestart =
            new DSessionRestartAction("データリクエスト","images/connect.gif",this);
        sessionRestart.setEnabled(false);
        sessionChange =
            new DSessionChangeAction("セッション再生成","images/connect.gif",this);
        sessionChange.setEnabled(false);
        addSymbol =
            new AddSymbolAction(handleGetString("r_addsheetsymbol"),"images/shapes.gif",this);
        ((DLightOpenAction)addSymbol).setFilters(
                                                 new GHFilter(),
                                                 new GHFileView());
        removeSymbol =
            new RemoveSymbolAction(handleGetString("r_removesheetsymbol"),"images/shapes.gif");
        setResource =
            new SetResourceAction(handleGetString("r_SetResourceAction"),"images/shapes.gif",this);
        setResource.setEnabled(false);
        cut = new DCutAction(handleGetString("r_cut"),"images/cut.gif");
        cut.setEnabled(false);
        copy = new DCopyAction(handleGetString("r_copy"),"images/copy.gif");
        copy.setEnabled(false);
        paste = new DPasteAction(handleGetString("r_paste"),"images/paste.gif");
        paste.setEnabled(false);
        option = new DOptionAction(handleGetString("r_option"));
        option.setEnabled(true);
        convert = new DConvertAction(handleGetString("r_conversion"));
        convert.setEnabled(false);
        // The boolean is the force flag: the convert-all and build-all items pass true and handle
        // every work, while the reconvert and rebuild items pass false and handle only works whose
        // need flag is set.
        convertAll = new DConvertAllAction(handleGetString("r_convertall"), true);
        convertAll.setEnabled(false);
        convertAllSheet = new DConvertAllSheetAction(handleGetString("r_convertallsheet"), true);
        convertAllSheet.setEnabled(false);
        reconvertAll = new DConvertAllAction(handleGetString("r_reconvertall"), false);
        reconvertAll.setEnabled(false);
        reconvertAllSheet = new DConvertAllSheetAction(handleGetString("r_reconvertallsheet"), false);
        reconvertAllSheet.setEnabled(false);
        build = new DBuildAction(handleGetString("r_build"),"images/resource.gif");
        build.setEnabled(false);
        buildAll = new DBuildAllAction(handleGetString("r_buildall"),"images/resource.gif", true);
        buildAll.setEnabled(false);
        buildAllSheet = new DBuildAllSheetAction(handleGetString("r_buildallsheet"),"images/resource.gif", true);
        buildAllSheet.setEnabled(false);
        rebuildAll = new DBuildAllAction(handleGetString("r_rebuildall"),"images/resource.gif", false);
        rebuildAll.setEnabled(false);
        rebuildAllSheet = new DBuildAllSheetAction(handleGetString("r_rebuildallsheet"),"images/resource.gif", false);
        rebuildAllSheet.setEnabled(false);
        create =
            new DCreateAction(handleGetString("r_displaysymbol"),"images/resource.gif");
        create.setEnabled(false);
        makejar = new DMakeJarAction(handleGetString("r_makejar"),"images/resource.gif");
        makejar.setEnabled(false);
        lookup =
            new DLookupAction(handleGetString("r_searchcomponent"),"images/resource.gif");
        lookup.setEnabled(false);
        singleLook =
            new DSingleLookupAction(handleGetString("r_searchAcomp"),"images/resource.gif");
        singleLook.setEnabled(false);
        animate = new DAnimateAction(handleGetString("r_testanimation"),"images/resource.gif");
        point =
            new DPointingAction(handleGetString("r_testpointanimation"),"images/resource.gif");
        reload = new DReloadFileAction(handleGetString("r_reloard"));
        reload.setEnabled(false);
        cashClear = new DCashClearAction(handleGetString("r_clear"));
        cashClear.setEnabled(false);
        // The cast below reads the viewer's cache state, so the viewer must already exist when
        // createActions runs.
        cashControl =
            new DCashControlAction(handleGetString("r_cashon"),handleGetString("r_cashoff"));
        ((DCashControlAction)cashControl).setCashAlive(viewer.isCashAlive());
        cash =
            new DOpenCashWindowAction(handleGetString("r_cashoption"),new ImageIcon("images/cash.gif"),this);
        cash.setEnabled(false);
        serialize = new DSerializeAction(handleGetString("r_save"),new ImageIcon("images/save.gif"));
        serialize.setEnabled(false);
        openSerialize =
            new DOpenSerializeWindowAction(handleGetString("r_tool"),new ImageIcon("images/save.gif"),this);
        openSerialize.setEnabled(false);
        openMemory = new DOpenMemoryWindowAction(handleGetString("r_scada"),this);
        openMemory.setEnabled(true);
        gifdump = new DOutputGIFAction(handleGetString("r_save"),new ImageIcon("images/save.gif"),this);
        gifdump.setEnabled(false);
    }

    /**
     * Builds the menus. File, Project and Exec items come from the actions above; the
     * magnification, report output and image format entries are radio items whose action commands
     * are handled by actionPerformed in this class. A ButtonGroup makes each set exclusive, and
     * none starts selected.
     */
    protected void createMenu(){

        addMenu(handleGetString("r_file"));
        addMenuItem(open);
        addMenuItem(openClass);
        addMenuSeparator();
        addMenuItem(quit).setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q,
                                                                KeyEvent.CTRL_MASK));
        
        JMenu menu = addMenu("表示");
        JMenu mag = new JMenu("倍率");
        menu.add(mag);
        ButtonGroup bg = new ButtonGroup();
        JRadioButtonMenuItem rb;
        bg.add(rb = new JRadioButtonMenuItem("150%"));
        mag.add(rb);
        rb.setActionCommand("150%");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("100%"));
        mag.add(rb);
        rb.setActionCommand("100%");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("75%"));
        mag.add(rb);
        rb.setActionCommand("75%");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("50%"));
        mag.add(rb);
        rb.setActionCommand("50%");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("25%"));
        mag.add(rb);
        rb.setActionCommand("25%");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("ぴったりサイズ"));
        mag.add(rb);
        rb.setActionCommand("JustSize");
        rb.addActionListener(this);
        
        menu = addMenu("設定");
        JMenu setting = new JMenu("使用部品一覧の出力");
        menu.add(setting);
        bg = new ButtonGroup();
        bg.add(rb = new JRadioButtonMenuItem("出力しない"));
        setting.add(rb);
        rb.setActionCommand("noReport");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("ファイルに出力"));
        setting.add(rb);
        rb.setActionCommand("reportToFile");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("標準出力に出力"));
        setting.add(rb);
        rb.setActionCommand("reportToSystemOut");
        rb.addActionListener(this);
        JMenuItem mi; 
        // Sends the setReportDirectory command, which opens inputReportDirectory.
        menu.add(mi = new JMenuItem("ファイル出力先設定"));
        mi.setActionCommand("setReportDirectory");
        mi.addActionListener(this);
        
        setting = new JMenu("イメージフォーマット");
        menu.add(setting);
        bg = new ButtonGroup();
        bg.add(rb = new JRadioButtonMenuItem("PNG形式"));
        setting.add(rb);
        rb.setActionCommand("formatPNG");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("GIF形式"));
        setting.add(rb);
        rb.setActionCommand("formatGIF");
        rb.addActionListener(this);
        bg.add(rb = new JRadioButtonMenuItem("その他"));
        setting.add(rb);
        rb.setActionCommand("formatOTHER");
        rb.addActionListener(this);



        addMenu(handleGetString("r_project"));
        addMenuItem(newProject);
        addMenuItem(openProject);
        addMenuItem(saveProject);
        addMenuSeparator();
        addMenuItem(editProject);
        addMenuSeparator();
        addMenuItem(serverConnect);
        addMenuItem(sessionRestart);
        addMenuItem(sessionChange);
        addMenuSeparator();
        addMenuItem(addSymbol);
        addMenuItem(removeSymbol);
        addMenuSeparator();
        addMenuItem(setResource);

        addMenu(handleGetString("r_exec"));
        addMenuItem(convert);
        addMenuItem(reconvertAll);
        addMenuItem(reconvertAllSheet);
        addMenuItem(convertAll);
        addMenuItem(convertAllSheet);
        addMenuItem(build);
        addMenuItem(rebuildAll);
        addMenuItem(rebuildAllSheet);
        addMenuItem(buildAll);
        addMenuItem(buildAllSheet);
        addMenuItem(create);
        
        addMenuItem(makejar);
        
        addMenu(handleGetString("r_makegif"));
        addMenuItem(gifdump);
    }

    /**
     * The toolbar holds open, a separator and openClass; setOperationEnabled toggles only the
     * first two components.
     */
    protected void createToolBar(){
        addTool(open,OPENTIPS);
        addToolSeparator();
        addTool(openClass);
    }

    /**
     * Fixed preferred size of 200 by 200 regardless of content.
     */
    public Dimension getPreferredSize(){
        return new Dimension(200,200);
    }

    /**
     * The casts require these three actions to be DOpenAction subclasses; each keeps its own
     * default chooser folder.
     */
    public void setDefaultDirectory(File file){
        ((DOpenAction)open).setDefaultDirectory(file);
        ((DOpenAction)openProject).setDefaultDirectory(file);
        ((DOpenAction)addSymbol).setDefaultDirectory(file);
    }

    /**
     * Built from the current work's file name, for example Pump.gha gives Pump.java.
     */
    public String getJavaName(){
        return getNameNoSuffix() + ".java";
    }

    /**
     * Name of the current work's resource file, or null when no single work is held in the work
     * field.
     */
    public String getName(){
        if (work != null)
            return ((File)work.getResource()).getName();
        else
            return null;
    }

    /**
     * Cuts at the last dot, so a.b.gha gives a.b and a name without a dot comes back whole. It
     * needs a current work, since a null name makes lastIndexOf throw.
     */
    public String getNameNoSuffix(){
        String name = getName();
        int index = name.lastIndexOf(".");
        if (index < 0)
            return name;
        else
            return name.substring(0,index);
    }

    /**
     * Appends a newline and flushes after every line so the temp file holds everything written
     * when flush copies it; IOExceptions are swallowed.
     */
    public void writeLine(String msg){
        String outMsg = msg + "\n";
        try {
            fw.write(outMsg);
            fw.flush();
        } catch (IOException e) {}
    }

    /**
     * Adds the given names to the running list, creating it when a conversion has reset it to
     * null.
     */
    public void setKidNames(String[] kidNames){
        this.kidNames = addKidNames(this.kidNames,kidNames);
    }

    /**
     * Copies the array into a new Vector; a null array adds nothing but the result is still
     * non-null.
     */
    public Vector addKidNames(Vector orgKidNames,String[] newKidNames){
        Vector additionNames = null; 
        if (newKidNames != null) {
            int size = newKidNames.length;
            additionNames = new Vector(size);
            for (int i = 0; i < size; i++) {
              additionNames.addElement(newKidNames[i]);
            }
        }
        return addKidNames(orgKidNames,additionNames);
    }
    /**
     * Appends in place: a non-null orgKidNames is changed and returned, so callers get the same
     * object back. Duplicates are kept here; gatherUpSameName removes them later.
     */
    public Vector addKidNames(Vector orgKidNames,Vector additionNames){
        Vector kidNames;

        if (orgKidNames == null)
            kidNames = new Vector();
        else
            kidNames = orgKidNames;

        if (additionNames != null) {
            for (int i = 0; i < additionNames.size(); i++) {
                kidNames.addElement(additionNames.elementAt(i));
            }
        }
        return kidNames;
    }




    /**
     * Moves the generated temp file into the final Java file: output from a sheet generator goes
     * through JavaFileSpreader.spread, anything else is copied. A failure is reported through DMsg
     * with the final file's name and the exception message.
     */
    public void flush(Object target){
        if(target instanceof GHASheetGenerator){
            try {
                JavaFileSpreader.spread(temp_product,final_product);
            } catch(IOException e){
                DMsg.info(
                          true,
                          final_product.getName().toString()
                          + " generation failed!"
                          + e.getMessage(),
                          1);
            }
        } else {
            try{
                JavaFileSpreader.copy(temp_product,final_product);
            } catch(IOException e){
                DMsg.info(
                          true,
                          final_product.getName().toString()
                          + " generation failed!"
                          + e.getMessage(),
                          1);
            }
        }
    }

    /**
     * Text that notifyParseFinished writes to fw and then clears.
     */
    private String codeBuffer;


    /**
     * When the parsed target is a DComponent that is not a variant, the pending buffer is
     * discarded; otherwise any pending text is written and flushed to fw. In both cases the buffer
     * ends up null.
     */
    public void notifyParseFinished(Object target){
        if (target != null && target instanceof DComponent && !((DComponent)target).isVariant()) {
            codeBuffer = null;
            return;
        }
        if (codeBuffer != null) {
            try {
                fw.write(codeBuffer);
                fw.flush();
            } catch (IOException e) {}
            codeBuffer = null;
        }
    }

    /**
     * For example (DButton, b1) writes eight spaces followed by DButton b1 = new DButton(); into
     * the temp file.
     */
    public void writeConstructor(String className, String instanceName){
        writeLine("        " + className + " " + instanceName + " = new " + className + "();");
    }

    /**
     * The value Undef View is written as a commented-out call, and a null instanceName writes an
     * unqualified call such as setSize(10). value must not be null, since equals is called on it.
     */
    public void writeSetter(String instanceName,String method,String value){
        if(value.equals("Undef View")){
            writeLine("        //" + instanceName + "." + method + "(" + value + ");");
        } else {
            if(instanceName == null){
                writeLine("        "+ method + "(" + value + ");");    
            } else {
                writeLine("        "+ instanceName + "." + method + "(" + value + ");");
            }
        }
    }

    /**
     * Writes a ready-made statement with the same eight-space indent as the other writers.
     */
    public void writeSetter(String description){
        writeLine("        " + description);
    }

    /**
     * Builds the placeholder tree shown before any project is loaded and the split pane that puts
     * it beside the tabs. The tree allows discontiguous multi-selection, and its listener turns
     * each selection into calls on the project.
     */
    protected JComponent createWorkplacePane(){
        rootNode = new DefaultMutableTreeNode("Default Project");
        symbolNode = new DefaultMutableTreeNode("Symbols");
        sheetNode = new DefaultMutableTreeNode("Sheets");
        resourceNode = new DefaultMutableTreeNode("Resource");
        rootNode.add(resourceNode);
        rootNode.add(symbolNode);
        rootNode.add(sheetNode);
        model = new DefaultTreeModel(rootNode);
        theTree = new JTree(model);

        DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();
        renderer.setLeafIcon(new ImageIcon("images/greenLeaf.gif"));
        renderer.setOpenIcon(new ImageIcon("images/redLeaf.gif"));
        renderer.setClosedIcon(new ImageIcon("images/redLeaf.gif"));
        theTree.setCellRenderer(renderer);
        theTree.getSelectionModel().setSelectionMode(
                TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
        theTree.setFont(f);
        // Each selected node is sorted: a DWork user object is a work, anything else, such as a
        // group label, counts as a work set by its text. Works and work sets are passed to the
        // project separately, so a mixed selection triggers both.
        theTree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent e) {
                TreePath[] paths = theTree.getSelectionPaths();

                Vector workVector = new Vector();
                Vector workSetVector = new Vector();

                // No selection clears the project's current work, which reaches propertyChange as
                // a currentWork event carrying no DWork.
                if (paths == null) {
                    getProject().setCurrentWork(null);
                    return;
                }

                for (int i = 0; i < paths.length; i++) {
                    DefaultMutableTreeNode node =
                        (DefaultMutableTreeNode)paths[i].getLastPathComponent();

                    Object userObject = node.getUserObject();
                    if (userObject instanceof DWork)
                        workVector.addElement(userObject);
                    else
                        workSetVector.addElement(userObject.toString());
                }

                if (workVector.size() <= 0 && workSetVector.size() <= 0)
                    return;

                // One work goes to setCurrentWork and several to setCurrentWorks; the project's
                // events then set work or works here.
                if (workVector.size() > 0) {
                    DWork[] works = new DWork[workVector.size()];
                    workVector.copyInto(works);
                    if (works.length < 1)
                        getProject().setCurrentWork(null);
                    else if (works.length == 1)
                        getProject().setCurrentWork(works[0]);
                    else
                        getProject().setCurrentWorks(works);
                }

                if (workSetVector.size() > 0) {
                    String[] workSets = new String[workSetVector.size()];
                    workSetVector.copyInto(workSets);
                    if (workSets.length < 1)
                        getProject().setCurrentWorkSet(null);
                    else if (workSets.length == 1)
                        getProject().setCurrentWorkSet(workSets[0]);
                    else
                        getProject().setCurrentWorkSets(workSets);
                }
            }
        });

        JSplitPane sPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                                          new JScrollPane(theTree),createTabbedPane());
        sPane.setDividerLocation(200);
        return sPane;
    }

    /**
     * Tab order fixes the indices that DOOARSBOX (1) and SYMBOLBOX (2) rely on: OriginalSource is
     * 0, DortavanBox 1, SymbolBox 2.
     */
    private JComponent createTabbedPane(){
        tabbedPane = new JTabbedPane();
        ImageIcon icon = new ImageIcon("images/DortavanSet/EmptyCup.gif");
        tabbedPane.addTab("OriginalSource",icon,createSourcePane(),ORGTIPS);

        ImageIcon dortavanIcon = new ImageIcon("images/DortavanSet/FullCup.gif");
        dortavanIcon = new ImageIcon("images/DortavanSet/Mhn012.gif");
        tabbedPane.addTab("DortavanBox",dortavanIcon,createDortavanPane(),DBOXTIPS);
        
        ImageIcon boxIcon = new ImageIcon("images/DortavanSet/Box.gif");
        tabbedPane.addTab("SymbolBox",boxIcon,createBoxPane(),BOXTIPS);

        dortavanIcon = new ImageIcon("images/DortavanSet/Mhn011.gif");
        
        // On the DortavanBox tab the sheet actions (reload, cache, serialize, image output) are
        // enabled; on SymbolBox file opening is turned off and symbol display is allowed for a
        // selected symbol; on OriginalSource the sheet actions are disabled again.
        tabbedPane.addChangeListener(new ChangeListener() {
                public void stateChanged(ChangeEvent e) {
            if(((JTabbedPane)e.getSource()).getSelectedIndex() == DortavanStudio.DOOARSBOX) {
                open.setEnabled(true);
                openClass.setEnabled(true);
                create.setEnabled(false);
                reload.setEnabled(true);
                cashClear.setEnabled(true);
                cash.setEnabled(true);
                serialize.setEnabled(true);
                gifdump.setEnabled(true);
            } else if(((JTabbedPane)e.getSource()).getSelectedIndex() == DortavanStudio.SYMBOLBOX) {
                open.setEnabled(false);
                openClass.setEnabled(false);
                // create keeps its previous state when no symbol work is selected.
                if (work != null && work.isSymbol())
                    create.setEnabled(true);
            } else {
                open.setEnabled(true);
                openClass.setEnabled(false);
                create.setEnabled(false);
                reload.setEnabled(false);
                cashClear.setEnabled(false);
                cash.setEnabled(false);
                serialize.setEnabled(false);
                gifdump.setEnabled(false);
            }
                }
            });
        return tabbedPane;
    }

    /**
     * Plain text area for the OriginalSource tab; openFile and openFileWithNullClear replace its
     * document content.
     */
    private JComponent createSourcePane(){
        JPanel hgPanel = new JPanel(new BorderLayout());
        sourceArea = new JTextArea("",10,15);
        hgPanel.add(new JScrollPane(sourceArea),BorderLayout.CENTER);
        return hgPanel;
    }


    /**
     * The dialog box shares the symbol box's builder. Only the symbol box is added now;
     * displaySymbolClass adds the dialog on the modal layer later.
     */
    private JComponent createBoxPane(){
  
        JPanel thePanel = new JPanel(new BorderLayout());
        lc = new JDesktopPane();
        lc.setOpaque(false);
        symbolBox = new SymbolBox("SymbolBox");
        dialogBox = new DialogBox("DialogBox");
        dialogBox.setBuilder(symbolBox.getBuilder());
        lc.add(symbolBox,JLayeredPane.PALETTE_LAYER);
        thePanel.add("Center",lc);  
        return thePanel;
    }


    /**
     * Creates the graphics viewer and the control frame and links the two viewers to each other.
     * If the control frame cannot be built, the exception is printed and cFrame stays null.
     */
    private JComponent createDortavanPane(){
        
        JPanel dortavanPanel = new JPanel(new BorderLayout());
        JLayeredPane DLc = new JDesktopPane();
        ControlInternalFrame cFrame = null;
        DLc.setOpaque(false);
        dortavanBox = new InternalDortavanBox("InternalDortavanBox");
        viewer = dortavanBox.getViewer();
        try {
            cFrame = new ControlInternalFrame();
            cviewer = cFrame.getControlViewer();
            viewer.setControlViewer(cviewer);
            cviewer.setGraphicsViewer(viewer);
        } catch(Exception e){
            e.printStackTrace();
        }

        DLc.add(dortavanBox,JLayeredPane.PALETTE_LAYER);
        DLc.add(cFrame,JLayeredPane.MODAL_LAYER);
        dortavanPanel.add("Center",DLc);
            
        return dortavanPanel;
    }

    /**
     * Clears the source area first and then loads inFile if given, so a null file leaves it empty.
     * propertyChange uses this when a work is selected on the OriginalSource tab. I/O and document
     * errors are ignored.
     */
    private void openFileWithNullClear(File inFile,File outFile){
        try{
            FileReader fr = null;
            FileReader fw = null;
            Document doc = sourceArea.getDocument();
            doc.remove(0,doc.getLength());
            if(inFile != null){
                fr = new FileReader(inFile);

                sourceArea.read(fr,inFile);
                fr.close();
            }

        } catch(IOException e){
        }catch(BadLocationException e){
        }
        
        System.gc();

    }

    /**
     * Unlike openFileWithNullClear, the area is cleared only when a file is given, so a null file
     * keeps the current text.
     */
    private void openFile(File inFile,File outFile){
        try{
            FileReader fr = null;
            FileReader fw = null;
            
            if(inFile != null){
                Document doc = sourceArea.getDocument();
                doc.remove(0,doc.getLength());
                fr = new FileReader(inFile);

                sourceArea.read(fr,inFile);
                fr.close();
            }

        } catch(IOException e){
        }catch(BadLocationException e){
        }
        
        System.gc();
        
    }

    /**
     * Adds the chosen file as a new work without a duplicate check, makes it the current work here
     * and files it under its group in the tree.
     */
    public void setResourceFile(File file){
        if (project == null)
            return;
        DWork workI = new DWork(file);
        work = workI;
        insertNodeInto(work);
        project.addWork(work);
    }

    /**
     * Adds a symbol file unless containsGHA finds a matching work in the project. In that case a
     * confirmation popup carries an AddSymbolListener, which replaces the old work only when the
     * user agrees.
     */
    public void addSymbolFile(File file){
        if (project == null)
            return;
        DWork workI = new DWork(file);
        workI.setGName();
        Work workLocal;
        if((workLocal = project.containsGHA(workI)) != null){
            DPopupMessageBox.popupMessage(file.getName() + handleGetString("r_confirmproject"),
                                          new AddSymbolListener(file,workI, (DWork)workLocal));
        } else {
            work = workI;
            insertNodeInto(work);
            project.addWork(work);
        }
    }

    /**
     * Appends the work under Symbols, Resource or Sheets. The checks run in that order, so a work
     * that is neither symbol nor resource lands under Sheets. Inserting through the model fires
     * tree events so the view updates.
     */
    private void insertNodeInto(DWork work){
        if(work.isSymbol()){
            model.insertNodeInto(new DefaultMutableTreeNode(work),symbolNode,symbolNode.getChildCount());
        }else if(work.isResource()){
            model.insertNodeInto(new DefaultMutableTreeNode(work),resourceNode,resourceNode.getChildCount());

        }else{
            model.insertNodeInto(new DefaultMutableTreeNode(work),sheetNode,sheetNode.getChildCount());
        }
    }

    /**
     * Finds the child holding preWork by reference identity and inserts a node for sameWork at the
     * same index before removing the old one, so the group's order is kept. Only the first match
     * is replaced; with no match nothing changes.
     */
    private void replaceNode(DefaultMutableTreeNode node,DWork preWork, DWork sameWork){
        int childCount = model.getChildCount(node);
        for(int i=0;i < childCount;i++){
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)model.getChild(node,i);
            if(preWork ==(DWork)child.getUserObject()){
                model.insertNodeInto(new DefaultMutableTreeNode(sameWork),node,i);
                model.removeNodeFromParent(child);
                return;
            }
        }
    }


    /**
     * Removes every selected work, including the works inside a selected group, then clears the
     * source area.
     */
    public void removeSymbols(){
        TreePath[] paths = theTree.getSelectionPaths();

        if (paths == null)
            return;

        for (int i =0; i < paths.length; i++) {
            if (paths[i] != null) {
                try {
                    // Selecting a group together with one of its works reaches that work twice;
                    // the second removeNodeFromParent finds no parent, DefaultTreeModel throws
                    // IllegalArgumentException, and the path is skipped.
                    doRemoveSymbols(
                                    (DefaultMutableTreeNode)paths[i].getLastPathComponent());
                } catch (IllegalArgumentException e) {
                    continue;
                }
            }
        }

        try {
            Document doc = sourceArea.getDocument();
            doc.remove(0,doc.getLength());
        } catch (BadLocationException e) {}
        
    }

    /**
     * Depth-first removal that returns true when the node was a DWork leaf and was removed. Group
     * nodes are never removed, even when empty, since their user objects are label strings.
     * Example with children A (work), L (label), C (work): A is removed at offset 0, L is kept and
     * the offset moves to 1, then C is removed at offset 1.
     */
    public boolean doRemoveSymbols(TreeNode currentNode){
        if (!currentNode.isLeaf()) {
            int size = currentNode.getChildCount();
            // removed children shift the remaining ones down, so only advance past kept nodes
            for (int i = 0,ofs = 0; i < size; i++) {
                if (!doRemoveSymbols(currentNode.getChildAt(ofs)))
                    ofs++;
            }
            return false;
        } else {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)currentNode;
            Object userObject = node.getUserObject();
            if (userObject instanceof DWork) {
                project.removeWork((DWork)userObject);
                model.removeNodeFromParent(node);
                return true;
            } else
                return false;
        }
    }


    /**
     * Converts the project's current work on the calling thread. It opens fw on a new temp file,
     * picks package names, runs the generator matching the work type and reports the child names.
     * Success records final_product as the work's product; any exception shows a failure message
     * and leaves the product unchanged.
     */
    private void convert(){
        DWork work =
            (DWork)getProject().getCurrentWork();
        File file = (File) work.getResource();
        if (Debug.studio)
            DMsg.info(true,"start converting " + file);
        temp_product = work.createTempFile();
        final_product = work.createJavaFile();
        try {
            fw = new FileWriter(temp_product);
            String pkgNoExt,pkgExt;
            DProject project = (DProject)getProject();
            // Without subprojects the plain Java package name is used and pkgExt is null; with
            // subprojects pkgNoExt gets the extended name and pkgExt the plain one.
            if(project.getSubprojects().isEmpty()){
                pkgNoExt = project.getJavaPackageName();
                pkgExt = null;
            }else{
                pkgNoExt = project.getJavaPackageNameExt();
                pkgExt = project.getJavaPackageName();
            }
            if(work.isSymbol()){
                // kidNames is reset so the generator's setKidNames calls start a fresh list; the
                // report is named from the work field through getNameNoSuffix.
                this.kidNames = null;
                new GHASymbolGenerator(file,this,pkgNoExt,pkgExt).execute();
                final Vector names = gatherUpSameName(kidNames);
                reportKidsList(pkgNoExt,getNameNoSuffix(),names);
            } else if(work.isResource()){
                // Resource works are written by ResourceGenerator straight to final_product, with
                // rgb.txt from the working directory; the last argument tells it whether the work
                // is a TS resource. It is not given this window, and fw is only opened and closed
                // on this path.
                if(work.isTSResource()){
                    ResourceGenerator.execute(pkgNoExt,file,final_product,
                                              new File("rgb.txt"),true);
                } else {
                    ResourceGenerator.execute(pkgNoExt,file,final_product,
                                              new File("rgb.txt"),false);
                }
            } else {
                this.kidNames = null;
                new GHASheetGenerator(file,this,pkgNoExt,pkgExt).execute();
                final Vector names = gatherUpSameName(kidNames);
                reportKidsList(pkgNoExt,getNameNoSuffix(),names);
            }
            fw.flush();
            fw.close();
        } catch (Exception e){
            messageLabel.setText(file.toString() + handleGetString("r_failconvert"));
            DPopupMessageBox.popupMessage(file.toString() + handleGetString("r_failconvert"));
            return;
        }
        // Reached only without an exception, so a failed conversion keeps the previous product.
        work.setProduct(final_product);
        messageLabel.setText(file.toString() + handleGetString("r_endconvert"));
        DPopupMessageBox.popupMessage(file.toString() + handleGetString("r_endconvert"));
    }

    /**
     * Converts every symbol work of the project. The progress maximum is the symbol count, and
     * skipped works still advance it. A failure is counted and the loop moves on to the next work.
     * Names from all runs are merged into one allSymbol report.
     */
    private void convertAll(boolean forceToConvert){
        Work[] works = getProject().getWorks();
        if (works == null)
            return;
        boolean failed = false;
    
        Vector kidNamesAll = new Vector();
        int failCount = 0;
        int size = 0;
        int im = 0;

        for(Work w:works){
            if(((DWork)w).isSymbol()) size++;
        }

        progressBar.setMaximum(size);
        progressBar.setValue(0);
    
        for (int i = 0; i < works.length; i++) {
            kidNames = null;
            DWork w = (DWork)works[i];
            if(w.isSymbol()){
                // Without force, only works flagged by isNeedReconvert are converted; with force
                // false and the flag clear the work is skipped but still counted in progress.
                if(forceToConvert == false && w.isNeedReconvert() == false) {
                    im++;
                    progressBar.setValue(im);
                    continue;
                }
                File file = (File) w.getResource();
                DMsg.info(Debug.studio
                          ,"start converting " + file);
                temp_product = w.createTempFile();
                final_product = w.createJavaFile();
                // The product is recorded before generation, so it names the final file even if
                // generation then fails.
                w.setProduct(final_product);
                try {
                    fw = new FileWriter(temp_product);
                    String pkgNoExt,pkgExt;
                    DProject project = (DProject)getProject();
                    if(project.getSubprojects().isEmpty()){
                        pkgNoExt = project.getJavaPackageName();
                        pkgExt = null;
                    }else{
                        pkgNoExt = project.getJavaPackageNameExt();
                        pkgExt = project.getJavaPackageName();
                    }
                    messageLabel.setText(final_product.toString() + handleGetString("r_duringgeneration"));
                    GHASymbolGenerator gg = new GHASymbolGenerator(file,this,pkgNoExt,pkgExt);
                    // Setting the field lets getNameNoSuffix, used for the report name, return
                    // this work's name.
                    this.work = w;
                    gg.execute();
                    final Vector names = gatherUpSameName(kidNames);
                
                /* back vector of kidNames to kidNamesAll */
                    reportKidsList(pkgNoExt,getNameNoSuffix(),names);
                    kidNamesAll = addKidNames(kidNamesAll,names);
                    fw.flush();
                    fw.close();
                } catch(Exception e){
                    messageLabel.setText(file.toString() + handleGetString("r_failconvert"));
                    e.printStackTrace();
                    failCount++;
                    failed = true;
                }
                im++;
                progressBar.setValue(im);
            }
        }
        final Vector names = gatherUpSameName(kidNamesAll);
        reportKidsList("","allSymbol",names);
        // Resetting work means a following single-work action sees no selection until the project
        // sends a new currentWork event.
        work = null;

        if (failed) {
            DPopupMessageBox.popupMessage(handleGetString("r_somefailconvert") + "(" + failCount + " files)");
            return;
        }

        messageLabel.setText(handleGetString("r_endconvertsymbol"));
        DPopupMessageBox.popupMessage(handleGetString("r_endconvertsymbol"));
    }



    /**
     * Same flow as convertAll, applied to works whose isSheet is true, with a combined allSheet
     * report.
     */
    private void convertAllSheet(boolean forceToConvert){
        Work[] works = getProject().getWorks();
        if (works == null)
            return;
        boolean failed = false;
    
        Vector kidNamesAll = new Vector();
        int failCount = 0;
        int size = 0;
        int im = 0;

        for(Work w:works){
            if(((DWork)w).isSheet()) size++;
        }

        progressBar.setMaximum(size);
        progressBar.setValue(0);
    
        for (int i = 0; i < works.length; i++) {
            kidNames = null;
            DWork w = (DWork)works[i];
            if(w.isSheet()){
                if(forceToConvert == false && w.isNeedReconvert() == false) {
                    im++;
                    progressBar.setValue(im);
                    continue;
                }
                File file = (File) w.getResource();
                DMsg.info(Debug.studio
                          ,"start converting " + file);
                temp_product = w.createTempFile();
                final_product = w.createJavaFile();
                w.setProduct(final_product);
                try {
                    fw = new FileWriter(temp_product);
                    String pkgNoExt,pkgExt;
                    DProject project = (DProject)getProject();
                    if(project.getSubprojects().isEmpty()){
                        pkgNoExt = project.getJavaPackageName();
                        pkgExt = null;
                    }else{
                        pkgNoExt = project.getJavaPackageNameExt();
                        pkgExt = project.getJavaPackageName();
                    }
                    messageLabel.setText(final_product.toString() + handleGetString("r_duringgeneration"));
                    GHASheetGenerator gg = new GHASheetGenerator(file,this,pkgNoExt,pkgExt);
                    this.work = w;
                    gg.execute();
                    final Vector names = gatherUpSameName(kidNames);
                
                /* back vector of kidNames to kidNamesAll */
        
                    reportKidsList(pkgNoExt,getNameNoSuffix(),names);
                    kidNamesAll = addKidNames(kidNamesAll,names);
                    fw.flush();
                    fw.close();
                } catch(Exception e){
                    messageLabel.setText(file.toString() + handleGetString("r_failconvert"));
                    e.printStackTrace();
                    failCount++;
                    failed = true;
                }

                im++;
                progressBar.setValue(im);
            }

        }
        final Vector names = gatherUpSameName(kidNamesAll);
        reportKidsList("","allSheet",names);
        work = null;

        if (failed) {
            DPopupMessageBox.popupMessage(handleGetString("r_somefailconvert") + "(" + failCount + " files)");
            return;
        }

        messageLabel.setText(handleGetString("r_endconvertsheet"));
        DPopupMessageBox.popupMessage(handleGetString("r_endconvertsheet"));
    }

    /**
     * Converts the multi-selection in works: symbol works with the symbol generator and every
     * other work, resources included, with the sheet generator. Unlike the project-wide loops it
     * stops at the first failure after a popup, so later works are not converted and no success
     * message appears. The combined report is named allSelect.
     */
    private void convertAllSelect(){
    
        if(works == null)
            return;
        boolean failed = false;
        Vector kidNamesAll = new Vector();
    
        // Progress counts every selected work, since each one is converted.
        int size = works.length;
        int im = 0;

        progressBar.setMaximum(size);
        progressBar.setValue(0);
    
        for (int i = 0; i < size; i++) {
            kidNames = null;
            DWork w = works[i];
            if(w.isSymbol()){
                File file = (File) w.getResource();
                if (Debug.studio)
                    DMsg.info(true
                              ,"start converting " + file);
                temp_product = w.createTempFile();
                final_product = w.createJavaFile();
                w.setProduct(final_product);
                try {
                    fw = new FileWriter(temp_product);
                    String pkgNoExt,pkgExt;
                    DProject project = (DProject)getProject();
                    if(project.getSubprojects().isEmpty()){
                        pkgNoExt = project.getJavaPackageName();
                        pkgExt = null;
                    }else{
                        pkgNoExt = project.getJavaPackageNameExt();
                        pkgExt = project.getJavaPackageName();
                    }
                    messageLabel.setText(final_product.toString() + handleGetString("r_duringgeneration"));
                    GHASymbolGenerator gg = new GHASymbolGenerator(file,this,pkgNoExt,pkgExt);
                    this.work = w;
                    gg.execute();
                    final Vector names = gatherUpSameName(kidNames);
                
                /* back vector of kidNames to kidNamesAll */
                    reportKidsList(pkgNoExt,getNameNoSuffix(),names);
                    kidNamesAll = addKidNames(kidNamesAll,names);
                    fw.flush();
                    fw.close();
                } catch(Exception e){
                    messageLabel.setText(file.toString() + handleGetString("r_failconvert"));   
                    DPopupMessageBox.popupMessage(file.toString() + handleGetString("r_failconvert"));   
                    e.printStackTrace();
                    failed = true;  
                    break;
                }
            } else {
                File file = (File) w.getResource();
                if (Debug.studio)
                    DMsg.info(true,"start converting " + file);
                temp_product = w.createTempFile();
                final_product = w.createJavaFile();
                w.setProduct(final_product);
                try {
                    fw = new FileWriter(temp_product);
                    String pkgNoExt,pkgExt;
                    DProject project = (DProject)getProject();
                    if(project.getSubprojects().isEmpty()){
                        pkgNoExt = project.getJavaPackageName();
                        pkgExt = null;
                    }else{
                        pkgNoExt = project.getJavaPackageNameExt();
                        pkgExt = project.getJavaPackageName();
                    }
                    messageLabel.setText(final_product.toString() + handleGetString("r_duringgeneration"));
                    GHASheetGenerator gg = new GHASheetGenerator(file,this,pkgNoExt,pkgExt);
                    this.work = w;
                    gg.execute();
                    final Vector names = gatherUpSameName(kidNames);
                
                /* back vector of kidNames to kidNamesAll */
                    reportKidsList(pkgNoExt,getNameNoSuffix(),names);
                    kidNamesAll = addKidNames(kidNamesAll,names);
                    fw.flush();
                    fw.close();
                } catch(Exception e){
                    messageLabel.setText(file.toString() + handleGetString("r_failconvert"));   
                    DPopupMessageBox.popupMessage(file.toString() + handleGetString("r_failconvert"));  
                    e.printStackTrace();
                    failed = true;  
                    break;
                }
            }
            im++;
            progressBar.setValue(im);
        }
        final Vector names = gatherUpSameName(kidNamesAll);
        reportKidsList("","allSelect",names);
        work = null;

        if(failed)  return;
        messageLabel.setText(handleGetString("r_endconvertselected"));  
        DPopupMessageBox.popupMessage(handleGetString("r_endconvertselected"));  
    }

    /**
     * Removes duplicates while keeping first-seen order, so [A, B, A] gives [A, B]; a null input
     * gives an empty Vector. Every element must be a String, or the cast throws. Each element is
     * compared against all kept ones, so time grows with the square of the list size.
     */
    private Vector gatherUpSameName(Vector tv){

        Vector rv = new Vector();

    
        if(tv != null){
            for(int i=0;i < tv.size();i++){
                boolean dupF = false;
                String str = (String)tv.elementAt(i);
            
                for(int j=0;j < rv.size();j++){
                    if(str.equals((String)rv.elementAt(j))){
                        dupF = true;
                        break;
                    }
                }
                if(dupF == false){
                    rv.addElement(str);
                }
            }
        }
        return rv;  
    }

    /**
     * Writes one conversion's child names according to reportType. For a file, the name is
     * objectname plus _kidsList.txt, one name per line, inside reportDirectory or the working
     * directory when it is empty; Pump with directory out gives out/Pump_kidsList.txt. A missing
     * directory produces a DMsg warning. For standard output, a header of package and object name
     * is followed by each name indented three spaces.
     */
    private void reportKidsList(String pkg,String objectname,Vector names){
        switch (reportType) {
            case NO_REPORT:
                return;
            case REPORT_TO_FILE:
                String reportFileName = objectname +"_kidsList.txt";
                try {
                    String path = reportDirectory.equals("") ? "" : reportDirectory + File.separator;
                    FileOutputStream fos = new FileOutputStream(path+ reportFileName);
                    DataOutputStream dos = new DataOutputStream(fos);
                    for (int i = 0; i < names.size() ;i++) {
                        // DataOutputStream.writeBytes writes only the low eight bits of each
                        // character.
                        dos.writeBytes((String)names.elementAt(i) + "\n");  
                    }

                    dos.close();

                } catch (FileNotFoundException e) {
                    DMsg.warn(true,"not found directory : " + reportDirectory);
                } catch (Exception e) {
                    e.printStackTrace();
                }
	        
                break;
            case REPORT_TO_SYSTEM_OUT:
                // A package gets a trailing dot, so plant and Pump print plant.Pump; the batch
                // reports pass the empty literal, which leaves just the object name.
                if(pkg != "") pkg = pkg + ".";
    	    	DMsg.info(true,(pkg + objectname));
    	    	for(int i=0;i < names.size() ;i++){
    	    		DMsg.info(true, "   " + (String)names.elementAt(i));
    	    	}
    	    	break;
            default :
    	    	return;
        }
    }

    /**
     * Reacts by property name to events from the project and from DMsg. One selected work is
     * recorded, loaded into the visible tab, relabels convert and build for its type and may be
     * displayed; several works enable the multi-work paths; work sets disable convert and build.
     * Resource events switch the viewer's resources, sheetDirectory updates the field, and DMsg
     * strings become error dialogs.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String propertyName = e.getPropertyName();
        Object newValue = e.getNewValue();
        if(propertyName.equals("currentWork") && newValue instanceof DWork) {
            work = (DWork) newValue;
            // The source file is shown only while the OriginalSource tab (index 0) is selected.
            if(tabbedPane.getSelectedIndex() == 0)
                openFileWithNullClear((File) work.getResource(),null);
            
            String str = getName();
            if(work.isSymbol()){
                convert.setEnabled(true);
                convert.putValue(Action.NAME,str + handleGetString("r_convert"));
                
                // A symbol is displayed right away only on the SymbolBox tab; elsewhere create
                // stays disabled until that tab is chosen.
                if(tabbedPane.getSelectedIndex() == SYMBOLBOX){
                    create.setEnabled(true);
                    displaySymbolClass();
                } else {
                    create.setEnabled(false);
                }
                
                create.putValue(Action.NAME,work.getJName() + handleGetString("r_display"));

            } else if(work.isResource()){
                convert.setEnabled(true);
                convert.putValue(Action.NAME,str + handleGetString("r_ConvertAsResource"));
                create.setEnabled(false);
                create.putValue(Action.NAME,handleGetString("r_displaysymbol"));
            } else {
                // A sheet opens in the viewer only while the DortavanBox tab is selected.
                if(tabbedPane.getSelectedIndex() == DOOARSBOX)
                    viewer.openSheet((File)work.getResource());
                
                convert.setEnabled(true);
                convert.putValue(Action.NAME,str + handleGetString("r_convertassheet"));
                create.setEnabled(false);
                create.putValue(Action.NAME,handleGetString("r_displaysymbol"));
            }
            // Build is offered for any single work; DBuildAction checks later whether a product
            // exists.
            String jName = getJavaName();
            
            build.setEnabled(true);
            build.putValue(Action.NAME,jName + handleGetString("r_build"));

        } else if(propertyName.equals("currentWorks") &&
                  newValue instanceof DWork[]) {
            work = null;

            convert.setEnabled(true);
            convert.putValue(Action.NAME,handleGetString("r_convertselected"));
        
            build.setEnabled(true);
            build.putValue(Action.NAME,handleGetString("r_buildselected"));

            create.setEnabled(false);
            create.putValue(Action.NAME,handleGetString("r_displaysymbol"));
        
            // works is kept for DConvertAction and DBuildAction, which take the multi-work path
            // because work is null.
            works = (DWork[]) newValue;
        
        } else if(propertyName.equals("currentWorkSet") &&
                  newValue instanceof String) {
            convert.setEnabled(false);
            convert.putValue(Action.NAME,handleGetString("r_conversion"));
        
            build.setEnabled(false);

            create.setEnabled(false);
            create.putValue(Action.NAME,handleGetString("r_displaysymbol"));
        } else if(propertyName.equals("currentWorkSets") &&
                  newValue instanceof String[]) {
            convert.setEnabled(false);
            convert.putValue(Action.NAME,handleGetString("r_conversion"));
            build.setEnabled(false);
            create.setEnabled(false);
            create.putValue(Action.NAME,handleGetString("r_displaysymbol"));
        } else if(propertyName.equals("currentWork")) {
            work = null;
            works = null;
            convert.setEnabled(false);
            convert.putValue(Action.NAME,handleGetString("r_conversion"));
        
            build.setEnabled(false);

            create.setEnabled(false);
            create.putValue(Action.NAME,handleGetString("r_displaysymbol"));
        } else if(propertyName.equals("resource") && newValue instanceof String[]) {
            viewer.changeResources((String[]) newValue);
            if(this.useTS)  initializeTS();
        } else if (propertyName.equals("ResourceForTS") && newValue instanceof String[]) {
            viewer.changeResources((String[])newValue);
            if(this.useTS) initializeTS();
        } else if (propertyName.equals("sheetDirectory") && newValue instanceof String) {
            sheetDirectory = (String) newValue;
        } else if(propertyName.equals("DMsg") && newValue instanceof String){
            JOptionPane.showMessageDialog(
                                          this,
                                          (String) newValue,
                                          "Message from DMsg",
                                          JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Handles the radio items and the report-directory item by action command. Magnification items
     * set the viewer scale, JustSize uses a fixed 0.66, the report items change reportType, and
     * the format items set the same format on DSheet and DPixmapButton.
     */
    public void actionPerformed(ActionEvent e){
        String command = e.getActionCommand();
        if("150%".equals(command)){
            viewer.setScale(1.5f);
        } else if ("100%".equals(command)){
            viewer.setScale(1.0f);
        } else if ("75%".equals(command)){
            viewer.setScale(0.75f);
        } else if ("50%".equals(command)){
            viewer.setScale(0.5f);
        } else if ("25%".equals(command)){
            viewer.setScale(0.25f);
        } else if ("JustSize".equals(command)) {
            viewer.setScale(0.66f);
        } else if ("noReport".equals(command)) {
            reportType = NO_REPORT;
        } else if ("reportToFile".equals(command)) {
            reportType = REPORT_TO_FILE;
        } else if ("reportToSystemOut".equals(command)) {
            reportType = REPORT_TO_SYSTEM_OUT;
        } else if ("formatPNG".equals(command)) {
            DSheet.setImageFormat("png");
            DPixmapButton.setImageFormat("png");
        } else if ("formatGIF".equals(command)) {
            DSheet.setImageFormat("gif");
            DPixmapButton.setImageFormat("gif");
        } else if ("formatOTHER".equals(command)) {
            inputImageFormat();
        } else if ("setReportDirectory".equals(command)) {
            inputReportDirectory();
        }
    }

    /**
     * Asks for a free-form format name; a cancelled dialog returns null, and that null is passed
     * to both setters.
     */
    public void inputImageFormat() {
        String s = (String) JOptionPane.showInputDialog(
                                                        self,
                                                        "イメージフォーマット",
                                                        "ウィザード",
                                                        JOptionPane.QUESTION_MESSAGE);
        DSheet.setImageFormat(s);
        DPixmapButton.setImageFormat(s);
    }

    /**
     * Replaces reportDirectory with the entered text; a cancelled dialog sets it to null.
     */
    public void inputReportDirectory() {
        String s = (String) JOptionPane.showInputDialog(
                                                        self,
                                                        "使用部品一覧ファイルの出力先ディレクトリ",
                                                        "ウィザード",
                                                        JOptionPane.QUESTION_MESSAGE);
        reportDirectory = s;
    }

    /**
     * Adds every regular file in the folder whose name ends in .gha or .GHA, through addSymbolFile
     * so duplicates still ask for confirmation. Progress counts all folder entries, matching or
     * not. Runs on an AddSymbol worker thread.
     */
    private void addSymbol(File file){
        String parentDir = file.toString();
        String symbolNames[] = file.list();
        int size = symbolNames.length;
        int im = 0;

        progressBar.setMaximum(size);
        progressBar.setValue(im);
    
        for (int i =0; i < size; i++) {
            String fileName =
                parentDir + File.separator + symbolNames[i];
            if (fileName.endsWith(".gha") || fileName.endsWith(".GHA")) {
                File file_i = new File(fileName);
                if (file_i.isFile()) {
                    addSymbolFile(file_i);
                    messageLabel.setText(file_i.toString() + "を追加しました");
                }
            }

            im++;
            progressBar.setValue(im);

        }
        messageLabel.setText(parentDir + handleGetString("r_informadding"));  
        DPopupMessageBox.popupMessage(parentDir + handleGetString("r_informadding"));  
    }

    /**
     * Compiles the product of each selected work in order with the current compile option. It
     * stops at the first work with no product or the first failed compile, after a popup, so later
     * works are not compiled and no success message appears.
     */
    private void build(){

        int ok = 0;
        String n;
    
        if(works == null)
            return;

        boolean failed = false;

        progressBar.setMaximum(works.length);
        progressBar.setValue(0);

        for (int i = 0; i < works.length; i++) {
            if(works[i].getProduct() == null){
                messageLabel.setText(works[i] + handleGetString("r_failbuild"));
                DPopupMessageBox.popupMessage(works[i] + handleGetString("r_failbuild"));
                failed = true;
                break;
            }
            n = works[i].getProduct().toString();
            messageLabel.setText(n + handleGetString("r_duringcompile"));   
            if(!compile(n,c_option)){
                System.out.println("Compile ERROR!! in " + n);
                messageLabel.setText(n + handleGetString("r_failbuild"));   
                DPopupMessageBox.popupMessage(n + handleGetString("r_failbuild"));
                failed = true;
                break;
            }
            ok += 1;
            progressBar.setValue(ok);

        }
        if (failed) {
            return;
        }
        messageLabel.setText(handleGetString("r_endbuildselected"));    
        DPopupMessageBox.popupMessage(handleGetString("r_endbuildselected"));    
    }

    /**
     * Compiles the products of the project's symbol works. A work is skipped when it needs no
     * rebuild and either force is off or it has no product: force on with a product present
     * compiles it, while force off compiles only works flagged by isNeedRebuild. Failures are
     * counted and the loop continues, and one popup reports the count at the end.
     */
    private void buildAll(boolean forceToBuild){
    
        Work[] works = project.getWorks();

        if (works == null)
            return;

        boolean failed = false;
        int failCount = 0;
        int size = works.length;
        int sizeGHA = 0;
        int im = 0;

        for(int i=0;i < size;i++){
            if(((DWork)works[i]).isSymbol())
                sizeGHA++;
        }

        progressBar.setMaximum(sizeGHA);
        progressBar.setValue(0);

        for (int i =0; i < size; i++) {
            DWork w = (DWork)works[i];
            if(w.isSymbol() == false)
                continue;
            if((forceToBuild == false || w.getProduct() == null) && w.isNeedRebuild() == false){
                im++;
                progressBar.setValue(im);
                continue;
            }
            String n = w.getProduct().toString();
            messageLabel.setText(n + handleGetString("r_duringcompile"));   
            if(!compile(n,c_option)){
                System.out.println("Compile ERROR!! in " + n);
                messageLabel.setText(n + handleGetString("r_failbuild"));   
                failCount++;
                failed = true;
            }
        
            im++;
            progressBar.setValue(im);
        
        }

        if (failed) {
            DPopupMessageBox.popupMessage(handleGetString("r_somefailbuild") + "(" + failCount + " files)"); 
            return;
        }

        messageLabel.setText(handleGetString("r_endbuildsymbols"));   
        DPopupMessageBox.popupMessage(handleGetString("r_endbuildsymbols"));   
    }

  
    /**
     * Same selection rule as buildAll, applied to every work that is not a symbol, so resource
     * works are compiled here too.
     */
    private void buildAllSheet(boolean forceToBuild){
    
        Work[] works = project.getWorks();

        if (works == null)
            return;

        boolean failed = false;
        int failCount = 0;
        int size = works.length;
        int sizeGHA = 0;
        int im = 0;

        for(int i=0;i < size;i++){
            if(((DWork)works[i]).isSymbol() == false)
                sizeGHA++;
        }

        progressBar.setMaximum(sizeGHA);
        progressBar.setValue(0);

        for (int i =0; i < size; i++) {
            DWork w = (DWork)works[i];
            if(w.isSymbol())    continue;
            if((forceToBuild == false || w.getProduct() == null) && w.isNeedRebuild() == false){
                im++;
                progressBar.setValue(im);
                continue;
            }
            String n = w.getProduct().toString();
            messageLabel.setText(n + handleGetString("r_duringcompile"));   
            if(!compile(n,c_option)){
                System.out.println("Compile ERROR!! in " + n);
                messageLabel.setText(n + handleGetString("r_failbuild"));
                failCount++;
                failed = true;
            }
        
            im++;
            progressBar.setValue(im);
        
        }
        if (failed) {
            DPopupMessageBox.popupMessage(handleGetString("r_somefailbuild") + "(" + failCount + " files)"); 
            return;
        }

        messageLabel.setText(handleGetString("r_endbuildsheets"));   
        DPopupMessageBox.popupMessage(handleGetString("r_endbuildsheets"));   
    }

    /**
     * Shows the current symbol work in the SymbolBox tab with a property dialog. The D name comes
     * from the work's G name through SymbolNameGenerator, and symbolBox opens that class. The
     * dialog lists a header row, one row per property-table key with its current value, and an OK
     * button handled by dialogBox. If the class cannot be opened, only a status message is shown.
     */
    public void displaySymbolClass(){
        if (work == null || !work.isSymbol()) {
            messageLabel.setText(handleGetString("r_pleaseselect"));    
            return;
        }
        String nameWOS = 
            SymbolNameGenerator.instance().getDSymbolNameFrom(work.getGName());
        DComponent component = symbolBox.openSymbolClass(nameWOS);
        if(component != null){ 
            // Clearing lc drops any previous dialog before the symbol box is put back.
            lc.removeAll();
            lc.add(symbolBox, JLayeredPane.PALETTE_LAYER);
            dialogBox.setComponent(component);

            Enumeration en = ((DSymbol)component).getPropertyTable().keys();
            // height counts the header and OK rows and then one per property; the dialog gets 40
            // pixels per row, so three properties give 5 rows and 200 pixels.
            int height=2;
            JPanel dialogPanel = new JPanel(new GridLayout(0,1));
            JPanel panel = new JPanel(new GridLayout(1,2));
            panel.add(new JLabel(handleGetString("r_propname")));   
            panel.add(new JLabel(handleGetString("r_propvalue")));  
            dialogPanel.add(panel);
            while(en.hasMoreElements()){
                height++;
                panel = new JPanel(new GridLayout(1,2));
                String key= en.nextElement().toString();
                Object value = getProperty(component, key);
                String valueString;
                if(value == null) {
                    // A null property value is shown as 0.
                    valueString="0";
                }
                else {
                    valueString = value.toString();
                }
                panel.add(new JLabel(key));
                panel.add(new JTextField(valueString,20));
                dialogPanel.add(panel);

            }
            panel = new JPanel();
            JButton ok = new JButton("OK");
            ok.addActionListener(dialogBox);
            panel.add(ok);
            dialogPanel.add(panel);

            // The old content is removed so the dialog shows only the current symbol's properties.
            Component[] comps = dialogBox.getContentPane().getComponents();
            if(comps != null){
                for(int i=0;i < comps.length;i++){
                    dialogBox.getContentPane().remove(comps[i]);
                }
            }
            dialogBox.getContentPane().add(dialogPanel);
            dialogBox.setSize(dialogBox.getSize().width,height*40); 
            lc.add(dialogBox,JLayeredPane.MODAL_LAYER);
            lc.repaint();
            return;
        }
        messageLabel.setText(nameWOS + handleGetString("r_cannotfind")); 

    }

    /**
     * Reads a property through its getter. For a DSymbol the property table maps the shown key to
     * the bean property name, falling back to the key itself. It returns null when no getter
     * exists or the call throws.
     */
    private Object getProperty(Object target,String propertyName){
        Object result = null;
        Object value = null;
        String key;
        if (target instanceof dortavan.beans.DSymbol) {
            key = (String) ((DSymbol)target).getPropertyTable().get(propertyName);
            if (key == null)
                key = propertyName;
        } else {
            key = propertyName;
        }
        Method method = (Method) getPropertyMethod(target,key);
        if (method == null) {
            System.out.println("does not get method");
            return null;
        }
        Class returnType = method.getReturnType();
        try {
            result = (Object) method.invoke(target);
        } catch (Exception e) {

            if (Debug.studio)
                DMsg.fwarn(true,"DortavanStudio","getPropertyAsText"
                           ,new String[] {null,method.getName()},e);
        }
        return result;
    }
    /**
     * Looks up a public no-argument getter: first get plus the name passed through
     * Name.makeFirstToUpper, then is plus the same. Returns null when neither exists.
     */
    private Method getPropertyMethod(Object obj,String name){
        String getter = "get" + Name.makeFirstToUpper(name);
        Class c = obj.getClass();
        try {
            return c.getMethod(getter,new Class[] {});
        } catch (NoSuchMethodException e) {
            String getter2 = "is" + Name.makeFirstToUpper(name);
            try {
                return c.getMethod(getter2,new Class[] {});
            } catch (NoSuchMethodException ee) {
                if (Debug.studio) {
                    DMsg.warn(true,"getPropertyMethod "
                              + ee + ":" + c + "." + name);
                }
            }
            return null;
        }
    }
    
    public void setCompiler(String compiler){
    	this.compiler=compiler;
    }
    
    private void setBuildMX(String buildmx){
    	build_mx=buildmx;
    }
    
    private void setBuildMS(String buildms){
    	build_ms=buildms;
    }

    /**
     * Runs the compiler on one file and reports whether it exited with 0. The command is the
     * compiler, or javac when none is set, then the option, -nowarn, the -J heap options and the
     * file, skipping null slots. No option, build_mx 256m and X.java give javac -nowarn -J-mx256m
     * X.java. Runtime.exec(String) splits the line on whitespace, so no part may contain spaces.
     * Any Throwable returns false.
     */
    private boolean compile(String arg,String opti){

        String[] command=new String[5];
        
        command[0]=(opti!=""?opti:null);
        command[1]="-nowarn";
        command[2]=(build_mx!=null?"-J-mx"+build_mx:null);
        command[3]=(build_ms!=null?"-J-ms"+build_ms:null);
        command[4]=arg;

        try {
     	  StringBuffer comb;
     	  if(compiler==null){
     	  	comb = new StringBuffer("javac");
     	  }else{
     	  	comb = new StringBuffer(compiler);
     	  }
          for(int i=0;i<command.length;i++){
          	if(command[i]==null){
          		continue;
          	}
          	comb.append(" "+command[i]);
          }
                final Process p = Runtime.getRuntime().exec(comb.toString());
                // drain stderr and stdout so the compiler cannot block on a full pipe
                Thread t1,t2;
                t1 = new Thread(){
                    public void run(){
                        try{
                            InputStream is = p.getErrorStream();
                            InputStreamReader isr = new InputStreamReader(is);
                            StringWriter sw = new StringWriter();
                            int c;
                            while((c=isr.read())!=-1){
                                sw.write(c);
                            }
                            sw.close();
                            isr.close();
                            is.close();
                            System.out.print(sw.toString());
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                    }
                };
                t1.start();

                t2 = new Thread(){
                    public void run(){
                        try{
                            InputStream is = p.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is);
                            StringWriter sw = new StringWriter();
                            int c;
                            while((c=isr.read())!=-1){
                                sw.write(c);
                            }
                            sw.close();
                            isr.close();
                            is.close();
                            System.out.print(sw.toString());
                        }catch(IOException e){
                            e.printStackTrace();
                        }
                    }
                    };
                t2.start();

                // Both readers are joined before waitFor, so all compiler output has been printed
                // when the exit code is read.
                try {
                    t1.join();
                    t2.join();
                } catch (InterruptedException e){
                    e.printStackTrace();
                }

            // Only exit code 0 counts as success.
            int ret =p.waitFor();
            if(ret !=0){
                return(false);
            }
            else {
                return(true);
            }
        }catch(Throwable e){
            System.err.println("WARNING: Could not Runtime.exec(String) "
                               + "\"javac\" in the standard way: " + e);
            return(false);
        }
    
    }

    /**
     * Wraps a single input path in an array for the general makejar.
     */
    private boolean makejar(String n,String a){
        String[] args = new String[1];
        args[0] = a;

        return makejar(n,args);
    }

    /**
     * Creates the jar n with jar cf from the given paths and reports whether it exited with 0. A
     * path ending in *.class becomes the class files of its folder: a folder holding A.class and
     * B.class turns the pattern into those two paths. A missing folder lists no names and so adds
     * nothing.
     */
    private boolean makejar(String n,String[] a){

        // exec はシェルを通さないので *.class をクラスファイル名に展開する
        Vector files = new Vector();
        for(int i=0;i < a.length;i++){
            if(!a[i].endsWith("*.class")){ files.addElement(a[i]); continue; }
            File dir = new File(a[i]).getParentFile();
            String[] names = dir.list(new ClassFileFilter());
            for(int j=0;names != null && j < names.length;j++)
                files.addElement(new File(dir,names[j]).getPath());
        }
        a = (String[])files.toArray(new String[0]);

        // The argument order is cf, the jar name, then every expanded path.
        String[] command=new String[2+a.length];
        
        command[0]="cf";
        command[1]=n;
        for(int i=0;i < a.length;i++){
            command[i+2]=a[i];
        }

        Object o = null;

        try {
            StringBuffer comb = new StringBuffer("jar");
            for(int i=0;i < command.length;i++){
            comb.append(" "+command[i]);
            }
            String com = comb.toString();
            final Process p = Runtime.getRuntime().exec(com);
            int ret =p.waitFor();
            if(ret !=0){
                return(false);
            }
            else {
                return(true);
            }
        }catch(Throwable e){
            System.err.println("WARNING: Could not Runtime.exec(String) "
                               + "\"javac\" in the standard way: " + e);
            return(false);
        }
    
    }

    /**
     * Looks the key up in the bundle; a missing key gives null.
     */
    static String handleGetString(String s) {
        return (String)lrb.handleGetObject(s);
    }

    /**
     * Writes the current sheet through the DortavanBox viewer's outputGIF, using the studio
     * reference it was given.
     */
    public class DOutputGIFAction extends AbstractAction {
        DortavanStudio gDortavanStudio;

        public DOutputGIFAction(String str,Icon icon,DortavanStudio _gd) {
            super(str,icon);
            gDortavanStudio = _gd;
        }

        public DOutputGIFAction(String str,DortavanStudio _gd) {
            super(str);
            gDortavanStudio = _gd;
        }
    
        public void actionPerformed(ActionEvent e){
            gDortavanStudio.dortavanBox.getViewer().outputGIF();
        }
    }

    /**
     * Opens the memory monitor dialog, created once as non-modal and then resized to 300 by 300
     * and centred on the screen each time.
     */
    public class DOpenMemoryWindowAction extends AbstractAction {
        Frame frame;

        public DOpenMemoryWindowAction(String str,Icon icon,Frame _frame) {
            super(str,icon);
            frame = _frame;
        }

        public DOpenMemoryWindowAction(String str,Frame _frame) {
            super(str);
            frame = _frame;
        }
    
        public void actionPerformed(ActionEvent e){
            if(mw==null)
                mw = new MemoryWindow(frame,"Memory Monitor",false);
        
            mw.setSize(300,300);
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            mw.setLocation(d.width / 2 - mw.getSize().width / 2,
                           d.height/2 - mw.getSize().height / 2);

            mw.setVisible(true);
        
        }

        /**
         * Shows free and total heap memory. The monitor thread starts in the constructor;
         * setVisible resumes it on show and suspends it on hide.
         */
        class MemoryWindow extends JDialog implements ActionListener {
            JLabel freeLabel;
            JLabel totalLabel;
            JButton cancelButton;
            Thread thread;

            public MemoryWindow(Frame frame,String name,boolean modal) {
                super(frame,name,modal);

                Font font= new Font("Dialog",Font.PLAIN,16);
                ImageIcon cancelIcon = new ImageIcon("images/cancel.gif");

                JPanel mainPanel = new JPanel();
                JPanel dummyPanel = new JPanel();

                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(dummyPanel,BorderLayout.CENTER);
        
                JLabel label;
                dummyPanel.setLayout(new GridLayout(0,1));
                (label = new JLabel(handleGetString("r_freememory"))).setFont(font);   
                dummyPanel.add(label);
                (freeLabel = new JLabel()).setFont(font);
                dummyPanel.add(freeLabel);
                (label = new JLabel(handleGetString("r_reservedmemory"))).setFont(font);   
                dummyPanel.add(label);
                (totalLabel = new JLabel()).setFont(font);
                dummyPanel.add(totalLabel);

                dummyPanel = new JPanel();
        
                cancelButton = new JButton(handleGetString("r_close"),cancelIcon);  
                cancelButton.setFont(font);
                cancelButton.addActionListener(this);
        
                dummyPanel.setLayout(new GridLayout());
                dummyPanel.add(cancelButton);

                mainPanel.add(dummyPanel,BorderLayout.SOUTH);
        
                getContentPane().add(mainPanel);
        
                thread = new Thread(new MemoryMonitor());
                thread.start();
        
            }

            public void setMonitor(String free,String total) {
                freeLabel.setText(free);
                totalLabel.setText(total);
                repaint();
            }

            public void actionPerformed(ActionEvent e){
    
                if(e.getSource() == cancelButton)
                    setVisible(false);
            }
            /**
             * resume and suspend pause the monitor loop without ending it, so the same thread
             * serves every showing of the reused dialog.
             */
            public void setVisible(boolean b){
                if(b)
                    thread.resume();
                else
                    thread.suspend();
                super.setVisible(b);
            }
            /**
             * Every five seconds it requests garbage collection, then shows free and total memory
             * in kilobytes, so 5242880 free bytes show as 5120 kb. An interrupt hides the dialog
             * and the loop carries on.
             */
            class MemoryMonitor implements Runnable {
                public void run() {
                    while (true) {
                        try {
                            System.gc();

                            Runtime run = Runtime.getRuntime();

                            setMonitor(
                                       Long.toString(run.freeMemory()/1024L) + " kb",
                                       Long.toString(run.totalMemory()/1024L) + " kb");

                            Thread.sleep(5000);
                        } catch( InterruptedException e ){
                            setVisible( false );
                        }
                    }
                }
            }
        }
    }
    /**
     * Opens the modal serialize dialog, created once and then reused, at 300 by 300 in the screen
     * centre.
     */
    public class DOpenSerializeWindowAction extends AbstractAction {
        JFrame frame;

        public DOpenSerializeWindowAction(String str,Icon icon,JFrame _frame) {
            super(str,icon);
            frame = _frame;
        }
        public DOpenSerializeWindowAction(String str,JFrame _frame) {
            super(str);
            frame = _frame;
        }
    
        public void actionPerformed(ActionEvent e){
            if(sw==null)
                sw = new SerializeWindow(frame,"Serialize Tool",true);
        
            sw.setSize(300,300);
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            sw.setLocation(d.width / 2 - sw.getSize().width / 2,
                           d.height/2 - sw.getSize().height / 2);

            sw.setVisible(true);
        
        }

        /**
         * Lets the user choose a .gha file or a folder of them and starts serialization after
         * confirmation. The path field starts at sheetDirectory as it is when the dialog is first
         * built, and the dialog is reused afterwards.
         */
        class SerializeWindow extends JDialog implements ActionListener {
            Frame frame;
            JTextField dirText;
            JButton dirButton;
            JButton cancelButton;

            public SerializeWindow(Frame _frame,String a,boolean b) {
                super(_frame,a,b);
                frame = _frame;

                Font font= new Font("Dialog",Font.PLAIN,16);
                ImageIcon cancelIcon = new ImageIcon("images/cancel.gif");

                JPanel mainPanel = new JPanel();
                JPanel dummyPanel = new JPanel();

                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(dummyPanel,BorderLayout.CENTER);

                JLabel label;
                label = new JLabel(handleGetString("r_directory"));    
                label.setFont(font);
                dirText = new JTextField(new File(sheetDirectory).getAbsolutePath());
                dirText.setToolTipText(handleGetString("r_serializetips"));   
                dirText.setFont(font);
                dummyPanel.setLayout(new GridLayout(0,1));
                dummyPanel.add(label);
                dummyPanel.add(dirText);
                dummyPanel.add(new JLabel());
                dummyPanel.add(new JLabel());

                dummyPanel = new JPanel();
                ImageIcon icon = new ImageIcon("images/dortavan.gif");
                dirButton = new JButton(handleGetString("r_option"),icon);   
                dirButton.setFont(font);
                dirButton.addActionListener(this);

                cancelButton = new JButton(handleGetString("r_cancel"),cancelIcon);    
                cancelButton.setFont(font);
                cancelButton.addActionListener(this);


                dummyPanel.setLayout(new GridLayout());
                dummyPanel.add(dirButton);
                dummyPanel.add(cancelButton);
        
                mainPanel.add(dummyPanel,BorderLayout.SOUTH);
        
                getContentPane().add(mainPanel);
            }

            /**
             * A file must end in .gha or .GHA and becomes a one-element list; a folder is listed
             * through MyFilter. An empty result shows an error; otherwise a confirmation popup
             * carries SerializeAction and this dialog closes.
             */
            public void actionPerformed(ActionEvent e){
     
                if(e.getSource() == dirButton) {
                    String[] fileList = null;
                    String dir = null;
                    File gdir = new File(dirText.getText());
                    if(gdir.isFile()) {
                        if(gdir.getName().endsWith(".gha") || gdir.getName().endsWith(".GHA")) {
                            fileList = new String[1];
                            fileList[0] = gdir.getName();
                            dir = gdir.getParent();
                        }else{
                            DPopupMessageBox.popupMessage("Can't find gha file : " + dirText.getText());    
                            return;
                        }
                    }else{
                        fileList = gdir.list(new MyFilter());
                        dir = gdir.getAbsolutePath();
                    }
                    if(fileList == null || fileList.length==0) {
                        DPopupMessageBox.popupMessage("Can't find gha file : " + dir);  
                        return;
                    }
                    DPopupMessageBox.popupMessage(handleGetString("r_startingserialize") + dir,new SerializeAction(dir,fileList));    
                    setVisible(false);
                }else if(e.getSource() == cancelButton){
                    setVisible(false);
                }
            }
            /**
             * Accepts names whose text after the last dot is gha in any case. A dot at the start
             * or at the end rejects the name, so .gha and a. fail while Tank.GHA passes.
             */
            class MyFilter implements FilenameFilter {
                public boolean accept(File dir,String name) {
                    String realName = new File(name).getName();
                    int index = realName.lastIndexOf('.');
                    if(index <= 0 || index >= realName.length() - 1)
                        return false;
                    String type = realName.substring(index + 1);
                    if(type.toLowerCase().equals("gha"))
                        return true;
                    else
                        return false;
                }
            }

            /**
             * Runs when the user confirms: shows a popup with a progress bar sized to the file
             * count and opens the files with a DortavanSheetSerializer built with false.
             */
            class SerializeAction implements ActionListener {
              String directory;
              String[] fileList;

              public SerializeAction(String dir,String[] list){
                  directory = dir;
                  fileList = list;
              }
  
              public void actionPerformed(ActionEvent e){
                  DPopupMessageBox.popupMessageWithBar(handleGetString("r_startingserialize") + directory,fileList.length);    
                  new DortavanSheetSerializer(false).openSheet(directory,fileList);
                  
              }
            }
          }
    }

    /**
     * Serializes the sheet open in the viewer, or tells the user none is open.
     */
    public class DSerializeAction extends AbstractAction {
        public DSerializeAction(String str,Icon icon) {
            super(str,icon);
        }
        public DSerializeAction(String str) {
            super(str);
        }
    
        public void actionPerformed(ActionEvent e){
            if(viewer.getCurrentSheet() == null){
                DPopupMessageBox.popupMessage(handleGetString("r_sheetnotopened"));   
            } else {
                viewer.serializeSheet();
            }
        }
    }

    /**
     * Opens the modal cache dialog, built once and reused, at 300 by 300 in the screen centre.
     */
    public class DOpenCashWindowAction extends AbstractAction {
        JFrame frame;

        public DOpenCashWindowAction(String str,Icon icon,JFrame _frame) {
            super(str,icon);
            frame = _frame;
        }

        public DOpenCashWindowAction(String str,JFrame _frame) {
            super(str);
            frame = _frame;
        }
    
        public void actionPerformed(ActionEvent e){
            if(cw==null)
                cw = new CashWindow(frame,"Cash Option",true);
        
            cw.setSize(300,300);
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            cw.setLocation(d.width / 2 - cw.getSize().width / 2,
                           d.height/2 - cw.getSize().height / 2);

            cw.setVisible(true);
        
        }

        /**
         * Edits cache size and on/off state. The field and radio buttons take the viewer's values
         * when the dialog is first built.
         */
        class CashWindow extends JDialog implements ActionListener {
            Frame frame;
            JTextField cashText;
            JButton cashButton;
            JButton cancelButton;
            JToggleButton cashEnable;
            JToggleButton cashDisable;

            public CashWindow(Frame _frame,String a,boolean b) {
                super(_frame,a,b);
                frame = _frame;

                Font font= new Font("Dialog",Font.PLAIN,16);
                ImageIcon cancelIcon = new ImageIcon("images/cancel.gif");

                JPanel mainPanel = new JPanel();
                JPanel dummyPanel = new JPanel();

                mainPanel.setLayout(new BorderLayout());
                mainPanel.add(dummyPanel,BorderLayout.CENTER);
        
                JLabel label;
                label = new JLabel(handleGetString("r_cashsize"));
                label.setFont(font);
                cashText = new JTextField(String.valueOf(viewer.getCashSize()));
                cashText.setFont(font);
                dummyPanel.setLayout(new GridLayout(0,1));
                dummyPanel.add(label);
                dummyPanel.add(cashText);
                ButtonGroup bg = new ButtonGroup();
                final ImageIcon iconU = new ImageIcon("images/unselect.gif");
                ImageIcon iconS = new ImageIcon("images/on.gif");
                cashEnable =
                    new JRadioButton(handleGetString("r_enablecash"),iconU,viewer.isCashAlive());
                cashEnable.setSelectedIcon(iconS);
                iconS = new ImageIcon("images/off.gif");
                cashDisable =
                    new JRadioButton(handleGetString("r_disablecash"),iconU,!viewer.isCashAlive());
                cashDisable.setSelectedIcon(iconS);
                bg.add(cashEnable);
                bg.add(cashDisable);
                dummyPanel.add(cashEnable);
                dummyPanel.add(cashDisable);

                dummyPanel = new JPanel();

                final ImageIcon iconm = new ImageIcon("images/cash.gif");
                cashButton = new JButton(handleGetString("r_option"),iconm);   
                cashButton.setFont(font);
                cashButton.addActionListener(this);

                cancelButton = new JButton(handleGetString("r_clear"),cancelIcon);    
                cancelButton.setFont(font);
                cancelButton.addActionListener(this);


                dummyPanel.setLayout(new GridLayout());
                dummyPanel.add(cashButton);
                dummyPanel.add(cancelButton);
        
                mainPanel.add(dummyPanel,BorderLayout.SOUTH);
        
                getContentPane().add(mainPanel);
            }

            /**
             * Applies the entered size. A non-number or a negative size shows an error. The same
             * size and state only inform the user; the same size with enable chosen turns the
             * cache on directly; anything else, such as a new size or disabling, asks for
             * confirmation and lets CashListener apply both values. The dialog closes in every
             * case.
             */
            public void actionPerformed(ActionEvent e){
                int cS;
                if(e.getSource() == cashButton) {
                    try{
                        cS = Integer.parseInt(cashText.getText());
                        if(cS < 0)  throw new NumberFormatException(String.valueOf(cS));  
                        if(viewer.getCashSize() == cS && viewer.isCashAlive() == cashEnable.isSelected()){
                            DPopupMessageBox.popupMessage(handleGetString("r_informcashsizenotchanged"));   
                        } else if(viewer.getCashSize() == cS && cashEnable.isSelected() == true){
                            viewer.setCashAlive(true);
                        } else {
                            DPopupMessageBox.popupMessage(handleGetString("r_askclearcash"),new CashListener(cS));    
                        }
                    }catch(NumberFormatException nfe){
                        DPopupMessageBox.popupMessage(handleGetString("r_cashsizeillegal") + nfe);   
                    }
                    setVisible(false);
                }else if(e.getSource() == cancelButton){
                    setVisible(false);
                }
            }

            /**
             * Applies the confirmed size and the enable choice as it stands when the user
             * confirms.
             */
            class CashListener implements ActionListener {
                int size;

                public CashListener(int s) {
                    size = s;
                }

                public void actionPerformed(ActionEvent e){
                    viewer.setCashSize(size);
                    viewer.setCashAlive(cashEnable.isSelected());
                }
            }
        }
    }

    /**
     * Groups two toggle actions for the cache, with exactly one of them enabled at a time; this
     * action itself does nothing. setCashAlive(true) enables the disable action and disables the
     * enable action.
     */
    public class DCashControlAction extends AbstractAction{
        private DCashEnableAction enable;
        private DCashDisableAction disable;

        public DCashControlAction(String str1,String str2){
            enable = new DCashEnableAction(str1);
            disable = new DCashDisableAction(str2);
            enable.setAlternative(disable);
            disable.setAlternative(enable);
            enable.setEnabled(false);
        }

        public DCashControlAction(String str1,Icon icon1,String str2,Icon icon2) {
            enable = new DCashEnableAction(str1,icon1);
            disable =new DCashDisableAction(str2,icon2);
            enable.setAlternative(disable);
            disable.setAlternative(enable);
            enable.setEnabled(false);
        }

        public DCashEnableAction getCashEnableAction(){
            return enable;
        }

        public DCashDisableAction getCashDisableAction(){
            return disable;
        }

        public void actionPerformed(ActionEvent e){
        }

        public void setCashAlive(boolean bool){
            enable.setEnabled(!bool);
            disable.setEnabled(bool);
        }

        class DCashEnableAction extends AbstractAction {
            AbstractAction alter;
      
            DCashEnableAction(String str,Icon icon) {
                super(str,icon);
            }

            DCashEnableAction(String str) {
                super(str);
            }
        
            void setAlternative(AbstractAction ac){
                alter = ac;
            }
            /**
             * Swaps which of the pair is enabled, then turns the cache on without asking.
             */
            public void actionPerformed(ActionEvent e){
                if(alter != null){
                    alter.setEnabled(true);
                    setEnabled(false);
                }
                viewer.setCashAlive(true);
            }
        }

        class DCashDisableAction extends AbstractAction {
            AbstractAction alter;
      
            DCashDisableAction(String str,Icon icon) {
                super(str,icon);
            }

            DCashDisableAction(String str) {
                super(str);
            }
        
            void setAlternative(AbstractAction ac){
                alter = ac;
            }
            /**
             * Asks first, since confirming also clears the cache.
             */
            public void actionPerformed(ActionEvent e){
                DPopupMessageBox.popupMessage(handleGetString("r_askclearcash"),new CashDisableListener());    
            }

            /**
             * setEnabled here resolves to the enclosing DCashDisableAction, as ActionListener has
             * no such method, so confirming swaps the pair, clears the cache and turns it off.
             */
            class CashDisableListener implements ActionListener {
                public void actionPerformed(ActionEvent e){
                    if(alter != null){
                        alter.setEnabled(true);
                        setEnabled(false);
                    }
                    viewer.cashClear();
                    viewer.setCashAlive(false);
                }
                    
            }
        }
    }

    /**
     * Clears the viewer's cache after the user confirms the popup.
     */
    public class DCashClearAction extends AbstractAction{
        public DCashClearAction(String str,Icon icon) {
            super(str,icon);
        }
        public DCashClearAction(String str) {
            super(str);
        }

        public void actionPerformed(ActionEvent e){
            DPopupMessageBox.popupMessage(handleGetString("r_askclearcash"),new SelectionListener());    
        }

        class SelectionListener implements ActionListener {

            public void actionPerformed(ActionEvent e){
                viewer.cashClear();
            }
        }
    }


    /**
     * Reloads the viewer's current sheet.
     */
    public class DReloadFileAction extends AbstractAction{
        public DReloadFileAction(String str,Icon icon) {
            super(str,icon);
        }
        public DReloadFileAction(String str) {
            super(str);
        }

        public void actionPerformed(ActionEvent e){
            viewer.reloadSheet();
        }
    }

  
    public class DAnimateAction extends DAbstractAction {
        public DAnimateAction(String a, String b) {
            super(a,b);
        }
        public DAnimateAction(String a, Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    /**
     * Asks for a number, looks the component up in the viewer and points at it. When the input is
     * not a number, nothing matches or too many match, pointTo receives null.
     */
    public class DPointingAction extends DAbstractAction {
        public DPointingAction(String a, String b) {
            super(a,b);
        }
        public DPointingAction(String a, Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e) {
            String s =
                (String)
                JOptionPane.showInputDialog(
                                            self,
                                            "Which component do you want to point?");
            int usrId;
            DComponent dCom = null;
            try {
                usrId = Integer.parseInt(s);
                dCom = viewer.getDComponent(usrId);
                if (dCom != null)
                    System.out.println("Single look up :comp " + Integer.toString(dCom.getSystemId()));
                else
                  System.out.println("Component " + s + " not found."); 
            } catch (NumberFormatException ex) {
            } catch (TooManyResultException ex) {
                System.out.println("Too Many Components looked up!");
                System.out.println(ex);
            }

            viewer.pointTo(dCom);
        }
    }


    /**
     * Prints the system id of the component with the entered number; more than one match prints
     * the exception instead, and non-numeric input does nothing.
     */
    public class DSingleLookupAction extends DAbstractAction {
        public DSingleLookupAction(String a, String b) {
            super(a,b);
        }
        public DSingleLookupAction(String a, Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e) {
            String s =
                (String)
                JOptionPane.showInputDialog(
                                            self,
                                            "What is usrId?");
            int usrId;
            DComponent dCom;
            try {
                usrId = Integer.parseInt(s);
                dCom = viewer.getDComponent(usrId);
                System.out.println("Single look up :comp " + Integer.toString(dCom.getSystemId()));

            } catch (NumberFormatException ex) {
            } catch (TooManyResultException ex) {
                System.out.println("Too Many Components looked up!");
                System.out.println(ex);

            }
        }
    }

    /**
     * Prints the system id of every component with the entered number; non-numeric input does
     * nothing.
     */
    public class DLookupAction extends DAbstractAction {
        public DLookupAction(String a, String b) {
            super(a,b);
        }
        public DLookupAction(String a, Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e) {
            String s =
                (String)
                JOptionPane.showInputDialog(
                                            self,
                                            "What is usrId?");
            int usrId;
            Vector components;
            DComponent dCom;
            try {
                usrId = Integer.parseInt(s);
                components = viewer.getDComponents(usrId);
                if (components != null && components.size() > 0) {
                    for (int i =0; i < components.size(); i++) {
                        dCom = (DComponent)components.elementAt(i);
                        System.out.println(
                                           "Look up :comp " + Integer.toString(dCom.getSystemId()));
                    }
                }
            } catch (NumberFormatException ex) {
            }
        }
    }

    public class DMakeJarAction extends DAbstractAction {
        public DMakeJarAction(String a,String b) {
            super(a,b);
        }
        public DMakeJarAction(String a,Icon b) {
            super(a,b);
        }
    
        public void actionPerformed(ActionEvent e){
            String F = System.getProperty("file.separator");
            String n = project.getName() + ".jar";
            String[] args;
            if(!project.getSubprojects().isEmpty()){
                args = new String[2];
                args[0] ="dortavan" + F + "beans" + F +
                    project.getName() + F + "*.class";
                args[1]="dortavan" + F + "beans" + F +
                    project.getName()  + F + project.getSubprojects().getSubprojects()[0] +
                    F + "*.class";
            }else{
                args = new String[1];
                args[0] ="dortavan" + F + "beans" + F +
                    project.getName() + F + "*.class";
            }
            
            messageLabel.setText(n + handleGetString("r_duringmaking"));    
            if(!makejar(n,args)){
                System.out.println("MakeJar ERROR!!");
            }
            messageLabel.setText(n + handleGetString("r_endmaking"));    
            
        }
    }


    /**
     * Runs convertAllSheet on a ConvertAllSheet worker thread, or warns when no project is loaded;
     * forced comes from createActions.
     */
    public class DConvertAllSheetAction extends DAbstractAction {
        boolean forced;

        public DConvertAllSheetAction(String a, boolean reconvert) {
            putValue(Action.NAME,a);
            forced = reconvert;
        }

        public void actionPerformed(ActionEvent e) {
            if(getProject() == null)
                JOptionPane.showMessageDialog(self,
                                              handleGetString("r_pleaseselectproject"),
                                              "Warning",JOptionPane.WARNING_MESSAGE);
            else
                new ConvertAllSheet(forced).start();
        }
    }


    /**
     * Runs convertAll on a ConvertAll worker thread, or warns when no project is loaded; forced
     * comes from createActions.
     */
    public class DConvertAllAction extends DAbstractAction {
        boolean forced;

        public DConvertAllAction(String a,boolean forceToConvert) {
            putValue(Action.NAME,a);
            forced = forceToConvert;
        }

        public void actionPerformed(ActionEvent e) {
            if(getProject() == null)
                JOptionPane.showMessageDialog(self,
                                              handleGetString("r_pleaseselectproject"),
                                              "Warning",JOptionPane.WARNING_MESSAGE);
            else
                new ConvertAll(forced).start();
        }
    }

    /**
     * Converts the selection: a single work is converted at once on the event thread, while
     * several works go to a ConvertAllSelect thread. A missing project or no current work only
     * shows a warning.
     */
    public class DConvertAction extends DAbstractAction {
        public DConvertAction(String a) {
            putValue(Action.NAME,a);
        }

        public void actionPerformed(ActionEvent e) {
            Project p = getProject();
            if(p == null)
                JOptionPane.showMessageDialog(self,
                                              handleGetString("r_pleaseselectproject"),
                                              "Warning",JOptionPane.WARNING_MESSAGE);
            else if(p.getCurrentWork() == null)
                JOptionPane.showMessageDialog(self,
                                              handleGetString("r_pleaseaddfile"),
                                              "Warning",JOptionPane.WARNING_MESSAGE);
            else if(work != null)
                convert();
            else if(works != null)
                new ConvertAllSelect().start();
        
        }
    }

    /**
     * Shows the current symbol in the SymbolBox tab.
     */
    public class DCreateAction extends DAbstractAction {
        public DCreateAction(String a,String b) {
            super(a,b);
        }
        public DCreateAction(String a,Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e){
            displaySymbolClass();
        }
    }

    /**
     * Worker thread around buildAllSheet that disables the menus, tree and tabs while it runs.
     */
    public class BuildAllSheet extends Thread {
        boolean forced;
        
        public BuildAllSheet(boolean forceToBuild) {
            forced = forceToBuild;
        }

        public void run() {
            setOperationEnabled(false);
            buildAllSheet(forced);
            setOperationEnabled(true);
        }
    }


    /**
     * The constructor without the flag leaves forced false, so that variant builds only works
     * flagged by isNeedRebuild.
     */
    public class DBuildAllSheetAction extends DAbstractAction {
        boolean forced;

        public DBuildAllSheetAction(String a,String b,boolean forceToBuild) {
            super(a,b);
            forced = forceToBuild;
        }
        public DBuildAllSheetAction(String a,Icon b) {
            super(a,b);
        }
    
        public void actionPerformed(ActionEvent e){
            new BuildAllSheet(forced).start();
        }
    }

    /**
     * Worker thread around buildAll that disables the menus, tree and tabs while it runs.
     */
    public class BuildAll extends Thread {
        boolean forced;
        
        public BuildAll(boolean forceToBuild) {
            forced = forceToBuild;
        }

        public void run() {
            setOperationEnabled(false);
            buildAll(forced);
            setOperationEnabled(true);
        }
    }

    public class DBuildAllAction extends DAbstractAction {
        boolean forced;

        public DBuildAllAction(String a,String b,boolean forceToBuild) {
            super(a,b);
            forced = forceToBuild;
        }

        public DBuildAllAction(String a,Icon b) {
            super(a,b);
        }
    
        public void actionPerformed(ActionEvent e){
            new BuildAll(forced).start();
        }
    }

    /**
     * Worker thread around build for a multi-selection, with the menus, tree and tabs disabled
     * meanwhile.
     */
    public class Build extends Thread {

        public void run() {
            setOperationEnabled(false);
            build();
            setOperationEnabled(true);
        }
    }

    /**
     * Keeps names ending in .class; makejar uses it to expand *.class patterns.
     */
    public class ClassFileFilter implements FilenameFilter {

        public boolean accept(File dir,String name){
            return(name.endsWith(".class"));
        }
    }

    /**
     * Builds the selection. A single work without a product reports failure; otherwise its product
     * is compiled and, for a resource work, the compiled class is loaded and installed. Several
     * works go to a Build thread.
     */
    public class DBuildAction extends DAbstractAction {
        public DBuildAction(String a,String b) {
            super(a,b);
        }
        public DBuildAction(String a,Icon b) {
            super(a,b);
        }
    
        public void actionPerformed(ActionEvent e){
            if(work != null && work.getProduct() == null){
                messageLabel.setText(getName() + handleGetString("r_failbuild"));
                DPopupMessageBox.popupMessage(getName() + handleGetString("r_failbuild"));
            } else if(work != null){
                String n = work.getProduct().toString();
                messageLabel.setText(n + handleGetString("r_duringcompile"));
                if(!compile(n,c_option)){
                    System.out.println("Compile ERROR!! in "
                                       + n);
                    messageLabel.setText(n + handleGetString("r_failbuild"));   
                    DPopupMessageBox.popupMessage(n + handleGetString("r_failbuild"));   
                } else {
                    // After a resource compiles, the matching cache (TSRes or DRes) is cleared and
                    // a new ResourceClassLoader loads the class named Resource or ResourceForTS
                    // under dortavan/beans and the project name; an instance is then installed in
                    // DortavanEnv. A TS resource also rereads TSViewer's configuration files.
                    if(work.isResource()){
                        if(work.isTSResource()){
                            TSRes.clear();
                        } else {
                            DRes.clear();
                        }
                        ResourceClassLoader cl = new ResourceClassLoader();
                        String className;
                        if(project.getSubprojects().isEmpty()){
                            className =
                                work.isTSResource()
                                ?"ResourceForTS":"Resource";
                            try{
                                Class DResource =
                                    cl.loadSpecialClass("dortavan/beans/"
                                                        + project.getName()
                                                        + "/" + className);
                                DRes resource = (DRes)DResource.newInstance();
                    
                                
                                if(work.isTSResource()){
                                    DortavanEnv.setTSResource(resource);
                                    TSViewer.readConfigFiles();
                           
                                }else{
                                    DortavanEnv.setResource(resource);              
                                }
                                    
                            }catch(Exception ee){
                                ee.printStackTrace();
                            }
                        }else{
                            // With subprojects the loader gets two candidate paths, the first
                            // subproject's folder listed before the project's own folder.
                            className =
                                work.isTSResource()
                                ?"ResourceForTS":"Resource";
                            try{
                                Class DResource =
                                    cl.loadSpecialClass(new String[]{
                                                            "dortavan/beans/" + project.getName() +
                                                                "/" + project.getSubprojects().getSubprojects()[0] + "/" + className,
                                                                "dortavan/beans/" + project.getName() +
                                                                "/" + className
                                                                });
                                DRes resource = (DRes) DResource.newInstance();

                                if(work.isTSResource()){
                                    DortavanEnv.setTSResource(resource);
                                    TSViewer.readConfigFiles();
                                }else{
                                    DortavanEnv.setResource(resource);
                                }
                            }catch(Exception ee){
                                ee.printStackTrace();
                            }
                        }
                    }
                    messageLabel.setText(n + handleGetString("r_endbuild"));
                    DPopupMessageBox.popupMessage(n + handleGetString("r_endbuild"));
                }
            } else if(works != null){   
                new Build().start();
            }
        }
    }

    /**
     * Removes the selected works from the tree and the project through removeSymbols.
     */
    public class RemoveSymbolAction extends DAbstractAction { 
        public RemoveSymbolAction(String a,String b) { 
            super(a,b); 
        } 
        public RemoveSymbolAction(String a,Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e) { 
            removeSymbols(); 
        } 
    } 
    /**
     * Adds a whole folder of symbol files off the event thread, with the menus disabled meanwhile.
     */
    public class AddSymbol extends Thread{
        File file;
        public AddSymbol(File file){
            this.file = file;
        }
        public void run(){
            setOperationEnabled(false);
            addSymbol(file);
            setOperationEnabled(true);
        }
    }
    /**
     * The chooser accepts files and folders: a chosen file is added right away, and a folder is
     * scanned by an AddSymbol thread.
     */
    public class AddSymbolAction extends DLightOpenAction {
        public AddSymbolAction(String str,String imgName,JFrame dadW) {
            super(str,imgName,dadW);
            open.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }

        public AddSymbolAction(String str,Icon icon,JFrame dadW) {
            super(str,icon,dadW);
            open.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
    
        public void actionPerformed(ActionEvent e){
            super.actionPerformed(e);
            if (file != null){
                if(file.isFile()){
                    addSymbolFile(file);
                } else if(file.isDirectory()){
                    new AddSymbol(file).start();
                }
            }
        }
    }

    /**
     * Only a regular file is taken as the resource; a folder choice is ignored.
     */
    public class SetResourceAction extends DLightOpenAction {
        public SetResourceAction(String str,String imgName,JFrame dadW) {
            super(str,imgName,dadW);
            open.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }

        public SetResourceAction(String str,Icon icon,JFrame dadW) {
            super(str,icon,dadW);
            open.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        }
    
        public void actionPerformed(ActionEvent e){
            super.actionPerformed(e);
            if (file != null && file.isFile())
                setResourceFile(file);
        }
    }

    /**
     * Delegates to the viewer's changeSession.
     */
    public class DSessionChangeAction extends DAbstractAction { 
    	JFrame parent;
    	public DSessionChangeAction(String a,String b,JFrame parent) { 
            super(a,b); 
            this.parent = parent;
    	} 
        public DSessionChangeAction(String a,Icon b,JFrame parent) {
            super(a,b);
        	this.parent = parent;
        }
    
        public void actionPerformed(ActionEvent e) { 
            viewer.changeSession();
        } 
    } 

    /**
     * Delegates to the viewer's restartSession.
     */
    public class DSessionRestartAction extends DAbstractAction { 
        JFrame parent;

        public DSessionRestartAction(String a,String b,JFrame parent) { 
            super(a,b); 
            this.parent = parent;
        } 
        public DSessionRestartAction(String a,Icon b,JFrame parent) {
            super(a,b);
            this.parent = parent;
        }

        public void actionPerformed(ActionEvent e) { 
            viewer.restartSession();
        } 
    } 

    /**
     * Connects to the project's host and port. The port is written into the communicator's
     * properties before the host is checked; an empty host asks for a server name and stops there.
     * Otherwise the running connection is stopped, the host set and the communicator started
     * again.
     */
    public class DServerConnectAction extends DAbstractAction { 
        JFrame parent;

        public DServerConnectAction(String a,String b,JFrame parent) { 
            super(a,b); 
            this.parent = parent;
        } 
        public DServerConnectAction(String a,Icon b,JFrame parent) {
            super(a,b);
            this.parent = parent;
        }
    
        public void actionPerformed(ActionEvent e) {
            String host = project.getHost();
            comm.properties.put("server-port",Integer.toString(project.getPort()));
            if (host.length() == 0) {
                DPopupMessageBox.popupMessage(handleGetString("r_askservername"));
                return;
            }
        
            stopHandlers();
            comm.properties.put("server-hostname",host);
            comm.start();

        }
    } 

    /**
     * Shows the modal project editor for the current project at 300 by 300, centred. epw is shared
     * with NewProjectAction, so the window is rebuilt whenever the last one held was of the other
     * type.
     */
    public class DEditProjectAction extends DAbstractAction { 
        JFrame parent;
    
        public DEditProjectAction(String a,String b,JFrame parent) { 
            super(a,b); 
            this.parent = parent;
        } 
        public DEditProjectAction(String a,Icon b,JFrame parent) {
            super(a,b);
            this.parent = parent;
        }
    
        public void actionPerformed(ActionEvent e) { 
            if(epw == null || !(epw instanceof DProjectWindow)){
                epw = new DProjectWindow(parent,"Project Edit",true,project);
            }
            epw.setSize(300,300);
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            epw.setLocation(d.width / 2 - epw.getSize().width / 2,
                            d.height/2 - epw.getSize().height / 2);
            epw.setVisible(true);
        } 
    } 

    /**
     * Saves the current project; the cast requires a DProject.
     */
    public class SaveProjectAction extends DAbstractAction { 
    
        public SaveProjectAction(String a,String b) { 
            super(a,b); 
        } 
        public SaveProjectAction(String a,Icon b) {
            super(a,b);
        }

        public void actionPerformed(ActionEvent e) { 
            DProject sprj = (DProject) getProject();
            sprj.save();
        } 
    } 

    /**
     * Starts the chooser in the sprojects folder and loads the chosen file through openProject.
     */
    public class OpenProjectAction extends DLightOpenAction{
        public OpenProjectAction(String str,String imgName,JFrame dadW){
            super(str,imgName,dadW);
            setDefaultDirectory(new File("sprojects"));
        }

        public OpenProjectAction(String str,Icon icon,JFrame dadW){
            super(str,icon,dadW);
            setDefaultDirectory(new File("sprojects"));
        }
    
        public void actionPerformed(ActionEvent e){
            super.actionPerformed(e);
            if(file != null){
                openProject(file);
            }
        }
    }

    /**
     * Shows the modal new-project window at 200 by 200, centred, rebuilding epw if it last held
     * the editor.
     */
    public class NewProjectAction extends DAbstractAction { 
        JFrame parent;

        public NewProjectAction(String a,String b,JFrame parent) { 
            super(a,b); 
            this.parent = parent;
        } 
        public NewProjectAction(String a,Icon b,JFrame parent) {
            super(a,b);
            this.parent = parent;
        }
    
        public void actionPerformed(ActionEvent e) { 
            if(epw == null || !(epw instanceof DNewProjectWindow)){
                epw = new DNewProjectWindow(parent,"Project Create",true);
            }
            epw.setSize(200,200);
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            epw.setLocation(d.width / 2 - epw.getSize().width / 2,
                            d.height/2 - epw.getSize().height / 2);
            epw.setVisible(true);
        } 
    } 

    /**
     * Opens a compiled sheet class. The chooser starts in dortavan/beans and the project name,
     * plus the first subproject's folder when there is one, and shows folders and .class files.
     * The class name is the file name up to its first dot, so Tank.class gives dortavan.beans.,
     * the project's resource, then .Tank.
     */
    public class OpenClassAction extends DLightOpenAction{
        public OpenClassAction(String str,String imgName,JFrame dadW){
            super(str,imgName,dadW);
            initialize();
        }

        public OpenClassAction(String str,Icon icon,JFrame dadW){
            super(str,icon,dadW);
            initialize();
        }
    
        public void actionPerformed(ActionEvent e){
            if(project == null)
                return;
            
            String fs = System.getProperty("file.separator");
            String pName = project.getName();
            String rName =
                (!project.getSubprojects().isEmpty()) ?   project.getSubprojects().getSubprojects()[0] : null;
                if(rName != null && rName.length() > 0)
                    setDefaultDirectory(
                                    new File("dortavan" + fs + "beans" + fs + pName + fs + rName));
                else
                    setDefaultDirectory(
                                    new File("dortavan" + fs + "beans" + fs + pName));
            super.actionPerformed(e);
            if(file != null && file.isFile()){
                String openClassName =file.getName();
                openClassName = openClassName.substring(0,openClassName.indexOf("."));
            
                viewer.openSheetClass(
                                      ("dortavan.beans." + project.getResource() + "." + openClassName));
            }
        }

        private void initialize(){
            open.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            setFilters(
                       new FileFilter(){
                               public boolean accept(File f){
                                   if(f.isDirectory())
                                       return true;
                                   return f.getName().endsWith(".class");
                               }
                        
                               public String getDescription(){
                                   return "Just class Files (*.class)";
                               }
                           },
                       new GHFileView());
        }
    }

    /**
     * Opens a file according to the tab: on DortavanBox it opens in the viewer and enables the
     * component lookups, on OriginalSource it fills the source area, and on SymbolBox nothing is
     * opened. The chooser starts in sheetDirectory when one is known.
     */
    public class OpenFileAction extends DLightOpenAction{
        public OpenFileAction(String str,String imgName,JFrame dadW){
            super(str,imgName,dadW);
        }
        public OpenFileAction(String str,Icon icon,JFrame dadW){
            super(str,icon,dadW);
        }
        
        public void actionPerformed(ActionEvent e){
            if(sheetDirectory != null)
                setDefaultDirectory(new File(sheetDirectory));
            super.actionPerformed(e);
            int index = tabbedPane.getSelectedIndex();
            if(index == DortavanStudio.DOOARSBOX)
            {
                if(file != null)
                    viewer.openSheet(file);
                lookup.setEnabled(true);
                singleLook.setEnabled(true);
            } else if(index != DortavanStudio.SYMBOLBOX){
                if(file != null)
                    openFile(file,null);
            }
        }
    }


    /**
     * Worker thread that disables the menus, tree and tabs, converts the multi-selection and
     * enables them again.
     */
    public class ConvertAllSelect extends Thread {
    
        public void run() {
            setOperationEnabled(false);
            convertAllSelect();
            setOperationEnabled(true);
        }
    }

    /**
     * Worker thread that disables the menus, tree and tabs, converts the sheet works and enables
     * them again.
     */
    public class ConvertAllSheet extends Thread {
        boolean forced;
        
        public ConvertAllSheet(boolean forceToConvert) {
            forced = forceToConvert;
        }

        public void run() {
            setOperationEnabled(false);
            convertAllSheet(forced);
            setOperationEnabled(true);
        }
    }

    /**
     * Worker thread that disables the menus, tree and tabs, converts the symbol works and enables
     * them again.
     */
    public class ConvertAll extends Thread {
        boolean forced;
        
        public ConvertAll(boolean forceToConvert) {
            forced = forceToConvert;
        }

        public void run() {
            setOperationEnabled(false);
            convertAll(forced);
            setOperationEnabled(true);
        }
    }


    /**
     * Runs when the user confirms replacing a duplicate symbol file: the new work takes the old
     * node's place in Symbols or Sheets, becomes the current work here and replaces the old one in
     * the project.
     */
    class AddSymbolListener implements ActionListener {
        private File f;
        private DWork w;
        private DWork pre;
        
        public AddSymbolListener(File f,DWork w,DWork pre){
            this.f = f;
            this.w = w; 
            this.pre = pre;
        }

        public void actionPerformed(ActionEvent e){
            if(w.isSymbol())
                replaceNode(symbolNode,pre,w);
            else
                replaceNode(sheetNode,pre,w);
            work = w;
            project.removeWork(pre);
            project.addWork(work);
        }
    }
}
