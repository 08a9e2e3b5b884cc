/*
 * Extends a basic graph node with one integer value that takes part in copying, undo/redo and SVG
 * persistence. setIntVal reports each real change through update with the IntValChanged flag and
 * the old value; copyNewValueForRedo and changeValue later answer for that same flag, while any
 * other flag goes to the superclass. SVGWriteObject adds its own class element before the
 * superclass writes, and SVGReadObject consumes that element and hands the next sibling to the
 * superclass, so both must keep the same order.
 */
package com.elvivan.jgo.examples.sampleapp;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;

public class SampleNode extends JGoBasicNode {

  //// Change flag for undo/redo.
  public static final int IntValChanged = 75535;

  //// My data
  private int myInt;


  //// Constructors

  public SampleNode() {
    super();
  }

  public SampleNode(String label) {
    super(label);
  }


  //// Accessors

  public int getIntVal() {
    return myInt;
  }

  public void setIntVal(int n) {
    int old = myInt;
    // Equal values skip update, so setting the same number reports no change.
    if (old != n) {
      myInt = n;
      update(IntValChanged, old, null);
    }
  }

  //// Copying and undo/redo

  public JGoObject copyObject(JGoCopyEnvironment env) {
    SampleNode copy = (SampleNode) super.copyObject(env);
    copy.myInt = this.myInt;
    return copy;
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
    switch (edit.getFlags()) {
      case IntValChanged:
        edit.setNewValueInt(this.myInt);
        break;
      default:
        super.copyNewValueForRedo(edit);
        break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit edit, boolean undo) {
    switch (edit.getFlags()) {
      case IntValChanged:
        // Goes through setIntVal, so the restored value also triggers update like any other
        // change.
        setIntVal(edit.getValueInt(undo));
        break;
      default:
        super.changeValue(edit, undo);
        break;
    }
  }

  //// SVG create/read

  public void SVGWriteObject(DomDoc doc, DomElement parent) {
    DomElement domClass = doc.createJGoClassElement("com.elvivan.jgo.examples.sampleapp.SampleNode", parent);
    domClass.setAttribute("intval", Integer.toString(this.myInt));
    super.SVGWriteObject(doc, parent);
  }

  public DomNode SVGReadObject(DomDoc doc, JGoDocument jdoc, DomElement nodeData, DomElement domClass) {
    if (domClass != null) {
      this.myInt = Integer.parseInt(domClass.getAttribute("intval"));
      super.SVGReadObject(doc, jdoc, nodeData, domClass.getNextSiblingJGoClassElement());
    }
    return nodeData.getNextSibling();
  }
}
