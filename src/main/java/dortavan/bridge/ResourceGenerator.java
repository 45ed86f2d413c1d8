/*
 * Generates the source of a Java resource class from a line-oriented definition file. Each COLOR,
 * FILLSTYLE, LINESTYLE and FONT directive becomes one or more factory calls inside a generated
 * doInitialize method. main reads the arguments, and the private execute checks the source file,
 * the target directory and rgb.txt. The public execute then loads the color and font lookup
 * tables, writes the class header, converts the directives line by line and writes the footer. All
 * state lives in static fields shared by these steps: isTS picks TS-prefixed or D-prefixed class
 * names, and the color vectors record which colors were set directly or used by blink colors, so
 * that the remaining built-in colors can be emitted after the color block.
 */
package dortavan.bridge;

import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.DResourceBundle;
import dortavan.util.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class ResourceGenerator {

  /**
   * Kinds of directive block tracked in writeSubstantialArea's last variable; a change of kind
   * triggers processDefaultResource for the block that just ended.
   */
  private static final int RESOURCE_COLOR = 1;
  private static final int RESOURCE_FILLSTYLE = 2;
  private static final int RESOURCE_LINESTYLE = 3;
  private static final int RESOURCE_FONT = 4;
  private static final int ERROR_ID = -1;
  /**
   * First id given to the colors appended after the color block. An NCOLORS line sets it, and
   * finalizeColorMap resets it to 0, so NCOLORS takes effect only before the color block ends.
   * Example: NCOLORS 40 makes the first appended color id 40.
   */
  private static int colorSize = 0;

  /**
   * Maps a lower-cased color name to an "r,g,b" string read from rgb.txt. It is static and only
   * ever added to, so a second run in the same process keeps earlier entries.
   */
  private static Hashtable xResourceTable = new Hashtable();
  /**
   * Maps a lower-cased font keyword to a quoted Java family literal; processFont matches these
   * keys as substrings of a directive's font type.
   */
  private static Hashtable fontTable = new Hashtable();
  private static boolean verbose = false;
  private static String packageName;
  private static String source;
  /**
   * When true, the generated code uses TSColor, TSRes and the other TS-prefixed names; the
   * five-argument execute sets it on every call.
   */
  private static boolean isTS;

  // クラス内定数
  private static final int RESOURCE_NONE = 0;

  /**
   * Built-in colors keyed by lower-cased name; lookups strip the directive's surrounding quotes
   * and lower-case it before using this table.
   */
  private static Hashtable colorMaps;
  /**
   * Built-in colors in the order processDefaultColor numbers those left unused.
   */
  private static Vector defaultColors;
  /**
   * Colors named by single-color COLOR directives, filled by registerColor.
   */
  private static Vector registeredColors;
  /**
   * Colors used by blink color directives that had not been registered when they were seen;
   * processDefaultColor emits them first, before the unused built-ins.
   */
  private static Vector reservedColors;

  /**
   *
   * This is the main method of the ResourceGenerator.
   */
  public static void main(String args[]) {

    // Process arguments and output Usage if argument error
    if (!processArguments(args)) {
      // Argument errors only print usage; nothing is generated.
      usage();
    } else {
      // A failure here is printed but generation still goes ahead; the generated class names are
      // later taken from DortavanEnv.
      try {
        // userFontCount などはプロジェクトのリソースバンドルから読む
        DortavanEnv.initialize(packageName);
      } catch (Exception e) {
        System.out.println(e);
      }
      try {
        execute();
      }
      catch (Exception e) {
        // ParseStopException carries the offending directive text, which is printed after the
        // message. Any other exception, including runtime errors from malformed lines, prints a
        // stack trace.
        if (e instanceof ParseStopException) {
          System.err.println(e.getMessage() + ":" + ((ParseStopException) e).getDirective());
        } else {
          e.printStackTrace();
        }
      }
    }

    // The exit status is 0 on every path, including usage errors and failed generation.
    System.exit(0);
  }

  /**
   * Generates resouce file.
   * @param packageName String
   * @param resourceFile File
   * @param destinationFile File
   * @param rgbFile File
   * @throws Exception
   */
  public static void execute(String packageName, File resourceFile, File destinationFile, File rgbFile) throws Exception {

    // Passes isTS false, so this overload always produces D-prefixed class names.
    execute(packageName, resourceFile, destinationFile, rgbFile, false);

  }

  /**
   * Generates resouce file.
   * @param packageName String
   * @param resourceFile File
   * @param destinationFile File
   * @param rgbFile File
   * @param isTS boolean
   * @throws Exception
   */
  public static void execute(String packageName, File resourceFile, File destinationFile, File rgbFile, boolean isTS) throws Exception {

    // Set before anything is written, because the header, every directive and the footer all read
    // it.
    ResourceGenerator.isTS = isTS;

    printVerbosely("<Package Name>" + packageName);
    printVerbosely("<Source File>" + resourceFile.getAbsolutePath());
    printVerbosely("<Destination File>" + destinationFile.getAbsolutePath());

    // Make input stream
    FileReader fileReader = null;
    try
    {
      // abort always throws, so a missing file stops here and the reader is never used while null.
      fileReader = new FileReader(resourceFile);
    }
    catch (FileNotFoundException e) {
      abort("ResourceGenerator: no such file: " + resourceFile);
    }

    BufferedReader inputStream = new BufferedReader(fileReader);

    FileWriter outputStream = null;
    try {
      // FileWriter creates or truncates the destination; a path it cannot open is reported as
      // FileNotFoundException and turned into an IOException through abort.
      outputStream = new FileWriter(destinationFile);
    }
    catch (FileNotFoundException e) {
      abort("ResourceGenerator: no such file: " + destinationFile);
    }

    // Read rgb.txt file
    FileReader rgbInputStream = null;
    try {
      // The rgb.txt reader feeds initResourceTable. It must run before the directives are
      // converted, because processColor and processFont read the tables it builds.
      rgbInputStream = new FileReader(rgbFile);
    }
    catch (FileNotFoundException e) {
      abort("ResourceGenerator: no such file: " + rgbFile);
    }

    // Create shared resource
    initResourceTable(new BufferedReader(rgbInputStream));

    // Write fixed part (import declaration and head part)
    writeFixedArea(outputStream, packageName);

    // Main process
    writeSubstantialArea(outputStream, inputStream);

    // Write fixed part (foot)
    writeTerminator(outputStream);

    // Reached only when no step threw; a runtime exception from a malformed directive skips this
    // message.
    System.out.println(destinationFile.getName() + " created Successfully.");
  }

  /**
   * Builds the lookup state for one run: 19 built-in colors keyed by lower-cased name, the rgb.txt
   * name table, empty registered and reserved vectors, and the font keyword table extended with
   * user fonts from the project's resource bundle.
   */
  private static void initResourceTable(BufferedReader inputStream) {

    // 標準カラーを設定
    final ColorMap white = new ColorMap("white", "Color.white");
    final ColorMap red = new ColorMap("red", "Color.red");
    final ColorMap green = new ColorMap("green", "Color.green");
    final ColorMap blue = new ColorMap("blue", "Color.blue");
    final ColorMap yellow = new ColorMap("yellow", "Color.yellow");
    final ColorMap cyan = new ColorMap("cyan", "Color.cyan");
    final ColorMap magenta = new ColorMap("magenta", "Color.magenta");
    // These codes are expressions rather than Color constants. writeColor emits them as written,
    // for example Integer.parseInt("800000", 16) for darkRed. getColorCodeByName wraps them,
    // giving new Color(Integer.parseInt("800000", 16)).
    final ColorMap darkred = new ColorMap("darkRed", "Integer.parseInt(\"800000\", 16)");
    final ColorMap darkgreen = new ColorMap("darkGreen", "Integer.parseInt(\"008000\", 16)");
    final ColorMap darkyellow = new ColorMap("darkYellow", "Integer.parseInt(\"808000\", 16)");
    final ColorMap darkblue = new ColorMap("darkBlue", "Integer.parseInt(\"000080\", 16)");
    final ColorMap darkmagenta = new ColorMap("darkMagenta", "Integer.parseInt(\"800080\", 16)");
    final ColorMap darkcyan = new ColorMap("darkCyan", "Integer.parseInt(\"008080\", 16)");
    final ColorMap moneygreen = new ColorMap("moneyGreen", "Integer.parseInt(\"C0DCC0\", 16)");
    final ColorMap skyblue = new ColorMap("skyBlue", "Integer.parseInt(\"A6CAF0\", 16)");
    final ColorMap cream = new ColorMap("cream", "Integer.parseInt(\"FFFBF0\", 16)");
    final ColorMap mediumgray = new ColorMap("mediumGray", "Integer.parseInt(\"A0A0A4\", 16)");
    final ColorMap gray30 = new ColorMap("gray30", "Integer.parseInt(\"4D4D4D\", 16)");
    final ColorMap gray40 = new ColorMap("gray40", "Integer.parseInt(\"666666\", 16)");

    // Keys are lower case while the ColorMap display names keep camel case, because every lookup
    // lower-cases the requested name first.
    colorMaps = new Hashtable(22);
    colorMaps.put("white", white);
    colorMaps.put("red", red);
    colorMaps.put("green", green);
    colorMaps.put("blue", blue);
    colorMaps.put("yellow", yellow);
    colorMaps.put("cyan", cyan);
    colorMaps.put("magenta", magenta);
    colorMaps.put("darkred", darkred);
    colorMaps.put("darkgreen", darkgreen);
    colorMaps.put("darkyellow", darkyellow);
    colorMaps.put("darkblue", darkblue);
    colorMaps.put("darkmagenta", darkmagenta);
    colorMaps.put("darkcyan", darkcyan);
    colorMaps.put("moneygreen", moneygreen);
    colorMaps.put("skyblue", skyblue);
    colorMaps.put("cream", cream);
    colorMaps.put("mediumgray", mediumgray);
    colorMaps.put("gray30", gray30);
    colorMaps.put("gray40", gray40);

    // The order here is the order in which processDefaultColor assigns ids to built-ins that were
    // never used.
    defaultColors = new Vector();
    defaultColors.addElement(white);
    defaultColors.addElement(red);
    defaultColors.addElement(green);
    defaultColors.addElement(blue);
    defaultColors.addElement(yellow);
    defaultColors.addElement(cyan);
    defaultColors.addElement(magenta);
    defaultColors.addElement(darkred);
    defaultColors.addElement(darkgreen);
    defaultColors.addElement(darkyellow);
    defaultColors.addElement(darkblue);
    defaultColors.addElement(darkmagenta);
    defaultColors.addElement(darkcyan);
    defaultColors.addElement(moneygreen);
    defaultColors.addElement(skyblue);
    defaultColors.addElement(cream);
    defaultColors.addElement(mediumgray);
    defaultColors.addElement(gray30);
    defaultColors.addElement(gray40);

    try
    {
      // Each rgb.txt line is read as whitespace-separated red, green, blue and name tokens, and
      // only the first word of a multi-word name is kept. Example: "0 0 128 navy" stores "0,0,128"
      // under navy.
      String rgbLine = inputStream.readLine();
      while (true)
      {
        if (rgbLine == null) {
          break;
        }
        StringTokenizer t = new StringTokenizer(rgbLine);
        // A line with fewer than four tokens throws NoSuchElementException, which the catch below
        // handles by ending the loop, so later rgb.txt lines are not loaded.
        String red_ = t.nextToken();
        String green_ = t.nextToken();
        String blue_ = t.nextToken();
        String name_ = t.nextToken();
        // A later line with the same lower-cased name replaces the earlier value.
        xResourceTable.put(name_.toLowerCase(), red_ + "," + green_ + "," + blue_);
        rgbLine = inputStream.readLine();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Fresh vectors for each run; finalizeColorMap later nulls registeredColors but leaves
    // reservedColors.
    reservedColors = new Vector();
    registeredColors = new Vector();
    // Values are stored already quoted so they drop straight into the generated makeDFont call as
    // string literals.
    fontTable.put("default", "\"Serif\"");
    fontTable.put("mincho", "\"Serif\"");
    fontTable.put("helvetica", "\"SansSerif\"");
    fontTable.put("courier", "\"Monospaced\"");
    fontTable.put("times", "\"Serif\"");
    fontTable.put("gothic", "\"SansSerif\"");
    // ユーザーフォント対応

    try {
      // User fonts come from userFontCount plus numbered userFontKey and userFontValue entries,
      // with the value quoted like the built-ins. Any exception, such as a non-numeric count, logs
      // a warning and keeps the fonts added before it.
      int size = Integer.parseInt(DResourceBundle.handleGetString("userFontCount"));
      for(int i = 0; i < size; i++) {
        String key = DResourceBundle.handleGetString("userFontKey" + i);
        String value = DResourceBundle.handleGetString("userFontValue" + i);
        fontTable.put(key, "\"" + value + "\"");
      }
    } catch (Exception ex) {
      DMsg.warn(Debug.property, "[WARN] Error occurred while adding user font(s).");
    }
  }

  /* ------------------------------------------------------------ */

  private static void writeSubstantialArea
          (
                  FileWriter outputStream,
                  BufferedReader inputStream)
          throws ParseStopException {

    // Converts the directive lines in file order. last holds the kind of the previous directive.
    // When a line of a different kind arrives, processDefaultResource runs for the block that
    // ended, and it runs once more after the final line. Only the color kind writes anything
    // there, so the appended colors follow the color block. Lines with any other prefix are
    // ignored.
    try {

      String line;

      int last = RESOURCE_NONE;

      line = inputStream.readLine();

      while (line != null) {

        try {
          // Plain prefix checks: NCOLORS does not start with COLOR, so it reaches its own branch
          // below.
          if (line.startsWith("COLOR")) {
            if (last != RESOURCE_COLOR) {
              if (last != RESOURCE_NONE) {
                // For a color block this call ends in finalizeColorMap, which nulls the color
                // tables. The code therefore expects all COLOR lines in one contiguous block, with
                // NCOLORS before its end.
                processDefaultResource(outputStream, last);
                outputStream.flush();
              }
              last = RESOURCE_COLOR;
            }
            processColor(outputStream, line);

          } else
          if (line.startsWith("FILLSTYLE")) { // fillstyle
            if (last != RESOURCE_FILLSTYLE) {
              if (last != RESOURCE_NONE) {
                processDefaultResource(outputStream, last);
                outputStream.flush();
              }
              last = RESOURCE_FILLSTYLE;
            }
            processFillStyle(outputStream, line);
          } else
          if (line.startsWith("LINESTYLE")) { // linestyle
            if (last != RESOURCE_LINESTYLE) {
              if (last != RESOURCE_NONE) {
                processDefaultResource(outputStream, last);
                outputStream.flush();
              }
              last = RESOURCE_LINESTYLE;
            }
            processLineStyle(outputStream, line);
          }
          else if (line.startsWith("FONT")) { // font
            if (last != RESOURCE_FONT) {
              if (last != RESOURCE_NONE) {
                processDefaultResource(outputStream, last);
                outputStream.flush();
              }
              last = RESOURCE_FONT;
            }
            processFont(outputStream, line);
          } else
          if (line.startsWith("NCOLORS")) { // ncolors
            // NCOLORS only sets colorSize; it neither ends nor starts a block.
            processColorSize(line);
          }

          outputStream.flush();
        }
        catch (IOException e) {

          // An IOException while handling one directive skips that line and moves on to the next.
          line = inputStream.readLine();

          continue;
        }
        line = inputStream.readLine();
      }
      // Flushes the final block, so a file that ends with COLOR lines still gets its appended
      // colors.
      if (last != RESOURCE_NONE) {
        processDefaultResource(outputStream, last);
        outputStream.flush();
      }
    }
    catch (IOException e) {
    }
  }

  /**
   * The value must be an integer token: a non-numeric one throws NumberFormatException, and a
   * missing one throws NoSuchElementException, both reaching main.
   */
  private static void processColorSize(String line) {

    StringTokenizer tokenizer = new StringTokenizer(line);
    tokenizer.nextToken(); // Skip "NCOLORS"
    colorSize = Integer.parseInt(tokenizer.nextToken());
  }

  /**
   * Only the color kind has anything to append; the other cases write nothing.
   */
  private static void processDefaultResource(FileWriter out, int which) throws IOException{

    switch (which) {
      case RESOURCE_COLOR:
        processDefaultColor(out);
        break;
      case RESOURCE_FILLSTYLE:
        break;
      case RESOURCE_LINESTYLE:
        break;
      case RESOURCE_FONT:
        break;
      default:
        break;
    }

  }

  /**
   * Numbers colors upward from colorSize. Reserved colors come first, in reservation order, then
   * each built-in that was neither registered nor reserved. Example: with NCOLORS 20, two reserved
   * non-built-in colors and only white registered, the reserved colors get 20 and 21, red gets 22,
   * green 23, and so on through gray40.
   */
  private static void processDefaultColor(FileWriter out) throws IOException{
    int counter = ResourceGenerator.colorSize;
    int size = reservedColors.size();
    for(int i = 0; i < size; i++) {
      ColorMap cmap = (ColorMap)reservedColors.elementAt(i);
      writeColor(out, counter++, cmap.colorName, cmap.colorCode);
    }

    size = defaultColors.size();
    for(int i = 0; i < size; i++) {
      ColorMap cmap = (ColorMap)defaultColors.elementAt(i);
      if (!cmap.isRegistered() && !cmap.isReserved()) {
        writeColor(out, counter++, cmap.colorName, cmap.colorCode);
      }
    }

    // Cleanup
    finalizeColorMap();

  }

  /**
   * Runs once the color block is done: resets colorSize and drops the lookup tables;
   * reservedColors is left as it is.
   */
  private static void finalizeColorMap() {
    ResourceGenerator.colorSize = 0;
    defaultColors = null;
    colorMaps = null;
    registeredColors = null;
  }

  /**
   * Writes one indented makeColor statement with the name quoted, the code inserted verbatim and
   * the id repeated as a trailing comment. Example: DColor.makeColor(22, "red", Color.red); // 22.
   */
  private static void writeColor(FileWriter out, int id, String name, String code) throws IOException {
    final String cClass = isTS ? "TSColor" : "DColor";
    out.write("        " + cClass + ".makeColor(" + id + ", \"" + name + "\", " + code + "); // " + id + "\n");
  }

  /**
   * Converts one COLOR line; the token count, including COLOR and the id, selects the form. Fewer
   * than 5 tokens is a single color taken from the third token. Exactly 5 tokens, or 6 ending in a
   * space and ERROR, is a blink color from the fourth and fifth tokens. Otherwise 6 or 7 tokens is
   * a blink color from the fifth and sixth, and 8 or more writes nothing.
   */
  private static void processColor
          (
                  FileWriter outputStream, String line) throws IOException, ParseStopException {

    StringTokenizer tokenizer = new StringTokenizer(line);
    int tokenCount = tokenizer.countTokens();

    String javaColor;


    int token;

    String tk;
    String tk2;
    String fillness;

    tokenizer.nextToken(); // Skip "COLOR"

    token = 0;
    try {
      // An id that does not parse prints a stack trace and leaves token at 0, so the line is
      // skipped by the check below, the same as an explicit id 0.
      token = Integer.parseInt(tokenizer.nextToken()); // id
    } catch (Exception e) { e.printStackTrace();}

    if (token == 0) {
      return;
    }

    // Single color. Example: COLOR 5 "Red" writes DColor.makeColor(5, "Red", Color.red); // 5,
    // keeping the source's quotes as the name literal.
    if (tokenCount < 5) { // class="COLOR"
      fillness = tokenizer.nextToken(); // color_name

      fillness = getColorName(fillness);
      javaColor = getColorCodeByName(fillness);
      // Registered before the black fallback below is applied, so an unknown name is registered
      // with a null code.
      registerColor(fillness, javaColor);
      if (javaColor == null) {
        javaColor = "Color.black";
      }
      if (fillness == null) {
        DMsg.warn(true, "ResourceGenerator.processColor failed to make Color for " + fillness + " // " + token);
        throw new ParseStopException("ResourceGenerator.processColor failed to make Color for ", fillness + " // " + token);
      }
      String name;


      int a;
      // For "#RRGGBB", with # right after the opening quote, the name is the # and six characters
      // in quotes. For a # further in, the text between the opening quote and the # becomes the
      // name. COLOR_NONE is unquoted in the source and gets quotes here; any other name is used as
      // written, quotes included.
      if ((a = fillness.indexOf("#")) != -1) {
        if (a == 1) {
          name = "\"" + fillness.substring(a, a + 7) + "\"";
        } else {
          name = "\"" + fillness.substring(1, a) + "\"";
        }
      } else {
        if (fillness.equals("COLOR_NONE")) {
          name = "\"" + fillness + "\"";
        } else {
          name = fillness;
        }
      }

      final String colC = isTS ? "TSColor" : "DColor";
      outputStream.write("        " + colC + ".makeColor(" +
              token + ", " + name + ", " + javaColor + "); // " + token + "\n");

    }
    else if (tokenCount != 5 && !(tokenCount == 6 && line.endsWith(" ERROR"))) { // class="BLINK_COLOR"
      // Six tokens: COLOR, the id, two tokens used only in the error message, then the foreground
      // and background colors. Example: COLOR 12 a b "red" "blue" writes
      // DBlinkColor.makeBlinkColor(12, "red/blue", Color.red, Color.blue, DRes.FAST_BLINK); // 12.
      if (tokenCount == 6) {
        tk = tokenizer.nextToken();
        tk2 = tokenizer.nextToken();
        fillness = tokenizer.nextToken(); // fcolor
        String blinkType = getColorName(fillness);
        fillness = tokenizer.nextToken(); // bcolor

        String color1Name = getColorName(blinkType);
        blinkType = getColorCodeByName(color1Name);
        String color2Name = getColorName(fillness);
        fillness = getColorCodeByName(color2Name);
        // A blink component not yet registered by a single-color directive is reserved once, so
        // processDefaultColor later gives it its own id. reserveColor ignores COLOR_NONE and names
        // with no code.
        if (!isRegisteredColor(color1Name)) {
          if (!isReservedColor(color1Name)) {
            reserveColor(color1Name, blinkType);
          }
        }
        if (!isRegisteredColor(color2Name)) {
          if (!isReservedColor(color2Name)) {
            reserveColor(color2Name, fillness);
          }
        }
        // Unresolved components become DColor.transparent rather than black.
        if (blinkType == null) {
          blinkType = "DColor.transparent";
        }
        if (fillness == null) {
          fillness = "DColor.transparent";
        }
        if (tk == null || tk2 == null || color1Name == null || color2Name == null) {
          DMsg.warn(true, "ResourceGenerator.processColor failed to make BlinkColor for " + tk + " " + tk2 + "," + color1Name + "," + color2Name + " // " + token);
          throw new ParseStopException("ResourceGenerator.processColor failed to make BlinkColor for ", tk + " " + tk2 + "," + color1Name + "," + color2Name + " // " + token);
        }

        int a;
        String name2;
        // Display names drop the quotes. "#RRGGBB" keeps the # and six characters, COLOR_NONE
        // stays as it is, and any other name loses its first and last character.
        if ((a = color1Name.indexOf("#")) != -1) {
          name2 = color1Name.substring(a, a + 7);
        } else {
          if (color1Name.equals("COLOR_NONE")) {
            name2 = color1Name;
          } else {
            name2 = color1Name.substring(1, color1Name.length() - 1);
          }
        }

        String name3;
        if ((a = color2Name.indexOf("#")) != -1) {
          name3 = color2Name.substring(a, a + 7);
        } else {
          if (color2Name.equals("COLOR_NONE")) {
            name3 = color2Name;
          } else {
            name3 = color2Name.substring(1, color2Name.length() - 1);
          }
        }

        // Foreground and background are joined as one literal, for example "red/blue".
        final String name = "\"" + name2 + "/" + name3 + "\"";

        final String colBC = isTS ? "TSBlinkColor" : "DBlinkColor";
        outputStream.write("        " + colBC + ".makeBlinkColor(" + token + ", " + name + ", " +
                blinkType + ", " + fillness + ", DRes.FAST_BLINK); // " + token + "\n");
      }

      else if (tokenCount == 7) {
        // Seven tokens are read exactly like six; the seventh token is never consumed.
        tk = tokenizer.nextToken();
        tk2 = tokenizer.nextToken();
        fillness = tokenizer.nextToken(); // fcolor
        String blinkType = getColorName(fillness);
        fillness = tokenizer.nextToken(); // bcolor

        String color1Name = getColorName(blinkType);
        blinkType = getColorCodeByName(color1Name);
        String color2Name = getColorName(fillness);
        fillness = getColorCodeByName(color2Name);
        if (!isRegisteredColor(color1Name)) {
          if (!isReservedColor(color1Name)) {
            reserveColor(color1Name, blinkType);
          }
        }
        if (!isRegisteredColor(color2Name)) {
          if (!isReservedColor(color2Name)) {
            reserveColor(color2Name, fillness);
          }
        }
        if (blinkType == null) {
          blinkType = "DColor.transparent";
        }
        if (fillness == null) {
          fillness = "DColor.transparent";
        }
        if (tk == null || tk2 == null || color1Name == null || color2Name == null) {
          DMsg.warn(true, "ResourceGenerator.processColor failed to make BlinkColor for " + tk + " " + tk2 + "," + color1Name + "," + color2Name + " // " + token);
          throw new ParseStopException("ResourceGenerator.processColor failed to make BlinkColor for ", tk + " " + tk2 + "," + color1Name + "," + color2Name + " // " + token);
        }
        int a;
        String name2;
        if ((a = color1Name.indexOf("#")) != -1) {
          name2 = color1Name.substring(a, a + 7);
        } else {
          if (color1Name.equals("COLOR_NONE")) {
            name2 = color1Name;
          } else {
            name2 = color1Name.substring(1, color1Name.length() - 1);
          }
        }

        String name3;
        if ((a = color2Name.indexOf("#")) != -1) {
          name3 = color2Name.substring(a, a + 7);
        } else {
          if (color2Name.equals("COLOR_NONE")) {
            name3 = color2Name;
          } else {
            name3 = color2Name.substring(1, color2Name.length() - 1);
          }
        }

        final String name = "\"" + name2 + "/" + name3 + "\"";

        final String colBC = isTS ? "TSBlinkColor" : "DBlinkColor";
        outputStream.write("        " + colBC + ".makeBlinkColor(" + token + ", " + name + ", " +
                blinkType + ", " + fillness + ", DRes.FAST_BLINK); // " + token + "\n");
      }
    }
    else {
      // Five tokens, or six ending in ERROR: COLOR, the id, one token used only in the error
      // message, then the foreground and background colors. A trailing ERROR token is never
      // consumed.
      tk = tokenizer.nextToken();
      fillness = tokenizer.nextToken(); // fcolor
      fillness = getColorName(fillness);
      String color2Name = getColorName(tokenizer.nextToken());
      String blinkType = getColorCodeByName(fillness);
      String color2Name2= getColorCodeByName(color2Name);
      if (!isRegisteredColor(fillness)) {
        if (!isReservedColor(fillness)) {
          reserveColor(fillness, blinkType);
        }
      }
      if (!isRegisteredColor(color2Name)) {
        if (!isReservedColor(color2Name)) {
          reserveColor(color2Name, color2Name2);
        }
      }

      // Same transparent fallback as the other blink forms.
      if (blinkType == null) {blinkType = "DColor.transparent";}
      if (color2Name2 == null) {color2Name2 = "DColor.transparent";}

      if (tk == null || fillness == null || color2Name == null) {
        DMsg.warn(true, "ResourceGenerator.processColor failed to make BlinkColor for "  + tk + "," + fillness + "," + color2Name + " // " + token);
        throw new ParseStopException("ResourceGenerator.processColor failed to make BlinkColor for ", tk + "," + fillness + "," + color2Name + " // " + token);
      }
      String name2;

      int a;
      if ((a = fillness.indexOf("#")) != -1) {
        name2 = fillness.substring(a, a + 7);
      } else {
        if (fillness.equals("COLOR_NONE")) {
          name2 = fillness;
        } else {
          name2 = fillness.substring(1, fillness.length() - 1);
        }
      }

      String name3;
      if ((a = color2Name.indexOf("#")) != -1) {
        name3 = color2Name.substring(a, a + 7);
      } else {
        if (color2Name.equals("COLOR_NONE")) {
          name3 = color2Name;
        } else {
          name3 = color2Name.substring(1, color2Name.length() - 1);
        }
      }

      final String name = "\"" + name2 + "/" + name3 + "\"";

      final String colBC = isTS ? "TSBlinkColor" : "DBlinkColor";
      outputStream.write("        " + colBC + ".makeBlinkColor(" + token + ", " + name + ", " +
              blinkType + ", " + color2Name2 + ", DRes.FAST_BLINK); // " + token + "\n");
    }
  }

  /**
   * Trims a quoted hex color to the quote, the # and six characters, then adds a closing quote;
   * for example "#FF0000ab" in quotes becomes "#FF0000" in quotes. Other values are returned
   * unchanged. A quote-# value shorter than eight characters throws
   * StringIndexOutOfBoundsException.
   */
  private static String getColorName(String color) {

    if (color.startsWith("\"#")) {
      return("\"" + color.substring(1, 8) + "\"");
    } else {
      return(color);
    }
  }

  /**
   * Expects a quoted name or COLOR_NONE. It strips the first and last character and lower-cases
   * the rest, then tests each registered ColorMap with its equals.
   */
  private static boolean isRegisteredColor(String name) {
    if (name.equals("COLOR_NONE")) {
      return(false);
    }
    name = name.substring(1, name.length() - 1).toLowerCase();

    int size = registeredColors.size();
    for(int i =0; i < size; i++) {
      ColorMap cmap = (ColorMap)registeredColors.elementAt(i);
      if (cmap.equals(name)) {
        return(true);
      }
    }
    return(false);
  }

  /**
   * Same matching as isRegisteredColor, against the reserved list.
   */
  private static boolean isReservedColor(String name) {
    if (name.equals("COLOR_NONE")) {
      return(false);
    }
    name = name.substring(1, name.length() - 1).toLowerCase();

    int size = reservedColors.size();
    for(int i =0; i < size; i++) {
      ColorMap cmap = (ColorMap)reservedColors.elementAt(i);
      if (cmap.equals(name)) {
        return(true);
      }
    }
    return(false);
  }

  /**
   * Reuses the built-in ColorMap when the stripped, lower-cased name is one, so
   * processDefaultColor sees it as registered and skips it; any other name gets a new ColorMap
   * with the given code. Registering the same name twice adds it to the vector twice.
   */
  private static void registerColor(String name, String code) {

    if (name.equals("COLOR_NONE")) {
      return;
    }
    name = name.substring(1, name.length() - 1).toLowerCase();

    ColorMap cmap = (ColorMap)colorMaps.get(name);
    if (cmap == null) {
      cmap = new ColorMap(name, code);
    }
    registeredColors.addElement(cmap);
    cmap.register();
  }

  /**
   * Counterpart of registerColor for blink components. COLOR_NONE and names whose code is null are
   * not reserved, so they never get an appended id.
   */
  private static void reserveColor(String name, String code) {
    if (name.equals("COLOR_NONE") || code == null) {
      return;
    }
    name = name.substring(1, name.length() - 1).toLowerCase();

    ColorMap cmap = (ColorMap)colorMaps.get(name);
    if (cmap == null) {
      if (name.indexOf("#") != -1) {
        cmap = new ColorMap(name, code);
      } else {
        cmap = new ColorMap(name, code);
      }
    }
    reservedColors.addElement(cmap);
    cmap.reserve();

  }

  /**
   * Resolves a quoted color name to a Java expression, or null when nothing matches. A # anywhere
   * takes the six characters after it as a hex literal, and COLOR_NONE maps to DColor.transparent.
   * Otherwise the quotes are stripped, the name is lower-cased and looked up among the built-ins
   * and then in the rgb.txt table.
   */
  private static String getColorCodeByName(String name) {

    Object obj = null;
    String code = null;

    int a;
    if ((a = name.indexOf("#")) != -1) {
      // Example: "#00FF80" gives Integer.parseInt("00FF80", 16). Fewer than six characters after
      // the # throws StringIndexOutOfBoundsException.
      code = "Integer.parseInt(\"" + name.substring(a + 1, a + 1 + 6) + "\", 16)";
    } else {
      if (name.equals("COLOR_NONE")) {
        code = "DColor.transparent";
      }
      else {
        // A built-in wins over an rgb.txt entry of the same name.
        ColorMap cmap = (ColorMap)colorMaps.get(name.substring(1, name.length() - 1).toLowerCase());
        if (cmap != null) {
          obj = cmap.colorCode;
        }
        if (obj == null) {
          obj = xResourceTable.get(name.substring(1, name.length() - 1).toLowerCase());
        }
        if (obj != null) {
          if (obj instanceof String) {
            code = (String)obj;
            // codes that are not Color constants are wrapped in new Color(...)
            if (!code.startsWith("Color")) {
              // For example "Color.red" is kept, and "0,0,128" from rgb.txt becomes new
              // Color(0,0,128).
              code = "new Color(" + code + ")";
            }
          }
        }
      }
    }
    return(code);
  }

  /**
   * Needs an id and a fill kind after FILLSTYLE; if either is missing, NoSuchElementException
   * propagates. FILL_SOLID also stores the created style in GRADATION_SOLID, while any other kind
   * only creates the style; the kind itself never reaches the output. Example: FILLSTYLE 2
   * FILL_SOLID writes DFillStyle.GRADATION_SOLID = DFillStyle.makeFillStyle(2,null);.
   */
  private static void processFillStyle
          (
                  FileWriter outputStream, String line) throws IOException {

    StringTokenizer tokenizer = new StringTokenizer(line);

    tokenizer.nextToken(); // Skip "FILLSTYLE"
    String token = tokenizer.nextToken(); // id
    String fillness = tokenizer.nextToken(); // fillness

    final String cName = isTS ? "TSFillStyle" : "DFillStyle";
    if (fillness.equals("FILL_SOLID")) { // ***** FILL_SOLID Type fill style *****
      outputStream.write("        " + cName + ".GRADATION_SOLID = " + cName + ".makeFillStyle(" +
              token + ",null);\n");
    }
    else {
      outputStream.write("        " + cName + ".makeFillStyle(" +
              token + ",null);\n");
    }
  }

  /**
   * The tokens after LINESTYLE and the id select the form. If the first parses as an integer, all
   * of them go verbatim into an int array literal named patterns plus the id. Otherwise the first
   * must be LINE_SOLID or one of the four dash names, and the rest are ignored. No pattern tokens,
   * or an unknown name, raises ParseStopException.
   */
  private static void processLineStyle
          (
                  FileWriter outputStream, String line) throws IOException, ParseStopException {

    StringTokenizer tokenizer = new StringTokenizer(line);
    // Excludes the keyword and the id, so it equals the number of entries filled into the array
    // below.
    int tokenCount = tokenizer.countTokens() - 2; // Discard "LINESTYLE" and id.


    tokenizer.nextToken(); // Skip "LINESTYLE"
    String token = tokenizer.nextToken();

    String[] lineStyle = new String[tokenCount];

    int i = 0;
    while(tokenizer.hasMoreTokens()) {
      lineStyle[i++] = tokenizer.nextToken();
    }

    if (tokenCount <= 0) {
      DMsg.warn(true, "ResourceGenerator.processLineStyle failed to make LineStyle");
      throw new ParseStopException("ResourceGenerator.processLineStyle failed to make LineStyle ", token);
    }

    boolean isDigit = false;
    try {
      // Only the first token is checked; later tokens go into the literal unchecked. Example:
      // LINESTYLE 3 4 2 writes int[] patterns3 = {4, 2}; then
      // DLineStyle.makeLineStyle(3,patterns3);.
      Integer.parseInt(lineStyle[0]); // if lineStyle contains Integer-pattern
      isDigit = true;
    } catch (NumberFormatException nfe) {}
    final String cName = isTS ? "TSLineStyle" : "DLineStyle";
    if (isDigit) { // ***** [Integer] Type line style *****

      outputStream.write("        int[] patterns" + token + " = {");
      for(int index = 0; index < tokenCount; index++) {
        if (index != 0) {
          outputStream.write(", ");
        }
        outputStream.write(lineStyle[index]);
      }
      outputStream.write("};\n");

      outputStream.write("        " + cName + ".makeLineStyle(" +
              token + ",patterns" + token + ");\n");
    } else { // ***** String type line style *****

      // LINE_SOLID gets a null pattern and is stored in D_LINE_SOLID. The dash names are written
      // as bare identifiers, so they must resolve inside the generated class.
      if (lineStyle[0] != null && lineStyle[0].equals("LINE_SOLID")) {
        outputStream.write("        " + cName + ".D_LINE_SOLID = " + cName + ".makeLineStyle(" +
                token + ",null);\n");
      } else
      if (lineStyle[0] != null && lineStyle[0].equals("LINE_DASH")) {
        outputStream.write("        int[] patterns" + token + " = LINE_DASH;\n");
        outputStream.write("        " + cName + ".makeLineStyle(" +
                token + ",patterns" + token + ");\n");
      } else
      if (lineStyle[0] != null && lineStyle[0].equals("LINE_DOT")) {
        outputStream.write("        int[] patterns" + token + " = LINE_DOT;\n");
        outputStream.write("        " + cName + ".makeLineStyle(" +
                token + ",patterns" + token + ");\n");
      } else
      if (lineStyle[0] != null && lineStyle[0].equals("LINE_DASHDOT")) {
        outputStream.write("        int[] patterns" + token + " = LINE_DASHDOT;\n");
        outputStream.write("        " + cName + ".makeLineStyle(" +
                token + ",patterns" + token + ");\n");
      } else
      if (lineStyle[0] != null && lineStyle[0].equals("LINE_DASHDOTDOT")) {
        outputStream.write("        int[] patterns" + token + " = LINE_DASHDOTDOT;\n");
        outputStream.write("        " + cName + ".makeLineStyle(" +
                token + ",patterns" + token + ");\n");
      }
      else {
        DMsg.warn(true, "ResourceGenerator.processLineStyle failed to make LineStyle");
        throw new ParseStopException("ResourceGenerator.processLineStyle failed to make LineStyle ", token);
      }
    }
  }

  /**
   * Expected form: FONT, the id, a quoted font type such as "Mincho16", a quoted point string,
   * then an optional size and an optional DEFAULT. Writes one makeDFont call for the id and, with
   * DEFAULT, a second for id -1.
   */
  private static void processFont
          (
                  FileWriter outputStream, String line) throws IOException, ParseStopException {

    StringTokenizer tokenizer = new StringTokenizer(line);

    tokenizer.nextToken(); // Skip "FONT"
    String token = tokenizer.nextToken(); // font id string
    String fontType = tokenizer.nextToken(); // font type(e.g. "Mincho")
    // A quoted value with spaces spans several tokens, which are concatenated without the spaces
    // until one ends in a quote; "Times Roman12" becomes "TimesRoman12". A missing closing quote
    // raises ParseStopException.
    while (!fontType.endsWith("\"")) {
      if (tokenizer.hasMoreTokens()) {
        fontType = new StringBuffer(fontType).append(tokenizer.nextToken()).toString();
        // 本来は「"」の2つめ以降でスペースがあることは少ないが、「Times Roman」
        // ような間にスペースがあるフォント名が挿入された場合には、2個目以降または
        // 最後の「"」でフォント名の文字列を構成する。
      } else {
        DMsg.warn(true, "ResourceGenerator.processFont failed " + fontType + " // " + token);
        throw new ParseStopException("ResourceGenerator.processFont failed ", fontType + " // " + token);
      }
    }

    // Used when no font keyword occurs in the type.
    String fontName = "\"Courier\"";
    int fontSize = 14;

    // Hashtable enumeration order is unspecified, so when several keys occur in the type, which
    // one wins is not fixed; the first match found ends the search.
    Enumeration e = fontTable.keys();
    while (e.hasMoreElements()) {
      String defaultKey = (String)e.nextElement();
      // The type is lower-cased before the search, so only lower-case keys can match.
      int i = fontType.toLowerCase().indexOf(defaultKey);
      if (i >= 0 && i < fontType.length()) {
        String key = defaultKey;
        i += key.length();
        fontName = (String)fontTable.get(key);
        String val = null;
        try {
          // The size is the text between the end of the keyword and the closing quote. For
          // "Mincho16", mincho is found at index 1 and i becomes 7, so substring(7, 9) gives "16",
          // that is Serif at size 16. For "Mincho" the substring is empty, parsing fails, the
          // values are printed and the size is 14.
          val = fontType.substring(i, fontType.length() - 1);
          fontSize = Integer.parseInt(val);
        } catch (NumberFormatException ex) {
          System.out.println(val);
          System.out.println(fontType);
          System.out.println(i);
          System.out.println(fontType.length()-1);
          fontSize = 14;
        }
        break;
      }
    }

    // The point string is only checked for a closing quote; its contents are unused. If it is
    // missing, NoSuchElementException is thrown.
    String fontPoint = tokenizer.nextToken(); // font point
    while (!fontPoint.endsWith("\"")) {
      if (tokenizer.hasMoreTokens()) {
        fontPoint = new StringBuffer(fontPoint).append(tokenizer.nextToken()).toString();
      } else {
        DMsg.warn(true, "ResourceGenerator.processFont failed " + fontPoint + " // " + token);
        throw new ParseStopException("ResourceGenerator.processFont failed ", fontPoint + " // " + token);
      }
    }

    try {
      // A numeric token here overrides the size taken from the type. A non-numeric token is
      // consumed and dropped, so DEFAULT is recognized only when it follows a number.
      if (tokenizer.hasMoreTokens()) {
        int pointSize = Integer.parseInt(tokenizer.nextToken());
        fontSize = pointSize;
      }
    } catch (NumberFormatException ex) {
    }

    final String cdName = isTS ? "TSFont" : "DFont";
    // Example: FONT 3 "Mincho16" "x" 20 DEFAULT writes DFont.makeDFont("Serif",Font.PLAIN,20,3);
    // and then DFont.makeDFont("Serif",Font.PLAIN,20, -1);.
    outputStream.write("        " + cdName + ".makeDFont(" +
            fontName + ",Font.PLAIN," + fontSize + "," +
            token + ");\n");

    if (tokenizer.hasMoreTokens()) {
      if (tokenizer.nextToken().equals("DEFAULT")) {
        outputStream.write("        " + cdName + ".makeDFont(" +
                fontName + ",Font.PLAIN," + fontSize + ", -1);\n");
      }
    }
  }

  /**
   * Writes the package line and imports, with the TS package only when isTS. Then comes the class
   * declaration, named by DortavanEnv and extending TSRes or DRes, two event constants and the
   * opening of doInitialize, whose body the directive conversion fills. A write error is ignored.
   */
  private static void writeFixedArea
          (
                  FileWriter outputStream, String packageName) {

    String imports = "package " + packageName + ";\n\n" +
            "import java.awt.*;\n\n" +
            "import dortavan.graphics.*;\n" +
            (isTS ? "import dortavan.beans.ts.*;\n" : "") +
            "\n" +
            (isTS ? "public class " + DortavanEnv.getTSResourceClassName() + " extends TSRes {\n" :
             "public class " + DortavanEnv.getResourceClassName() + " extends DRes {\n")+
            "\n" +
            "    public static final int EVENT1 = 101;\n" +
            "    public static final int EVENT2 = 102;\n" +
            "\n" +
            "    public void doInitialize() {\n\n";

    try {
      outputStream.write(imports);
      outputStream.flush();
    } catch (IOException ex) {
    }
  }

  /**
   * Closes doInitialize and the class; outside TS mode it first adds fixed color field assignments
   * to the method body. It must come after writeSubstantialArea, since everything between header
   * and footer forms that body.
   */
  private static void writeTerminator(FileWriter outputStream) {

    String s1 = "";

    if (!isTS) {
      s1 +=
              "        UNDEF_LINK_COLOR = Color.blue;\n" +
              "        // 設定可能フィールド色\n" +
              "        WRITABLE_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
              "        WRITABLE_STRING_COLOR = Color.black;\n" +
              "        // 設定不可能フィールド色\n" +
              "        UNWRITABLE_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
              "        UNWRITABLE_STRING_COLOR = Color.black;\n" +
              "        // 入力中フィールド色\n" +
              "        INPUTTING_COLOR = Color.gray;\n" +
              "        INPUTTING_STRING_COLOR = Color.black;\n" +
              "        // 入力確定フィールド色\n" +
              "        INPUTTED_COLOR = Color.green;\n" +
              "        INPUTTED_STRING_COLOR = Color.black;\n" +
              "        // 入力エラー発生色\n" +
              "        INPUT_ERROR_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
              "        INPUT_ERROR_STRING_COLOR = Color.red;\n" +
              "        // 送信エラー発生色\n" +
              "        SEND_ERROR_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
              "        SEND_ERROR_STRING_COLOR = new Color(0xFF,0X30,0x00);\n" +
              "        // 送信チェックエラー発生色\n" +
              "        SEND_CHECK_ERROR_COLOR = new Color(0x8C,0xC8,0xA0);\n" +
              "        SEND_CHECK_ERROR_STRING_COLOR = new Color(0xFF,0X30,0x00);\n" +
              "        // 操作禁止色\n" +
              "        INHIBIT_COLOR = Color.yellow;\n" +
              "        // インタロック色\n" +
              "        OTHER_INHIBIT_COLOR = Color.red;\n";
    }

    String terminator =
            s1 +
            "    }\n" +
            "}\n";

    try {
      outputStream.write(terminator);
      outputStream.flush();
    } catch (IOException ex) {
    }
  }

  /**
   * Command-line path: checks the source file and requires rgb.txt in the working directory. If
   * dortavan/beans/<packageName> is missing under the working directory, it asks whether to create
   * it. It then generates into that directory, and every failed check throws through abort.
   */
  private static void execute() throws Exception {

    printVerbosely("[Package Name]" + packageName);
    printVerbosely("[Source File]" + source);
    printVerbosely("[-v option]" + verbose);

    File input = new File(source);

    if (!input.exists()) {
      abort("ResourceGenerator: no such sourcefile: " + source);
    }

    if (!input.isFile()) {
      abort("ResourceGenerator: can't process directory: " + source);
    }

    if (!input.canRead()) {
      abort("ResourceGenerator: source file is unreadable: " + source);
    }

    File destination = new File("dortavan" + File.separator + "beans" + File.separator + packageName);

    if (!destination.exists()) {

      System.out.println("Create " + destination.getName() + "? (Y/N)");
      System.out.flush();
      // Only Y or y continues, and end of input (null) also continues on to directory creation.
      String s = new BufferedReader(new InputStreamReader(System.in)).readLine();
      if (null != s && !(s.equals("Y") || s.equals("y"))) {
        abort("ResourceGenerator: directory does not exist.");
      }

      if (!destination.mkdirs()) {
        abort("ResourceGenerator: can't make directory: " + destination.getName());
      }
    }

    if (!destination.isDirectory()) {
      abort("ResourceGenerator Internal Error: destination must be directory");
    }

    if (!destination.canWrite()) {
      abort("ResourceGenerator: destination is unwritable: " + destination.getName());
    }

    // Always the non-TS class name, matching the four-argument execute called below with isTS
    // false.
    File destinationFile = new File(destination, DortavanEnv.getResourceClassName() + ".java");
    printVerbosely("[Destination file]" + destinationFile.getName());

    // An existing writable file is overwritten later, while an existing read-only one aborts.
    if (destinationFile.exists()) {
      if (destinationFile.canWrite()) {
      }
      else {
        abort("ResourceGenerator: destination file is unwritable: " + destinationFile);
      }
    }

    File rgbFile = new File("rgb.txt");

    if (!rgbFile.exists()) {
      abort("ResourceGenerator: can't open rgb.txt");
    }

    if (!rgbFile.isFile()) {
      abort("ResourceGenerator: can't process directory as file for rbg.txt");
    }

    if (!rgbFile.canRead()) {
      abort("resourceGenerator: rgb.txt file is unreadable");
    }

    // The dortavan.beans. prefix keeps the generated package in line with the directory path.
    execute("dortavan.beans." + packageName, input, destinationFile, rgbFile);
  }

  /**
   * -v and -h may appear anywhere. The first other argument is the package name and the second the
   * source file. -h, a third plain argument or a missing source returns false, so main prints
   * usage.
   */
  private static boolean processArguments(String args[]) {

    try {
      source = null;

      for (int i = 0; i < args.length; i++) {
        if (args[i].equals("-v")) {
          verbose = true;
        }
        else if (args[i].equals("-h")) {
          return false;
        }
        else if (packageName == null) {
          packageName = args[i];
        }
        else if (source == null) {
          source = args[i];
        }
        else {
          return false;
        }
      }

      if (source != null) {
        return true;
      }
      return false;
    }
    catch (IllegalArgumentException e) {
      return false;
    }

  }

  private static void usage() {

    System.err.println("Usage: java ResourceGenerator [options] <packageName> <Resource file>");
    System.err.println("where Options include:");
    System.err.println("    -v       Print messages about this tool.");
    System.err.println("    -h       Show this help.");
  }

  /**
   * Always throws; callers rely on it to leave the current method at once.
   */
  private static void abort(String msg) throws IOException {
    throw new IOException(msg);
  }

  private static void printVerbosely(String message) {
    if (verbose) {
      System.out.println(message);
    }
  }

  /**
   * Prints the message, then each array entry on its own tab-indented line, or a placeholder line
   * for a null array; prints nothing unless verbose is on.
   */
  private static void printVerbosely(String message, String[] array) {
    if (verbose) {
      System.out.println(message);
      if (array != null) {
        for(int index=0;index<array.length;index++) {
          System.out.println("\t"+array[index]);
        }
      }
      else {
        System.out.println("\tNothing specified.");
      }
    }
  }
}
