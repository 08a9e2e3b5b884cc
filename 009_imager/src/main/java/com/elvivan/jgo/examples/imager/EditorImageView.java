package com.elvivan.jgo.examples.imager;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.examples.Comment;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.KeyEvent;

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
        if (doc.getUndoManager() == null)
            doc.setUndoManager(new JGoUndoManager());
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
	
	/**
	 * Delete deletes the selection, an arrow key moves it a few document
	 * units that way, and with Ctrl, Z undoes and Y redoes; other keys go
	 * to JGoView.
	 */
	public void onKeyEvent(KeyEvent evt) {
		int code = evt.getKeyCode();
		int dx = (code == KeyEvent.VK_LEFT) ? -4 : (code == KeyEvent.VK_RIGHT) ? 4 : 0;
		int dy = (code == KeyEvent.VK_UP) ? -4 : (code == KeyEvent.VK_DOWN) ? 4 : 0;
		if (code == KeyEvent.VK_DELETE) {
			deleteSelection();
		} else if (dx != 0 || dy != 0) {
			getDocument().startTransaction();
			moveSelection(getSelection(), 0, dx, dy, EventMouseUp);
			getDocument().endTransaction(getEditPresentationName(1));
		} else if (evt.isControlDown() && code == KeyEvent.VK_Z) {
			getDocument().undo();
		} else if (evt.isControlDown() && code == KeyEvent.VK_Y) {
			getDocument().redo();
		} else {
			super.onKeyEvent(evt);
		}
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
