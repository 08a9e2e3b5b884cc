package com.elvivan.jgo.examples;

import com.elvivan.jgo.DomDoc;
import com.elvivan.jgo.DomElement;
import com.elvivan.jgo.DomNode;
import com.elvivan.jgo.Graphics2D;
import com.elvivan.jgo.Insets;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoNode;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoRectangle;
import com.elvivan.jgo.JGoView;

import java.util.ArrayList;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;

/**
 * A list of items in a white frame, one after the other downwards (vertical) or rightwards
 * (horizontal). Each item may have an icon before it and a port on each side of the frame (left
 * and right; top and bottom when horizontal). A header may go at the top of the frame and a
 * footer at its bottom.
 * <p>
 * The frame keeps its length, and the items that do not fit in it from the first visible one on
 * are hidden; the ports of hidden items wait at the near end of the items. The scroll bar beside
 * the items (on the right or the left; at the bottom or the top when horizontal) shows with its
 * thumb which items are visible; a click on the bar before the thumb scrolls back by one item,
 * after it forward by one. Dragging from an item that cannot be dragged draws a link from its
 * port.
 */
public class ListArea extends JGoNode {
    public static final int ChangedFirstVisibleIndex = 10001;

    public ListArea() {
        super();
    }

    /** Make the frame, 100 wide and 150 high, and the scroll bar. */
    public void initialize() {
        initialize(true);
    }

    /** Make the frame, with a scroll bar or else with the length of all the items. */
    protected void initialize(boolean scrollable) {
        setInitializing(true);
        myRect = (JGoRectangle)addPart(new JGoRectangle(new Rectangle(0, 0, 100, 150)));
        myRect.setBrush(JGoBrush.white);
        if (scrollable) {
            myBar = (JGoRectangle)addPart(new JGoRectangle());
            myBar.setBrush(JGoBrush.lightGray);
            myThumb = (JGoRectangle)addPart(new JGoRectangle());
            myThumb.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorGray));
        }
        setInitializing(false);
        layoutChildren(null);
    }

    private JGoObject addPart(JGoObject obj) {
        if (obj != null) {
            obj.setSelectable(false);
            addObjectAtTail(obj);
        }
        return obj;
    }

    /** Add an item at the end, with its ports and icon (each may be null). */
    public void addItem(JGoObject item, JGoPort left, JGoPort right, JGoObject icon) {
        JGoObject[] row = { item, left, right, icon };
        for (int k = 0; k < row.length; k++) {
            if (row[k] != null)
                addObjectAtTail(row[k]);
        }
        myRows.add(row);
        layoutChildren(null);
    }

    public JGoPort getLeftPort(int i) {
        return (i >= 0 && i < myRows.size()) ? (JGoPort)myRows.get(i)[1] : null;
    }

    public JGoPort getRightPort(int i) {
        return (i >= 0 && i < myRows.size()) ? (JGoPort)myRows.get(i)[2] : null;
    }

    public void setHeader(JGoObject obj) {
        removeObject(myHeader);
        myHeader = addPart(obj);
        layoutChildren(null);
    }

    public void setFooter(JGoObject obj) {
        removeObject(myFooter);
        myFooter = addPart(obj);
        layoutChildren(null);
    }

    public boolean isVertical() { return myVertical; }
    public void setVertical(boolean b) { myVertical = b; layoutChildren(null); }

    public boolean isScrollBarOnRight() { return myScrollBarOnRight; }
    public void setScrollBarOnRight(boolean b) { myScrollBarOnRight = b; layoutChildren(null); }

    /** The bar beside the items; null without one. */
    public JGoObject getScrollBar() { return myBar; }

    public int getFirstVisibleIndex() { return myFirst; }

    /** Scroll so that the items start with the one at index i (kept between the first and the last). */
    public void setFirstVisibleIndex(int i) {
        int old = myFirst;
        i = Math.max(0, Math.min(i, myRows.size() - 1));
        if (old != i) {
            foredate(ChangedFirstVisibleIndex);
            myFirst = i;
            update(ChangedFirstVisibleIndex, old, null);
            layoutChildren(null);
        }
    }

    /** The distance between two items. */
    public void setSpacing(int s) { mySpacing = s; layoutChildren(null); }

    /** Where the items go across the list: centred for Center (0), else at its start. */
    public void setAlignment(int spot) { myAlignment = spot; layoutChildren(null); }

    /** The margins around each item. */
    public void setInsets(Insets insets) { myInsets = insets; layoutChildren(null); }

    /** The width across the list that every item gets; 0 for each its own. */
    public void setItemWidth(int w) { myItemWidth = w; layoutChildren(null); }

    /** The pen of the lines between the visible items; null for none. */
    public void setLinePen(JGoPen pen) { myLinePen = pen; }

    // the length of the object's bounds along the list, and its width across it
    private int along(JGoObject obj) { return myVertical ? obj.getHeight() : obj.getWidth(); }
    private int across(JGoObject obj) { return myVertical ? obj.getWidth() : obj.getHeight(); }
    private int itemAcross(JGoObject[] row) { return (myItemWidth > 0) ? myItemWidth : across(row[0]); }

    /** Give the object the bounds at a along the list and c across it, len long and wide wide. */
    private void place(JGoObject obj, int a, int c, int len, int wide) {
        if (myVertical)
            obj.setBoundingRect(c, a, wide, len);
        else
            obj.setBoundingRect(a, c, len, wide);
    }

    /**
     * The frame grows across the list to the widest item; one without a scroll bar takes the
     * length of all the items too. The header goes at the top of the frame and the footer at its
     * bottom, both as wide as the frame; the scroll bar and the items share the rest.
     */
    public void layoutChildren(JGoObject childchanged) {
        if (isInitializing() || myRect == null)
            return;
        setInitializing(true);
        Insets in = myVertical ? myInsets : new Insets(myInsets.left, myInsets.top, myInsets.right, myInsets.bottom);
        int fitLen = 0, fitWide = (myBar == null) ? 0 : 12;
        for (int i = 0; i < myRows.size(); i++) {
            fitLen += length(myRows.get(i), in) + mySpacing;
            fitWide = Math.max(fitWide, width(myRows.get(i)) + in.left + in.right + ((myBar == null) ? 0 : 12));
        }
        fitLen = Math.max(fitLen - mySpacing, 0);
        int titles = (myHeader == null ? 0 : myHeader.getHeight()) + (myFooter == null ? 0 : myFooter.getHeight());
        fitLen += myVertical ? titles : 0;
        fitWide += myVertical ? 0 : titles;
        place(myRect, myVertical ? myRect.getTop() : myRect.getLeft(), myVertical ? myRect.getLeft() : myRect.getTop(),
              (myBar == null) ? fitLen : along(myRect), (myBar == null) ? fitWide : Math.max(fitWide, across(myRect)));
        Rectangle r = myRect.getBoundingRect();
        Rectangle items = copyRect(r);
        if (myHeader != null) {
            myHeader.setBoundingRect(r.x, r.y, r.width, myHeader.getHeight());
            items.y += myHeader.getHeight();
            items.height -= myHeader.getHeight();
        }
        if (myFooter != null) {
            items.height -= myFooter.getHeight();
            myFooter.setBoundingRect(r.x, items.y + items.height, r.width, myFooter.getHeight());
        }
        Rectangle bar = copyRect(items);
        if (myBar != null && myVertical) {
            bar.width = 12;
            items.width -= 12;
            if (myScrollBarOnRight) bar.x += items.width; else items.x += 12;
        } else if (myBar != null) {
            bar.height = 12;
            items.height -= 12;
            if (myScrollBarOnRight) bar.y += items.height; else items.y += 12;
        }
        int a = myVertical ? items.y : items.x, start = a, end = a + (myVertical ? items.height : items.width);
        int c0 = (myVertical ? items.x : items.y) + in.left, wide = (myVertical ? items.width : items.height) - in.left - in.right;
        int p0 = myVertical ? r.x : r.y, p1 = p0 + (myVertical ? r.width : r.height), shown = 0;
        boolean full = false;
        for (int i = 0; i < myRows.size(); i++) {
            JGoObject[] row = myRows.get(i);
            int len = length(row, in);
            boolean visible = i >= myFirst && !full && a + len <= end;
            full = full || (i >= myFirst && !visible);
            int c = c0 + (myAlignment == Center ? (wide - width(row)) / 2 : 0);
            if (row[3] != null) {
                place(row[3], a + in.top, c, along(row[3]), across(row[3]));
                c += across(row[3]) + 2;
            }
            place(row[0], a + in.top, c, along(row[0]), itemAcross(row));
            int pa = visible ? a + len / 2 : (i < myFirst ? start : Math.min(a, end));
            for (int k = 1; k < 3; k++) {
                if (row[k] != null)
                    row[k].setSpotLocation(Center, myVertical ? (k == 1 ? p0 : p1) : pa, myVertical ? pa : (k == 1 ? p0 : p1));
            }
            for (int k = 0; k < row.length; k++) {
                if (row[k] != null)
                    row[k].setVisible(visible);
            }
            if (visible) {
                a += len + mySpacing;
                shown++;
            }
        }
        if (myBar != null) {
            myBar.setBoundingRect(bar);
            int n = Math.max(myRows.size(), 1), first = start + (end - start) * myFirst / n;
            int len = Math.max((end - start) * shown / n, 4);
            if (myVertical)
                myThumb.setBoundingRect(bar.x, first, bar.width, len);
            else
                myThumb.setBoundingRect(first, bar.y, len, bar.height);
        }
        setInitializing(false);
    }

    // an item's length along the list with its margins, and its width across it with its icon
    private int length(JGoObject[] row, Insets in) {
        return Math.max(along(row[0]), row[3] == null ? 0 : along(row[3])) + in.top + in.bottom;
    }

    private int width(JGoObject[] row) {
        return itemAcross(row) + (row[3] == null ? 0 : across(row[3]) + 2);
    }

    /** A new size is the frame's size; the parts are placed in it again. */
    protected void geometryChange(Rectangle prevRect) {
        Rectangle r = getBoundingRect();
        if (myRect == null || (r.width == prevRect.width && r.height == prevRect.height)) {
            super.geometryChange(prevRect);
            return;
        }
        myRect.setBoundingRect(myRect.getLeft() + r.x - prevRect.x, myRect.getTop() + r.y - prevRect.y,
                               myRect.getWidth() + r.width - prevRect.width, myRect.getHeight() + r.height - prevRect.height);
    }

    /** The union of the visible parts: hidden items do not count. */
    public Rectangle computeBoundingRect() {
        Rectangle r = null;
        for (JGoListPosition pos = getFirstObjectPos(); pos != null; pos = getNextObjectPosAtTop(pos)) {
            JGoObject obj = getObjectAtPos(pos);
            if (!obj.isVisible())
                continue;
            if (r == null)
                r = copyRect(obj.getBoundingRect());
            else
                r.add(obj.getBoundingRect());
        }
        return (r == null) ? super.computeBoundingRect() : r;
    }

    /** A click on the scroll bar scrolls by one item, back when it is before the thumb. */
    public boolean doMouseClick(int modifiers, Point dc, Point vc, JGoView view) {
        if (myBar == null || !myBar.isPointInObj(dc))
            return super.doMouseClick(modifiers, dc, vc, view);
        Rectangle t = myThumb.getBoundingRect();
        boolean back = myVertical ? dc.y < t.y + t.height / 2 : dc.x < t.x + t.width / 2;
        JGoDocument doc = getDocument();
        if (doc != null)
            doc.startTransaction();
        setFirstVisibleIndex(myFirst + (back ? -1 : 1));
        if (doc != null)
            doc.endTransaction("scrolled");
        return true;
    }

    /** A port is picked in place of an item that cannot be dragged, so that a drag from it draws a link. */
    public JGoObject pickObject(Point p, boolean selectableOnly) {
        JGoObject obj = super.pickObject(p, selectableOnly);
        for (int i = 0; !selectableOnly && obj != null && !obj.isDraggable() && i < myRows.size(); i++) {
            JGoObject[] row = myRows.get(i);
            if (row[0] == obj && (row[1] != null || row[2] != null))
                return (row[1] != null) ? row[1] : row[2];
        }
        return obj;
    }

    /** The lines between the visible items, across the frame. */
    public void paint(Graphics2D g, JGoView view) {
        super.paint(g, view);
        if (myLinePen == null || myRect == null)
            return;
        Rectangle r = myRect.getBoundingRect();
        boolean first = true;
        for (int i = 0; i < myRows.size(); i++) {
            JGoObject item = myRows.get(i)[0];
            if (!item.isVisible())
                continue;
            int a = (myVertical ? item.getTop() - myInsets.top : item.getLeft() - myInsets.left) - (mySpacing + 1) / 2;
            if (!first && myVertical)
                JGoDrawable.drawPolygon(g, myLinePen, null, new int[] { r.x, r.x + r.width }, new int[] { a, a }, 2);
            else if (!first)
                JGoDrawable.drawPolygon(g, myLinePen, null, new int[] { a, a }, new int[] { r.y, r.y + r.height }, 2);
            first = false;
        }
    }

    public void copyNewValueForRedo(JGoDocumentChangedEdit e) {
        if (e.getFlags() == ChangedFirstVisibleIndex)
            e.setNewValueInt(myFirst);
        else
            super.copyNewValueForRedo(e);
    }

    public void changeValue(JGoDocumentChangedEdit e, boolean undo) {
        if (e.getFlags() == ChangedFirstVisibleIndex)
            setFirstVisibleIndex(e.getValueInt(undo));
        else
            super.changeValue(e, undo);
    }

    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment env) {
        super.copyChildren(newarea, env);
        ListArea n = (ListArea)newarea;
        JGoObject[] parts = getParts();
        for (int k = 0; k < parts.length; k++)
            n.SVGUpdateReference(ourSVGPartNames[k], env.get(parts[k]));
        for (int i = 0; i < myRows.size(); i++) {
            JGoObject[] row = myRows.get(i);
            n.myRows.add(new JGoObject[] { (JGoObject)env.get(row[0]), (JGoObject)env.get(row[1]),
                                           (JGoObject)env.get(row[2]), (JGoObject)env.get(row[3]) });
        }
        n.myVertical = myVertical;
        n.myScrollBarOnRight = myScrollBarOnRight;
        n.myFirst = myFirst;
        n.mySpacing = mySpacing;
        n.myAlignment = myAlignment;
        n.myInsets = myInsets;
        n.myItemWidth = myItemWidth;
        n.myLinePen = myLinePen;
    }

    // ---------------------------------------------------------------- XML

    private JGoObject[] getParts() {
        return new JGoObject[] { myRect, myBar, myThumb, myHeader, myFooter };
    }

    // the attributes that refer to the parts, and those that refer to the items' objects (with the item's index)
    private static final String[] ourSVGPartNames = { "frame", "bar", "thumb", "header", "footer" };
    private static final String[] ourSVGRowNames = { "item", "left", "right", "icon" };

    /** The settings, and references to the parts and the items' objects (they are written as the area's children). */
    public void SVGWriteObject(DomDoc svgDoc, DomElement jGoElementGroup) {
        if (svgDoc.JGoXMLOutputEnabled()) {
            DomElement jGoClass = svgDoc.createJGoClassElement(getClass().getName(), jGoElementGroup);
            int[] settings = { myVertical ? 1 : 0, myScrollBarOnRight ? 1 : 0, myFirst, mySpacing, myAlignment,
                               myInsets.top, myInsets.left, myInsets.bottom, myInsets.right, myItemWidth, myRows.size() };
            String s = "";
            for (int i = 0; i < settings.length; i++)
                s += (i == 0 ? "" : " ") + settings[i];
            jGoClass.setAttribute("settings", s);
            JGoObject[] parts = getParts();
            for (int k = 0; k < parts.length; k++)
                svgDoc.registerReferencingNode(jGoClass, ourSVGPartNames[k], parts[k]);
            for (int i = 0; i < myRows.size(); i++) {
                for (int k = 0; k < ourSVGRowNames.length; k++)
                    svgDoc.registerReferencingNode(jGoClass, ourSVGRowNames[k] + i, myRows.get(i)[k]);
            }
        }
        super.SVGWriteObject(svgDoc, jGoElementGroup);
    }

    public DomNode SVGReadObject(DomDoc svgDoc, JGoDocument jGoDoc, DomElement svgElement, DomElement jGoChildElement) {
        if (jGoChildElement != null) {
            String[] s = jGoChildElement.getAttribute("settings").split(" ");
            myVertical = s[0].equals("1");
            myScrollBarOnRight = s[1].equals("1");
            myFirst = Integer.parseInt(s[2]);
            mySpacing = Integer.parseInt(s[3]);
            myAlignment = Integer.parseInt(s[4]);
            myInsets = new Insets(Integer.parseInt(s[5]), Integer.parseInt(s[6]), Integer.parseInt(s[7]), Integer.parseInt(s[8]));
            myItemWidth = Integer.parseInt(s[9]);
            for (int k = 0; k < ourSVGPartNames.length; k++)
                svgDoc.registerReferencingObject(this, ourSVGPartNames[k], jGoChildElement.getAttribute(ourSVGPartNames[k]));
            for (int i = 0; i < Integer.parseInt(s[10]); i++) {
                myRows.add(new JGoObject[4]);
                for (int k = 0; k < ourSVGRowNames.length; k++)
                    svgDoc.registerReferencingObject(this, ourSVGRowNames[k] + i, jGoChildElement.getAttribute(ourSVGRowNames[k] + i));
            }
            super.SVGReadObject(svgDoc, jGoDoc, svgElement, jGoChildElement.getNextSiblingJGoClassElement());
        }
        return svgElement.getNextSibling();
    }

    public void SVGUpdateReference(String attr, Object referencedObject) {
        super.SVGUpdateReference(attr, referencedObject);
        JGoObject obj = (JGoObject)referencedObject;
        if (attr.equals("frame"))
            myRect = (JGoRectangle)obj;
        else if (attr.equals("bar"))
            myBar = (JGoRectangle)obj;
        else if (attr.equals("thumb"))
            myThumb = (JGoRectangle)obj;
        else if (attr.equals("header"))
            myHeader = obj;
        else if (attr.equals("footer"))
            myFooter = obj;
        for (int k = 0; k < ourSVGRowNames.length; k++) {
            if (attr.startsWith(ourSVGRowNames[k]) && attr.length() > ourSVGRowNames[k].length())
                myRows.get(Integer.parseInt(attr.substring(ourSVGRowNames[k].length())))[k] = obj;
        }
    }

    private JGoRectangle myRect = null;
    private JGoRectangle myBar = null;
    private JGoRectangle myThumb = null;
    private JGoObject myHeader = null;
    private JGoObject myFooter = null;
    // each item: { the item, its left port, its right port, its icon }
    private ArrayList<JGoObject[]> myRows = new ArrayList<JGoObject[]>();
    private boolean myVertical = true;
    private boolean myScrollBarOnRight = true;
    private int myFirst = 0;
    private int mySpacing = 0;
    private int myAlignment = TopLeft;
    private Insets myInsets = new Insets(0, 0, 0, 0);
    private int myItemWidth = 0;
    private JGoPen myLinePen = null;
}
