package com.elvivan.jgo;

/**
 * A text that labels a JGoLabeledLink and keeps its place on the link.
 */
public class JGoLinkLabel extends JGoText
{
  public JGoLinkLabel()
  {
    super();
    setDraggable(false);  // the link places it; moved with the link, it would move twice
  }

  public JGoLinkLabel(String s)
  {
    super(s);
    setDraggable(false);
  }

  /** Set by the link this text labels, or null. */
  void setLabeledLink(JGoLabeledLink link) { myLabeledLink = link; }
  JGoLabeledLink getLabeledLink() { return myLabeledLink; }

  /** A new text is placed again on its link. */
  protected void update(int flag, int oldInt, Object oldVal)
  {
    super.update(flag, oldInt, oldVal);
    if (flag == ChangedText && myLabeledLink != null)
      myLabeledLink.positionLabels();
  }

  public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup)
  {
    if (svgDoc.JGoXMLOutputEnabled())
      svgDoc.createJGoClassElement("com.elvivan.jgo.JGoLinkLabel", jGoElementGroup);
    super.SVGWriteObject(svgDoc, jGoElementGroup);
  }

  /** The link this text labels takes it back when it reads its label references. */
  public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement)
  {
    if (jGoChildElement != null)
      super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
    return svgElement.getNextSibling();
  }

  private JGoLabeledLink myLabeledLink = null;
}
