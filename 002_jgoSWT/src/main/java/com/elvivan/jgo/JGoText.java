package com.elvivan.jgo;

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

  public JGoText()
  {
    super();
    recalcBoundingRect();
  }

  public JGoText(String s)
  {
    super();
    myText = s;
    recalcBoundingRect();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoText t = (JGoText)super.copyObject(env);
    t.myText = myText;
    t.myTextColor = myTextColor;
    t.myBkColor = myBkColor;
    t.myTransparent = myTransparent;
    t.myBold = myBold;
    t.myAlignment = myAlignment;
    t.myEditable = myEditable;
    t.myEditOnSingleClick = myEditOnSingleClick;
    return t;
  }

  public String getText() { return myText; }
  public void setText(String s)
  {
    if (s == null) s = "";
    String old = myText;
    if (!old.equals(s)) {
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
      update(ChangedTransparent, b ? 0 : 1, null);
    }
  }

  public void setBold(boolean b)
  {
    if (myBold != b) {
      foredate(ChangedBold);
      myBold = b;
      recalcBoundingRect();
      update(ChangedBold, b ? 0 : 1, null);
    }
  }

  public void setAlignment(int a)
  {
    int old = myAlignment;
    if (old != a) {
      foredate(ChangedAlignment);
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
    return new Font(device, ourFaceName, ourFontSize, myBold ? SWT.BOLD : SWT.NORMAL);
  }

  /**
   * The widths of the lines in this text's font, followed by the height of a line and the
   * distance from its top to its baseline. Texts are measured the same way whether or not a
   * view has painted them yet.
   */
  private int[] measure(String[] lines)
  {
    Display display = Display.getDefault();
    Image image = new Image(display, 1, 1);
    GC gc = new GC(image);
    Font font = getFont(display);
    gc.setFont(font);
    int[] m = new int[lines.length + 2];
    for (int i = 0; i < lines.length; i++)
      m[i] = gc.textExtent(lines[i]).x;
    FontMetrics fm = gc.getFontMetrics();
    m[lines.length] = fm.getHeight();
    m[lines.length + 1] = fm.getLeading() + fm.getAscent();
    gc.dispose();
    image.dispose();
    font.dispose();
    return m;
  }

  /** Fit the bounds to the text, keeping the aligned side (or the centre) in place. */
  protected void recalcBoundingRect()
  {
    String[] lines = getLines();
    int[] m = measure(lines);
    int w = 0;
    for (int i = 0; i < lines.length; i++)
      w = Math.max(w, m[i]);
    int h = m[lines.length] * lines.length;
    Rectangle r = getBoundingRect();
    int x = r.x;
    if (myAlignment == ALIGN_CENTER)
      x = r.x + r.width/2 - w/2;
    else if (myAlignment == ALIGN_RIGHT)
      x = r.x + r.width - w;
    setBoundingRect(x, r.y, w, h);
  }

  private String[] getLines()
  {
    return myText.split("\n", -1);
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    GC gc = g.GC;
    if (!isTransparent()) {
      gc.setBackground(new Color(getBkColor()));
      gc.fillRectangle(r.x, r.y, r.width, r.height);
    }
    Font oldFont = gc.getFont();
    Font font = getFont(g.Device);
    gc.setFont(font);
    gc.setForeground(new Color(getTextColor()));
    int lh = gc.getFontMetrics().getHeight();
    String[] lines = getLines();
    for (int i = 0; i < lines.length; i++) {
      int w = gc.textExtent(lines[i]).x;
      int x = r.x;
      if (myAlignment == ALIGN_CENTER)
        x = r.x + (r.width - w)/2;
      else if (myAlignment == ALIGN_RIGHT)
        x = r.x + r.width - w;
      gc.drawText(lines[i], x, r.y + i*lh, true);
    }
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
    if (view.getDocument() != null && !view.getDocument().isModifiable()) return;
    view.doEndEdit();
    Rectangle r = copyRect(getBoundingRect());
    r.width = Math.max(r.width + 20, 50);
    view.setEditControl(new JGoTextEdit(this, r));
  }

  // ---------------------------------------------------------------- undo

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    switch (e.getFlags()) {
      case ChangedText: e.setNewValue(myText); break;
      case ChangedTextColor: e.setNewValue(myTextColor); break;
      case ChangedBkColor: e.setNewValue(myBkColor); break;
      case ChangedTransparent: e.setNewValueBoolean(myTransparent); break;
      case ChangedBold: e.setNewValueBoolean(myBold); break;
      case ChangedAlignment: e.setNewValueInt(myAlignment); break;
      case ChangedEditable: e.setNewValueBoolean(myEditable); break;
      case ChangedEditOnSingleClick: e.setNewValueBoolean(myEditOnSingleClick); break;
      default: super.copyNewValueForRedo(e); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      case ChangedText: setText((String)e.getValue(undo)); break;
      case ChangedTextColor: setTextColor((RGB)e.getValue(undo)); break;
      case ChangedBkColor: setBkColor((RGB)e.getValue(undo)); break;
      case ChangedTransparent: setTransparent(e.getValueBoolean(undo)); break;
      case ChangedBold: setBold(e.getValueBoolean(undo)); break;
      case ChangedAlignment: setAlignment(e.getValueInt(undo)); break;
      case ChangedEditable: setEditable(e.getValueBoolean(undo)); break;
      case ChangedEditOnSingleClick: setEditOnSingleClick(e.getValueBoolean(undo)); break;
      default: super.changeValue(e, undo); break;
    }
  }

  // ---------------------------------------------------------------- XML

  /** The text and its style; the SVG draws the background, if any, and each line as paint does. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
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
    }
    if (svgDoc.SVGOutputEnabled()) {
      Rectangle r = getBoundingRect();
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
      text.setAttribute("font-family", "sans-serif");
      text.setAttribute("font-size", Integer.toString(ourFontSize));
      if (myBold)
        text.setAttribute("font-weight", "bold");
      DomDoc.setSVGPaint(text, "fill", getTextColor());
      String x = Integer.toString(r.x);
      if (myAlignment == ALIGN_CENTER) {
        text.setAttribute("text-anchor", "middle");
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
      myText = jGoChildElement.getAttribute("text");
      myTextColor = DomDoc.colorAttribute(jGoChildElement.getAttribute("textcolor"));
      myBkColor = DomDoc.colorAttribute(jGoChildElement.getAttribute("bkcolor"));
      myTransparent = jGoChildElement.getAttribute("transparent").equals("true");
      myBold = jGoChildElement.getAttribute("bold").equals("true");
      myAlignment = Integer.parseInt(jGoChildElement.getAttribute("alignment"));
      myEditable = jGoChildElement.getAttribute("editable").equals("true");
      myEditOnSingleClick = jGoChildElement.getAttribute("editonsingleclick").equals("true");
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  private static final String ourFaceName = "SansSerif";
  private static final int ourFontSize = 12;

  private String myText = "";
  private RGB myTextColor = JGoBrush.ColorBlack;
  private RGB myBkColor = JGoBrush.ColorWhite;
  private boolean myTransparent = true;
  private boolean myBold = false;
  private int myAlignment = ALIGN_LEFT;
  private boolean myEditable = false;
  private boolean myEditOnSingleClick = false;
}
