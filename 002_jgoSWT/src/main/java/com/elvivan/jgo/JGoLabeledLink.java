package com.elvivan.jgo;

import org.eclipse.swt.graphics.Point;

/**
 * A link with labels at its start, middle and end.
 * A label is any object (a JGoLinkLabel, a port, ...); it lives beside the link in the
 * link's layer or area, and is placed again whenever the link's points change.
 */
public class JGoLabeledLink extends JGoLink
{
  public static final int ChangedFromLabel = 401;
  public static final int ChangedMidLabel = 402;
  public static final int ChangedToLabel = 403;

  public JGoLabeledLink()
  {
    super();
  }

  public JGoLabeledLink(JGoPort from, JGoPort to)
  {
    super(from, to);
  }

  public JGoObject copyObject(JGoCopyEnvironment env)
  {
    JGoLabeledLink link = (JGoLabeledLink)super.copyObject(env);
    for (int i = 0; i < 3; i++) {
      if (myLabels[i] == null) continue;
      JGoObject copy = (JGoObject)env.get(myLabels[i]);
      if (copy == null)
        copy = myLabels[i].copyObject(env);
      link.setLabel(i, copy);
    }
    return link;
  }

  public JGoObject getFromLabel() { return myLabels[0]; }
  public void setFromLabel(JGoObject label) { setLabel(0, label); }

  public JGoObject getMidLabel() { return myLabels[1]; }
  public void setMidLabel(JGoObject label) { setLabel(1, label); }

  public JGoObject getToLabel() { return myLabels[2]; }
  public void setToLabel(JGoObject label) { setLabel(2, label); }

  /** Put the label in place 0 (from), 1 (mid) or 2 (to); an object is the label of one place only. */
  private void setLabel(int which, JGoObject label)
  {
    JGoObject old = myLabels[which];
    if (old == label) return;
    int other = indexOfLabel(label);
    if (other >= 0) {
      foredate(ChangedFromLabel + other);
      myLabels[other] = null;
      update(ChangedFromLabel + other, 0, label);
    }
    foredate(ChangedFromLabel + which);
    myLabels[which] = label;
    if (old != null && indexOfLabel(old) < 0)
      releaseLabel(old);
    if (label != null && other < 0)
      adoptLabel(label);
    positionLabels();
    update(ChangedFromLabel + which, 0, old);
  }

  private int indexOfLabel(JGoObject label)
  {
    for (int i = 0; i < 3; i++)
      if (label != null && myLabels[i] == label) return i;
    return -1;
  }

  /** A new label joins the collection that holds this link. */
  private void adoptLabel(JGoObject label)
  {
    if (label instanceof JGoLinkLabel)
      ((JGoLinkLabel)label).setLabeledLink(this);
    if (label.getOwner() == null && getOwner() != null)
      getOwner().addObjectAtTail(label);
  }

  /** A label that is no longer one leaves the collection that holds it. */
  private void releaseLabel(JGoObject label)
  {
    if (label instanceof JGoLinkLabel)
      ((JGoLinkLabel)label).setLabeledLink(null);
    removeFromOwner(label);
  }

  private static void removeFromOwner(JGoObject obj)
  {
    if (obj.getOwner() != null)
      obj.getOwner().removeObject(obj);
  }

  /** The labels follow the link into (and out of) a layer or area. */
  protected void ownerChange(JGoObjectCollection oldOwner, JGoObjectCollection newOwner, JGoObject host)
  {
    super.ownerChange(oldOwner, newOwner, host);
    if (host != this) return;
    for (int i = 0; i < 3; i++) {
      JGoObject label = myLabels[i];
      if (label == null) continue;
      if (oldOwner != null)
        removeFromOwner(label);
      if (newOwner != null)
        adoptLabel(label);
    }
  }

  /**
   * Place the mid label's centre at the middle of the link (the middle point, or the middle
   * of the middle segment), and the end labels just inside the link's ends.
   */
  protected void positionLabels()
  {
    int n = getNumPoints();
    if (n < 2) return;
    if (myLabels[0] != null)
      positionEndLabel(myLabels[0], getPoint(0), getPoint(1));
    if (myLabels[1] != null) {
      Point a = getPoint((n-1)/2);
      Point b = getPoint(n/2);
      myLabels[1].setSpotLocation(Center, (a.x + b.x)/2, (a.y + b.y)/2);
    }
    if (myLabels[2] != null)
      positionEndLabel(myLabels[2], getPoint(n-1), getPoint(n-2));
  }

  private static void positionEndLabel(JGoObject label, Point end, Point next)
  {
    double len = Math.hypot(next.x - end.x, next.y - end.y);
    double d = Math.min(len/2, Math.max(label.getWidth(), label.getHeight())/2 + 4);
    if (len == 0) len = 1;
    label.setSpotLocation(Center, end.x + (int)Math.round((next.x - end.x)*d/len),
                          end.y + (int)Math.round((next.y - end.y)*d/len));
  }

  /** A click on the link where one of its labels lies goes to that label (one edited on a click, say). */
  public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view)
  {
    for (int i = 0; i < 3; i++) {
      if (myLabels[i] != null && myLabels[i].isPointInObj(dc) && myLabels[i].doMouseClick(modifiers, dc, vc, view))
        return true;
    }
    return false;
  }

  protected void update(int flag, int oldInt, Object oldVal)
  {
    super.update(flag, oldInt, oldVal);
    // (myLabels is still null while JGoLink's constructor routes the new link)
    if (myLabels != null && (flag == ChangedGeometry || flag == ChangedPoints))
      positionLabels();
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit e)
  {
    int i = e.getFlags() - ChangedFromLabel;
    if (i >= 0 && i < 3)
      e.setNewValue(myLabels[i]);
    else
      super.copyNewValueForRedo(e);
  }

  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    int i = e.getFlags() - ChangedFromLabel;
    if (i >= 0 && i < 3)
      setLabel(i, (JGoObject)e.getValue(undo));
    else
      super.changeValue(e, undo);
  }

  // ---------------------------------------------------------------- XML

  // the attributes that refer to the labels
  private static final String[] ourSVGLabelNames = { "fromlabel", "midlabel", "tolabel" };

  /** The labels, written beside the link, are written as references to their elements. */
  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled()) {
      DomElement jGoClass = svgDoc.createJGoClassElement("com.elvivan.jgo.JGoLabeledLink", jGoElementGroup);
      for (int i = 0; i < 3; i++)
        svgDoc.registerReferencingNode(jGoClass, ourSVGLabelNames[i], myLabels[i]);
    }
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null) {
      for (int i = 0; i < 3; i++)
        svgDoc.registerReferencingObject(this, ourSVGLabelNames[i], jGoChildElement.getAttribute(ourSVGLabelNames[i]));
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    }
    return svgElement.getNextSibling();
  }

  public void SVGUpdateReference(String attr, Object referencedObject)
  {
    super.SVGUpdateReference(attr, referencedObject);
    for (int i = 0; i < 3; i++) {
      if (attr.equals(ourSVGLabelNames[i]))
        setLabel(i, (JGoObject)referencedObject);
    }
  }

  private JGoObject[] myLabels = new JGoObject[3];
}
