package com.elvivan.jgo.examples.imager;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.layout.JGoLayeredDigraphAutoLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*************************************************************************
JGo imaging servlet

This is a simple servlet that responds to messages from an HTML page
and supplies JPEG images of a simple JGo diagram.
The query string with the information looks like:

imager?img=1&docx=0&docy=0&width=300&height=300&act=layout
&ctrl=0&shift=0&alt=0&key=119&downx=50&upx=100

The "img" code is just to cause the browser to reload the image,
and the "doc" parameter can specify the name of the template document to use.
The docx and docy parameters indicate the document coordinates
of the view's top-left corner. The scale parameter sets the
JGoView's zoom factor, with 1 being normal; a leading '*', '+' or '-'
multiplies, increases or decreases the current zoom factor by the value.

The width and height parameters get mapped to the Dimension associated
with the image; each is at least 100 and at most 1000.

The act parameter means a user action. Actions that the diagram knows
how to handle are copy, cut, paste, delete, selectall, insert, and layout.

The "ctrl", "shift", and "alt" boolean parameters indicate modifier keys.
The "key" integer parameter indicates a keycode, which will be examined
by the diagram code and put in a key event.
The keycodes of interest are VK_LEFT(37), VK_RIGHT(39), VK_UP(38), VK_DOWN(40),
VK_DELETE(127), and if control is down VK_Z(90) meaning undo, VK_Y(89) meaning redo.

The "downx," "downy," "upx," and "upy" are in device coordinates, that must be
mapped to document coordinates and then passed to the JGoView ancestors.
The "dblclick" boolean parameter will be sent as true if the user double-clicked.
The "buttons" bitfield parameter will have 1 in the first button, 2 in the second,
and 4 in the third. Will be translated into the modifiers integer parameter.

An example request based on some user actions might look like:
http://localhost/servlet/com.elvivan.jgo.examples.imager.ImageServlet?img=1&docx=100&docy=50&doc=mergeins&scale=-1&ctrl=1
Note the lack of an action code, indicating just an image redraw.


************************************************************************/

public class ImageServlet extends HttpServlet
{
	// subclasses can override this and provide their own way of creating (and
	// modifying) a JGoDocument from this servlet

	/**
	 * Answers a JGoDocument "template" -- if name is non-empty the servlet
	 * context will be keeping one copy of the JGoDocument for sharing among
	 * several clients.
	 */
	public EditorImageDoc makeDocument(String name) {
		try {
			EditorImageDoc doc = new EditorImageDoc();
			doc.setName(name);
			doc.setPaperColor(Color.yellow);

			JGoBasicNode node1 = new JGoBasicNode("first");
			node1.setLocation(new Point(100,100));
			node1.setBrush(JGoBrush.makeStockBrush(Color.blue));
			doc.addObjectAtTail(node1);
	
			JGoBasicNode node2 = new JGoBasicNode("second");
			node2.setLocation(new Point(200,130));
			node2.setBrush(JGoBrush.makeStockBrush(Color.magenta));
			node2.setResizable(true);
			doc.addObjectAtTail(node2);
	
			JGoLink link1 = new JGoLink(node1.getPort(), node2.getPort());
			link1.setArrowHeads(false, true);
			link1.setPen(new JGoPen(JGoPen.SOLID, 3, Color.red));
			doc.addObjectAtTail(link1);

			return doc;
		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
		}
		return null;
	}

	public void init() throws ServletException { }

	public void doPost(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException
	{
		doGet(request, response);
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response) 
		throws ServletException, IOException
	{
		try {
			// Note the paired calls to synchronized on session and context objects
			// These protect deadlocks by always getting them in the same order.

			HttpSession session = request.getSession(true);
			ServletContext context = getServletContext();
			EditorImageDoc doc = (EditorImageDoc)session.getAttribute("JGoDocument");

			// keep one copy for each document if requested per-document and not per-session
			String docname = getRequestParameter(request, "doc", null);
			synchronized (context) {
				if (docname != null && !docname.equals("")) {
					String index = "com.elvivan.jgo.examples.imager." + docname;
					EditorImageDoc nameddoc = (EditorImageDoc)context.getAttribute(index);
					if (nameddoc != null) {
						doc = nameddoc;
					} else {
						if (doc == null) {
							doc = makeDocument(docname);
						}
						doc = doc.copyDoc();
						context.setAttribute(index, doc);
					}
					doc.setName(docname);
					// could also get the "source" attribute from the context and copy that doc
					// into "doc", or use differently-named documents to retain changes
				} else if (doc == null) {
					doc = makeDocument("");
				}
				session.setAttribute("JGoDocument", doc);
			}

			// disallow caching of our repeated GETs
			response.setHeader("Cache-Control", "no-cache");
			response.addHeader("Cache-Control", "max-age=0");
			response.setHeader("Pragma",
							   "no-cache");  // HTTP 1.0
			response.setDateHeader("Expires", 0);

			// Execute user commands associated with the diagram, if specified
			String act = getRequestParameter(request, "act", "");
			synchronized (doc) {
				EditorImageView view = getView(request, doc);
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
				} else if (act.equals("insert")) {
					view.insert();
				} else if (act.equals("layout")) {
					JGoLayeredDigraphAutoLayout layout = new JGoLayeredDigraphAutoLayout(doc, 30, 30, 3, 1, 2, 1, 4, 1);
					layout.performLayout();
				} else {
					// Without an action, handle a key event if a keycode was given,
					// otherwise a mouse gesture.
					int keycode = getRequestParameterInt(request, "key", 0);
					if (keycode != 0) {
						doKeyboard(request, view);
					} else {
						doMouse(request, view);
					}
				}
	
				produceImage(request, response, view);
			}
		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Pass the information about a mouse gesture to the view,
	 * first converting the coordinates to document coordinates.
	 * @param request The HttpServletRequest with the HTTP parameters
	 * @param view    The JGoView in which to handle the event
	 */
	public void doMouse(HttpServletRequest request, EditorImageView view) {
		int dx = getRequestParameterInt(request, "downx", -1);
		int dy = getRequestParameterInt(request, "downy", -1);
		int ux = getRequestParameterInt(request, "upx", -1);
		int uy = getRequestParameterInt(request, "upy", -1);
		boolean dblclick = getRequestParameterBoolean(request, "dblclick", false);
		int buttons = getRequestParameterInt(request, "buttons", 0);
		int mods = getModifiers(request);
		if ((buttons & 1) != 0) mods |= InputEvent.BUTTON1_MASK;
		if ((buttons & 2) != 0) mods |= InputEvent.BUTTON3_MASK;
		if ((buttons & 4) != 0) mods |= InputEvent.BUTTON2_MASK;

		Point downviewpt = new Point(dx, dy);
		Point downdocpt = view.viewToDocCoords(downviewpt);
		Point upviewpt = new Point(ux, uy);
		Point updocpt = view.viewToDocCoords(upviewpt);

		if (dblclick) {
			view.doMouseDblClick(mods, updocpt, upviewpt);
		} else {
			if (dx != -1 || dy != -1)
				view.doMouseDown(mods, downdocpt, downviewpt);
			if (!downviewpt.equals(upviewpt)) {
				if (dx != -1 || dy != -1)
					view.doMouseMove(mods, downdocpt, downviewpt);
				if (ux != -1 || uy != -1)
					view.doMouseMove(mods, updocpt, upviewpt);
			}
			if (ux != -1 || uy != -1)
				view.doMouseUp(mods, updocpt, upviewpt);
		}
	}

	/**
	 * Pass the information about a keyboard event
	 * @param request The HttpServletRequest with the HTTP parameters
	 * @param view    The JGoView in which to handle the event
	 */
	public void doKeyboard(HttpServletRequest request, EditorImageView view) {
		int keycode = getRequestParameterInt(request, "key", 0);
		// keycode = 39 VK_RIGHT,  37 VK_LEFT, 38 VK_UP, 40 VK_DOWN,
		// 127 VK_DELETE, 90 VK_z for undo, 89 VK_y for redo
		int mods = getModifiers(request);
		KeyEvent evt = new KeyEvent(view, KeyEvent.KEY_PRESSED,
			/*timeStamp*/System.currentTimeMillis(), mods, keycode);
		view.keyPressed(evt);
	}

	/**
	 * Answers an Java AWT input event modifiers bitfield integer
	 * from the HTTP request parameters "ctrl", "shift", and "alt"
	 */
	public int getModifiers(HttpServletRequest request) {
		boolean control = getRequestParameterBoolean(request, "ctrl", false);
		boolean shift = getRequestParameterBoolean(request, "shift", false);
		boolean alt = getRequestParameterBoolean(request, "alt", false);
		int mods = 0;
		if (control) mods |= InputEvent.CTRL_MASK;
		if (shift) mods |= InputEvent.SHIFT_MASK;
		if (alt) mods |= InputEvent.ALT_MASK;
		return mods;
	}

	/**
	 * Given a JGoView displaying the JGoDocument to be converted to an image,
	 * set up the view based on the HTTP parameters and then "take a picture."
	 */
	public void produceImage(HttpServletRequest request,
			HttpServletResponse response, EditorImageView view) {
		try {
			Point viewpos = view.getViewPosition();
			int x = getRequestParameterInt(request, "docx", viewpos.x);
			int y = getRequestParameterInt(request, "docy", viewpos.y);
	
			Dimension viewsize = view.getViewSize();
			int w = getRequestParameterInt(request, "width", viewsize.width);
			int h = getRequestParameterInt(request, "height", viewsize.height);
			if (w < 100) w = 100;
			if (h < 100) h = 100;
			if (w > 1000) w = 1000;
			if (h > 1000) h = 1000;

			String scalestr = getRequestParameter(request, "scale", "");
			adjustScale(view, scalestr);
	
			view.setViewPosition(x, y);
			view.setViewSize(new Dimension(w, h));			
			response.setContentType("image/jpeg");
			OutputStream outs = response.getOutputStream();
			view.render(outs);

		} catch (Throwable t) {
			System.err.println(t);
			t.printStackTrace();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		}
	}

	/**
	 * Adjust the view's scaling factor from the "scale" parameter string.
	 */
	public void adjustScale(JGoView view, String scalestr) {
		boolean multiplicative = false;
		boolean additive = false;
		boolean subtractive = false;
		double scale = 0;
		if (scalestr.equals("")) {
			scale = view.getScale();
		} else if (scalestr.charAt(0) == '*') {
			multiplicative = true;
			scalestr = scalestr.substring(1);
		} else if (scalestr.charAt(0) == '+') {
			additive = true;
			scalestr = scalestr.substring(1);
		} else if (scalestr.charAt(0) == '-') {
			subtractive = true;
			scalestr = scalestr.substring(1);
		}
		if (scale == 0) {
			try {
				scale = Double.parseDouble(scalestr);
			} catch (Exception e) {
				scale = 1;
				multiplicative = false;
				additive = false;
				subtractive = false;
			}
		}
		if (multiplicative) {
			scale = view.getScale() * scale;
		} else if (additive) {
			scale = view.getScale() + scale;
		} else if (subtractive) {
			scale = view.getScale() - scale;
		}
		view.setScale(scale);
	}

	/**
	 * Make sure there is a JGoView and its JGoDocument associated with this session.
	 */
	public static EditorImageView getView(HttpServletRequest request, EditorImageDoc doc) {
		HttpSession session = request.getSession(true);
		EditorImageView view = null;
		synchronized (session) {
			view = (EditorImageView)session.getAttribute("JGoView");
			// keep one copy of view for each document if requested per-document and not per-session
			if (view != null) {
				String commentString = view.getCommentString();
				if (view.getDocument() != doc) {
					view = null;
				}
				if (commentString != null && !commentString.equalsIgnoreCase(doc.getName())) {
					view = null;
				}
			}
			if (view == null) {
				view = new EditorImageView(doc);
				session.setAttribute("JGoView", view);
			}
		}
		return view;
	}

	/**
	 * Gets a String HTTP parameter
	 */
	public static String getRequestParameter(HttpServletRequest request, String name, String def) {
		String s = request.getParameter(name);
		if (s == null) return def;
		return s;
	}

	/**
	 * Gets an int HTTP parameter
	 */
	public static int getRequestParameterInt(HttpServletRequest request, String name, int def) {
		String s = request.getParameter(name);
		if (s == null) return def;
		int i = 0;
		try {
			i = Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
		return i;
	}

	/**
	 * Gets a double HTTP parameter
	 */
	public static double getRequestParameterDouble(HttpServletRequest request, String name, double def) {
		String s = request.getParameter(name);
		if (s == null) return def;
		double d = 0;
		try {
			d = Double.parseDouble(s);
		} catch (Exception e) {
			return def;
		}
		return d;
	}

	/**
	 * Gets a boolean HTTP parameter
	 */
	public static boolean getRequestParameterBoolean(HttpServletRequest request, String name, boolean def) {
		String s = request.getParameter(name);
		if (s == null) return def;
		return s.equals("1");
	}
}
