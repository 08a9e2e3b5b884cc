package com.elvivan.jgo.web;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoDocument;

import java.awt.Point;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * An example of the host's part of a web application built on JGoImageServlet
 * or 001's DiagramServlet, as the web applications of 014 and 001 use it: each
 * new session gets a view named "palette" with a few nodes, whose ports link.
 * index.html shows its picture beside the view's; a drag from the one onto the
 * other sends src=palette, and the servlet drops a copy there.
 */
public class PaletteSessionListener implements HttpSessionListener
{
  /** A node with a tooltip, which the GoViewData script lists. */
  public static class TipNode extends JGoBasicNode
  {
    public TipNode() {}
    public TipNode(String label) { super(label); }
    public String getToolTipText() { return "a " + getText() + " node"; }
  }

  public void sessionCreated(HttpSessionEvent event)
  {
    JGoDocument doc = new JGoDocument();
    String[] labels = { "start", "step", "end" };
    for (int i = 0; i < labels.length; i++) {
      JGoBasicNode node = (i == 0) ? new TipNode(labels[i]) : new JGoBasicNode(labels[i]);
      node.setLocation(new Point(20, 20 + 50 * i));
      doc.addObjectAtTail(node);
    }
    event.getSession().setAttribute("palette", new JGoJPEGView(doc));
  }
}
