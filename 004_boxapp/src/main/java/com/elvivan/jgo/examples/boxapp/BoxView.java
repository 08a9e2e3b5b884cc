package com.elvivan.jgo.examples.boxapp;

import com.elvivan.jgo.JGoLayer;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoObjectSimpleCollection;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.JGoViewEvent;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * A view that highlights the box under the mouse while dragging and
 * adds dropped objects to that box.
 */
public class BoxView extends JGoView {

    /**
     * Remembers the box under the mouse, so that it will be used on a drop.
     */
    public boolean doMouseUp(int modifiers, Point dc, Point vc) {
        // In view state 2 the box under the release point is picked again before super handles the
        // release.
        if (getState() == 2)
            considerBox(dc);
        return super.doMouseUp(modifiers,dc,vc);
    }

    public boolean doMouseMove(int modifiers, Point dc, Point vc) {
        // In state 2 the box is picked again on every move, so the highlight follows the mouse.
        if (getState() == 2)
            considerBox(dc);
        return super.doMouseMove(modifiers,dc,vc);
    }

    public void doUncapturedMouseMove(int modifiers, Point dc, Point vc) {
        // A move without a captured mouse clears any highlight.
        setHighlit(null);
        super.doUncapturedMouseMove(modifiers,dc,vc);
    }

    private void considerBox(Point dc) {
        // Selected objects and their children are excluded, so a dragged box cannot become its own
        // target.
        JGoObject obj = pickObjectExcluding(dc, true, getSelection());
        // move up the hierarchy if not already a BoxArea
        while (obj != null && !(obj instanceof BoxArea))
            obj = obj.getParent();
        if (obj instanceof BoxArea)
            setHighlit((BoxArea)obj);
        else
            setHighlit(null);

        // Clears any earlier "added to" or "moved to" message.
        BoxApp.setStatus(" ");
    }

    public BoxArea getHighlit() { return myHighlitBox; }
    public void setHighlit(BoxArea highlit) {
        BoxArea old = getHighlit();
        // When the box is unchanged, no pen is touched. The old box is restored before the new one
        // is marked, so at most one box is highlit.
        if (old == highlit) return;
        if (old != null) old.setHighlit(false);
        myHighlitBox = highlit;
        if (highlit != null) highlit.setHighlit(true);
    }

    private BoxArea myHighlitBox = null;

    /**
     *  Returns the frontmost object of the most frontmost layer that contains
     *  the given document coordinate, or null if no matching objects are found
     *  that aren't selected.
     */
    public JGoObject pickObjectExcluding(Point dc, boolean selectableOnly, JGoObjectSimpleCollection selection) {
        ArrayList picks = new ArrayList();

        // Layers are scanned from last to first, so objects on front layers win. Within a layer,
        // the first pick not excluded by the selection is returned.
        for (JGoLayer layer = getLastLayer();
             layer != null;
             layer = getPrevLayer(layer)) {

            picks.clear();
            layer.pickObjects(dc, selectableOnly, picks, 999999);
            for (int i = 0; i < picks.size(); i++) {
                JGoObject obj = (JGoObject)picks.get(i);
                // check each one for being already selected
                boolean alreadyMoving = false;
                JGoListPosition pos = selection.getFirstObjectPos();
                while (pos != null) {
                    JGoObject already = selection.getObjectAtPos(pos);
                    pos = selection.getNextObjectPosAtTop(pos);

                    // if this matched one that we're already moving,
                    // we can't drop into it, so fail
                    if (obj == already || obj.isChildOf(already)) {
                        alreadyMoving = true;
                        break;
                    }
                    if (obj instanceof BoxArea
                            && already.getParent() == obj) {
                        if (!((BoxArea)obj).getBorder().isPointInObj(dc)) {
                        // allow direct parents as the picked objects
                        // as long as their border is clicked (as opposed to the contents)
                        alreadyMoving = true;
                        break;
                        }
                    }
                }
                if (!alreadyMoving) return obj;
            }
        }

        return null;
    }

    public void fireUpdate(int hint, int flags,
                           Object value,
                           Point vp, Point dp, int modifiers) {
        super.fireUpdate(hint, flags, value,
                         vp, dp, modifiers);
        // Hints SELECTION_MOVED and SELECTION_COPIED reparent the whole selection. LINK_CREATED
        // only adjusts links. Any other hint only goes to super.
        if (hint == JGoViewEvent.SELECTION_MOVED || hint == JGoViewEvent.SELECTION_COPIED) {
            BoxArea highlit = getHighlit();
            // move the dropped selection into the highlighted box, or to the top level
            JGoLayer documentLayer = getDocument().getDefaultLayer();
            if (highlit != null) {
                JGoObjectSimpleCollection moved =
                    highlit.addCollection(getSelection(), true,
                        /* layer to which dropped objects will belong */
                        documentLayer);
                // The objects returned by the move are added back to the selection.
                getSelection().addCollection(moved);
                // The box grows to enclose what was dropped, and so do the boxes that contain it.
                highlit.expandBorder();
                BoxApp.setStatus("added to " + highlit.getText());
            } else {
                JGoObjectSimpleCollection moved =
                    documentLayer.addCollection(getSelection(), true,
                        documentLayer);
                getSelection().addCollection(moved);
                BoxApp.setStatus("moved to top-level");
            }
        } else if (hint == JGoViewEvent.LINK_CREATED) {
            if (value instanceof JGoLink) {
                ((JGoLink)value).setArrowHeads(false,true);
            }
        }
    }

    /**
     * Keyboard commands: Delete, and Ctrl+A, X, C, V, Z, Y.
     */
    public void onKeyEvent(KeyEvent e) {
        // Super handles the key first. Delete needs no Control key; the other commands do.
        super.onKeyEvent(e);
        int k = e.getKeyCode();
        if (k == KeyEvent.VK_DELETE) {
            deleteSelection();
        } else if (e.isControlDown() && k == KeyEvent.VK_A) {
            selectAll();
        } else if (e.isControlDown() && k == KeyEvent.VK_X) {
            cut();
        } else if (e.isControlDown() && k == KeyEvent.VK_C) {
            copy();
        } else if (e.isControlDown() && k == KeyEvent.VK_V) {
            paste();
        } else if (e.isControlDown() && k == KeyEvent.VK_Z) {
            getDocument().undo();
        } else if (e.isControlDown() && k == KeyEvent.VK_Y) {
            getDocument().redo();
        }
    }

}
