package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

// port used for TestSubGraph2, that can only be picked near its edges
public class TestSubGraph2Port extends JGoPort
{
    public TestSubGraph2Port()
    {
        setFromSpot(NoSpot);
        setToSpot(NoSpot);
        setStyle(StyleHidden);
    }

    // points inside the port, more than the margin away from its edges,
    // do not pick the port, so objects within it can still be picked
    public JGoObject pick(Point dc, boolean usemouse)
    {
        Rectangle rr = this.getBoundingRect();
        int margin = 5;
        // With margin 5 and a port 100 wide at x=0, x from 6 to 94 is interior, so only the edge
        // band can pick it.
        if (
           (dc.x > rr.x + margin) &&
           (dc.x < rr.x + rr.width - margin) &&
           (dc.y > rr.y + margin) &&
           (dc.y < rr.y + rr.height - margin)
        )
        {
           // Null lets objects inside the port be picked.
           return null;
        }
        return super.pick(dc, usemouse);
    }

}
