/*
 * Exercises the Flower workflow editor end to end. One application instance is started once for
 * the whole class, and each test opens a fresh empty process in it, so all tests share the frame,
 * menus, palette and desktop. Helpers read and change Swing state on the event dispatch thread
 * through invokeAndWait. Menu commands that may open a modal dialog are posted with invokeLater,
 * which leaves the test thread free to find that dialog by title, fill it and press its buttons.
 * Nodes are added straight to the current view's document, flows are drawn with simulated mouse
 * gestures, and results are read back by walking the document's top-level objects.
 */
package com.elvivan.jgo.examples.flower;

import static org.junit.jupiter.api.Assertions.*;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLinkLabel;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPort;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the workflow editor the way a user does: through Flower's menus, its dialogs and mouse
 * gestures on the process views. Modal dialogs are answered from the test thread.
 */
@Timeout(60)
public class FlowerTest {
    /**
     * The Flower component taken from the main frame. It is static, so every test drives the same
     * instance.
     */
    static Flower app;
    /**
     * Records the frame count, a space and the first frame's title as they stood at startup. For
     * example "1 Untitled1". It must be captured here because each test adds frames before it
     * runs.
     */
    static String firstTitles;

    @BeforeAll
    static void start() throws Exception {
        // Called before main, so it is already in effect when the application's first windows
        // open.
        CreditsDialogCloser.install();
        Flower.main(new String[0]);
        // Assumes that the first child of the content pane is the Flower component. Any other
        // component throws ClassCastException, and every test then fails.
        app = (Flower)Flower.mainFrame.getContentPane().getComponent(0);
        // main can return before a process view is current, so the first view is awaited here.
        waitFor(() -> app.getCurrentView() != null);
        firstTitles = app.getDesktop().getAllFrames().length + " " + app.getDesktop().getAllFrames()[0].getTitle();
    }

    // every test works in a fresh, current process
    @BeforeEach
    void newProcess() throws Exception {
        // The frame count is taken before the click, so the wait below can see that exactly one
        // frame was added.
        int n = app.getDesktop().getAllFrames().length;
        menu("File", "New");
        // Together these conditions require that a frame was added and that the current view now
        // holds an empty document.
        waitFor(() -> app.getDesktop().getAllFrames().length == n + 1 && app.getCurrentView() != null
                && app.getCurrentView().getDoc().isEmpty());
    }

    // ---------------------------------------------------------------- helpers

    interface Check { boolean ok() throws Exception; }

    /**
     * Polls the check up to 500 times with 20 ms sleeps, which is about ten seconds plus
     * evaluation time. It evaluates on the event thread so the check reads Swing state
     * consistently, and it fails the test if the condition never holds.
     */
    static void waitFor(Check c) throws Exception {
        for (int i = 0; i < 500; i++) {
            // A one-element array lets the lambda hand its result back, because captured locals
            // must be effectively final.
            final boolean[] r = new boolean[1];
            // a check that throws is not met yet
            SwingUtilities.invokeAndWait(() -> { try { r[0] = c.ok(); } catch (Exception e) { } });
            // Returns as soon as the check holds, so fast conditions cost only one round trip to
            // the event thread.
            if (r[0]) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /**
     * Blocks until the runnable has finished on the event thread. Anything it throws, failed
     * assertions included, comes back wrapped in InvocationTargetException, so the test still
     * fails.
     */
    static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Matches menu and item text exactly. If several menus share the text, the last one wins. An
     * unknown menu leaves m null and the loop below throws NullPointerException, while an unknown
     * item answers null.
     */
    static JMenuItem item(String menuText, String itemText) {
        JMenu m = null;
        for (int i = 0; i < app.getJMenuBar().getMenuCount(); i++)
            if (app.getJMenuBar().getMenu(i).getText().equals(menuText)) m = app.getJMenuBar().getMenu(i);
        // getItem answers null for separators, so those slots are skipped.
        for (int i = 0; i < m.getItemCount(); i++)
            if (m.getItem(i) != null && m.getItem(i).getText().equals(itemText)) return m.getItem(i);
        return null;
    }

    // a menu command that may open a modal dialog runs later, so the test can answer it
    static void menu(String menuText, String itemText) throws Exception {
        // Looks the item up on the test thread before posting the click.
        JMenuItem mi = item(menuText, itemText);
        assertNotNull(mi, itemText);
        // A zero press time makes doClick fire at once, without the visible pressed delay.
        SwingUtilities.invokeLater(() -> mi.doClick(0));
        // The empty task queues behind the posted click. It runs either after the command has
        // finished or, if the command opened a modal dialog, inside that dialog's nested event
        // loop. So menu returns either when the command is done or when it is waiting on its
        // dialog.
        edt(() -> {});
    }

    /**
     * Takes the first match at a given moment, then finds the showing dialog whose title equals
     * the argument exactly. When several match, the last one in Window.getWindows order is kept.
     */
    static Dialog dialog(String title) throws Exception {
        final Dialog[] d = new Dialog[1];
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog)w).getTitle())) d[0] = (Dialog)w;
            return d[0] != null;
        });
        return d[0];
    }

    /**
     * Depth-first, pre-order search. A match that is itself a container also has its children
     * searched, so nested matches are included.
     */
    static List<Component> all(Container c, Class<?> type) {
        List<Component> list = new ArrayList<>();
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) list.add(k);
            if (k instanceof Container) list.addAll(all((Container)k, type));
        }
        return list;
    }

    /**
     * Clicks every button in the dialog with that text, then waits for the dialog to hide. If no
     * button matches, the wait fails after its timeout.
     */
    static void press(Dialog d, String button) throws Exception {
        edt(() -> {
            for (Component b : all(d, AbstractButton.class))
                if (button.equals(((AbstractButton)b).getText())) ((AbstractButton)b).doClick(0);
        });
        waitFor(() -> !d.isShowing());
    }

    static void chooseFile(String title, File f) throws Exception {
        Dialog d = dialog(title);
        edt(() -> {
            // Uses the first file chooser inside the dialog. get(0) throws if the dialog has none.
            JFileChooser fc = (JFileChooser)all(d, JFileChooser.class).get(0);
            fc.setSelectedFile(f);
            // approveSelection accepts the chosen file just as the chooser's approve button would,
            // and the dialog then closes.
            fc.approveSelection();
        });
        waitFor(() -> !d.isShowing());
    }

    static ProcessView view() { return app.getCurrentView(); }

    static List<Object> objects(JGoDocument doc, Class<?> type) {
        List<Object> list = new ArrayList<>();
        // Visits only top-level objects in document order, so the lists follow the order in which
        // objects were added.
        for (JGoListPosition p = doc.getFirstObjectPos(); p != null; p = doc.getNextObjectPosAtTop(p))
            if (type.isInstance(doc.getObjectAtPos(p))) list.add(doc.getObjectAtPos(p));
        return list;
    }

    static ActivityNode node(int type, int x, int y, int duration) throws Exception {
        final ActivityNode[] n = new ActivityNode[1];
        edt(() -> {
            // Built and added on the event thread, because the document may be shown in a live
            // view.
            n[0] = new ActivityNode();
            n[0].initialize(type, -1);
            n[0].setLocation(x, y);
            view().getDoc().addObjectAtTail(n[0]);
            // Only Activity nodes get a duration. For Start and Finish the argument is ignored.
            if (type == ActivityNode.Activity) n[0].setTaskDuration(duration);
        });
        return n[0];
    }

    static Point center(JGoObject o) {
        // Integer division rounds down. For example, left 50 and width 61 give x = 50 + 30 = 80.
        return new Point(o.getLeft() + o.getWidth() / 2, o.getTop() + o.getHeight() / 2);
    }

    // drags with the left button from one port to another, as a user draws a flow
    static void drawFlow(JGoPort from, JGoPort to) throws Exception {
        // Down, move and up all run in one event-thread task, so no other event can slip in
        // between them.
        edt(() -> {
            ProcessView v = view();
            Point a = center(from), b = center(to);
            // Each event gets both document and view coordinates. docToViewCoords keeps the
            // gesture right at any zoom or scroll position.
            v.doMouseDown(InputEvent.BUTTON1_MASK, a, v.docToViewCoords(a));
            v.doMouseMove(InputEvent.BUTTON1_MASK, b, v.docToViewCoords(b));
            v.doMouseUp(InputEvent.BUTTON1_MASK, b, v.docToViewCoords(b));
        });
    }

    static FlowLink flowInto(ActivityNode n) {
        // Answers only the first link into the node's input port. The cast assumes that link is a
        // FlowLink.
        return (FlowLink)n.getInputPort().getLinkAtPos(n.getInputPort().getFirstLinkPos());
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void startsWithUntitledProcessAndPalette() throws Exception {
        // Checks the startup snapshot, since newProcess has already opened another frame by now.
        assertEquals("1 Untitled1", firstTitles);
        List<String> labels = new ArrayList<>();
        for (Object o : objects(app.getPalette().getDocument(), ActivityNode.class))
            labels.add(((ActivityNode)o).getText());
        // Expects the palette's three node entries in this order.
        // droppingAPaletteActivityAddsItWithAnID relies on index 2 being the Activity entry.
        assertEquals(List.of("Start", "Finish", "Activity"), labels);
    }

    @Test
    void saveAsAndOpenRoundTripAWflFile(@TempDir File dir) throws Exception {
        ActivityNode a = node(ActivityNode.Start, 50, 50, 0);
        ActivityNode b = node(ActivityNode.Activity, 200, 50, 7);
        drawFlow(a.getOutputPort(), b.getInputPort());
        // A process that was never saved has no location, so Save starts out disabled.
        assertFalse(item("File", "Save").isEnabled());
        menu("File", "Save As");
        // The name is given without an extension, and the next line expects the editor to store it
        // as proc.wfl.
        chooseFile("Save", new File(dir, "proc"));
        File saved = new File(dir, "proc.wfl");
        assertEquals("proc.wfl", view().getInternalFrame().getTitle());
        // once it has a location, Save writes there
        ActivityNode c = node(ActivityNode.Finish, 350, 50, 0);
        drawFlow(b.getOutputPort(), c.getInputPort());
        // The file length before the second save. The added Finish node and flow should make the
        // file grow.
        long length = saved.length();
        menu("File", "Save");
        assertFalse(view().getDoc().isModified());
        assertTrue(saved.length() > length);

        // Kept so the wait can tell when a different document has become current.
        JGoDocument doc = view().getDoc();
        menu("File", "Open");
        chooseFile("Open", saved);
        waitFor(() -> view().getDoc() != doc && view().getDoc().getLocation().equals(saved.getPath()));
        List<Object> nodes = objects(view().getDoc(), ActivityNode.class);
        StringBuilder sb = new StringBuilder();
        for (Object o : nodes) {
            ActivityNode n = (ActivityNode)o;
            sb.append(n.getID()).append(':').append(n.getActivityType()).append(':').append(n.getTaskDuration()).append(' ');
        }
        // Expects "id:type:duration " for each node. If a's ID is 1, that reads "1:1:0 2:3:7 3:2:0
        // ". So IDs, types and durations all survive the round trip.
        assertEquals(a.getID() + ":1:0 " + b.getID() + ":3:7 " + c.getID() + ":2:0 ", sb.toString());
        ActivityNode c2 = (ActivityNode)nodes.get(2);
        // The flow into the Finish node shows b's duration, 7, as its time.
        assertEquals("7", flowInto(c2).getText());
        assertSame(nodes.get(1), flowInto(c2).getFromNode());
        // new nodes are numbered after those read
        menu("Insert", "Activity");
        waitFor(() -> objects(view().getDoc(), ActivityNode.class).size() == 4);
        // A node inserted after opening is numbered one past c's ID.
        assertEquals(c.getID() + 1, ((ActivityNode)objects(view().getDoc(), ActivityNode.class).get(3)).getID());
    }

    @Test
    void closeAsksToSaveAModifiedProcess() throws Exception {
        // Adding a node makes the document modified, which triggers the save prompt.
        node(ActivityNode.Activity, 50, 50, 5);
        JInternalFrame f = view().getInternalFrame();
        menu("File", "Close");
        // Cancel leaves the frame open. The second attempt answers No, which closes it without
        // saving.
        press(dialog("Closing modified document"), "Cancel");
        assertFalse(f.isClosed());
        menu("File", "Close");
        press(dialog("Closing modified document"), "No");
        waitFor(() -> f.isClosed());
    }

    @Test
    void processPropertiesRenamesTheProcess() throws Exception {
        String untitled = view().getInternalFrame().getTitle();
        menu("File", "Process Properties");
        Dialog d = dialog("Process Properties");
        // The first text field in the dialog is taken as the process name.
        edt(() -> ((JTextField)all(d, JTextField.class).get(0)).setText("Order handling"));
        press(d, "OK");
        assertEquals("Order handling", view().getInternalFrame().getTitle());
        assertTrue(view().getDoc().isModified());
        // The undo item's text carries the edit's presentation name.
        menu("Edit", "Undo Process Properties");
        assertEquals(untitled, view().getInternalFrame().getTitle());
        menu("Edit", "Redo Process Properties");
        assertEquals("Order handling", view().getInternalFrame().getTitle());
    }

    @Test
    void printPreviewShowsThePages() throws Exception {
        node(ActivityNode.Activity, 50, 50, 5);
        java.awt.print.PageFormat pf = new java.awt.print.PageFormat();
        // Posted with invokeLater because the preview opens a modal dialog that would block the
        // event thread.
        SwingUtilities.invokeLater(() -> view().printPreview("Print Preview", pf));
        Dialog d = dialog("Print Preview");
        // One node fits on a single page, and the preview shows exactly one label.
        assertEquals(1, all(d, javax.swing.JLabel.class).size());
        // Disposing on the event thread ends the dialog's modal loop.
        edt(() -> d.dispose());
    }

    @Test
    void exitItemClosesEveryProcessFirst() throws Exception {
        // Exit ends the JVM after destroy(), so the test stops at destroy, which Exit calls first:
        // each modified process asks to be saved, and "No" closes it.
        assertNotNull(item("File", "Exit"));
        node(ActivityNode.Activity, 50, 50, 5);
        // destroy is posted, not called directly, so its modal save prompts do not block the test
        // thread.
        SwingUtilities.invokeLater(() -> app.destroy());
        // Each poll answers any save prompt that is showing with No, then checks whether all
        // frames are gone. One check therefore clears prompts for the current process and for
        // processes earlier tests left modified.
        waitFor(() -> {
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && "Closing modified document".equals(((Dialog)w).getTitle()))
                    for (Component b : all((Dialog)w, AbstractButton.class))
                        if ("No".equals(((AbstractButton)b).getText())) ((AbstractButton)b).doClick(0);
            return app.getDesktop().getAllFrames().length == 0;
        });
    }

    @Test
    void editCommandsCopyPasteCutDeleteAndUndoRedo() throws Exception {
        ActivityNode a = node(ActivityNode.Activity, 50, 50, 5);
        edt(() -> view().selectObject(a));
        menu("Edit", "Copy");
        menu("Edit", "Paste");
        // Pasting the copied node adds a second node.
        waitFor(() -> objects(view().getDoc(), ActivityNode.class).size() == 2);
        menu("Edit", "Select All");
        waitFor(() -> view().getSelection().getNumObjects() == 2);
        menu("Edit", "Cut");
        // Cut removes both selected nodes, leaving the document empty.
        waitFor(() -> view().getDoc().isEmpty());
        assertNotNull(item("Edit", "Undo Cut"));
        menu("Edit", "Undo Cut");
        waitFor(() -> objects(view().getDoc(), ActivityNode.class).size() == 2);
        menu("Edit", "Redo Cut");
        waitFor(() -> view().getDoc().isEmpty());
        ActivityNode b = node(ActivityNode.Activity, 50, 50, 5);
        edt(() -> view().selectObject(b));
        menu("Edit", "Delete");
        waitFor(() -> view().getDoc().isEmpty());
        node(ActivityNode.Activity, 50, 50, 5);
        edt(() -> view().selectAll());
        menu("Edit", "Object Properties");
        // The object properties dialog is titled "Activity" followed by the node's ID.
        press(dialog("Activity " + ((ActivityNode)objects(view().getDoc(), ActivityNode.class).get(0)).getID()), "Cancel");
    }

    @Test
    void aFlowCutAloneIsPastedNowhere() throws Exception {
        ActivityNode a = node(ActivityNode.Start, 50, 50, 0);
        ActivityNode b = node(ActivityNode.Finish, 200, 50, 0);
        drawFlow(a.getOutputPort(), b.getInputPort());
        // Only the flow is selected, without either of its nodes.
        edt(() -> view().selectObject(flowInto(b)));
        menu("Edit", "Cut");
        menu("Edit", "Paste");
        // Cut removed the flow, and pasting a flow without its nodes adds nothing back.
        assertEquals(List.of(), objects(view().getDoc(), FlowLink.class));
    }

    @Test
    void aFlowsTimeLabelIsPastedOnlyWithItsFlow() throws Exception {
        ActivityNode a = node(ActivityNode.Start, 50, 50, 0);
        ActivityNode b = node(ActivityNode.Finish, 200, 50, 0);
        drawFlow(a.getOutputPort(), b.getInputPort());
        FlowLink flow = flowInto(b);
        // Selects the flow together with its mid label, which holds the time.
        edt(() -> { view().selectObject(flow); view().getSelection().extendSelection(flow.getMidLabel()); });
        menu("Edit", "Copy");
        menu("Edit", "Paste");
        // Only the original label remains, so pasting added no label when the flow's nodes were
        // missing.
        assertEquals(List.of(flow.getMidLabel()), objects(view().getDoc(), JGoLinkLabel.class));
        // with its nodes the flow is pasted with one label of its own
        menu("Edit", "Select All");
        menu("Edit", "Copy");
        menu("Edit", "Paste");
        List<Object> flows = objects(view().getDoc(), FlowLink.class);
        assertEquals(2, flows.size());
        // The second flow comes from pasting the whole selection, and it brings exactly one label
        // of its own.
        assertEquals(List.of(flow.getMidLabel(), ((FlowLink)flows.get(1)).getMidLabel()), objects(view().getDoc(), JGoLinkLabel.class));
    }

    @Test
    void viewCommandsZoomOverviewGridAndOrthogonalFlows() throws Exception {
        ActivityNode a = node(ActivityNode.Start, 50, 50, 0);
        // Placed far from the Start node, so Zoom To Fit must shrink the view below 0.9.
        ActivityNode b = node(ActivityNode.Finish, 900, 700, 0);
        drawFlow(a.getOutputPort(), b.getInputPort());
        menu("View", "Zoom In");
        // Exact double comparisons, so these numbers must equal the view's zoom steps exactly. One
        // Zoom In gives 1.11, and two Zoom Outs from there give 0.9.
        waitFor(() -> view().getScale() == 1.11);
        menu("View", "Zoom Out");
        menu("View", "Zoom Out");
        waitFor(() -> view().getScale() == 0.9);
        menu("View", "Normal Zoom");
        waitFor(() -> view().getScale() == 1.0);
        menu("View", "Zoom To Fit");
        waitFor(() -> view().getScale() < 0.9 && view().getViewRect().contains(b.getBoundingRect()));

        menu("View", "Overview");
        dialog("Overview");
        // The overview dialog observes the current process view.
        edt(() -> assertSame(view(), app.myOverview.getObserved()));
        edt(() -> app.myOverviewDialog.dispose());

        menu("View", "Normal Zoom");
        // Samples one canvas pixel at normal zoom before and after the toggle, so only the grid
        // can account for a difference.
        int before = pixel(200, 250);
        menu("View", "Toggle Grid");
        assertNotEquals(before, pixel(200, 250));

        menu("View", "Toggle Orthogonal Flows");
        // The toggle turns the existing flow orthogonal.
        assertTrue(flowInto(b).isOrthogonal());
    }

    static int pixel(int x, int y) throws Exception {
        final int[] rgb = new int[1];
        edt(() -> {
            java.awt.Component c = view().getCanvas();
            // Paints the canvas into an offscreen image of the canvas's own size. x and y must lie
            // inside it, or getRGB throws.
            BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = img.getGraphics();
            c.paint(g);
            g.dispose();
            rgb[0] = img.getRGB(x, y);
        });
        return rgb[0];
    }

    @Test
    void insertAddsNodesWithFreshIDs() throws Exception {
        menu("Insert", "Start");
        menu("Insert", "Finish");
        menu("Insert", "Activity");
        waitFor(() -> objects(view().getDoc(), ActivityNode.class).size() == 3);
        List<Object> nodes = objects(view().getDoc(), ActivityNode.class);
        for (int i = 0; i < 3; i++)
            assertEquals(i + 1, ((ActivityNode)nodes.get(i)).getActivityType());
        int id = ((ActivityNode)nodes.get(0)).getID();
        // Inserted nodes get positive IDs, numbered consecutively in insertion order.
        assertTrue(id > 0);
        assertEquals(id + 1, ((ActivityNode)nodes.get(1)).getID());
        assertEquals(id + 2, ((ActivityNode)nodes.get(2)).getID());
    }

    @Test
    void layoutsAreEachOneUndoableStep() throws Exception {
        ActivityNode a = node(ActivityNode.Start, 300, 200, 0);
        ActivityNode b = node(ActivityNode.Activity, 20, 20, 5);
        ActivityNode c = node(ActivityNode.Finish, 150, 300, 0);
        drawFlow(a.getOutputPort(), b.getInputPort());
        drawFlow(b.getOutputPort(), c.getInputPort());
        for (String layout : new String[] {"Layered Digraph Layout", "Random Layout"}) {
            // A string snapshot of the three locations, compared before and after each step.
            String before = a.getLocation() + " " + b.getLocation() + " " + c.getLocation();
            menu("Layout", layout);
            waitFor(() -> !before.equals(a.getLocation() + " " + b.getLocation() + " " + c.getLocation()));
            if (layout.startsWith("Layered"))
                assertTrue(a.getLeft() < b.getLeft() && b.getLeft() < c.getLeft() || a.getTop() < b.getTop() && b.getTop() < c.getTop());
            // Undoes through the Edit menu item named by the undo manager's current presentation
            // name. This shows that the layout was recorded as a single edit.
            menu("Edit", view().getDoc().getUndoManager().getUndoPresentationName());
            waitFor(() -> before.equals(a.getLocation() + " " + b.getLocation() + " " + c.getLocation()));
            // Redo puts the layout back, so the next layout starts from moved positions and must
            // change them again.
            edt(() -> view().getDoc().redo());
        }
    }

    @Test
    void droppingAPaletteActivityAddsItWithAnID() throws Exception {
        edt(() -> {
            // Index 2 is the Activity entry, following the palette order checked in
            // startsWithUntitledProcessAndPalette.
            JGoObject entry = (JGoObject)objects(app.getPalette().getDocument(), ActivityNode.class).get(2);
            app.getPalette().selectObject(entry);
            java.awt.dnd.DropTargetContext ctx = view().getCanvas().getDropTarget().getDropTargetContext();
            // Overrides the event's hooks so drop runs without a real drag. The 1 and 3 are the
            // DnDConstants copy and copy-or-move actions, and the data comes from the palette's
            // selection.
            view().drop(new java.awt.dnd.DropTargetDropEvent(ctx, new Point(100, 100), 1, 3) {
                public boolean isDataFlavorSupported(java.awt.datatransfer.DataFlavor f) { return true; }
                public int getDropAction() { return 1; }
                public void acceptDrop(int a) {}
                public void rejectDrop() {}
                public void dropComplete(boolean b) {}
                public java.awt.datatransfer.Transferable getTransferable() { return app.getPalette().getSelection(); }
            });
        });
        List<Object> nodes = objects(view().getDoc(), ActivityNode.class);
        assertEquals(1, nodes.size());
        ActivityNode n = (ActivityNode)nodes.get(0);
        assertEquals(ActivityNode.Activity, n.getActivityType());
        assertTrue(n.getID() > 0);
        // The new node is located at the drop point.
        assertEquals(new Point(100, 100), n.getLocation());
        assertTrue(n.getLabel().isEditable());
    }

    @Test
    void flowsCarryCumulativeTimesDownstreamAndNeverCloseACycle() throws Exception {
        ActivityNode s = node(ActivityNode.Start, 10, 100, 0);
        ActivityNode a = node(ActivityNode.Activity, 150, 30, 3);
        ActivityNode b = node(ActivityNode.Activity, 150, 170, 7);
        ActivityNode c = node(ActivityNode.Activity, 300, 100, 5);
        ActivityNode f = node(ActivityNode.Finish, 450, 100, 0);
        drawFlow(s.getOutputPort(), a.getInputPort());
        drawFlow(s.getOutputPort(), b.getInputPort());
        drawFlow(a.getOutputPort(), c.getInputPort());
        drawFlow(b.getOutputPort(), c.getInputPort());
        drawFlow(c.getOutputPort(), f.getInputPort());
        assertEquals(5, objects(view().getDoc(), FlowLink.class).size());
        // the longest path in: max(3, 7) + 5
        assertEquals("12", flowInto(f).getText());
        edt(() -> a.setTaskDuration(10));
        // With a at 10, the time into Finish becomes max(10, 7) + 5 = 15.
        assertEquals("15", flowInto(f).getText());
        // c -> a would close a cycle, and a node may not flow into itself
        drawFlow(c.getOutputPort(), a.getInputPort());
        drawFlow(c.getOutputPort(), c.getInputPort());
        // Neither gesture added a flow, so the count stays at five.
        assertEquals(5, objects(view().getDoc(), FlowLink.class).size());
        // deleting the flow a -> c recomputes the times after it: now b's 7 + 5
        edt(() -> { view().selectObject(a.getOutputPort().getLinkAtPos(a.getOutputPort().getFirstLinkPos()));
                    view().deleteSelection(); });
        assertEquals("12", flowInto(f).getText());
    }

    @Test
    void doubleClicksOpenEditorsPopupMenuAndAbout() throws Exception {
        ActivityNode a = node(ActivityNode.Activity, 50, 50, 5);
        ActivityNode f = node(ActivityNode.Finish, 250, 50, 0);
        drawFlow(a.getOutputPort(), f.getInputPort());
        Point p = center(a);
        SwingUtilities.invokeLater(() -> view().doMouseDblClick(InputEvent.BUTTON1_MASK, p, view().docToViewCoords(p)));
        Dialog d = dialog("Activity " + a.getID());
        // Finds the duration field by its current value 5 and sets it to 9.
        edt(() -> all(d, JTextField.class).forEach(t -> { if (((JTextField)t).getText().equals("5")) ((JTextField)t).setText("9"); }));
        press(d, "OK");
        // a has no incoming flows, so the time into Finish is just a's new duration.
        assertEquals("9", flowInto(f).getText());

        FlowLink link = flowInto(f);
        Point p0 = link.getPoint(0), p1 = link.getPoint(link.getNumPoints() - 1);
        // A point a quarter of the way from the flow's first point to its last. With first
        // (100,60) and last (300,60), this gives (150,60).
        Point q = new Point((3 * p0.x + p1.x) / 4, (3 * p0.y + p1.y) / 4);
        SwingUtilities.invokeLater(() -> view().doMouseDblClick(InputEvent.BUTTON1_MASK, q, view().docToViewCoords(q)));
        Dialog e = dialog("Flow");
        edt(() -> ((javax.swing.JCheckBox)all(e, javax.swing.JCheckBox.class).get(0)).setSelected(true));
        // a time that is no number keeps the old one
        edt(() -> ((JTextField)all(e, JTextField.class).get(0)).setText("abc"));
        press(e, "OK");
        assertTrue(link.isOrthogonal());
        // "abc" is not a number, so the flow keeps its time 9 while the orthogonal setting still
        // applies.
        assertEquals("9", link.getText());

        // A right-button click on the node opens the shared popup menu.
        edt(() -> view().doMouseClick(InputEvent.BUTTON3_MASK, p, view().docToViewCoords(p)));
        assertTrue(ProcessView.getPopupMenu().isShowing());
        List<String> items = new ArrayList<>();
        for (Component k : ProcessView.getPopupMenu().getComponents())
            if (k instanceof JMenuItem) items.add(((JMenuItem)k).getText());
        // For a node, the popup offers exactly Properties, Copy and Cut.
        assertEquals(List.of("Properties", "Copy", "Cut"), items);
        edt(() -> ProcessView.getPopupMenu().setVisible(false));

        menu("Help", "About");
        press(dialog("About"), "OK");
    }
}
