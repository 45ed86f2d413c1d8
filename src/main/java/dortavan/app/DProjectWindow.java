/*
 * Edits a DProject's settings (sheet directory, resource, server host and port, keyword list) in a
 * tabbed dialog. Showing the dialog copies the project's values into paired origin and current
 * fields and fills the inputs. Switching tabs reloads the newly selected tab from the current
 * fields, then reads every input back into them. OK writes to the project only the settings whose
 * inputs differ from the origin values; Cancel only hides. The origin fields are set only in
 * setVisible(true), so the dialog is expected to be shown that way before OK is handled.
 */
package dortavan.app;

import dortavan.development.DProject;
import dortavan.development.GKeywords;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DProjectWindow extends JDialog implements ActionListener {
    /**
     * Loaded once at class initialization through handleGetString, so these tooltips do not change
     * while the class is loaded.
     */
    private static String DIRTIPS = DortavanStudio.handleGetString("r_dirtips");
    private static String RESTIPS = DortavanStudio.handleGetString("r_restips");
    private static String SERVTIPS = DortavanStudio.handleGetString("r_servtips");
    private static String KEYTIPS = DortavanStudio.handleGetString("r_keytips");

    /**
     * Tab indices; they must match the order of the addTab calls in the constructor, since the
     * change listener switches on them.
     */
    static final int DIR = 0;
    static final int RES = 1;
    static final int SERV = 2;
    static final int KEY = 3;

    DProject project;
    JTabbedPane tabbedPane;
    JButton okButton;
    JButton cancelButton;
    Font windowFont = new Font("Dialog", Font.PLAIN, 16);

    JTextField dirText;
    JList resourceList;
    JTextField serverText;
    JTextField portText;
    JTextField keywordText;

    /**
     * The origin fields hold the project's values from the last time the dialog was shown and are
     * what OK compares against; the current fields carry values across tab switches.
     */
    String originSheetDirectory;
    String currentSheetDirectory;
    String originResource;
    String currentResource;
    String originHost;
    String currentHost;
    int originPort;
    int currentPort;
    String originGKeywords;
    String currentGKeywords;

    public DProjectWindow(Frame f, String title, boolean modal, DProject p){
	super(f, title, modal);
	project = p;
	tabbedPane = new JTabbedPane();
	ImageIcon icon = new ImageIcon("images/dir.gif");
	tabbedPane.addTab("Sheet Directory", icon, createDirectoryPane(), DIRTIPS);
	ImageIcon icon3 = new ImageIcon("images/resource.gif");
	tabbedPane.addTab("Resource", icon3, createResourcePane(), RESTIPS);
	ImageIcon icon1 = new ImageIcon("images/connect.gif");
	tabbedPane.addTab("Server", icon1, createServerPane(), SERVTIPS);
	ImageIcon icon2 = new ImageIcon("images/seven.gif");
	tabbedPane.addTab("Ghost Keyword", icon2, createKeywordPane(), KEYTIPS);
	tabbedPane.addChangeListener(new ChangeListener(){
		public void stateChanged(ChangeEvent e){
		    // Refills the inputs of the tab just selected from the current fields before all
		    // inputs are read back.
		    switch ((((JTabbedPane)e.getSource()).getSelectedIndex())){
		    case DIR:
			dirText.setText(currentSheetDirectory);
			break;
		    case RES:
			resourceList.setSelectedIndex(0);
			break;
		    case SERV:
			serverText.setText(currentHost);
			portText.setText(Integer.toString(currentPort));
			break;
		    case KEY:
			keywordText.setText(currentGKeywords);
			break;
		    default:
		    }
		    // TabChangeするたびに一応全部にcurrentをセットしておく
		    currentSheetDirectory = dirText.getText();
		    // The list's only entry, "ProjectCustom", maps to the resource the project already
		    // has, so currentResource always ends up as the project's own value.
		    currentResource = (String)resourceList.getSelectedValue();
		    if (currentResource.equals("ProjectCustom"))
			currentResource = project.getResource();
		    currentHost = serverText.getText();
		    // On unparsable text such as "80a", a message is shown and currentPort keeps its
		    // previous value.
		    try {
			currentPort = Integer.parseInt(portText.getText());
		    } catch (NumberFormatException ex){
			DPopupMessageBox.popupMessage(DortavanStudio.handleGetString("r_illegalport") + ex);
		    }
		    currentGKeywords = keywordText.getText();
		}
	    });
	this.getContentPane().setLayout(new BorderLayout());
	this.getContentPane().add(tabbedPane, BorderLayout.CENTER);
	JPanel buttonPanel = new JPanel();
	// A no-argument GridLayout puts the two buttons in one row of equal-width cells.
	buttonPanel.setLayout(new GridLayout());
	okButton = new JButton(DortavanStudio.handleGetString("r_option"));
	okButton.setFont(windowFont);
	okButton.addActionListener(this);
	buttonPanel.add(okButton,BorderLayout.SOUTH);
	cancelButton = new JButton(DortavanStudio.handleGetString("r_cancel"));
	cancelButton.setFont(windowFont);
	cancelButton.addActionListener(this);
	buttonPanel.add(cancelButton,BorderLayout.SOUTH);
	this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * The one-column grid gives each of its four rows equal height; the two empty labels keep the
     * label and text field to the top half.
     */
    private JComponent createDirectoryPane(){
	JPanel all = new JPanel();
	JPanel sub = new JPanel();
	all.setLayout(new BorderLayout());
	all.add(sub, BorderLayout.CENTER);
	JLabel dirLabel = new JLabel(DortavanStudio.handleGetString("r_sheetdirectory"));
	dirLabel.setFont(windowFont);
	dirText = new JTextField();
	dirText.setToolTipText(DortavanStudio.handleGetString("r_sheetdirectorytips"));
	dirText.setFont(windowFont);
	sub.setLayout(new GridLayout(0,1));
	sub.add(dirLabel);
	sub.add(dirText);
	sub.add(new JLabel());
	sub.add(new JLabel());
	return all;
    }

    private JComponent createResourcePane(){
	JPanel p = new JPanel();
	// The list always has exactly this one entry, so index 0 is the only possible selection.
	String[] resources = {"ProjectCustom"};
	resourceList = new JList(resources);
	resourceList.setToolTipText(DortavanStudio.handleGetString("r_resourcetips"));
	resourceList.setSelectedIndex(0);
	resourceList.setFont(windowFont);
	p.setLayout(new BorderLayout());
	p.add(resourceList, BorderLayout.CENTER);
	return p;
    }

    private JComponent createServerPane(){
	JPanel all = new JPanel();
	JPanel sub = new JPanel();
	all.setLayout(new BorderLayout());
	all.add(sub, BorderLayout.CENTER);
	JLabel servLabel = new JLabel(DortavanStudio.handleGetString("r_servername"));
	servLabel.setFont(windowFont);
	portText = new JTextField();
	serverText = new JTextField();
	serverText.setFont(windowFont);
	JLabel portLabel = new JLabel(DortavanStudio.handleGetString("r_port"));
	portLabel.setFont(windowFont);
	// The port field starts from the project's port; setVisible(true) overwrites it each time the
	// dialog opens.
	portText = new JTextField(String.valueOf(project.getPort()));
	portText.setFont(windowFont);
	sub.setLayout(new GridLayout(0,1));
	sub.add(servLabel);
	sub.add(serverText);
	sub.add(portLabel);
	sub.add(portText);
	return all;
    }

    private JComponent createKeywordPane(){
	JPanel all = new JPanel();
	JPanel sub = new JPanel();
	all.setLayout(new BorderLayout());
	all.add(sub, BorderLayout.CENTER);
	JLabel keywordLabel = new JLabel(DortavanStudio.handleGetString("r_ghkeyword"));
	keywordLabel.setFont(windowFont);
	keywordText = new JTextField();
	keywordText.setToolTipText(DortavanStudio.handleGetString("r_explainghkeyword"));
	keywordText.setFont(windowFont);
	sub.setLayout(new GridLayout(0,1));
	sub.add(keywordLabel);
	sub.add(keywordText);
	sub.add(new JLabel());
	sub.add(new JLabel());
	return all;
    }

    /**
     * Each setting is compared by reading the input directly rather than the current fields, and
     * is written only when it changed.
     */
    public void actionPerformed(ActionEvent e){
	if (e.getSource() == cancelButton){
	    setVisible(false);
	} else if (e.getSource() == okButton){
	    if (!originSheetDirectory.equals(dirText.getText())){
		project.setSheetDirectory(dirText.getText());
	    }
	    // If the port does not parse, the server context is not set, but the keyword and resource
	    // steps below still run and the dialog closes. With a changed host the condition
	    // short-circuits and the parse on the next lines throws instead; with an unchanged host
	    // the parse in the condition throws.
	    try {
		if (!originHost.equals(serverText.getText()) ||
		    (originPort != Integer.parseInt(portText.getText()))){
		    String host = serverText.getText();
		    int port = Integer.parseInt(portText.getText());
		    project.setServerContext(host, port);
		}
	    } catch (NumberFormatException ex){
		DPopupMessageBox.popupMessage(DortavanStudio.handleGetString("r_illegalport") + ex);
	    }
	    // The keyword text is compared with the comma-joined form built in setVisible, and
	    // GKeywords is rebuilt from the raw text.
	    if (!originGKeywords.equals(keywordText.getText())){
		project.setGKeywords(new GKeywords(keywordText.getText()));
	    }
	    String resourceName = (String)resourceList.getSelectedValue();
	    if (resourceName.equals("ProjectCustom"))
		resourceName = project.getResource();
	    if (!originResource.equals(resourceName)){
		project.setResource(resourceName);
	    }
	    setVisible(false);
	}
    }

    /**
     * Showing reloads every value from the project, so edits discarded by Cancel do not reappear
     * the next time the dialog opens.
     */
    public void setVisible(boolean visible){
	if (visible){
	    originSheetDirectory = currentSheetDirectory = project.getSheetDirectory();
	    dirText.setText(currentSheetDirectory);
	    originResource = currentResource = project.getResource();
	    resourceList.setSelectedIndex(0);
	    originHost = currentHost = project.getHost();
	    originPort = currentPort = project.getPort();
	    serverText.setText(currentHost);
	    portText.setText(Integer.toString(currentPort));
	    // Joins the keywords with commas, so ["a","b","c"] becomes "a,b,c"; a null or empty array
	    // gives "", so originGKeywords is never null.
	    StringBuffer sb = new StringBuffer();
	    String[] k = project.getGKeywords().getKeywords();
	    if ((k != null) && (k.length > 0)){
		sb.append(k[0]);
		for (int i = 1; i < k.length; i++){
		    sb.append("," + k[i]);
		}
	    }
	    originGKeywords = currentGKeywords = sb.toString();
	    keywordText.setText(currentGKeywords);
	}
	// Hiding leaves the inputs and fields as they are; only showing refreshes them.
	super.setVisible(visible);
    }

}
