package com.elvivan.jgo.web;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import java.awt.Dimension;
import java.awt.Point;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/*
 * Servlet for producing JGo images in HTML pages
 */
public class JGoImageServlet extends HttpServlet {
    private JGoImageEventProcessor eventProcessor = new JGoImageEventProcessor();

    /*
     * Called by the server (via the service method) to allow a servlet to
     * handle a POST request.
     */
    public void doPost( HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        doGet( req, resp);
    }

    /*
     * Called by the server (via the service method) to allow a servlet to
     * handle a GET request.
     */
    public void doGet( HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
    try {
    HttpSession session = req.getSession(true);
    // get the query parameter
    String viewDataName = getRequestParameter( req, "GoViewData", "");
    // check for JavaScript request
    if (!viewDataName.equals("")) {
        JGoJPEGView view = (JGoJPEGView)session.getAttribute( viewDataName); // get the view associated with this
        resp.setContentType("text/javascript");
        resp.setHeader("Cache-Control","no-cache"); //HTTP 1.1
        resp.setHeader("Cache-Control","max-age=0"); //HTTP 1.1
        resp.setHeader("Pragma","no-cache"); //HTTP 1.0
        resp.setDateHeader ("Expires", 0); //prevents caching at the proxy server
        String str = "";
        // put ToolTip text and bounding boxes of all objects that have ToolTip text into the goview ToolTips array,
        // for displaying when the user hovers over the elements in the HTML page
        str += "\n goview_" + viewDataName + ".ToolTipDefault = '';";
        String ttStr = "\n goview_" + viewDataName + ".ToolTips = new Array(";
        int toolTipCount = 0;
        // loop through all objects
        JGoDocument doc = view.getDocument();
        JGoObject obj;
        for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPos(pos)) {
            obj = doc.getObjectAtPos(pos);
            if (obj.getToolTipText() == null) continue; // only support objects that have ToolTip text
            if (toolTipCount++ > 0)
                ttStr += ",";
            if (obj instanceof JGoLink)
                ttStr += "1,";
            else
                ttStr += "0,";
            int loc_x = (int)(obj.getBoundingRect().x * view.getScale());
            int loc_y = (int)(obj.getBoundingRect().y * view.getScale());
            int loc_width = (int)(obj.getBoundingRect().width * view.getScale());
            int loc_height = (int)(obj.getBoundingRect().height * view.getScale());
            ttStr += Integer.toString(loc_x) + ",";
            ttStr += Integer.toString(loc_y) + ",";
            ttStr += Integer.toString(loc_width) + ",";
            ttStr += Integer.toString(loc_height) + ",";
            ttStr += "'" + escapeJavaScript(obj.getToolTipText()) + "'";
        }
        if (toolTipCount > 0) {
            ttStr += ");";
            str += ttStr;
        }

        // put the locations of linkable ports into the Cursors array, stopping at the first
        // port that can't link from, for changing the cursor in the JavaScript
        String curStr = "\n goview_" + viewDataName + ".Cursors = new Array(";
        int linkableCount = 0;
        // loop through all objects
        for (JGoListPosition pos2 = doc.getFirstObjectPos(); pos2 != null; pos2 = doc.getNextObjectPos(pos2)) {
            obj = doc.getObjectAtPos(pos2);
            if (obj instanceof JGoPort) {
                JGoPort port = (JGoPort)obj;
                if (!port.canLinkFrom()) break;
                if (linkableCount++ > 0)
                    curStr += ",";
                if (obj instanceof JGoLink)
                    curStr += "1,";
                else
                    curStr += "0,";
                int loc_x2 = (int)(obj.getBoundingRect().x * view.getScale());
                int loc_y2 = (int)(obj.getBoundingRect().y * view.getScale());
                int loc_width2 = (int)(obj.getBoundingRect().width * view.getScale());
                int loc_height2 = (int)(obj.getBoundingRect().height * view.getScale());
                curStr += Integer.toString(loc_x2) + ",";
                curStr += Integer.toString(loc_y2) + ",";
                curStr += Integer.toString(loc_width2) + ",";
                curStr += Integer.toString(loc_height2) + ",";
                curStr += "'" + "pointer" + "'";
            }
        }
        if (linkableCount > 0) {
            curStr += ");";
            str += curStr;
        }
        
        str += "\n goAfterLoad('" + viewDataName + "', true);";
        PrintWriter out = resp.getWriter();
        out.write(str);
        return;
    }
    
    getServletContext();
    // get the query parameter
    String viewName = getRequestParameter( req, "GoView", "");
    JGoJPEGView view = null;
    if (!viewName.equals(""))
        view = (JGoJPEGView)session.getAttribute( viewName); // get the view associated with this
    if (view == null) {
        view = new JGoJPEGView( new JGoDocument() );
        session.setAttribute( viewName, view);
    }

    resp.setHeader("Cache-Control","no-cache"); //HTTP 1.1
    resp.setHeader("Cache-Control","max-age=0"); //HTTP 1.1
    resp.setHeader("Pragma","no-cache"); //HTTP 1.0
    resp.setDateHeader ("Expires", 0); //prevents caching at the proxy server

    eventProcessor.processEvents( req, view);
    produceImage( req, resp, view);
    }
    catch (Throwable t) {
        System.err.println(t);
        t.printStackTrace();
    }
    }

    // escapes text for use inside a single-quoted JavaScript string
    private static String escapeJavaScript(String text) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '\\': buf.append("\\\\"); break;
                case '\'': buf.append("\\'"); break;
                case '\n': buf.append("\\n"); break;
                case '\r': buf.append("\\r"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    /*
     * Render the JGoJPEGView as a JPEG image into the response.
     */
    public void produceImage( HttpServletRequest req, HttpServletResponse resp, JGoJPEGView view)
    {
    try {
        // get query parameters
        Point view_pos_pt = view.getViewPosition();
        int view_pos_x = getRequestParameterInt( req, "docx", view_pos_pt.x);
        int view_pos_y = getRequestParameterInt( req, "docy", view_pos_pt.y);
        Dimension view_size = view.getViewSize();
        int view_width = getRequestParameterInt( req, "width", view_size.width);
        int view_height = getRequestParameterInt( req, "height", view_size.height);
        if (view_width < 100) view_width = 100;
        if (view_height < 100) view_height = 100;
        String scaleStr = getRequestParameter( req, "scale", "");

        // setup scale
        adjustScale( view, scaleStr); // conditionally adjust the scale

        // setup view position
        view.setViewPosition( view_pos_x, view_pos_y);
        // setup view size
        view.setViewSize( new Dimension( view_width, view_height));
        // actually render the image
        resp.setContentType("image/jpeg");
        view.render(resp.getOutputStream());
    } catch (Throwable t) {
        System.err.println(t);
        t.printStackTrace();
    }
    }

    public void adjustScale( JGoJPEGView view, String scaleStr) {
        boolean scaleIsFactor = false; // whether the scaleStr parameter is multiplied by the current scale
        boolean scaleIsDelta = false; // whether the scaleStr parameter is added to the current scale
        boolean scaleIsDeltaN = false; // whether the scaleStr parameter is subtracted from the current scale
        double scaleNew = 0; // the new scale we're about to set
        if (scaleStr.equals("")) { // empty scale parameter means use the current scale
            scaleNew = view.getScale();
        } else {
            switch (scaleStr.charAt(0)) { // check for multiplicative, additive, or subtractive formulations
                case '*':
                    scaleIsFactor = true;
                    scaleStr = scaleStr.substring(1); // strip off the first character
                    break;
                case '+':
                    scaleIsDelta = true;
                    scaleStr = scaleStr.substring(1); // strip off the first character
                    break;
                case '-':
                    scaleIsDeltaN = true;
                    scaleStr = scaleStr.substring(1); // strip off the first character
                    break;
            }
        }

        if (scaleNew == 0) {
            try {
                scaleNew = Double.parseDouble( scaleStr);
            } catch (Exception ex) {
                scaleNew = 1; // default to 100% scale       
                scaleIsFactor = false;
                scaleIsDelta = false;
                scaleIsDeltaN = false;
            }
        }
            
        // incorporate current scale into the new scale depending on the prefixes
        if (scaleIsFactor) { // multiplying by the current scale
            scaleNew = view.getScale() * scaleNew;
        } else if (scaleIsDelta) { // adding to the current scale
            scaleNew = view.getScale() + scaleNew;
        } else if (scaleIsDeltaN) { // subtracting from the current scale
            scaleNew = view.getScale() - scaleNew;
        }
        
        view.setScale( scaleNew);
    }

    /*
     * One time initialization.
     */
    public void init()
        throws ServletException
    {
    }

    public static String getRequestParameter(HttpServletRequest request,
                                             String key,
                                             String defaultStr) {
        String str = request.getParameter(key);
        if (str == null) return defaultStr;
        return str;
    }
    public static int getRequestParameterInt(HttpServletRequest request,
                                            String key,
                                            int defaultVal) {
        String str = request.getParameter(key);
        if (str == null) return defaultVal;
        int x = 0;
        try {
            x = Integer.parseInt(str);
        } catch (Exception ex) {
            x = defaultVal;
        }
        return x;
    }
    public static double getRequestParameterDouble(HttpServletRequest request,
                                            String key,
                                            double defaultVal) {
        String str = request.getParameter(key);
        if (str == null) return defaultVal;
        double x = 0;
        try {
            x = Double.parseDouble(str);
        } catch (Exception ex) {
            x = defaultVal;
        }
        return x;
    }
    public static boolean getRequestParameterBoolean(HttpServletRequest request,
                                            String key,
                                            boolean defaultVal) {
        String str = request.getParameter(key);
        if (str == null) return defaultVal;
        return (str.equals("1"));
    }
}
