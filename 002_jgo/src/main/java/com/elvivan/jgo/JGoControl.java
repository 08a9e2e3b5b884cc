package com.elvivan.jgo;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;
import javax.swing.JComponent;

/**
 * JGoControl is an object shown by a Swing component that lies over its
 * bounds on the canvas of each view that shows it.
 */
public class JGoControl extends JGoObject
{
  public JGoControl()
  {
    super();
  }

  public JGoControl(Rectangle rect)
  {
    super(rect);
  }

  /** Make the Swing component for the given view; null means none. */
  public JComponent createComponent(JGoView view)
  {
    return null;
  }

  /** The component in the given view, made and put on its canvas when first asked for. */
  public JComponent getComponent(JGoView view)
  {
    JComponent comp = (JComponent)myComponents.get(view);
    if (comp == null) {
      comp = createComponent(view);
      if (comp != null) {
        myComponents.put(view, comp);
        view.addControl(this, comp);
      }
    }
    return comp;
  }

  /** Take the component off the view's canvas. */
  public void removeComponent(JGoView view)
  {
    JComponent comp = (JComponent)myComponents.remove(view);
    if (comp != null)
      view.removeControl(this, comp);
  }

  /** Place the component over this object's bounds in the view; the component paints itself. */
  public void paint(Graphics2D g, JGoView view)
  {
    JComponent comp = getComponent(view);
    if (comp != null) {
      Rectangle r = view.docToViewCoords(getBoundingRect());
      if (!r.equals(comp.getBounds()))
        comp.setBounds(r);
    }
  }

  void setView(JGoView view)
  {
    JGoView old = getView();
    if (old != null && old != view)
      removeComponent(old);
    super.setView(view);
    if (view != null)
      getComponent(view);
  }

  private transient HashMap myComponents = new HashMap();
}
