/*
 * Presents a ProcessDocument in an internal frame and turns user input into edits of it. Every
 * view event and document change re-evaluates the enabled state of all AppActions, and a name
 * change retitles the frame passed to initialize. Drawing a link goes through validLink, which
 * briefly flags the source node to find cycles, and then newLink, which adds a FlowLink, calls
 * updateDownstreamLinks on its source node and ends the document transaction. Inserts and edits
 * run inside document transactions, so each one undoes as a single step, while zoom, grid and
 * print preview affect only the view.
 */
package com.elvivan.jgo.examples.flower;

import com.elvivan.jgo.JGoDocumentEvent;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.JGoViewEvent;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * A view of a ProcessDocument inside one of Flower's internal frames. New links are FlowLinks,
 * and a link that would close a cycle is refused, because the times each flow shows are summed
 * downstream.
 */
public class ProcessView extends JGoView {
    public ProcessView(ProcessDocument doc) {
        super(doc);
    }

    /**
     * Only the frame is kept; documentChanged uses it for retitling.
     */
    public void initialize(Flower app, JInternalFrame frame) {
        myInternalFrame = frame;
    }

    public JInternalFrame getInternalFrame() {
        return myInternalFrame;
    }

    public ProcessDocument getDoc() {
        return (ProcessDocument)getDocument();
    }

    /**
     * The context menu shared by every ProcessView; Flower fills it.
     */
    public static JPopupMenu getPopupMenu() {
        return myPopupMenu;
    }

    // Selection, scale and document changes all change what the actions can do.
    public void fireUpdate(int hint, int flags, Object value, Point vp, Point dp, int modifiers) {
        // Actions are refreshed after super has handled the event, so canAct reads the state that
        // follows the change.
        super.fireUpdate(hint, flags, value, vp, dp, modifiers);
        AppAction.updateAllActions();
    }

    public void documentChanged(JGoDocumentEvent evt) {
        super.documentChanged(evt);
        // The frame is null until initialize runs, so a rename before then does not retitle
        // anything.
        if (evt.getHint() == ProcessDocument.NameChanged && myInternalFrame != null)
            myInternalFrame.setTitle(getDoc().getName());
        AppAction.updateAllActions();
    }

    // A right click selects the object under the mouse and shows the context menu.
    public boolean doMouseClick(int modifiers, Point dc, Point vc) {
        // Only a right click on an object shows the menu; a right click on empty space, or any
        // other button, goes to the default handling.
        if ((modifiers & InputEvent.BUTTON3_MASK) != 0) {
            JGoObject obj = pickDocObject(dc, true);
            if (obj != null) {
                // Right-clicking an object that is already selected keeps the whole selection, so
                // the menu acts on all of it.
                if (!getSelection().isInSelection(obj))
                    selectObject(obj);
                getPopupMenu().show(getCanvas(), vc.x, vc.y);
                return true;
            }
        }
        return super.doMouseClick(modifiers, dc, vc);
    }

    //---------------------------------------------------------
    // Flows
    //---------------------------------------------------------

    /**
     * A link may not close a cycle: the source node is flagged, and the link is refused if the
     * flag is found downstream of the target.
     */
    public boolean validLink(JGoPort fromPort, JGoPort toPort) {
        if (!super.validLink(fromPort, toPort))
            return false;
        // Only links between two ActivityNodes are checked for cycles.
        if (!(fromPort.getParent() instanceof ActivityNode) || !(toPort.getParent() instanceof ActivityNode))
            return true;
        ActivityNode from = (ActivityNode)fromPort.getParent();
        ActivityNode to = (ActivityNode)toPort.getParent();
        // Example: with A→B in place, drawing B→A flags B, the search downstream from A reaches
        // the flagged B, and the link is refused. The old flags are put back before returning.
        int oldflags = from.getFlags();
        from.setFlags(oldflags | CycleCheckFlag);
        boolean cycle = to.downstreamNodeContainsFlag(CycleCheckFlag);
        from.setFlags(oldflags);
        return !cycle;
    }

    public void newLink(JGoPort fromPort, JGoPort toPort) {
        FlowLink link = new FlowLink(fromPort, toPort);
        // A new flow starts with time "0" and follows the document's current orthogonal setting.
        link.initialize("0");
        link.setOrthogonal(getDoc().isOrthogonalFlows());
        getDoc().getDefaultLayer().addObjectAtTail(link);
        fireUpdate(JGoViewEvent.LINK_CREATED, 0, link);
        // Called only after the link has been added to the layer.
        link.getFromNode().updateDownstreamLinks();
        getDoc().endTransaction(getEditPresentationName(4));
    }

    //---------------------------------------------------------
    // Zoom, grid and print preview
    //---------------------------------------------------------

    public void zoomNormal() {
        setScale(1.0);
    }

    public void zoomIn() {
        // Divides by 0.9 and rounds to hundredths; 1.0 becomes 1.11, and zoomOut turns 1.0 into
        // 0.9. The rounding also absorbs the inexactness of 0.9f.
        setScale(Math.rint(getScale() / 0.9f * 100) / 100);
    }

    public void zoomOut() {
        setScale(Math.rint(getScale() * 0.9f * 100) / 100);
    }

    /**
     * Scales the whole process into the visible area, but never beyond the Zoom In limit.
     */
    public void zoomToFit() {
        // An empty document just resets the scale to 1.0.
        double scale = 1.0;
        if (!getDocument().isEmpty()) {
            Dimension size = getPrintDocumentSize();
            Dimension extent = getExtentSize();
            // Example: at scale 1.0, a 400×300 visible area and an 800×300 document give min(0.5,
            // 1.0) = 0.5.
            scale = getScale() * Math.min((double)extent.width / size.width,
                                          (double)extent.height / size.height);
            scale = Math.min(scale, 8.0);
        }
        setScale(scale);
        // Scrolls so the document's top-left corner lies at the view's corner.
        setViewPosition(getPrintDocumentTopLeft());
    }

    public void showGrid() {
        myGridShown = !myGridShown;
        updateView();
    }

    protected void paintBackgroundDecoration(Graphics2D g, Rectangle r) {
        if (!myGridShown)
            return;
        g.setColor(Color.lightGray);
        // floor keeps the lines on multiples of GridSize for negative coordinates: r.x = -30 gives
        // floor(-1.5) = -2 and a first line at -40, where integer division would give -20, inside
        // the area.
        int left = (int)Math.floor(r.x / (double)GridSize) * GridSize;
        int top = (int)Math.floor(r.y / (double)GridSize) * GridSize;
        for (int x = left; x <= r.x + r.width; x += GridSize)
            g.drawLine(x, r.y, x, r.y + r.height);
        for (int y = top; y <= r.y + r.height; y += GridSize)
            g.drawLine(r.x, y, r.x + r.width, y);
    }

    /**
     * Shows every page as print would lay it out, side by side in a dialog.
     */
    public void printPreview(String title, PageFormat pf) {
        JPanel pages = new JPanel();
        BufferedImage page = new BufferedImage((int)pf.getWidth(), (int)pf.getHeight(), BufferedImage.TYPE_INT_RGB);
        // Repeats until print reports anything other than PAGE_EXISTS; each page first gets a
        // white background and a grey border.
        for (int i = 0; ; i++) {
            Graphics2D g = page.createGraphics();
            g.setColor(Color.white);
            g.fillRect(0, 0, page.getWidth(), page.getHeight());
            g.setColor(Color.lightGray);
            g.drawRect(0, 0, page.getWidth() - 1, page.getHeight() - 1);
            int result = print(g, pf, i);
            g.dispose();
            if (result != Printable.PAGE_EXISTS)
                break;
            pages.add(new JLabel(new ImageIcon(page)));
            // Each page needs a fresh image, because the label's ImageIcon keeps showing the image
            // it was given, and reusing it would redraw earlier pages.
            page = new BufferedImage(page.getWidth(), page.getHeight(), BufferedImage.TYPE_INT_RGB);
        }
        // Not modal, so the view stays usable while the preview is open.
        JDialog dlg = new JDialog(getFrame(), title, false);
        dlg.getContentPane().add(new JScrollPane(pages));
        dlg.setSize(700, 600);
        dlg.setLocationRelativeTo(this);
        dlg.setVisible(true);
    }

    //---------------------------------------------------------
    // Insert and edit
    //---------------------------------------------------------

    public void insertInput() {
        insertNode(ActivityNode.Start);
    }

    public void insertOutput() {
        insertNode(ActivityNode.Finish);
    }

    public void insertActivity() {
        insertNode(ActivityNode.Activity);
    }

    // New nodes are placed down and to the right of the last one, inside the visible area.
    protected void insertNode(int activityType) {
        getDoc().startTransaction();
        ActivityNode node = new ActivityNode();
        // The ID comes from the document, so every view of one document draws from the same
        // numbering.
        node.initialize(activityType, getDoc().getNextNodeID());
        Point p = getViewPosition();
        // The offset runs 20, 50, …, 290 and returns to 20 on the 11th insert; the counter is kept
        // separately by each view.
        int offset = 20 + (myInsertCount++ % 10) * 30;
        node.setLocation(p.x + offset, p.y + offset);
        getDoc().addObjectAtTail(node);
        selectObject(node);
        getDoc().endTransaction("Insert " + ActivityNode.getLabelString(activityType));
    }

    public void editObjectProperties() {
        JGoObject obj = getSelection().getPrimarySelection();
        if (obj instanceof ActivityNode)
            editActivity((ActivityNode)obj);
        else if (obj instanceof FlowLink)
            editFlow((FlowLink)obj);
    }

    public void editActivity(ActivityNode node) {
        JTextField text = new JTextField(node.getText());
        // The name can be changed only if the node's label is editable.
        text.setEditable(node.getLabel().isEditable());
        JTextField duration = new JTextField(Integer.toString(node.getTaskDuration()));
        // Cancel changes nothing and opens no transaction.
        if (!showEditor("Activity " + node.getID(), new String[] {"Name:", "Duration:"},
                        new JComponent[] {text, duration}))
            return;
        int time = node.getTaskDuration();
        try {
            // A duration that is not a number, such as "abc", keeps the old value while the new
            // name is still applied.
            time = Integer.parseInt(duration.getText().trim());
        } catch (NumberFormatException e) {
            // keeps the old duration
        }
        getDoc().startTransaction();
        node.setText(text.getText());
        node.setTaskDuration(time);
        getDoc().endTransaction("Edit Activity");
    }

    public void editFlow(FlowLink link) {
        JTextField text = new JTextField(link.getText());
        JCheckBox ortho = new JCheckBox("", link.isOrthogonal());
        if (!showEditor("Flow", new String[] {"Time:", "Orthogonal:"},
                        new JComponent[] {text, ortho}))
            return;
        String time = link.getText();
        try {
            // Parsing and printing the number again normalises it, so " 007 " becomes "7"; text
            // that is not a number keeps the old time.
            time = Integer.toString(Integer.parseInt(text.getText().trim()));
        } catch (NumberFormatException e) {
            // keeps the old time
        }
        getDoc().startTransaction();
        link.setText(time);
        link.setOrthogonal(ortho.isSelected());
        // Called on the target node after the new time is set, inside the same transaction, so the
        // whole edit undoes together.
        link.getToNode().updateDownstreamLinks();
        getDoc().endTransaction("Edit Flow");
    }

    // A modal OK/Cancel dialog of labelled fields; true if OK was pressed.
    private boolean showEditor(String title, String[] labels, JComponent[] fields) {
        // One row for each label; fields must have at least as many entries as labels.
        JPanel panel = new JPanel(new GridLayout(labels.length, 2, 5, 5));
        for (int i = 0; i < labels.length; i++) {
            panel.add(new JLabel(labels[i]));
            panel.add(fields[i]);
        }
        return JOptionPane.showConfirmDialog(this, panel, title, JOptionPane.OK_CANCEL_OPTION,
                                             JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION;
    }

    /**
     * Spacing between grid lines, in the same coordinates as the painted area.
     */
    private static final int GridSize = 20;
    // A flag bit of JGoObject left for applications; set only while validLink runs.
    private static final int CycleCheckFlag = 0x10000;

    /**
     * A single menu instance shared by every view.
     */
    private static JPopupMenu myPopupMenu = new JPopupMenu();

    private JInternalFrame myInternalFrame = null;
    /**
     * The grid starts hidden, and showGrid flips it.
     */
    private boolean myGridShown = false;
    /**
     * Counts this view's inserts to cascade the position of each new node.
     */
    private int myInsertCount = 0;
}
