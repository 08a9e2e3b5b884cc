package app.diagram.view;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.web.JGoJPEGView;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoView;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.servlet.http.HttpServletRequest;

/** 
	Applies request parameters to a JGoView: clipboard actions, mouse and keyboard
	events, and dropping a copy of an object from another view named by the
	"src" parameter.  An instance of this class is used by DiagramServlet.<br><br>
	
	The dispatchAction() method of ViewEventHandler is called by DiagramServlet.
	It determines whether the action is related to mouse/keyboard or clipboard.
	
	<ul>
	<li> If clipboard, it calls the appropriate function in the view.
	<li> If mouse/keyboard, it calls either handleMouse(..) or handleKey(..)
	</ul>
	
	handleMouse(..) calls the JGoView mouse methods with the request's coordinates
	and modifiers.
	
	handleKey(..) builds a java.awt.event.KeyEvent and passes it to
	the view's keyPressed method.
*/
public class ViewEventHandler {

	/**
		Dispatches the specified action to the appropriate JGoView method.
		Allows copy from one view to another.
	*/
	public void dispatchAction(HttpServletRequest request,JGoView view) {
		
		JGoDocument document = view.getDocument();
		String act = getParam(request,"act","");
		// handle one request at a time per document
		synchronized (document) {
			if (act.equals("copy"))
				view.copy();
			else if (act.equals("cut"))
				view.cut();
			else if (act.equals("paste"))
				view.paste();
			else if (act.equals("delete"))
				view.deleteSelection();
			else if (act.equals("selectall"))
				view.selectAll();
			else if (getIntParam(request,"key",0) != 0)
				handleKey(request,view);
			else
				handleMouse(request,view);
		}
	}

	/**
		Handles a mouse related request.
		Dispatches the request to a JGoView.
	*/
	public void handleMouse(HttpServletRequest request,JGoView view) {
		int downx = getIntParam(request,"downx",-1);
		int downy = getIntParam(request,"downy",-1);
		int upx = getIntParam(request,"upx",-1);
		int upy = getIntParam(request,"upy",-1);
		boolean dblClick = getBoolParam(request,"dblclick",false);

		int left = getIntParam(request,"left",0);
		int middle = getIntParam(request,"middle",0);
		int right = getIntParam(request,"right",0);
		int modifiers = getModifiers(request);
		if (left != 0)
			modifiers |= MouseEvent.BUTTON1_MASK;
		if (right != 0)
			modifiers |= MouseEvent.BUTTON3_MASK;
		if (middle != 0)
			modifiers |= MouseEvent.BUTTON2_MASK;

		String paletteName = request.getParameter("src");
		if (paletteName != null) 
		{
			JGoJPEGView palette = (JGoJPEGView)request.getSession(true).getAttribute(paletteName);
			if (palette == null) return; // no such view to drag from
			Point p_src = palette.viewToDocCoords(new Point(downx,downy));
			Point p_dst = view.viewToDocCoords(new Point(upx,upy));
			JGoObject obj = palette.getDocument().pickObject(p_src,true);
			if (obj != null) {
				view.getDocument().startTransaction();
				palette.getSelection().selectObject(obj);
				view.getDocument().addCopy(obj,p_dst);
				view.getDocument().endTransaction("drop");
			}
			return;
		}
		Point p1 = new Point(downx,downy);
		Point dp1 = view.viewToDocCoords(p1);
		Point p2 = new Point(upx,upy);
		Point dp2 = view.viewToDocCoords(p2);
		if (dblClick) { // double-click happens on the up event
			view.doMouseDblClick(modifiers,dp2,p2);
		}
		else {
			// create more plausible looking event streams
			if (downx != -1 || downy != -1)
				view.doMouseDown(modifiers,dp1,p1);
			if (!p1.equals(p2)) { // If we are really dragging, we need move events, so fake them up.
				if (downx != -1 || downy != -1)
					view.doMouseMove(modifiers,dp1,p1); // Initial move.
				if (upx != -1 || upy != -1)
					view.doMouseMove(modifiers,dp2,p2); // Second move.
			}
			if (upx != -1 || upy != -1)
				view.doMouseUp(modifiers,dp2,p2);
		}
	}

	/**
		Handles a keyboard related request.
		Dispatches the request to a JGoView.
	*/
	public void handleKey(HttpServletRequest request,JGoView view) {
		int keycode = getIntParam(request,"key",0);
		int modifiers = getModifiers(request);
		view.keyPressed(new KeyEvent(view,KeyEvent.KEY_PRESSED,System.currentTimeMillis(),modifiers,keycode));
	}
	
	/**
		Returns the modifiers for a MouseEvent or KeyEvent.
		The CTRL, SHIFT and ALT keys may be indicated.
	*/
	public int getModifiers(HttpServletRequest request) {
		boolean ctrl = getBoolParam(request,"ctrl",false);
		boolean shift = getBoolParam(request,"shift",false);
		boolean alt = getBoolParam(request,"alt",false);
		int modifiers = 0;
		if (ctrl){
			modifiers |= MouseEvent.CTRL_MASK;
		}
		if (shift){
			modifiers |= MouseEvent.SHIFT_MASK;
		}
		if (alt){
			modifiers |= MouseEvent.ALT_MASK;
		}
		return modifiers;
	}
	
	/**
		Returns a request parameter value.
		Returns a <code>defaultValue</code> if the parameter does not exist in the request.
	*/ 
	public static String getParam(HttpServletRequest request,String name,String defaultValue) {
		String result = request.getParameter(name);
		if (result == null) return defaultValue;
		else return result;		
	}

	/**
		Returns an integer request parameter value.
		Returns a <code>defaultValue</code> if the parameter does not exist in the request.
	*/ 
	public static int getIntParam(HttpServletRequest request,String name,int defaultValue) {
		String s = request.getParameter(name);
		if (s == null)
			return defaultValue;
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
		Returns a double request parameter value.
		Returns a <code>defaultValue</code> if the parameter does not exist in the request.
	*/ 
	public static double getDoubleParam(HttpServletRequest request,String name,double defaultValue) {
		String s = request.getParameter(name);
		if (s == null)
			return defaultValue;
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return defaultValue;
		}
	}
	
	/**
		Returns a boolean request parameter value.
		Returns a <code>defaultValue</code> if the parameter does not exist in the request.
		If the parameter value equals "1", the boolean will be true.
	*/ 
	public static boolean getBoolParam(HttpServletRequest request,String name,boolean defaultValue) {
		String s = request.getParameter(name);
		if (s == null)
			return defaultValue;
		return s.equals("1");
	}
}
