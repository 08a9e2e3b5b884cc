/*
 * Renders an HTML property form for the primary selected object of a diagram view kept in the HTTP
 * session, and writes submitted form values back onto that object. A request with set=true first
 * runs editProperties, then showProperties renders the form from the updated state in the same
 * response. Both steps run under a lock on the view's document. Nodes get label, location, size,
 * pen and brush controls, while links get an arrowhead checkbox plus the same pen and brush
 * controls. The field names written by showProperties and generateDrawableProperties must match
 * those read by editProperties and handleDrawableProperties.
 */
package com.elvivan.jgo.examples.imager;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoSelection;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class PropertiesServlet extends HttpServlet {

  public void doPost(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException {
    // POST is handled exactly like GET, so the form's parameters are read the same way whichever
    // method the browser uses.
    doGet(request, response);
  }

  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException {
    try {
      // These headers make the browser refetch the form after each Apply instead of showing values
      // from before the edit.
      response.setHeader("Cache-Control", "no-cache");
      response.addHeader("Cache-Control", "max-age=0");
      response.setHeader("Pragma", "no-cache"); 
      response.setDateHeader("Expires", 0); // prevents further caching
  
      HttpSession session = request.getSession(true);
      // When the session holds no view or the view has no document, only a plain-text content type
      // is set and the body stays empty.
      EditorImageView view = (EditorImageView)session.getAttribute("JGoView");
      if (view != null && view.getDocument() != null) {
        // Editing and rendering share one lock on the document, so two requests through this
        // servlet cannot interleave an edit with a render of the same document.
        synchronized (view.getDocument()) {
          // The flag defaults to false, so a plain page load only renders the form.
          if (ImageServlet.getRequestParameterBoolean(request, "set", false)) {
            editProperties(request, response, view);
          }
          showProperties(response, view);
        }
      }
      else {
         response.setContentType("text/plain");
      }
    } catch (Throwable t) {
      System.err.println(t);
      t.printStackTrace();
    }
  }

  // escapes text for use inside HTML content and single-quoted attributes
  private static String escapeHtml(String s) {
    // A null input is returned as null, which string concatenation then prints as the text "null".
    if (s == null) return null;
    // The ampersand is replaced first so the entities added by later replacements are not escaped
    // again; "<" becomes "&lt;", not "&amp;lt;".
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
            .replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void showProperties(HttpServletResponse response, EditorImageView view) {
    try {
      response.setContentType("text/html");
      PrintWriter out = response.getWriter();
      out.println("<HTML>");
      out.println("<HEAD>");
      out.println("<TITLE>Properties</TITLE>");
      out.println("<SCRIPT LANGUAGE='JavaScript'>");
      out.println("function doApply() {");
      // On submit, the first frame of the top window is told to reload.
      out.println(" if (top.frames[0] != null) top.frames[0].document.location.reload();");
      out.println("}");
      out.println("</SCRIPT>");
      out.println("</HEAD>");
      out.println("<BODY>");
      out.println("<FORM ACTION='PropertiesServlet' ONSUBMIT='doApply()'>");
      JGoSelection sel = view.getSelection();
      if (sel.isEmpty()) {
        out.println("(no selected objects)");
      }
      else {
        if (sel.getNumObjects() > 1)
          out.println(Integer.toString(sel.getNumObjects()) + " selected objects<P>");
        // Even with several objects selected, only the primary selection is shown and edited.
        JGoObject obj = sel.getPrimarySelection();
        // This hidden field sends set=1 with every Apply, which routes the submission through
        // editProperties.
        out.println("<INPUT TYPE='hidden' NAME='set' VALUE='1'>");
        // general text stuff
        if (obj instanceof JGoBasicNode) {
          JGoBasicNode node = (JGoBasicNode)obj;
          out.println("<H4>Properties for "+escapeHtml(node.getLabel().getText())+":</H4>");
          String label = node.getLabel().getText();
          out.println("<LABEL>Label:" +
                      "<INPUT TYPE='text' NAME='label' VALUE='"+escapeHtml(label)+"'>" +
                      "</LABEL><BR>");
          // other general properties
          Point p = node.getTopLeft();
          // The top-left point is shown read-only, while the editable fields below use
          // getLocation, which editProperties writes back with setLocation.
          out.println("<LABEL>X, Y: " + p.x + ", " + p.y + "</LABEL><BR>");
          p = node.getLocation();
          out.println("<LABEL>Location:" +
                      "<INPUT TYPE='text' NAME='left' VALUE='"+p.x+"' SIZE='6'>, " +
                      "<INPUT TYPE='text' NAME='top' VALUE='"+p.y+"' SIZE='6'>" + 
                      "</LABEL><BR>");
          Dimension d = node.getSize();
          out.println("<LABEL>Size:" +
                      "<INPUT TYPE='text' NAME='width' VALUE='"+d.width+"' SIZE='6'>, " +
                      "<INPUT TYPE='text' NAME='height' VALUE='"+d.height+"' SIZE='6'>" + 
                      "</LABEL><BR>");
          JGoPort port = node.getPort();
          out.println("<LABEL># Links: " + port.getNumLinks() + "</LABEL><BR>");
          out.println(generateDrawableProperties(node.getDrawable()));
        }else if (obj instanceof JGoLink) {
          JGoLink link = (JGoLink)obj;
          out.println("<B>Properties for the selected link:</B><BR>");
          // Both ends are cast to JGoBasicNode so their labels can name the nodes the link joins.
          JGoBasicNode from = (JGoBasicNode)link.getFromPort().getParent();
          JGoBasicNode to = (JGoBasicNode)link.getToPort().getParent();
          out.println("<LABEL>Connects: <B>"+escapeHtml(from.getLabel().getText()) +
                      "</B> to <B>"+escapeHtml(to.getLabel().getText()) + "</B>" +
                      "</LABEL><BR>");
          // A browser sends an unchecked checkbox not at all, and editProperties treats any
          // non-empty arrowatend value as checked.
          out.println("<LABEL><INPUT type='CHECKBOX' NAME='arrowatend' " +
                      (link.hasArrowAtEnd() ? "CHECKED" : "") + ">Has Arrow" +
                      "</LABEL><BR>");
          out.println(generateDrawableProperties(link));
        }
        out.println("<INPUT TYPE='SUBMIT' VALUE='Apply'>");
        out.println("<INPUT TYPE='RESET' VALUE='Cancel'>");
      }
      out.println("</FORM>");
      out.println("</BODY>");
      out.println("</HTML>");
    } catch (Throwable t) {
      System.err.println(t);
      t.printStackTrace();
    }
  }

  // -------------------------------------------------
  public String convertPenStyleToString(int style) {
    // Gives the names used as option values; "unknown" matches no option, so no entry is
    // preselected.
    switch (style) {
      case JGoPen.NONE:  return "NONE";
      case JGoPen.SOLID: return "SOLID";
      case JGoPen.DASHED: return "DASHED";
      case JGoPen.DOTTED: return "DOTTED";
      case JGoPen.DASHDOT: return "DASHDOT";
      case JGoPen.DASHDOTDOT: return "DASHDOTDOT";
      case JGoPen.CUSTOM: return "CUSTOM";
      default: return "unknown";
    }
  }
  public int convertStringToPenStyle(String style) {
    // Matching ignores case, so "dashed" gives DASHED; anything else, including the empty string,
    // gives CUSTOM, which handleDrawableProperties reads as keep the current style.
    style = style.toUpperCase();
    if (style.equals("NONE"))       return JGoPen.NONE;
    if (style.equals("SOLID"))      return JGoPen.SOLID;
    if (style.equals("DASHED"))     return JGoPen.DASHED;
    if (style.equals("DOTTED"))     return JGoPen.DOTTED;
    if (style.equals("DASHDOT"))    return JGoPen.DASHDOT;
    if (style.equals("DASHDOTDOT")) return JGoPen.DASHDOTDOT;
    return JGoPen.CUSTOM;
  }

  public String convertBrushStyleToString(int style) {
    switch (style) {
      case JGoBrush.NONE:  return "NONE";
      case JGoBrush.SOLID: return "SOLID";
      case JGoBrush.CUSTOM: return "CUSTOM";
      default: return "unknown";
    }
  }
  /**
   * Same rule as for pens: "solid" gives SOLID, and an empty or unknown name gives CUSTOM.
   */
  public int convertStringToBrushStyle(String style) {
    style = style.toUpperCase();
    if (style.equals("NONE")) return JGoBrush.NONE;
    if (style.equals("SOLID")) return JGoBrush.SOLID;
    return JGoBrush.CUSTOM;
  }

  /**
   * The choice is written unescaped; every caller in this class passes a fixed literal.
   */
  public String generateOption(String choice, String sel) {
    String opt = "<OPTION VALUE='" + choice + "'";
    if (choice.equals(sel)) opt += " SELECTED";
    opt += ">";
    opt += choice;
    // don't need </OPTION>, right?  I hope...
    return opt;
  }

  public String generateDrawableProperties(JGoDrawable obj) {
    String msg = "";
    JGoPen pen = obj.getPen();  // used by links and basic nodes
    msg += "<LABEL>Pen Style:";
    // A custom pen gets no select, so no penstyle parameter is submitted and
    // handleDrawableProperties keeps the current style.
    if (pen.getStyle() != JGoPen.CUSTOM) {
      msg += "<SELECT NAME='penstyle'>";
      String penstylestr = convertPenStyleToString(pen.getStyle());
      msg += generateOption("NONE", penstylestr);
      msg += generateOption("SOLID", penstylestr);
      msg += generateOption("DASHED", penstylestr);
      msg += generateOption("DOTTED", penstylestr);
      msg += generateOption("DASHDOT", penstylestr);
      msg += generateOption("DASHDOTDOT", penstylestr);
      msg += "</SELECT>";
    } else {
      msg += " CUSTOM";
    }
    msg += "</LABEL><BR>\n";
    msg += "<LABEL>Pen Width:";
    msg += "<INPUT TYPE='text' NAME='penwidth' VALUE='"+pen.getWidth()+"' SIZE='6'>";
    msg += "</LABEL><BR>\n";
    // Colors are shown read-only through Color.toString and have no form field.
    if (pen.getColor() != null) {
      msg += "<LABEL>Pen Color: " + pen.getColor().toString();
      msg += "</LABEL><BR>\n";
    }
    JGoBrush brush = obj.getBrush();  // used by links and basic nodes
    if (brush == null) brush = JGoBrush.Null;  // a link has no brush of its own
    msg += "<LABEL>Brush Style: ";
    // As with the pen, a custom brush shows no select, so its style is kept on submit.
    if (brush.getStyle() != JGoBrush.CUSTOM) {
      msg += "<SELECT NAME='brushstyle'>";
      String brushstylestr = convertBrushStyleToString(brush.getStyle());
      msg += generateOption("NONE", brushstylestr);
      msg += generateOption("SOLID", brushstylestr);
      msg += "</SELECT>";
    } else {
      msg += " CUSTOM";
    }
    msg += "</LABEL><BR>\n";
    if (brush.getColor() != null) {
      msg += "<LABEL>Brush Color: " + brush.getColor().toString();
      msg += "</LABEL><BR>\n";
    }
    return msg;
  }

  public void editProperties(HttpServletRequest request, HttpServletResponse response, EditorImageView view) {
    try {
      JGoSelection sel = view.getSelection();
      JGoObject obj = sel.getPrimarySelection();
      if (obj == null)
        return;
      if (obj instanceof JGoBasicNode) {
        JGoBasicNode node = (JGoBasicNode)obj;
        // -23232323 is the default for an absent parameter, so a missing left or top keeps that
        // coordinate.
        int left = ImageServlet.getRequestParameterInt(request, "left", -23232323);
        int top = ImageServlet.getRequestParameterInt(request, "top", -23232323);
        int width = ImageServlet.getRequestParameterInt(request, "width", -23232323);
        int height = ImageServlet.getRequestParameterInt(request, "height", -23232323);
        // only apply positive sizes
        if (width > 0)
          node.setWidth(width);
        if (height > 0)
          node.setHeight(height);
        // A copy of the location is edited, so the node changes only through setLocation; with
        // left=50 and no top, loc becomes (50, current y).
        Point loc = new Point(node.getLocation());
        if (left != -23232323)
          loc.x = left;
        if (top != -23232323)
          loc.y = top;
        // setLocation is called only when at least one coordinate was supplied.
        if (left != -23232323 || top != -23232323)
          node.setLocation(loc);
        handleDrawableProperties(node.getDrawable(), request);
        // An empty label is ignored, so the form cannot clear a node's label.
        String label = ImageServlet.getRequestParameter(request, "label", "");
        if (!label.equals(""))
          node.getLabel().setText(label);
        // Must make user interface show the proper selection handles for
        // any changes to size or label of selected objects!
        view.getSelection().restoreSelectionHandles(node);
      }else if (obj instanceof JGoLink) {
        JGoLink link = (JGoLink)obj;
        String arrowatend = ImageServlet.getRequestParameter(request, "arrowatend", "");
        // The first argument is always false, and the second is whether the checkbox value
        // arrived.
        link.setArrowHeads(false, !arrowatend.equals(""));
        handleDrawableProperties(link, request);
        // Must make user interface show the proper selection handles for
        // any changes to size or label of selected objects!
        view.getSelection().restoreSelectionHandles(link);
      }
    } catch (Throwable t) {
      System.err.println(t);
      t.printStackTrace();
    }
  }

  public void handleDrawableProperties(JGoDrawable obj, HttpServletRequest request) {
    String penstylestr = ImageServlet.getRequestParameter(request, "penstyle", "");
    // With penstyle absent, the empty string maps to CUSTOM and is then replaced by the pen's
    // current style.
    int penstyle = convertStringToPenStyle(penstylestr);
    // a missing or unrecognized style keeps the current one
    if (penstyle == JGoPen.CUSTOM)
      penstyle = obj.getPen().getStyle();
    // Without a penwidth parameter, the pen's current width is used.
    int penwidth = ImageServlet.getRequestParameterInt(request, "penwidth", obj.getPen().getWidth());
    // The color is carried over into the new pen, with black used when the pen has none.
    Color pencolor = obj.getPen().getColor();
    if (pencolor == null)
      pencolor = Color.black;
    // When the current style is CUSTOM too, the pen is left as is and any submitted width is
    // ignored.
    if (penstyle != JGoPen.CUSTOM)
      obj.setPen(JGoPen.make(penstyle, penwidth, pencolor));
    String brushstylestr = ImageServlet.getRequestParameter(request, "brushstyle", "");
    int brushstyle = convertStringToBrushStyle(brushstylestr);
    JGoBrush brush = obj.getBrush();
    if (brush == null) brush = JGoBrush.Null;  // a link has no brush of its own
    // a missing or unrecognized style keeps the current one
    if (brushstyle == JGoBrush.CUSTOM)
      brushstyle = brush.getStyle();
    // The new brush keeps the current brush color, or black when there is none.
    Color brushcolor = brush.getColor();
    if (brushcolor == null)
      brushcolor = Color.black;
    // A custom brush is left as is, since its style stays CUSTOM after the fallback above.
    if (brushstyle != JGoBrush.CUSTOM)
      obj.setBrush(JGoBrush.make(brushstyle, brushcolor));
  }

  /**
   * Sends the given text as the whole plain-text response body.
   */
  public void confirmEdit(String edit, HttpServletResponse response) {
    try {
      response.setContentType("text/plain");
      PrintWriter out = response.getWriter();
      out.println(edit);
    } catch (Throwable t) {
      System.err.println(t);
      t.printStackTrace();
    }
  }
}
