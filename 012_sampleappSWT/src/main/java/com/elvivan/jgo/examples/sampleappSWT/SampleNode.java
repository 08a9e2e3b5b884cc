/*
 * A basic JGo node that carries one extra int, which takes part in copying, undo/redo and SVG
 * storage. setIntVal reports each real change under its own flag. copyNewValueForRedo and
 * changeValue handle that flag and pass every other flag up to the base node. On save the int goes
 * in its own class element ahead of the base node's data, and reading takes it off in the same
 * order.
 */
package com.elvivan.jgo.examples.sampleappSWT;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;

public class SampleNode extends JGoBasicNode {

  private int myInt;
  public static final int IntValChanged = 75535;

  public SampleNode() {
  }

  public SampleNode(String s) {
    super(s);
  }

  public int getIntVal() {
    return myInt;
  }

  public JGoObject copyObject(JGoCopyEnvironment env) {
    // The base node copies its own state, and then the extra int is copied onto the result.
    SampleNode copy = (SampleNode) super.copyObject(env);
    copy.myInt = this.myInt;
    return copy;
  }

  public void setIntVal(int i) {
    int oldVal = myInt;
    // Setting the same value records nothing. Otherwise the old value is handed to update under
    // IntValChanged so undo can restore it.
    if (oldVal != i) {
      myInt = i;
      update(IntValChanged, oldVal, null);
    }
  }

  public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
    switch (edit.getFlags()) {
      case IntValChanged:
        // The current int is stored as the value that redo will reapply.
        edit.setNewValueInt(myInt);
        break;
      default:
        super.copyNewValueForRedo(edit);
    }
  }

  public void changeValue(JGoDocumentChangedEdit edit, boolean undo) {
    switch (edit.getFlags()) {
      case IntValChanged:
        // The undo flag chooses which stored value to use. Going through setIntVal reports this
        // change as well.
        setIntVal(edit.getValueInt(undo));
        break;
      default:
        super.changeValue(edit, undo);
    }
  }

  public void SVGWriteObject(DomDoc doc, DomElement objElem) {
    // This class's element and its intval attribute are written before the base node's data, which
    // is the order SVGReadObject expects.
    DomElement element = doc.createJGoClassElement("com.elvivan.jgo.examples.sampleappSWT.SampleNode", objElem);
    element.setAttribute("intval", Integer.toString(myInt));
    super.SVGWriteObject(doc, objElem);
  }

  public DomNode SVGReadObject(DomDoc doc, JGoDocument jgodoc, DomElement objElem, DomElement clsElem) {
    if (clsElem!=null) {
      myInt = Integer.parseInt(clsElem.getAttribute("intval"));
      // The intval element has been read, so the next class element is handed to the base node.
      clsElem = clsElem.getNextSiblingJGoClassElement();
      super.SVGReadObject(doc, jgodoc, objElem, clsElem);
    }
    return objElem.getNextSibling();
  }

}
