package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.Insets;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoSubGraph;
import com.elvivan.jgo.JGoSubGraphHandle;

import org.eclipse.swt.graphics.Rectangle;

// a subgraph with a custom handle position and a port covering its border
public class TestSubGraph2 extends JGoSubGraph
{

  public TestSubGraph2()
  {
    super();
    // Both constructors share init so every instance gets the same insets and pen.
    init();
  }

  public TestSubGraph2(String s)
  {
    super(s);
    init();
  }

  public void init()
  {
    setCollapsedLabelSpot(BottomCenter);
    setInsets(new Insets(10,10,10,10));
    setCollapsedInsets(new Insets(10,10,10,10));
    setBorderPen(JGoPen.black);
  }

  // override to put the handle at the top-left corner of the border when expanded
  protected void layoutHandle()
  {
     // While collapsed the handle keeps the base placement.
     if (!isExpanded()) return;
     JGoSubGraphHandle handle = getHandle();  
     if (handle != null)
     {
        Rectangle r = computeBorder();
        handle.setTopLeft(r.x,r.y); 
     }
  }

    protected JGoPort createPort() {
        return new TestSubGraph2Port();
    }

  // override to size the port to the collapsed object or to the border
  public void layoutPort()
  {
     JGoPort port = getPort();
     // An absent or hidden port keeps its bounds.
     if ((port != null)&& port.isVisible())
     {
        // If collapsed but the collapsed object is missing or hidden, the port falls back to the
        // border.
        if ((!isExpanded())&& (getCollapsedObject() != null) &&
             getCollapsedObject().isVisible())
        {
           // if the subgraph is collapsed, then change the port bounding rectangle
           // to the same rect as the collapsed object.
           port.setBoundingRect(getCollapsedObject().getBoundingRect());
        }
        else
        {
           // otherwise the port bounding rect is the subgraph's border
           Rectangle port_rect = computeBorder();
           port.setBoundingRect(port_rect);
        }
     }
  }
}
