package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoButton;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoView;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A button that cannot be selected by itself.
 * <p>
 * Clicking it calls "doTestButtonClick" on the enclosing TestCounterNode, and on
 * further enclosing TestCounterNodes until one of them handles the click.
 */

public class TestButton extends JGoButton {

  public TestButton() {}

  public TestButton(Rectangle bf, String label) {
    super(bf, label);
    setSelectable(false);
  }

  public boolean doMouseClick(int modifiers,
                          Point dc,  // not used
                          Point vc,  // not used
                          JGoView view) {
    // if the parent is a TestCounterNode,
    // then it or some other parent must be called to handle the click
    JGoObject o = this;
    boolean gotit = false;
    // The loop climbs through successive TestCounterNode parents until one returns true. It stops
    // at the first parent that is not a TestCounterNode.
    while ((!gotit) && (o.getParent() instanceof TestCounterNode)) {
      TestCounterNode parent = (TestCounterNode)o.getParent();
      gotit = parent.doTestButtonClick(this);
      o = parent;
    }
    // The click is always reported as handled, even when no parent took it.
    return true;
  }

}
