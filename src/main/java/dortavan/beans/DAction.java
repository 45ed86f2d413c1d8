package dortavan.beans;

import dortavan.applet.DortavanApplet;
import dortavan.bridge.Builder;
import dortavan.bridge.DStackEntity;
import dortavan.bridge.DortavanScanner;
import dortavan.bridge.ParseStopException;

import java.io.Serializable;

public class DAction implements Parsable, Describable, Serializable, Cloneable{
    protected transient Viewer viewer;    /* The Dortavan' Viewer requesting me to execute. */
    protected int systemId;               /* The Dortavan' unique id in the program. */
    protected int descriptionId;          /* The id of the description of the component. */
    public static DAction undef = new DAction();
    
    /**
     * The default implementation does nothing.
     */
    public void configure() {
    }
    
    /**
     * Return true if this object requires a serial position value for new instantiation.
     * Default value is true.
     */
    public boolean hasSequentialID() {
        return true;
    }

    /* The component whose tree lock guards the execution of this action. */
    protected DComponent executer;
    public DComponent getExecuter() { return executer; }
    public void setExecuter(DComponent component) { executer = component; }

    public void setStackEntity(DStackEntity entity) {
    }
    
    /* Whether the execution of this action should be suppressed; false by default. */
    public boolean isIgnoredExecution() { return false; }

// this method should be overriden by the method contained in program.
    public void parse(DortavanScanner s, Builder bld) throws ParseStopException {
    }
	public    int  getSystemId() { return systemId; }
    public    void	setSystemId(int id) { systemId = id; }
	public    int  getDescriptionId() { return descriptionId; }
	public    void	setDescriptionId(int id) { descriptionId = id; }

/**
 * Provide a string for its class, describing its properties of behaviors.
 */
	public String getDescriber() { return null; }
	
	/** Return the class description of this Describable instance. */
    
    public String getClassDescription() {
        String className = getClass().getName();
        return className.substring(className.lastIndexOf(".") + 1);
    }
    
    /** Return the instance description of this Describable instance. */
    
    public String getInstanceDescription() { 
        return "action" + Integer.toString(getDescriptionId());
    }

    public void execute() { 
        synchronized (executer.getTreeLock()) {
            executeBody();
            // report a copy of this action to the running applet
            if (DortavanApplet.THIS != null) {
                try {
                    DortavanApplet.THIS.actionPerformed((DAction)this.clone());
                } catch (CloneNotSupportedException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
	public    void	executeBody() { }
	
	public    void	setViewer(Viewer viewer) { this.viewer = viewer; }
	public    Viewer getViewer() { return viewer; }
	
	public String getConstructDescription() { return "DAction.undef"; }
}
