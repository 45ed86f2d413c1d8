/*
 * Builds one control sheet per ControllerModel entry and keeps it in step with live data. The
 * factories create a Controller per entry. init creates the header labels, the range, step and
 * input displays, an output Modifier, the send and close buttons, the pagers and an optional
 * Inhibitor, and it returns the DModelLinks that the constructor registers. Those links call
 * inputUpdated, inhibitionUpdated, interlockUpdated and rangeUpdated by name when data changes;
 * the user edits through AOModifier (typed text), DOModifier (a choice list) or the Inhibitor
 * pair, and SenderAction sends the pending value through the viewer. The shared flags valueSent,
 * inhibited, interlocked and sep_interlocked decide after every change what is locked, dimmed or
 * highlighted, and layoutComponents must run after init has filled the buttons array.
 */
package dortavan.beans.ctrl;

import dortavan.beans.DAction;
import dortavan.beans.DArrowButton;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.beans.DToggleButton;
import dortavan.beans.DUndefLink;
import dortavan.beans.Viewer;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Stdio;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

public
class Controller extends DSheet {

  /*------------------------------------------------*
   | constants
   *------------------------------------------------*/
  protected static final TextField field = new TextField();

  /**
   * Shown in the input display: NULL_STRING when the linked input value is null,
   * OUT_OF_CHOICES_STRING when a choice index falls outside entry.choices.
   */
  protected static final String NULL_STRING          = "null";
  protected static final String OUT_OF_CHOICES_STRING = "value out of range";

  /**
   * Default geometry in pixels. Code reads these only through the protected getters further down,
   * so a subclass changes layout by overriding a getter; for example, rows sit BUTTON_HT +
   * BUTTON_SEP = 28 pixels apart.
   */
  protected static final int MARGIN_SIZE = 0;

  protected static final int BUTTON_WD = 190;
  protected static final int BUTTON_HT =  26;
  protected static final int BUTTON_SEP=   2;

  /**
   * Left and right text margin of labels and buttons; layoutLabels may shrink it for a long entry
   * name.
   */
  protected static final int INSET_WD =  16;

  /**
   * PAGER_DX is negative, so the arrows reach outside the button column: prev starts at x = -3 and
   * next ends 3 pixels past the right edge. The entry name between them is 190 - 2*(8 - 3) = 180
   * wide.
   */
  protected static final int PAGER_WD =   8;
  protected static final int PAGER_DX =  -3;

  /**
   * 54 is exactly the height of the inhibitor's two toggle rows: 2*(26 + 2) - 2.
   */
  protected static final int INHIBITOR_HT =  54;
  protected static final int INHIBITOR_WD = 150;

  protected static final Color  FG_COLOR   = Color.black;
  protected static final Color  BG_COLOR   = Color.lightGray;

  protected static final Color  TABLE_FG_COLOR   = FG_COLOR;
  protected static final Color  TABLE_BG_COLOR   = BG_COLOR;

  /*------------------------------------------------*
   | label: equipment type
   *------------------------------------------------*/
  protected static final Color        EQUIP_TYPE_FG_COLOR   = Color.white;
  protected static final Color        EQUIP_TYPE_BG_COLOR   = new Color(255,64,128);
  protected static final DAlignment   EQUIP_TYPE_ALIGNMENT  = DAlignment.LEFT;

  /*------------------------------------------------*
   | label: equipment name
   *------------------------------------------------*/
  protected static final Color        EQUIP_NAME_FG_COLOR   = Color.white;
  protected static final Color        EQUIP_NAME_BG_COLOR   = BG_COLOR;
  protected static final DAlignment   EQUIP_NAME_ALIGNMENT  = DAlignment.LEFT;

  /*------------------------------------------------*
   | label: entry name
   *------------------------------------------------*/
  protected static final Color        ENTRY_NAME_FG_COLOR=EQUIP_NAME_FG_COLOR;
  protected static final Color        ENTRY_NAME_BG_COLOR=Color.gray;
  protected static final DAlignment   ENTRY_NAME_ALIGNMENT  = DAlignment.LEFT;

  /*------------------------------------------------*
   | pager
   *------------------------------------------------*/
  protected static final Color        PAGER_FG_COLOR   = FG_COLOR;
  protected static final Color        PAGER_BG_COLOR   = BG_COLOR;

  /*------------------------------------------------*
   | inhibitor
   *------------------------------------------------*/
  protected static final Color        INHIBITOR_FG_COLOR   = FG_COLOR;
  protected static final Color        INHIBITOR_BG_COLOR   = BG_COLOR;
  protected static final DAlignment   INHIBITOR_ALIGNMENT  = DAlignment.CENTER;

  /*------------------------------------------------*
   | labels for entry value
   *------------------------------------------------*/
  protected static final Color        LABEL_FG_COLOR   = Color.white;
  protected static final Color        LABEL_BG_COLOR   = BG_COLOR;
  protected static final DAlignment   LABEL_ALIGNMENT  = DAlignment.LEFT;

  /*------------------------------------------------*
   | fields for entry value
   *------------------------------------------------*/
  protected static final Color        FIELD_FG_COLOR   = FG_COLOR;
  protected static final Color        FIELD_BG_COLOR   = Color.white;
  protected static final DAlignment   FIELD_ALIGNMENT  = DAlignment.RIGHT;

  /*------------------------------------------------*
   | sender button
   *------------------------------------------------*/
  protected static final Color        SENDER_FG_COLOR   = FG_COLOR;
  protected static final Color        SENDER_BG_COLOR   = BG_COLOR;
  protected static final DAlignment   SENDER_ALIGNMENT  = DAlignment.CENTER;

  /*------------------------------------------------*
   | closer button
   *------------------------------------------------*/
  protected static final Color        CLOSER_FG_COLOR   = FG_COLOR;
  protected static final Color        CLOSER_BG_COLOR   = BG_COLOR;
  protected static final DAlignment   CLOSER_ALIGNMENT  = DAlignment.CENTER;

  /*------------------------------------------------*
   | modifiers
   *------------------------------------------------*/
  protected static final DAlignment   AOMODIFIER_ALIGNMENT  = DAlignment.RIGHT;
  protected static final DAlignment   DOMODIFIER_ALIGNMENT  = DAlignment.LEFT;

  /*------------------------------------------------*
   | common colors
   *------------------------------------------------*/
  protected static final Color DIMMED_FG_COLOR = Color.gray;
  protected static final Color DIMMED_BG_COLOR = BG_COLOR;
  /**
   * Foreground or background used by the modifiers when they are locked because of an inhibition
   * or an interlock, taking precedence over the plain dimmed colour.
   */
  protected static final Color INHIBITED_COLOR = Color.yellow;
  protected static final Color INTERLOCK_COLOR = Color.red;

  /*------------------------------------------------*
   | common fonts
   *------------------------------------------------*/
  protected static final Font HUGE_FONT = new Font("Serif",  Font.PLAIN, 16 );
  protected static final Font LARGE_FONT = new Font("Serif",  Font.PLAIN, 14 );
  protected static final Font NORMAL_FONT = new Font("Serif",  Font.PLAIN, 12 );
  protected static final Font SMALL_FONT = new Font("Serif",  Font.PLAIN, 10 );
  /**
   * Must stay in ascending size order, because getFixedPitchFont scans from the end for the
   * largest size not above the request.
   */
  protected static final Font[] COURIER_FONTS = {
    new Font("Courier",  Font.PLAIN,  6 ),
    new Font("Courier",  Font.PLAIN,  7 ),
    new Font("Courier",  Font.PLAIN,  8 ),
    new Font("Courier",  Font.PLAIN,  9 ),
    new Font("Courier",  Font.PLAIN, 10 ),
    new Font("Courier",  Font.PLAIN, 11 ),
    new Font("Courier",  Font.PLAIN, 12 ),
  };

  protected static final int TEXTFIELD_COLS = 16;

  /**
   * Parameter list for Class.getConstructor, so a value of entry.type (Integer, Double, String...)
   * can be built from its text form through a constructor taking one String.
   */
  protected static final Class[] params = new Class[] { String.class };

  /**
   * Constants for the half-up rounding in AOModifier.normalizeWithPrecision (add 5, then divide by
   * 10).
   */
  protected static final BigInteger BigInt00 = new BigInteger("00");
  protected static final BigInteger BigInt05 = new BigInteger("05");
  protected static final BigInteger BigInt10 = new BigInteger("10");

  /*------------------------------------------------*
   | entry (in model layer)
   *------------------------------------------------*/
  public ControllerModel.Entry entry;

  /*------------------------------------------------*
   | buttons
   *------------------------------------------------*/
  protected DStringButton[]  buttons;
  /**
   * Pager arrows that ask a ControlViewer for the previous or next sheet; setPageable locks and
   * dims them when there is only one sheet.
   */
  protected DArrowButton     prev;
  protected DArrowButton     next;
  protected DStringButton    entname;
  /**
   * Created only when entry.inhibition is set; every use of it is guarded by that same check.
   */
  protected Inhibitor        inhibitor;
  /**
   * Range and step value displays exist only when the entry has output and a label for them;
   * rangeDisp is filled by rangeUpdated, stepDisp once in init.
   */
  protected DStringButton    rangeDisp;
  protected DStringButton    stepDisp;
  /**
   * Input value display; set only when entry.input is present without choices, so inputUpdated
   * does nothing while it is null.
   */
  protected DStringButton    display;
  protected DStringButton    sender;
  protected DStringButton    closer;
  /**
   * The output editor: an AOModifier when the entry has no choices, a DOModifier otherwise; null
   * when there is no output.
   */
  protected Modifier         modifier;

  /*------------------------------------------------*
   | inhibitor, interlock & range
   *------------------------------------------------*/
  protected DModelLink[] range;
  /**
   * Whether status changes lock and unlock parts of the sheet; read once from DortavanEnv in the
   * constructor, before init uses it.
   */
  protected boolean sensitive;
  /**
   * Colour that marks an entered but unsent value; when null no highlighting is done.
   */
  protected Color   valueColor;
  /**
   * When true, AOModifier.keyPressed accepts any printable key without checking it against the
   * entry type.
   */
  protected boolean noKeyPressedCheck = false;

  /**
   * True when nothing is waiting to be sent. Editing or choosing a value clears it, and
   * SenderAction sets it to the result of the send; sender_updateStatus only unlocks the send
   * button while it is false.
   */
  protected boolean valueSent = true;
  /**
   * The inhibition state the user chose in the Inhibitor, compared against the server value in
   * inhibitor.in to see whether an inhibition change is pending.
   */
  protected boolean inhibited = false;
  /**
   * Global interlock from interlockUpdated when separate interlocks are off; isGlobalInterlocked
   * also treats bit 0 of sep_interlocked as global.
   */
  protected boolean interlocked = false;
  protected boolean pageable  = true;
  /**
   * Set when the only choice has the form "#nnn": the number is sent as a fixed value, the choice
   * box is hidden and the send button stays available.
   */
  protected boolean emergency = false;
  protected Object  emergencyValue = null;

  /**
   * Bit flags from booleanValues: slot 0 is a global interlock and slot i+1 interlocks choice i.
   * Size 64 matches the array booleanValues returns, so setInterlocked copies it whole.
   */
  protected boolean[] sep_interlocked = new boolean[64];

  /*------------------------------------------------*
   | factories
   *------------------------------------------------*/
  public static
  DSheet[] newInstances(String scpUrl) {
    // Convenience factory that loads the model from the given URL first.
    return newInstances(new ControllerModel(scpUrl));
  }

  public static
  DSheet[] newInstances(ControllerModel model) {
    // One sheet per model entry; every sheet shares the model's type, name and button labels, and
    // each one is laid out here before it is returned.
    DSheet[] sheets = new DSheet[model.entries.length];
    for (int i=0; i<sheets.length; i++) {
      Controller controller = new Controller(
        model.type, model.name, model.sendLabel, model.closeLabel,
        model.entries[i]
      );
      controller.layoutComponents();
      sheets[i] = controller;
    }
    // With a single sheet there is nothing to page to, so its arrows are locked and dimmed.
    if (sheets.length == 1) {
      ((Controller)sheets[0]).setPageable(false);
    }
    return sheets;
  }

  /**
   * Mouse listeners added to the sheet itself are dropped; clicks are handled by the child buttons
   * and their actions.
   */
  @Override
  public void addMouseListener(MouseListener listener) {}
  @Override
  public boolean isIsOperational() { return false; }
  @Override
  public void setIsOperational(boolean unused) {}
  @Override
  public void setStatus(int status) {
    // Compared before super.setStatus, because afterwards getStatus already returns the new value
    // and nothing would look changed.
    final boolean changed = status != getStatus();
    super.setStatus(status);

    if (changed == false) return;

    // Each child is updated only if init created it, using the same conditions as init, and
    // notifyDamage marks it for repainting.
    if (entry.inhibition != null) {
      if (inhibitor != null) {
        inhibitor.setStatus(status);
        inhibitor.notifyDamage();
      }
    }
    if (entry.input != null && entry.choices == null) {
      if (display != null) {
        display.setStatus(status);
        display.notifyDamage();
      }
    }
    if (entry.output != null) {
      if (rangeDisp!= null && entry.range!= null && entry.range.label != null) {
        rangeDisp.setStatus(status);
        rangeDisp.notifyDamage();
      }
      if (stepDisp!= null && entry.step!= null && entry.step.label != null) {
        stepDisp.setStatus(status);
        stepDisp.notifyDamage();
      }
      if (modifier != null) {
        modifier.setStatus(status);
        modifier.notifyDamage();
      }
    }
    // The sender goes through sender_setStatus so its lock state is recomputed, not just its
    // stored status.
    sender_setStatus(status);
    sender.notifyDamage();
  }

  /*------------------------------------------------*
   | definition for sub-class
   *------------------------------------------------*/
  protected Controller(
    String type, String name, String sendLabel, String closeLabel,
    ControllerModel.Entry entry
  ) {
    // Both environment values are read before init, which passes sensitive to its buttons and uses
    // valueColor for highlighting.
    this.sensitive  = DortavanEnv.isControllerStatusSensitive();
    this.valueColor = DortavanEnv.getEnteredValueColor();

    for (
      Enumeration e = init(
        type, name, sendLabel, closeLabel, entry
      ).elements();
      e.hasMoreElements();
    ) {
      // Registers every model link init created, so the named callbacks start receiving data.
      addDLink((DModelLink)e.nextElement());
    }
  }

  protected Vector init(
    String type, String name, String sendLabel, String closeLabel,
    ControllerModel.Entry entry
  ) {
    // Collects every DModelLink made here (input, inhibition, interlock, range) for the
    // constructor to register.
    Vector v2link = new Vector();

    super.setForeground(getFGColor());
    super.setBackground(getBGColor());

    final Color tableFGColor = getTableFGColor();
    final Color tableBGColor = getTableBGColor();

    // Counts the buttons array: 3 header labels, label and display pairs for range, step and typed
    // input, one output label, then sender and closer. Example: an entry with a range label, input
    // without choices and output gives 3 + 2 + 0 + 2 + 1 + 2 = 10.
    final int nButtons = 3
      + ((entry.range != null && entry.range.label != null) ?  2: 0)
      + ((entry.step  != null && entry.step.label  != null) ?  2: 0)
      + ((entry.input != null && entry.choices == null)     ?  2: 0)
      + ((entry.output != null)                             ?  1: 0)
      + 2
    ;
    this.entry = entry;

    //- initialize labels:
    buttons = new DStringButton[nButtons];
    DStringButton button;
    int b = 0;
    int marginWidth = getInsetWidth();
    DColor fillBackground = DColor.parseInt(0);
    DFillStyle fillStyle = DFillStyle.parseInt(0);
    Font font;
    //-------- labels: general
    font    = getNormalFont();
    // All but the last two slots get a common plain style and a placeholder text; the code below
    // overwrites the texts and colours in order. Sender and closer come from the factory methods
    // instead.
    for (int i=0; i<buttons.length-2; i++) {
      buttons[i] = button = new DStringButton();
      button.setMarginWidth(marginWidth);
      button.setMarginHeight(0);
      button.setBorderWidth(0);
      button.setBorderStyle(DBorderStyle.PLAIN);
      button.setFillStyle(fillStyle);
      button.setFillBackground(fillBackground);
      button.setFont(font);
      button.setOrientation(DOrientation.LEFT);
      button.setValue("LABEL: " + i);
      // Each label starts locked; the closer is unlocked later, and the sender's lock is decided
      // by the emergency check and sender_updateStatus.
      button.lock();
    }
    //-------- labels: special
    Color      equipTypeFGColor = getEquipTypeFGColor();
    DAlignment equipTypeAlignment = getEquipTypeAlignment();
    Color      fieldFGColor = getFieldFGColor();
    Color      fieldBGColor = getFieldBGColor();
    DAlignment fieldAlignment = getFieldAlignment();

    //-------- equipment type
    button = buttons[b++];
    // b counts through buttons in a fixed order (type, name, entry name, range, step, input,
    // output); layoutComponents must advance through the array in that same order.
    Color equipTypeBGColor = getEquipTypeBGColor();
    syncBGColor(button, equipTypeBGColor);
    button.setForeground(equipTypeFGColor);
    button.setTouchForground(equipTypeFGColor);
    button.setAlignment(equipTypeAlignment);
    button.setValue(type);

    //-------- equipment name
    Color equipNameFGColor = getEquipNameFGColor();
    DAlignment equipNameAlignment = getEquipNameAlignment();
    button = buttons[b++];
    Color equipNameBGColor = getEquipNameBGColor();
    syncBGColor(button, equipNameBGColor);
    button.setForeground(equipNameFGColor);
    button.setTouchForground(equipNameFGColor);
    // The equipment name uses getSmallFont, the 12-point font, instead of the common 14-point one.
    button.setFont(getSmallFont());
    button.setAlignment(equipNameAlignment);
    button.setValue(name);

    //-------- entry name
    Color entryNameFGColor = getEntryNameFGColor();
    DAlignment entryNameAlignment2 = getEntryNameAlignment();
    // Kept in entname because layoutLabels, layoutInhibitor, layoutPagers and doSetWidth position
    // things relative to it.
    button = entname = buttons[b++];
    Color entryNameBGColor2 = getEntryNameBGColor();
    syncBGColor(button, entryNameBGColor2);
    button.setForeground(entryNameFGColor);
    button.setTouchForground(entryNameFGColor);
    button.setAlignment(entryNameAlignment2);
    button.setValue(entry.name);

    Color      labelFGColor = getLabelFGColor();
    Color      labelBGColor = getLabelBGColor();
    DAlignment labelAlignment= getLabelAlignment();

    //-------- range
    if (entry.output != null) {
      if (entry.range != null && entry.range.label != null) {
        //-------- range: label
        button = buttons[b++];
        syncBGColor(button, labelBGColor);
        button.setForeground(labelFGColor);
        button.setTouchForground(labelFGColor);
        button.setAlignment(labelAlignment);
        button.setValue(entry.range.label);
        //-------- range: display
        button = rangeDisp = buttons[b++];
        syncBGColor(button, fieldBGColor);
        button.setForeground(fieldFGColor);
        button.setTouchForground(fieldFGColor);
        button.setAlignment(fieldAlignment);
        button.setStatusSensitive(sensitive);
        // Empty until rangeUpdated has both limits.
        button.setValue(null);
        if (Debug.control) {
          DMsg.info(true, "range format: \"" + entry.range.format + "\"");
        }
      }
    }
    //-------- step
    if (entry.output != null) {
      if (entry.step != null && entry.step.label != null) {
        //-------- step: label
        button = buttons[b++];
        syncBGColor(button, labelBGColor);
        button.setForeground(labelFGColor);
        button.setTouchForground(labelFGColor);
        button.setAlignment(labelAlignment);
        button.setValue(entry.step.label);
        // Step text by type: Boolean gives "true" for any nonzero step, the integer types cast to
        // long (a step of 5.0 shows "5"), and others print as double ("5.0").
        String value = (entry.type == Boolean.class)
          ? (new Boolean(((int)entry.step.value) != 0)).toString()
          : (entry.type == Byte.class
          || entry.type == Character.class
          || entry.type == Short.class
          || entry.type == Integer.class
          || entry.type == Long.class)
          ? Long.toString((long)entry.step.value)
          : java.lang.Double.toString(entry.step.value)
        ;
        //-------- step: display
        button = stepDisp = buttons[b++];
        syncBGColor(button, fieldBGColor);
        button.setForeground(fieldFGColor);
        button.setTouchForground(fieldFGColor);
        // The step is shown with the entry's value format when one is set, the same way input and
        // output values are.
        button.setValue(entry.format != null ?
          Stdio.sprintf(entry.format, new String[] { value }) : value
        );
        button.setAlignment(fieldAlignment);
        button.setStatusSensitive(sensitive);
      }
    }
    //-------- input
    if (entry.input != null) {
      if (entry.choices == null) {
        //-------- input: label
        button = buttons[b++];
        syncBGColor(button, labelBGColor);
        button.setForeground(labelFGColor);
        button.setAlignment(labelAlignment);
        button.setTouchForground(labelFGColor);
        button.setValue(entry.input.label);
        //-------- input: display
        button = display = buttons[b++];
        syncBGColor(button, fieldBGColor);
        button.setForeground(fieldFGColor);
        button.setTouchForground(fieldFGColor);
        button.setAlignment(fieldAlignment);
        button.setStatusSensitive(sensitive);
        // Empty until the first inputUpdated call.
        button.setValue("");
      }
      //-------- input: link(s)
      ControllerModel.Link[] links = entry.input.value.getLinks();
      if (links != null) {
        for (int l=0; l<links.length; l++) {
          ControllerModel.Link link = links[l];
          DModelLink dlink = new DModelLink();
          dlink.setDataTag(link.typeID, link.instID, link.attrID);
          dlink.setContext(this, "inputUpdated", Object.class);
          v2link.addElement(dlink);
          if (Debug.control) {
            DMsg.info(true,
              "input: <" + link.typeID
              + ", 0x" + Long.toHexString(link.instID)
              + ", " + link.attrID + ">"
            );
          }
        }
      }
    }
    //-------- output
    if (entry.output != null) {
      //-------- output: label
      button = buttons[b++];
      syncBGColor(button, labelBGColor);
      button.setForeground(labelFGColor);
      button.setTouchForground(labelFGColor);
      button.setAlignment(labelAlignment);
      button.setValue(entry.output.label);
      Color bgcolor;
      if (entry.choices == null) {
        //-------- output: input
        modifier = new AOModifier();
        modifier.setBorderWidth(1);
        bgcolor = fieldBGColor;
      } else {
        //-------- output: choices
        DOModifier doModifier = new DOModifier();
        modifier = doModifier;
        emergency = false;
        // A single choice "#nnn" is an emergency value: the digits after '#' are parsed as an
        // Integer, and a parse failure only prints a message and leaves emergency false.
        if (entry.choices.length == 1 && entry.choices[0].startsWith("#")) {
          // 1-entry-only "#nnn" -> emergency value
          try {
            emergencyValue = Integer.valueOf(entry.choices[0].substring(1));
            emergency = true;
            doModifier.setVisible(false);
            if (Debug.control) {
              DMsg.info(true, "emergency value = " + emergencyValue);
            }
          } catch(NumberFormatException e) {
            System.out.println(
              "illegal numberformat:" + entry.choices[0].substring(1)
            );
          }
        }
        // The choice box draws no border and a transparent background, so only its toggle items
        // show.
        modifier.setBorderWidth(0);
        bgcolor = DColor.transparent;
      }
      modifier.setForeground(fieldFGColor);
      syncBGColor((DComponent)modifier, bgcolor);
      // The modifier joins the sheet's children on its own here; the button array is added after
      // it.
      setKids(new DComponent[] { (DComponent)modifier });
    }
    //-------- sender button
    final Color senderFGColor  = getSenderFGColor();
    final Color senderBGColor  = getSenderBGColor();
    final DAlignment senderAlignment = getSenderAlignment();

    marginWidth = getInsetWidth();
    fillBackground = DColor.parseInt(0);
    fillStyle = DFillStyle.parseInt(0);
    font    = getNormalFont();
    // Goes through getSenderButton so a subclass can supply its own button type; the common
    // styling below is then applied to it.
    button = buttons[b++] = getSenderButton();
    button.setMarginWidth(marginWidth);
    button.setMarginHeight(0);
    button.setBorderWidth(0);
    button.setBorderStyle(DBorderStyle.PLAIN);
    button.setFillStyle(fillStyle);
    button.setFillBackground(fillBackground);
    button.setFont(font);
    button.setAlignment(senderAlignment);
    button.setOrientation(DOrientation.LEFT);
    button.setValue("LABEL: " + b);

    // In emergency mode the sender is left unlocked and valueSent is false, so the fixed value can
    // be sent at once; otherwise the sender starts locked until something is pending.
    if (emergency) {
      valueSent = false;
    } else {
      button.lock();
    }
    sender = button;
    syncBGColor(sender, senderBGColor);
    // Starts in the dimmed colour; sender_unlock switches to the sender colour when it becomes
    // usable.
    sender.setForeground(getDimmedFGColor());
    sender.setTouchForground(senderFGColor);
    sender.setBorderWidth(2);
    sender.setBorderStyle(DBorderStyle.RAISED);
    sender.setAlignment(DAlignment.CENTER);
    sender.setValue(sendLabel);
    // Without output there is nothing to send, so the button gets no action.
    if (entry.output != null) {
      sender.setAction(new SenderAction());
    }
    //-------- closer button
    final Color closerFGColor  = getCloserFGColor();
    final Color closerBGColor  = getCloserBGColor();
    final DAlignment closerAlignment = getCloserAlignment();

    marginWidth = getInsetWidth();
    fillBackground = DColor.parseInt(0);
    fillStyle = DFillStyle.parseInt(0);
    font    = getNormalFont();
    button = buttons[b++] = getCloserButton();
    button.setMarginWidth(marginWidth);
    button.setMarginHeight(0);
    button.setBorderWidth(0);
    button.setBorderStyle(DBorderStyle.PLAIN);
    button.setFillStyle(fillStyle);
    button.setFillBackground(fillBackground);
    button.setFont(font);
    button.setAlignment(DAlignment.LEFT);
    button.setOrientation(DOrientation.LEFT);
    button.setValue("LABEL: " + b);
    button.lock();
    closer = button;
    syncBGColor(closer, closerBGColor);
    closer.setForeground(closerFGColor);
    closer.setTouchForground(closerFGColor);
    closer.setBorderWidth(2);
    closer.setBorderStyle(DBorderStyle.RAISED);
    closer.setAlignment(closerAlignment);
    closer.setValue(closeLabel);
    // The closer works only inside a ControlViewer; in any other viewer the click does nothing.
    closer.setAction(
      new DAction() {
        @Override
        public void executeBody() {
          Viewer viewer = this.getViewer();
          if (viewer instanceof ControlViewer) {
            ((ControlViewer)viewer).hideController();
          }
        }
      }
    );
    // The closer was locked with the other buttons above; it is the one button that is always
    // usable.
    closer.unlock();

    // Adds the whole button array, including sender and closer, as children.
    setKids(buttons);

    //-------- pagers
    final Color pagerFGColor  = getPagerFGColor();
    final Color pagerBGColor  = getPagerBGColor();

    // Pagers ask a ControlViewer for the neighbouring sheet; setPageable(false) locks them later
    // for a single sheet.
    prev = new DArrowButton();
      syncBGColor(prev, pagerBGColor);
      prev.setForeground(pagerFGColor);
      prev.setTouchForground(pagerFGColor);
      prev.setBorderWidth(1);
      prev.setBorderStyle(DBorderStyle.RAISED);
      prev.setArrowDirection(2);
      prev.setAction(
        new DAction() {
          @Override
          public void executeBody() {
            Viewer viewer = this.getViewer();
            if (viewer instanceof ControlViewer) {
              ((ControlViewer)viewer).showPrevController();
            }
          }
        }
      );
      prev.unlock();
    next = new DArrowButton();
      syncBGColor(next, pagerBGColor);
      next.setForeground(pagerFGColor);
      next.setTouchForground(pagerFGColor);
      next.setBorderWidth(1);
      next.setBorderStyle(DBorderStyle.RAISED);
      next.setArrowDirection(3);
      next.setAction(
        new DAction() {
          @Override
          public void executeBody() {
            Viewer viewer = this.getViewer();
            if (viewer instanceof ControlViewer) {
              ((ControlViewer)viewer).showNextController();
            }
          }
        }
      );
      next.unlock();

    setKids(new DComponent[] {
      prev, next
    });

    //-------- inhibitor
    if (entry.inhibition != null) {
      //-------- inhibitor
      inhibitor = new Inhibitor(entry.inhibition.input);
      // The inhibitor's own box is invisible; its two toggle items provide the look.
      syncBGColor(inhibitor, DColor.transparent);
      inhibitor.setBorderWidth(0);
      //-------- inhibitor: link
      inhibitor.in.setContext(this, "inhibitionUpdated", Object.class);
      // The inhibitor owns its link (inhibitor.in) and reads it directly in several places; here
      // it is only handed on for registration.
      v2link.addElement(inhibitor.in);
      setKids(new DComponent[] { inhibitor });
    }
    //-------- interlock
    if (entry.interlock != null) {
      // Interlock links may be several; each one reports to interlockUpdated.
      ControllerModel.Link[] links = entry.interlock.getLinks();
      if (links != null) {
        for (int l=0; l<links.length; l++) {
          ControllerModel.Link link = links[l];
          DModelLink dlink = new DModelLink(
            link.typeID, link.instID, link.attrID
          );
          dlink.setContext(this, "interlockUpdated", Object.class);
          v2link.addElement(dlink);
        }
      }
    }
    //-------- range
    if (entry.range != null) {
      // One link per range limit, all reporting to rangeUpdated; their values are read back
      // through this array, not taken from the callback argument.
      range = new DModelLink[entry.range.limits.length];
      for (int l=0; l<range.length; l++) {
        ControllerModel.Link link = entry.range.limits[l];
        DModelLink dlink = new DModelLink(
          link.typeID, link.instID, link.attrID
        );
        dlink.setContext(this, "rangeUpdated", Object.class);
        v2link.addElement(dlink);
        range[l] = dlink;
        if (Debug.control) {
          DMsg.info(true,
            "limit[" + l + "]: <" + link.typeID
            + ", 0x" + Long.toHexString(link.instID)
            + ", " + link.attrID + ">"
          );
        }
      }
    }

    if (Debug.control && entry.format != null) {
      DMsg.info(true, "format: \"" + entry.format + "\"");
    }

    // Returned to the constructor, which registers each link with addDLink.
    return v2link;
  }

  //----------------------------------------------------------------
  /** creates sender DStringButton object; override for sub-class.
   */
  protected DStringButton getSenderButton() {
    // Override point: a subclass may return a subclass of DStringButton for the send button.
    return new DStringButton();
  }
  //----------------------------------------------------------------
  /** creates closer DStringButton object; override for sub-class.
   */
  protected DStringButton getCloserButton() {
    // Override point for the close button, as for the send button.
    return new DStringButton();
  }
  /*------------------------------------------------*\
   * layoutComponents()
   *------------------------------------------------*/
  public void layoutComponents() {
    //-------- layout: labels
    int b = 0;
    // Java evaluates the arguments left to right, so b becomes 3 and the three header labels are
    // passed in order.
    layoutLabels(
      buttons[b++], buttons[b++], buttons[b++]
    );
    //-------- layout: inhibitor
    if (inhibitor != null) {
      // The inhibitor is placed relative to entname, which layoutLabels has just positioned.
      layoutInhibitor();
      inhibitor.updateBounds(transform);
    }
    //-------- layout: range
    if (entry.range != null) {
      if (entry.range.label != null) {
        // These layout hooks do nothing here; the label and display keep the row positions
        // layoutLabels gave them unless a subclass overrides the hook.
        layoutRangeUI(buttons[b++], buttons[b++]);
      }
    }
    //-------- layout: step
    if (entry.step != null) {
      if (entry.step.label != null) {
        layoutStepUI(buttons[b++], buttons[b++]);
      }
    }
    //-------- layout: input
    if (entry.input != null) {
      if (entry.choices == null) {
        layoutInputUI(buttons[b++], buttons[b++]);
      }
    }
    //-------- layout: output
    if (modifier != null) {
      // The modifier is placed under the output label.
      layoutModifier(buttons[b]);
      modifier.updateBounds(transform);
    }
    //-------- layout: bounds of all buttons
    for (int i=0; i<buttons.length; i++) {
      buttons[i].updateBounds(transform);
    }
    //-------- layout: sender & closer
    layoutSenderAndCloser(sender, closer);
    sender.updateBounds(transform);
    closer.updateBounds(transform);
    //-------- layout: pagers
    layoutPagers(prev, next);
    prev.updateBounds(transform);
    next.updateBounds(transform);
  }

  protected void layoutLabels(
    DStringButton equipTypeLabel,
    DStringButton equipNameLabel,
    DStringButton entryNameLabel
  ) {
    // Stacks every button in rows; rows from index 3 on are pushed down by base to leave room for
    // the inhibitor. Sender and closer get a row here too, but layoutSenderAndCloser moves them to
    // the bottom.
    final int mx = getMarginSize();
    final int wd = getButtonWidth();
    final int ht = getButtonHeight();
    final int dy = getButtonSep();
    // Example with the defaults: base = 54 + 5*2 = 64.
    int base = getInhibitorHeight() + 5*dy;

    DStringButton button;
    for (int i=0; i<buttons.length; i++) {
      int y = (ht + dy)*i;
      button = buttons[i];
      button.setX(mx);
      // Example: button 3 lands at y = 28*3 + 64 = 148, while the header labels 0, 1 and 2 sit at
      // 0, 28 and 56.
      button.setY(y + ((i < 3) ? 0: base));
      button.setWidth(wd);
      button.setHeight(ht);
    }
    //-------- entry name
    int pw = getPagerWidth();
    int dx = getPagerDx();
    // Width left for the entry name between the two pagers: 190 - (8 - 3)*2 = 180.
    int tw = wd - (pw + dx)*2;
    int fontSize = 12;
    int mw = getInsetWidth();
    Font font = getFixedPitchFont(fontSize);
    if (entry.name != null) {
      // shrink the margin, or the font if that is not enough
      FontMetrics metric = getFontMetrics(font);
      // Example with the 12-point font: rw = 180 - 2*16 = 148. A 160-pixel name gives dw = 12,
      // which fits in the margins, so mw becomes 16 - 6 = 10.
      int sw = metric.stringWidth(entry.name);
      int rw = tw - mw*2;
      int dw = sw - rw;
      if (dw > 0) {
        if (dw <= mw*2) {
          mw -= dw/2;
        } else {
          // Example: a 20-character name 200 pixels wide gives 12 - ceil(20/20) = 11, so the
          // 11-point font is chosen and the margin recentres the text in the 180 pixels.
          int reducedSize = font.getSize()
            - (int)Math.ceil(((float)(sw-tw))/entry.name.length())
          ;
          font = getFixedPitchFont(reducedSize);
          metric = getFontMetrics(font);
          mw =  (tw - metric.stringWidth(entry.name))/2;
        }
      }
      if (Debug.control) {
        DMsg.info(true,
          "entname: \"" + entry.name + "\", font size: " + font.getSize()
        );
      }
    }
    // The entry name sits between the pagers and is narrower than the other rows.
    entryNameLabel.setX(mx + pw + dx);
    entryNameLabel.setWidth(tw);
    entryNameLabel.setFont(font);
    entryNameLabel.setMarginWidth(mw);
  }

  protected void layoutInhibitor() {
    final int iw = getInhibitorWidth();

    // Centres the inhibitor in the button column: 0 + (190 - 150)/2 = 20.
    inhibitor.setX(
      getMarginSize() + (getButtonWidth() - iw)/2
    );
    // Below the entry name plus three separators: with entname at 56 this gives 56 + 26 + 6 = 88.
    inhibitor.setY(
      entname.getY() + getButtonHeight() + getButtonSep()*3
    );
    inhibitor.setWidth(iw);
    inhibitor.setHeight(getInhibitorHeight());
  }

  protected void layoutRangeUI(
    DStringButton rangeLabel,
    DStringButton rangeDisplay
  ) {}

  protected void layoutStepUI(
    DStringButton stepLabel,
    DStringButton stepDisplay
  ) {}

  protected void layoutInputUI(
    DStringButton inputLabel,
    DStringButton display
  ) {}

  protected void layoutModifier(DStringButton outputLabel) {
    final int ht = getButtonHeight();

    modifier.setX(getMarginSize());
    // buttons[length - 3] is the last slot before sender and closer, the output label when there
    // is output, so the modifier takes the row after it.
    modifier.setY(
      buttons[buttons.length-3].getY() + ht + getButtonSep()
    );
    modifier.setWidth(getButtonWidth());
    modifier.setHeight(ht);
  }

  protected void layoutSenderAndCloser(
    DStringButton sender, DStringButton closer
  ) {
    final int hh = getHeight();
    final int dy = getButtonSep();

    // Example for a 400-pixel sheet: closer at 400 - 26 - 8 = 366, sender above it at 366 - 26 - 2
    // = 338.
    closer.setY(hh - closer.getHeight() - dy*4);
    closer.updateBounds(transform);

    sender.setY(closer.getY() - sender.getHeight() - dy);
    sender.updateBounds(transform);
  }

  protected void layoutPagers(DStringButton first, DStringButton last) {
    final int mx = getMarginSize();
    final int y = entname.getY();
    final int ht = getButtonHeight();

    int vw = getPagerWidth();
    int dx = getPagerDx();

    // With the defaults the first arrow is at x = -3 and the last at 190 - 5 = 185, both 8 wide on
    // the entry name's row.
    first.setX(mx + dx);
    first.setY(y);
    first.setWidth(vw);
    first.setHeight(ht);

    last.setX(mx + getButtonWidth() - (vw + dx));
    last.setY(y);
    last.setWidth(vw);
    last.setHeight(ht);
  }

  @Override
  public void setWidth(int width) {
    // The sheet size is set first, because doSetWidth and doSetHeight read it to place the
    // children.
    super_setWidth(width);
    doSetWidth(width);
  }

  @Override
  public void setHeight(int height) {
    super_setHeight(height);
    doSetHeight(height);
  }

  /**
   * Let subclasses reach DSheet's setWidth and setHeight without the child relayout in doSetWidth
   * and doSetHeight.
   */
  protected void super_setWidth(int width) {
    super.setWidth(width);
  }

  protected void super_setHeight(int height) {
    super.setHeight(height);
  }

  protected void doSetWidth(int width) {
    DComponent[] kids = getKids();
    // Centres every child except the pagers horizontally. Example: at width 250 a 190-wide button
    // goes to x = 30 and the 180-wide entry name to 35.
    for (int i=0; i<kids.length; i++) {
      DComponent kid = kids[i];
      if (kid != prev && kid != next) {
        kid.setX((width - kid.getWidth())/2);
        kid.updateBounds(transform);
      }
    }
    final int wd = getButtonWidth();
    final int vw = getPagerWidth();
    final int dx = getPagerDx();

    if (prev != null) {
      // Example at width 250: prev at (250 - 190)/2 - 3 - 1 = 26 and next at (250 + 190)/2 - 5 - 1
      // = 214.
      prev.setX((width - wd)/2 + dx - 1);
      prev.updateBounds(transform);
    }
    if (entname != null) {
      // The entry name is shifted one pixel left; it was centred in the loop above.
      entname.setX(entname.getX() - 1);
    }
    if (next != null) {
      next.setX((width + wd)/2 - (vw + dx) - 1);
      next.updateBounds(transform);
    }
  }

  protected void doSetHeight(int height) {
    // Sender and closer stay null until init assigns them, so an earlier height change skips the
    // relayout.
    if (closer != null && sender != null) {
      layoutSenderAndCloser(sender, closer);
    }
  }

  /*------------------------------------------------*\
   * inhibitionUpdated()
   *------------------------------------------------*/
  public void inhibitionUpdated(Object value) {
    if (Debug.control) {
      DMsg.info(true, "inhibition updated: " + value);
    }
    // srvUpdated brackets the programmatic selection, so Inhibitor.itemStateChanged does not treat
    // a server-driven change as a pending user edit.
    inhibitor.setSrvUpdated(true);
    inhibitor.setInhibited(booleanValue(value));
    inhibitor.setSrvUpdated(false);
  }

  /*------------------------------------------------*\
   * inputUpdated()
   *------------------------------------------------*/
  public void inputUpdated(Object value) {
    if (Debug.control) {
      DMsg.info(true, "input updated: " + value);
    }

    // display is set only when the entry has input without choices; otherwise input updates are
    // not shown.
    if (display == null) return;

    if (value == null) {
      display.setValue(NULL_STRING);
    } else {
      if (entry.choices == null) {
        // Text values go through the entry format when there is one; sprintf gets the value as its
        // single string argument.
        display.setValue((entry.format != null) ?
          Stdio.sprintf(entry.format, new String[] { value.toString() }) :
          value.toString()
        );
      } else {
        // The value becomes a choice index: numbers by intValue, Boolean true as 1 and false as 0,
        // anything else parsed from its text (a non-numeric string throws NumberFormatException).
        // An index outside entry.choices shows OUT_OF_CHOICES_STRING.
        int idx = value instanceof Number
          ? ((Number)value).intValue()
          : value instanceof Boolean
          ? ((Boolean)value).booleanValue() ? 1 : 0
          : Integer.parseInt(value.toString())
        ;
        display.setValue(
          (0 <= idx && idx < entry.choices.length) ?
          entry.choices[idx] : OUT_OF_CHOICES_STRING
        );
      }
    }

    // Repaints only what notifyDamage has marked since the last redraw.
    redrawDamagedRegion();
  }

  /*------------------------------------------------*\
   * outputUpdated()
   *------------------------------------------------*/
  public void outputUpdated(Object value) {
    // Called by the modifiers after a user change. The modifier is refreshed first, because
    // sender_updateStatus reads its editing state and modified value.
    modifier.updateStatus();
    sender_updateStatus();

    redrawDamagedRegion();
  }

  /*------------------------------------------------*\
   * interlockUpdated()
   *------------------------------------------------*/
  public void interlockUpdated(Object value) {
    if (Debug.control) {
      DMsg.info(true, "interlock updated: " + value);
    }
    // With separate interlocks on, the value is split into bit flags (see booleanValues);
    // otherwise the whole value becomes one boolean, where a null or unknown value counts as
    // interlocked.
    if (DortavanEnv.isEnableSeparateInterlock()) {
      setInterlocked(booleanValues(value));
    } else {
      setInterlocked(booleanValue(value));
    }
  }

  /*------------------------------------------------*\
   * setInterlocked()
   *------------------------------------------------*/
  public void setInterlocked(boolean b) {
    interlocked = b;

    // The modifier goes before the sender, because updateStatus may clear the modifier's value,
    // and the sender's lock depends on it.
    this.modifier.updateStatus();

    sender_updateStatus();

    redrawDamagedRegion();
  }

  public void setInterlocked(boolean[] sep_ilk_flags) {
    // Copies as many flags as the caller gives; booleanValues always supplies 64, which fills
    // sep_interlocked.
    for (int i=0; i<sep_ilk_flags.length; i++) {
      sep_interlocked[i] = sep_ilk_flags[i];
    }

    this.modifier.updateStatus();
    sender_updateStatus();
    redrawDamagedRegion();
  }

  public boolean isGlobalInterlocked() {
    // Bit 0 of the separate flags acts as a global interlock, just like the single flag.
    return interlocked || sep_interlocked[0];
  }

  protected boolean isSeparateInterlocked(int nchoices) {
    // Checks the flags of choices 0..nchoices-1, stored at slots 1..nchoices. Example: nchoices 3
    // checks slots 1, 2 and 3; AOModifier passes 1 and so checks slot 1 alone.
    boolean ilked = false;
    for (int i=0; i<nchoices; i++) {
      if (sep_interlocked[i+1]) {
        ilked = true;
        break;
      }
    }
    return ilked;
  }

  public boolean isSeparateInterlockedAt(int idx) {
    return sep_interlocked[idx+1];
  }

  /*------------------------------------------------*\
   * rangeUpdated()
   *------------------------------------------------*/
  public void rangeUpdated(Object unused) {
    // Both limits must be known: null or either DUndefLink marker on one side leaves the display
    // and the current value alone. The callback argument is ignored; the limits are read from the
    // links.
    Object lo = range[0].getValue();
    Object hi = range[1].getValue();
    if (lo == null
      || lo == DUndefLink.unconnected || lo == DUndefLink.unreliable
    ) return;
    if (hi == null
      || hi == DUndefLink.unconnected || hi == DUndefLink.unreliable
    ) return;

    if (Debug.control) {
      DMsg.info(true,
        "range updated: from " + lo.toString() + " to " + hi.toString()
      );
    }
    if (entry.range.label != null) {
      // The range format gets the low and high limits as two string arguments.
      if (entry.range.format != null) {
        rangeDisp.setValue(
          Stdio.sprintf(
            entry.range.format, new String[] { lo.toString(), hi.toString() }
          )
        );
      } else {
        System.err.println("no format for range specified.");
      }
    }
    if (entry.output != null) {
      // A pending output value that falls outside the new limits is reported to the viewer's
      // listener and then discarded, so an out-of-range value cannot be sent.
      Object modvalue = modifier.getModifiedValue();
      if (modvalue == null) return;

      if (compareWithLimits(modvalue) == 0) return;

      Viewer viewer = getViewer();
      if (viewer instanceof DControlViewer
        && ((DControlViewer)viewer).listener != null
      ) {
        ((DControlViewer)viewer).listener.rangeOver(
          modvalue, range[0].getValue(), range[1].getValue()
        );
      }
      this.modifier.setValue(null);
      this.modifier.updateStatus();
      sender_updateStatus();

      redrawDamagedRegion();
    }
  }

  /*------------------------------------------------*
   | AWT/Java component overrides
   *------------------------------------------------*/
  @Override
  public void addNotify() {
    // Runs under the AWT tree lock, as peer creation does. The sheet takes the DControlViewer's
    // preferred sheet size, or else the size of the viewer's parent, and the viewer is then
    // revalidated.
    synchronized(getTreeLock()) {
      super.addNotify();

      Viewer viewer = getViewer();
      Dimension pSize = (viewer instanceof DControlViewer) ?
        ((DControlViewer)viewer).getPreferredSheetSize() :
        ((Container)viewer).getParent().getSize()
      ;
      setWidth(pSize.width);
      setHeight(pSize.height);
      updateBounds(transform);
      
      ((Container)viewer).invalidate();
      ((Container)viewer).validate();
    }
  }

  @Override
  public void removeNotify() {
    synchronized(getTreeLock()) {
      super.removeNotify();
      // Deselecting the text modifier takes the shared text field out of the container, so it does
      // not stay behind when the sheet goes.
      if (modifier instanceof AOModifier) {
        ((AOModifier)modifier).setSelected(false);
      }
    }
  }

  /*------------------------------------------------*\
   * getFixedPitchFont()
   *------------------------------------------------*/
  protected Font getFixedPitchFont(int size) {
    // Returns the largest font whose size is not above the request, or the smallest font when all
    // are larger. Example: 15 gives the 12-point font, 3 gives the 6-point one.
    Font[] fonts = getFixedPitchFonts();
    int i=fonts.length-1;
    for (; i>=0; i--) {
      Font f = fonts[i];
      if (size >= f.getSize()) return f;
    }
    return fonts[0];
  }

  /*------------------------------------------------*\
   * geometry manager
   *------------------------------------------------*/
  protected void doSetInhibitorX(int x) {
    // Geometry hooks called by the Inhibitor's setX/setY/setWidth/setHeight overrides. They call
    // the box's super_ setters so that the overrides do not run again, then spread the change to
    // the toggle items.
    DComponent[] kids = inhibitor.getKids();

    inhibitor.super_setX(x);

    if (kids == null) return;

    DToggleButton item;
    for (int i=0; i<kids.length; i++) {
      item = (DToggleButton)kids[i];
      item.setX(x);
      item.updateBounds(transform);
    }
  }

  protected void doSetInhibitorY(int y) {
    DComponent[] kids = inhibitor.getKids();

    inhibitor.super_setY(y);

    if (kids == null) return;

    DToggleButton item;
    int ht = getButtonHeight();
    int dy = getButtonSep();
    for (int i=0; i<kids.length; i++) {
      item = (DToggleButton)kids[i];
      // Stacks the items one row apart: with y = 88, item 0 is at 88 and item 1 at 116.
      item.setY(y + i*(ht + dy));
      item.updateBounds(transform);
    }
  }

  protected void doSetInhibitorWidth(int width) {
    DComponent[] kids = inhibitor.getKids();

    inhibitor.super_setWidth(width);

    if (kids == null) return;

    DToggleButton item;
    for (int i=0; i<kids.length; i++) {
      item = (DToggleButton)kids[i];
      item.setWidth(width);
      item.updateBounds(transform);
    }
  }

  protected void doSetInhibitorHeight(int height) {
    DComponent[] kids = inhibitor.getKids();

    if (kids != null) {
      int ht = getButtonHeight();
      int dy = getButtonSep();
      // The box is at least as tall as its items: 2*(26 + 2) - 2 = 54 for two items, however small
      // the requested height. Each item keeps the standard row height.
      inhibitor.super_setHeight(
        Math.max(height, kids.length*(ht + dy) - dy)
      );

      DToggleButton item;
      for (int i=0; i<kids.length; i++) {
        item = (DToggleButton)kids[i];
        item.setHeight(ht);
        item.updateBounds(transform);
      }
    } else {
      inhibitor.super_setHeight(height);
    }
  }

  protected void doSetModifierX(int x) {
    // Only the choice modifier has items to arrange; AOModifier returns null from getKids, and
    // these hooks return early for it.
    if (modifier instanceof DOModifier == false) return;

    DComponent[] kids = ((DOModifier)modifier).getKids();

    if (kids == null) return;

    DToggleButton item;
    for (int i=0; i<kids.length; i++) {
      item = (DToggleButton)kids[i];
      item.setX(x);
      item.updateBounds(transform);
    }
  }

  protected void doSetModifierY(int y) {
    if (modifier instanceof DOModifier == false) return;

    DComponent[] kids = ((DOModifier)modifier).getKids();

    if (kids == null) return;

    DToggleButton item;
    int ht = getButtonHeight();
    int dy = getButtonSep();
    for (int i=0; i<kids.length; i++) {
      item = (DToggleButton)kids[i];
      item.setY(y + i*(ht + dy));
      item.updateBounds(transform);
    }
  }

  protected void doSetModifierWidth(int width) {
    if (modifier instanceof DOModifier == false) return;
    DComponent[] kids = ((DOModifier)modifier).getKids();

    if (kids == null) return;

    DToggleButton item;
    for (int i=0; i<kids.length; i++) {
      item = (DToggleButton)kids[i];
      item.setWidth(width);
      item.updateBounds(transform);
    }
  }

  protected void doSetModifierHeight(int height) {
    if (modifier instanceof DOModifier == false) return;

    // Unlike the other modifier hooks, nothing is done when the box has no items; the height set
    // by DOModifier.setHeight stands.
    DComponent[] kids = modifier.getKids();

    if (kids != null) {
      int ht = getButtonHeight();
      int dy = getButtonSep();
      modifier.super_setHeight(
        Math.max(height, kids.length*(ht + dy) - dy)
      );

      DToggleButton item;
      for (int i=0; i<kids.length; i++) {
        item = (DToggleButton)kids[i];
        item.setHeight(ht);
        item.updateBounds(transform);
      }
    }
  }

  /*------------------------------------------------*\
   * size parameters
   *------------------------------------------------*/
  protected int getMarginSize() {
    // Size, colour and font parameters are read only through these getters, which are the override
    // points for subclasses.
    return MARGIN_SIZE;
  }
  protected int getButtonWidth() {
    return BUTTON_WD;
  }
  protected int getButtonHeight() {
    return BUTTON_HT;
  }
  protected int getButtonSep() {
    return BUTTON_SEP;
  }
  protected int getInsetWidth() {
    return INSET_WD;
  }
  protected int getPagerWidth() {
    return PAGER_WD;
  }
  protected int getPagerDx() {
    return PAGER_DX;
  }
  protected int getInhibitorWidth() {
    return INHIBITOR_WD;
  }
  protected int getInhibitorHeight() {
    return INHIBITOR_HT;
  }

  /*------------------------------------------------*\
   * color parameters
   *------------------------------------------------*/
  protected Color getFGColor() {
    return FG_COLOR;
  }
  protected Color getBGColor() {
    return BG_COLOR;
  }
  protected Color getTableFGColor() {
    return TABLE_FG_COLOR;
  }
  protected Color getTableBGColor() {
    return TABLE_BG_COLOR;
  }
  protected Color getEquipTypeFGColor() {
    return EQUIP_TYPE_FG_COLOR;
  }
  protected Color getEquipTypeBGColor() {
    return EQUIP_TYPE_BG_COLOR;
  }
  protected DAlignment getEquipTypeAlignment() {
    return EQUIP_TYPE_ALIGNMENT;
  }
  protected Color getEquipNameFGColor() {
    return EQUIP_NAME_FG_COLOR;
  }
  protected Color getEquipNameBGColor() {
    return EQUIP_NAME_BG_COLOR;
  }
  protected DAlignment getEquipNameAlignment() {
    return EQUIP_NAME_ALIGNMENT;
  }
  protected Color getEntryNameFGColor() {
    return ENTRY_NAME_FG_COLOR;
  }
  protected Color getEntryNameBGColor() {
    return ENTRY_NAME_BG_COLOR;
  }
  protected DAlignment getEntryNameAlignment() {
    return ENTRY_NAME_ALIGNMENT;
  }
  protected Color getPagerFGColor() {
    return PAGER_FG_COLOR;
  }
  protected Color getPagerBGColor() {
    return PAGER_BG_COLOR;
  }
  protected Color getInhibitorFGColor() {
    return INHIBITOR_FG_COLOR;
  }
  protected Color getInhibitorBGColor() {
    return INHIBITOR_BG_COLOR;
  }
  protected DAlignment getInhibitorAlignment() {
    return INHIBITOR_ALIGNMENT;
  }
  protected Color getLabelFGColor() {
    return LABEL_FG_COLOR;
  }
  protected Color getLabelBGColor() {
    return LABEL_BG_COLOR;
  }
  protected DAlignment getLabelAlignment() {
    return LABEL_ALIGNMENT;
  }
  protected Color getFieldFGColor() {
    return FIELD_FG_COLOR;
  }
  protected Color getFieldBGColor() {
    return FIELD_BG_COLOR;
  }
  protected DAlignment getFieldAlignment() {
    return FIELD_ALIGNMENT;
  }
  protected Color getSenderFGColor() {
    return SENDER_FG_COLOR;
  }
  protected Color getSenderBGColor() {
    return SENDER_BG_COLOR;
  }
  protected DAlignment getSenderAlignment() {
    return SENDER_ALIGNMENT;
  }
  protected Color getCloserFGColor() {
    return CLOSER_FG_COLOR;
  }
  protected Color getCloserBGColor() {
    return CLOSER_BG_COLOR;
  }
  protected DAlignment getCloserAlignment() {
    return CLOSER_ALIGNMENT;
  }
  protected DAlignment getAOModifierAlignment() {
    return AOMODIFIER_ALIGNMENT;
  }
  protected DAlignment getDOModifierAlignment() {
    return DOMODIFIER_ALIGNMENT;
  }
  protected Color getDimmedFGColor() {
    return DIMMED_FG_COLOR;
  }
  protected Color getDimmedBGColor() {
    return DIMMED_BG_COLOR;
  }

  protected Color getInhibitedColor() {
    return INHIBITED_COLOR;
  }

  protected Color getInterlockColor() {
    return INTERLOCK_COLOR;
  }

  /**
   * Each font getter returns the constant one size up from its own name: large gives 16, normal 14
   * and small 12 points.
   */
  protected Font getLargeFont() {
    return HUGE_FONT;
  }
  protected Font getNormalFont() {
    return LARGE_FONT;
  }
  protected Font getSmallFont() {
    return NORMAL_FONT;
  }
  protected Font[] getFixedPitchFonts() {
    return COURIER_FONTS;
  }

  /**
   * Factories for the toggle items of the Inhibitor and the DOModifier; a subclass may return its
   * own toggle button type.
   */
  protected DToggleButton getInhibitorItem() {
    return new DToggleButton();
  }
  protected DToggleButton getDOModifierItem() {
    return new DToggleButton();
  }

  protected int compareWithLimits(Object value) {
    // Returns 0 (within limits) when there is no range, the entry is a String, or either the value
    // or a limit is not a Number; null counts as not a Number. Only integer and floating types are
    // compared.
    if (range == null || entry.type == String.class) return 0;

    if (value instanceof Number == false) return 0;

    Object lo = range[0].getValue();
    Object hi = range[1].getValue();

    if (lo instanceof Number == false) return 0;
    if (hi instanceof Number == false) return 0;

    final Number nlo = (Number)lo;
    final Number nhi = (Number)hi;
    
    if (entry.type == Byte.class
      || entry.type == Character.class
      || entry.type == Short.class
      || entry.type == Integer.class
      || entry.type == Long.class
    ) {
      long i  = ((Number)value).longValue();
      long lv = nlo.longValue();
      long hv = nhi.longValue();
      // -1 or 1 mean the value is outside the range but could still get into it by typing more
      // digits; -2 or 2 mean it cannot. Example with limits 10..100: 5 gives -1, 150 gives 2 and
      // -3 gives -2.
      if (i >= 0) {
        if (lv >= 0 && i < lv) return -1;
        return (hv < 0 || i > hv) ? 2: 0;
      } else {
        // Negative values: with limits -50..-10, -5 gives 1 and -60 gives -2; with a non-negative
        // low limit every negative value gives -2.
        if (lv >= 0 || i < lv) return -2;
        return (hv < 0 && i > hv) ? 1: 0;
      }
    }
    // The floating types use the same rules on doubles; any other type gives 0.
    if (entry.type == java.lang.Float.class || entry.type == java.lang.Double.class) {
      double  d = ((Number)value).doubleValue();
      double lv = nlo.doubleValue();
      double hv = nhi.doubleValue();
      if (d >= 0) {
        if (lv >= 0 && d < lv) return -1;
        return (hv < 0 || d > hv) ? 2: 0;
      } else {
        if (lv >= 0 || d < lv) return -2;
        return (hv < 0 && d > hv) ? 1: 0;
      }
    }
    return 0;
  }

  /*------------------------------------------------*\
   * sender_method()
   *------------------------------------------------*/
  protected void sender_lock() {
    // Locks only once and dims the label, so repeated calls do not stack locks.
    if (sender.isLocked()) return;

    sender.setForeground(getDimmedFGColor());
    sender.notifyDamage();
    sender.lock();
  }

  protected void sender_unlock() {
    // Repeats unlock until isLocked is false, undoing any number of earlier lock calls.
    while (sender.isLocked()) {
      sender.unlock();
    }
    sender.setForeground(getSenderFGColor());
    sender.notifyDamage();
  }

  protected void sender_setStatus(int status) {
    final boolean changed = status != sender.getStatus();

    sender.setStatus(status);

    // With status sensitivity off, or an unchanged status, the status is only stored.
    if (sensitive == false || changed == false) return;

    // Statuses 0 and 3 unlock, then sender_updateStatus decides again whether anything can be
    // sent; 1 and 2 lock. Other values leave the lock alone.
    switch (status) {
    case 0:
    case 3:
      sender_unlock();
      sender_updateStatus();
      break;
    case 1:
    case 2:
      sender_lock();
      break;
    default:
      ;
    }
  }

  protected void sender_updateStatus() {
    // This local is the server's inhibition value; this.inhibited is the user's choice in the
    // Inhibitor.
    boolean inhibited = (entry.inhibition != null)
      && booleanValue(inhibitor.in.getValue())
    ;
    // Unlocks only when the modifier is not being edited, the two inhibition states are not both
    // true, and something is pending: an inhibition set on either side or a non-null modified
    // value; valueSent must also be false. Example: server not inhibited, user not inhibited,
    // value 42 typed and not sent, so the sender unlocks.
    if (!modifier.isEditing() && (!inhibited || !this.inhibited)
      && (inhibited || this.inhibited || modifier.getModifiedValue() != null)
    ) {
      if (!valueSent) {
        sender_unlock();
        return;
      }
    }
    sender_lock();
  }

  /*------------------------------------------------*\
   * setPageable(boolean b)
   *------------------------------------------------*/
  protected void setPageable(boolean b) {
    pageable = b;
    // unlock might leave the arrow still locked, so the colour is restored only after checking;
    // disabling locks just once and dims.
    if (b) {
      final Color fgcolor = getPagerFGColor();
      prev.unlock();
      if (!prev.isLocked()) {
        prev.setForeground(fgcolor);
        prev.notifyDamage();
      }
      next.unlock();
      if (!next.isLocked()) {
        next.setForeground(fgcolor);
        next.notifyDamage();
      }
    } else {
      final Color fgcolor = getDimmedFGColor();
      if (!prev.isLocked()) {
        prev.lock();
        prev.setForeground(fgcolor);
        prev.notifyDamage();
      }
      if (!next.isLocked()) {
        next.lock();
        next.setForeground(fgcolor);
        next.notifyDamage();
      }
    }
  }

  /*------------------------------------------------*\
   * syncBGColor()
   *------------------------------------------------*/
  protected void syncBGColor(DComponent comp, Color c) {
    // All background-like colours are set to the same value so the component looks the same
    // pressed, touched, on or off.
    comp.setBackground(c);
    comp.setBorderColor(c);
    if (comp instanceof DStringButton) {
      ((DStringButton)comp).setTouchBackground(c);
    }
    if (comp instanceof DToggleButton) {
      DToggleButton b = (DToggleButton)comp;
      b.setTrueColor(c);
      b.setFalseColor(c);
    }
    comp.setFillColor(c);
  }

  protected boolean booleanValue(Object value) {
    // Reads a link value as a flag: a DUndefLink marker is true, Boolean as is, a number is true
    // when nonzero, a string is true only for "true" ignoring case, and anything else, null
    // included, is true.
    return value instanceof DUndefLink
      ? true
      : value instanceof Boolean     ? ((Boolean  )value).booleanValue()
      : value instanceof Number      ? ((Number   )value).intValue() != 0
      : value instanceof String      ? new Boolean(((String) value)).booleanValue()
      : true
    ;
  }

  protected boolean[] booleanValues(Object value) {
    long l = 0;
    int  b = 0;
    // Splits an integer into bit flags, one per bit of the type's width. Example: Short 6 sets
    // flags 1 and 2.
    if (value instanceof Byte) {
      l = ((Byte)value).longValue();
      b = 8;
    } else if (value instanceof Short) {
      l = ((Short)value).longValue();
      b = 16;
    } else if (value instanceof Integer) {
      l = ((Integer)value).longValue();
      b = 32;
    } else if (value instanceof Long) {
      l = ((Long)value);
      b = 64;
    } else if (value instanceof java.lang.Float) {
      // Floating values give their raw IEEE bit pattern, not their numeric value.
      l = java.lang.Float.floatToIntBits((java.lang.Float)value);
      b = 32;
    } else if (value instanceof java.lang.Double) {
      l = java.lang.Double.doubleToLongBits((java.lang.Double)value);
      b = 64;
    }

    // Always 64 flags; bits beyond the type's width, and every bit for any other type such as
    // Boolean or null, stay false.
    boolean[] m = new boolean[64];
    long k = 1L;
    for (int i=0; i<b; i++, k<<=1) {
      m[i] = (l&k) != 0;
    }
    return m;
  }

  /*------------------------------------------------*\
   * isAsciiDigit()
   *------------------------------------------------*/
  protected boolean isAsciiDigit(char ch) {
    // Accepts only the ASCII digits, unlike Character.isDigit, which also accepts digits of other
    // scripts.
    return ch == '0' || ch == '1' || ch == '2' || ch == '3' || ch == '4'
      || ch == '5' || ch == '6' || ch == '7' || ch == '8' || ch == '9'
    ;
  }

  /*------------------------------------------------*\
   * inner class Inhibitor
   *------------------------------------------------*/
  public
  class Inhibitor extends CtrlToggleBox {
    /**
     * Link to the server's inhibition state. Controller registers it, and the inhibitor, the
     * modifiers and SenderAction read its value.
     */
    final DModelLink in;

    /**
     * True while inhibitionUpdated is applying a server value, so itemStateChanged leaves
     * valueSent alone.
     */
    boolean srvUpdated = false;

    /**
     * Builds a two-item toggle box: item 0 selects inhibition on, item 1 off. Each item shows its
     * label in both states, so only the colours mark the selection.
     */
    protected Inhibitor(ControllerModel.Link link) {
      super();
      in = new DModelLink();

      final int ht = getButtonHeight();
      final Color fgColor = getInhibitorFGColor();
      final Color bgcolor = getInhibitorBGColor();

      final Color dimmedFGColor = getDimmedFGColor();
      final DAlignment alignment = getInhibitorAlignment();

      int borderWidth = 4;
      DBorderStyle borderStyle = DBorderStyle.RAISED;
      int marginWidth  = 16;
      int marginHeight = 0;
      DColor fillBackground = DColor.parseInt(0);
      DFillStyle fillStyle = DFillStyle.parseInt(0);
      Font font = getNormalFont();

      DToggleButton item;
      DComponent[] kids = new DComponent[2];
      for (int i=0; i<kids.length; i++) {
        kids[i] = item = getInhibitorItem();
        item.setBorderWidth(borderWidth);
        item.setBorderStyle(borderStyle);
        syncBGColor(item, bgcolor);
        item.setForeground(dimmedFGColor);
        item.setTouchForground(fgColor);
        item.setStatusSensitive(sensitive);
        item.setFillStyle(fillStyle);
        item.setFillBackground(fillBackground);
        item.setFont(font);
        item.setAlignment(alignment);
        item.setMarginWidth(marginWidth);
        item.setMarginHeight(marginHeight);
        item.setOrientation(DOrientation.LEFT);
      }
      item =  (DToggleButton)kids[0];
      item.setTrueString(entry.inhibition.labels[0]);
      item.setFalseString(entry.inhibition.labels[0]);
      item =  (DToggleButton)kids[1];
      item.setTrueString(entry.inhibition.labels[1]);
      item.setFalseString(entry.inhibition.labels[1]);

      // Both items get equal width and height; the stacking itself is done by the doSetInhibitor
      // hooks.
      setKids(kids);
      setSameWidth(1);
      setSameHeight(1);
      setSpacing(0);
      setSubSpacing(2);
      setMaximum(-1);
      setAllowNoSelect(0);

      // The link tag comes from entry.inhibition.input; SenderAction sends changes to
      // entry.inhibition.output instead.
      in.setDataTag(link.typeID, link.instID, link.attrID);

      if (Debug.control) {
        DMsg.info(true,
          "inhibition: <" + link.typeID
          + ", 0x" + Long.toHexString(link.instID)
          + ", " + link.attrID + ">"
        );
      }
    }
    protected void setSrvUpdated(boolean b) {
      srvUpdated = b;
    }
    /**
     * Mirrors the box's own lock onto every toggle item, locking each only once, then recolours
     * them.
     */
    protected void propagateLock() {
      DComponent[] kids = getKids();
      if (kids == null) return;

      if (isLocked()) {
        for (int i=0; i<kids.length; i++) {
          if (kids[i] instanceof DToggleButton) {
            DToggleButton item = (DToggleButton)kids[i];
            if (!item.isLocked()) {
              item.lock();
            }
          }
        }
      } else {
        for (int i=0; i<kids.length; i++) {
          if (kids[i] instanceof DToggleButton) {
            ((DToggleButton)kids[i]).unlock();
          }
        }
      }
      updateColors();
    }
    protected void updateColors() {
      DComponent[] kids = getKids();
      if (kids == null) return;

      final Color fgcolor = getInhibitorFGColor();
      // A selection differing from the server value that has not been sent is filled with
      // valueColor; in every other case, or with valueColor null, the selected item keeps the
      // normal background.
      final boolean inhib = booleanValue(in.getValue());
      final Color bgcolor = getInhibitorBGColor();
      final Color sumcolor = valueColor == null || inhib == inhibited ? bgcolor
        : (!valueSent ? valueColor: bgcolor)
      ;
      for (int i=0; i<kids.length; i++) {
        if (kids[i] instanceof DToggleButton) {
          DToggleButton itemBox = (DToggleButton)kids[i];
          syncBGColor(itemBox, bgcolor);
          itemBox.setTrueColor(sumcolor);
          itemBox.setForeground(fgcolor);
          itemBox.setTouchForground(fgcolor);

          itemBox.notifyDamage();
        }
      }
    }

    @Override
    public void setX(int x) {
      // Each geometry setter stores the value on the box first, then lets Controller spread it to
      // the items.
      super_setX(x);
      if (Controller.this != null) {
        Controller.this.doSetInhibitorX(x);
      }
    }
    @Override
    public void setY(int y) {
      super_setY(y);
      if (Controller.this != null) {
        Controller.this.doSetInhibitorY(y);
      }
    }
    @Override
    public void setWidth(int width) {
      super_setWidth(width);
      if (Controller.this != null) {
        Controller.this.doSetInhibitorWidth(width);
      }
    }
    @Override
    public void setHeight(int height) {
      super_setHeight(height);
      if (Controller.this != null) {
        Controller.this.doSetInhibitorHeight(height);
      }
    }

    public void super_setX(int x) {
      super.setX(x);
    }
    public void super_setY(int y) {
      super.setY(y);
    }
    public void super_setWidth(int width) {
      super.setWidth(width);
    }
    public void super_setHeight(int height) {
      super.setHeight(height);
    }
    //----------------------------------------------------------------
    // public
    //----------------------------------------------------------------
    @Override
    public boolean isLocked() {
      // lock is the lock count inherited from the superclass; any nonzero count counts as locked.
      return lock != 0;
    }
    @Override
    public void lock() {
      // Locks the box only if it is not locked already, but always propagates, so the items follow
      // the box.
      if (!isLocked()) {
        super.lock();
      }
      propagateLock();
    }
    @Override
    public void unlock() {
      super.unlock();
      propagateLock();
    }
    @Override
    public void setStatus(int status) {
      final boolean changed = status != getStatus();

      super.setStatus(status);

      // Only with status sensitivity on and a real change: 0 and 3 unlock the box, 1 and 2 lock
      // it.
      if (sensitive == false || changed == false) return;

      switch (status) {
      case 0:
      case 3:
        unlock();
        break;
      case 1:
      case 2:
        lock();
        break;
      default:
        ;
      }
    }
    public void updateStatus() {
      updateColors();
    }
    @Override
    public void addNotify() {
      super.addNotify();

      // Reapplies the box's own geometry and lock once it is attached, so the items take their
      // positions and lock state.
      this.setX(this.getX());
      this.setY(this.getY());
      this.setWidth(this.getWidth());
      this.setHeight(this.getHeight());
      this.propagateLock();
    }
    public void setInhibited(boolean b) {
      // true selects item 0 and false item 1. An already-selected item is first deselected with
      // the listener removed, so the following setSelected(true) is a real change that the box
      // sees.
      DToggleButton item = (DToggleButton)getKids()[b ? 0: 1];
      if (item.isSelected()) {
        // to prevent itemStateChanged() from being called
        item.removeItemListener(this);
        item.setSelected(false);
        item.addItemListener(this);
      }
      item.setSelected(true);
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
      super.itemStateChanged(e);

      // A selected value of 0 means item 0, inhibition on, matching setInhibited; with no
      // selection the previous choice stays.
      Number value = (Number)getValue();
      if (value != null) {
        inhibited = value.intValue() == 0;
      }
      if (srvUpdated == false) {
        // A user change is pending exactly when it differs from the server's current value;
        // choosing the same value again counts as sent.
        valueSent = inhibited == booleanValue(in.getValue());
      }
      // Inhibitor and modifier are refreshed before the sender, whose lock depends on both.
      inhibitor.updateStatus();
      modifier.updateStatus();
      sender_updateStatus();

      redrawDamagedRegion();
    }
  }

  /*------------------------------------------------*\
   * inner class DOModifier
   *------------------------------------------------*/
  public
  class DOModifier extends CtrlToggleBox implements Modifier {
    /**
     * Builds one toggle item per entry in entry.choices, each showing its choice text in both
     * states, so choice i sits at index i.
     */
    protected DOModifier() {
      super();

      final int ht = getButtonHeight();

      final Color fgcolor = getTableFGColor();
      final Color bgcolor = getTableBGColor();

      final Color dimmedFGColor = getDimmedFGColor();
      final DAlignment alignment = getDOModifierAlignment();

      int borderWidth = 4;
      DBorderStyle borderStyle = DBorderStyle.RAISED;
      int marginWidth  = 16;
      int marginHeight = 0;
      DColor fillBackground = DColor.parseInt(0);
      DFillStyle fillStyle = DFillStyle.parseInt(0);
      Font font = getNormalFont();

      DToggleButton item;
      DComponent[] kids = new DComponent[entry.choices.length];
      for (int i=0; i<kids.length; i++) {
        kids[i] = item = getDOModifierItem();
        item.setBorderWidth(borderWidth);
        item.setBorderStyle(borderStyle);
        syncBGColor(item, bgcolor);
        item.setForeground(dimmedFGColor);
        item.setTouchForground(fgcolor);
        item.setStatusSensitive(sensitive);
        item.setFillStyle(fillStyle);
        item.setFillBackground(fillBackground);
        item.setFont(font);
        item.setAlignment(alignment);
        item.setMarginWidth(marginWidth);
        item.setMarginHeight(marginHeight);
        item.setOrientation(DOrientation.LEFT);
        item.setTrueString(entry.choices[i]);
        item.setFalseString(entry.choices[i]);
      }
      setKids(kids);
      setSameWidth(1);
      setSameHeight(1);
      setSpacing(0);
      setSubSpacing(2);
      setMaximum(-1);
      setAllowNoSelect(1);
    }

    @Override
    public void setX(int x) {
      super_setX(x);
      if (Controller.this != null) {
        Controller.this.doSetModifierX(x);
      }
    }
    @Override
    public void setY(int y) {
      super_setY(y);
      if (Controller.this != null) {
        Controller.this.doSetModifierY(y);
      }
    }
    @Override
    public void setWidth(int width) {
      super_setWidth(width);
      if (Controller.this != null) {
        Controller.this.doSetModifierWidth(width);
      }
    }
    @Override
    public void setHeight(int height) {
      super_setHeight(height);
      if (Controller.this != null) {
        Controller.this.doSetModifierHeight(height);
      }
    }

    public void super_setX(int x) {
      super.setX(x);
    }
    public void super_setY(int y) {
      super.setY(y);
    }
    public void super_setWidth(int width) {
      super.setWidth(width);
    }
    public void super_setHeight(int height) {
      super.setHeight(height);
    }

    //----------------------------------------------------------------
    // public
    //----------------------------------------------------------------
    @Override
    public boolean isLocked() {
      return lock != 0;
    }
    @Override
    public void lock() {
      if (!isLocked()) {
        super.lock();
      }
      propagateLock();
    }
    /**
     * Unlocks the box through the superclass, skipping propagateLock, and then locks only the
     * items whose separate interlock flag is set.
     */
    public void sep_lock() {
      super.unlock();
      propagateSeparateLock();
    }
    @Override
    public void unlock() {
      super.unlock();
      propagateLock();
    }
    /**
     * A choice is picked in one click, so the box never counts as being edited.
     */
    @Override
    public boolean isEditing() {
      return false;
    }
    @Override
    public void setValue(Object value) {
      // Marks the box for repaint after every value change, the null used to clear a selection
      // included.
      super.setValue(value);
      notifyDamage();
    }
    @Override
    public void setStatus(int status) {
      final boolean changed = status != getStatus();

      super.setStatus(status);

      if (sensitive == false || changed == false) return;

      switch (status) {
      case 0:
      case 3:
        unlock();
        break;
      case 1:
      case 2:
        lock();
        // Locking on a status change also clears the chosen value, so nothing stale is left to
        // send.
        setValue(null);
        break;
      default:
        ;
      }
    }
    public void updateStatus() {
      // The whole box is dimmed for a global interlock, a user-chosen inhibition, or a server
      // inhibition.
      final boolean dimmed = isGlobalInterlocked() || inhibited
        || (entry.inhibition != null)
          && booleanValue(inhibitor.in.getValue())
      ;
      if (!dimmed) {
        // With separate interlocks set, only those choices are locked; a current selection on an
        // interlocked choice is cleared.
        if (isSeparateInterlocked(getKids().length)) {
          sep_lock();
          Object value = getValue();
          if (value != null && value instanceof Number) {
            int val = ((Number)value).intValue();
            DComponent item = getKids()[val];
            if (item instanceof DToggleButton) {
              DToggleButton button = (DToggleButton)item;
              if (isSeparateInterlockedAt(val)) {
                if (button.isSelected()) {
                  setValue(null);
                }
              }
            }
          }
        } else {
          unlock();
          // After an unlock in emergency mode the fixed value is pending again, so the sender
          // becomes available.
          if (emergency) {
            valueSent = false;
          }
        }
      } else {
        lock();
        setValue(null);
      }
      updateColors();
    }
    public Object getModifiedValue() {
      // In emergency mode the fixed "#nnn" number is sent regardless of the selection; otherwise
      // the selected value goes through the output expression.
      if (emergency) return emergencyValue;

      return entry.output.expr.evaluate(
        new Object[] { getValue() }
      );
    }
    @Override
    public void addNotify() {
      super.addNotify();

      this.setX(this.getX());
      this.setY(this.getY());
      this.setWidth(this.getWidth());
      this.setHeight(this.getHeight());
      this.propagateLock();
    }
    @Override
    public void itemStateChanged(ItemEvent e) {
      super.itemStateChanged(e);

      Object value = getValue();

      // A new selection is pending; clearing the selection leaves nothing to send.
      valueSent = value == null;
      Controller.this.outputUpdated(value);
    }
    //----------------------------------------------------------------
    // protected
    //----------------------------------------------------------------
    protected void propagateLock() {
      DComponent[] kids = getKids();
      if (kids == null) return;

      if (isLocked()) {
        for (int i=0; i<kids.length; i++) {
          if (kids[i] instanceof DToggleButton) {
            DToggleButton item = (DToggleButton)kids[i];
            if (!item.isLocked()) {
              item.lock();
            }
          }
        }
      } else {
        for (int i=0; i<kids.length; i++) {
          if (kids[i] instanceof DToggleButton) {
            ((DToggleButton)kids[i]).unlock();
          }
        }
      }
      updateColors();
    }
    protected void propagateSeparateLock() {
      DComponent[] kids = getKids();
      if (kids == null) return;

      for (int i=0; i<kids.length; i++) {
        if (kids[i] instanceof DToggleButton) {
          DToggleButton item = (DToggleButton)kids[i];
          // Choice i uses flag i+1, since flag 0 is the global interlock.
          if (sep_interlocked[i+1]) {
            if (!item.isLocked()) {
              item.lock();
            }
          } else {
            item.unlock();
          }
        }
      }
      updateColors();
    }
    protected void updateColors() {
      if (Controller.this.sensitive
        && status == 1 && status == 2) return;

      DComponent[] kids = getKids();
      if (kids == null) return;

      // Item text colour: normal when unlocked; when locked, the interlock colour for a global
      // interlock, the inhibited colour for a server inhibition, otherwise dimmed.
      final Color fgcolor = !isLocked() ? getTableFGColor()
        : isGlobalInterlocked() ? getInterlockColor()
        : (entry.inhibition != null
          && booleanValue(inhibitor.in.getValue())) ? getInhibitedColor()
        : getDimmedFGColor();
      final Color bgcolor = getTableBGColor();
      // The selected item is filled with valueColor while a chosen value is unsent, as in the
      // Inhibitor.
      final Color trcolor = valueColor == null || getModifiedValue() == null
        || valueSent ? bgcolor : valueColor
      ;
      for (int i=0; i<kids.length; i++) {
        if (kids[i] instanceof DToggleButton) {
          DToggleButton itemBox = (DToggleButton)kids[i];
          syncBGColor(itemBox, bgcolor);
          itemBox.setTrueColor(trcolor);
          // A separately interlocked choice shows the interlock colour whatever the box state.
          itemBox.setForeground(sep_interlocked[i+1] ?
            getInterlockColor() : fgcolor
          );
          itemBox.setTouchForground(fgcolor);

          itemBox.notifyDamage();
        }
      }
    }
  }

  /*------------------------------------------------*\
   * inner class AOModifier
   *------------------------------------------------*/
  public
  class AOModifier extends DStringButton implements Modifier,
    FocusListener, KeyListener
  {
    /**
     * Constructor of entry.type taking one String; setValue and keyPressed use it to turn text
     * into a value of that type. It is null when the type has no such constructor.
     */
    protected final Constructor constructor;
    protected final String valForm; // for float/double
    protected final int fraction;   // for float/double
    protected final BigInteger numerator; // for float/double

    /**
     * The parsed, range-checked and step-rounded value; null when nothing valid has been entered.
     */
    protected Object value;
    /**
     * True while the shared TextField is open over this button. It starts true; doDeselect clears
     * it, and doSelect proceeds only while it is false.
     */
    protected boolean editing = true;
    /**
     * Remembers whether editing was open when a status change locked the field, so it can be
     * reopened afterwards.
     */
    protected boolean wasEditing = editing;

    //----------------------------------------------------------------
    // private interface to doSelected() method
    //----------------------------------------------------------------
    @Override
    public void doSelected(boolean selected) {
      if (selected) {
        doSelect();
      } else {
        doDeselect();
      }
    }
    public void doSelect() {
      // Selecting while locked does nothing. The static field is shared by every controller, so
      // its listeners are added here and removed in doDeselect to avoid stacking.
      if (editing || isLocked()) return;

      editing = true;
      sender_updateStatus();
      redrawDamagedRegion();

      field.addFocusListener(this);
      field.addKeyListener(this);
      // The field goes into the button's grandparent container, above the sheet, and the width and
      // height setters keep its bounds equal to this button's.
      getParent().getParent().add(field);

      String str = value != null ? value.toString() : null;
      // Floating values are first written with the value format, so the field starts with the
      // expected number of decimals; a format failure opens the field empty.
      if (entry.type == java.lang.Float.class || entry.type == java.lang.Double.class) {
        if (str != null && valForm != null) {
          try {
            str = Stdio.sprintf(valForm, new Object[] { str });
          } catch(NumberFormatException e) {
            str = null;
          }
        }
      }
      field.setText(str);
      if (str != null) {
        field.setCaretPosition(str.length());
      }
      // All text is selected so that the first key typed replaces the old value.
      field.selectAll();
      field.setVisible(true);
      field.requestFocus();
    }
    public void doDeselect() {
      // Takes the field out of the container, if still attached, and detaches this listener; the
      // sender is then rechecked because editing has ended.
      if (editing) {
        Container parent = getParent();
        if (parent != null) {
          parent = parent.getParent();
          if (parent != null) {
            parent.remove(field);
          }
        }
        field.setVisible(false);
        field.removeFocusListener(this);
        field.removeKeyListener(this);
        field.setText(null);
        editing = false;
        notifyDamage();
        sender_updateStatus();
        redrawDamagedRegion();
      }
    }
    //----------------------------------------------------------------
    // public
    //----------------------------------------------------------------
    @Override
    public void setX(int x) {
      super_setX(x);
      if (Controller.this != null) {
        Controller.this.doSetModifierX(x);
      }
    }
    @Override
    public void setY(int y) {
      super_setY(y);
      if (Controller.this != null) {
        Controller.this.doSetModifierY(y);
      }
    }
    @Override
    public void setWidth(int width) {
      super_setWidth(width);
      // The shared field is kept over the button whenever its size changes.
      if (field != null) {
        field.setBounds(getBounds());
      }
      if (Controller.this != null) {
        Controller.this.doSetModifierWidth(width);
      }
    }
    @Override
    public void setHeight(int height) {
      super_setHeight(height);
      if (field != null) {
        field.setBounds(getBounds());
      }
      if (Controller.this != null) {
        Controller.this.doSetModifierHeight(height);
      }
    }

    public void super_setX(int x) {
      super.setX(x);
    }
    public void super_setY(int y) {
      super.setY(y);
    }
    public void super_setWidth(int width) {
      super.setWidth(width);
    }
    public void super_setHeight(int height) {
      super.setHeight(height);
    }

    @Override
    public void setForeground(Color color) {
      super.setForeground(color);
    }
    @Override
    public void setBackground(Color color) {
      super.setBackground(color);
    }
    @Override
    public DComponent[] getKids() {
      // Reports no children, so the modifier hooks in Controller return early for the text field.
      return null;
    }

    //----------------------------------------------------------------
    // public
    //----------------------------------------------------------------
    @Override
    public boolean isLocked() {
      return lock != 0;
    }
    @Override
    public void lock() {
      if (!isLocked()) {
        super.lock();
      }
      // Locking also ends editing by deselecting, which closes the field.
      setSelected(false);
      updateColors();
    }
    @Override
    public void unlock() {
      super.unlock();
      updateColors();
    }
    @Override
    public boolean isEditing() {
      return editing;
    }
    @Override
    public void setValue(Object value) {
      // When entry is not available the text is stored as is, with no parsing or range checks.
      try {
        if (entry == null) {
          super.setValue(value);
          return;
        }
      } catch(NullPointerException e) {
        super.setValue(value);
        return;
      }

      // Text flow: parse with the type's constructor, reject values outside the limits, round to
      // the step, then display through entry.format. Example: Integer, limits 0..100, step 5, text
      // "42" gives 42, rounded to 40 and shown as "40".
      String string = value != null ? value.toString() : null;

      if (string == null) {
        this.value = null;
      } else if(entry.type == String.class) {
        this.value = string;
      } else {
        if (entry.type == java.lang.Float.class || entry.type == java.lang.Double.class) {
          // reformat with the value format before parsing
          if (value != null && valForm != null) {
            try {
              string = Stdio.sprintf(valForm, new Object[] { value });
            } catch(NumberFormatException e) {
              string = null;
            }
          }
        }

        try {
          // A parse failure leaves the value null; details are printed only in control debug mode.
          this.value = constructor.newInstance(string);
        } catch(Exception e) {
          this.value = null;
          if (Debug.control) {
            if (e instanceof InvocationTargetException) {
              DMsg.info(true, 
                "string: \"" + string + "\", method: " + constructor
              );
              ((InvocationTargetException)e).getTargetException().printStackTrace();
            } else {
              e.printStackTrace();
            }
          }
        }
        // Any nonzero result is rejected here, since after Enter no more digits can come. The
        // viewer's listener is told which value and limits were involved.
        int cmp = compareWithLimits(this.value);
        if (cmp != 0) {
          Viewer viewer = getViewer();
          if (viewer instanceof DControlViewer
            && ((DControlViewer)viewer).listener != null
          ) {
            ((DControlViewer)viewer).listener.rangeOver(
              this.value,
              Controller.this.range[0].getValue(),
              Controller.this.range[1].getValue()
            );
          }
          if (Debug.control) {
            DMsg.info(true, "value out of range: " + this.value);
          }
          this.value = null;
        }
      }
      if (this.value != null) {
        this.value = roundByStep(this.value);
        string = this.value.toString();
        super.setValue(
          (entry.format != null && string.length() > 0) ?
          Stdio.sprintf(entry.format, new String[] { string }) : string
        );
      } else {
        super.setValue(null);
      }
      notifyDamage();
    }
    @Override
    public void setStatus(int status) {
      final boolean changed = status != getStatus();
      super.setStatus(status);

      if (sensitive == false || changed == false) return;

      // 0 and 3 unlock, and if editing was open before the lock it is reopened: editing is reset
      // to false so doSelect will run. 1 and 2 save the editing flag, close the field and lock.
      switch (status) {
      case 0:
      case 3:
        unlock();
        if (wasEditing) {
          editing = false;
          setSelected(true);
        }
        break;
      case 1:
      case 2:
        wasEditing = editing;
        setSelected(false);
        lock();
        break;
      default:
        ;
      }
    }
    public void updateStatus() {
      // While sensitive and in status 1 or 2, setStatus has already locked the field.
      if (Controller.this.sensitive
        && (status == 1 || status == 2)) return;

      // Locked and cleared for a global interlock, the choice-0 separate interlock, a user-chosen
      // inhibition or a server inhibition; unlocked otherwise.
      if (isGlobalInterlocked() || isSeparateInterlocked(1) || inhibited
        || ((entry.inhibition != null)
          && booleanValue(inhibitor.in.getValue()))
      ) {
        lock();
        setValue(null);
      } else {
        unlock();
      }
      updateColors();
    }
    public Object getModifiedValue() {
      // The value to send is the entered value passed through the entry's output expression.
      return entry.output.expr.evaluate(new Object[] { value });
    }
    @Override
    public void addNotify() {
      super.addNotify();
      // Once attached, the shared field takes this button's bounds and the field colours.
      field.setBounds(getBounds());
      field.setForeground(getFieldFGColor());
      field.setBackground(getFieldBGColor());
    }
    //----------------------------------------------------------------
    // interface to FocusListener
    //----------------------------------------------------------------
    @Override
    public void focusGained(FocusEvent e) { // unused
    }
    @Override
    public void focusLost(FocusEvent e) {
      // Leaving the field deselects and so closes it without storing the typed text.
      setSelected(false);
    }
    //----------------------------------------------------------------
    // interface to KeyListener
    //----------------------------------------------------------------
    @Override
    public void keyPressed(KeyEvent e) {
      String string = field.getText();
      switch (e.getKeyCode()) {
      case KeyEvent.VK_CANCEL:
      case KeyEvent.VK_ESCAPE:
        // Escape or Cancel closes the field and keeps the previous value.
        setSelected(false);
        outputUpdated(value);
        e.consume();
        break;
      case KeyEvent.VK_ENTER:
        // Enter parses the typed text, closes the field and marks the result as pending;
        // outputUpdated then refreshes the modifier and the sender.
        setValue(string);
        setSelected(false);
        valueSent = false;
        outputUpdated(value);
        e.consume();
        break;

      // Cursor and deletion keys pass through unchecked.
      case KeyEvent.VK_UP:
      case KeyEvent.VK_DOWN:
      case KeyEvent.VK_LEFT:
      case KeyEvent.VK_RIGHT:
      case KeyEvent.VK_DELETE:
      case KeyEvent.VK_BACK_SPACE:
      case KeyEvent.VK_CLEAR:
        break;

      default:
        // Every other key is checked against the entry type and the limits; a rejected key is
        // consumed so it never reaches the text.
        if (noKeyPressedCheck || string == null) return;

        // check the text as it would be after this key
        char key = e.getKeyChar();
        int  start = field.getSelectionStart();
        int  end = field.getSelectionEnd();
        String prefix = start > 0 ? string.substring(0, start) : "";
        String suffix = end < string.length() ? string.substring(end) : "";

        // The key replaces the current selection. Example: text "12" with "2" selected and key '5'
        // gives "15", with start at 1.
        string = prefix + key + suffix;
        start = prefix.length();

        char[] chars = string.toCharArray();

        boolean valid = false;
        Object value = null;

        if (entry.type == String.class) {
          valid = true;
        } else if (entry.type == Boolean.class) {
          (new Exception("entry.type indicates Boolean.class"))
            .printStackTrace();
          e.consume();
        } else if (entry.type == Byte.class
          || entry.type == Character.class
          || entry.type == Short.class
          || entry.type == Integer.class
          || entry.type == Long.class
        ) {
          // Integer types accept digits, and a minus sign only at the start and not before another
          // minus.
          valid = isAsciiDigit(key) || key == '-' && start == 0
            && (chars.length < 2 || chars[1] != '-');
        } else if (entry.type == java.lang.Float.class
          || entry.type == java.lang.Double.class
        ) {
          if (key == '-') {
            valid = start == 0 && (chars.length < 2 || chars[1] != '-');
          } else if (isAsciiDigit(key)) {
            valid = true;
            // Limits the digits after the last point to fraction. Example: with fraction 2, "1.23"
            // gives 4 - 1 - 2 = 1 < 2 and passes, while "1.234" gives 2 and is refused.
            if (fraction >= 0) {
              for (int j=chars.length-1; j>=0; j--) {
                if (chars[j] == '.') {
                  valid = (chars.length - j - 2) < fraction;
                  break;
                }
              }
            }
          } else if (key == '.') {
            // A point is refused if the text would then hold more than one point.
            boolean fraction = false;
            valid = true;
            for (int j=0; j<chars.length; j++) {
              if (chars[j] == '.') {
                if (fraction) {
                  valid = false;
                  break;
                } else {
                  fraction = true;
                }
              }
            }
          }
        }

        if (valid) {
          try {
            value = constructor.newInstance(string);
          } catch(Exception ex) {
            value = null;
          }
          // Allows -1 and 1 (more digits may reach the range) but refuses ±2. Example with limits
          // 10..100: typing "1" toward "15" gives -1 and passes.
          valid &= Math.abs(compareWithLimits(value)) < 2;
        }
        // With Control held, a refused key is neither consumed nor reported, so shortcuts still
        // work. A refused key is reported to the viewer's listener with the limits, which are null
        // without a range.
        if (!valid && !e.isControlDown()) {
          Viewer viewer = getViewer();
          if (viewer instanceof DControlViewer
            && ((DControlViewer)viewer).listener != null
          ) {
            ((DControlViewer)viewer).listener.rangeOver(
              value, range != null ? range[0].getValue() : null,
              range != null ? range[1].getValue() : null
            );
          }
          e.consume();
        }
      }
    }
    @Override
    public void keyReleased(KeyEvent e) {
    }
    @Override
    public void keyTyped(KeyEvent e) {
    }
    //----------------------------------------------------------------
    // protected
    //----------------------------------------------------------------
    protected AOModifier() {
      // Set up before the constructor lookup; setValue(null) here clears the display.
      super();

      DAlignment alignment = getAOModifierAlignment();

      this.setLayout(null);
      this.setValue(null);
      this.setFont(getNormalFont());
      this.setAlignment(alignment);
      this.setMarginWidth(16);
      this.setMarginHeight(0);
      this.setOrientation(DOrientation.LEFT);
      this.setStatusSensitive(sensitive);

      Constructor c = null;
      try {
        // A type without a constructor taking one String prints the exception, and constructor
        // stays null.
        c = entry.type.getConstructor(params);
      } catch(Exception e) {
        e.printStackTrace();
      }
      constructor = c;

      // Reads the digits after the last point in the first piece of entry.format. Example: "%8.3f"
      // gives 3. Without such digits it stays -1, which means no limit in keyPressed.
      int fract = -1;
      String valFormat = null;
      if (entry.format != null) {
        // for float/double: number of digits after the '.'
        String[] designators = Stdio.splitf(entry.format);
        String valueFormat = (designators != null && designators.length > 0) ?
          designators[0] : null;
        if (valueFormat != null) {
          valFormat = valueFormat;
          int point = valueFormat.lastIndexOf('.');
          if (point >= 0) {
            int length = valueFormat.length();
            for (int k=point+1; k<length; k++) {
              char ch = valueFormat.charAt(k);
              if (!isAsciiDigit(ch)) break;
              fract = fract*(fract > 0 ? 10: 0) + ch - '0';
            }
          }
        }
      }
      valForm = valFormat;
      fraction = fract;
      // The step scaled to an integer in units of 10^-precision; used by roundByStep for floating
      // types.
      numerator = (entry.step != null)
        ? normalizeWithPrecision(new BigDecimal(entry.step.value))
        : null
      ;
    }

    @Override
    protected void mousePressed(MouseEvent e) {
      // Pressing an unselected field selects it, which opens the text field through doSelected.
      if (!isSelected()) {
        setPressed(true);
        setSelected(true);
      }
    }
    @Override
    protected void mouseReleased(MouseEvent e) {
      setPressed(false);
    }

    /**
     * Snaps a number to the step grid counted from the low limit, or from 0 without one; strings,
     * entries without a step and non-numbers come back unchanged.
     */
    protected Object roundByStep(Object val) {
      if (entry.type == String.class || entry.step == null) {
        return val;
      } else if (val instanceof Number) {
        Object minobj = range != null ?
          range[0].getValue(): null
        ;
        if (entry.type == Byte.class
          || entry.type == Character.class
          || entry.type == Short.class
          || entry.type == Integer.class
          || entry.type == Long.class
        ) {
          long v = ((Number)val).longValue();
          long o = minobj instanceof Number ?
            ((Number)minobj).longValue() : 0;
          // Java's % keeps the sign of its left operand, so values move toward the low limit.
          // Example: limit 3, step 5, 14 gives 14 - 11%5 = 13, and 1 gives 1 - (-2) = 3. A step of
          // 0 throws ArithmeticException, which is printed, and the value returns unrounded.
          long n = (long)entry.step.value;
          try {
            return constructor.newInstance(Long.toString(v - (v - o)%n));
          } catch(InvocationTargetException e) {
            e.getTargetException().printStackTrace();
          } catch(Exception e) {
            e.printStackTrace();
          }
        } else if (entry.type == java.lang.Float.class
          || entry.type == java.lang.Double.class
        ) {
          // Floating values are scaled to integers in units of 10^-precision with their signs
          // handled apart, so the remainder is taken exactly, without binary fraction errors.
          double v = ((Number)val).doubleValue();
          double o = minobj instanceof Number ?
            ((Number)minobj).doubleValue() : 0;
          // -0.0 -> 0.0, 0.0 -> 0.0
          int vsign = v < 0.0 ? -1 : 1;
          int osign = minobj instanceof Number ?
            (o < 0.0 ? -1 : 1) : 1
          ;
          BigDecimal vbd = new BigDecimal(Math.abs(v));
          BigDecimal obd = minobj instanceof Number ?
            new BigDecimal(Math.abs(o)) : null;
          BigInteger n = numerator;
          BigInteger vbi = normalizeWithPrecision(vbd);
          BigInteger obi = obd != null ?
            normalizeWithPrecision(obd) : BigInt00;
          BigInteger sv = (vsign == -1) ? vbi.negate() : vbi;
          BigInteger dbi = sv.subtract((osign == -1) ? obi.negate() : obi);
          // Example with precision 2, step 0.05 (numerator 5), no limit and 1.23: 123 - 123 mod 5
          // = 120, which becomes 1.20.
          BigInteger rbi = dbi.remainder(n);
          BigInteger rounded = sv.subtract(rbi);
          BigDecimal ret = new BigDecimal(rounded).
            movePointLeft(entry.precision);
          try {
            return constructor.newInstance(ret.toString());
          } catch(InvocationTargetException e) {
            e.getTargetException().printStackTrace();
          } catch(Exception e) {
            e.printStackTrace();
          }
        }
      }
      return val;
    }

    protected void updateColors() {
      // While sensitive and in status 1 or 2, the colours set during locking stay.
      if (Controller.this.sensitive
        && (status == 1 || status == 2)) return;

      if (field != null) {
        if (isLocked()) {
          Color fgcolor = getDimmedFGColor();
          // Locked: interlock colour for a global or choice-0 interlock, the inhibited colour for
          // a server inhibition, otherwise the dimmed background.
          syncBGColor(this,
            (isGlobalInterlocked() || isSeparateInterlocked(1)) ? getInterlockColor()
            : entry.inhibition != null
              && booleanValue(inhibitor.in.getValue())
              ? getInhibitedColor() : getDimmedBGColor()
          );
          setForeground(fgcolor);
          setTouchForground(fgcolor);
          setBorderColor(fgcolor);
        } else {
          Color fgcolor = getFieldFGColor();
          Color bgcolor = getFieldBGColor();
          // Unlocked: filled with valueColor while an entered value is unsent, the plain field
          // background otherwise.
          Color trcolor = valueColor == null || getModifiedValue() == null
            || valueSent ? bgcolor : valueColor
          ;
          syncBGColor(this, trcolor);
          setForeground(fgcolor);
          setTouchForground(fgcolor);
          setBorderColor(fgcolor);
        }

        this.notifyDamage();
      }
    }
    protected BigInteger normalizeWithPrecision(BigDecimal val) { 
      // Rounds half up to precision decimals and returns the result as an integer. The extra digit
      // makes the truncation harmless: 1.23 is stored as 1.22999..., scaled by 1000 to 1229, plus
      // 5 gives 1234, divided by 10 gives 123.
      return val.movePointRight(entry.precision + 1).toBigInteger().
        add(BigInt05).divide(BigInt10);
    }
  }

  /*------------------------------------------------*\
   * public interface Modifier
   *------------------------------------------------*/
  public
  interface Modifier {
    /**
     * Common operations of AOModifier and DOModifier, so Controller's layout, status and sending
     * code works with either one.
     */
    public void setX(                int x                );
    public void setY(                int y                );
    public void setWidth(            int width            );
    public void setHeight(           int height           );
    public void setMarginWidth(      int w                );
    public void setMarginHeight(     int h                );
    public void setBorderWidth(      int width            );
    public void setBorder(           int width            );
    public void setBorderStyle(      DBorderStyle style   );
    public void setForeground(       Color color          );
    public void setBackground(       Color color          );
    public void setTouchForground(   Color color          );
    public void setTouchBackground(  Color color          );
    public void setFillColor(        Color color          );
    public void setFillBackground(   Color color          );
    public void setFillStyle(        DFillStyle style     );
    public void setBorderColor(      Color color          );
    public void setOrientation(      DOrientation o       );
    public void setAlignment(        DAlignment a         );
    public void updateBounds(        DTransform t         );
    public void notifyDamage(                             );
    /**
     * The super_ setters change the box geometry without the overriding setters that call
     * Controller's doSetModifier hooks, which themselves use these to avoid recursion.
     */
    public void super_setX(          int x                );
    public void super_setY(          int y                );
    public void super_setWidth(      int width            );
    public void super_setHeight(     int height           );
    public int  getX(                                     );
    public int  getY(                                     );
    public int  getWidth(                                 );
    public int  getHeight(                                );
    public DComponent[] getKids(                          );
    public boolean isLocked(                              );
    public void lock(                                     );
    public void unlock(                                   );
    public boolean isEditing(                             );
    public void setValue(          Object value           );
    public void setStatus(          int status            );
    public void updateStatus(                             );
    /**
     * The value to send after the output expression; sender_updateStatus treats null as nothing
     * pending.
     */
    public Object getModifiedValue(                       );
  }

  /*------------------------------------------------*\
   * inner class SenderAction
   *------------------------------------------------*/
  public
  class SenderAction extends DAction {
    @Override
    public void executeBody() {
      // Without a viewer nothing is sent and valueSent stays as it was.
      Viewer viewer = getViewer();

      if (viewer == null) {
        System.err.println("cannot acquire the target viewer");
        return;
      }

      int       destType;
      long      destInst;
      int       destAttr;
      final Class dataType;
      Object    value;
      if (entry.inhibition != null
        && inhibited != booleanValue(inhibitor.in.getValue())
      ) {
        // a pending inhibition change is sent first
        destType = entry.choices != null ? 4104 : 4105;
        destInst = entry.inhibition.output.instID;
        destAttr = entry.inhibition.output.attrID;
        dataType = Integer.class;
        value = new Integer(inhibited ? 1: 0);
      } else {
        destType = entry.output.dest.typeID;
        destInst = entry.output.dest.instID;
        destAttr = entry.output.dest.attrID;
        dataType = entry.type;
        // Otherwise the modified value goes to the output destination with the entry's own data
        // type.
        value = modifier.getModifiedValue();
      }
      if (Debug.control) {
        DMsg.info(true, "sending value: " + value);
      }

      // Whatever the outcome, valueSent takes the result of the send, so a failed send leaves the
      // value pending.
      valueSent = viewer.sendValue(destType, destInst, destAttr, dataType, value);

      if (valueSent) {
        if (viewer instanceof DControlViewer
          && ((DControlViewer)viewer).listener != null
        ) {
          ((DControlViewer)viewer).listener.sendValueSuccess(
            destType, destInst, destAttr, dataType, value
          );
        }
        // After a successful send everything is refreshed: an inhibition change now matches the
        // server value, or the sent output is no longer pending, so the sender locks again.
        if (entry.inhibition != null) {
          inhibitor.updateStatus();
        }
        modifier.updateStatus();
        sender_updateStatus();

        redrawDamagedRegion();

      } else {
        // On failure the listener is told with the same destination and value, and the locks and
        // colours stay unchanged.
        if (viewer instanceof DControlViewer
          && ((DControlViewer)viewer).listener != null
        ) {
          ((DControlViewer)viewer).listener.sendValueFail(
            destType, destInst, destAttr, dataType, value
          );
        }
        System.err.println("sending values failed");
      }
    }
  }
}
