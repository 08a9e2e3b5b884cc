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

	/**
	  * This simply adds the ability to export the current view to a
	  * JPEG image.
	  * <BR>
	  * See Also:<BR>
	  * - JGoImageServlet<BR>
	  */
	public class
JGoJPEGView extends JGoView
{
	private Dimension myViewSize = new Dimension(300, 240);
	
	// constructor
  /**
    * Convenience constructor.
    */
	public
	JGoJPEGView(JGoDocument doc)
	{
		super(doc);
	}
	
	// render the current document
  /**
    * Render the current view into a JPEG image.
    */
	public void
	render(OutputStream os)
	{
		Dimension offscreenDim = getViewSize();
		BufferedImage offscreenImage = new BufferedImage(offscreenDim.width, offscreenDim.height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = offscreenImage.createGraphics();
	
		Rectangle rect = new Rectangle(0, 0, offscreenDim.width, offscreenDim.height);
		convertViewToDoc(rect);
	
		g.scale(getScale(), getScale());				// scale then translate, because reverse when converting docToView
		Point viewPoint = getViewPosition();
		g.translate(-viewPoint.x, -viewPoint.y);
	
		// we are painting doc coords now
		paintView(g, rect);

		try {
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(os);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(offscreenImage);
			param.setQuality(0.90f, false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(offscreenImage);
		} catch (Throwable t) {
			throw new IllegalStateException("the JPEG image could not be written", t);
		}	
	
		g.dispose();
	}

	public Dimension
	getViewSize()
	{
		return myViewSize;
	}
	
	public void
	setViewSize(Dimension newSize)
	{
		myViewSize.setSize(newSize);
		setSize(newSize);
	}
	
}
