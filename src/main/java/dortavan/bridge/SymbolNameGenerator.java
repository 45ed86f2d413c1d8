/*
 * Keeps one shared table from each DWork's G name to "dortavan.beans.<package>.<J name>", where
 * the package is the project name plus its first subproject entry, if any. setProject empties the
 * table, moves the listener from the old project to the new one and fills the table from the
 * project's works. After that, propertyChange keeps the table in step on "addWork" and
 * "removeWork" events. Lookups return null before any project is set and for unknown names.
 */
package dortavan.bridge;

import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.Project;
import dortavan.development.Work;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

/**
 * <code>SymbolNameGenerator</code> is a singleton pattern and must create only one instance.
 */
public class SymbolNameGenerator implements PropertyChangeListener {

  /**
   * Created eagerly when the class loads; only instance() is synchronized, and the table methods
   * are not.
   */
  private static SymbolNameGenerator _instance = new SymbolNameGenerator();
  /**
   * A conversion table from tokens to the java names.
   */
  private Hashtable symbolTable;
  /**
   * The project whose works are registered.
   */
  private DProject project;

  public static synchronized SymbolNameGenerator instance() {
    return _instance;
  }

  /**
   * Empty constructor.
   */
  protected SymbolNameGenerator (){
  }

  public String getDSymbolNameFrom(String gName){
    if(symbolTable == null){
      return null;
    }
    return (String)symbolTable.get(gName);
  }

  public void setProject(DProject project){
    // Reusing and clearing the table drops every mapping of the previous project.
    if(symbolTable != null){
      symbolTable.clear();
    }else{
      symbolTable = new Hashtable();
    }

    if(this.project != null){
      this.project.removePropertyChangeListener(this);
    }
    this.project = project;
    // A null project fails here with a NullPointerException, after the table has already been
    // cleared.
    this.project.addPropertyChangeListener(this);
    setProjectInternal(project);
  }

  public Project getProject(){
    return project;
  }

  /**
   * Registers all works of the project under its package name.
   */
  private void setProjectInternal(Project project){
    String workPackage = project.getName();
    if(!project.getSubprojects().isEmpty()){
      // For example, project "app" whose first subproject is "core" gives "app.core".
      workPackage += "." + project.getSubprojects().getSubprojects()[0];
    }
    Work[] works = project.getWorks();
    for(int i = 0; i < works.length; i++){
      if(works[i] instanceof DWork){
        addWork(workPackage, (DWork)works[i]);
      }
    }
  }

  private void addWork(String workPackage, DWork work){
    String g = work.getGName();
    String j = work.getJName();
    // With G name "x", J name "Y" and package "app.core", this maps "x" to
    // "dortavan.beans.app.core.Y"; a repeated G name overwrites the earlier entry.
    symbolTable.put(g, "dortavan.beans." + workPackage + "." + j);
    if(Debug.project){
      DMsg.warn(true, g + ":dortavan.beans."+ workPackage + "." + j);
    }
  }

  // Implementations for PropertyChangeListener 
  public void propertyChange(PropertyChangeEvent evt){
    DWork work = null;
    String prop = evt.getPropertyName();
    // Events whose new value is not a DWork, including null, are ignored, so a removal must also
    // carry the work as its new value.
    if(!(evt.getNewValue() instanceof DWork)){
      return;
    }

    try{
      work = (DWork)evt.getNewValue();
    }catch(ClassCastException cce){
      cce.printStackTrace();
    }

    if(project != null && work != null){
      if(prop.equals("addWork")){
        // The package is recomputed for each event, so it uses the project's current name and
        // subprojects.
        String workPackage = project.getName();
        if(!project.getSubprojects().isEmpty()){
          workPackage += "." + project.getSubprojects().getSubprojects()[0];
        }
        addWork(workPackage, work);
      }else if(prop.equals("removeWork")){
        String g = work.getGName();
        // Removal is keyed only by G name, whatever full name was stored.
        Object removeObj = symbolTable.get(g);
        if(removeObj != null){
          symbolTable.remove(g);
        }
      }
    }
  }

}
