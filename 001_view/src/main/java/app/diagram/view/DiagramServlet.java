package app.diagram.view;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.web.JGoJPEGView;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/** 
	Renders a JGoView to an image.  Uses JavaScript to fill in tooltips. 
	Sets the scale, view position and view size based on servlet parameters.
	The content type of the view is "image/jpeg".<br><br>

	<b>Servlet parameters:</b><ul>
	<li><b>scale</b> specifies the scale, a double value.  You may also specify how the scaling is applied by preceding the
		scale value with a character. <code>+</code> adds the scale value to the current view scale.
		<code>-</code> subtracts the scale value from the current view scale. <code>*</code> multiplies the scale
		by the current view scale. For example: <code>&amp;scale=+.5</code>
	<li><b>width</b> and <b>height</b> specify a new view size.  The minimum is 100 pixels width and height, the maximum 1000.
		Default is the current view size.
	<li><b>docx</b> and <b>docy</b> specifies the position of the upper left of the view (in document coordinates),
		and is used to scroll the view. Default is the current view position.
		For example: <code>&width=500&height=500&docx=200&docy=300</code>
	<li><b>act</b> specifies an action.  It may be one of:<br>
		<code>copy</code>, <code>cut</code>, <code>paste</code>, <code>delete</code>, <code>selectall</code>
	<li><b>left</b>, <b>right</b> and <b>middle</b> specify whether each mouse button is down during the event.
		Each must be nonzero for true, for example <code>&middle=1</code>
	<li><b>ctrl</b>, <b>shift</b> and <b>alt</b> specify whether modifier keys are pressed, for example <code>&ctrl=1</code>
	<li><b>downx</b> and <b>downy</b> are view coordinates of the mouse down event.  Default is -1,-1.
		For example <code>&downx=5&downy=3</code>
	<li><b>upx</b> and <b>upy</b> are view coordinates of the mouse up event.  Default is -1,-1.
		For example <code>&upx=5&upy=3</code>
	</ul>
	
	The <b>GoView</b>=<i>viewId</i> parameter names the session attribute holding the view to render;
	a new empty view is stored under that name if none exists.<br><br>
	
	Passing <b>GoViewData</b>=<i>viewId</i> instead returns a JavaScript file listing the scaled
	bounding rectangles of the objects that have tooltips and of the ports that can be linked from.
*/
public class DiagramServlet extends HttpServlet {

	private ViewEventHandler handler = new ViewEventHandler();
	
	/**
		Allows this servlet to be called with "POST" method.
	*/
	public void doPost(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException { 
	
		// just pass it on to our doGet()
		doGet(request,response);
	}
	
	/**
		Renders a JGoView as an image (JPEG), or writes the tooltip script when "GoViewData" is given.
	*/
	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException 
	{ 
		try {
		
			HttpSession session = request.getSession(true);
		
			String dataName = getParam(request, "GoViewData", "");
			if (!dataName.equals("")){
				if (!isIdentifierText(dataName))
					throw new IllegalArgumentException("GoViewData must name a view with identifier characters only");
			
				JGoJPEGView dataView = (JGoJPEGView) session.getAttribute(dataName);
								
				String retVal = "";
				
				response.setContentType("text/javascript");
				
				response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
				response.addHeader("Cache-Control", "max-age=0");
				response.setHeader("Pragma", "no-cache"); // HTTP 1.0
				response.setDateHeader ("Expires", 0);
				
				
				// Generate the tooltips script
				retVal += "\n goview_" + dataName +".ToolTipDefault = '';";
				String tips = "\n goview_" + dataName +".ToolTips = new Array(";
				int group = 0;				

				// Pass on the active area
				JGoDocument doc = dataView.getDocument();
				for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPos(pos))
				{
					JGoObject obj = doc.getObjectAtPos(pos);
					String text = obj.getToolTipText();
					if (text != null) {
						if (++group > 1) tips += ",";
						if (obj instanceof JGoLink) tips += "1,";
						else tips += "0,";
						int x = (int) (obj.getBoundingRect().x * dataView.getScale());
						int y = (int) (obj.getBoundingRect().y * dataView.getScale());
						int width = (int) (obj.getBoundingRect().width * dataView.getScale());
						int height = (int)(obj.getBoundingRect().height * dataView.getScale());
						tips += Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width) + "," + Integer.toString(height) + "," + "'" + escapeScript(obj.getToolTipText()) + "'";
					}
				}
				if (group > 0) {
					tips += ");";
					retVal += tips;
				}
				
				String cursors = "\n goview_" + dataName +".Cursors = new Array(";
				group = 0;
				for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPos(pos))
				{
					JGoObject obj = doc.getObjectAtPos(pos);
					if (obj instanceof JGoPort) {
						JGoPort port = (JGoPort)obj;
						if (!port.canLinkFrom()) continue;
						if (++group > 1) cursors += ",";
						if (obj instanceof JGoLink) cursors += "1,";
						else cursors += "0,";
						int x = (int) (obj.getBoundingRect().x * dataView.getScale());
						int y = (int) (obj.getBoundingRect().y * dataView.getScale());
						int width = (int) (obj.getBoundingRect().width * dataView.getScale());
						int height = (int)(obj.getBoundingRect().height * dataView.getScale());
						cursors += Integer.toString(x) + "," + Integer.toString(y) + "," + Integer.toString(width) + "," + Integer.toString(height) + "," + "'" + "pointer" + "'";
					}
				}
				if (group > 0) {
					cursors += ");";
					retVal += cursors;
				}
				
				
				retVal += "\n goAfterLoad('" + escapeScript(dataName) + "', true);";
				
				System.out.println(retVal);
				response.getWriter().write(retVal);
			}
			else {
	
				// look up a JGoJPEGView named by the parameter "GoView", and remember that name
				String name = getParam(request,"GoView","");
				JGoJPEGView view = null;
				if (!name.equals(""))
					view = (JGoJPEGView)session.getAttribute(name);
				// if not found, use a default
				if (view == null) {
					view = new JGoJPEGView(new JGoDocument());
					session.setAttribute(name,view);
				}
				// tell the user not to cache the html for this image
				response.setHeader("Cache-Control", "no-cache"); // HTTP 1.1
				response.addHeader("Cache-Control", "max-age=0");
				response.setHeader("Pragma", "no-cache"); // HTTP 1.0
				response.setDateHeader ("Expires", 0);
	
				handler.dispatchAction(request,view);
				renderImage(request,response,view);
			}					
		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
		Returns true if every character of the text may be part of a script identifier.
	*/
	private static boolean isIdentifierText(String text) {
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '$')) return false;
		}
		return true;
	}

	/**
		Escapes text for use inside a single-quoted JavaScript string.
	*/
	private static String escapeScript(String text) {
		if (text == null) return null;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
		Renders the JGoView to the browser with appropriate content type.
		View size, position and scale may have been changed according to request parameters.
	*/
	public void renderImage(HttpServletRequest request,HttpServletResponse response,JGoJPEGView view){

		try {
			Point p = view.getViewPosition();
			int docx = getIntParam(request,"docx",p.x);
			int docy = getIntParam(request,"docy",p.y);
			
			Dimension d = view.getViewSize();
			int width = getIntParam(request,"width",d.width);
			int height = getIntParam(request,"height",d.height);
			if (width < 100) width = 100;
			if (height < 100) height = 100;
			if (width > 1000) width = 1000;
			if (height > 1000) height = 1000;
			// Apply scale
			applyScale(view,getParam(request,"scale",""));
			view.setViewPosition(docx,docy);
			view.setViewSize(new Dimension(width,height));
			response.setContentType("image/jpeg");
			view.render(response.getOutputStream());
		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	/**
		Applies scaling specified in a servlet request.
	*/
	public void applyScale(JGoJPEGView view,String text) {
		boolean multiply = false;
		boolean add = false;
		boolean subtract = false;
		double scale = 0;
		if (text.equals("")) scale = view.getScale(); // no scale specified, so use view scale
		else if (text.charAt(0) == '*') { multiply = true; text = text.substring(1); }
		else if (text.charAt(0) == '+') { add = true; text = text.substring(1); }
		else if (text.charAt(0) == '-') { subtract = true; text = text.substring(1); }
		if (scale == 0) {
			try {
				scale = Double.parseDouble(text);
			} catch (Exception e) {
				scale = 1;
				multiply = false;
				add = false;
				subtract = false;
			}
		}
		if (multiply) scale = view.getScale() * scale;
		else if (add) scale = view.getScale() + scale;
		else if (subtract) scale = view.getScale() - scale;
		view.setScale(scale);
	}

	/**
		Initializes the servlet.
	*/
	public void init() throws ServletException {
	}


	/**
		Returns a request parameter value.
		Returns a <code>defaultValue</code> if the parameter does not exist in the request.
	*/ 
	public static String getParam(HttpServletRequest request,String name,String defaultValue) {
		String result = request.getParameter(name);
		if (result == null) return defaultValue;
		return result;		
	}

	/**
		Returns an integer request parameter value.
		Returns a <code>defaultValue</code> if the parameter does not exist in the request.
	*/ 
	public static int getIntParam(HttpServletRequest request,String name,int defaultValue) {
		String s = request.getParameter(name);
		if (s == null) return defaultValue;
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
		if (s == null) return defaultValue;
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
		if (s == null) return defaultValue;
		return s.equals("1");
	}

}
