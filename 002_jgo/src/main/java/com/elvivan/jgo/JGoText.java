/*
 * A text object that fits its own bounds to one or more lines drawn in a fixed SansSerif 12 font,
 * plain or bold. Each setter changes nothing when the value is equal. Otherwise it calls foredate,
 * assigns the field and calls update with the old value, so undo goes back through
 * copyNewValueForRedo and changeValue, which call the same setters. Changing the text or the bold
 * style refits the bounds through recalcBoundingRect. An editable text opens a JGoTextEdit over
 * itself on a click or double click, and that control hands the new string back through setText.
 * SVG output draws the same background and line layout that paint uses.
 */
package com.elvivan.jgo;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import javax.swing.JComponent;

/**
 * A text: one or more lines in a font and colour, optionally editable in place.
 * Its bounds always fit the text; when the text changes, the side (or the centre)
 * given by the alignment stays where it was.
 */
public class JGoText extends JGoObject
{
  /**
   * An alignment picks which edge, or the centre, recalcBoundingRect keeps fixed, and where paint
   * and the SVG place each line.
   */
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
    // The empty text splits into one empty line, so the bounds start at width 0 and one line high.
    recalcBoundingRect();
  }

  public JGoText(String s)
  {
    super();
    // The string is assigned directly, with no foredate or update, before the bounds are measured
    // from it.
    myText = s;
    recalcBoundingRect();
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    // Colors are immutable, so the copy can share them.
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
    // Null becomes the empty string, so the text is never null after this setter and getLines can
    // always split it.
    if (s == null) s = "";
    String old = myText;
    if (!old.equals(s)) {
      // foredate runs before the field changes, and update after it with the old string, so the
      // document edit has the value to go back to.
      foredate(ChangedText);
      myText = s;
      // The bounds are refitted before update, so anything notified already sees the new size.
      recalcBoundingRect();
      update(ChangedText, 0, old);
    }
  }

  public Color getTextColor() { return myTextColor; }
  public void setTextColor(Color c)
  {
    Color old = myTextColor;
    if (!old.equals(c)) {
      foredate(ChangedTextColor);
      myTextColor = c;
      update(ChangedTextColor, 0, old);
    }
  }

  public Color getBkColor() { return myBkColor; }
  public void setBkColor(Color c)
  {
    Color old = myBkColor;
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
      // The int slot carries the old state, 1 for true and 0 for false, which is the inverse of
      // the new value b.
      update(ChangedTransparent, b ? 0 : 1, null);
    }
  }

  public boolean isBold() { return myBold; }
  public void setBold(boolean b)
  {
    if (myBold != b) {
      foredate(ChangedBold);
      myBold = b;
      // Bold glyphs are wider, so the bounds are measured again.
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
      // The old alignment goes in the int slot. The bounds are not refitted here, because only the
      // placement of lines within the same width changes.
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

  private Font getFont()
  {
    // A new Font is built on each call; only the style varies, with the face and size fixed in the
    // statics.
    return new Font(ourFaceName, myBold ? Font.BOLD : Font.PLAIN, ourFontSize);
  }

  /** Fit the bounds to the text, keeping the aligned side (or the centre) in place. */
  protected void recalcBoundingRect()
  {
    // Example of keeping the aligned side: with old bounds x=100, width=40 and a new width w=60,
    // left keeps x=100, centre gives 100+20-30=90, and right gives 100+40-60=80. The y coordinate
    // never moves.
    Font font = getFont();
    String[] lines = getLines();
    int w = 0;
    for (int i = 0; i < lines.length; i++)
      w = Math.max(w, (int)Math.ceil(font.getStringBounds(lines[i], ourFontRenderContext).getWidth()));
    // Every line gets the same height, so "a\nb" is two line heights tall.
    int h = getLineHeight(font) * lines.length;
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
    // The limit -1 keeps trailing empty strings, so "a\n" yields two lines and its bounds include
    // an empty last line.
    return myText.split("\n", -1);
  }

  private static int getLineHeight(Font font)
  {
    // The height comes from the metrics of a fixed sample string rather than from each line, so
    // every line is spaced equally.
    LineMetrics lm = font.getLineMetrics("Xg", ourFontRenderContext);
    return (int)Math.ceil(lm.getAscent() + lm.getDescent() + lm.getLeading());
  }

  public void paint(Graphics2D g, JGoView view)
  {
    Rectangle r = getBoundingRect();
    // The background is filled only when opaque, and texts start transparent.
    if (!isTransparent()) {
      g.setColor(getBkColor());
      g.fillRect(r.x, r.y, r.width, r.height);
    }
    Font font = getFont();
    g.setFont(font);
    g.setColor(getTextColor());
    int lh = getLineHeight(font);
    float ascent = font.getLineMetrics("Xg", ourFontRenderContext).getAscent();
    String[] lines = getLines();
    for (int i = 0; i < lines.length; i++) {
      int w = (int)Math.ceil(font.getStringBounds(lines[i], ourFontRenderContext).getWidth());
      int x = r.x;
      if (myAlignment == ALIGN_CENTER)
        x = r.x + (r.width - w)/2;
      else if (myAlignment == ALIGN_RIGHT)
        x = r.x + r.width - w;
      g.drawString(lines[i], (float)x, r.y + i*lh + ascent);
    }
  }

  // ---------------------------------------------------------------- editing in place

  /** A click edits an editable text at once when it edits on single click. */
  public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view)
  {
    // Returning true marks the click as handled by this text.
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
    // A document that is not modifiable blocks editing; a view with no document still allows it.
    if (view.getDocument() != null && !view.getDocument().isModifiable()) return;
    // Any edit already under way in the view ends before this one's control is installed.
    view.doEndEdit();
    Rectangle r = new Rectangle(getBoundingRect());
    // The edit box is 20 wider than the text and at least 50 wide: width 10 gives 50, and width
    // 100 gives 120.
    r.width = Math.max(r.width + 20, 50);
    JGoTextEdit edit = new JGoTextEdit(this, r);
    view.setEditControl(edit);
    JComponent comp = edit.getComponent(view);
    if (comp != null)
      comp.requestFocus();
  }

  // ---------------------------------------------------------------- undo

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    // The flag picks which current field is stored as the redo value; any other flag goes to the
    // base class.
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
      // Values are applied through the setters, so undo and redo notify again and refit the bounds
      // like a direct change.
      case ChangedText: setText((String)e.getValue(undo)); break;
      case ChangedTextColor: setTextColor((Color)e.getValue(undo)); break;
      case ChangedBkColor: setBkColor((Color)e.getValue(undo)); break;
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
    // The JGo class element stores every field as a string attribute, which SVGReadObject parses
    // back.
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
      Font font = getFont();
      DomElement text = svgDoc.createElement("text");
      // The SVG names a generic sans-serif family with the same size in the font-size attribute.
      text.setAttribute("font-family", "sans-serif");
      text.setAttribute("font-size", Integer.toString(ourFontSize));
      if (myBold)
        text.setAttribute("font-weight", "bold");
      DomDoc.setSVGPaint(text, "fill", getTextColor());
      String x = Integer.toString(r.x);
      // With middle or end anchors, x is the centre or right edge: x=100 and width=41 give 120.5
      // for centre and 141 for right.
      if (myAlignment == ALIGN_CENTER) {
        text.setAttribute("text-anchor", "middle");
        x = Float.toString(r.x + r.width/2f);
      } else if (myAlignment == ALIGN_RIGHT) {
        text.setAttribute("text-anchor", "end");
        x = Integer.toString(r.x + r.width);
      }
      int lh = getLineHeight(font);
      float ascent = font.getLineMetrics("Xg", ourFontRenderContext).getAscent();
      String[] lines = getLines();
      for (int i = 0; i < lines.length; i++) {
        DomElement line = svgDoc.createElement("tspan");
        line.setAttribute("x", x);
        // The baselines match those in paint, so the SVG lines sit where they are drawn on screen.
        line.setAttribute("y", Float.toString(r.y + i*lh + ascent));
        line.setTextContent(lines[i]);
        text.appendChild(line);
      }
      jGoElementGroup.appendChild(text);
    }
    // This class's own elements are added before those of the base class.
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      // The fields are assigned directly, so no update is sent and the bounds are not refitted
      // here.
      myText = jGoChildElement.getAttribute("text");
      myTextColor = DomDoc.colorAttribute(jGoChildElement.getAttribute("textcolor"));
      myBkColor = DomDoc.colorAttribute(jGoChildElement.getAttribute("bkcolor"));
      myTransparent = jGoChildElement.getAttribute("transparent").equals("true");
      myBold = jGoChildElement.getAttribute("bold").equals("true");
      myAlignment = Integer.parseInt(jGoChildElement.getAttribute("alignment"));
      myEditable = jGoChildElement.getAttribute("editable").equals("true");
      myEditOnSingleClick = jGoChildElement.getAttribute("editonsingleclick").equals("true");
      // The base class reads from the class element after this one.
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  private static final String ourFaceName = "SansSerif";
  private static final int ourFontSize = 12;
  // texts are measured the same way whether or not a view has painted them yet
  private static final FontRenderContext ourFontRenderContext = new FontRenderContext(null, true, false);

  private String myText = "";
  private Color myTextColor = Color.black;
  private Color myBkColor = Color.white;
  private boolean myTransparent = true;
  private boolean myBold = false;
  private int myAlignment = ALIGN_LEFT;
  private boolean myEditable = false;
  private boolean myEditOnSingleClick = false;
}
