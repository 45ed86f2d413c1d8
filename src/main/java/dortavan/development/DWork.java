/*
 * Pairs a GHA file with the Java file converted from it, plus an optional GHA name. save turns a
 * work into one line of three space-separated fields, and restore parses that line back; this is
 * how DProject stores its works. The GHA file name decides the work's kind (symbol, resource, TS
 * resource or sheet) and the name of the Java file that createJavaFile places in the parent
 * project's product directory. isNeedReconvert and isNeedRebuild compare the GHA file's
 * modification time with a timestamp stored in the generated Java source or in the compiled class.
 */
package dortavan.development;

import dortavan.app.ResourceClassLoader;
import dortavan.event.DortavanEnv;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.StringTokenizer;

/**
 * ****************************************************************************
 * DWork クラス<br>
 * GHAファイルと, それから変換されたJAVAファイルの組を表す.
 *
 */
public class DWork extends Work {
    /**
     * JAVAファイルの拡張子.
     */
    private static final String JAVA_SUFFIX = ".java" ;

    /**
     * データが無い場合の値.
     */
    private static final String NULL_STRING = "NULL" ;

    /**
     * データの区切りを表す文字列.
     */
    private static final String DELIMETER = " " ;

    /**
     * JAVAソース中のコメントを識別する文字列.
     */
    private static final String COMMENT_LINE = "//" ;

    /**
     * JAVAソース中のコメントになるGHAファイルの最終更新時刻に関する文字列.
     */
    private static final String GHA_TIME_STAMP = "GHATimeStamp" ;

    /**
     * 親プロジェクトへの参照.
     * @see #getParent()
     */
    private DProject parent ;

    /**
     * GHAファイル.
     * @see #getKey()
     */
    private File gha_file ;
    /**
     * The generated Java file, null until a conversion has produced one; isExecuted and
     * isNeedReconvert test it.
     */
    private File java_file = null ;

    /**
     * GHA名称.
     * @see #setGName(String)
     * @see #getGName()
     * @see #setGName()
     * @see #getJName()
     */
    private String gha_name ;
    /**
     * The GHA file name up to its first dot, set by setResource and used as the default Java class
     * and file name.
     */
    private String tempName ;

    /**
     * テスト用.
     */
    public static void main(String argv[]) {
        // Test entry point that round-trips a work through save and restore, builds and saves a
        // project, then restores it and adds another work; all paths are relative to the working
        // directory.
        File gha = new File("examples/wide/symbols/P1009.gha") ;
        DWork w = new DWork(gha) ;

        System.out.println(w.save()) ;

        w = restore(w.save()) ;

        System.out.println(w.save()) ;

        File spr = new File("sprojects/sample.spr") ;
        DProject p = new DProject("trial", spr) ;
        p.setGKeywords(new GKeywords("GV,G")) ;
        p.addWork(w) ;

        File java = w.createJavaFile() ;

        w.setProduct(java) ;

        System.out.println(w.save()) ;

        gha = new File("examples/wide/symbols/P5010.gha") ;
        w = new DWork(gha) ;

        p.addWork(w) ;

        p.save() ;

        spr = new File("sprojects/sample.spr") ;

        Project p1 = DProject.restore(spr) ;

        gha = new File("examples/wide/symbols/P5011.gha") ;
        w = new DWork(gha) ;

        p1.addWork(w) ;

        java = w.createJavaFile() ;

        w.setProduct(java) ;

        p1.save() ;
    }

    public static DWork restore(String line) {
        // Delimiters are returned as tokens so that nextField can rebuild quoted fields that
        // contain spaces.
        StringTokenizer st = new StringTokenizer(line, DELIMETER, true) ;
        // Fields come in the order save writes them: GHA path, Java path, GHA name; a line with
        // fewer than three fields throws NoSuchElementException.
        String gha_file = nextField(st) ;
        String java_file = nextField(st) ;
        String gha_name = nextField(st) ;

        File gha_temp = null ;
        File java_temp = null ;

        // The text NULL marks an absent value and becomes null.
        if(! gha_file.equals(NULL_STRING)) {
            gha_temp = new File(gha_file) ;
        }

        if(! java_file.equals(NULL_STRING)) {
            java_temp = new File(java_file) ;
        }

        DWork result = new DWork(gha_temp, java_temp) ;

        if(! gha_name.equals(NULL_STRING)) {
            // setGName stores only the first name it receives, which on a fresh work is this one.
            result.setGName(gha_name) ;
        }

        return result ;
    }

    private static String nextField(StringTokenizer st) {
        // Skips the delimiter tokens between fields, since a run of spaces yields one token per
        // space.
        String token = st.nextToken() ;
        while(token.equals(DELIMETER)) {
            token = st.nextToken() ;
        }
        // A quoted field is glued back together from its pieces, delimiters included, until it
        // ends with a quote; e.g. the tokens "my, a space and dir/a.gha" give my dir/a.gha. The
        // length check stops a lone quote from counting as both the opening and the closing quote.
        if(token.startsWith("\"")) {
            StringBuffer field = new StringBuffer(token) ;
            while(field.length() < 2 || field.charAt(field.length() - 1) != '"') {
                field.append(st.nextToken()) ;
            }
            return field.substring(1, field.length() - 1) ;
        }
        return token ;
    }

    private static String quote(Object value) {
        String text = value.toString() ;
        // Adds quotes only to values that contain a space or start with a quote, so plain paths
        // are written unchanged.
        if(text.indexOf(' ') < 0 && ! text.startsWith("\"")) {
            return text ;
        }
        return "\"" + text + "\"" ;
    }

    /**
     * DWorkのデフォルトコンストラクタ.
     */
    public DWork () {
        super() ;
    }

    public DWork (File gha_file) {
        this() ;

        setResource(gha_file) ;
    }

    public DWork (File gha_file, File java_file) {
        this() ;

        setResource(gha_file) ;

        // java_file is assigned directly here, so null is accepted, whereas setProduct ignores any
        // non-File value.
        this.java_file = java_file ;
    }

    /**
     * properties.
     */
    public void setParent(Project parent) {
        // Any other Project type, or null, is ignored and leaves the previous parent in place.
        if(parent != null && parent instanceof DProject) {
            this.parent = (DProject) parent ;
        }
    }

    public Project getParent() {
        return parent ;
    }

    public boolean isSymbol() {
        if(gha_file == null) {
            return false ;
        }

        String gha = gha_file.getName() ;

        // A symbol is recognised only by a leading P or p in the GHA file name, e.g. P1009.gha.
        if(gha.startsWith("P") || gha.startsWith("p")) {
            return true ;
        }

        return false ;
    }

    public boolean isResource() {
        if(gha_file == null) {
            return false ;
        }

        // The prefix test ignores case, e.g. Resource.gha and ResourceForTS.gha both match.
        if(gha_file.getName().toLowerCase().startsWith("resource")) {
            return true ;
        }
        else if(isTSResource()) {
            return true ;
        }

        return false ;
    }

    public boolean isTSResource() {
        if(gha_file == null) {
            return false ;
        }

        if(gha_file.getName().toLowerCase().startsWith("resourceforts")) {
            return true ;
        }

        return false ;
    }

    public boolean isSheet() {
        // Anything that is neither a symbol nor a resource is a sheet, including a work with no
        // GHA file.
        if(! isSymbol() && ! isResource()) {
            return true ;
        }

        return false ;
    }

    public boolean equals(Object gha) {
        // Equality is by GHA file; a work without one equals nothing, not even itself, so
        // DProject.addWork never treats it as a duplicate.
        if(gha_file == null) {
            return false ;
        }
        else if(gha instanceof DWork) {
            Object obj = ((DWork) gha).getKey() ;
            return gha_file.equals(obj) ;
        }

        return false ;
    }

    public Object getKey() {
        return gha_file ;
    }

    public boolean isExecuted() {
        if(java_file != null) {
            return true ;
        }

        return false ;
    }

    public void setResource(Object gha_file) {
        // Non-File arguments are ignored silently; tempName is the name up to the first dot, e.g.
        // P1009.gha gives P1009 and a.b.gha gives a.
        if(gha_file instanceof File) {
            this.gha_file = (File) gha_file ;

            String target = this.gha_file.getName() ;

            int index = target.indexOf('.') ;

            if(index < 0) {
                tempName = target ;
            }
            else {
                tempName = (String) target.substring(0, index) ;
            }
        }
    }

    public Object getResource() {
        return gha_file ;
    }

    public void setProduct(Object java_file) {
        if(java_file instanceof File) {
            this.java_file = (File) java_file ;
        }
    }

    public Object getProduct() {
        return java_file ;
    }

    public String save() {
        StringBuffer result = new StringBuffer() ;

        // Writes three fields, each followed by one space, e.g. examples/wide/symbols/P1009.gha
        // NULL NULL and a trailing space for a work with no Java file and no name.
        if(gha_file != null) {
            result.append(quote(gha_file)) ;
        }
        else {
            result.append(NULL_STRING) ;
        }

        result.append(DELIMETER) ;

        if(java_file != null) {
            result.append(quote(java_file)) ;
        }
        else {
            result.append(NULL_STRING) ;
        }

        result.append(DELIMETER) ;

        if(gha_name != null) {
            result.append(quote(gha_name)) ;
        }
        else {
            result.append(NULL_STRING) ;
        }

        result.append(DELIMETER) ;

        return result.toString() ;
    }

    public File createTempFile() {
        File file = null ;

        // Returns only a File object for <product dir>/temp.java; nothing is created on disk.
        if(parent == null || tempName == null) {
            return null ;
        }

        file = new File(parent.getProductDirectory(), "temp" + JAVA_SUFFIX) ;

        return file ;
    }

    public File createJavaFile() {
        File file = null ;

        // Without a parent the result is always null; sheets and symbols use tempName, e.g.
        // P1009.gha gives <product dir>/P1009.java, while resources use the class names from
        // DortavanEnv.
        if(parent == null || ! isResource()) {
            if(parent == null || tempName == null) {
                return null ;
            }
            file = new File(parent.getProductDirectory(), tempName + JAVA_SUFFIX) ;
        }
        else if(isTSResource()) {
            file = new File(parent.getProductDirectory(), DortavanEnv.getTSResourceClassName() + JAVA_SUFFIX) ;
        }
        else {
            file = new File(parent.getProductDirectory(), DortavanEnv.getResourceClassName() + JAVA_SUFFIX) ;
        }

        return file ;
    }

    public String toString() {
        // Requires a GHA file; otherwise getKey returns null and this throws NullPointerException.
        return ((File) getKey()).getAbsolutePath() ;
    }

    /**
     * Java名とGHA名に関するセッターとゲッター.
     */
    public void setGName(String name) {
        // The first name wins: once one is set, later calls, including those from setGName(), have
        // no effect.
        if(gha_name == null) {
            gha_name = name ;
        }
    }

    public String getGName() {
        // Falls back to tempName, the name taken from the file name, until a GHA name is set.
        if(gha_name != null) {
            return gha_name ;
        }

        return tempName ;
    }

    public String getJName() {
        return tempName ;
    }

    public void setGName() {
        try {
            String line ;
            String checked = null ;
            // Scans every line of the GHA file; since setGName keeps the first value, the first
            // line that yields a name decides it, and read errors leave the name unset.
            BufferedReader br = new BufferedReader(new java.io.FileReader(gha_file)) ;

            while((line = br.readLine()) != null) {
                checked = checkGName(line) ;

                if(checked != null) {
                    setGName(checked) ;
                }
            }
        }
        catch(IOException e) {
        }
    }

    private String checkGName(String line) {
        String result = null ;

        // A line counts only if className appears after its first character; the method returns
        // the last token after splitting on spaces, parentheses and quotes, e.g. (className "Foo")
        // gives Foo.
        int index = line.lastIndexOf("className") ;

        if(index > 0 && index < line.length()) {
            StringTokenizer st = new StringTokenizer(line, " ()\"") ;

            while(st.hasMoreTokens()) {
                result = st.nextToken() ;
            }

            return result ;
        }

        return null ;
    }

    public boolean isNeedReconvert() {
        // A work that has never been converted always needs conversion.
        if(java_file == null) {
            return true ;
        }

        // JAVAファイルからGHAファイルの最終更新時刻を取得し, GHAファイルが修正されていれば再変換する.
        String line ;
        String checked ;
        StringTokenizer st ;
        boolean result = true ;

        try {
            BufferedReader br = new BufferedReader(new java.io.FileReader(java_file)) ;

            while((line = br.readLine()) != null) {
                st = new StringTokenizer(line) ;

                if(st.hasMoreTokens()) {
                    checked = st.nextToken() ;

                    // Only lines whose first token is exactly // are examined, so //GHATimeStamp
                    // without a space is not recognised.
                    if(checked.equals(COMMENT_LINE)) {
                        // The text after // is split on spaces and colons, so // GHATimeStamp:
                        // 1234 yields GHATimeStamp, then 1234.
                        st = new StringTokenizer((String) line.substring(line.indexOf(COMMENT_LINE) + COMMENT_LINE.length(), line.length()), " :") ;
                        checked = (new String(new StringBuffer(st.nextToken()))) ;

                        if(checked.equals(new String(new StringBuffer(GHA_TIME_STAMP)))) {
                            // Reconversion is skipped only when the stored time exactly equals the
                            // GHA file's lastModified; the first timestamp line found ends the
                            // scan.
                            result = (Long.valueOf(st.nextToken()).longValue() == gha_file.lastModified()) ? false : true ;
                            break ;
                        }
                    }
                }
            }

            br.close() ;
        }
        catch(Exception e) {
            if(Debug.studio) {
                e.printStackTrace() ;
            }
            result = true ;
        }

        return result ;
    }

    public boolean isNeedRebuild() {
        // An unconverted work reports that it needs no rebuild, since conversion has to happen
        // first.
        if(java_file == null) {
            System.out.println(gha_file.getName() + "が変換されていません.") ;
            return false ;
        }

        boolean result = true ;
        // ビルド済みクラスからGHAファイルの最終更新時刻を取得し, GHAファイルが修正されていれば再ビルドが必要とする.
        try {
            ResourceClassLoader loader = new ResourceClassLoader() ;

            String file = java_file.getName() ;
            // The class name is the Java file name up to its first dot, e.g. P1009.java gives
            // P1009.
            String target = file.substring(0, file.indexOf(".")) ;

            Class clazz = null ;

            if(parent.getSubprojects().isEmpty()) {
                clazz = loader.loadSpecialClass("dortavan/beans/" + parent.getName() + "/" + target) ;
            }
            else {
                // With subprojects, both the subproject path and the plain project path are
                // passed, the subproject path first.
                clazz = loader.loadSpecialClass(new String[] {"dortavan/beans/" + parent.getName() + "/" + parent.getSubprojects().getSubprojects()[0] + "/" + target, "dortavan/beans/" + parent.getName() + "/" + target}) ;
            }

            // The class must have a public static long field GHATimeStamp, which is read with a
            // null receiver because it is static.
            Field field = clazz.getField(GHA_TIME_STAMP) ;

            result = (field.getLong(null) == gha_file.lastModified()) ? false : true ;
        }
        catch(NullPointerException e) {
            // A NullPointerException, for example from a missing parent or no loaded class, leaves
            // result true, so the work gets rebuilt.
            if(Debug.studio) {
                System.out.println("最初のビルドです。") ;
            }
        }
        catch(Exception e) {
            // Other failures, such as a missing field, also leave result true.
            if(Debug.studio) {
                e.printStackTrace() ;
            }
        }

        return result ;
    }

    /**
     * finalize.
     */
    public void finalization() {
        // Called by DProject.removeWork; deletes the generated Java file and ignores whether the
        // deletion succeeded.
        if(java_file != null && java_file.exists()) {
            java_file.delete() ;
        }
    }
}
