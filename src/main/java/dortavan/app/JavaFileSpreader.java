/*
 * Copies a Java source file line by line while rewriting it: once the counted lines pass a size
 * limit, it closes the current method and continues the code in a newly generated init method, and
 * lines that create comp, link or action objects are held back and replayed before each line
 * starting with a closing brace. Both spread overloads that take strings or one file lead to
 * spread(File, File). That method checks the source and destination, may prompt before overwriting
 * in command-line mode, then runs the rewrite loop. copy does the same checks but writes lines
 * unchanged. The size limit and command-line flag are static, so setting them affects every later
 * call.
 */
package dortavan.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * utility class for spreading sources
 * 
 */

public class JavaFileSpreader {

    private static final int DEFAULT_MAXIMUM_METHOD_SIZE = 3000;
    /**
     * Shared by all calls and changed only by setMaximumMethodSize.
     */
    private static int maximumMethodSize = DEFAULT_MAXIMUM_METHOD_SIZE;
    /**
     * Decides only whether an existing destination triggers an overwrite prompt on standard input;
     * main turns it on.
     */
    private static boolean cmdLine = false;

	public static void main(String[] args) {
        // Exactly two arguments are required: the source path, then the destination path.
        if(args.length != 2) {
            System.out.println
                ( "Usage: java dortavan.app.SheetExtractor <source file>"
                  + " <destination file>");
            return;
        }
        setCmdLine(true);
        try {
            spread(args[0], args[1]);
        } catch (IOException e) {
            // Validation failures raised through abort arrive here as IOException, so their
            // message is printed rather than rethrown.
            System.out.println(e.getMessage());
        }
    }

    public static void setMaximumMethodSize(int maxSize) {
        // Zero or negative sizes are ignored and the previous limit stays in force.
        if(maxSize > 0)
            maximumMethodSize = maxSize;
    }
    
    public static void setCmdLine(boolean cmdLine) {
        JavaFileSpreader.cmdLine = cmdLine;
    }
    
    public static boolean isCmdLine() {
        return JavaFileSpreader.cmdLine;
    }
    
    /**
     * Spread java file 
     *
     * @param source source file
     * @param destination destination file
     * @throws IOException
     */
    public static void spread(String source, String destination) throws IOException {
        spread(new File(source), new File(destination));
    }
    
    /**
     * Spread java file 
     *
     * @param source source file
     * @throws IOException
     */
    public static void spread(File source) throws IOException {
        // The destination name is fixed, so repeated calls in one directory write the same file; a
        // source with no parent directory leaves the name relative to the working directory.
        spread(source, new File(source.getParent(), "temp.java.org"));
    }
    
    /**
     * Spread java file. 
     * <ul>
     * <li>When more lines than the maximum method size have been written,
     *     the rest is continued in a new <code>init</code> method.</li>
     * <li>Constructor lines are collected and written before each line
     *     starting with a closing brace.</li>
     * <li>If the source file has no permission to read file, or the destination
     *     file/directory has no permission to write, nothing copies to the
     *     destination.</li>
     * <li>If destination file path is a directory, a file with that name 
     *     as the parent file will be created in the directory.</li>
     * <li>If the destination file already exists then a prompt is 
     *     issued.</li>
     * </ul>
     *
     * @param source source file
     * @param destination destination file
     * @throws IOException
     */
    public static void spread(File source, File destination) throws IOException {
        if (!source.exists())
            abort("File Copy: no such source file: " + source);
        if (!source.isFile())
            abort("File Copy: can't copy directory: " + source);
        if (!source.canRead())
            abort("File Copy: source file is unreadable: " + source);
        // For example, destination out and source src/A.java give out/A.java.
        if (destination.isDirectory())
            destination = new File(destination, source.getName());
        if (destination.exists()) {
            if (!destination.canWrite())
                abort("File Copy: destination file is unwritable: "
                        + destination);
            // Outside command-line mode a writable existing file is overwritten without asking.
            if(isCmdLine()) {
                System.out.print("Overwrite existing file " + destination + "? (Y/N): ");
                System.out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String response = in.readLine();
                // Any answer other than Y or y aborts and leaves the existing file untouched.
                if (!response.equals("Y") && !response.equals("y"))
                    abort("File Copy: existing file was not overwritten.");
            }
        } else {
            String parent = destination.getParent();
            // A bare relative name has no parent, so the working directory is the one checked.
            if (parent == null)
                parent = System.getProperty("user.dir");
            File dir = new File(parent);
            if (!dir.exists())
                abort("File Copy: destination directory does not exit: "
                        + parent);
            if (dir.isFile())
                abort("File Copy: destination is not a directory: " + parent);
            if (!dir.canWrite())
                abort("File Copy: destination directory is unwritable: "
                        + parent);
        }

        BufferedReader in = null;
        FileWriter out = null;
        try {
            in  = new BufferedReader(new FileReader(source));
            out = new FileWriter(destination);
        
            final Vector constructors = new Vector();
            // Counts only lines written through the plain and setX branches; held constructor
            // lines and closing-brace lines are not counted.
            int count = 0;
            int methodNumber = 0;

            String line;
            while((line = in.readLine()) != null) {

                // With a limit of 3000, the 3002nd counted line is preceded by a call to init0(),
                // a closing brace and the header of init0, and the count restarts; the next split
                // generates init1. The check runs before each line wherever it falls in the
                // source.
                if (count > maximumMethodSize) {
                    out.write("        init"+methodNumber+"();\n");
                    out.write("    }\n");
                    out.write("\n");
                    out.write("    private void init"+methodNumber+"() {\n");
                    count = 0; methodNumber++;
                } 
                
                // A line matches when it contains "= new" together with comp, link or action
                // anywhere in it, for example "compX = new Foo();"; it is moved out of its
                // original place.
                if ( ((contains(line, "comp")   && contains(line, "= new")) ||
                      (contains(line, "link") && contains(line, "= new")) ||
                      (contains(line, "action") && contains(line, "= new")))) {
                    parseConstructor(in, out, line, constructors);
                } else if (line.startsWith("}")) {
                    // The vector is never cleared, so every brace line gets all lines held so far
                    // written before it.
                    for(int i = 0; i < constructors.size(); i++)
                        out.write((String)constructors.elementAt(i) + "\n");
                    out.write(line + "\n");
                } else if (contains(line, "setX")) {
                    // The counter grows by the number of lines parseCoordinates reports as
                    // written.
                    count += parseCoordinates(in, out, line);
                } else {
                    out.write(line + "\n");
                    count++;
                }
            }
        } finally {
            // Close errors are swallowed so a failure closing one stream neither skips closing the
            // other nor hides an exception from the loop.
            if (in  != null) try { in.close();  } catch (IOException x) {}
            if (out != null) try { out.close(); } catch (IOException x) {}
        }
    }

    /**
     * Copy java file
     * 
     * @param source source file
     * @param destination destination file
     * @throws IOException
     */
    public static void copy(File source, File destination) 
            throws IOException {
        if (!source.exists())
            abort("File Copy: no such source file: " + source);
        if (!source.isFile())
            abort("File Copy: can't copy directory: " + source);
        if (!source.canRead())
            abort("File Copy: source file is unreadable: " + source);
        if (destination.isDirectory())
            destination = new File(destination, source.getName());
        if (destination.exists()) {
            if (!destination.canWrite())
                abort("File Copy: destination file is unwritable: "
                        + destination);
            if(isCmdLine()) {
                System.out.print("Overwrite existing file " + destination + "? (Y/N): ");
                System.out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
                String response = in.readLine();
                if (!response.equals("Y") && !response.equals("y"))
                    abort("File Copy: existing file was not overwritten.");
            }
        } else {
            String parent = destination.getParent();
            if (parent == null)
                parent = System.getProperty("user.dir");
            File dir = new File(parent);
            if (!dir.exists())
                abort("File Copy: destination directory does not exit: "
                        + parent);
            if (dir.isFile())
                abort("File Copy: destination is not a directory: " + parent);
            if (!dir.canWrite())
                abort("File Copy: destination directory is unwritable: "
                        + parent);
        }

        BufferedReader in = null;
        FileWriter out = null;
        try {
            in  = new BufferedReader(new FileReader(source));
            out = new FileWriter(destination);
        
            final Vector constructors = new Vector();
            int count = 0;
            int methodNumber = 0;

            String line;
            // readLine strips line terminators and each line is rewritten with "\n", so CRLF
            // endings become LF and a last line without a terminator gains one.
            while((line = in.readLine()) != null)
                out.write(line + "\n");
        } finally {
            if (in  != null) try { in.close();  } catch (IOException x) {}
            if (out != null) try { out.close(); } catch (IOException x) {}
        }
    }
    
   
    /**
     * Only records the line for replay at the next closing brace; nothing is written here.
     */
    private static void parseConstructor(BufferedReader in, FileWriter out, String line, Vector constructors) {
        constructors.addElement(line);
    }
    
    /**
     * Collect x/y coordinates
     * 
     * @param in
     * @param out
     * @param line
     * @return line counter
     * @throws IOException
     */
    private static int parseCoordinates(BufferedReader in, FileWriter out, String line) 
            throws IOException {
        // Writes the line unchanged and reports one line back to the caller's method-size counter.
        int lineCounter = 0;
        
        out.write(line + "\n");
        lineCounter++;

        return lineCounter;
    }
    
    /**
     * A null line never matches.
     */
    private static boolean contains(String line, String search) {
        if (line == null)
            return false;

        int index = line.indexOf(search);
        if ((index >= 0) && (index < line.length()))
            return true;

        return false;
    }

    /**
     * Every validation failure becomes an IOException, so spread and copy stop before any stream
     * is opened.
     */
    private static void abort(String message) throws IOException {
        throw new IOException(message);
    }

    
}
