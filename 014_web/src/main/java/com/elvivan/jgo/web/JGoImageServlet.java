package com.elvivan.jgo.web;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

	/**
	  * This is a simple example of a servlet that can be used
	  * to draw a JGoView as a graphic, that is then returned
	  * as a JPEG image.  The servlet also provides known
	  * objects, such as ports and links, that the client is able
	  * to interact with directly.  Feedback is provided by simply
	  * redrawing the image.
	  * The client only needs to be a web browser, no applets or
	  * java programming is required.
	  * <BR>
	  * See Also:<BR>
	  * - JGoJPEGView<BR>
	  * - JGoImageEventProcessor<BR>
	  */
	public class
JGoImageServlet extends HttpServlet
{
	private JGoImageEventProcessor myEventProcessor;
	
	// constructor
	public
	JGoImageServlet()
	{
		super();
		myEventProcessor = new JGoImageEventProcessor();
	}

	public void
	doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		doGet(request, response);
	}
	
	public void
	doGet(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException
	{
		try {
			// get the session
			HttpSession session = request.getSession(true);
			
			// GoViewData returns the known tips and cursors
			String goViewData = getRequestParameter(request, "GoViewData", "");
			if (!goViewData.equals("")) {
				// the name is put into the script's names, so it may hold identifier characters only
				if (!goViewData.matches("[\\p{L}\\p{Nd}_$]+"))
					throw new IllegalArgumentException("GoViewData must name a view with identifier characters only");
				// retrieve known name of the view
				JGoJPEGView view = (JGoJPEGView)session.getAttribute(goViewData);
				response.setContentType("text/javascript");
				response.setHeader("Cache-Control", "no-cache");
				response.addHeader("Cache-Control", "max-age=0");
				response.setHeader("Pragma", "no-cache");
				response.setDateHeader("Expires", 0);   // no caching
				String returnData = "";
				returnData += "\n goview_"+goViewData+".ToolTipDefault = '';";
				String tips = "\n goview_"+goViewData+".ToolTips = new Array(";
				int icnt = 0;
				JGoDocument dd = view.getDocument();
				for (JGoListPosition pos = dd.getFirstObjectPos(); pos != null; pos = dd.getNextObjectPos(pos))
				{
					JGoObject objd = dd.getObjectAtPos(pos);
					if (objd.getToolTipText() != null) {
						if (icnt++ > 0)	tips += ",";
						if (objd instanceof JGoLink)
							tips += "1,";
						else
							tips += "0,";
						int v_left = 	(int)(objd.getBoundingRect().x*view.getScale());
						int v_top = 	(int)(objd.getBoundingRect().y*view.getScale());
						int v_width = (int)(objd.getBoundingRect().width*view.getScale());
						int v_height =(int)(objd.getBoundingRect().height*view.getScale());
						tips +=
							Integer.toString(v_left)+","+
							Integer.toString(v_top)+","+
							Integer.toString(v_width)+","+
							Integer.toString(v_height)+","+
							"'"+escapeJavaScript(objd.getToolTipText())+"'";
					}
				}
				if (icnt > 0) {
					tips += ");";
					returnData += tips;
				}
			
				String crsrs = "\n goview_"+goViewData+".Cursors = new Array(";
				int jcnt = 0;
				for (JGoListPosition pos = dd.getFirstObjectPos(); pos != null; pos = dd.getNextObjectPos(pos))
				{
					JGoObject objd = dd.getObjectAtPos(pos);
					if (objd instanceof JGoPort) {
						if (!((JGoPort)objd).canLinkFrom()) continue;
						if (jcnt++ > 0)	crsrs += ",";
						if (objd instanceof JGoLink)
							crsrs += "1,";
						else
							crsrs += "0,";
							
							
						int v_left = 	(int)(objd.getBoundingRect().x*view.getScale());
						int v_top = 	(int)(objd.getBoundingRect().y*view.getScale());
						int v_width = (int)(objd.getBoundingRect().width*view.getScale());
						int v_height =(int)(objd.getBoundingRect().height*view.getScale());
						String cursor = "pointer";
						crsrs +=
							Integer.toString(v_left)+","+
							Integer.toString(v_top)+","+
							Integer.toString(v_width)+","+
							Integer.toString(v_height)+","+
							"'"+cursor+"'";
					}
				}
				if (jcnt > 0) {
					crsrs += ");";
					returnData += crsrs;
				}
				returnData += "\n goAfterLoad('"+escapeJavaScript(goViewData)+"', true);";
				response.getWriter().write(returnData);
				return;
			}
			
			//
			// get our view (create if necessary)
			// our view is stored in the session data
			//
	
			// retrieve known name of the view
			String goViewName = getRequestParameter(request, "GoView", "");
			JGoJPEGView view = null;
			if (!goViewName.equals("")) {
				view = (JGoJPEGView)session.getAttribute(goViewName);
			}
	
			// if there is no known view, create it now
			if (view == null) {
				// create a document
				JGoDocument dd = new JGoDocument();
				
				// create a view
				view = new JGoJPEGView(dd);
				
				// save the variable in the web-session
				session.setAttribute(goViewName, view);
			}
			
			//
			// context sensitive actions
			//
			response.setHeader("Cache-Control", "no-cache");
			response.addHeader("Cache-Control", "max-age=0");
			response.setHeader("Pragma", "no-cache");
			response.setDateHeader("Expires", 0);   // no caching
			
			//
			// process buttons and mouse actions
			//
			myEventProcessor.processEvents(request, view);
			
			//
			// let's draw this now
			//
			produceImage(request, response, view);
		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	// escape text placed inside a single-quoted JavaScript string
	private static String
	escapeJavaScript(String text)
	{
		return text.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	// produce an image form the current document
  /**
    * Use the current JGoView to produce a JPEG image, and return this
    * image to the user through the response.
    */
	public void
	produceImage(HttpServletRequest request, HttpServletResponse response, JGoJPEGView view)
	{
		try {
			Point docPoint_current = view.getViewPosition();
			int docx = getRequestParameterInt(request, "docx", docPoint_current.x);
			int docy = getRequestParameterInt(request, "docy", docPoint_current.y);
	
			Dimension viewDim_current = view.getViewSize();
			int width = getRequestParameterInt(request, "width", viewDim_current.width);
			int height = getRequestParameterInt(request, "height", viewDim_current.height);
			if (width < 100) width = 100;
			if (height < 100) height = 100;
			if (width > 1000) width = 1000;
			if (height > 1000) height = 1000;
	
			String scaleString = getRequestParameter(request, "scale", "");
			adjustScale(view, scaleString);
	
			view.setViewPosition(docx, docy);
			view.setViewSize(new Dimension(width, height));
			
			//
			// produce an image for the current view
			//
			response.setContentType("image/jpeg");
			OutputStream os = response.getOutputStream();
			view.render(os);	
		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}
	
	// read and use the scale value
  /**
    * Apply the requested scale value to the view; an empty value
    * keeps the current scale, and an unparsable value resets it to 1.
    */
	public void
	adjustScale(JGoJPEGView view, String scaleString)
	{		
		// * means the new scale is the current scale multiplied by the number
		// + means the new scale is the current scale plus the number
		// - means the new scale is the current scale minus the number
		boolean multScale = false;
		boolean incrScale = false;
		boolean decrScale = false;
		
		double scale = 0.0;
		if (scaleString.equals("")) {
			// do nothing (scale not actually changed)
			scale = view.getScale();
		} else if (scaleString.charAt(0) == '*') {
			multScale = true;
			scaleString = scaleString.substring(1);
		} else if (scaleString.charAt(0) == '+') {
			incrScale = true;
			scaleString = scaleString.substring(1);
		} else if (scaleString.charAt(0) == '-') {
			decrScale = true;
			scaleString = scaleString.substring(1);
		}
		if (scale == 0.0) {
			try {
				scale = Double.parseDouble(scaleString);
			} catch (Exception exc) {
				scale = 1.0;
				multScale = false;
				incrScale = false;
				decrScale = false;
			}
		}
		if (multScale)
			scale = view.getScale() * scale;
		else if (incrScale)
			scale = view.getScale() + scale;
		else if (decrScale)
			scale = view.getScale() - scale;
	
		view.setScale(scale);
	}

	public void
	init()
	throws ServletException
	{
	}
				
	// get a parameter form a HTTP request, with a default value
	public static String
	getRequestParameter(HttpServletRequest req, String name, String defaultValue)
	{
		String value = req.getParameter(name);
		if (value == null) return defaultValue;
		return value;
	}
	
	// get a value form a HTTP request, with a default value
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
	public static boolean
	getRequestParameterBoolean(HttpServletRequest req, String name, boolean defaultValue)
	{
		String valueString = req.getParameter(name);
		if (valueString == null) return defaultValue;
		return valueString.equals("1");
	}
	
}
