/*
 * Converts each sheet file listed for a directory into a serialized file, implementing Viewer so
 * that GHALoader can hand it the built sheet. openSheet(dir, list) loads the file at listIndex
 * with a GHALoader and waits for it. The resulting setViewPort call serializes the sheet into a
 * .ghj or .GHJ zip and opens the next file, so the list is walked by chained calls rather than by
 * a loop. In standalone mode the last file ends the JVM; otherwise progress is shown through
 * DPopupMessageBox. The remaining Viewer methods do nothing or return false, null or 1.0.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.Viewer;
import dortavan.beans.ctrl.ControlEvent;
import dortavan.bridge.Bridge;
import dortavan.bridge.GHALoader;
import dortavan.bridge.SymbolNameGenerator;
import dortavan.development.DProject;
import dortavan.event.DortavanEnv;
import dortavan.net.client.DServiceAgent;
import dortavan.util.DMsg;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.PrintJob;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DortavanSheetSerializer implements Viewer {

  /**
   * Path of the file being loaded; serializeSheet derives the output name from it.
   */
  private String currentFilename;

  private String dir;
  private String[] fileList;
  /**
   * Position in fileList; advanced in setViewPort and reset to 0 after the last file.
   */
  private int listIndex=0;

  private boolean standalone;
  /**
   * Set by setViewPort, so openSheet(File) can tell whether the loader delivered a sheet.
   */
  private boolean parsed;

  /**
   * Defaults to standalone, so finishing the list exits the JVM.
   */
  public DortavanSheetSerializer() {
    this.standalone = true;
  }

  public void setSize(Dimension d) {}

  public void setSize(int w, int h) {}

  public DServiceAgent getServiceAgent() {
    return null;
  }

  public DortavanSheetSerializer(boolean standalone) {
    this.standalone = standalone;
  }

  public boolean isStandalone() {
    return standalone;
  }

  public DSheet getCurrentSheet() {
    return null;
  }

  /**
   * Used both to start the run and to move to each next file; listIndex must be a valid index into
   * fileList.
   */
  public void openSheet(String dir, String[] fileList) {
    System.out.println("シリアライズ処理中です : "+fileList[listIndex]);
    if(!standalone) {
      DPopupMessageBox.popupMessageSetText("シリアライズ処理中です : "+fileList[listIndex]);
      DPopupMessageBox.popupMessageSetValue(listIndex);
    }

    this.dir = dir;
    this.fileList = fileList;

    File gha = new File(dir,fileList[listIndex]);
    openSheet(gha);
  }

  private void openSheet(File file) {
    this.currentFilename = file.toString();
    if (currentFilename.endsWith(".gha")||currentFilename.endsWith(".GHA")) {
      parsed = false;
      try {
        GHALoader loader = new GHALoader(new FileReader(file), this);
        loader.start ();
        // join blocks until the loader thread ends, so parsed is checked only afterwards. A
        // missing file or an interrupt is ignored, and because parsed then stays false,
        // setViewPort(null, 0) moves on to the next file.
        loader.join();
      } catch(FileNotFoundException | InterruptedException e) {
      }
      // 読めなかったシートは飛ばして次へ
      if (!parsed) setViewPort(null, 0);
    } else {
      // A name without the .gha or .GHA ending gets only a warning; listIndex does not move here.
      DMsg.warn(true, "Can't open this file : "+currentFilename);
    }
  }

  /**
   * Example: "/s/Main.gha" has its final character found by lastIndexOf('a'), giving
   * "/s/Main.ghj". The output is a zip with one entry named by that full path, holding the sheet
   * as a Java serialized object; a null sheet writes no file.
   */
  private void serializeSheet(DSheet sheet) {
    FileOutputStream fos;
    ZipOutputStream zos;
    ObjectOutputStream out;

    // output file name: ".gha" -> ".ghj", ".GHA" -> ".GHJ"
    StringBuffer filename = new StringBuffer(this.currentFilename);
    if (currentFilename.endsWith(".gha")) {
      filename.setCharAt(currentFilename.lastIndexOf('a'), 'j');
    } else if (currentFilename.endsWith(".GHA")) {
      filename.setCharAt(currentFilename.lastIndexOf('A'), 'J');
    } else {
      System.out.println("can not serialize :"+currentFilename);
      return;
    }

    if (sheet != null) {
      try {
        fos = new FileOutputStream(filename.toString());
        zos = new ZipOutputStream(fos);
        zos.putNextEntry(new ZipEntry(filename.toString()));
        out = new ObjectOutputStream (zos);
        out.writeObject (sheet);
        out.flush();
        // Closing the object stream also closes the zip and file streams beneath it, and closing
        // the zip stream writes its closing records.
        out.close();
      } catch(IOException iox) {
        System.out.println("DViewer.serializeSheet():" + iox);
      }
    }
    return;
  }

  public void setViewPort(Component sheet, int autoSelect, float rescaleRatio) {
    setViewPort(sheet, autoSelect);
  }

  /**
   * Called back by the loader with the built sheet, or by openSheet with null when loading failed.
   * Example with three files: at indexes 0 and 1 it opens the next file, and at index 2 listIndex
   * becomes 3, equal to the length, so it resets to 0 and finishes.
   */
  public void setViewPort(Component sheet, int autoSelect) {
    parsed = true;
    serializeSheet((DSheet)sheet);
    listIndex++;
    if(listIndex==fileList.length) {
      listIndex=0;
      System.out.println("シリアライズ処理中が終了しました");
      if(!standalone) {
        DPopupMessageBox.popdownMessage();
        DPopupMessageBox.popupMessage("シリアライズ処理中が終了しました");
      }
      if(standalone) {
        System.exit(0);
      }
    } else {
      openSheet(dir,fileList);
    }
  }

  /**
   * A null name only prints a message; any other name switches the resource in DortavanEnv.
   */
  private void changeResources(String name) {
    if (name == null) {
      System.out.println("You Must Select Item!!");
      return;
    }
    DortavanEnv.setResource(name);
  }

  public boolean openSheetClass(String dspfClass, float rescaleRatio) {
    return false; }

  public boolean openSheetClass(String dspfClass) {
    return false; }

  public void closeSheet() { }

  public void closeSession() { }

  public void restartSession() { }

  public void changeSession() { }

  public void changeSessionForced() { }

  public float getScale() {
    return 1.0f;
  }

  public float getScale(DSheet sheet) {
    return getScale();
  }

  public boolean sendQueryForController(DComponent comp, DModelLink[] dmls, int funcID) {
    return false; }

  public boolean sendValue(int compID, long time, int modelID, Class dmClass, Object value) {
    return false; }

  public boolean sendValues(int arraySize, int[] compID, long[] time, int[] modelID, Class[] dmClass, Object[] value) {
    return false; }

  public void rangeOver(Object data, Object maxData, Object minData) {}

  public void sendValueSuccess(int id, long time, int rmiInfo, Class valueType, Object value) {}
  public void sendValueFail(int id, long time, int rmiInfo, Class valueType, Object value) {}

  public void lockComponents() {
  }
  public void unlockComponents() {
  }

  public void printSheet(PrintJob pjob) {}

  public void controllerRequested(ControlEvent e) { }

  public void controllerShown(ControlEvent e) { }

  public void controllerHidden(ControlEvent e) { }

  public void controllerFailed(ControlEvent e) { }

  public void controllerNotFound(ControlEvent e) { }

  public void controllerTimedOut(ControlEvent e) { }

  public void authorizationRequested(ControlEvent e) { }

  public void authorizationAcquired(ControlEvent e) { }

  public void authorizationFailed(ControlEvent e) { }

  public void authorizationRejected(ControlEvent e) { }

  public void authorizationTimedOut(ControlEvent e) { }

  public boolean sendInstallData(int id) { return false; }

  /**
   * Requires exactly <directory> <projectname>; any other count throws, and the catch prints usage
   * and exits with 0. File names come from dir.list with MyFilter; if the path is not a directory,
   * list returns null and the length check throws into the same catch. The project is restored
   * from sprojects/<projectname>.spr under the working directory and given to Bridge and
   * SymbolNameGenerator before DortavanEnv is initialized.
   */
  public static void main(String argv[]){
    try {
      if(argv.length!=2) {
        throw new IllegalArgumentException();
      }
      DortavanSheetSerializer ser = new DortavanSheetSerializer();
      if(argv.length==2) {
        String sheetdir = argv[0];
        String projectname = argv[1];
        File dir = new File(sheetdir);
        String dirName = dir.getAbsolutePath();
        String[] fileList = dir.list(new MyFilter());
        if(fileList.length==0) {
          System.err.println("Can't find gha file : "+dirName);
          System.exit(0);
        }
        DProject project = (DProject)DProject.restore(new File("sprojects", projectname+".spr"));
        Bridge.instance().setProject(project);
        SymbolNameGenerator.instance().setProject(project);
        DortavanEnv.initialize(projectname);
        System.out.println("シリアライズ処理を開始します : "+dirName);
        ser.openSheet(sheetdir, fileList);
      } else {
        System.err.println("Usage: java dooarsx.app.DortavanSheetSerializer <directory> <projectname>");
        System.exit(0);
      }
    } catch (Exception e) {
      System.err.println(e);
      System.err.println("Usage: java dooarsx.app.DortavanSheetSerializer <directory> <projectname>");
      System.exit(0);
    }
  }
}
