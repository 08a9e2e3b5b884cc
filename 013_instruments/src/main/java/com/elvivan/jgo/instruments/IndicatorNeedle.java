/*
 * Draws a needle from a stored pivot point toward the scale's point for the current value, as a
 * line, kite or bar built in computePath. Pivot, constant-length flag, length, thickness and style
 * are undoable properties. Each setter clears the cached path with resetPath and records the old
 * value through update under its Changed code, and copyNewValueForRedo and changeValue replay
 * those records. geometryChange keeps the pivot at the same relative place when the bounds move or
 * resize. isPointInObj and getValueForPoint map mouse points onto the needle and onto a scale
 * value. The SVG methods save and restore every property as attributes.
 */
package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/*
 * A needle that represents a numerical value on a graduated scale.
 *
 * The value is displayed as a needle from a pivot point
 * to the point representing the value on the scale.
 * The length and thickness of the needle can be adjusted and the style
 * can be set to line, kite, or bar.
 *
 * @see AbstractIndicator
 * @see AbstractGraduatedScale
 */

public class IndicatorNeedle extends AbstractIndicator
{
   /**
    * Style codes handled by computePath. A code outside these three builds no path segments.
    */
   public static final int StyleLine = 0;
   public static final int StyleKite = 1;
   public static final int StyleBar = 2;

   /**
    * Flag codes that tag each property's undo record.
    */
   public static final int ChangedPivotPoint = 13500;
   public static final int ChangedConstantLength = 13501;
   public static final int ChangedLength = 13502;
   public static final int ChangedThickness = 13503;
   public static final int ChangedStyle = 13504;

   // Be generous when picking lines.
   // If don't use any fuzz, hard to pick the line; may get the entire bounding rect instead.
   private static final float LINE_FUZZ = 3;

   /**
    * Pivot in document coordinates. setPivotPoint changes this Point in place, so getPivotPoint
    * returns the live instance.
    */
   private Point myPivotPoint = new Point(0,0);
   /**
    * When true the needle is cut to myLength. When false it reaches all the way to the scale
    * point.
    */
   private boolean myConstantLength = true;
   private float myLength = 50;
   /**
    * Full width of the kite or bar. computePath uses half of it.
    */
   private float myThickness = 10;
   private int myStyle = StyleLine;


   public IndicatorNeedle() {}

   public JGoObject copyObject( JGoCopyEnvironment env) {
      IndicatorNeedle copy = (IndicatorNeedle)super.copyObject(env);
      copy.myPivotPoint.x = myPivotPoint.x;
      copy.myPivotPoint.y = myPivotPoint.y;
      copy.myConstantLength = myConstantLength;
      copy.myLength = myLength;
      copy.myThickness = myThickness;
      copy.myStyle = myStyle;
      return copy;
   }

   public Point getPivotPoint() { return myPivotPoint; }
   public void setPivotPoint(Point newPP) {
      int oldX = myPivotPoint.x;
      int oldY = myPivotPoint.y;
      // The new coordinates are copied into the existing Point, so the old value is saved as a
      // fresh Point before the change.
      if ( oldX != newPP.x || oldY != newPP.y ) {
         myPivotPoint.x = newPP.x;
         myPivotPoint.y = newPP.y;
         resetPath();
         update(ChangedPivotPoint, 0, new Point(oldX, oldY));
      }
   }

   public boolean isConstantLength() { return myConstantLength; }
   public void setConstantLength(boolean newCL) {
      boolean oldCL = myConstantLength;
      if (oldCL != newCL) { // Don't repeat if no change.
         myConstantLength = newCL;
         resetPath();
         // The old boolean is stored in the int slot as 1 or 0.
         update(ChangedConstantLength, oldCL?1:0, null);
      }
   }

   public float getLength() { return myLength; }
   public void setLength(float newLength) {
      float oldLength = myLength;
      if (oldLength != newLength) { // Don't repeat if no change.
         myLength = newLength;
         resetPath();
         // The float is boxed as a Double, which changeValue reads back with getValueDouble and
         // casts.
         update(ChangedLength, 0, new Double(oldLength));
      }
   }

   public float getThickness() { return myThickness; }
   public void setThickness(float newThickness) {
      float oldThickness = myThickness;
      if (oldThickness != newThickness) { // Don't repeat if no change.
         myThickness = newThickness;
         resetPath();
         update(ChangedThickness, 0, new Double(oldThickness));
      }
   }

   public int getStyle() { return myStyle; }
   public void setStyle(int newStyle) {
      int oldStyle = myStyle;
      if (oldStyle != newStyle) { // Don't repeat if no change.
         myStyle = newStyle;
         resetPath();
         // The old style is stored in the int slot of the undo record.
         update(ChangedStyle, oldStyle, null);
      }
   }


   // Moves the pivot point proportionally with the bounding rectangle.
   protected void geometryChange( Rectangle oldRect ) {
      super.geometryChange(oldRect);
      Rectangle r = getBoundingRect();
      Point f = getPivotPoint();
      Point p = new Point(r.x, r.y);
      // Scales the pivot's offset from the old corner by the size ratio. With old x=0 and
      // width=100, a pivot at x=50 moved to x=10 and width=200 becomes 10+50*2=110. A zero old
      // size keeps the offset unscaled and avoids dividing by zero.
      if ( oldRect.width > 0 )
         p.x += (int)((f.x - oldRect.x)*((float)r.width/(float)oldRect.width));
      else
         p.x += f.x - oldRect.x;
      if ( oldRect.height > 0 )
         p.y += (int)((f.y - oldRect.y)*((float)r.height/(float)oldRect.height));
      else
         p.y += f.y - oldRect.y;
      // Uses the setter, so the moved pivot is recorded for undo and the path is rebuilt.
      setPivotPoint(p);
   }


   protected void computePath( GeneralPath path ) {
      if ( getScale() == null ) return;

      Point p = getPivotPoint();
      Point2D.Float p2 = getScale().getPointForValue(getValue());

      if ( isConstantLength() ) {
         float L = getLength();
         // For kite and line styles the length is raised to at least half the thickness: thickness
         // 10 with length 3 gives L=5. The bar style is not clamped.
         if ( L < getThickness()/2.0f && (getStyle() == StyleKite || getStyle() == StyleLine) )
         L = getThickness()/2.0f;
         if ( p2.x == p.x ) {
            p2.x = p.x;
            p2.y = p.y + AbstractGraduatedScale.MathSign(p2.y - p.y)*L;
         } else if ( p2.y == p.y ) {
            p2.y = p.y;
            p2.x = p.x + AbstractGraduatedScale.MathSign(p2.x - p.x)*L;
         } else {
            // Moves the end to distance L along the pivot-target line while keeping its direction.
            // |dy| = sqrt(L²m²/(1+m²)) and dx = dy/m. With the pivot at (0,0), the target at
            // (30,40) and L=25, m=4/3, so dy=20, dx=15 and the end is (15,20).
            float m = (p2.y - p.y)/(p2.x - p.x);
            p2.y = AbstractGraduatedScale.MathSign(p2.y - p.y)*(float)Math.sqrt((L*L*m*m)/(1 + m*m));
            p2.x = p.x + p2.y/m;
            p2.y += p.y;
         }
      }

      float thick = getThickness()/2.0f;
      switch ( getStyle() ) {
      case StyleLine:
         path.moveTo(p.x, p.y);
         path.lineTo(p2.x, p2.y);
         break;
      // The kite's side corners (p1, p3) lie at thick on each side of the pivot, across the
      // needle. Its tail corner (p2x, p2y) lies thick behind the pivot, away from the tip, and the
      // outline runs side, tail, side, tip. The Point2D p2 is the tip; the floats p2x and p2y are
      // the tail.
      case StyleKite:
         float p1x, p1y, p2x, p2y, p3x, p3y;
         if ( p2.x == p.x ) {
            p1x = p.x + thick; p1y = p.y;
            p2x = p.x; p2y = p.y + AbstractGraduatedScale.MathSign(p.y - p2.y)*thick;
            p3x = p.x - thick; p3y = p.y;
         } else if ( p2.y == p.y ) {
            p1x = p.x; p1y = p.y + thick;
            p2x = p.x + AbstractGraduatedScale.MathSign(p.x - p2.x)*thick; p2y = p.y;
            p3x = p.x; p3y = p.y - thick;
         } else {
            float m = (p2.y - p.y)/(p2.x - p.x);
            // s is the x-part of a step of thick along the needle, signed to point away from the
            // tip. Then m becomes the perpendicular slope for the side corners.
            float s = thick/(float)Math.sqrt(1 + m*m)*AbstractGraduatedScale.MathSign(p.x - p2.x);
            p2x = p.x + s; p2y = p.y + s*m;
            m = -1/m;
            s = thick/(float)Math.sqrt(1 + m*m);
            p1x = p.x + s; p1y = p.y + s*m;
            p3x = p.x - s; p3y = p.y - s*m;
         }
         path.moveTo(p1x, p1y);
         path.lineTo(p2x, p2y);
         path.lineTo(p3x, p3y);
         path.lineTo(p2.x, p2.y);
         path.lineTo(p1x, p1y);
         break;
      // The bar is a rectangle 2*thick wide with corners offset across the needle at the pivot and
      // at the tip.
      case StyleBar:
         float p4x, p4y;
         if ( p2.x == p.x ) {
            p1x = p2.x + thick; p1y = p2.y;
            p2x = p2.x - thick; p2y = p2.y;
            p3x = p.x - thick; p3y = p.y;
            p4x = p.x + thick; p4y = p.y;
         } else if ( p2.y == p.y ) {
            p1x = p2.x; p1y = p2.y + thick;
            p2x = p2.x; p2y = p2.y - thick;
            p3x = p.x; p3y = p.y - thick;
            p4x = p.x; p4y = p.y + thick;
         } else {
            // Perpendicular slope of the needle. s is the x-part of a step of thick along it.
            float m = -1/((p2.y - p.y)/(p2.x - p.x));
            float s = thick/(float)Math.sqrt(1 + m*m);
            p1x = p.x + s; p1y = p.y + s*m;
            p2x = p.x - s; p2y = p.y - s*m;
            p3x = p2.x - s; p3y = p2.y - s*m;
            p4x = p2.x + s; p4y = p2.y + s*m;
         }
         path.moveTo(p1x, p1y);
         path.lineTo(p2x, p2y);
         path.lineTo(p3x, p3y);
         path.lineTo(p4x, p4y);
         path.lineTo(p1x, p1y);
         break;
      }
   }

   public boolean isPointInObj( Point p ) {
      if ( getScale() == null )
         return super.isPointInObj(p);
      switch ( getStyle() ) {
      case StyleLine:
         Point p1 = getPivotPoint();
         Point2D.Float p2 = getScale().getPointForValue(getValue());
         Point2D.Float p3 = new Point2D.Float();
         // The line style tests the distance from the click to the segment between the pivot and
         // the scale point.
         AbstractGraduatedScale.getNearestPointOnLine(p1.x, p1.y, p2.x, p2.y, p.x, p.y, p3);
         // Compares squared distances to avoid a square root: a fuzz of 3 allows up to 9.
         if ( (p.x - p3.x)*(p.x - p3.x) + (p.y - p3.y)*(p.y - p3.y) <= LINE_FUZZ*LINE_FUZZ )
            return true;
         return false;
      default:
         // Kite and bar require the point to pass the inherited bounds test and to lie inside the
         // filled path.
         if ( !super.isPointInObj(p) ) return false;
         GeneralPath path = getPath();
         return path.contains(p.x, p.y);
      }
   }

   public double getValueForPoint( Point p ) {
      DoubleRef r = new DoubleRef();
      Point f = getPivotPoint();
      Point2D.Float p1 = new Point2D.Float(f.x, f.y);
      Point2D.Float p2 = new Point2D.Float(p.x, p.y);
      // Intersects the scale with the line from the pivot through p, and gets the value back in
      // the DoubleRef. A scale must be set.
      getScale().getIntersectionWithLine(p1, p2, r);
      return r.value;
   }



   public void copyNewValueForRedo( JGoDocumentChangedEdit edit ) {
      switch (edit.getFlags()) {
         case ChangedPivotPoint: {
            Point pp = getPivotPoint();
            // Stores a new Point, because the pivot field is changed in place later.
            edit.setNewValue(new Point(pp.x, pp.y));
            break;
         }
         case ChangedConstantLength:
            edit.setNewValueBoolean(isConstantLength());
            break;
         case ChangedLength:
            edit.setNewValue(new Double(getLength()));
            break;
         case ChangedThickness:
            edit.setNewValue(new Double(getThickness()));
            break;
         case ChangedStyle:
            edit.setNewValueInt(getStyle());
            break;
         default: super.copyNewValueForRedo(edit);
      }
   }

   public void changeValue( JGoDocumentChangedEdit edit, boolean undo ) {
      switch (edit.getFlags()) {
         case ChangedPivotPoint:
            // Each case goes through its setter, so the path is reset and the change is sent as
            // for a user edit.
            setPivotPoint((Point)edit.getValue(undo));
            break;
         case ChangedConstantLength:
            setConstantLength(edit.getValueBoolean(undo));
            break;
         case ChangedLength:
            setLength((float)edit.getValueDouble(undo));
            break;
         case ChangedThickness:
            setThickness((float)edit.getValueDouble(undo));
            break;
         case ChangedStyle:
            setStyle(edit.getValueInt(undo));
            break;
         default: super.changeValue(edit, undo);
      }
   }

   public void SVGWriteObject( DomDoc theDoc, DomElement parentElement )
   {
       if (theDoc.JGoXMLOutputEnabled())
       {
           DomElement classElem =
               theDoc.createJGoClassElement("com.elvivan.jgo.instruments.IndicatorNeedle",parentElement);
           // Writes every needle property. SVGReadObject parses these same attribute names back.
           classElem.setAttribute("pivotpointx",Integer.toString(myPivotPoint.x));
           classElem.setAttribute("pivotpointy",Integer.toString(myPivotPoint.y));
           classElem.setAttribute("constantlength",myConstantLength?"true":"false");
           classElem.setAttribute("length",Float.toString(myLength));
           classElem.setAttribute("thickness",Float.toString(myThickness));
           classElem.setAttribute("style",Integer.toString(myStyle));
       }
       super.SVGWriteObject(theDoc,parentElement);
   }

   public DomNode SVGReadObject( DomDoc theDoc, JGoDocument theGoDoc , DomElement parentElement , DomElement thisElement)
   {
       if (thisElement!=null)
       {
           String pivotPointX = thisElement.getAttribute("pivotpointx");
           String pivotPointY = thisElement.getAttribute("pivotpointy");
           // Fields are assigned directly rather than through the setters, so loading creates no
           // undo records.
           myPivotPoint.x = Integer.parseInt(pivotPointX);
           myPivotPoint.y = Integer.parseInt(pivotPointY);
           myConstantLength = thisElement.getAttribute("constantlength").equals("true");
           myLength = Float.parseFloat(thisElement.getAttribute("length"));
           myThickness = Float.parseFloat(thisElement.getAttribute("thickness"));
           myStyle = Integer.parseInt(thisElement.getAttribute("style"));
           super.SVGReadObject( theDoc, theGoDoc, parentElement, thisElement.getNextSiblingJGoClassElement() );
       }
       // Returns the node after the parent element so the caller can carry on reading from there.
       return parentElement.getNextSibling();
   }

}
