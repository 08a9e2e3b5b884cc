package com.elvivan.jgo.examples.familySWT;

import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoTextNode;

import org.eclipse.swt.graphics.RGB;

/** A PersonNode displays a person's name, describes whether the person is male or female
  * via colors, and has a right port.
  *
  * The PersonNode also has a value which is a Person, holding data
  * about the person: name, sex, date of birth, date of death, alias.
  */
public class PersonNode extends JGoTextNode {
  /** Create a PersonNode.
    */
  public PersonNode() {
    super();
    initCommon();
  }

  /** Create a PersonNode.
    * @param text  The person's name.
    */
  public PersonNode(String text) {
    super(text);
    initCommon();
  }

  /** Do initialization that is common to the constructors.
    */
  private void initCommon() {
    // Give the right port both spots equal to NoSpot.
    if (getRightPort() != null) {
      getRightPort().setFromSpot(NoSpot);
      getRightPort().setToSpot(NoSpot);
    }
  }

  /** Layout this node's label and right port.
    * @param childchanged A child changed its size,
    *                     so we ought to recompute our size and that of our children.
    */
  @Override
  public void layoutChildren(JGoObject childchanged) {
    // Skip layout while the node is still being built; the constructors' initialization would
    // otherwise trigger layouts on parts not yet in place.
    if (isInitializing())
      return;
    // Relayout only for a whole-node change or a label resize. Changes to other children, such as
    // the port, leave the layout alone.
    if (childchanged == null || childchanged == getLabel()) {
      // The superclass sizes the background around the label, so the port is placed only after
      // that.
      super.layoutChildren(childchanged);
      // then we move the right port relative to the background
      if (getRightPort() != null)
        getRightPort().setSpotLocation(Center, getBackground(), Center);
    }
  }

  // The colors are static data members so that they are shared by all PersonNodes.

  /** The color used for the text of labels of female person nodes. */
  public static RGB myFemaleTextColor = JGoBrush.ColorBlack;
  /** The pen used for the rectangle of female person nodes. */
  public static JGoPen myFemaleRectPen = JGoPen.Null;
  /** The brush used for the rectangle of female person nodes. */
  public static JGoBrush myFemaleRectBrush = JGoBrush.makeStockBrush(new RGB(250, 200, 200));

  /** The color used for the text of labels of male person nodes. */
  public static RGB myMaleTextColor = JGoBrush.ColorBlack;
  /** The pen used for the rectangle of male person nodes. */
  public static JGoPen myMaleRectPen = JGoPen.Null;
  /** The brush used for the rectangle of male person nodes. */
  public static JGoBrush myMaleRectBrush = JGoBrush.makeStockBrush(new RGB(200, 200, 250));

  /** Reset the colors based on whether we have a male or female person.
    */
  public void resetColors() {
    // With no person there is no sex to go by, so the current colors stay.
    if (getPerson() == null)
      return;
    // colors object depends on sex of person
    if (getPerson().isMale()) {
      getLabel().setTextColor(myMaleTextColor);
      setPen(myMaleRectPen);
      setBrush(myMaleRectBrush);
    }
    else if (getPerson().isFemale()) {
      getLabel().setTextColor(myFemaleTextColor);
      setPen(myFemaleRectPen);
      setBrush(myFemaleRectBrush);
    }
    else {
      // A person who is neither male nor female gets a black border on a white fill.
      getLabel().setTextColor(JGoBrush.ColorBlack);
      setPen(JGoPen.black);
      setBrush(JGoBrush.white);
    }
  }

  /** Return the text to appear whenever the mouse is in this object.
    * This is the basis of "tooltips".
    */
  public String getToolTipText() {
    Person per = getPerson();
    if (per != null) {
      String tip = "";
      // A missing date shows as "?". For example, birth year 1900 with no death date and no alias
      // gives "1900 - ?".
      if (per.birthdate == null) tip += "?";
      else tip += per.birthdate.get(java.util.Calendar.YEAR);
      tip += " - ";
      if (per.deathdate == null) tip += "?";
      else tip += per.deathdate.get(java.util.Calendar.YEAR);
      if (per.alias != null) {
        tip += ", ";
        tip += per.alias;
      }
      return tip;
    }
    // Return null when no person is set.
    return null;
  }

  /** Answer the program data Object, a Person.
    */
  public Person getPerson() { return myPerson; }
  /** Set the data and finish any necessary initialization.
    * @param p the person this node represents
    */
  public void setPerson(Person p) {
    // Store the person first, because resetColors reads it through getPerson. The argument must
    // not be null, since its name is read next.
    myPerson = p;
    if (p.name == null)
      setText("<unknown>");
    else
      setText(p.name);
    resetColors();
  }

  /** This node needs a Person.  This is the program data Object of the node.
    * It is null by default.
    */
  private Person myPerson = null;

}
