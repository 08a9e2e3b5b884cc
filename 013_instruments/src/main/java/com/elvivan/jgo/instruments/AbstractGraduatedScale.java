package com.elvivan.jgo.instruments;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoText;
import com.elvivan.jgo.JGoView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.JOptionPane;

/**
 * This abstract scale class has generalized tick marks and one-sided labels.
 * <p>
 * Tick marks appear every <code>getTickUnit()</code> value units, aligned to <code>getTickBase()</code>.
 * Every <code>getTickMajorFrequency()</code>-th tick is a major tick.
 * <p>
 * Labels appear at every <code>getLabelFrequency()</code>-th major tick.
 * Labels are painted using the label template
 * obtained from <code>getLabelTemplate()</code>.  It is a <code>JGoText</code> object.
 * The text string of the template is replaced with the formatted tick value.
 * <p>
 * Note that the label template must <i>not</i> belong to any document or layer;
 * <code>setLabelTemplate(t)</code> ignores such text objects.
 * <p>
 * Subclasses need to implement
 * <code>computePath(p)</code>(the baseline)
 * <code>getValueAtPoint(p)</code>(returns value closest to given point)
 * <code>getPointForValue(v)</code>(returns point for given value)
 * <code>getIntersectionWithLine(pt1, pt2, valueRef)</code> (returns intersection or closest point, and closest-point value)
 * <code>getTickEnds(v, isMajor, pt1, pt2)</code>(endpoints of specific tick mark)
 * <code>getLabelCenter(tickValue, isLeft)</code>  (returns the proper center point for the label of the
 * given tick value)
 *
 * There are static
 * methods that can be found useful by subclasses to calculate
 * intersections.  <code>getNearestPointOnLine(x1, y1, x2, y2, xt, yt, p)</code>
 * <code>getNearestIntersectionOnLine(x1, y1, x2, y2, i1x, i1y, i2x, i2y, p)</code>
 * <p>
 * The copyObject function requires the label template to be non-null.
 */
public abstract class AbstractGraduatedScale extends JGoDrawable implements GraduatedScale{

	public static final int LabelStyleLeft = 0;
	public static final int LabelStyleRight = 1;
	public static final int LabelStyleAlternateStartLeft = 2;
	public static final int LabelStyleAlternateStartRight = 3;

	
	private static boolean myEval = false;
	
	/**
	 * Unique identifier for undo
	 */
	public static final int ChangedMaximum = 13001;
	public static final int ChangedMinimum = 13002;
	public static final int ChangedTickLengthLeft = 13003;
	public static final int ChangedTickLengthRight = 13004;
	public static final int ChangedTickUnit = 13005;
	public static final int ChangedTickBase = 13006;
	public static final int ChangedTickMajorFrequency = 13007;
	public static final int ChangedTickColor = 13008;
	public static final int ChangedTickLabels = 13009;
	public static final int ChangedLabelStyle = 13010;
	public static final int ChangedLabelFrequency = 13011;
	public static final int ChangedLabelDistance = 13012;
	public static final int ChangedLabelTemplate = 13013;
	public static final int ChangedLabelFormat = 13014;
	public static final int ChangedTickMajorLengthRatio = 13015;
	public static final int ChangedTickMajorWidth = 13016;
	public static final int ChangedTickWidth = 13017;

    private static boolean myDefaultBufferingImage = true;

    /**
	 * Default constructor for <i>AbstractGraduatedScale</i>.
	 * A subclass must implement most methods in order to support graduations.
	 */
	protected AbstractGraduatedScale() {
		super();	
		
		// myEval is static and only ever set to true, so this modal dialog appears once, on the
		// first scale built, and blocks that constructor until it is dismissed.
		if(!myEval){
			myEval = true;
			JOptionPane.showMessageDialog(null,"Built with the JGoInstruments Evaluation Kit by Acme Labs\nThis software is licensed for evaluation purposes only.\n\nDO NOT DISTRIBUTE THIS SOFTWARE.\n\nPlease purchase a full license at www.vendor.example", "Credits", JOptionPane.INFORMATION_MESSAGE);		
		}
		// without a selection handler by default a scale is not selectable
		setSelectable(false);
				
		// the label template is transparent by default
		myLabelTemplate = new JGoText();
		myLabelTemplate.setTransparent( true );

	}

	/**
	 * This function clones the object, but replaces the label
	 * template with a copy
	 * @param env a JGoCopyEnvironment
	 * @return the cloned instance of a scale
	 */
	public JGoObject copyObject(JGoCopyEnvironment env)
	{
	   	
	   	AbstractGraduatedScale cpy = (AbstractGraduatedScale)super.copyObject(env); 
	   	cpy.myMax = myMax;
	   	cpy.myMin = myMin;
	   	cpy.myTickUnit = myTickUnit;
	   	cpy.myTickBase = myTickBase;
		cpy.myTickColor = myTickColor;
		cpy.myTickWidth = myTickWidth;
		cpy.myTickLengthRight = myTickLengthRight;
		cpy.myTickLengthLeft = myTickLengthLeft;
		cpy.myTickMajorFrequency = myTickMajorFrequency;
		cpy.myTickMajorWidth = myTickMajorWidth;
		cpy.myTickMajorLengthRatio = myTickMajorLengthRatio;
		cpy.myTickLabels = myTickLabels;
		cpy.myLabelStyle = myLabelStyle;
		cpy.myLabelFrequency = myLabelFrequency;
		cpy.myLabelDistance = myLabelDistance;
		cpy.myLabelFormat = myLabelFormat;		
		// The copy gets its own template because paintLabel changes the template's text and
		// position. The template must be non-null here.
		cpy.myLabelTemplate = (JGoText)myLabelTemplate.copyObject(env);
		
	   
	    return cpy;
	}
	
	////////////
	// min, max
	////////////
	// data
	/**
 	 * This holds the minimum of the scale range
	 */
	private double myMin = 0;
	/**
	 * This holds the maximum of the scale range
	 */
	private double myMax = 100;
	/**
	 * Get the minimum of the scale range
	 * @return the value of {@link AbstractGraduatedScale#myMin}
	 */
	public double getMinimum(){
		return myMin;
	}
	
	/**
	 * Set the minimum of the scale range
	 * @param value should be set to {@link AbstractGraduatedScale#myMin}
	 */
	public void setMinimum(double value ){
		double old = myMin;
		if(old != value){
			myMin = value;
			resetPath();
			update(ChangedMinimum, 0, new Double(old));
		}
	}
	
	/**
	 * Get the maximum of the scale range
	 * @return the value of {@link AbstractGraduatedScale#myMax}
	 */
	public double getMaximum(){
		return myMax;
	}
	
	/**
	 * Set the maximum of the scale range
	 * @param value the new value of {@link AbstractGraduatedScale#myMax} to set
	 */
	public void setMaximum(double  value ){
		double old = myMax;
		if(old != value){
			myMax = value;
			resetPath();
			update(ChangedMaximum, 0, new Double(old));
		}
	}

	public double getRange() {
		return getMaximum() - getMinimum();
	}

	/**
	 * This holds the space between graduated tick marks
	 */
	private double myTickUnit = 1.0;
	public double getTickUnit(){
		return myTickUnit;
	}
	public void setTickUnit(double value ){
		double unit = myTickUnit;
		// Values of zero or below are ignored, since the tick loops step by this unit and divide
		// by it.
		if(unit != value && value > 0){
			myTickUnit = value;
			resetPath();
			update(ChangedTickUnit, 0, new Double(unit));
		}
	}

	/**
	 * Here is the base of the tick marks that can fall outside of the [minimum, maximum] range.
	 */
	private double myTickBase = 0;
	public double getTickBase(){
		return myTickBase;
	}
	public void setTickBase(double value ){
		double base = myTickBase;
		if(base != value){
			myTickBase = value;
			resetPath();
			update(ChangedTickBase, 0, new Double(base));
		}
	}
	/**
	 * The color of the tick marks
	 */
	private Color myTickColor = JGoBrush.ColorBlack;
	public Color getTickColor(){
		return myTickColor;
	}
	public void setTickColor(Color value ){
		Color color = myTickColor;
		// Color only affects the pen made at draw time, but the cached image shows the old one.
		if(color != value){
			myTickColor = value;
			resetPath();
			update(ChangedTickColor, 0, color);
		}
	}
	/**
	 * The pen width of the minor tick marks
	 */
	private int myTickWidth = 0;
	public int getTickWidth(){
		return myTickWidth;
	}
	/**
	 * Width only affects the pen made at draw time, but the cached image shows the old one;
	 * negative values are ignored.
	 */
	public void setTickWidth(int  value ){
		int width = myTickWidth;
		if(width != value && value >= 0){
			myTickWidth = value;
			resetPath();
			update(ChangedTickWidth, width, null);
		}
	}
	/**
	 * The right length of the tick marks
	 */
	private float myTickLengthRight = 5.0f;
	public float getTickLengthLeft(){
		return myTickLengthLeft;
	}
	
	/**
	 * The left length of the tick marks
	 */
	private float myTickLengthLeft = 5.0f;
	public void setTickLengthLeft(float value ){
		float old = myTickLengthLeft;
		if(old != value){
			myTickLengthLeft = value;
			resetPath();
			update(ChangedTickLengthLeft, 0, new Double(old));
		}
	}
	
	public float getTickLengthRight(){
		return myTickLengthRight;
	}
	
	/**
	 * Set the right length of the tick marks
	 * 
	 */
	public void setTickLengthRight(float value ){
		float old = myTickLengthRight;
		if(old != value){
			myTickLengthRight = value;
			resetPath();
			update(ChangedTickLengthRight, 0, new Double(old));
		}
	}
	
	/**
	 * Every this many ticks is a major tick
	 */
	private int myTickMajorFrequency = 10;

	public int getTickMajorFrequency(){
		return myTickMajorFrequency;
	}

	public void setTickMajorFrequency(int value ){
		int old = myTickMajorFrequency;
		// Values below 1 are ignored; the major tick test counts up to this frequency.
		if(old != value && value >= 1){
			myTickMajorFrequency = value;
			resetPath();
			update(ChangedTickMajorFrequency, old,null);
		}
	}

	/**
	 * The pen width of the major tick marks
	 */
	private int myTickMajorWidth = 2;

	public int getTickMajorWidth(){
		return myTickMajorWidth;
	}


	public void setTickMajorWidth(int  value ){
		int old = myTickMajorWidth;
		if(old != value && value >= 0){
			myTickMajorWidth = value;
			resetPath();
			update(ChangedTickMajorWidth, old,null);
		}
	}

	/**
	 * myTickMajorLengthRatio - the length ratio of major ticks to minor ticks
	 */
	private float myTickMajorLengthRatio = 2.0f;

	public float getTickMajorLengthRatio(){
		return myTickMajorLengthRatio;
	}

	public void setTickMajorLengthRatio(float  value ){
		float old = myTickMajorLengthRatio;
		if(old != value){
			myTickMajorLengthRatio = value;
			resetPath();
			update(ChangedTickMajorLengthRatio, 0, new Double(old));
		}
	}

	/**
	 * Here is the toggle for whether to place labels at all
	 */
	private boolean myTickLabels = true;

	public boolean isTickLabels(){
		return myTickLabels;
	}

	/**
	 * @see AbstractGraduatedScale#isTickLabels() 
 	 * @see AbstractGraduatedScale#myTickLabels
 	 */
	public void setTickLabels(boolean value ){
		boolean old = myTickLabels;
		if(old != value){
			myTickLabels = value;
			resetPath();
			update(ChangedTickLabels, old ? 1 : 0 ,null);
		}
	}

	/////////////
	// label ticking preferences
	/////////////
	
	/**
	 * @see AbstractGraduatedScale#setLabelStyle(int)
	 */	
	private int myLabelStyle = 0;

	public int getLabelStyle(){
		return myLabelStyle;
	}
	/**
	 * @see AbstractGraduatedScale#getLabelStyle() 
 	 * @see AbstractGraduatedScale#myLabelStyle
 	 */
	public void setLabelStyle(int value ){
		int old = myLabelStyle;
		if(old != value){
			myLabelStyle = value;
			resetPath();
			update(ChangedLabelStyle, old, null);
		}
	}
	/**
	 * the default frequency of labeling ticks
	 * 
	 */
	private int myLabelFrequency = 1;


	public int getLabelFrequency(){
		return myLabelFrequency;
	}


	public void setLabelFrequency(int value ){
		int old = myLabelFrequency;
		// 0 is accepted and labels every major tick, like 1.
		if(old != value && value >= 0){
			myLabelFrequency = value;
			resetPath();
			update(ChangedLabelFrequency, old ,null);
		}
	}
	private int myLabelDistance = 10;


	public int getLabelDistance(){
		return myLabelDistance;
	}

	public void setLabelDistance(int  value ){
		int old = myLabelDistance;
		if(old != value){
			myLabelDistance = value;
			resetPath();
			update(ChangedLabelDistance, old,null);
		}
	}

	/**
	 * The default format for every labeling tick value
	 */
	private String myLabelFormat = "{0,number}";


	public String getLabelFormat(){
		return myLabelFormat;
	}

	public void setLabelFormat(String value ){
		String format = myLabelFormat;
		// Equal strings count as no change. The old format may be null.
		if(format != value && (format == null || !format.equals(value))){
			myLabelFormat = value;
			resetPath();
			update(ChangedLabelFormat, 0, format);
		}
	}

	/**
	 * Here is the default text format for every labeling tick value
	 */
	private JGoText myLabelTemplate = null;


	public JGoText getLabelTemplate(){
		return myLabelTemplate;
	}

	public void setLabelTemplate(JGoText value ){
		// value must be non-null. A template that has a parent or layer is ignored without notice,
		// because paintLabel moves and retexts the template on every label.
		JGoText template = myLabelTemplate;
		// Do not allow JGoText part of a document as a label template
		if(template != value 
				&& value.getParent() == null
				&& value.getLayer() == null){
			myLabelTemplate = value;
			resetPath();
			update(ChangedLabelTemplate,0,template);
		}
	}

    ////////////
    ////////////

    /**
     * This is a helper function to find the point on the line segment bounded by x1, y1 x2, y2 that is
     * closest to xt, yt.  It returns true if the perpendicular projection of xt, yt falls within the segment;
     * otherwise the nearest endpoint is used and false is returned.
     * @return true if the nearest point lies strictly on the segment rather than being clamped to an endpoint
     */
    public static boolean getNearestPointOnLine(float x1, float y1, float x2, float y2, float xt, float yt, Point2D.Float p) {
	    double r, x, y;
		float minx, miny, maxx, maxy;
		// A segment whose endpoints coincide takes this branch, so the general formula below never
		// divides by zero.
		if (x1 == x2) {
			if (y1 < y2) {
				miny = y1;
				maxy = y2;
			}
			else {
				miny = y2;
				maxy = y1;
			}
			if (yt < miny) {
				p.x = x1;
				p.y = miny;
				return false;
			}
			else if (yt > maxy) {
				p.x = x1;
				p.y = maxy;
				return false;
			}
			else {
				p.x = x1;
				p.y = yt;
				return true;
			}
		}
		else if (y1 == y2) {
			if (x1 < x2) {
				minx = x1;
				maxx = x2;
			}
			else {
				minx = x2;
				maxx = x1;
			}
			if (xt < minx) {
				p.x = minx;
				p.y = y1;
				return false;
			}
			else if (xt > maxx) {
				p.x = maxx;
				p.y = y1;
				return false;
			}
			else {
				p.x = xt;
				p.y = y1;
				return true;
			}
		}
		// r is the projection parameter of (xt, yt) along the segment: 0 at (x1, y1) and 1 at (x2,
		// y2). Example: segment (0,0)-(10,10) and point (10,0) give r = 100/200 = 0.5, so the
		// point is (5,5).
		r = (double) ((x1 - xt)*(x1 - x2) + (y1 - yt)*(y1 - y2))/((x2 - x1)*(x2 - x1) + (y2 - y1)*(y2 - y1));
		if (r < 0) {
			p.x = x1;
			p.y = y1;
			return false;
		}
		else if (r > 1) {
			p.x = x2;
			p.y = y2;
			return false;
		}
		else {
			x = x1 + r*(x2 - x1);
			y = y1 + r*(y2 - y1);
			p.x = (float) x;
			p.y = (float) y;
			return true;
		}
	}

    /**
     * Return where the two lines intersect on line segment one, or failing that, the nearest point on line segment one.
     * The function returns true if the intersection lies on line segment one.
     * When the lines are parallel, the point on segment one nearest to the first endpoint of line two is returned.
     */
	public static boolean  getNearestIntersectionOnLine(float x1,float y1,float x2,float y2,float i1x,float i1y,float i2x,float i2y,Point2D.Float pt){
  		double mi, md;
		boolean intercept = false;
		
		// second line is vertical
		if (i1x == i2x) {
			// Two vertical lines always report no intersection, even when they overlap.
			if (x1 == x2) {
				// two vertical lines
				getNearestPointOnLine(x1, y1, x2, y2, i1x, i1y, pt);
				intercept = false;
			}
			else {
				md = (double) (y2-y1)/(x2-x1);
				// Point on the extension of segment one at x = i1x; the projection then clamps it
				// to the segment and reports whether it fell inside.
				intercept = getNearestPointOnLine(x1, y1, x2, y2, i1x, (float) (y1 + (i1x - x1)*md), pt);
			}
		}
		
		// first line is vertical, second line is not
		else if (x1 == x2) {
			mi = (double) (i2y-i1y)/(i2x-i1x);
			// yi is where line two crosses the vertical segment's x; only the y range needs
			// clamping.
			float yi = (float) (i1y + (x1 - i1x)*mi);
			if (yi < Math.min(y1, y2)) {
				pt.x = x1;
				pt.y = Math.min(y1, y2);
				intercept = false;
			}
			else if (yi > Math.max(y1, y2)) {
				pt.x = x1;
				pt.y = Math.max(y1, y2);
				intercept = false;
			}
			else {
				pt.x = x1;
				pt.y = yi;
				intercept = true;
			}
		}
		else { // we have two lines with finite slope.  First check they aren't parallel
			// mi is the slope of line two and md the slope of segment one. When they differ, the
			// lines meet at x = (md*x1 - mi*i1x + i1y - y1)/(md - mi). Example: segment
			// (0,0)-(10,10) and line (0,4)-(4,4) meet at x = 4. Equal slopes are compared exactly,
			// so nearly parallel lines still go through the division.
			mi = (double) (i2y-i1y)/(i2x-i1x);
			md = (double) (y2-y1)/(x2-x1);
			if (mi == md) {
				// two lines which are parallel
				getNearestPointOnLine(x1, y1, x2, y2, i1x, i1y, pt);
				intercept = false;
			} 
			else {
				// we have two lines of different slope.  Here's their intersection
				float x = (float) ((md*x1 - mi*i1x + i1y - y1)/(md - mi));
				// now check if the intersection falls on the segment
				if (md == 0) { // horizontal first line
					if (x < Math.min(x1, x2)) {
						pt.x = Math.min(x1, x2);
						pt.y = y1;
						intercept = false;
					}
					else if (x > Math.max(x1, x2)) {
						pt.x = Math.max(x1, x2);
						pt.y = y1;
						intercept = false;
					}
					else {
						pt.x = x;
						pt.y = y1;
						intercept = true;
					}
				}
				else {
					// clamp the intersection to the line segment
			  	intercept = getNearestPointOnLine(x1, y1, x2, y2, x, (float) (y1 + md*(x - x1)), pt);
				}
			}
		}
		return intercept;
	}
	////////////
	////////////  BOUNDS-CHECKING methods
	////////////
	public abstract boolean getIntersectionWithLine(Point2D.Float pointOnLine1, Point2D.Float pointOnLine2, DoubleRef outValue);
	
	public abstract double getValueAtPoint(Point2D.Float pointToConvert);
	
	/**
	 * Here is the converter from a value to its point on the scale
	 */
	public abstract Point2D.Float getPointForValue(double value);

	//////////
	// Ticks
	//////////
	
	/**
	 * This function stores the two endpoints of the tick mark for the given value in
	 * pointOnLine1 and pointOnLine2; isMajor specifies whether the tick is a major or minor tick.
	 */
	public abstract void getTickEnds(double value, boolean isMajor, Point2D.Float pointOnLine1, Point2D.Float pointOnLine2);
	
		
	/**
	 * Here is the converter from a tick value to string
	 */
	public String getLabelString(double value){
		// Example: with the default format "{0,number}", the value 1234.5 becomes "1,234.5" in a
		// locale with comma grouping.
		return MessageFormat.format(this.getLabelFormat(), new Object[]{new Double(value)});		
	}
	
	/**
	 * This function should return
	 * the center point
	 * for the label of the given tick value.
	 * Subclasses of AbstractGraduatedScale need to define how to layout their label ticks.
	 */
	public abstract Point getLabelCenter(double value, boolean isLeft);
	
	/**
	 * This function paints a given text string centered at the given point with the label template.
	 * It calls {@link AbstractGraduatedScale#getLabelTemplate()} to get the label,
	 * sets its text to <i>text</i>, records the largest label size seen so far,
	 * centers the label on <i>dp</i> and paints it.
	 */
	public void paintLabel(Graphics2D context, JGoView view, Point dp, String text){
		JGoText label = getLabelTemplate();
		label.setText(text);
		// The recorded maxima only ever grow, so once a wide label has been painted the expanded
		// bounds keep room for it.
		if (label.getHeight() > myMaxLabelHeight)
			myMaxLabelHeight = label.getHeight();
		if (label.getWidth() > myMaxLabelWidth)
			myMaxLabelWidth = label.getWidth();		
		// here is the label's offset
		label.setTopLeft(dp.x - label.getWidth() / 2,
						   dp.y - label.getHeight() / 2);				
		label.paint(context, view);
	}

	///////
	// Painting the object
	/////
  /**
   * This function paints a graduated scale and its ticks and labels.
   */
	public void paint(Graphics2D context, JGoView view){
		// at 1:1 view scale paint through a cached image, otherwise paint directly
		Rectangle rect;

	    // The cached image is made at document resolution, so it is used only at view scale 1; at
	    // any other scale the scale is drawn straight into the view.
	    if (isDefaultBufferingImage() && view.getScale() == 1.0) {
		    rect = copyRect(getBoundingRect());
    		expandRectByPenWidth(rect);
			if (myBuffer == null || myBuffer.getWidth() != rect.width || myBuffer.getHeight() != rect.height) {
			    makeBufferedImage(context, view, rect);
				// painting the labels may have enlarged the bounds; if the
    			// rect has changed then make a new buffer for the new rect
    			Rectangle rect2 = copyRect(getBoundingRect());
    			expandRectByPenWidth(rect2);
    			// Painting labels can raise myMaxLabelWidth or myMaxLabelHeight, which enlarges
    			// the expanded rect, so the image is rebuilt once at the new size.
    			if (!rect.equals(rect2)) {
    				makeBufferedImage(context, view, rect2);
    				rect = rect2;
    			}
    		}
		    context.drawImage(myBuffer, rect.x, rect.y, rect.width, rect.height, null);
	    } else {	    	
		    makeBufferedImage(context, view, null);
	    }		
	}




	/**
	 * This function paints the scale, into a new buffered image when buffering is on and
	 * a rectangle is given, otherwise directly into the given context.
	 */
    private void makeBufferedImage(Graphics2D context, JGoView view, Rectangle rect) {    	
		
		Graphics2D bufferedgrx = null;

		if (isDefaultBufferingImage() && rect != null) {
			// ARGB keeps the area around the ticks and labels transparent. The translation maps
			// document coordinates onto the image origin at rect.x, rect.y.
			myBuffer = new BufferedImage(rect.width, rect.height, BufferedImage.TYPE_INT_ARGB);
			bufferedgrx = myBuffer.createGraphics();
			bufferedgrx.translate( -rect.x, -rect.y );
			view.applyRenderingHints(bufferedgrx);
   			context = bufferedgrx;

		}
		else {
    		// Without a rect the scale paints directly into the given context and no image is
    		// kept.
    		myBuffer = null;
    	}
    		
		GeneralPath path = getPath();
		drawPath(context, getPen(), getBrush(), path);
		double length = getLength();
		boolean segments = false;
		// This test scales length by the view scale, but by no more than 1: the tick paths were
		// built in ComputeTicks from the unscaled length, so zoomed in they may be empty.
		if (getRange() > 0
			&& length*Math.min(1.0, view.getScale()) > getRange()/(getTickMajorFrequency()*getTickUnit())) {
			segments = true;
		}
		boolean drawtick = false;
		if (segments && (length*view.getScale())/2 > getRange()/getTickUnit()) {
			drawtick = true;
		}
		if (segments) {
			if (drawtick) {
				drawPath(context, JGoPen.make(JGoPen.SOLID, getTickWidth(), getTickColor()), null, myMinorTicks);
			}
			drawPath(context, JGoPen.make(JGoPen.SOLID, getTickMajorWidth(), getTickColor()), null, myMajorTicks);
			
			if (myLabelStrings != null){
			String str;
			Point p;
			for (int k=0; k < myLabelStrings.size(); k++) {
				str = (String) myLabelStrings.get(k);
				p = (Point) myLabelPoints.get(k);
			
				paintLabel(context, view, p, str);
				}
			}
		} else {		 
			// too little room for the ticks: draw only the first major tick and its label
   			double unit = getTickUnit();
   			double base = getTickBase();
    		double delta = unit * getTickMajorFrequency();
    		// make base sensible.  Find the first major tick at or past the minimum
    		if (base < getMinimum()) { // throw in some offset so we're at a major tick.
    			base = base + (((int) ((getMinimum() - base)/delta) + 1)*delta);
    		}
    		else if (base > getMinimum() + delta) {
    			base = base - ((int) ((base - getMinimum())/delta))*delta; 
    		}
    		
    		Point2D.Float p1 = new Point2D.Float();
    		Point2D.Float p2 = new Point2D.Float();
    		getTickEnds(base, true, p1, p2);
    		drawLine(context, JGoPen.make(JGoPen.SOLID, getTickMajorWidth(), getTickColor()), (int) p1.x, (int) p1.y,
				 (int) p2.x, (int) p2.y);       		
	    		
	    	if (isTickLabels()) {
				// customize labels according to label layout preferences
				boolean isLeft = true;
				// The flag passed to getLabelCenter is false only for the right-starting styles.
				// Any other style value behaves like LabelStyleLeft.
				if (getLabelStyle() == LabelStyleRight || getLabelStyle() == LabelStyleAlternateStartRight) {
					isLeft = false;
				}
				String str = getLabelString(base);  // this is the first label on the left side of the scale.
				Point p = getLabelCenter(base, isLeft);
				paintLabel(context, view, p, str);
			}
	    }		
		if (bufferedgrx != null ) {
			bufferedgrx.dispose();
		}
    }
   	
	///// PATH
	/**
 	 * Computes the baseline path of the scale into <i>p</i>.
 	 * @param p the path to fill
 	 */
	protected abstract void computePath(GeneralPath p);	

  	/** 
  	 * Returns the path, constructing it on the first call and
  	 * returning the existing path afterwards.
  	 * @return the GeneralPath of a scale
     * @see AbstractGraduatedScale#myPath
     * @see AbstractGraduatedScale#makePath()
 	 */
	public GeneralPath getPath() {
		if (myPath == null) {
			myPath = makePath();
		}
		return myPath;
	}

	/**
 	 * This function resets the myPath to null so it is re-made on the next <pre>getPath()</pre>
 	 */
 	protected void resetPath() {
		// Dropping the image here forces paint to rebuild it after any change that calls
		// resetPath.
		if (myPath != null) {
			myPath = null;
		}
		if (myMinorTicks != null) {
			myMinorTicks.reset();
		}
		if (myMajorTicks != null) {
			myMajorTicks.reset();
		}
		if (myBuffer != null) {
    		myBuffer = null;
    	}

	}

	/** 
  	 * Normally you should not directly call this.  Instead, use <pre>getPath()</pre> which
  	 * returns the cached path.
  	 * This builds a new path and recomputes the ticks and labels.
  	 * @return a newly computed path
  	 * @see AbstractGraduatedScale#computePath(GeneralPath)
 	 */
	public GeneralPath makePath() {
		GeneralPath result = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
		computePath(result);
		ComputeTicks();
		return result;
	}


	//////////
	/////////
	// Ticks methods
	////////
	//////////
	/**
	 * myMajorTicks and myMinorTicks hold the tick mark lines of the scale
	 */
	private transient GeneralPath myMinorTicks= null;
	private transient GeneralPath myMajorTicks= null;
	private transient ArrayList myLabelStrings = null;
	private transient ArrayList myLabelPoints = null;

	private transient BufferedImage myBuffer = null;

	void ComputeTicks() {

		if (myMinorTicks == null) {
			myMinorTicks = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
		} else {
			myMinorTicks.reset();
		}

		if (myMajorTicks == null) {
			myMajorTicks = new GeneralPath(GeneralPath.WIND_NON_ZERO, 8);
		} else {
			myMajorTicks.reset();
		}
		// The strings and points lists are parallel: index k of each belongs to the same label.
		myLabelStrings = new ArrayList();
		myLabelPoints = new ArrayList();

		boolean init = false;

		double unit = getTickUnit();
		double base = getTickBase();
		double length = getLength();
		int majfreq = getTickMajorFrequency();
		boolean segments = false;
		if (getRange() > 0
			&& length > getRange()/(majfreq*unit)) {
			segments = true;
		}
		if (!segments)
			return;
		boolean drawtick = false;
		// Minor ticks need more than two units of length per minor interval. Example: range 100,
		// unit 1 needs length > 200.
		if ((length)/2 > getRange()/unit) {
			drawtick = true;

		}
		boolean isLeft = true;
		if (getLabelStyle() == LabelStyleRight 
			|| getLabelStyle() == LabelStyleAlternateStartRight) {
			isLeft = false;
		}
    	int localfreq = majfreq;
		int labelfreq =  getLabelFrequency();
		
		double delta = unit * majfreq;
		// shift base as necessary so it is a major tick at or past the minimum
		if (base < getMinimum()) { // throw in some offset so we're at a major tick.
			// Move base up to a major tick above the minimum. Example: base 0, min 3, unit 1,
			// majfreq 10 (delta 10): (int)(0.3) + 1 = 1, so base becomes 10.
			base = base + (((int) ((getMinimum() - base)/delta) + 1)*delta);
		} else if (base > getMinimum() + delta) {
    		// Move base down by whole major intervals so it lands in [min, min + delta). Example:
    		// base 57, min 3, delta 10: (int)(5.4) = 5, so base becomes 7.
    		base = base - ((int) ((base - getMinimum())/delta))*delta; 
    	}

    	// start at the first minor tick past the minimum, counting ticks up to the next major one
    	if (base > getMinimum() + unit) {  
    		// Pull base back to the first minor tick past the minimum and set localfreq so the
    		// count still reaches a major tick at the old base. Example: min 3, unit 1, majfreq
    		// 10, base 10 gives clip 7, base 3 and localfreq 2, so the tick at 10 has localfreq 9
    		// and is major.
    		int clip = (int) ((base - getMinimum())/unit);
    		base -= clip*unit; 
    		localfreq -= 1 + clip;
    		// clip equals majfreq only when base was exactly min + delta, so the new base is
    		// itself a major tick; resetting to majfreq makes the first tick major.
    		if (localfreq < 0) {
    			localfreq = majfreq;
    		}
		}

		Point2D.Float p1 = new Point2D.Float();
		Point2D.Float p2 = new Point2D.Float();
		Point2D.Float v1 = getPointForValue(getMinimum());
	    float minx, miny, maxx, maxy;
		Point p3;
    	// Starting p1, p2 and p3 at the minimum's point keeps the bounds sensible before any tick
    	// or label has been placed.
    	p3 = new Point((int) v1.x, (int) v1.y);
    	p1.setLocation(v1);
    	p2.setLocation(v1);
    	minx = maxx = miny = maxy = 0;
		for( ; base <= getMaximum(); ) {
		    String str = "";
	    	// A tick is major when localfreq has reached majfreq - 1; setting it to -1 and the
	    	// increment at the end of the loop make every majfreq-th tick major. A base left at or
	    	// below min + unit starts with localfreq = majfreq, so the first tick is major.
	    	if (localfreq >= majfreq - 1) { // draw a major tick
		   	 	localfreq = -1;
	    		getTickEnds(base, true, p1, p2);
	    		myMajorTicks.moveTo(p1.x, p1.y);
	    		myMajorTicks.lineTo(p2.x, p2.y);	    		
    			// record a label for this major tick if it is due
		    	if (isTickLabels()
		    		&& labelfreq >= getLabelFrequency() - 1) {
   	   				labelfreq = -1;	    			    				    								
		    		str = getLabelString(base);
		    		p3 = getLabelCenter(base, isLeft);
		    		myLabelStrings.add(str);
		    		myLabelPoints.add(p3);
		    		// alternating styles switch sides after every label
			    	if (getLabelStyle() == LabelStyleAlternateStartLeft 
			    		|| getLabelStyle() == LabelStyleAlternateStartRight) {
			    		// The alternating styles switch sides after each label, so consecutive
			    		// labels land on opposite sides.
			    		isLeft = !isLeft;
			    	}
		    	}
		    	labelfreq++;
	    	} else { // draw a minor tick
	    		if (drawtick) {
					getTickEnds(base, false, p1, p2);
		    		myMinorTicks.moveTo(p1.x, p1.y);
		    		myMinorTicks.lineTo(p2.x, p2.y);
		    	}
	    	}
			
	    	if (!init) {
	    		// Bounds cover tick ends and label center points only; label extents are added
	    		// later from myMaxLabelWidth and myMaxLabelHeight.
	    		minx = Math.min(p3.x, Math.min(p1.x, p2.x));
	    		miny = Math.min(p3.y, Math.min(p1.y, p2.y));
	    		maxx = Math.max(p3.x, Math.max(p1.x, p2.x));
	    		maxy = Math.max(p3.y, Math.max(p1.y, p2.y));
	    		init = true;
	    	} else {
				minx = Math.min(minx, Math.min(p3.x, Math.min(p1.x, p2.x)));
	    		miny = Math.min(miny, Math.min(p3.y, Math.min(p1.y, p2.y)));
	    		maxx = Math.max(maxx, Math.max(p3.x, Math.max(p1.x, p2.x)));
	    		maxy = Math.max(maxy, Math.max(p3.y, Math.max(p1.y, p2.y)));
			}
			base += unit;		
			localfreq++;
		} 
		if (init) {
	    	// store how far the ticks and labels stick out of the bounding rect
	    	Rectangle rect = getBoundingRect();
	    	// Overhangs are never negative. Example: rect.x 100 and minx 92 give myLeftPaint 8.
	    	// Right and bottom round up so fractional ends are not clipped.
	    	myLeftPaint = (int) Math.max(0, rect.x - minx);
	    	myTopPaint = (int) Math.max(0, rect.y - miny);
	    	myRightPaint = (int) Math.ceil(Math.max(0, maxx - (rect.x + rect.width)));
	    	myBottomPaint = (int) Math.ceil(Math.max(0, maxy - (rect.y + rect.height)));
		}
    }

	public void expandRectByPenWidth(Rectangle rect) {
        super.expandRectByPenWidth(rect);
  		// add in label bounds potential to rect:
  		float left = 0;
  		float top = 0;
  		if (isTickLabels()) {
  			// Labels are centered on their points, so they can extend half the largest label size
  			// plus one beyond the tick bounds. Example: a 30-wide label gives left 16, and the
  			// rect grows by 32 in width plus the overhangs.
  			left = 1 + myMaxLabelWidth/2.0f;
     		top = 1 + myMaxLabelHeight/2.0f;	
  		}
    	// Calling getPath runs ComputeTicks when the path is stale, which refreshes the four
    	// overhang fields read just below.
    	getPath();  // Make sure myLeftPaint, myTopPaint, myRightPaint, myBottomPaint filled correctly.
    	rect.x -= (int) (myLeftPaint + left);
    	rect.y -= (int) (myTopPaint + top);
        rect.width += (int) Math.ceil(myLeftPaint + myRightPaint + 2*left);
        rect.height += (int) Math.ceil(myTopPaint + myBottomPaint + 2*top);
    }
	
    
  	/**
  	 * The largest label height painted so far, used
     * when computing the space in <code>expandRectByPenWidth()</code>.
  	 */
    private int myMaxLabelHeight = 0;
  	/**
  	 * The largest label width painted so far, used
     * when computing the space in <code>expandRectByPenWidth()</code>.
  	 */
     private int myMaxLabelWidth = 0; 

	 /**
	  * How far the ticks and labels stick out left of the bounding rect,
     * used when computing the space in <code>expandRectByPenWidth()</code>.
	  */
    private int myLeftPaint = 0; 
	 /**
	  * How far the ticks and labels stick out above the bounding rect,
     * used when computing the space in <code>expandRectByPenWidth()</code>.
	  */
    private int myTopPaint = 0; 
	 /**
	  * How far the ticks and labels stick out right of the bounding rect,
     * used when computing the space in <code>expandRectByPenWidth()</code>.
	  */
    private int myRightPaint = 0; 
	 /**
	  * How far the ticks and labels stick out below the bounding rect,
     * used when computing the space in <code>expandRectByPenWidth()</code>.
	  */
    private int myBottomPaint = 0; 

    /**
     * The cached path is transient; it is recomputed on demand by <code>getPath()</code>.
     */
     private transient GeneralPath myPath = null; 

    /**
     * This function resets the cached path and ticks
     * on all geometry changes.
     */
    protected void geometryChange(Rectangle r){
    	super.geometryChange(r);
     	// Any move or resize invalidates the tick paths, since tick ends and label points come
     	// from the geometry.
     	resetPath();
     	// and the paths of the indicators of its area drawn along it, also of one moved before it
     	JGoArea area = getParent();
     	for (JGoListPosition pos = (area == null ? null : area.getFirstObjectPos()); pos != null; pos = area.getNextObjectPos(pos)) {
     		JGoObject obj = area.getObjectAtPos(pos);
     		if (obj instanceof AbstractIndicator && ((AbstractIndicator) obj).getScale() == this)
     			((AbstractIndicator) obj).resetPath();
     	}
    }


	/**
 	 * Return the distance between the points of the minimum and maximum of the scale,
 	 * but at least 0.1.
	 */
	protected double getLength() {
		Point2D.Float v1 = getPointForValue(getMinimum());
		Point2D.Float v2 = getPointForValue(getMaximum());
		// Straight distance between the endpoints: for a curved baseline this is the chord, not
		// the arc. Example: (0,0) and (300,400) give 500. Values below 0.1 are raised to 0.1.
		double length = Math.sqrt((v1.x - v2.x)*(v1.x - v2.x) + (v1.y - v2.y)*(v1.y - v2.y));
		if (length < 0.1) {
			length = 0.1;
		}
		return length;
	}

	static int MathSign(int i) {
		if (i > 0) 
			return 1;
		if (i < 0)
	     	return -1;
		else return 0;
	}

	/**
	 * Returns 1, -1 or 0 by sign; NaN gives 0.
	 */
	static float MathSign(float f){		
	    if(f > 0)		return (float) 1.0;
	    if(f < 0)		return (float) -1.0;		
	    	else return (float) 0.0;
	}

	static double MathSign(double f){		
	    if(f > 0)		return 1.0;
	    if(f < 0)		return -1.0;		
	    	else return 0;
	}


	////////////////////////////////////////////////////
	// Undo
	////////////////////////////////////////////////////
		public void copyNewValueForRedo(JGoDocumentChangedEdit docEdit) {
		// Every Changed flag raised by a setter needs a case here and in changeValue, with a
		// matching value kind. The ids must not clash with flags the superclass handles.
		switch (docEdit.getFlags()) {
		case ChangedMaximum: docEdit.setNewValueDouble(getMaximum()); break;
		case ChangedMinimum: docEdit.setNewValueDouble(getMinimum()); break;
		case ChangedTickLengthLeft: docEdit.setNewValueDouble(getTickLengthLeft()); break;
		case ChangedTickLengthRight: docEdit.setNewValueDouble(getTickLengthRight()); break;
		case ChangedTickUnit: docEdit.setNewValueDouble(getTickUnit()); break;
		case ChangedTickBase: docEdit.setNewValueDouble(getTickBase()); break;
		case ChangedTickMajorFrequency: docEdit.setNewValueInt(getTickMajorFrequency()); break;
		case ChangedTickColor: docEdit.setNewValue(getTickColor()); break;
		case ChangedTickLabels: docEdit.setNewValueBoolean(isTickLabels()); break;
		case ChangedLabelStyle: docEdit.setNewValueInt(getLabelStyle()); break;
		case ChangedLabelFrequency: docEdit.setNewValueInt(getLabelFrequency()); break;
		case ChangedLabelDistance: docEdit.setNewValueInt(getLabelDistance()); break;
		case ChangedLabelTemplate: docEdit.setNewValue(getLabelTemplate()); break;
		case ChangedLabelFormat: docEdit.setNewValue(getLabelFormat()); break;
		case ChangedTickMajorLengthRatio: docEdit.setNewValueDouble(getTickMajorLengthRatio()); break;
		case ChangedTickMajorWidth: docEdit.setNewValueInt(getTickMajorWidth()); break;
		case ChangedTickWidth: docEdit.setNewValueInt(getTickWidth()); break;
		default: super.copyNewValueForRedo(docEdit); break;
		}
	}



	public void changeValue(JGoDocumentChangedEdit docEdit, boolean undo){
		switch(docEdit.getFlags()){
		// ChangedGeometry goes to the superclass and also drops the cached path, ticks and image.
		case ChangedGeometry: 
			super.changeValue(docEdit, undo);
			resetPath();
			break;
		
		case ChangedMaximum: 
			// Undo and redo go through the public setters, so their guards and resetPath apply
			// again.
			setMaximum(docEdit.getValueDouble(undo));
			break;
	
		case ChangedMinimum: 
			setMinimum(docEdit.getValueDouble(undo));
			break;
		case ChangedTickLengthLeft: 
			setTickLengthLeft((float) docEdit.getValueDouble(undo));
			break;
		case ChangedTickLengthRight: 
			setTickLengthRight((float) docEdit.getValueDouble(undo));
			break;
		case ChangedTickUnit: 
			setTickUnit(docEdit.getValueDouble(undo));
			break;
			
		case ChangedTickBase: 
			setTickBase(docEdit.getValueDouble(undo));
			break;
		
		case ChangedTickMajorFrequency: 
			setTickMajorFrequency(docEdit.getValueInt(undo));
			break;
		
		case ChangedTickColor: 
			setTickColor( (Color) docEdit.getValue(undo)); 
			break;
		
		case ChangedTickLabels: 
			setTickLabels(docEdit.getValueBoolean(undo));
			break;
		case ChangedLabelStyle: 
			setLabelStyle(docEdit.getValueInt(undo));
			break;
		
		case ChangedLabelFrequency: 
			setLabelFrequency(docEdit.getValueInt(undo));
			break;
		case ChangedLabelDistance: 
			setLabelDistance(docEdit.getValueInt(undo)); 
			break;
		
		case ChangedLabelTemplate: 
			setLabelTemplate((JGoText) docEdit.getValue(undo)); 
			break;
		case ChangedLabelFormat: 
			setLabelFormat((String) docEdit.getValue(undo)); 
			break;
			
		case ChangedTickMajorLengthRatio: 
			setTickMajorLengthRatio((float) docEdit.getValueDouble(undo)); 
			break;
		case ChangedTickMajorWidth: 
			setTickMajorWidth(docEdit.getValueInt(undo)); 
			break;
		case ChangedTickWidth: 
			setTickWidth(docEdit.getValueInt(undo)); 
			break;
		default : super.changeValue(docEdit, undo); break;
		}
	}	 

	
   	/**
	 * Write this object out using SVG and JGo extended XML
	 */
    public void SVGWriteObject(DomDoc doc, DomElement parent) {
        if (doc.JGoXMLOutputEnabled()) {
	        DomElement elem = doc.createJGoClassElement("com.elvivan.jgo.instruments.AbstractGraduatedScale", parent);
			elem.setAttribute("max", Double.toString(myMax));
			elem.setAttribute("min", Double.toString(myMin));
			elem.setAttribute("tickunit", Double.toString(myTickUnit));  // value spaced apart on tick range
			elem.setAttribute("tickbase", Double.toString(myTickBase));
			if(myTickColor != null){
				int red = myTickColor.getRed();
			    int green = myTickColor.getGreen();
			    int blue = myTickColor.getBlue();
			    int alpha = myTickColor.getAlpha();
			    // Written as rgbalpha(r,g,b,a); SVGReadObject parses exactly this form.
			    elem.setAttribute("tickcolor", "rgbalpha(" + Integer.toString(red) +","+
			     Integer.toString(green) +","+Integer.toString(blue) +","+
			     Integer.toString(alpha) + ")");
			}
			elem.setAttribute("tickwidth", Integer.toString(myTickWidth));
			elem.setAttribute("ticklengthright", Float.toString(myTickLengthRight));
			elem.setAttribute("ticklengthleft", Float.toString(myTickLengthLeft));
			elem.setAttribute("tickmajorfrequency", Integer.toString(myTickMajorFrequency));
			elem.setAttribute("tickmajorwidth", Integer.toString(myTickMajorWidth));  
			elem.setAttribute("tickmajorlengthratio", Float.toString(myTickMajorLengthRatio));
			elem.setAttribute("ticklabels", myTickLabels?"true":"false");
			elem.setAttribute("labelstyle", Integer.toString(myLabelStyle));
			elem.setAttribute("labelfrequency", Integer.toString(myLabelFrequency));
			elem.setAttribute("labeldistance", Integer.toString(myLabelDistance));
			elem.setAttribute("labelformat", myLabelFormat);
			if (myLabelTemplate != null) {                
				// The template is embedded only the first time it is written. Every writer
				// registers a reference so the reader can link to the one copy.
				if (!doc.isRegisteredReference(myLabelTemplate)) {
					elem.setAttribute("embeddedlabeltemplate", "true");
                    // write the template into its own <g> element
                    DomElement subelem = doc.createElement("g");
					elem.appendChild(subelem);
					myLabelTemplate.SVGWriteObject(doc, subelem);
				}
				doc.registerReferencingNode(elem, "labeltemplate", myLabelTemplate);
			}
        }       
      
        // SVG Elements
		if (doc.SVGOutputEnabled()) {
			DomElement shapeElem = doc.createElement("path");
			// getPath is called before the tick paths are read below; if the path is stale, this
			// recomputes myMinorTicks, myMajorTicks and the label lists.
			SVGAddPathArgs(shapeElem, getPath());
			SVGWriteAttributes(shapeElem);
			parent.appendChild(shapeElem);  
			
			double length = getLength();
			boolean segments = false;
			if (getRange() > 0
				&& length > getRange()/(getTickMajorFrequency()*getTickUnit())) {
				segments = true;
			}
			boolean drawtick = false;
			if (segments && (length)/2 > getRange()/getTickUnit()) {
				drawtick = true;
			}
			double base;
			if (segments) {
				if (drawtick){
					JGoPen pen = JGoPen.make(JGoPen.SOLID, getTickWidth(), getTickColor());
					DomElement ticksElem = doc.createElement("path");
					SVGAddPathArgs(ticksElem, myMinorTicks); 
					pen.SVGWriteAttributes(ticksElem);
		        	parent.appendChild(ticksElem);  
		        }
		        JGoPen pen = JGoPen.make(JGoPen.SOLID, getTickMajorWidth(), getTickColor());
				DomElement ticksElem = doc.createElement("path");
				SVGAddPathArgs(ticksElem, myMajorTicks); 
				pen.SVGWriteAttributes(ticksElem);
	        	parent.appendChild(ticksElem);  
				
				String str;
				Point p;
				if (myLabelStrings != null){
				for (int k=0; k < myLabelStrings.size(); k++) {
					str = (String) myLabelStrings.get(k);
					p = (Point) myLabelPoints.get(k);
					// paintLabel
					JGoText label = getLabelTemplate();
					label.setText(str);		
					label.setTopLeft(p.x - label.getWidth() / 2,
						p.y - label.getHeight() / 2);				
					// Labels are written as plain SVG text without a JGo class element, and the
					// caller's setting is restored afterwards.
					boolean prevGenerateJGoXML = doc.isGenerateJGoXML();
					doc.setGenerateJGoXML( false );  // DON'T create <jgo:class> for text label 
					label.SVGWriteObject(doc, parent); 
					doc.setGenerateJGoXML( prevGenerateJGoXML ); 
				}
				}
			} else {		 
				// too little room for the ticks: write only the first major tick and its label
    			double unit = getTickUnit();
    			base = getTickBase();
    			   			
	    		double delta = unit * getTickMajorFrequency();
	    		// make base sensible.  Find the first major tick at or past the minimum
	    		if (base < getMinimum()) { // throw in some offset so we're at a major tick.
	    			base = base + (((int) ((getMinimum() - base)/delta) + 1)*delta);
	    		}
				else if (base > getMinimum() + delta) {
	    			base = base - ((int) ((base - getMinimum())/delta))*delta;
	    		}
	    		 
				Point2D.Float p1 = new Point2D.Float();
				Point2D.Float p2 = new Point2D.Float();
				getTickEnds(base, true, p1, p2);
	    		
				// write out SVG line directly
				JGoPen pen = JGoPen.make(JGoPen.SOLID, getTickMajorWidth(), getTickColor());
				DomElement ticksElem = doc.createElement("path");
				String argsStr = "M";
				argsStr += " " + Float.toString( p1.x );
				argsStr += " " + Float.toString( p1.y );
				argsStr += " " + "L";
				argsStr += " " + Float.toString( p2.x );
				argsStr += " " + Float.toString( p2.y );
				ticksElem.setAttribute( "d", argsStr );
				pen.SVGWriteAttributes(ticksElem);
				parent.appendChild(ticksElem);
	    		
		    	if (isTickLabels()) {
					// lay out labels according to preferences
					boolean isLeft = true;
					if (getLabelStyle() == LabelStyleRight || getLabelStyle() == LabelStyleAlternateStartRight) {
						isLeft = false;
					}
					String str = getLabelString(base);  // this is the first label on the left side of the scale.
					Point p = getLabelCenter(base, isLeft);
					// paintLabel
					JGoText label = getLabelTemplate();
					label.setText(str);		
					label.setTopLeft(p.x - label.getWidth() / 2,
						p.y - label.getHeight() / 2);				
					boolean prevGenerateJGoXML = doc.isGenerateJGoXML();
					doc.setGenerateJGoXML( false );  // DON'T create <jgo:class> for text label 
					label.SVGWriteObject(doc, parent); 
					doc.setGenerateJGoXML( prevGenerateJGoXML ); 
				}
		    }
	    } 
		super.SVGWriteObject(doc, parent); 
	}

    /**
     * Reads this object's properties from its JGo class element and then lets the
     * superclass read the following sibling class element.
     * @return the sibling following the parent node
     */
    public DomNode SVGReadObject(DomDoc doc, JGoDocument parentdoc, DomElement parentNode, DomElement subelement) {
        if (subelement != null) {
        	String val;
        	val = subelement.getAttribute("max");
        	// Fields are assigned directly, bypassing the setters, so reading records no undo
        	// edits and applies none of the setters' range checks.
        	this.myMax = Double.parseDouble(val);
        	val = subelement.getAttribute("min");
        	this.myMin = Double.parseDouble(val);
        	val = subelement.getAttribute("tickunit");
        	this.myTickUnit = Double.parseDouble(val);
        	val = subelement.getAttribute("tickbase");
        	this.myTickBase = Double.parseDouble(val);
        	// pen
        	val = subelement.getAttribute("tickcolor");
        	if(val.length() > 0){
        		if(val.startsWith("rgbalpha")){
        			// Expects four comma-separated integers inside the parentheses; other formats
        			// leave the current tick color.
        			int startindex = val.indexOf("(") + 1;
        			int endindex = val.indexOf(",",startindex);
        			String redstr = val.substring(startindex, endindex);
        			startindex = endindex + 1;
        			endindex = val.indexOf(",",startindex);
        			String greenstr = val.substring(startindex, endindex);
        			startindex = endindex + 1;
        			endindex = val.indexOf(",",startindex);
        			String bluestr = val.substring(startindex, endindex);
        			startindex = endindex + 1;
        			endindex = val.indexOf(")",startindex);
        			String alphastr = val.substring(startindex, endindex);
        			
        			this.myTickColor = new Color(
        				Integer.parseInt(redstr),
        				Integer.parseInt(greenstr),
        				Integer.parseInt(bluestr),
        				Integer.parseInt(alphastr));	      
    			}
        		
        	}
        	
        	val = subelement.getAttribute("tickwidth");
        	this.myTickWidth = Integer.parseInt(val);
        	val = subelement.getAttribute("ticklengthright");
        	this.myTickLengthRight = Float.parseFloat(val);
        	val = subelement.getAttribute("ticklengthleft");
        	this.myTickLengthLeft = Float.parseFloat(val);
        	val = subelement.getAttribute("tickmajorfrequency");
        	this.myTickMajorFrequency = Integer.parseInt(val);        	 
        	val = subelement.getAttribute("tickmajorwidth");
        	this.myTickMajorWidth = Integer.parseInt(val);
        	val = subelement.getAttribute("tickmajorlengthratio");
        	this.myTickMajorLengthRatio = Float.parseFloat(val);
        	val = subelement.getAttribute("ticklabels");
        	this.myTickLabels = val.equals("true");
        	val = subelement.getAttribute("labelstyle");
        	this.myLabelStyle = Integer.parseInt(val);
        	
        	val = subelement.getAttribute("labelfrequency");
        	this.myLabelFrequency = Integer.parseInt(val);
        	
        	val = subelement.getAttribute("labeldistance");
        	this.myLabelDistance = Integer.parseInt(val);
        	
        	val = subelement.getAttribute("labelformat");
        	this.myLabelFormat = val;
        	
        	val = subelement.getAttribute("embeddedlabeltemplate");
        	if(val.equals("true")){
	        	// Reading the embedded template does not set it here. It is attached later through
	        	// the registered reference in SVGUpdateReference.
	        	doc.SVGTraverseChildren(parentdoc, subelement, null, false);
        	}
			doc.registerReferencingObject(this, "labeltemplate", subelement.getAttribute("labeltemplate"));
	        
        	super.SVGReadObject(doc, parentdoc, parentNode, subelement.getNextSiblingJGoClassElement() );  // traverse rest of siblings
        }
        // The scale consumes its whole parent element, so reading continues at the parent's next
        // sibling.
        return parentNode.getNextSibling();
    }

	public void SVGUpdateReference(String ref, Object val) {
		super.SVGUpdateReference(ref, val);
		if(ref.equals("labeltemplate")){
			// Goes through setLabelTemplate, so a template that has a parent or layer is still
			// refused.
			setLabelTemplate((JGoText) val);
		}
    }   		
    ////////////////////////////////////////////////////
	// STATIC INITIALIZATION
	////////////////////////////////////////////////////
    /**
     * This function returns the default buffering image setting for AbstractGraduatedScale
     * instances.  If this is true and the view scale is 1, the scale is rendered to a BufferedImage
     * and then drawn in one drawImage operation.  If not, the scale is painted directly.
     */
    public static boolean isDefaultBufferingImage () {
		return myDefaultBufferingImage;
	}

    /**
     * This function sets the default buffering image setting for AbstractGraduatedScale
     * instances; this is true by default.
     */
    public static void setDefaultBufferingImage(boolean b) {
		myDefaultBufferingImage = b;
	}

}
