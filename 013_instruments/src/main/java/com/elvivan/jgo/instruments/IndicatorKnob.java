/*
 * Draws a round knob whose marker triangle points from the centre toward the scale position of the
 * current value. computePath builds the triangle by projecting the scale's point for the value
 * onto an ellipse inset from the bounds. paint and generateSVGOutput both read that path with
 * getPath and draw the same three shapes: the outer ellipse, an inner light-gray ring when a pen
 * is set, and the filled marker. The marker colour is an undoable property: setMarkerColor records
 * it under ChangedMarkerColor, and copyNewValueForRedo and changeValue replay that record.
 * SVGWriteObject stores the colour as an rgbalpha attribute, which SVGReadObject parses back.
 */
package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/*
 * A round knob with a triangular marker pointing toward the scale value
 * that best matches the indicator's value.
 *
 * @see AbstractIndicator
 */

public class IndicatorKnob extends AbstractIndicator
{
   /**
    * Flag code passed to update and matched in copyNewValueForRedo and changeValue to identify
    * marker-colour edits.
    */
   public static final int ChangedMarkerColor = 13801;

   /**
    * Fill and outline colour of the marker; paint and generateSVGOutput skip the marker when this
    * is null.
    */
   private Color myMarkerColor = JGoBrush.ColorBlack;


   public IndicatorKnob() {}

   public JGoObject copyObject( JGoCopyEnvironment env ) {
      IndicatorKnob copy = (IndicatorKnob)super.copyObject(env);
      // java.awt.Color is immutable, so the copy can share the same instance.
      copy.myMarkerColor = myMarkerColor;
      return copy;
   }

   // Builds a triangular marker whose tip lies on the inner ellipse, pointing toward the value on the scale.
   protected void computePath( GeneralPath path ) {
      // Without a scale there is no point for the value, so the path stays empty.
      if ( getScale() == null ) return;

      Point2D.Float p = new Point2D.Float();
      Point2D.Float pc = new Point2D.Float(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
      // k is an eighth of the smaller side and sets both the inset and the marker size. For 80x64
      // bounds, k=8, so the marker is 2k=16 long and k/4=2 wide on each side; k/4 is integer
      // division, so a k below 4 gives a flat marker.
      int k = Math.min(getWidth(), getHeight())/8;
      // Works on a copy so that growRect does not alter the object's own bounding rectangle.
      Rectangle r = copyRect(getBoundingRect());
      growRect(r, -k, -k);
      // Intersects the line from the centre through the value's scale point with the inset
      // ellipse, and writes the tip into p.
      if ( !GraduatedScaleElliptical.getNearestIntersectionOnEllipse(r, getScale().getPointForValue(getValue()), pc, p) )
         return;  // If no intersection point, path remains empty.
      // A tip at the centre gives no direction, so no marker is built.
      if ( p.x == pc.x && p.y == pc.y ) return;

      float p1x, p1y, p2x, p2y, p3x, p3y;
      // The tip is level with the centre: the base lies 2k along x back toward the centre and
      // spreads k/4 up and down.
      if ( p.y == pc.y ) {
         p1x = p.x;
         p1y = p.y;
         p2x = p.x - AbstractGraduatedScale.MathSign(p.x - pc.x)*2*k;
         p2y = p.y - k/4;
         p3x = p.x - AbstractGraduatedScale.MathSign(p.x - pc.x)*2*k;
         p3y = p.y + k/4;
      } else if ( p.x == pc.x ) {
         p1x = p.x;
         p1y = p.y;
         p2x = p.x - k/4;
         p2y = p.y - AbstractGraduatedScale.MathSign(p.y - pc.y)*2*k;
         p3x = p.x + k/4;
         p3y = p.y - AbstractGraduatedScale.MathSign(p.y - pc.y)*2*k;
      } else {
         // Here neither offset is zero, so m and 1/m are finite. s is the x-part of a 2k step
         // along the centre-tip line, and s*m is its y-part. (t, -t/m) is a k/4 step along the
         // perpendicular. For m=1 and k=8, s≈11.31 and t≈1.41.
         float m = (p.y - pc.y)/(p.x - pc.x);
         float s = 2*k*AbstractGraduatedScale.MathSign(p.x - pc.x)/(float)Math.sqrt(1 + m*m);
         float t = (k/4)/(float)Math.sqrt(1 + 1/(m*m));
         p1x = p.x; p1y = p.y;
         p2x = p.x - s + t; p2y = p.y - s*m - t/m;
         p3x = p.x - s - t; p3y = p.y - s*m + t/m;
      }
      // Closed triangle that starts and ends at the tip.
      path.moveTo(p1x, p1y);
      path.lineTo(p2x, p2y);
      path.lineTo(p3x, p3y);
      path.lineTo(p1x, p1y);
   }


   public void paint( Graphics2D g, JGoView view ) {
      // The inherited painting is drawn first, and the knob shapes are drawn over it.
      super.paint(g,view);
      Rectangle r = copyRect(getBoundingRect());
      GeneralPath p = getPath();
      // The outer ellipse fills the whole bounding rectangle with the object's own pen and brush.
      drawEllipse(g, getPen(), getBrush(), r.x, r.y, r.width, r.height);

      if ( getPen() != null ) {
         // Uses the same inset of an eighth of the smaller side as computePath, so the marker tip
         // lies on this ring.
         growRect(r, -Math.min(r.width,r.height)/8, -Math.min(r.width,r.height)/8);
         drawEllipse(g, JGoPen.lightGray, null, r.x, r.y, r.width, r.height);
      }

      // The marker is outlined with a 1-pixel solid pen and filled with a solid brush, both in the
      // marker colour.
      if ( p != null && getMarkerColor() != null )
         drawPath(g, JGoPen.make(JGoPen.SOLID, 1, getMarkerColor()), JGoBrush.make(JGoBrush.SOLID, getMarkerColor()), p);
   }


   public Color getMarkerColor() { return myMarkerColor; }
   public void setMarkerColor(Color newColor) {
      Color oldC = myMarkerColor;
      // A null colour is ignored, so the setter cannot clear the marker. The old colour is passed
      // to update for undo.
      if (newColor != null && !newColor.equals(oldC)) { // Don't repeat if no change.
         myMarkerColor = newColor;
         update(ChangedMarkerColor, 0, oldC);
      }
   }


   public void copyNewValueForRedo( JGoDocumentChangedEdit edit ) {
      switch (edit.getFlags()) {
         case ChangedMarkerColor:
            // Captures the current colour as the redo value for a marker-colour edit.
            edit.setNewValue(getMarkerColor());
            break;
         default: super.copyNewValueForRedo(edit);
      }
   }

   public void changeValue( JGoDocumentChangedEdit edit, boolean undo ) {
      switch (edit.getFlags()) {
         case ChangedMarkerColor:
            // Goes through the setter, so an undo or redo sends the same change notification as a
            // user edit.
            setMarkerColor((Color)edit.getValue(undo));
            break;
         default: super.changeValue(edit, undo);
      }
   }

   public void SVGWriteObject( DomDoc theDoc, DomElement parentElement )
   {
       if (theDoc.JGoXMLOutputEnabled())
       {
           // The class element is written before the superclass writes its own. SVGReadObject
           // relies on this order, because it reads this element and then hands the next class
           // element to the superclass.
           DomElement classElem =
               theDoc.createJGoClassElement("com.elvivan.jgo.instruments.IndicatorKnob",parentElement);
           if (myMarkerColor!=null)
           {
               int red = myMarkerColor.getRed();
               int green = myMarkerColor.getGreen();
               int blue = myMarkerColor.getBlue();
               int alpha = myMarkerColor.getAlpha();
               // Opaque red is written as "rgbalpha(255,0,0,255)".
               classElem.setAttribute("color", "rgbalpha(" +
                                               Integer.toString(red) + "," +
                                               Integer.toString(green) + "," +
                                               Integer.toString(blue) + "," +
                                               Integer.toString(alpha) + ")");
           }
       }
       super.SVGWriteObject(theDoc,parentElement);
   }

   public void generateSVGOutput( DomDoc theDoc, DomElement parentElement )
   {
       super.generateSVGOutput( theDoc, parentElement );
       Rectangle r = copyRect(getBoundingRect());
       GeneralPath p = getPath();
       DomElement ellipse = theDoc.createElement("ellipse");
       int x = r.x;
       int y = r.y;
       int wt = r.width;
       int ht = r.height;
       // Integer centre and radii, so odd sizes lose half a pixel: a width of 81 gives rx=40 and
       // cx=x+40.
       int cx = x + wt/2;
       int cy = y + ht/2;
       int rx = wt/2;
       int ry = ht/2;
       ellipse.setAttribute("rx",Integer.toString(rx));
       ellipse.setAttribute("ry",Integer.toString(ry));
       ellipse.setAttribute("cx",Integer.toString(cx));
       ellipse.setAttribute("cy",Integer.toString(cy));
       SVGWriteAttributes(ellipse);
       parentElement.appendChild(ellipse);

       if ( getPen() != null ) {
          // Inner ring with the same inset as paint, drawn with a light-gray pen and no fill.
          growRect(r, -Math.min(r.width,r.height)/8, -Math.min(r.width,r.height)/8);
          ellipse = theDoc.createElement("ellipse");
          x = r.x;
          y = r.y;
          wt = r.width;
          ht = r.height;
          cx = x + wt/2;
          cy = y + ht/2;
          rx = wt/2;
          ry = ht/2;
          ellipse.setAttribute("rx",Integer.toString(rx));
          ellipse.setAttribute("ry",Integer.toString(ry));
          ellipse.setAttribute("cx",Integer.toString(cx));
          ellipse.setAttribute("cy",Integer.toString(cy));
          JGoPen.lightGray.SVGWriteAttributes(ellipse);
          JGoBrush.Null.SVGWriteAttributes(ellipse);
          parentElement.appendChild(ellipse);
       }

       if ( p != null && getMarkerColor() != null )
       {
           DomElement pathLine = theDoc.createElement("path");
           // Writes the marker triangle that getPath returned as the path's arguments.
           SVGAddPathArgs(pathLine,p);
           JGoPen.make(JGoPen.SOLID, 1, getMarkerColor()).SVGWriteAttributes(pathLine);
           JGoBrush.make(JGoBrush.SOLID, getMarkerColor()).SVGWriteAttributes(pathLine);
           parentElement.appendChild(pathLine);
       }
   }


   public DomNode SVGReadObject( DomDoc theDoc, JGoDocument theGoDoc , DomElement parentElement , DomElement thisElement)
   {
       if (thisElement!=null)
       {
           String colorStrAttr = thisElement.getAttribute("color");
           // Only a value starting with rgbalpha is parsed. Otherwise the current marker colour is
           // kept.
           if (colorStrAttr.length()>0 && colorStrAttr.startsWith("rgbalpha"))
           {
               // Finds the opening parenthesis, the three commas and the closing parenthesis, then
               // parses each number between them. For "rgbalpha(10,20,30,255)" this gives 10, 20,
               // 30 and alpha 255.
               int leftParenPos = colorStrAttr.indexOf("(");
               int nRedCommaPos = colorStrAttr.indexOf(",",leftParenPos+1);
               int nGreenCommaPos = colorStrAttr.indexOf(",",nRedCommaPos+1);
               int nBlueCommaPos = colorStrAttr.indexOf(",",nGreenCommaPos+1);
               String nRedSubString = colorStrAttr.substring(leftParenPos+1,nRedCommaPos);
               String nGreenSubString = colorStrAttr.substring(nRedCommaPos+1,nGreenCommaPos);
               String nBlueSubString = colorStrAttr.substring(nGreenCommaPos+1,nBlueCommaPos);
               String nAlphaSubString = colorStrAttr.substring(nBlueCommaPos+1,colorStrAttr.indexOf(")",nBlueCommaPos+1));
               // Assigned directly rather than through setMarkerColor, so loading creates no undo
               // record.
               myMarkerColor = new Color(Integer.parseInt(nRedSubString),Integer.parseInt(nGreenSubString),Integer.parseInt(nBlueSubString),Integer.parseInt(nAlphaSubString));
           }
           // The superclass reads its data from the next JGo class element after this one.
           super.SVGReadObject( theDoc, theGoDoc, parentElement, thisElement.getNextSiblingJGoClassElement() );
       }
       return parentElement.getNextSibling();
   }
}
