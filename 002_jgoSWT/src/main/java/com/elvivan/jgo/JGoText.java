/*
 * Keeps a string with its font, colours, alignment and style bits, and fits its bounds to the text
 * by measuring on an offscreen image. Every setter follows the same order: foredate with a Changed
 * flag, assign, refit the bounds if the size can change, then update with the old value, so that
 * copyNewValueForRedo and changeValue can replay the step. getLines feeds recalcBoundingRect,
 * paint and the SVG writer, so all three break the lines the same way. A click or double click
 * opens a JGoTextEdit over the text, and the XML writer and reader carry every property as an
 * attribute.
 */
package com.elvivan.jgo;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * A text: one or more lines in a font and colour, optionally editable in place.
 * Its bounds always fit the text; when the text changes, the side (or the centre)
 * given by the alignment stays where it was.
 */
public class JGoText extends JGoObject
{
  public static final int ALIGN_LEFT = 1;
  public static final int ALIGN_CENTER = 2;
  public static final int ALIGN_RIGHT = 3;

  // the flags of update(...) for text properties; 501 is the one partners listen for
  public static final int ChangedText = 501;
  public static final int ChangedTextColor = 502;
  public static final int ChangedBkColor = 503;
  public static final int ChangedTransparent = 504;
  public static final int ChangedBold = 505;
  public static final int ChangedAlignment = 506;
  public static final int ChangedEditable = 507;
  public static final int ChangedEditOnSingleClick = 508;
  public static final int ChangedStyle = 509;
  public static final int ChangedFaceName = 510;
  public static final int ChangedFontSize = 511;

  // the bits of the style: the lesser properties of a text
  static final int styleItalic = 0x01;
  static final int styleUnderline = 0x02;
  static final int styleStrikeThrough = 0x04;
  static final int styleMultiline = 0x08;
  static final int styleWrapping = 0x10;
  static final int styleClipping = 0x20;
  static final int styleFixedSize = 0x40;
  static final int styleSelectBackground = 0x80;

  public JGoText()
  {
    super();
    // The default empty text still measures as one empty line, so its bounds get one line's height
    // and zero width.
    recalcBoundingRect();
  }

  public JGoText(String s)
  {
    super();
    myText = s;
    recalcBoundingRect();
  }

  public JGoText(Point location, int fontSize, String text, String faceName, boolean bold, boolean underline,
                 boolean italic, int alignment, boolean multiline, boolean editable)
  {
    super();
    myText = text;
    myFontSize = fontSize;
    myFaceName = faceName;
    myBold = bold;
    myAlignment = alignment;
    myEditable = editable;
    // Only these three style bits can be set here; the rest stay off, so the text auto-resizes and
    // does not clip or wrap.
    myStyle = (underline ? styleUnderline : 0) | (italic ? styleItalic : 0) | (multiline ? styleMultiline : 0);
    // Position is set before recalcBoundingRect, which keeps y and keeps x only for left
    // alignment; for centre or right alignment x is moved relative to the bounds' earlier width.
    getBoundingRect().x = location.x;
    getBoundingRect().y = location.y;
    recalcBoundingRect();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    // The base copy comes first, then each text property is assigned; the RGB and String values
    // are shared by reference, not cloned.
    JGoText t = (JGoText)super.copyObject(env);
    t.myText = myText;
    t.myTextColor = myTextColor;
    t.myBkColor = myBkColor;
    t.myTransparent = myTransparent;
    t.myBold = myBold;
    t.myAlignment = myAlignment;
    t.myEditable = myEditable;
    t.myEditOnSingleClick = myEditOnSingleClick;
    t.myStyle = myStyle;
    t.myFaceName = myFaceName;
    t.myFontSize = myFontSize;
    return t;
  }

  public String getText() { return myText; }
  public void setText(String s)
  {
    // Null is stored as the empty string, so getLines can always split the text.
    if (s == null) s = "";
    String old = myText;
    // An equal string changes nothing and reports nothing.
    if (!old.equals(s)) {
      // foredate runs before the assignment and update after it, with the old string as the value
      // that changeValue restores on undo.
      foredate(ChangedText);
      myText = s;
      recalcBoundingRect();
      update(ChangedText, 0, old);
    }
  }

  public RGB getTextColor() { return myTextColor; }
  public void setTextColor(RGB c)
  {
    RGB old = myTextColor;
    // Colours compare by value, so an equal RGB is a no-op; colours don't affect size, so there is
    // no refit.
    if (!old.equals(c)) {
      foredate(ChangedTextColor);
      myTextColor = c;
      update(ChangedTextColor, 0, old);
    }
  }

  public RGB getBkColor() { return myBkColor; }
  public void setBkColor(RGB c)
  {
    RGB old = myBkColor;
    if (!old.equals(c)) {
      foredate(ChangedBkColor);
      myBkColor = c;
      update(ChangedBkColor, 0, old);
    }
  }

  public boolean isTransparent() { return myTransparent; }
  public void setTransparent(boolean b)
  {
    if (myTransparent != b) {
      foredate(ChangedTransparent);
      myTransparent = b;
      // No object value is passed; the int encodes the new value as 0 for true and 1 for false,
      // and undo reads the flag back through getValueBoolean in changeValue.
      update(ChangedTransparent, b ? 0 : 1, null);
    }
  }

  public void setBold(boolean b)
  {
    if (myBold != b) {
      foredate(ChangedBold);
      myBold = b;
      // Bold glyphs are wider, so the bounds are refitted before update reports the change.
      recalcBoundingRect();
      update(ChangedBold, b ? 0 : 1, null);
    }
  }

  public boolean isItalic() { return (myStyle & styleItalic) != 0; }
  public void setItalic(boolean b) { setStyleBit(styleItalic, b); }
  public boolean isUnderline() { return (myStyle & styleUnderline) != 0; }
  public void setUnderline(boolean b) { setStyleBit(styleUnderline, b); }
  public boolean isStrikeThrough() { return (myStyle & styleStrikeThrough) != 0; }
  public void setStrikeThrough(boolean b) { setStyleBit(styleStrikeThrough, b); }
  /** Whether the text is meant to hold several lines: only such a text wraps. */
  public boolean isMultiline() { return (myStyle & styleMultiline) != 0; }
  public void setMultiline(boolean b) { setStyleBit(styleMultiline, b); }
  /** Whether a multi-line text of a fixed size breaks its lines between words to fit its width. */
  public boolean isWrapping() { return (myStyle & styleWrapping) != 0; }
  public void setWrapping(boolean b) { setStyleBit(styleWrapping, b); }
  /** Whether nothing is painted outside the bounds. */
  public boolean isClipping() { return (myStyle & styleClipping) != 0; }
  public void setClipping(boolean b) { setStyleBit(styleClipping, b); }
  /** Whether the bounds fit the text; otherwise they keep their size. */
  public boolean isAutoResize() { return (myStyle & styleFixedSize) == 0; }
  public void setAutoResize(boolean b) { setStyleBit(styleFixedSize, !b); }
  /** Whether a selected text shows the background colour instead of selection handles. */
  public boolean isSelectBackground() { return (myStyle & styleSelectBackground) != 0; }
  public void setSelectBackground(boolean b) { setStyleBit(styleSelectBackground, b); }

  /**
   * Sets or clears one bit and reports any change as ChangedStyle with the whole old style as the
   * int; for example, setting 0x40 on a style of 0x08 gives 0x48 and reports 0x08.
   */
  private void setStyleBit(int bit, boolean b)
  {
    int old = myStyle;
    int style = b ? (old | bit) : (old & ~bit);
    if (old != style) {
      foredate(ChangedStyle);
      myStyle = style;
      // Runs for every bit; when the fixed-size bit is being set, recalcBoundingRect returns
      // early, so the bounds keep the size they had.
      recalcBoundingRect();
      update(ChangedStyle, old, null);
    }
  }

  public String getFaceName() { return myFaceName; }
  public void setFaceName(String name)
  {
    String old = myFaceName;
    if (!old.equals(name)) {
      foredate(ChangedFaceName);
      myFaceName = name;
      // The face changes the metrics, so the bounds are refitted.
      recalcBoundingRect();
      update(ChangedFaceName, 0, old);
    }
  }

  public int getFontSize() { return myFontSize; }
  public void setFontSize(int size)
  {
    int old = myFontSize;
    if (old != size) {
      foredate(ChangedFontSize);
      myFontSize = size;
      recalcBoundingRect();
      // The int slot carries the old size directly.
      update(ChangedFontSize, old, null);
    }
  }

  public void setAlignment(int a)
  {
    int old = myAlignment;
    if (old != a) {
      foredate(ChangedAlignment);
      // There is no refit, since alignment moves lines within the bounds without changing their
      // size.
      myAlignment = a;
      update(ChangedAlignment, old, null);
    }
  }

  public boolean isEditable() { return myEditable; }
  public void setEditable(boolean b)
  {
    if (myEditable != b) {
      foredate(ChangedEditable);
      myEditable = b;
      update(ChangedEditable, b ? 0 : 1, null);
    }
  }

  public boolean isEditOnSingleClick() { return myEditOnSingleClick; }
  public void setEditOnSingleClick(boolean b)
  {
    if (myEditOnSingleClick != b) {
      foredate(ChangedEditOnSingleClick);
      myEditOnSingleClick = b;
      update(ChangedEditOnSingleClick, b ? 0 : 1, null);
    }
  }

  /** The font of this text on the device; the caller disposes it. */
  private Font getFont(Device device)
  {
    // Italic is the only style bit that becomes a font flag; paint draws underline and
    // strike-through as lines.
    return new Font(device, myFaceName, myFontSize, (myBold ? SWT.BOLD : SWT.NORMAL) | (isItalic() ? SWT.ITALIC : 0));
  }

  /**
   * The widths of the lines in this text's font, followed by the height of a line and the
   * distance from its top to its baseline. Texts are measured the same way whether or not a
   * view has painted them yet.
   */
  private int[] measure(String[] lines)
  {
    // Measuring uses a 1x1 image on the default display, so no view or on-screen GC is needed.
    Display display = Display.getDefault();
    Image image = new Image(display, 1, 1);
    GC gc = new GC(image);
    Font font = getFont(display);
    gc.setFont(font);
    // The layout is the line widths first, then the line height, then leading plus ascent; three
    // lines give an array of five.
    int[] m = new int[lines.length + 2];
    for (int i = 0; i < lines.length; i++)
      m[i] = gc.textExtent(lines[i], 0).x;
    FontMetrics fm = gc.getFontMetrics();
    m[lines.length] = fm.getHeight();
    m[lines.length + 1] = fm.getLeading() + fm.getAscent();
    // The GC, image and font are created afresh on each call, so all three are disposed here.
    gc.dispose();
    image.dispose();
    font.dispose();
    return m;
  }

  /** Fit the bounds to the text, keeping the aligned side (or the centre) in place; unless auto-resize is off. */
  protected void recalcBoundingRect()
  {
    // With auto-resize off the bounds are left alone, which also gives getLines a fixed width to
    // wrap against.
    if (!isAutoResize()) return;
    String[] lines = getLines();
    int[] m = measure(lines);
    int w = 0;
    for (int i = 0; i < lines.length; i++)
      w = Math.max(w, m[i]);
    // The height is one line height per line with no extra spacing; 3 lines of height 15 give 45.
    int h = m[lines.length] * lines.length;
    Rectangle r = getBoundingRect();
    int x = r.x;
    // For example, a centred text at x 100 and width 60 that becomes 40 wide gets x = 100 + 30 -
    // 20 = 110, keeping its centre at 130.
    if (myAlignment == ALIGN_CENTER)
      x = r.x + r.width/2 - w/2;
    else if (myAlignment == ALIGN_RIGHT)
      x = r.x + r.width - w;
    setBoundingRect(x, r.y, w, h);
  }

  /** The lines to paint: those between newlines, broken between words to fit the width if wrapping. */
  private String[] getLines()
  {
    // The limit -1 keeps trailing empty strings, so a final newline adds an empty last line that
    // counts toward the height.
    String[] lines = myText.split("\n", -1);
    // Wrapping applies only to a multi-line, wrapping, fixed-size text; since recalcBoundingRect
    // measures only when auto-resize is on, the fitted width never depends on wrapping.
    if (!isMultiline() || !isWrapping() || isAutoResize())
      return lines;
    ArrayList wrapped = new ArrayList();
    for (int i = 0; i < lines.length; i++) {
      // split always returns at least one element, so words[0] exists even for an empty line.
      String[] words = lines[i].split(" ", -1);
      String line = words[0];
      for (int j = 1; j < words.length; j++) {
        String longer = line + " " + words[j];
        // Words are added greedily while the joined line fits getWidth(); with a width of 50 and
        // words of 20 each plus a 5-pixel space, "ab cd" (45) fits, adding "ef" (70) does not, and
        // "ef" starts the next line. A single word wider than the bounds still stays whole on its
        // own line.
        if (measure(new String[] { longer })[0] > getWidth()) {
          wrapped.add(line);
          line = words[j];
        } else {
          line = longer;
        }
      }
      wrapped.add(line);
    }
    return (String[])wrapped.toArray(new String[wrapped.size()]);
  }

  /** A text that selects its background shows it while selected, instead of handles. */
  public void showSelectionHandles(JGoSelection selection)
  {
    if (!isSelectBackground()) {
      super.showSelectionHandles(selection);
      return;
    }
    // Handles are removed and the bounds repainted, so paint, which checks the selection, draws
    // the background as the selection mark.
    selection.deleteHandles(this);
    JGoView view = selection.getView();
    if (view != null)
      view.updateView(view.docToViewCoords(getBoundingRect()));
  }

  public void hideSelectionHandles(JGoSelection selection)
  {
    super.hideSelectionHandles(selection);
    JGoView view = selection.getView();
    // Repaints after deselection so that the selection background paint drew is cleared.
    if (isSelectBackground() && view != null)
      view.updateView(view.docToViewCoords(getBoundingRect()));
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    GC gc = g.GC;
    Rectangle clip = g.Clip;
    // a text of a fixed size draws within its bounds, so its repaints cover all it drew
    boolean clipping = isClipping() || !isAutoResize();
    if (clipping)
      gc.setClipping(clip.intersection(r));
    // The background is filled when the text is opaque, or when it is selected in a view and marks
    // selection by its background.
    if (!isTransparent() || (isSelectBackground() && view != null && view.getSelection().isSelected(this))) {
      gc.setBackground(new Color(getBkColor()));
      gc.fillRectangle(r.x, r.y, r.width, r.height);
    }
    // The GC's previous font is restored and the new font disposed at the end, since getFont
    // creates a font on every paint.
    Font oldFont = gc.getFont();
    Font font = getFont(g.Device);
    gc.setFont(font);
    gc.setForeground(new Color(getTextColor()));
    // Lines step down by the font's line height, the same metric measure uses, so they fill the
    // height recalcBoundingRect gave.
    int lh = gc.getFontMetrics().getHeight();
    String[] lines = getLines();
    for (int i = 0; i < lines.length; i++) {
      int w = gc.textExtent(lines[i], 0).x;
      int x = r.x;
      // Each line aligns on its own within the bounds; a 40-wide line in a 100-wide text, centred,
      // starts 30 pixels in.
      if (myAlignment == ALIGN_CENTER)
        x = r.x + (r.width - w)/2;
      else if (myAlignment == ALIGN_RIGHT)
        x = r.x + r.width - w;
      int y = r.y + i*lh;
      // DRAW_TRANSPARENT leaves the fill above, or whatever lies under a transparent text, visible
      // behind the glyphs.
      gc.drawText(lines[i], x, y, SWT.DRAW_TRANSPARENT);
      gc.setLineWidth(1);
      gc.setLineStyle(SWT.LINE_SOLID);
      if (isUnderline())
        gc.drawLine(x, y + lh - 2, x + w, y + lh - 2);
      if (isStrikeThrough())
        gc.drawLine(x, y + lh/2, x + w, y + lh/2);
    }
    if (clipping)
      gc.setClipping(clip);
    gc.setFont(oldFont);
    font.dispose();
  }

  // ---------------------------------------------------------------- editing in place

  /** A click edits an editable text at once when it edits on single click. */
  public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view)
  {
    if (isEditable() && isEditOnSingleClick()) {
      doStartEdit(view, vc);
      return true;
    }
    return false;
  }

  /** A double click edits any editable text. */
  public boolean doMouseDblClick(int modifiers, Point dc, Point vc, JGoView view)
  {
    if (isEditable()) {
      doStartEdit(view, vc);
      return true;
    }
    return false;
  }

  /** Put an edit control over this text in the view; it gives back the new string through doEndEdit. */
  public void doStartEdit(JGoView view, Point vc)
  {
    // A read-only document blocks editing; a view with no document still edits.
    if (view.getDocument() != null && !view.getDocument().isModifiable()) return;
    // Any edit the view has open is ended first.
    view.doEndEdit();
    Rectangle r = copyRect(getBoundingRect());
    // The control is 20 pixels wider than the text and at least 50 wide; a 20-wide text gets 50
    // and a 100-wide text gets 120.
    r.width = Math.max(r.width + 20, 50);
    view.setEditControl(new JGoTextEdit(this, r));
  }

  // ---------------------------------------------------------------- undo

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    // Stores the value as it is after the change, under the same flag, so redo can reapply it;
    // flags this class doesn't own go to the base.
    switch (e.getFlags()) {
      case ChangedText: e.setNewValue(myText); break;
      case ChangedTextColor: e.setNewValue(myTextColor); break;
      case ChangedBkColor: e.setNewValue(myBkColor); break;
      case ChangedTransparent: e.setNewValueBoolean(myTransparent); break;
      case ChangedBold: e.setNewValueBoolean(myBold); break;
      case ChangedAlignment: e.setNewValueInt(myAlignment); break;
      case ChangedEditable: e.setNewValueBoolean(myEditable); break;
      case ChangedEditOnSingleClick: e.setNewValueBoolean(myEditOnSingleClick); break;
      case ChangedStyle: e.setNewValueInt(myStyle); break;
      case ChangedFaceName: e.setNewValue(myFaceName); break;
      case ChangedFontSize: e.setNewValueInt(myFontSize); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    // Applies the undo or redo value through the public setters, which skip equal values and refit
    // the bounds as a normal change would.
    switch (e.getFlags()) {
      case ChangedText: setText((String)e.getValue(undo)); break;
      case ChangedTextColor: setTextColor((RGB)e.getValue(undo)); break;
      case ChangedBkColor: setBkColor((RGB)e.getValue(undo)); break;
      case ChangedTransparent: setTransparent(e.getValueBoolean(undo)); break;
      case ChangedBold: setBold(e.getValueBoolean(undo)); break;
      case ChangedAlignment: setAlignment(e.getValueInt(undo)); break;
      case ChangedEditable: setEditable(e.getValueBoolean(undo)); break;
      case ChangedEditOnSingleClick: setEditOnSingleClick(e.getValueBoolean(undo)); break;
      case ChangedStyle: {
        int style = e.getValueInt(undo);
        // The style is restored bit by bit from 0x01 to 0x80, and only bits that differ take
        // effect; going from 0x48 back to 0x08 touches just 0x40.
        for (int bit = 1; bit <= styleSelectBackground; bit <<= 1)
          setStyleBit(bit, (style & bit) != 0);
        break; }
      case ChangedFaceName: setFaceName((String)e.getValue(undo)); break;
      case ChangedFontSize: setFontSize(e.getValueInt(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  // ---------------------------------------------------------------- XML

  /** The text and its style; the SVG draws the background, if any, and each line as paint does. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    // Every property is written as a string attribute: colours through DomDoc.colorAttribute,
    // booleans as true or false, ints in decimal, under the names SVGReadObject reads back.
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoText", jGoElementGroup);
      jGoClass.setAttribute("text", myText);
      jGoClass.setAttribute("textcolor", DomDoc.colorAttribute(myTextColor));
      jGoClass.setAttribute("bkcolor", DomDoc.colorAttribute(myBkColor));
      jGoClass.setAttribute("transparent", myTransparent ? "true" : "false");
      jGoClass.setAttribute("bold", myBold ? "true" : "false");
      jGoClass.setAttribute("alignment", Integer.toString(myAlignment));
      jGoClass.setAttribute("editable", myEditable ? "true" : "false");
      jGoClass.setAttribute("editonsingleclick", myEditOnSingleClick ? "true" : "false");
      jGoClass.setAttribute("style", Integer.toString(myStyle));
      jGoClass.setAttribute("facename", myFaceName);
      jGoClass.setAttribute("fontsize", Integer.toString(myFontSize));
    }
    if (svgDoc.SVGOutputEnabled()) {
      Rectangle r = getBoundingRect();
      // The background rect is written only for an opaque text; the selection background that
      // paint can draw is not written.
      if (!isTransparent()) {
        DomElement back = svgDoc.createElement("rect");
        back.setAttribute("x", Integer.toString(r.x));
        back.setAttribute("y", Integer.toString(r.y));
        back.setAttribute("width", Integer.toString(r.width));
        back.setAttribute("height", Integer.toString(r.height));
        DomDoc.setSVGPaint(back, "fill", getBkColor());
        jGoElementGroup.appendChild(back);
      }
      DomElement text = svgDoc.createElement("text");
      text.setAttribute("font-family", myFaceName);
      text.setAttribute("font-size", Integer.toString(myFontSize));
      if (myBold)
        text.setAttribute("font-weight", "bold");
      DomDoc.setSVGPaint(text, "fill", getTextColor());
      String x = Integer.toString(r.x);
      // SVG places text by its anchor point: the left edge, the middle of the bounds or the right
      // edge, matching where paint puts each line.
      if (myAlignment == ALIGN_CENTER) {
        text.setAttribute("text-anchor", "middle");
        // A float keeps the half pixel; x 10 with width 25 gives 22.5.
        x = Float.toString(r.x + r.width/2f);
      } else if (myAlignment == ALIGN_RIGHT) {
        text.setAttribute("text-anchor", "end");
        x = Integer.toString(r.x + r.width);
      }
      String[] lines = getLines();
      int[] m = measure(lines);
      int lh = m[lines.length];
      int ascent = m[lines.length + 1];
      for (int i = 0; i < lines.length; i++) {
        DomElement line = svgDoc.createElement("tspan");
        line.setAttribute("x", x);
        // A tspan's y is its baseline, so leading plus ascent is added to each line's top; with a
        // top of 100, line height 15 and ascent 12, the second line's baseline is at 127.
        line.setAttribute("y", Float.toString(r.y + i*lh + ascent));
        line.setTextContent(lines[i]);
        text.appendChild(line);
      }
      jGoElementGroup.appendChild(text);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      // Fields are assigned directly, not through the setters, so no change is reported and the
      // bounds are not refitted here.
      myText = jGoChildElement.getAttribute("text");
      myTextColor = DomDoc.colorAttribute(jGoChildElement.getAttribute("textcolor"));
      myBkColor = DomDoc.colorAttribute(jGoChildElement.getAttribute("bkcolor"));
      myTransparent = jGoChildElement.getAttribute("transparent").equals("true");
      myBold = jGoChildElement.getAttribute("bold").equals("true");
      myAlignment = Integer.parseInt(jGoChildElement.getAttribute("alignment"));
      myEditable = jGoChildElement.getAttribute("editable").equals("true");
      myEditOnSingleClick = jGoChildElement.getAttribute("editonsingleclick").equals("true");
      myStyle = Integer.parseInt(jGoChildElement.getAttribute("style"));
      myFaceName = jGoChildElement.getAttribute("facename");
      myFontSize = Integer.parseInt(jGoChildElement.getAttribute("fontsize"));
      // The next class element, the one for the base class, goes to the base reader.
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    // Returns the SVG element after this one so the caller reads on from there.
    return svgElement.getNextSibling();
  }


  /**
   * Starts empty, so a new text measures as one empty line.
   */
  private String myText = "";
  private RGB myTextColor = JGoBrush.ColorBlack;
  private RGB myBkColor = JGoBrush.ColorWhite;
  /**
   * Texts start transparent, so no background is painted unless one is set opaque or is selected
   * with select-background on.
   */
  private boolean myTransparent = true;
  private boolean myBold = false;
  private int myAlignment = ALIGN_LEFT;
  private boolean myEditable = false;
  private boolean myEditOnSingleClick = false;
  /**
   * All bits clear means auto-resize on, with no clipping, wrapping or decoration.
   */
  private int myStyle = 0;
  /**
   * The face and size go into a new SWT Font on each measure and each paint.
   */
  private String myFaceName = "SansSerif";
  private int myFontSize = 12;
}
