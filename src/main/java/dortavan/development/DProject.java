/*
 * Keeps a project of works together with the settings saved with it: the sheet folder, resource
 * name, host and port, keywords and subprojects. restore reads a plain-text definition line by
 * line: five fixed header lines, then one line per work, plus optional PROJECT and SUBPROJECTS
 * lines. save writes the same layout back to the definition file. Most setters and the work-list
 * operations notify registered PropertyChangeListeners through one PropertyChangeSupport, using
 * the exact property names passed to firePropertyChange; setName, setHost and setPort notify no
 * one. The project name and its first subproject decide the product directory and the Java package
 * for generated sources.
 */
package dortavan.development;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * ****************************************************************************
 * DProject クラス<br>
 * GHAファイル群を扱うプロジェクトに対するクラス. Productは関連Javaを持つ.
 *
 */
public class DProject extends Project {
    /**
     * シートが存在するフォルダ.
     * @see #setSheetDirectory(String)
     * @see #getSheetDirectory()
     */
    String sheetDirectory ;

    /**
     * 生成するリソース・ファイルの名称.
     * @see #getResource()
     */
    String resource ;

    /**
     * Host名称.
     * @see #getHost()
     */
    String host ;

    /**
     * ポート番号.
     * @see #getPort()
     */
    int port ;

    /**
     * キーワード.
     * @see #setGKeywords(GKeywords)
     * @see #getGKeywords()
     */
    GKeywords keywords ;

    /**
     * 下位プロジェクト.
     * @see #setSubprojects(Subprojects)
     * @see #getSubprojects()
     */
    Subprojects subprojects ;

    /**
     * プロジェクトに含まれるWorkの集合.
     * @see #addWork(Work)
     * @see #removeWork(Work)
     * @see #getWorks()
     * @see #contains(Work)
     * @see #contains(Work[])
     */
    Vector works = new Vector() ;

    /**
     * プロジェクトに含まれるWorkSetの集合.
     */
    Vector workSets = new Vector() ;

    /**
     * プロジェクト名称.
     * 定義ファイル名からプロジェクト名を構成する.
     * @see #getProductDirectory()
     * @see #getJavaPackageName()
     */
    String name ;

    /**
     * プロジェクトの定義ファイル名.
     */
    File file ;

    /**
     * 注目しているWork.
     * @see #setCurrentWork(Work)
     * @see #setCurrentWork(Object)
     * @see #getCurrentWork()
     */
    Work currentWork ;

    /**
     * 注目しているWork.
     * @see #setCurrentWorks(Work[])
     * @see #getCurrentWorks()
     */
    Work[] currentWorks ;

    /**
     * 注目しているWorkSet.
     * @see #setCurrentWorkSet(String)
     * @see #getCurrentWorkSet()
     */
    String currentWorkSet ;

    /**
     * 注目しているWorkSet.
     * @see #setCurrentWorkSets(String[])
     * @see #getCurrentWorkSets()
     */
    String[] currentWorkSets ;

    /**
     * イベントに対するサポート.
     */
    private PropertyChangeSupport support = new PropertyChangeSupport (this) ;

    /**
     * Fileを指定してProjectの状態を復帰する.
     * @param file プロジェクト保存状態を記述するファイル
     * @return 復帰されたProjectオブジェクト
     */
    public static Project restore (File file) {
        // The default project name is the file name up to its last dot, e.g. sample.spr gives
        // sample; a file name without a dot makes substring throw StringIndexOutOfBoundsException.
        String filename = file.getName() ;
        String name = filename.substring(0, filename.lastIndexOf('.')) ;
        // The constructor also creates the product directory for this name; a later PROJECT line
        // renames the project but creates no directory for the new name.
        Project p = new DProject(name, file) ;

        // An IOException stops reading and is swallowed, so the project is returned with whatever
        // was read so far; a non-numeric port line throws NumberFormatException, which is not an
        // IOException and so propagates.
        try {
            String line ;
            BufferedReader br = new BufferedReader(new FileReader(file)) ;

            // The first five lines are fixed and positional, in the order save writes them: sheet
            // directory, resource, host, port, keywords.
            p.setSheetDirectory(br.readLine()) ;
            String resource = br.readLine() ;
            // setTSResource and setResource both write the resource field, so after both calls it
            // holds this line, and listeners receive both a ResourceForTS event and a resource
            // event.
            p.setTSResource(resource) ;
            p.setResource(resource) ;
            String host = br.readLine() ;
            int port = Integer.parseInt(br.readLine()) ;
            p.setServerContext(host, port) ;
            p.setGKeywords(GKeywords.restore(br.readLine())) ;
            // The remaining lines may come in any order; each line that does not start with
            // PROJECT or SUBPROJECTS is parsed as a work, so a blank line also reaches
            // DWork.restore.
            while((line = br.readLine()) != null) {
                if(line.startsWith("PROJECT")) {
                    StringTokenizer st = new StringTokenizer(line) ;
                    // Skips the keyword and uses only the next whitespace-separated token, so a
                    // project name cannot contain spaces.
                    st.nextToken() ;
                    p.setName(st.nextToken()) ;
                }
                else if(line.startsWith("SUBPROJECTS")) {
                    StringTokenizer st = new StringTokenizer(line) ;
                    st.nextToken() ;
                    // Only the single token after SUBPROJECTS is handed to Subprojects.restore.
                    p.setSubprojects(Subprojects.restore(st.nextToken())) ;
                }
                else {
                    // addWork skips any work equal to one already present, which for DWork means
                    // one with the same GHA file.
                    p.addWork(DWork.restore(line)) ;
                }
            }

            br.close() ;
        }
        catch(java.io.IOException e) {
        }

        return p ;
    }

    /**
     * Reads the same layout as restore(File), but from a URL stream; the project name is
     * url_fragment, and this constructor creates no product directory.
     */
    public static Project restore (URL location, String url_fragment) {
        Project p = new DProject(url_fragment) ;

        try {
            String line ;
            BufferedReader br = new BufferedReader(new InputStreamReader(location.openStream())) ;

            p.setSheetDirectory(br.readLine()) ;
            String resource = br.readLine() ;
            p.setTSResource(resource) ;
            p.setResource(resource) ;
            String host = br.readLine() ;
            int port = Integer.parseInt(br.readLine()) ;
            p.setServerContext(host, port) ;
            p.setGKeywords(GKeywords.restore(br.readLine())) ;

            while((line = br.readLine()) != null) {
                if(line.startsWith("PROJECT")) {
                    StringTokenizer st = new StringTokenizer(line) ;
                    st.nextToken() ;
                    p.setName(st.nextToken()) ;
                }
                else if(line.startsWith("SUBPROJECTS")) {
                    StringTokenizer st = new StringTokenizer(line) ;
                    st.nextToken() ;
                    p.setSubprojects(Subprojects.restore(st.nextToken())) ;
                }
                else {
                    p.addWork(DWork.restore(line)) ;
                }
            }

            br.close() ;
        }
        catch(java.io.IOException e) {
        }

        return p ;
    }

    /**
     * プロジェクトのデフォルトコンストラクタ.
     */
    public DProject () {
        super() ;
        // keywords and subprojects start non-null; getProductDirectory calls
        // subprojects.isEmpty(), so the other constructors must run this one first.
        keywords = new GKeywords() ;
        subprojects = new Subprojects() ;
    }

    /**
     * 名称を指定したプロジェクトのコンストラクタ.
     */
    public DProject (String name) {
        this() ;
        this.name = name ;
    }

    /**
     * 定義ファイルを指定したプロジェクトのコンストラクタ.
     */
    public DProject (String name, File file) {
        this() ;
        this.name = name ;
        this.file = file ;

        // Relies on name and subprojects already being set; mkdirs creates the whole
        // dortavan/beans/<name> chain, relative to the working directory.
        File dir = getProductDirectory() ;
        if(! dir.exists()) {
            dir.mkdirs() ;
        }
    }

    /**
     * set properties.
     */
    public void setSheetDirectory(String value) {
        sheetDirectory = value ;
        // Passing null as the old value makes PropertyChangeSupport fire on every call, even when
        // the value has not changed.
        support.firePropertyChange("sheetDirectory", null, value) ;
    }

    public void setResource(String resource) {
        setResource(new String[] {resource}) ;
    }

    /**
     * Joins the parts with dots, e.g. {a, b, c} gives a.b.c; a null or empty array gives an empty
     * string, and a single null element gives the text null, because StringBuffer appends null
     * that way.
     */
    public void setResource(String[] resources) {
        StringBuffer sb = new StringBuffer() ;
        String delimiter = "." ;

        if(resources != null && resources.length > 0) {
            sb.append(resources[0]) ;

            for(int i = 1; i < resources.length; i++) {
                sb.append(delimiter) ;
                sb.append(resources[i]) ;
            }
        }

        resource = sb.toString() ;

        // Listeners receive the original array, not the joined string.
        support.firePropertyChange("resource", null, resources) ;
    }

    public void setTSResource(String resource) {
        setTSResource(new String[] {resource}) ;
    }

    /**
     * Writes the same resource field as setResource, so whichever of the two runs last decides
     * what getResource returns; only the event name, ResourceForTS, differs.
     */
    public void setTSResource(String[] resources) {
        StringBuffer sb = new StringBuffer() ;
        String delimiter = "." ;

        if(resources != null && resources.length > 0) {
            sb.append(resources[0]) ;

            for(int i = 1; i < resources.length; i++) {
                sb.append(delimiter) ;
                sb.append(resources[i]) ;
            }
        }

        resource = sb.toString() ;

        support.firePropertyChange("ResourceForTS", null, resources) ;
    }

    /**
     * Neither setHost nor setPort fires a property change, so listeners are not told about server
     * changes.
     */
    public void setServerContext (String host, int port) {
        setHost(host) ;
        setPort(port) ;
    }

    public void setHost(String host) {
        this.host = host ;
    }

    public void setPort(int port) {
        this.port = port ;
    }

    public void setGKeywords(GKeywords gkeys) {
        this.keywords = gkeys ;
        // The event name is setGKeywords, so listeners must match that exact string.
        support.firePropertyChange("setGKeywords", null, gkeys) ;
    }

    public void setSubprojects(Subprojects subprojects) {
        this.subprojects = subprojects ;

        // From here on the product directory also depends on the first subproject; mkdir creates
        // only the last level, so if the project directory does not exist, nothing is created and
        // no error is raised.
        File dir = getProductDirectory() ;
        if(! dir.exists()) {
            dir.mkdir() ;
        }

        support.firePropertyChange("setSubprojects", null, subprojects) ;
    }

    /**
     * add and remove a Work object from a list.
     */
    public void addWork(Work work) {
        // Vector.contains calls work.equals, which for DWork compares GHA files, so a second work
        // for the same GHA file is ignored and fires no event.
        if(contains(work)) {
            return ;
        }

        works.addElement(work) ;
        // The work is told its parent so it can resolve the product directory; DWork keeps the
        // reference only if the parent is a DProject.
        work.setParent(this) ;

        support.firePropertyChange("addWork", null, work) ;
    }

    public void removeWork(Work work) {
        works.removeElement(work) ;
        // For a DWork, finalization deletes its generated Java file if one exists, so removing a
        // work also removes its output.
        work.finalization() ;

        support.firePropertyChange("removeWork", null, work) ;
    }

    /**
     * find a Work object from a list.
     * @return Work object if found; otherwise null.
     */
    public Work lookupWork(Object key) {
        // Linear search in insertion order that returns the first work whose key equals key; every
        // element is cast to DWork, whose key is its GHA File, so key should be a File.
        DWork result = null ;

        for(int i = 0; i < works.size(); i++) {
            result = (DWork) works.elementAt(i) ;

            if(result.getKey().equals(key)) {
                return result ;
            }
        }

        return null ;
    }

    /**
     * Compares file names only, so the first work whose product has the same name wins, whatever
     * its directory.
     */
    public Work lookupWorkByJava(File file) {
        DWork result = null ;

        for(int i = 0; i < works.size(); i++) {
            result = (DWork) works.elementAt(i) ;

            Object product = result.getProduct() ;

            if(product != null && product instanceof File) {
                if(((File) product).getName().equals(file.getName())) {
                    return result ;
                }
            }
        }

        return null ;
    }

    /**
     * get properties.
     */
    public String getSheetDirectory() {
        return this.sheetDirectory ;
    }

    public String getResource() {
        return this.resource ;
    }

    public String getHost() {
        return this.host ;
    }

    public int getPort() {
        return this.port ;
    }

    public GKeywords getGKeywords() {
        return keywords ;
    }

    public Subprojects getSubprojects() {
        return subprojects ;
    }

    /**
     * get the current Work objects.
     */
    public Work[] getWorks() {
        // Returns a new array on each call; changing that array does not change the project's
        // list.
        Work[] result = new Work[works.size()] ;

        for(int i = 0; i < works.size(); i++) {
            result[i] = (Work) works.elementAt(i) ;
        }

        return result ;
    }

    /**
     * チェック対象のworkが現在のworksに含まれるかを判定する.
     */
    public boolean contains(Work work) {
        return works.contains(work) ;
    }

    /**
     * 同じ名前のGHAがないかを判定する.
     */
    public Work containsGHA(Work work) {
        // Compares only file names, so a/P1.gha and b/P1.gha count as the same GHA; the argument
        // and every work must have a File resource, or the casts throw ClassCastException.
        Work w = null ;
        Object resource = work.getResource() ;
        String value = ((File) resource).getName() ;

        for(int i = 0; i < works.size(); i++) {
            w = (Work) works.elementAt(i) ;
            if(value.equals(((File)w.getResource()).getName())) {
                return w ;
            }
        }

        return null ;
    }

    /**
     * current work に関するセッターとゲッター.
     */
    public boolean setCurrentWork(Work work) {
        // Only a work already in the project can become current; the event carries the old value,
        // so PropertyChangeSupport stays silent when the new work equals the old one.
        if(work == null) {
            return false ;
        }
        else if(contains(work)) {
            Work old = currentWork ;

            currentWork = work ;

            support.firePropertyChange("currentWork", old, work) ;

            return true ;
        }

        return false ;
    }

    public boolean setCurrentWork(Object key) {
        // Looks the work up by key first, so an unknown key returns false and leaves currentWork
        // unchanged.
        Work work = lookupWork(key) ;

        if(work == null) {
            return false ;
        }
        else {
            return setCurrentWork(work) ;
        }
    }

    public Work getCurrentWork() {
        return currentWork ;
    }

    /**
     * current works に関するセッターとゲッター.
     */
    public boolean contains(Work[] work_set) {
        // A null array counts as contained, and so does an empty one; setCurrentWorks rejects null
        // before it gets here.
        if(work_set == null) {
            return true ;
        }

        for(int i = 0; i < work_set.length; i++) {
            if(! works.contains(work_set[i])) {
                return false ;
            }
        }

        return true ;
    }

    public boolean setCurrentWorks(Work[] work_set) {
        if(work_set == null) {
            return false ;
        }
        else if(contains(work_set)) {
            Work[] old = currentWorks ;

            // Stores the caller's array; arrays compare by identity, so the event fires unless the
            // same array object is passed again.
            currentWorks = work_set ;

            support.firePropertyChange("currentWorks", old, work_set) ;

            return true ;
        }

        return false ;
    }

    public Work[] getCurrentWorks() {
        return currentWorks ;
    }

    /**
     * current work setに関するセッターとゲッター.
     */
    public boolean setCurrentWorkSet(String work_set) {
        // No membership check is made for work sets; any non-null name is accepted.
        if(work_set == null) {
            return false ;
        }
        else {
            String old = currentWorkSet ;

            currentWorkSet = work_set ;

            support.firePropertyChange("currentWorkSet", old, work_set) ;

            return true ;
        }
    }

    public String getCurrentWorkSet() {
        return currentWorkSet ;
    }

    /**
     * current work setsに関するセッターとゲッター.
     */
    public boolean setCurrentWorkSets(String[] work_sets) {
        if(work_sets == null) {
            return false ;
        }
        else {
            String[] old = currentWorkSets ;

            currentWorkSets = work_sets ;

            support.firePropertyChange("currentWorkSets", old, work_sets) ;

            return true ;
        }
    }

    public String[] getCurrentWorkSets() {
        return currentWorkSets ;
    }

    public void save() {
        FileWriter fw ;

        try {
            fw = new FileWriter(file) ;

            StringBuffer result = new StringBuffer() ;

            // The order must match restore: five header lines, then one line per work, then
            // PROJECT and SUBPROJECTS; a null field is written as the text null.
            result.append(sheetDirectory + "\n") ;
            result.append(resource + "\n") ;
            result.append(host + "\n") ;
            result.append(port + "\n") ;
            result.append(keywords.save() + "\n") ;

            for(int i = 0; i < works.size(); i++) {
                Work work = (Work) works.elementAt(i) ;
                String saved = work.save() ;
                result.append(saved + "\n") ;
            }

            // The name line is written only when subprojects exist, so a project without
            // subprojects takes its name from the file name when restored.
            if(! subprojects.isEmpty()) {
                result.append("PROJECT " + name + "\n") ;
                result.append("SUBPROJECTS ") ;
                result.append(subprojects.save() + "\n") ;
            }

            fw.write(result.toString()) ;
            fw.flush() ;
            fw.close() ;
        }
        catch(java.io.IOException e) {
            // An IOException is rethrown unchecked here, whereas restore swallows it.
            throw new RuntimeException("Failed to save project: " + file, e) ;
        }
    }

    /**
     * properties change listener.
     */
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener) ;
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener) ;
    }

    public File getProductDirectory() {
        // Builds a path relative to the working directory using the platform separator, e.g. name
        // trial gives dortavan/beans/trial, and with first subproject s1 gives
        // dortavan/beans/trial/s1 on Unix.
        String separator = System.getProperty("file.separator") ;
        String name = "dortavan" + separator + "beans" + separator + this.name ;

        if(! subprojects.isEmpty()) {
            name = name + separator + subprojects.getSubprojects()[0] ;
        }

        return new File(name) ;
    }

    public String getJavaPackageName() {
        return "dortavan.beans" + "." + name ;
    }

    public String getJavaPackageNameExt() {
        // Reads the first subproject, so at least one must exist; for name trial and subproject s1
        // this gives dortavan.beans.trial.s1.
        return "dortavan.beans" + "." + name + "." + subprojects.getSubprojects()[0] ;
    }

    public void setName(String name) {
        this.name = name ;
    }

    public String getName() {
        return name ;
    }

    public File getFile() {
        return file ;
    }
}
