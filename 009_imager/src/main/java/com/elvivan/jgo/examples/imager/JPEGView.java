package com.elvivan.jgo.examples.imager;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoView;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.OutputStream;

/**
 * A simple subclass of JGoView that understands 
 * it only needs to display in the View as much as will fit into screen, 
 * and that it will always be printed to a different device.
 */
public class JPEGView extends JGoView {
    
    /**
     * Construct a JPEGView.
     */
    public JPEGView(JGoDocument doc) {
        super(doc);
    }

    /** 
     * Render the document to a JPEG image.
     */
    public void render(OutputStream outs) {
        Dimension size = getViewSize();
        BufferedImage image = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2 = image.createGraphics();
        Rectangle clipRect = new  Rectangle(0, 0, size.width, size.height);

        convertViewToDoc(clipRect);

        g2.scale(getScale(), getScale());
        Point viewLoc = getViewPosition();
        g2.translate(-viewLoc.x, -viewLoc.y);//translate appropriately...

        paintView(g2, clipRect);
        
        try {
        	// this requires Sun's com.sun.image.codec.jpeg classes
	        JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(outs);
	        JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(image);
	        param.setQuality(0.9f,false);
	        encoder.setJPEGEncodeParam(param);
	        encoder.encode(image);
        } catch (Throwable t) { 
        	throw new IllegalStateException("the JPEG image could not be written", t);
        }

        g2.dispose();
    }
    
    /**
     * Answers the Dimension of the preferred physical size of the 
     * rendered JPEG image.
     */
    public Dimension getViewSize() {
    	return myViewSize;
    }
    
    /**
     * Modifies the Dimension of the preferred physical size of the 
     * rendered JPEG image.
     */
    public void setViewSize(Dimension d) {
    	myViewSize.setSize(d);
    }
    
    private Dimension myViewSize = new Dimension(300, 240);
}
