package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.Graphics2D;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoHandle;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoSelection;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;

import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Transform;

/**
* This is an example of a subclass of the JGoText class.
* RotText is an angled text label.
* The angle of orientation can be non-zero, which rotates the label.
*/

public class RotText extends JGoText {

  public JGoObject copyObject(JGoCopyEnvironment env) {
    // The result of the superclass copy is cast to RotText and may be null. The angle is a field
    // of this subclass only, so it is set here.
    RotText newobj = (RotText) super.copyObject(env);
    if (newobj != null) {
      newobj.myAngle = this.myAngle;
    }
    return newobj;
  }

  // device of the last paint, used to build transforms when computing bounds
  private static Device myDevice = null;
  
  /**
   * Paint the rotated string.
   * The base class, JGoText, knows how to draw the text.
   * This class merely adds the necessary methods to paint and compute bounding rectangles.
   * @param g the graphics context
   * @param view the view in which to paint
   */
  public void paint(Graphics2D g, JGoView view) {
    double a = getAngle();
    // At angle zero no Transform is built and no cached bounds are used.
    if (a != 0) {
      Rectangle r = getBoundingRect();
      GC gc = g.GC;
			// Remembered so that updateRealBounds, which has no graphics context, can build its
			// Transform.
			myDevice = g.Device;
      // The current transform is saved so it can be put back once the rotated text has been drawn.
      Transform prevTransform = new Transform(g.Device);
			gc.getTransform(prevTransform);
      Transform rotTransform = new Transform(g.Device);
			// the view's scroll and scale come first; then the turn about the centre
			gc.getTransform(rotTransform);
			// rotation number is in degrees
			rotTransform.translate(r.x+r.width/2, r.y+r.height/2);
			rotTransform.rotate((float)a);
			rotTransform.translate(- (r.x+r.width/2), - (r.y+r.height/2));
			gc.setTransform(rotTransform);
      super.paint(g, view);
			// restore the previous transform
			gc.setTransform(prevTransform);
			// Both are disposed after the restore because SWT Transforms hold native resources.
			prevTransform.dispose();
			rotTransform.dispose();
    } else {
      super.paint(g, view);
    }
  }

  /**
   * Expand the specified rectangle to cover the rotated text.
   * @param r Rectangle to expand
   */
  public void expandRectByPenWidth(Rectangle r) {
    // When the text is rotated, r is replaced by the upright bounds of r turned about its centre.
    // These already include the pen width.
    if (getAngle() != 0) {
      Rectangle b = realBounds(r);
      r.x = b.x; r.y = b.y;
      r.width = b.width; r.height = b.height;
    } else {
      super.expandRectByPenWidth(r);
    }
    // while a new angle is reported, the view repaints what the text covered at the old one too
    if (myOldArea != null) r.add(myOldArea);
  }

  /**
   * Set the bounding rectangle.
   * <p>
   * This calls his superclass, but in turn makes sure that any saved bounding rectangles
   * are made no longer valid.
   * @param x            left edge
   * @param y            top edge
   * @param w            width
   * @param h            height
   */
  public void setBoundingRect(int x, int y, int w, int h) {
    super.setBoundingRect(x,y,w,h);
    // Any change to the unrotated bounds invalidates the cached rotated bounds, which are rebuilt
    // on next use.
    myRealBounds = null;
  }

  public boolean isPointInObj(Point docPt) {
    if (getAngle() != 0) {
      if (myRealBounds == null) myRealBounds = realBounds(getBoundingRect());
      // Hit-testing uses the upright box around the rotated text. Points in that box's corners,
      // outside the rotated rectangle, also count as inside.
      return myRealBounds.contains(docPt.x, docPt.y);
    } else {
      return super.isPointInObj(docPt);
    }
  }

  protected void gainedSelection(JGoSelection sel) {
    if (getAngle() != 0) {
      // Resizable rotated text gets the normal handles. Otherwise there is either an opaque
      // background or one handle covering the rotated bounds.
      if (!isResizable()) {
        // can't change the angle of the text, but can potentially have background
        if (isSelectBackground())
          setTransparent(false);
        else {
          JGoHandle handle = sel.createBoundingHandle(this);
          if (myRealBounds == null) myRealBounds = realBounds(getBoundingRect());
          handle.setBoundingRect(myRealBounds);
        }
      } else {
        super.gainedSelection(sel);
      }
    } else {
      super.gainedSelection(sel);
    }
  }

  /**
   * Get the angle in degrees in which to paint the text.
   * @return double -- current angle
   */
  public double getAngle() {
    return myAngle;
  }

  /**
   * Set the angle in degrees with which to paint the text.
   * @param a double -- new angle
   */
  public void setAngle(double a) {
    double old = myAngle;
    if (old != a) {
      Rectangle area = copyRect(getBoundingRect());
      expandRectByPenWidth(area);
      myAngle = a;
      myRealBounds = null;  // need to recompute it the next time
      myOldArea = area;
      // The old angle is recorded under ChangedAngle for undo. Setting the same angle records
      // nothing.
      update(ChangedAngle, 0, new Double(old));
      myOldArea = null;
    }
  }

  // internal functions for dealing with angles

  /**
   * Compute the space that this object actually occupies on the document.
   * @param r the unrotated bounds
   * @return the upright bounds of r turned about its centre, widened by the pen
   */
  private Rectangle realBounds(Rectangle r) {
    // compute real rectangle occupied by this object
    double a = getAngle();
    // get center of this object -- that's the center of rotation
    int cx = r.x + r.width/2;
    // Integer division truncates, so bounds (10,20,101,41) give the center (60,40).
    int cy = r.y + r.height/2;
    // create a transformation that takes X,Y points in the normal rectangle
    // and returns points that have been rotated around the center of the object
    Transform tr = new Transform(myDevice);
    // rotation number is in degrees
    tr.translate(cx, cy);
		tr.rotate((float)a);
		tr.translate(-cx, -cy);
    // compute the rotation of the four corners of the given unrotated r
    float[] xy = new float[8];
		// The corners go in as x,y pairs: top-left, top-right, bottom-right, bottom-left. Any of
		// them may become an extreme after rotation.
		xy[0] = r.x; xy[1] = r.y;
		xy[2] = r.x+r.width; xy[3] = r.y;
		xy[4] = r.x+r.width; xy[5] = r.y+r.height;
		xy[6] = r.x; xy[7] = r.y+r.height;
    tr.transform(xy);
    // use the smallest and largest X and Y values
    float minx = xy[0]; if (xy[2] < minx) minx = xy[2]; if (xy[4] < minx) minx = xy[4]; if (xy[6] < minx) minx = xy[6];
    float maxx = xy[0]; if (xy[2] > maxx) maxx = xy[2]; if (xy[4] > maxx) maxx = xy[4]; if (xy[6] > maxx) maxx = xy[6];
    float miny = xy[1]; if (xy[3] < miny) miny = xy[3]; if (xy[5] < miny) miny = xy[5]; if (xy[7] < miny) miny = xy[7];
    float maxy = xy[1]; if (xy[3] > maxy) maxy = xy[3]; if (xy[5] > maxy) maxy = xy[5]; if (xy[7] > maxy) maxy = xy[7];
    
    // Width and height are taken from the float extremes before the cast, so a min of 10.6 and a
    // max of 50.2 give x=10 and width=39.
    Rectangle real = new Rectangle((int)minx, (int)miny, (int)(maxx-minx), (int)(maxy-miny));
    tr.dispose();
    super.expandRectByPenWidth(real);
    return real;
  }

  private double myAngle = 0.0; // normal is non-rotated
  private transient Rectangle myRealBounds = null; // cache bounding rectangle
  private transient Rectangle myOldArea = null; // what was covered before the angle changed

  // changing the angle is undoable and redoable too

  public final static int ChangedAngle = 23456;

  public void copyNewValueForRedo(JGoDocumentChangedEdit edit) {
    switch (edit.getFlags()) {
      // The current angle is saved as the value that redo will apply.
      case ChangedAngle: edit.setNewValue(new Double(getAngle())); break;
      default: super.copyNewValueForRedo(edit); break;
    }
  }

  public void changeValue(JGoDocumentChangedEdit edit, boolean undo) {
    switch (edit.getFlags()) {
      // Going through setAngle also clears the cached bounds. Other flags are handled by JGoText.
      case ChangedAngle: setAngle(edit.getValueDouble(undo)); break;
      default: super.changeValue(edit, undo); break;
    }
  }

}
