package com.elvivan.jgo.examples.imager;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.examples.Comment;

import java.awt.Color;
import java.awt.Point;

/**
 * A simple subclass of JPEGView.
 * It knows how to do a couple simple editing operations.
 */
public class EditorImageView extends JPEGView {
    
    /**
     * Construct a view on the given EditorImageDoc; a named document
     * gets a comment showing its name.
     */
    public EditorImageView(EditorImageDoc doc) {
        super(doc);
        setIncludingNegativeCoords(true);
        doc.getNextViewCount();
        if (doc.getName().length() > 0) {
            myComment = new Comment(doc.getName());
            myComment.setTopLeft(0, 0);
            addObjectAtTail(myComment);
		}
    }

    public void insert(Point pt) {
    	JGoBasicNode node = new JGoBasicNode("new");
    	node.setLocation(pt);
    	node.setBrush(JGoBrush.makeStockBrush(Color.white));
    	getDocument().addObjectAtTail(node);
    	getSelection().selectObject(node);
    }

    public void insert() {
    	insert(new Point(100,100));
    }

    public boolean doMouseDblClick(int modifiers, Point dc, Point vc) {
		JGoObject obj = pickDocObject(dc, false);
    	if (obj != null) {
    		obj = obj.getTopLevelObject();
			if (obj instanceof JGoLink) {
				JGoLink link = (JGoLink)obj;
				link.setArrowHeads(false, !link.hasArrowAtEnd());
			} else if (obj instanceof JGoBasicNode) {
				JGoBasicNode node = (JGoBasicNode)obj;
				Color color = new Color(Math.round((float)Math.random()*255), Math.round((float)Math.random()*255), Math.round((float)Math.random()*255));
				node.setBrush(JGoBrush.makeStockBrush(color));
			}
		} else { 			
			insert(dc); 
		}
		return true;
	}
	
	public String getCommentString() {
		if (myComment != null && myComment.getLabel() != null) {
			return myComment.getLabel().getText();
		} else {
			return "";
		}
	}

	private Comment myComment = null;
}
