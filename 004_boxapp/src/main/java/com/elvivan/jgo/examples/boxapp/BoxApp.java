package com.elvivan.jgo.examples.boxapp;

import com.elvivan.jgo.JGoBasicNode;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoView;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * A simple application with two boxes (instances of
 * {@link com.elvivan.jgo.examples.boxapp.BoxArea})
 * into which objects can be dragged.
 */
public class BoxApp extends JApplet implements Runnable {

    /**
     * Construct the applet and setup the GUI.
     */
    public BoxApp() {
        // myView is set by its field initializer before this constructor body runs, so it is never
        // null here.
        getContentPane().add(myView, BorderLayout.CENTER);

        myStatusBarLabel = new JLabel();
        myStatusBarLabel.setText(" ");  // make it visible by default
        getContentPane().add(myStatusBarLabel, BorderLayout.SOUTH);
    }

    /**
     * Starts a new thread that runs {@link #run}.
     */
    public void start() {
        // Drag/drop setup runs on its own thread, so start returns without waiting for it.
        new Thread(this).start();
    }

    /**
     * Initializes the drag/drop capability of the view.
     */
    public void run() {
        myView.initializeDragDropHandling();
    }

    /**
     * Allow this applet to be run as a stand-alone application as well.
     */
    static public void main(String[] args) {
        try {
            JFrame f = new JFrame();
            f.addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { System.exit(0); } });
            f.setTitle("Box Application");
            f.setSize(600,500);
            // The static myApp must be assigned before init or any setStatus call, since setStatus
            // reads it. Only main assigns it.
            myApp = new BoxApp();
            Container cont = f.getContentPane();
            cont.setLayout(new BorderLayout());
            cont.add(myApp, BorderLayout.CENTER);
            cont.validate();
            f.setVisible(true);
            // Run stand-alone, no applet container calls init and start, so they are called here
            // after the frame is shown.
            myApp.init();
            myApp.start();
        } catch (Throwable e) {
            // Any failure during setup is printed and ends the process with exit status 1.
            System.err.println(e);
            e.printStackTrace();
            System.exit(1);
        }
    }

    public void init() {
        // set up to have links drawn on a layer after others
        JGoDocument doc = myView.getDocument();
        doc.setLinksLayer(doc.addLayerAfter(doc.getDefaultLayer()));
        // Ctrl+Z and Ctrl+Y in BoxView undo and redo through this manager
        doc.setUndoManager(new JGoUndoManager());

        // the initial nodes are not dragged along with their parts

        JGoBasicNode node = new JGoBasicNode("first");
        node.setLocation(new Point(100,100));
        node.setBrush(JGoBrush.blue);
        doc.add(node);
        node.setDragsNode(false);

        node = new JGoBasicNode("second");
        node.setLocation(new Point(200,100));
        node.setBrush(JGoBrush.magenta);
        doc.add(node);
        node.setDragsNode(false);

        BoxArea area = new BoxArea("Box 1");
        area.getBorder().setBoundingRect(50,150,200,150);
        doc.add(area);

        TestSubGraph area2 = new TestSubGraph("Box 2");
        // Box 1 spans x 50..250, so Box 2 at x 300 leaves a 50-pixel gap between them.
        area2.getBorder().setBoundingRect(300,150,200,150);
        doc.add(area2);
    }


    private JGoView myView = new BoxView();
    private JLabel myStatusBarLabel;
    /**
     * Set the label text displayed in the status bar at the bottom
     * of this applet or application window.
     * @param newStatus  the text to display
     */
    public static void setStatus(String newStatus) {
        // Works only after main has assigned myApp.
        myApp.myStatusBarLabel.setText(newStatus);
    }

    private static BoxApp myApp;

}
