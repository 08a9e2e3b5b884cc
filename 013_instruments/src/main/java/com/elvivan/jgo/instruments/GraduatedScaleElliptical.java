package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoGlobal;
import com.elvivan.jgo.JGoHandle;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoSelection;
import com.elvivan.jgo.JGoView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

/**
 * This class implements a graduated scale that has an elliptical shape.
 */
public class GraduatedScaleElliptical extends AbstractGraduatedScale
{
    // constants for change events:
    public static final int ChangedStartAngle = 13100;
    /**
     * These flags are matched in copyNewValueForRedo and changeValue, so they must not collide
     * with flags handled by superclasses.
     */
    public static final int ChangedSweepAngle = 13101;

    /**
     * The default is a full clockwise circle starting at 3 o'clock.
     */
    private double myStartAngle = 0.0;
    private double mySweepAngle = 360.0;

    /**
     * Constructs an elliptical scale.
     */
    public GraduatedScaleElliptical() {
      super();
    }

  /**
   * Makes a new copy of this {@link JGoObject}.
   */
  public JGoObject copyObject(JGoCopyEnvironment env) {
    // The cast holds only if the superclass copy creates an object of this class. The angles must
    // be copied here because only this class holds them.
    GraduatedScaleElliptical copy = (GraduatedScaleElliptical)(super.copyObject(env));
    copy.myStartAngle = myStartAngle;
    copy.mySweepAngle = mySweepAngle;
    return copy;
  }

    // Angle where the minimum value is displayed; angle proceeds clockwise from 3 o'clock position; see setStartAngle
    public double getStartAngle() {
      return myStartAngle;
    }

    // Sets the angle where the minimum value is displayed; measured clockwise from 3 o'clock.
    public void setStartAngle(double angleDegrees) {
      double oldangle = myStartAngle;
      // Negative input gets 360 added once, so -30 becomes 330; 725 becomes 5, and 360 stays 360.
      if (angleDegrees < 0 )
        myStartAngle = angleDegrees + 360;
      else if ( angleDegrees > 360 )
        myStartAngle = (angleDegrees % 360);
      else
        myStartAngle = angleDegrees;
      // Only a real change rebuilds the path and records an undo entry. The entry holds the old
      // value, and the new one is filled in by copyNewValueForRedo.
      if (oldangle != myStartAngle) {
        this.resetPath();
        update(ChangedStartAngle, 0, new Double(oldangle));
      }
    }

    // Angle spanning from the minimum to the maximum value; measured clockwise.  See setSweepAngle
    public double getSweepAngle() {
      return mySweepAngle;
    }

    // Sets the angle spanning from the minimum to the maximum value.  Measured clockwise.
    public void setSweepAngle(double sweepAngleDegrees) {
      double oldsweep = mySweepAngle;
      // The sweep is clamped to -360..360. Positive runs clockwise, negative counterclockwise.
      if (sweepAngleDegrees > 360 )
        mySweepAngle = 360;
      else if (sweepAngleDegrees < -360 )
        mySweepAngle = -360;
      else
        mySweepAngle = sweepAngleDegrees;
      if (oldsweep != mySweepAngle) {
        this.resetPath();
        update(ChangedSweepAngle, 0, new Double(oldsweep));
      }
    }

    /**
     * Find the point where a given line segment intersects this part.  This is used for interactive resizes.
     */
    public boolean getIntersectionWithLine(Point2D.Float linePt1, Point2D.Float linePt2, DoubleRef value) {
      Point2D.Float result = new Point2D.Float();

      // get point of intersection
      if (getWidth() < 1) {
        getNearestIntersectionOnLine(getLeft(),getTop(), getLeft(),getTop() + getHeight(), linePt1.x,linePt1.y, linePt2.x,linePt2.y, result);
      } else if (getHeight() < 1) {
        getNearestIntersectionOnLine(getLeft(),getTop(), getLeft() + getWidth(),getTop(), linePt1.x,linePt1.y, linePt2.x,linePt2.y, result);
      } else {
        // linePt2 is passed as PP1, so the ellipse crossing nearest linePt2 wins. From
        // getValueAtPoint that is the crossing on the pointer's side of the center.
        getNearestIntersectionOnEllipse(getBoundingRect(), linePt2, linePt1, result);
      }

      float midx = getLeft() + getWidth()/2.0f;
      float midy = getTop() + getHeight()/2.0f;
      double indicator = GetAngle(result.x - midx, result.y - midy);
      double startang = getStartAngle();
      double sweepang = getSweepAngle();

      // Returns true with the mapped value when the angle lies inside the sweep. Otherwise it
      // stores the minimum or maximum, whichever end is nearer, and returns false.
      if (sweepang > 0) {
        if (startang + sweepang > 360) {
          // The sweep wraps past 360. Example: start 300, sweep 120 ends at 60, so 330 and 30 are
          // inside; 180 gives 120 either way and maps to the maximum.
          if (indicator >= startang || indicator <= startang+sweepang-360) {
            value.value = getValueForAngle(indicator);
            return true;
          } else {
            // pick min or max based on which side the intersection was closest to
            double startdiff = startang - indicator;
            double enddiff = indicator - (startang+sweepang-360);
            if (startdiff < enddiff) value.value = getMinimum();
            else value.value = getMaximum();
            return false;
          }

        } else if (indicator >= startang && indicator <= startang+sweepang) {
          value.value = getValueForAngle(indicator);
          return true;
        } else {
            // pick min or max based on which side the intersection was closest to
          double startdiff = startang - indicator;
          if (startdiff < 0) startdiff += 360;
          double enddiff = indicator - (startang+sweepang);
          if (enddiff < 0) enddiff += 360;
          if (startdiff < enddiff) value.value = getMinimum();
          else value.value = getMaximum();
          return false;
        }

      } else { // sweepang <= 0
        // Counterclockwise sweeps run downward from the start, so the angle is shifted to at most
        // the start before a linear test. Example: start 30, sweep -90 covers -60..30, and 350
        // becomes -10, which is inside.
        if (indicator > startang) indicator -= 360;
        if (indicator <= startang && indicator >= startang + sweepang) {
          value.value = getValueForAngle(indicator);
          return true;
        } else {
          // pick min or max based on which side the intersection was closest to
          double startdiff = Math.min(Math.abs(indicator - startang), Math.abs(indicator - startang + 360));
          double enddiff = startang+sweepang - indicator;
          if (startdiff < enddiff) value.value = getMinimum();
          else value.value = getMaximum();
          return false;
        }
      }
    }

    private double getValueForAngle(double indicator) {
      // The angle is unwrapped onto the sweep's side of the start, then mapped linearly. Example:
      // start 135, sweep 270, minimum 0, range 100: 45 becomes 405, which gives 100.
      if (indicator < getStartAngle() && getSweepAngle() > 0) indicator += 360;
      if (indicator > getStartAngle() && getSweepAngle() < 0) indicator -= 360;
      return (indicator - getStartAngle()) / getSweepAngle() * getRange() + getMinimum();
    }

  /**
   * Compute the value of the part at a given document point.
   */
  public double getValueAtPoint(Point2D.Float pt) {
    Point2D.Float ctr = new Point2D.Float(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
    DoubleRef ref = new DoubleRef();
    getIntersectionWithLine(ctr,pt, ref);
    return ref.value;
  }

  /**
   * Compute the document point on the ellipse of the bounding rectangle for a given value.
   */
  public Point2D.Float getPointForValue(double value) {
    // Values outside minimum..maximum give angles beyond the ends of the sweep.
    double angle = getStartAngle() + (getSweepAngle() * (value - getMinimum())/getRange());

    Rectangle r = getBoundingRect();
    return getPointForAngle(r.x,r.y,r.width,r.height, angle, null);
  }

  /**
   * Compute the document point on an arbitrary ellipse for a given clockwise angle measured from the 3 o'clock position.
   * An optional point to fill in is provided; if that parameter is null then a new point object is constructed.
   * The filled in point is also the return value.
   */
  static Point2D.Float getPointForAngle(double x, double y, double width, double height, double angle, Point2D.Float p) {

    if (p == null)
      p = new Point2D.Float();

    // normalize to 0 <= angle < 360
    if (angle < 0) angle += 360;
    else if (angle >= 360) angle -= 360;

    // The four axis angles are placed exactly, avoiding rounding from sin and cos.
    if (angle == 0) {
      p.x = (float)(x + width);
      p.y = (float)(y + height/2.0);
      return p;
    } else if (angle == 90) {
      p.x = (float)(x + width/2.0);
      p.y = (float)(y + height);
      return p;
    } else if (angle == 180) {
      p.x = (float)(x);
      p.y = (float)(y + height/2.0);
      return p;
    } else if (angle == 270) {
      p.x = (float)(x + width/2.0);
      p.y = (float)(y);
      return p;
    }

    double sine = Math.sin(angle*Math.PI/180);
    double cosine = Math.cos(angle*Math.PI/180);
    double a = width/2.0;
    double b = height/2.0;
    // This is the polar radius from the center, r = a·sqrt((1-e²)/(1-e²cos²θ)), which also holds
    // when height exceeds width (e² is then negative). Example: width 200, height 100, angle 45
    // gives a=100, b=50, e²=0.75, len≈63.2.
    double ecc = 1 - (b*b)/(a*a);  // squared eccentricity
    double len = a * Math.sqrt((1 - ecc)/(1 - (ecc*cosine*cosine)));
    p.x = (float)(cosine*len + x + a);
    p.y = (float)(sine*len + y + b);
    return p;
  }

  /**
   * Returns degrees in 0..360 clockwise from 3 o'clock with y pointing down, e.g. (-1,-1) gives
   * 225. (0,0) gives 270.
   */
  static double GetAngle(double deltaX, double deltaY) {
    double indicator;
    if (deltaX == 0) {
      if (deltaY > 0) indicator = 90;
      else indicator = 270;
    } else if (deltaY == 0) {
      if (deltaX > 0) indicator = 0;
      else indicator = 180;
    } else {
      indicator = Math.atan(Math.abs(deltaY/deltaX)) * 180.0 / Math.PI;
      if (deltaX < 0) {
        if (deltaY < 0) indicator = 180+indicator;
        else indicator = 180-indicator;
      } else {
        if (deltaY < 0) indicator = 360-indicator;
      }
    }
    return indicator;
  }

  /**
   * Get the nearest point of intersection between an ellipse and a line which passes
   * through two given points.  The nearest point is the intersection closest to PP1.
   */
  static boolean getNearestIntersectionOnEllipse(Rectangle elliprect,
                                                    Point2D.Float PP1,
                                                    Point2D.Float PP2,
                                                    Point2D.Float result) {
    // A zero width or height falls back to intersecting the flat edge as a segment.
    if (elliprect.width == 0)
    return getNearestIntersectionOnLine(elliprect.x, elliprect.y,
                elliprect.x, elliprect.y+elliprect.height, PP1.x, PP1.y, PP2.x, PP2.y, result);
    if (elliprect.height == 0)
    return getNearestIntersectionOnLine(elliprect.x, elliprect.y,
                elliprect.x+elliprect.width, elliprect.y, PP1.x, PP1.y, PP2.x, PP2.y, result);
    float a = elliprect.width/2.0f;
    float b = elliprect.height/2.0f;
    float x0 = elliprect.x + a;
    float y0 = elliprect.y + b;
    // The line is written in center-relative form y = m·x + c. Substituting into x²/a² + y²/b² = 1
    // gives a quadratic whose discriminant is proportional to a²m² + b² - c². A negative value
    // means the line misses the ellipse, giving (0,0) and false.
    if (PP1.x != PP2.x) {
      float slope;
      if (PP1.x > PP2.x) {
        slope = (PP1.y - PP2.y)/(PP1.x - PP2.x);
      } else {
        slope = (PP2.y - PP1.y)/(PP2.x - PP1.x);
      }
      float yintercept = PP1.y - y0 - slope * (PP1.x - x0);
      if (a*a*(slope*slope) + b*b - (yintercept*yintercept) < 0) {
        result.x = 0;
        result.y = 0;
        return false;
      }
      float x1 = -(a*a*slope*yintercept) + a*b*(float)Math.sqrt(a*a*(slope*slope) + b*b - (yintercept*yintercept));
      x1 /= (b*b + (a*a)*(slope*slope));
      x1 += x0;

      float x2 = -(a*a*slope*yintercept) - a*b*(float)Math.sqrt(a*a*(slope*slope) + b*b - (yintercept*yintercept));
      x2 /= (b*b + (a*a)*(slope*slope));
      x2 += x0;

      float y1 = slope*(x1-x0) + yintercept + y0;
      float y2 = slope*(x2-x0) + yintercept + y0;
      // Of the two roots, the one with the smaller squared distance to PP1 is kept.
      if ((Math.abs((PP1.x-x1)*(PP1.x-x1)) + Math.abs((PP1.y-y1)*(PP1.y-y1))) <
          Math.abs((PP1.x-x2)*(PP1.x-x2)) + Math.abs((PP1.y-y2)*(PP1.y-y2))) {
        result.x = x1;
        result.y = y1;
      } else {
        result.x = x2;
        result.y = y2;
      }
    } else {
      // vertical line
      float ysq = b*b;
      float xsq = a*a;
      float x1 = PP1.x - x0;
      // For a vertical line, y = y0 ± b·sqrt(1 - x²/a²) with x taken relative to the center.
      float discriminant = ysq - (ysq/xsq)*(x1 * x1);
      if (discriminant < 0) {
        result.x = 0;
        result.y = 0;
        return false;
      }
      float root = (float)Math.sqrt(discriminant);

      float y1 = y0 + root;
      float y2 = y0 - root;
      if (Math.abs(y1 - PP1.y) < Math.abs(y2 - PP1.y)) {
        result.x = PP1.x;
        result.y = y1;
      } else {
        result.x = PP1.x;
        result.y = y2;
      }
    }
    return true;
  }

    /**
     * Handle a resize operation that happened because the user resized or rotated the selection
     * of this instrument.  mode will be the resize handle number that the user dragged.
     * This is only valid if the resizable property is true.
     */
    protected Rectangle handleResize(Graphics2D g,
                           JGoView view,
                           Rectangle newrect,
                           Point pdt,
                           int mode,
                           int diffx,
                           int diffy,
                           int modifiers)
    {
      // Modes 100 and 101 are the angle handles created in gainedSelection. All other modes are
      // ordinary bound resizes.
      if (mode >= 100) {
        if (mode == 100) {// Start angle drags
          float midx = getLeft() + getWidth()/2.0f;
          float midy = getTop() + getHeight()/2.0f;
          setStartAngle(GetAngle(pdt.x - midx, pdt.y - midy));
        } else {// Sweep angle drags
          float midx = getLeft() + getWidth()/2.0f;
          float midy = getTop() + getHeight()/2.0f;
          double indicator = GetAngle(pdt.x - midx, pdt.y - midy);
          // The sweep is measured from the start and wrapped to keep its current sign. Example:
          // start 90 with a positive sweep and the pointer at 45 gives -45, which becomes 315.
          // With a zero sweep the drag decides the sign.
          indicator -= getStartAngle();
          if (getSweepAngle() < 0 && indicator > 0 ) indicator -= 360;
          else if (getSweepAngle() > 0 && indicator < 0 ) indicator += 360;
          setSweepAngle(indicator);
        }
      } else {
        return super.handleResize(g, view, newrect, pdt, mode, diffx, diffy, modifiers);
      }
      return null;
    }

    /**
     * Add sizing handles for the start and sweep angles that appear when this gauge
     * becomes selected.
     */
    protected void gainedSelection(JGoSelection sel)
     {
       super.gainedSelection(sel);
       if (this.isResizable())
       {
      // add resize handles
      Point2D.Float loc = this.getPointForValue(getMinimum());
      // Handle 100 sits at the minimum value and drags the start angle. Handle 101 sits at the
      // maximum and drags the sweep.
      JGoHandle han = sel.createResizeHandle(this,((int)loc.x),((int)loc.y),100, true);
      if (han != null) {
        han.setBrush(JGoBrush.yellow);
        Rectangle r = copyRect(han.getBoundingRect());
        growRect(r,1,1);
        han.setBoundingRect(r);
      }
      loc = this.getPointForValue(getMaximum());
      han = sel.createResizeHandle(this,((int)loc.x),((int)loc.y),101,true);
      if (han != null) {
        han.setBrush(JGoBrush.yellow);
        Rectangle r = copyRect(han.getBoundingRect());
        growRect(r,1,1);
        han.setBoundingRect(r);
      }
        }
     }

    /**
     * Return true if the specified point is on this instrument.  This does not
     * include points in the interior of the ellipse.
     */
    public boolean isPointInObj(Point p) {
      Rectangle sickleRect = copyRect(this.getBoundingRect());

      // in the clips the ellipse sections are preserved at their standard size, so if this part is too
      // small then you can't click at all
      if (getSweepAngle() > 0) {
        // The outer bound grows by the tick length that points outward: left ticks for positive
        // sweeps, right ticks otherwise.
        growRect(sickleRect, ((int)(getTickLengthLeft()*2)), ((int)(getTickLengthLeft()*2)));
      } else {
        growRect(sickleRect, ((int)(getTickLengthRight()*2)), ((int)(getTickLengthRight()*2)));
      }
      if (!sickleRect.contains(p.x,p.y)) return false;

      // fill in the dead space at the middle of the part by filling the clip
      if (getSweepAngle() < 0) {
        // When the ellipse is this small the band would overlap itself, so the whole pie wedge out
        // to the center counts as a hit.
        if (sickleRect.width < getTickLengthLeft()*4 || sickleRect.height < getTickLengthLeft()*4) {
          GeneralPath cliparc = new GeneralPath();
          cliparc.append(makeArc(sickleRect.x, sickleRect.y, sickleRect.width, sickleRect.height,
                                 this.getStartAngle(), this.getSweepAngle(), Arc2D.PIE), false);
          cliparc.lineTo(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
          return cliparc.contains(p.x,p.y);
        }

      } else {  // sweepAngle >= 0
        if (sickleRect.width < getTickLengthRight()*4 || sickleRect.height < getTickLengthRight()*4) {
          GeneralPath cliparc = new GeneralPath();
          cliparc.append(makeArc(sickleRect.x, sickleRect.y, sickleRect.width, sickleRect.height,
                                 this.getStartAngle(), this.getSweepAngle(), Arc2D.PIE), false);
          cliparc.lineTo(getLeft() + getWidth()/2.0f, getTop() + getHeight()/2.0f);
          return cliparc.contains(p.x,p.y);
        }
      }

      GeneralPath cliparc = new GeneralPath();
      cliparc.append(makeArc(sickleRect.x, sickleRect.y, sickleRect.width, sickleRect.height,
                             this.getStartAngle(), this.getSweepAngle(), Arc2D.OPEN), false);

      // squeeze the ellipse bounds in again using the tick lengths accordingly
      Rectangle ellipseRect = copyRect(this.getBoundingRect());
      if (getSweepAngle() > 0) {
        growRect(ellipseRect, -((int)(getTickLengthRight()*2)), -((int)(getTickLengthRight()*2)));
      } else {
        growRect(ellipseRect, -((int)(getTickLengthLeft()*2)), -((int)(getTickLengthLeft()*2)));
      }
      // Sizes are kept positive for makeArc after shrinking.
      if (ellipseRect.width <= 0) ellipseRect.width = 1;
      if (ellipseRect.height <= 0) ellipseRect.height = 1;

      // now add the inner arc so that the path encloses only the band around the arc segment
      cliparc.append(makeArc(ellipseRect.x, ellipseRect.y, ellipseRect.width, ellipseRect.height,
                             this.getStartAngle()+this.getSweepAngle(), -this.getSweepAngle(),
                             Arc2D.OPEN), true);

      cliparc.closePath();
      return cliparc.contains(p.x,p.y);
    }

    static Arc2D makeArc(double cornerX, double cornerY, double width, double height,
                        double start, double sweep, int arctype) {
      // Arc2D angles grow counterclockwise on screen, while this class measures clockwise, so both
      // angles are negated.
      Arc2D.Double arc = new Arc2D.Double(cornerX, cornerY, width, height,
                                   -start,
                                   -sweep,
                                   arctype);
      // For a circle, Arc2D's angles are true geometric angles, so only the sign flip is needed.
      // For a non-circle, Arc2D angles are skewed to the bounding box, so the ends are instead set
      // from real points on the ellipse.
      if (width == height ) {
        return arc;  // perfect circle version
      }
      if (width <= 0 || height <= 0) {
        return arc; // degenerate sized version
      }

      // non-circle but with valid dimensions
      double midx = cornerX + width/2;
      double midy = cornerY + height/2;
      // compute the actual x,y values along the elliptical path for each end of the arc
      Point2D.Float p1 = getPointForAngle(cornerX, cornerY, width, height, start, null);
      Point2D.Float p2 = getPointForAngle(cornerX, cornerY, width, height, start+sweep, null);
      // on Java 1.5 or later the points can be used directly to set the angles;
      // otherwise they are first scaled relative to the center of the ellipse
      double a1x = p1.x; // aX = arcX
      double a1y = p1.y;
      double a2x = p2.x;
      double a2y = p2.y;
      if (!JGoGlobal.isAtLeastJavaVersion(1.5)) {
        a1x = midx + ((a1x -midx))/width;
        a1y = midy + ((a1y -midy))/height;
        a2x = midx + ((a2x -midx))/width;
        a2y = midy + ((a2y -midy))/height;
      }

      // Arc2D.setAngles always runs counterclockwise from the first point to the second. A
      // clockwise (positive) sweep therefore needs 360 taken off the extent so the arc goes the
      // other way round. A zero sweep is forced to a zero extent whatever setAngles derived from
      // the two equal points.
      arc.setAngles(a1x, a1y, a2x, a2y);
      // for a clockwise sweep, make the angle extent a negative number of degrees
      if (sweep > 0)  {
        arc.setAngleExtent(arc.getAngleExtent() - 360);
      }
      else if (sweep == 0) {
        arc.setAngleExtent(0);
      }

      return arc;
    }


    /**
     * Calculate a new GeneralPath that is based on the arc from our ellipse.
     * @param p is the GeneralPath to be used.
     */
    protected void computePath(GeneralPath p) {
      Rectangle r = this.getBoundingRect();
      p.append(makeArc(r.x, r.y, r.width, r.height,
                       this.getStartAngle(), this.getSweepAngle(),
                       Arc2D.OPEN), false);
    }

    /**
     * Compute the two points where the symbol for a tick line starts and ends for a given value.
     */
    public void getTickEnds(double value, boolean isMajor, Point2D.Float firstPoint, Point2D.Float lastPoint) {

      Point2D.Float linePt = this.getPointForValue(value);
      float midx = getLeft() + getWidth()/2.0f;
      float midy = getTop() + getHeight()/2.0f;
      float length_ctr;
      float length_edge;
      // Which tick side faces away from the center depends on the sweep direction, so the two
      // lengths swap with its sign.
      if (this.getSweepAngle() >= 0) {
        length_ctr = getTickLengthLeft();
        length_edge = getTickLengthRight();
      } else {
        length_ctr = getTickLengthRight();
        length_edge = getTickLengthLeft();
      }
      if (isMajor) {
        float majorfactor = getTickMajorLengthRatio();
        length_ctr *= majorfactor;
        length_edge *= majorfactor;
      }

      // vertical and horizontal tick lines are handled directly
      if (linePt.x == midx) {
        if (linePt.y > midy) {
          firstPoint.x =   linePt.x;
          firstPoint.y = linePt.y + length_ctr;
          lastPoint.x = linePt.x;
          lastPoint.y = linePt.y - length_edge;
        } else { // linePT y <= midy
          firstPoint.x =   linePt.x;
          firstPoint.y = linePt.y - length_ctr;
          lastPoint.x = linePt.x;
          lastPoint.y = linePt.y + length_edge;
        }
        return;
      }
      if (linePt.y == midy) {
        if (linePt.x > midx) {
          firstPoint.x =  linePt.x - length_edge;
          firstPoint.y = linePt.y;
          lastPoint.x = linePt.x + length_ctr;
          lastPoint.y = linePt.y;
        } else { // linePT x < midx
          firstPoint.x =   linePt.x - length_ctr;
          firstPoint.y = linePt.y;
          lastPoint.x = linePt.x + length_edge;
          lastPoint.y = linePt.y;
        }
        return;
      }
      float slope = (linePt.y - midy)/(linePt.x - midx);

      // For a radial line of slope m, a length L splits into a vertical part |L·m|/sqrt(1+m²) and
      // a horizontal part equal to that divided by m. Example: L=10, m=1 gives about 7.07 each.
      float deltaxctr = (float)(Math.sqrt(length_ctr*slope*(length_ctr*slope)/(1+slope*slope)));
      float deltaxedge = (float)(Math.sqrt(length_edge*slope*(length_edge*slope)/(1+slope*slope)));

      // Below the center the first point moves down and away. Dividing by the slope keeps the x
      // step on the same radial line.
      if (linePt.y > getTop() + getHeight()/2.0f) {
        firstPoint.x = linePt.x +deltaxctr/slope;
        firstPoint.y = linePt.y + deltaxctr;
        lastPoint.x = linePt.x -deltaxedge/slope;
        lastPoint.y = linePt.y - deltaxedge;
      } else {
        firstPoint.x =   linePt.x - deltaxctr/slope;
        firstPoint.y = linePt.y - deltaxctr;
        lastPoint.x = linePt.x + deltaxedge/slope;
        lastPoint.y = linePt.y + deltaxedge;
      }
    }

    /**
     * Compute the center of a label symbol for the given value.
     */
    public Point getLabelCenter(double value, boolean isLeft) {
      Point2D.Float linePt = this.getPointForValue(value);
      float midx = getLeft() + getWidth()/2.0f;
      float midy = getTop() + getHeight()/2.0f;
      Point center = new Point(0,0);
      float extra;
      float length;
      if (isLeft) length = getTickLengthLeft();
      else length = -getTickLengthRight();
      // Left labels go on the left-tick side and the others on the right, flipped by the sweep
      // sign. The offset is twice the tick length plus the label distance.
      float ldir = (float)(length * MathSign(getSweepAngle()));
      if (ldir != 0) extra = 2*ldir +  MathSign(ldir)*getLabelDistance();
      else extra = (isLeft ? 1 : -1) * getLabelDistance();

      if (linePt.x == midx) {
        center.x = (int)(linePt.x);
        center.y = (int)(linePt.y +  MathSign(linePt.y-midy)*extra);
      } else if (linePt.y == midy) {
        center.x = (int)(linePt.x +  MathSign(linePt.x-midx)*extra);
        center.y = (int)(linePt.y);
      } else {
        float slope = (linePt.y-midy)/(linePt.x-midx);
        // The offset is spread along the radial line, taking its x sign from the side of the
        // center.
        extra = MathSign(extra) * MathSign(linePt.x-midx) * (float)Math.sqrt((extra)*(extra)/(1+slope*slope));
        center.x = (int)(linePt.x + extra);
        center.y = (int)(linePt.y + extra*slope);
      }

      return center;
    }

    /**
     * Find the length of the gauge based on its current height and width, and its sweep angle.
     */
    protected double getLength() {
      double a = Math.max(this.getWidth(), this.getHeight())/2.0;
      double b = Math.min(this.getWidth(), this.getHeight())/2.0;
    /* perimeter is approximately: pi*sqrt(2*(a^2+b^2)-(a-b)^2/2)
    */
      return Math.PI*Math.sqrt(2.0*((a*a)+(b*b)) - ((a-b)*(a-b))/2.0)  * (Math.abs(getSweepAngle()) / 360.0);
    }

      /**
     * Specify the value that should be used after a new change for undo/redo for a specific
     * change type that is interpreted by changeValue.
     */
    public void copyNewValueForRedo(JGoDocumentChangedEdit auxObjChange) {
      switch (auxObjChange.getFlags()) {
        case ChangedStartAngle:
          auxObjChange.setNewValueDouble(getStartAngle());
          break;
        case ChangedSweepAngle:
          auxObjChange.setNewValueDouble(getSweepAngle());
          break;
        default:
          super.copyNewValueForRedo(auxObjChange);
          break;
      }
    }

    /**
     * Undo or redo a change of the start or sweep angle.
     */
    public void changeValue(JGoDocumentChangedEdit auxObjChange, boolean undoFlag) {
      switch (auxObjChange.getFlags()) {
        case ChangedStartAngle:
          // The setters re-normalize the value and skip the update when nothing changed.
          setStartAngle(auxObjChange.getValueDouble(undoFlag));
          break;
        case ChangedSweepAngle:
          setSweepAngle(auxObjChange.getValueDouble(undoFlag));
          break;
        default:
          super.changeValue(auxObjChange, undoFlag);
          break;
      }
    }

    // Xml I/O methods

    public void SVGWriteObject(DomDoc domDoc, DomElement parent) {
      // This element is written before the superclass's. SVGReadObject relies on that order and
      // hands the next sibling to the superclass.
      if (domDoc.JGoXMLOutputEnabled()) {
        DomElement elem = domDoc.createJGoClassElement("com.elvivan.jgo.instruments.GraduatedScaleElliptical", parent);
        elem.setAttribute("startangle", Double.toString(myStartAngle));
        elem.setAttribute("sweepangle", Double.toString(mySweepAngle));
      }
      super.SVGWriteObject(domDoc, parent);
    }

    public DomNode SVGReadObject(DomDoc domDoc,
                                    JGoDocument doc,
                                    DomElement parent,
                                    DomElement jgoClass) {
      if (jgoClass != null) {
        // Fields are set directly, bypassing the setters' normalization, path reset and undo
        // recording.
        myStartAngle = Double.parseDouble(jgoClass.getAttribute("startangle"));
        mySweepAngle = Double.parseDouble(jgoClass.getAttribute("sweepangle"));
        super.SVGReadObject(domDoc, doc, parent, jgoClass.getNextSiblingJGoClassElement());
      }
      return parent.getNextSibling();
    }
}
