package com.elvivan.jgo.web;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoView;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.servlet.http.HttpServletRequest;

/**
  * This is a utility class that can be used to process a series of
  * HTTP request messages from the client, that represent a series
  * of mouse events, and directly manipulate a JGoView.
  * <BR>
  * See Also:<BR>
  * - JGoImageServlet<BR>
  */
	public class
JGoImageEventProcessor
{
	// constructor
	public
	JGoImageEventProcessor()
	{
	}
	
	// do all of the work
  /**
    * Given an HttpServletRequest that represents a series of
    * mouse events, and a JGoView, update the JGoView with the
    * client's requested changes.
    */
	public void
	processEvents(HttpServletRequest req, JGoView view)
	{
		JGoDocument dd = view.getDocument();
				
		synchronized (dd) {					// must synchronize changes to the diagram

			String act = getRequestParameter(req, "act", "");

			if (act.equals("copy")) {
				view.copy();
			} else if (act.equals("cut")) {
				view.cut();
			} else if (act.equals("paste")) {
				view.paste(); 
			} else if (act.equals("delete")) {
				view.deleteSelection(); 
			} else if (act.equals("selectall")) {
				view.selectAll();
			} else if (getRequestParameterInt(req, "key", 0) != 0) {
				doKeyboard(req, view);
			} else {
				doMouse(req, view);			
			}
			
		}
	}

	// do the mouse
  /**
    * Given an HttpServletRequest that represents a mouse event,
    * and a JGoView, update the view with the changes represented
    * by the mouse event.
    */
	public void
	doMouse(HttpServletRequest req, JGoView view)
	{
		int downx = getRequestParameterInt(req, "downx", -1);
		int downy = getRequestParameterInt(req, "downy", -1);
		int upx = getRequestParameterInt(req, "upx", -1);
		int upy = getRequestParameterInt(req, "upy", -1);
		boolean dblclick = getRequestParameterBoolean(req, "dblclick", false);
		int left = getRequestParameterInt(req, "left", 0);
		int middle = getRequestParameterInt(req, "middle", 0);
		int right = getRequestParameterInt(req, "right", 0);
		int mods = getModifiers(req);
		if (left != 0)
			mods |= InputEvent.BUTTON1_MASK;
		if (right != 0)
			mods |= InputEvent.BUTTON3_MASK;
		if (middle != 0)
			mods |= InputEvent.BUTTON2_MASK;

		String src = req.getParameter("src");
		if (src != null) {
			JGoJPEGView jpegView = (JGoJPEGView)req.getSession(true).getAttribute(src);
			if (jpegView == null) return;	// no such view to drag from
	 		Point dragPointD = jpegView.viewToDocCoords(new Point(downx, downy));
	 		Point dropPointD = view.viewToDocCoords(new Point(upx, upy));
	 		JGoObject drag = jpegView.getDocument().pickObject(dragPointD, true);	 		
	 		if (drag != null) {
		 		view.getDocument().startTransaction();
		 		jpegView.getSelection().selectObject(drag);
		 		view.getDocument().addCopy(drag,dropPointD);
 				view.getDocument().endTransaction("drop");
	 		}
	 		return;
		}

		Point lastPointV;
		Point lastPointD;
		lastPointV = new Point(downx, downy);
		lastPointD = view.viewToDocCoords(lastPointV);
		
		Point currPointV;
		Point currPointD;
		currPointV = new Point(upx, upy);
		currPointD = view.viewToDocCoords(currPointV);

		if (dblclick) {
			view.doMouseDblClick(mods, currPointD, currPointV);
		} else {
			if (downx != -1 || downy != -1)
				view.doMouseDown(mods, lastPointD, lastPointV);
			if (!lastPointV.equals(currPointV)) {
				if (downx != -1 || downy != -1)
					view.doMouseMove(mods, lastPointD, lastPointV);
				if (upx != -1 || upy != -1)
					view.doMouseMove(mods, currPointD, currPointV);
			}
			if (upx != -1 || upy != -1)
				view.doMouseUp(mods, currPointD, currPointV);
		}
	}
	
	// do the keyboard
  /**
    * Given an HttpServletRequest that represents a key press,
    * and a JGoView, update the view with the changes represented
    * by the key press event.
    */
	public void
	doKeyboard(HttpServletRequest req, JGoView view)
	{
		int key = getRequestParameterInt(req, "key", 0);
		int mods = getModifiers(req);		
		KeyEvent e = new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), mods, key);
		view.keyPressed(e);
	}
		
	// return a modifiers flags value based on the contents of the request
  /**
    * given an HttpServletRequest with parameters representing
    * key modifiers such as control, shift, or alternate, return
    * a single integer that represents those key modifiers as defined
    * in java.awt.event.InputEvent.
    */
	public int
	getModifiers(HttpServletRequest req)
	{
		boolean ctrl = getRequestParameterBoolean(req, "ctrl", false);
		boolean shift = getRequestParameterBoolean(req, "shift", false);
		boolean alt = getRequestParameterBoolean(req, "alt", false);
		int mods = 0;
		if (ctrl)
			mods |= InputEvent.CTRL_MASK;
		if (shift)
			mods |= InputEvent.SHIFT_MASK;
		if (alt)
			mods |= InputEvent.ALT_MASK;		
		return mods;
	}
	
	// get a parameter form a HTTP request, with a default value
  /**
    * Convenience method to retrieve a String parameter from an HTTP request. 
    * You can specify a default value to be returned if the parameter does not 
    * exist.
    */
	public static String
	getRequestParameter(HttpServletRequest req, String name, String defaultValue)
	{
		String value = req.getParameter(name);
		if (value == null) return defaultValue;
		return value;
	}
	
	// get an integer-value parameter form a HTTP request, with a default value
  /**
    * Convenience method to retrieve an integer-value parameter from an HTTP request. 
    * You can specify a default value to be returned if the parameter does not 
    * exist.
    */
	public static int
	getRequestParameterInt(HttpServletRequest req, String name, int defaultValue)
	{
		String valueString = req.getParameter(name);
		if (valueString == null) return defaultValue;
		int value = 0;
		try {
			value = Integer.parseInt(valueString);
		} catch (Exception exc) {
			value = defaultValue;
		}
		return value;
	}
	
	// get a value form a HTTP request, with a default value
  /**
    * Convenience method to retrieve a double-value parameter from an HTTP request. 
    * You can specify a default value to be returned if the parameter does not 
    * exist.
    */
	public static double
	getRequestParameterDouble(HttpServletRequest req, String name, double defaultValue)
	{
		String valueString = req.getParameter(name);
		if (valueString == null) return defaultValue;
		double value = 0.0;
		try {
			value = Double.parseDouble(valueString);
		} catch (Exception exc) {
			value = defaultValue;
		}
		return value;
	}
	
	// get a value form a HTTP request, with a default value
  /**
    * Convenience method to retrieve a boolean-value parameter from an HTTP request. 
    * You can specify a default value to be returned if the parameter does not 
    * exist.
    */
	public static boolean
	getRequestParameterBoolean(HttpServletRequest req, String name, boolean defaultValue)
	{
		String valueString = req.getParameter(name);
		if (valueString == null) return defaultValue;
		return valueString.equals("1");
	}

}
