package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.instruments.GraduatedScaleLinear;
import com.elvivan.jgo.instruments.IndicatorBar;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The goal of this class is to rebuild the "gauge" graphic so that the
 * gradient reflects the limits of the gauges visual rectangle.
 * It reacts to copying, reading, changes in geometry and undo/redo of
 * such changes.
 */
public class GradientBarMeter extends BarMeter
{
  /*
   * A clone of the object in the diagram, etc,  is created by calling copyObject.
  */
   public JGoObject copyObject(JGoCopyEnvironment env)
  {
    // GradientPaint uses absolute points, so a copy needs its own gradient built from its own
    // scale.
    GradientBarMeter newarea = (GradientBarMeter)super.copyObject(env);
    newarea.UpdateBrush();
    return newarea;
  }

  /**
   Sets the indicator bar's brush to a green-to-red gradient along the scale.
   */
  public void UpdateBrush()
  {
    GraduatedScaleLinear scale = null;
    if (getScale() instanceof GraduatedScaleLinear)
        scale = (GraduatedScaleLinear)getScale();
    IndicatorBar bar = null;
    if (getIndicator() instanceof IndicatorBar)
        bar = (IndicatorBar)getIndicator();

    if (scale != null && bar != null)
    {
        Point start = scale.getStartPoint();
        Point end = scale.getEndPoint();
        // A zero-length scale is skipped, and the brush it already has is kept.
        if ((start.x != end.x) || (start.y != end.y))
        {
            //create gradient from start to end, with appropriate colors
            JGoBrush res = new JGoBrush(new GradientPaint(start.x, start.y, Color.green,
                                                          end.x, end.y, Color.red));
            bar.setBrush(res);
        }
    }
  }



  // load/save to XML
  public void SVGWriteObject(DomDoc output, DomElement node)
  {
    // The class element lets a reader recreate this type, not plain BarMeter.
    if (output.JGoXMLOutputEnabled())
      output.createJGoClassElement("com.elvivan.jgo.examples.instrumentdemo.GradientBarMeter", node);
    super.SVGWriteObject(output, node);
  }

  public DomNode SVGReadObject(DomDoc input, JGoDocument doc, DomElement node, DomElement jgoNode)
  {
    // The superclass reads from the next class element after this class's own. Without jgoNode
    // only the brush is rebuilt.
    if (jgoNode != null)
      super.SVGReadObject(input, doc, node, jgoNode.getNextSiblingJGoClassElement() );

    UpdateBrush();
    return node.getNextSibling();
  }
//***************************** geometry manipulation *****************

  // rebuild the gradient whenever the bounds change
  protected void geometryChange(Rectangle oldBox)
  {
    super.geometryChange(oldBox);
    // Moving or resizing shifts the scale end points, so the gradient must be rebuilt.
    UpdateBrush();
  }

//******************* Undo and Redo *******************************

  /**
  * This changes a part when performing an undo or redo action.
  */
  public void changeValue(JGoDocumentChangedEdit e, boolean undo)
  {
    switch (e.getFlags()) {
      // After the superclass applies a geometry change, the gradient is rebuilt to match.
      case ChangedGeometry:
        super.changeValue(e, undo);
        UpdateBrush();
        break;
      default:
        super.changeValue(e, undo);
        break;
    }
  }
}
