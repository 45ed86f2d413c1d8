/*
 * Command-line driver that opens a project file, converts the project's sheet, symbol and resource
 * works into Java sources, compiles those sources with an external compiler, and packs the
 * compiled classes into a jar. main splits the arguments into options and one action, opens the
 * project with doOpenProject, runs the matching do* method and exits the JVM with that method's
 * status code. Conversion shares mutable state with the generators. convert and the convert-all
 * loops set work, fw, temp_product and final_product before a generator runs, and the Browser
 * callbacks such as writeLine and flush write through fw and move the temp file into the final
 * Java file. The build and jar steps rely on each work's product having been recorded by an
 * earlier conversion and saved in the project.
 */
package dortavan.app;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.bridge.Bridge;
import dortavan.bridge.GHASheetGenerator;
import dortavan.bridge.GHASymbolGenerator;
import dortavan.bridge.PropertyConverter;
import dortavan.bridge.ResourceGenerator;
import dortavan.bridge.SymbolNameGenerator;
import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.GKeywords;
import dortavan.development.Project;
import dortavan.development.Subprojects;
import dortavan.development.Work;
import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Implements Browser so the generators, which receive this instance, can write generated lines
 * into the current temporary file. One instance serves one project and handles works one at a time
 * through its shared fields.
 */
public class DortavanMaker implements Browser {
    /**
     * Option prefix for the compiler command line. c_option starts as NO_OPTI, so by default no
     * optimisation flag is added.
     */
    private static final String OPTI = "-O ";
    private static final String NO_OPTI = "";
    /**
     * Looked up in the DSUIResource bundle when the class loads, so that bundle must be on the
     * class path before anything here runs.
     */
    private static final String OPTI_S = handleGetString("r_opti_s");
    private static final String NO_OPTI_S = handleGetString("r_no_opti_s");
    /**
     * Where reportKidsList sends the deduplicated child names: nowhere, to a <name>_kidsList.txt
     * file, or through DMsg.
     */
    private static final int NO_REPORT = 0;
    private static final int REPORT_TO_FILE = 1;
    private static final int REPORT_TO_SYSTEM_OUT = 2;
    /**
     * Static and set only by the -convert branch of main. Otherwise it keeps its default of 0,
     * which is NO_REPORT.
     */
    private static int reportType;
    /**
     * Names collected through setKidNames during a generator run. The convert-all loops reset it
     * to null before each work, so each report covers one work.
     */
    private Vector kidNames;

    private boolean is_optimize = false;
    private String c_option = NO_OPTI;
    /**
     * Heap sizes passed to the compiler as -J-mx and -J-ms when set. Null leaves the flag out.
     */
    private String build_mx = null;
    private String build_ms = null;

    /**
     * Status codes returned by the do* methods. main passes them to System.exit, so they are also
     * the process exit codes.
     */
    public static final int OK                 = 0;
    public static final int FILE_NOT_FOUND     = 1;
    public static final int NOT_SHEET          = 2;
    public static final int NOT_SYMBOL         = 3;
    public static final int NOT_RESOURCE       = 4;
    public static final int ARGUMENTS_ERROR    = 5;
    public static final int PROJECT_NOT_FOUND  = 6;
    public static final int CONVERT_ERROR      = 7;
    public static final int BUILD_ERROR        = 8;
    public static final int MAKEJAR_ERROR      = 9;
    public static final int ALREADY_EXIST      = 10;

    public static final int UNEXPECTED_ERROR   = 100;

    /**
     * Set by setProject. Every do* method except doNewProject needs it set, normally through
     * doOpenProject.
     */
    private DProject project;
    /**
     * Work currently being converted or edited. getName and the report names read it, so it must
     * be set before a generator runs.
     */
    private DWork work;
    private DWork[] works;

    private String sheetDirectory;

    /**
     * Writer on temp_product, opened per work by the conversion methods. writeLine and
     * notifyParseFinished write through it and silently drop IOExceptions.
     */
    FileWriter fw = null;
    /**
     * Generation writes into temp_product. flush later moves that content into final_product, the
     * Java file recorded as the work's product.
     */
    File temp_product = null;
    File final_product = null;
    /**
     * Pending generated code that notifyParseFinished either writes to fw or discards.
     */
    private String codeBuffer;

    /**
     * Compiler command used instead of javac when given with -compiler.
     */
    private String compiler = null;

    /**
     * The first argument is always the project name, even if it starts with a dash. -sub and
     * -compiler consume the following argument, and -buildms and -buildmx take the text after
     * their 8-character prefix. Every action branch calls System.exit, so only the first action
     * runs and all options must come before it. With no action the loop ends and the process exits
     * with OK.
     */
    public static void main(String args[]) {

        DortavanMaker dm = new DortavanMaker();

        String projectName = null;
        String subprojectName = null;
        for(int i=0; i<args.length; i++) {
            if(i == 0) {
                projectName = args[i];
            } else if("-sub".equals(args[i])) {
                i++;
                subprojectName = args[i];
            } else if("-compiler".equals(args[i])) {
                i++;
                dm.setCompiler(args[i]);
            } else if(args[i].startsWith("-buildms")) {
                // Example: -buildms64m gives 64m, which compile turns into -J-ms64m.
                dm.setBuildMS(args[i].substring(8, args[i].length()));
            } else if(args[i].startsWith("-buildmx")) {
                dm.setBuildMX(args[i].substring(8, args[i].length()));
            } else {
                try {
                    if("-convert".equals(args[i])) {
                        int result = OK;
                        int status = OK;
                        reportType = NO_REPORT;

                        // The project is opened as soon as the action is reached, so a -sub
                        // written after the action is never read.
                        status = dm.doOpenProject(projectName, subprojectName);
                        if(status == PROJECT_NOT_FOUND) {
                            System.out.println("Project file not found.");
                            System.exit(PROJECT_NOT_FOUND);
                        }
                        System.out.println("convert start");
                        // The next argument names the kind: -sheet, -symbol or -resource.
                        i++;
                        if("-sheet".equals(args[i])) {
                            // An optional report flag may follow the kind, and any argument left
                            // after it is the single file to convert. Example: proj -convert
                            // -sheet -toFile converts every sheet and writes the kid-name reports
                            // to files, while proj -convert -sheet A.gha converts only A.gha with
                            // no report.
                            if((i+1) < args.length) {
                                if("-toFile".equals(args[i+1])) {
                                    i++;
                                    reportType = REPORT_TO_FILE;
                                } else if("-toSystemOut".equals(args[i+1])) {
                                    i++;
                                    reportType = REPORT_TO_SYSTEM_OUT;
                                }
                            }
                            if((i+1) < args.length) {
                                i++;
                                result = dm.doConvertSheet(new File(args[i]));
                            } else {
                                result = dm.doConvertAllSheet();
                            }
                        } else if("-symbol".equals(args[i])) {
                            if((i+1) < args.length) {
                                if("-toFile".equals(args[i+1])) {
                                    i++;
                                    reportType = REPORT_TO_FILE;
                                } else if("-toSystemOut".equals(args[i+1])) {
                                    i++;
                                    reportType = REPORT_TO_SYSTEM_OUT;
                                }
                            }
                            if((i+1) < args.length) {
                                i++;
                                result = dm.doConvertSymbol(new File(args[i]));
                            } else {
                                result = dm.doConvertAllSymbol();
                            }
                        } else if("-resource".equals(args[i])) {
                            // Resources have no convert-all form, so a file argument is required.
                            if((i+1) < args.length) {
                                i++;
                                result = dm.doConvertResource(new File(args[i]));
                            } else {
                                System.out.println("Invalid argument");
                                System.exit(ARGUMENTS_ERROR);
                            }
                        } else {
                            System.out.println("Invalid argument");
                            System.exit(ARGUMENTS_ERROR);
                        }
                        // Saves the project so the products recorded by conversion are there for a
                        // later -build run. The save happens whatever the conversion result was.
                        dm.doSaveProject();
                        System.exit(result);
                    } else if("-build".equals(args[i])) {
                        int status = dm.doOpenProject(projectName, subprojectName);
                        if(status == PROJECT_NOT_FOUND) {
                            System.out.println("Project file not found.");
                            System.exit(PROJECT_NOT_FOUND);
                        }
                        System.out.println("build start");
                        i++;
                        // Build targets are named by their generated Java file, not the source
                        // file, because the build methods look works up with lookupWorkByJava.
                        if("-sheet".equals(args[i])) {
                            if((i+1) < args.length) {
                                i++;
                                System.exit(dm.doBuildSheet(new File(args[i])));
                            } else {
                                System.exit(dm.doBuildAllSheet());
                            }
                        } else if("-symbol".equals(args[i])) {
                            if((i+1) < args.length) {
                                i++;
                                System.exit(dm.doBuildSymbol(new File(args[i])));
                            } else {
                                System.exit(dm.doBuildAllSymbol());
                            }
                        } else if("-resource".equals(args[i])) {
                            // The resource work is always looked up under the fixed Java name
                            // Resource.java in the working directory.
                            System.exit(dm.doBuildResource(new File("Resource.java")));
                        } else if("-all".equals(args[i])) {
                            // -all builds the resource first, then all symbols, then all sheets,
                            // exiting with the first status that is not OK.
                            int r = dm.doBuildResource(new File("Resource.java"));
                            if(r != OK) {
                                System.exit(r);
                            }
                            r = dm.doBuildAllSymbol();
                            if(r != OK) {
                                System.exit(r);
                            }
                            System.exit(dm.doBuildAllSheet());
                        } else {
                            System.out.println("Invalid argument");
                            System.exit(ARGUMENTS_ERROR);
                        }
                    } else if("-add".equals(args[i])) {
                        int status = dm.doOpenProject(projectName, subprojectName);
                        if(status == PROJECT_NOT_FOUND) {
                            System.out.println("Project file not found.");
                            System.exit(PROJECT_NOT_FOUND);
                        }
                        i++;
                        // A directory argument adds every .gha file directly inside it.
                        System.exit(dm.doAddFile(new File(args[i])));
                    } else if("-remove".equals(args[i])) {
                        int status = dm.doOpenProject(projectName, subprojectName);
                        if(status == PROJECT_NOT_FOUND) {
                            System.out.println("Project file not found.");
                            System.exit(PROJECT_NOT_FOUND);
                        }
                        i++;
                        System.exit(dm.doRemoveFile(new File(args[i])));
                    } else if("-jar".equals(args[i])) {
                        int status = dm.doOpenProject(projectName, subprojectName);
                        if(status == PROJECT_NOT_FOUND) {
                            System.out.println("Project file not found.");
                            System.exit(PROJECT_NOT_FOUND);
                        }
                        System.exit(dm.doMakeJar());
                    } else if("-project".equals(args[i])) {
                        // -project alone creates a new project file. -project -keyword K opens the
                        // existing project and replaces its keywords with K.
                        if((i+1) < args.length) {
                            i++;
                            if("-keyword".equals(args[i])) {
                                if((i+1) < args.length) {
                                    int status = dm.doOpenProject(projectName, subprojectName);
                                    if(status == PROJECT_NOT_FOUND) {
                                        System.out.println("Project file not found.");
                                        System.exit(PROJECT_NOT_FOUND);
                                    }
                                    i++;
                                    System.exit(dm.doSetGKeywords(args[i]));
                                } else {
                                    System.out.println("Invalid argument");
                                    System.exit(ARGUMENTS_ERROR);
                                }
                            } else {
                                System.out.println("Invalid argument");
                                System.exit(ARGUMENTS_ERROR);
                            }
                        } else {
                            System.exit(dm.doNewProject(projectName, subprojectName));
                        }
                    } else {
                        System.out.println("Invalid argument");
                        System.exit(ARGUMENTS_ERROR);
                    }
                } catch(NumberFormatException e) {
                    System.out.println("Invalid argument");
                    System.exit(ARGUMENTS_ERROR);
                }
            }
        }
        // Reached only when no action argument was given.
        System.exit(OK);
    }

    /**
     * Runs PropertyConverter.setUndefTable once per instance, before any conversion can start.
     */
    public DortavanMaker() {
        PropertyConverter.setUndefTable();
    }

    /**
     * Example: a current work Main.gha gives Main.java. Requires a current work.
     */
    public String getJavaName() {
        String fileName = getNameNoSuffix() + ".java";
        return fileName;
    }

    /**
     * Returns the file name of the current work's resource, or null when no work is selected.
     */
    public String getName() {
        if (work != null) {
            File manusc = (File)work.getResource();
            String fnam = manusc.getName();
            return fnam;
        } else {
            return null;
        }
    }

    /**
     * Cuts the name at its last dot. Example: a.b.gha gives a.b, and a name with no dot is
     * returned unchanged. Requires a current work, because a null name from getName makes
     * lastIndexOf throw.
     */
    public String getNameNoSuffix() {
        String fnam = getName();
        int index = fnam.lastIndexOf(".");
        if(index < 0) {
            return fnam;
        }
        String fname = fnam.substring(0, index);
        return fname;
    }

    /**
     * Appends a newline and flushes after each line, so the temp file holds every line written so
     * far. A write failure is ignored and that line is lost.
     */
    public void writeLine(String text) {
        text += "\n";
        try {
            fw.write(text);
            fw.flush();
        }catch (IOException e) {}
    }

    /**
     * Adds the names to kidNames instead of replacing them, so names build up until a conversion
     * loop resets the field.
     */
    public void setKidNames(String[] nameList) {
        kidNames = addKidNames(kidNames, nameList);
    }

    /**
     * Copies the array into a Vector and delegates. A null array adds nothing but still creates
     * the target Vector when kid is null.
     */
    public Vector addKidNames(Vector kid, String nameList[]) {
        int len;
        Vector antherList = null;

        if (nameList!=null) {
            len = nameList.length;
            antherList = new Vector(len);
            for (int i=0; i<len; i++) {
                antherList.addElement(nameList[i]);
            }
        }
        return addKidNames(kid, antherList);
    }

    /**
     * Appends in order and keeps duplicates, which gatherUpSameName removes later. Returns the
     * same Vector when kid is non-null, so callers passing null must use the result.
     */
    public Vector addKidNames(Vector kid, Vector kidNode) {
        if (kid==null) {
            kid = new Vector();
        }
        if (kidNode!=null) {
            for(int i=0; i<kidNode.size(); i++) {
                    kid.addElement(kidNode.elementAt(i));
            }
        }
        return kid;
    }

    /**
     * Moves the generated temp file into the final Java file. Output from a sheet generator goes
     * through JavaFileSpreader.spread, and output from any other source through
     * JavaFileSpreader.copy. A failure is reported through DMsg with the final file's name and the
     * exception message.
     */
    public void flush(Object o) {
        if (o instanceof GHASheetGenerator) {
            try {
                JavaFileSpreader.spread(temp_product, final_product);
            } catch (IOException ex) {
                DMsg.info(true,
                          final_product.getName().toString() + " generation failed!" + ex.getMessage(),
                          1);
            }
        }else{
            try {
                JavaFileSpreader.copy(temp_product, final_product);
            } catch (IOException ex) {
                DMsg.info(true,
                          final_product.getName().toString() + " generation failed!" + ex.getMessage(),
                          1);
             }
        }
    }

    /**
     * A non-variant DComponent source discards the pending codeBuffer. Any other source, including
     * null, writes the buffer to fw and clears it, ignoring write failures.
     */
    public void notifyParseFinished(Object source) {
        if((source != null) && (source instanceof DComponent) &&
            !((DComponent)source).isVariant()) {
            codeBuffer = null;
            return;
        }
        if(codeBuffer != null) {
            try {
                fw.write(codeBuffer);
                fw.flush();
            } catch (IOException ex)  {
            }
            codeBuffer = null;
        }
    }

    /**
     * Example: (JButton, b1) emits an eight-space indented line reading JButton b1 = new
     * JButton();.
     */
    public void writeConstructor(String className, String name) {
        writeLine("        " + className + " " + name +
                       " = new " + className +"();");
    }

    /**
     * param must be non-null because it is compared first. The value Undef View is always written
     * as a commented-out call, whatever the name, and a null name writes an unqualified call.
     * Example: (b1, setVisible, true) emits b1.setVisible(true);, and (null, setVisible, true)
     * emits setVisible(true);.
     */
    public void writeSetter(String name, String meth, String param) {
        if(param.equals("Undef View")) {
            writeLine("        //" + name + "." + meth + "(" + param + ");");
        } else if(name == null) {
            writeLine("        " + meth + "(" + param + ");");
        } else {
            writeLine("        " + name + "." + meth + "(" + param + ");");
        }
    }

    /**
     * Writes an already formed statement with the same eight-space indent.
     */
    public void writeSetter(String text) {
        writeLine("        " + text);
    }

    /**
     * Looks the work up by its source file. Returns FILE_NOT_FOUND if the project has no such work
     * and NOT_SHEET if it is another kind; otherwise returns the status of convert.
     */
    public int doConvertSheet(File resource) {
        DWork sheetDWork = (DWork)project.lookupWork(resource);
        if(sheetDWork == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        } else if(!sheetDWork.isSheet()) {
            System.out.println("File is not Sheet.");
            return NOT_SHEET;
        }

        return convert(sheetDWork);
    }

    /**
     * Same checks as doConvertSheet, applied to symbol works.
     */
    public int doConvertSymbol(File resource) {
        DWork symbolDWork = (DWork)project.lookupWork(resource);
        if(symbolDWork == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        } else if(!symbolDWork.isSymbol()) {
            System.out.println("File is not Symbol.");
            return NOT_SYMBOL;
        }

        return convert(symbolDWork);
    }

    /**
     * Same checks as doConvertSheet, applied to resource works.
     */
    public int doConvertResource(File resource) {
        DWork resourceDWork = (DWork)project.lookupWork(resource);
        if(resourceDWork == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        } else if(!resourceDWork.isResource()) {
            System.out.println("File is not Resource.");
            return NOT_RESOURCE;
        }

        return convert(resourceDWork);
    }

    /**
     * Looks the work up by its generated Java file name, so the argument is the .java path rather
     * than the source.
     */
    public int doBuildSheet(File resource) {
        DWork gen = (DWork)project.lookupWorkByJava(resource);
        if(gen == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        } else if(!gen.isSheet()) {
            System.out.println("File is not Sheet.");
            return NOT_SHEET;
        }

        return build(gen);
    }

    /**
     * Same lookup and checks as doBuildSheet, applied to symbol works.
     */
    public int doBuildSymbol(File resource) {
        DWork gen = (DWork)project.lookupWorkByJava(resource);
        if(gen == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        } else if(!gen.isSymbol()) {
            System.out.println("File is not Symbol.");
            return NOT_SYMBOL;
        }

        return build(gen);
    }

    /**
     * Same lookup and checks as doBuildSheet, applied to resource works.
     */
    public int doBuildResource(File resource) {
        DWork gen = (DWork)project.lookupWorkByJava(resource);
        if(gen == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        } else if(!gen.isResource()) {
            System.out.println("File is not Resource.");
            return NOT_RESOURCE;
        }

        return build(gen);
    }

    public Project getProject() {
        return (Project)project;
    }

    /**
     * Also hands the project to the Bridge and SymbolNameGenerator singletons, so generators
     * created afterwards see this project. Call it before any conversion.
     */
    public void setProject(DProject project) {
        this.project = project;
        this.project.getWorks();
        sheetDirectory = this.project.getSheetDirectory();
        Bridge.instance().setProject(this.project);
        SymbolNameGenerator.instance().setProject(this.project);
    }

    /**
     * Restores a project from its saved file and installs it through setProject.
     */
    public void openProject(File projectFile) {
        setProject((DProject)DProject.restore(projectFile));
    }

    /**
     * Converts one work. It sets work and the temp and final files first, because the generator
     * calls back into this object and the report names come from work. The package is the
     * project's package when there are no subprojects; otherwise the extended package is used,
     * with the project's own package passed as the parent. Resources are written by
     * ResourceGenerator straight to the final file, using rgb.txt from the working directory. Any
     * exception returns CONVERT_ERROR and leaves the work's product unchanged.
     */
    private int convert(DWork g) {
        String err;

        this.work = g;
        File manusc = (File)work.getResource();
        if(Debug.studio) {
            DMsg.info(true, "start converting " + manusc);
        }
        temp_product = work.createTempFile();
        final_product = work.createJavaFile();
        try {
            fw = new FileWriter(temp_product);
            DProject project = (DProject)getProject();
            String packageName = "";
            String parentPackage = null;
            if(project.getSubprojects().isEmpty()) {
                packageName = project.getJavaPackageName();
            } else {
                packageName = project.getJavaPackageNameExt();
                parentPackage = project.getJavaPackageName();
            }
            if(work.isSymbol()) {
                GHASymbolGenerator gen = new GHASymbolGenerator(manusc, this, packageName, parentPackage);
                gen.execute();
                Vector toReport = gatherUpSameName(kidNames);
                reportKidsList(packageName, getNameNoSuffix(), toReport);
            } else if(work.isResource()) {
                ResourceGenerator.execute(packageName, manusc, final_product, new File("rgb.txt"), work.isTSResource());
            } else {
                GHASheetGenerator gen = new GHASheetGenerator(manusc, this, packageName, parentPackage);
                gen.execute();
                Vector toReport = gatherUpSameName(kidNames);
                reportKidsList(packageName, getNameNoSuffix(), toReport);
            }
            fw.flush();
            fw.close();
        } catch (Exception e) {
            err = manusc.toString() + handleGetString("r_failconvert");
            System.out.println(err);
            e.printStackTrace();
            return CONVERT_ERROR;
        }
        // The product is recorded only after success, and the build methods later read it.
        work.setProduct(final_product);
        err = manusc.toString() + handleGetString("r_endconvert");
        System.out.println(err);
        return OK;
    }

    /**
     * Converts every symbol work in project order. File-open and I/O failures mark the run as
     * failed but move on to the next work, while any other exception stops the loop. Each work's
     * names are reported on their own, then all names together under allSymbol with no package.
     * CONVERT_ERROR is returned if any work failed.
     */
    public int doConvertAllSymbol(){
        Work[] gs = getProject().getWorks();
        if(gs == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        }
        Vector toReport = new Vector();
        String err;
        boolean failed = false;
        for(int i=0; i<gs.length; i++) {
            DWork g = (DWork)gs[i];
            if (g.isSymbol()) {
                File manusc = (File)g.getResource();
                if(Debug.studio) {
                    DMsg.info(true, "start converting " + manusc);
                }
                temp_product = g.createTempFile();
                final_product = g.createJavaFile();
                // Unlike convert, the product is recorded before generation, so it stays set even
                // if this work then fails.
                g.setProduct(final_product);
                try {
                    fw = new FileWriter(temp_product);
                    DProject project = (DProject)getProject();
                    String packageName = "";
                    String parentPackage = null;
                    if(project.getSubprojects().isEmpty()) {
                        packageName = project.getJavaPackageName();
                    } else {
                        packageName = project.getJavaPackageNameExt();
                        parentPackage = project.getJavaPackageName();
                    }
                    err = final_product.toString() + handleGetString("r_duringgeneration");
                    System.out.println(err);
                    GHASymbolGenerator gen = new GHASymbolGenerator(manusc, this, packageName, parentPackage);
                    // work must point at this work before execute, and kidNames is cleared so this
                    // report holds only this work's names.
                    this.work = g;
                    kidNames = null;
                    gen.execute();
                    Vector symbol = gatherUpSameName(kidNames);
                    reportKidsList(packageName, getNameNoSuffix(), symbol);
                    // toReport collects names across works. Duplicates between works are removed
                    // by the final gatherUpSameName.
                    toReport = addKidNames(toReport, symbol);

                    fw.flush();
                    fw.close();
                } catch (FileNotFoundException e) {
                    System.out.println(e);
                    failed = true;
                } catch (IOException e) {
                    System.out.println(e);
                    failed = true;
                } catch (Exception e) {
                    err = manusc.toString() + handleGetString("r_failconvert");
                    System.out.println(err);
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
        }

        reportKidsList("", "allSymbol", gatherUpSameName(toReport));
        // Clears the current work so later calls do not act on the last converted one.
        this.work = null;
        if(failed) {
            return CONVERT_ERROR;
        }
        err = handleGetString("r_endconvertsymbol");
        System.out.println(err);
        return OK;
    }

    /**
     * Same flow as doConvertAllSymbol, applied to sheet works, with the combined report named
     * allSheet.
     */
    public int doConvertAllSheet(){
        Work[] gs = getProject().getWorks();
        if(gs == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        }
        Vector toReport = new Vector();
        String err;
        boolean failed = false;
        for(int i=0; i<gs.length; i++) {
            DWork g = (DWork)gs[i];
            if (g.isSheet()) {
                File manusc = (File)g.getResource();
                if(Debug.studio) {
                    DMsg.info(true, "start converting " + manusc);
                }
                temp_product = g.createTempFile();
                final_product = g.createJavaFile();
                g.setProduct(final_product);
                try {
                    fw = new FileWriter(temp_product);
                    DProject project = (DProject)getProject();
                    String packageName = "";
                    String parentPackage = null;
                    if(project.getSubprojects().isEmpty()) {
                        packageName = project.getJavaPackageName();
                    } else {
                        packageName = project.getJavaPackageNameExt();
                        parentPackage = project.getJavaPackageName();
                    }
                    err = final_product.toString() + handleGetString("r_duringgeneration");
                    System.out.println(err);
                    GHASheetGenerator gen = new GHASheetGenerator(manusc, this, packageName, parentPackage);
                    this.work = g;
                    kidNames = null;
                    gen.execute();
                    Vector sheet = gatherUpSameName(kidNames);
                    reportKidsList(packageName, getNameNoSuffix(), sheet);
                    toReport = addKidNames(toReport, sheet);

                    fw.flush();
                    fw.close();
                } catch (FileNotFoundException e) {
                    System.out.println(e);
                    failed = true;
                } catch (IOException e) {
                    System.out.println(e);
                    failed = true;
                } catch (Exception e) {
                    err = manusc.toString() + handleGetString("r_failconvert");
                    System.out.println(err);
                    e.printStackTrace();
                    failed = true;
                    break;
                }
            }
        }
        reportKidsList("", "allSheet", gatherUpSameName(toReport));
        this.work = null;
        if(failed) {
            return CONVERT_ERROR;
        }
        err = handleGetString("r_endconvertsheet");
        System.out.println(err);
        return OK;
    }

    /**
     * Creates sprojects/<name>.spr under the working directory. It returns UNEXPECTED_ERROR for a
     * null or empty name and ALREADY_EXIST if the file is already there. Example: (demo, sub1)
     * stores both names as the resource and sub1 as the only subproject, while with no subproject
     * the resource is just demo. A new project gets the keywords GV,G, an empty sheet directory
     * and an empty server context, and is then installed and saved.
     */
    public int doNewProject(String projectName, String subprojectName) {
        if(projectName == null) {
            return UNEXPECTED_ERROR;
        } else if(projectName.length() == 0) {
            return UNEXPECTED_ERROR;
        }

        File projectFile = new File("sprojects" + File.separator + projectName+".spr");
        if(projectFile.exists()) {
            System.out.println(projectName + ".spr already exist!!");
            return ALREADY_EXIST;
        }
        DProject dp = new DProject(projectName, projectFile);
        if((subprojectName != null) && (subprojectName.length() > 0)) {
            dp.setResource(new String[] {projectName, subprojectName});
            dp.setSubprojects(new Subprojects(subprojectName));
        } else {
            dp.setResource(projectName);
        }
        dp.setGKeywords(new GKeywords("GV,G"));
        dp.setSheetDirectory("");
        dp.setServerContext("",0);
        dp.setName(projectName);
        setProject(dp);

        project.save();

        return OK;
    }

    /**
     * Replaces the keyword set and saves at once. A null string returns UNEXPECTED_ERROR without
     * changes.
     */
    public int doSetGKeywords(String keywords) {
        if(keywords != null) {
            project.setGKeywords(new GKeywords(keywords));
            project.save();
            return OK;
        } else {
            return UNEXPECTED_ERROR;
        }
    }

    /**
     * Initialises DortavanEnv first; a failure there is only printed and opening goes on. Returns
     * PROJECT_NOT_FOUND for a null name or a missing sprojects/<name>.spr file, and otherwise
     * restores the project.
     */
    public int doOpenProject(String projectName, String subprojectName) {
        if(projectName == null) {
            return PROJECT_NOT_FOUND;
        }
        try {
            DortavanEnv.initialize(projectName, subprojectName);
        } catch (Exception e) {
            System.out.println(e);
        }

        File projectFile = new File("sprojects" + File.separator + projectName+".spr");
        if(projectFile != null) {
            if(projectFile.exists()) {
                openProject(projectFile);
                return OK;
            } else {
                return PROJECT_NOT_FOUND;
            }
        } else {
            return PROJECT_NOT_FOUND;
        }
    }

    /**
     * Saves the current project, including works and products changed since it was opened.
     */
    public void doSaveProject() {
        getProject().save();
    }

    /**
     * A plain file is added as one work and an existing directory adds its .gha files. Anything
     * missing returns FILE_NOT_FOUND.
     */
    public int doAddFile(File file) {
        if((file != null) && (file.exists())) {
            if(file.isFile()) {
                return addFile(file);
            } else {
                return addFiles(file);
            }
        } else {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        }
    }

    /**
     * Builds a work from the file and asks containsGHA for a matching work before adding. The
     * project is saved after each addition.
     */
    private int addFile(File file) {
        DWork newDWork = new DWork(file);
        newDWork.setGName();
        Work sameDWork = null;
        if((sameDWork = project.containsGHA(newDWork)) != null) {
            System.out.println("File already exist.");
            return ALREADY_EXIST;
        } else {
            work = newDWork;
            project.addWork(work);
            project.save();

            return OK;
        }
    }

    /**
     * Scans only the directory's own entries, not subdirectories, and takes names ending in .gha
     * or .GHA. addFile's status is not checked, so a duplicate prints its own message and the scan
     * goes on. The method returns OK after a final save.
     */
    private int addFiles(File directory) {
        String err = directory.toString();
        String s[] = directory.list();

        for (int i=0; i < s.length; i++) {
            String anotherPath = err + File.separator + s[i];
            if (anotherPath.endsWith(".gha") || anotherPath.endsWith(".GHA") ) {
                File another = new File(anotherPath);
                if (another.isFile()) {
                    addFile(another);
                    System.out.println(another.toString()+"\u3092\u8ffd\u52a0\u3057\u307e\u3057\u305f");
                }
            }
        }
        err = err + handleGetString("r_informadding");
        System.out.println(err);
        project.save();
        return OK;
    }

    /**
     * Matches the work by source file, removes it and saves. The removed work stays in the work
     * field.
     */
    public int doRemoveFile(File file) {
        work = (DWork)project.lookupWork(file);
        if(work == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        }
        project.removeWork(work);
        project.save();

        return OK;
    }

    /**
     * Compiles the work's recorded product with the current option string. It needs a product from
     * an earlier conversion. compile returns false when the compiler exit code is not 0.
     */
    private int build(DWork gen) {
        String err;
        boolean failed = false;
        String path =gen.getProduct().toString();

        err = path + handleGetString("r_duringcompile");
        System.out.println(err);
        if(!compile(path, c_option)) {
            err = path + handleGetString("r_failbuild");
            System.out.println(err);
            failed = true;
        }

        if(failed) {
            return BUILD_ERROR;
        }
        err = handleGetString("r_endbuildselected");
        System.out.println(err);
        return OK;
    }

    /**
     * Compiles each symbol work's product in project order. A symbol with no recorded product
     * returns FILE_NOT_FOUND at once. The first compile failure stops the loop with BUILD_ERROR,
     * so later works stay unbuilt.
     */
    public int doBuildAllSymbol() {
        Work[] gs = project.getWorks();
        if(gs == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        }

        String err;
        boolean failed = false;
        int len = gs.length;
        for (int i=0; i<len; i++) {
            DWork g = (DWork)gs[i];
            if (g.isSymbol()) {
                if(g.getProduct() == null) {
                    System.out.println("File not found.");
                    return FILE_NOT_FOUND;
                }
                String path = g.getProduct().toString();
                err = path + handleGetString("r_duringcompile");
                System.out.println(err);
                if(!compile(path, c_option)) {
                    err = path + handleGetString("r_failbuild");
                    System.out.println(err);
                    failed = true;
                    break;
                }
            }
        }
        if(failed) {
            return BUILD_ERROR;
        }
        err = handleGetString("r_endbuildsymbols");
        System.out.println(err);
        return OK;
    }

    /**
     * Same flow as doBuildAllSymbol, applied to sheet works.
     */
    public int doBuildAllSheet(){
        Work[] gs = project.getWorks();
        if(gs == null) {
            System.out.println("File not found.");
            return FILE_NOT_FOUND;
        }

        String err;
        boolean failed = false;
        int len = gs.length;
        for (int i=0; i<len; i++) {
            DWork g = (DWork)gs[i];
            if (g.isSheet()) {
                if(g.getProduct() == null) {
                    System.out.println("File not found.");
                    return FILE_NOT_FOUND;
                }
                String path = g.getProduct().toString();
                err = path + handleGetString("r_duringcompile");
                System.out.println(err);
                if(!compile(path, c_option)) {
                    err = path + handleGetString("r_failbuild");
                    System.out.println(err);
                    failed = true;
                    break;
                }
            }
        }
        if(failed) {
            return BUILD_ERROR;
        }
        err = handleGetString("r_endbuildsheets");
        System.out.println(err);
        return OK;
    }

    public int doMakeJar(){
        String sep = System.getProperty("file.separator");
        String err;
        String name = project.getName() + ".jar";
        String classDirectory[] = new String[2];
        classDirectory[0] =
            "dortavan" + sep + "beans" + sep +
            project.getName() + sep + "*.class";
        if(!project.getSubprojects().isEmpty()) {
            classDirectory[1] =
                "dortavan" + sep + "beans" + sep +
                project.getName() + sep + project.getSubprojects().getSubprojects()[0] + sep +"*.class";
        } else {
            // In makejar an empty entry adds only a space, which Runtime.exec drops when it splits
            // the command on whitespace.
            classDirectory[1] = "";
        }

        err = name + handleGetString("r_duringmaking");
        System.out.println(err);
        if(!makejar(name, classDirectory)) {
            System.out.println("MakeJar ERROR!!");
            return  MAKEJAR_ERROR;
        }
        err = name + handleGetString("r_endmaking");
        System.out.println(err);
        return OK;
    }

    public void setCompiler(String compiler) {
        this.compiler = compiler;
    }

    private void setBuildMX(String build_mx) {
        this.build_mx = build_mx;
    }

    private void setBuildMS(String build_ms) {
        this.build_ms = build_ms;
    }

    /**
     * Builds one command line in this order: compiler, option prefix, -nowarn, heap flags, target.
     * Example: compiler unset, no option, build_mx 256m and build_ms unset give javac -nowarn
     * -J-mx256m Foo.java. Returns true only when the process exits with 0. Any Throwable from
     * starting or waiting returns false after a warning.
     */
    private boolean compile(String target, String optimize) {
        final String[] argv = new String[2];
        argv[0] = "-nowarn";
        argv[1] = target;
        String mx;
        String ms;
        if(build_mx != null) {
            mx = "-J-mx" + build_mx + " ";
        } else {
            mx = "";
        }
        if(build_ms != null) {
            ms = "-J-ms" + build_ms + " ";
        } else {
            ms = "";
        }
        try {
            StringBuffer sbComLine;
            if(compiler == null) {
                sbComLine = new StringBuffer("javac " + optimize + argv[0] + " " + mx + ms + argv[1]);
            } else {
                sbComLine = new StringBuffer(compiler + " " + optimize + argv[0] + " " + mx + ms + argv[1]);
            }
            // Runtime.exec(String) splits this line on whitespace into the program and its
            // arguments.
            final Process process = Runtime.getRuntime().exec(sbComLine.toString());
            // Drain stderr and stdout on separate threads so the compiler cannot block on a full pipe
            Thread t1 = new Thread() {
                    public void run() {
                        try{
                            int c;
                            InputStream is = process.getErrorStream();
                            InputStreamReader isr = new InputStreamReader(is);
                            StringWriter sw = new StringWriter();
                            while((c = isr.read()) != -1) {
                                sw.write(c);
                            }
                            sw.close();
                            isr.close();
                            is.close();
                            System.out.print(sw.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
            t1.start();

            Thread t2 = new Thread() {
                    public void run() {
                        try{
                            int c;
                            InputStream is = process.getInputStream();
                            InputStreamReader isr = new InputStreamReader(is);
                            StringWriter sw = new StringWriter();
                            while((c = isr.read()) != -1) {
                                sw.write(c);
                            }
                            sw.close();
                            isr.close();
                            is.close();
                            System.out.print(sw.toString());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                };
            t2.start();

            // Both readers finish only when the process closes its streams, so joining them first
            // prints all output before the exit code is read. Each stream is printed as one block
            // after it ends.
            try {
                t1.join();
                t2.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            int exitCode = process.waitFor();
            return exitCode == 0;
        }
        catch(Throwable th) {
            /* Something went wrong in exec(String).
             */
            System.err.println("WARNING: Could not Runtime.exec(String) \"javac\" in the standard way: "+th);
            return false;
        }
    }

    private boolean makejar(String name, String directory[]) {
        int numberOfArg = 2 + directory.length;
        final String[] argv = new String[numberOfArg];
        argv[0] = "cf";
        argv[1] = name;
        for(int i=0; i<directory.length; i++) {
            argv[i+2] = directory[i];
        }

        Process process = null;
        StringBuffer sbComLine = null;
        try {
            sbComLine = new StringBuffer("jar");
            for(int i=0; i<(directory.length+2); i++) {
                // For an entry ending in *.class, the 7-character suffix is removed to get the
                // directory. A missing directory lists as null and adds nothing.
                if(argv[i].endsWith("*.class")) {
                    // シェルを通さないので *.class はここで展開する
                    File dir = new File(argv[i].substring(0, argv[i].length() - 7));
                    String[] list = dir.list();
                    for(int j=0; list != null && j<list.length; j++) {
                        if(list[j].endsWith(".class")) {
                            sbComLine.append(" " + new File(dir, list[j]).getPath());
                        }
                    }
                    continue;
                }
                sbComLine.append(" ");
                sbComLine.append(argv[i]);
            }
            process = Runtime.getRuntime().exec(sbComLine.toString());

            int exitCode = process.waitFor();
            return exitCode == 0;
        }
        catch(Throwable th) {
            System.err.println("WARNING: Could not Runtime.exec(String) \"javac\" in the standard way: "+th);
            return false;
        }
    }

    /**
     * Loads the DSUIResource bundle for the default locale on every call and reads the key
     * directly. The bundle must be a ListResourceBundle or the cast fails. A missing key yields
     * null, which prints as null when joined into the messages.
     */
    static String handleGetString(String key) {
        ListResourceBundle bundle =
                (ListResourceBundle)ResourceBundle.getBundle("dortavan.app.DSUIResource", Locale.getDefault());
        return (String) bundle.handleGetObject(key);
    }


    /**
     * Removes duplicates while keeping first-occurrence order, comparing each name with every one
     * kept so far. Example: Btn, Lbl, Btn gives Btn, Lbl. A null Vector gives an empty one, and
     * the elements must be Strings.
     */
    private Vector gatherUpSameName(Vector v) {
        Vector stack = new Vector();
        if (v != null) {
            int len = v.size();
            for (int i = 0; i < len; ++i) {
                String name = (String) v.elementAt(i);
                int len2 = stack.size();
                boolean found = false;
                for (int j = 0; j < len2; ++j) {
                    if (name.equals((String) stack.elementAt(j))) {
                        found = true;
                        break;
                    }
                }
                if (!found) stack.addElement(name);
            }
        }
        return stack;
    }

    /**
     * Writes the names according to reportType. In file mode it writes <comName>_kidsList.txt in
     * the working directory, one name per line, overwriting any earlier report. writeBytes keeps
     * only the low byte of each character, and errors are printed and ignored.
     */
    private void reportKidsList(String packageName, String comName, Vector toReport) {
        switch(reportType) {
        case NO_REPORT:
            break;
        case REPORT_TO_FILE:
            String fileName = comName + "_kidsList.txt";
            try {
                FileOutputStream outf = new FileOutputStream(fileName);
                DataOutputStream outStream = new DataOutputStream(outf);
                for(int i=0; i<toReport.size(); i++) {
                    outStream.writeBytes((String)toReport.elementAt(i) + "\n");
                }
                outStream.close();
            } catch(Exception e) {
                e.printStackTrace();
            }
            break;
        // Prints the qualified component name, then each name indented by three spaces. Example:
        // package app.ui and name Main print app.ui.Main first.
        case REPORT_TO_SYSTEM_OUT:
            if(packageName != "") {
                packageName += ".";
            }
            DMsg.info(true, packageName + comName);
            for(int i=0; i<toReport.size(); i++) {
                DMsg.info(true, "   " + (String)toReport.elementAt(i));
            }
            break;
        }
    }
}
