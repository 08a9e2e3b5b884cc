package com.elvivan.jgo.web;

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

public class JGoJPEGView extends JGoView {
    private Dimension viewSize = new Dimension( 300, 240);

    public JGoJPEGView( JGoDocument doc) {
        super( doc);
    }

    public void render(OutputStream out) {
        Dimension size = getViewSize();
        BufferedImage img =
            new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Rectangle r = new Rectangle( 0, 0, size.width, size.height);
        convertViewToDoc( r); // determine document coordinates of view area
        g.scale( getScale(), getScale());
        Point vpos = getViewPosition();
        g.translate( -vpos.x, -vpos.y);
        paintView(g, r);
        try {
            JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
            JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
            param.setQuality( 0.90f, false);
            encoder.setJPEGEncodeParam(param);
            encoder.encode(img);
        } catch (Throwable t) {
        }
        g.dispose();
    }

// Properties

    // ViewSize property
    
    public Dimension getViewSize() { return viewSize; }
    public void setViewSize( Dimension dim) 
    { 
        viewSize.setSize( dim);
        setSize( dim); // keep the component size in step with the view size
    }
}
