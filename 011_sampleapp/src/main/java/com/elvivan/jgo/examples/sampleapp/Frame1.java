/*
 * Builds the sample's main window and connects its menus and view events to the JGo view's
 * document. The constructor runs jbInit, which does several things: it creates the menu items and
 * their listeners, gives the view's document an undo manager and listeners, fills the palette with
 * three SampleNodes, and arranges the overview, palette and view in nested split panes. The menu
 * handlers delegate to the view or its document. File items stream SVG through DefaultDocument,
 * Edit items call the view's clipboard and the document's undo methods, and Layout runs a layered
 * digraph layout as one transaction. The listeners put arrowheads on inserted links, delete the
 * selection on the Delete key, and report double-clicks in message dialogs.
 */
package com.elvivan.jgo.examples.sampleapp;

import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDocumentEvent;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.JGoViewEvent;
import com.elvivan.jgo.layout.JGoLayeredDigraphAutoLayout;
import com.elvivan.jgo.svg.DefaultDocument;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.KeyStroke;

/**
 * Main window of the sample application: an overview and a palette of three SampleNodes on
 * the left, the view on the right.  Nodes are dragged from the palette into the view and
 * linked there; the menus save and open the diagram, edit it and lay it out.
 */
public class Frame1 extends JFrame {
  /**
   * Assigned in jbInit from getContentPane, so it stays null until jbInit has run.
   */
  JPanel contentPane;
  BorderLayout borderLayout1 = new BorderLayout();
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu FileMenu = new JMenu();
  JMenuItem OpenItem = new JMenuItem();
  JMenuItem SaveItem = new JMenuItem();
  JMenu EditMenu = new JMenu();
  JMenuItem CutItem = new JMenuItem();
  JMenuItem CopyItem = new JMenuItem();
  JMenuItem PasteItem = new JMenuItem();
  JMenuItem UndoItem = new JMenuItem();
  JMenuItem RedoItem = new JMenuItem();
  JMenuItem LayoutItem = new JMenuItem();
  JSplitPane jSplitPane1 = new JSplitPane();
  JSplitPane jSplitPane2 = new JSplitPane();
  /**
   * The view, palette and overview are created with the fields, before jbInit wires them to each
   * other.
   */
  JGoView jGoView1 = new JGoView();
  JGoPalette jGoPalette1 = new JGoPalette();
  JGoOverview jGoOverview1 = new JGoOverview();

  //Construct the frame
  public Frame1() {
    // Without this mask, processWindowEvent receives no window events unless a window listener is
    // registered, and closing the window would not end the program.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // An exception here is only printed, so the frame can still be shown with whatever part of
    // jbInit completed.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  //Component initialization
  private void jbInit() throws Exception {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    this.setSize(new Dimension(640, 480));
    this.setTitle("Sample Application");
    FileMenu.setText("File");
    OpenItem.setText("Open...");
    OpenItem.addActionListener(new Frame1_OpenItem_actionAdapter(this));
    SaveItem.setText("Save...");
    SaveItem.addActionListener(new Frame1_SaveItem_actionAdapter(this));
    EditMenu.setText("Edit");
    CutItem.setText("Cut");
    // The false argument makes Ctrl+X fire when the key is pressed rather than released; the other
    // accelerators below follow the same pattern.
    CutItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK, false));
    CutItem.addActionListener(new Frame1_CutItem_actionAdapter(this));
    CopyItem.setText("Copy");
    CopyItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK, false));
    CopyItem.addActionListener(new Frame1_CopyItem_actionAdapter(this));
    PasteItem.setText("Paste");
    PasteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK, false));
    PasteItem.addActionListener(new Frame1_PasteItem_actionAdapter(this));
    UndoItem.setText("Undo");
    UndoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK, false));
    UndoItem.addActionListener(new Frame1_UndoItem_actionAdapter(this));
    RedoItem.setText("Redo");
    RedoItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK, false));
    RedoItem.addActionListener(new Frame1_RedoItem_actionAdapter(this));
    LayoutItem.setText("Layout");
    LayoutItem.addActionListener(new Frame1_LayoutItem_actionAdapter(this));

    // the Edit menu's Undo and Redo act on the view's document
    jGoView1.getDocument().setUndoManager(new JGoUndoManager());
    // Open reads into this same document object, so this listener and the undo manager stay
    // attached after a file is loaded.
    jGoView1.getDocument().addDocumentListener(new Frame1_jGoView1_documentAdapter(this));
    jGoView1.addKeyListener(new Frame1_jGoView1_keyAdapter(this));
    jGoView1.addViewListener(new Frame1_jGoView1_viewAdapter(this));

    // Each palette node gets a colour and an int value of 1, 2 or 3; double-clicking a copy in the
    // view shows that value, for example "Red Node 2".
    SampleNode n1 = new SampleNode("Blue Node");
    n1.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorBlue));
    n1.setIntVal(1);
    SampleNode n2 = new SampleNode("Red Node");
    n2.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorRed));
    n2.setIntVal(2);
    SampleNode n3 = new SampleNode("Green Node");
    n3.setBrush(JGoBrush.makeStockBrush(JGoBrush.ColorGreen));
    n3.setIntVal(3);
    // Adding at the tail keeps the palette order Blue, Red, Green, which the tests rely on when
    // they pick a node by index.
    jGoPalette1.getDocument().addObjectAtTail(n1);
    jGoPalette1.getDocument().addObjectAtTail(n2);
    jGoPalette1.getDocument().addObjectAtTail(n3);
    // Runs after all three nodes are in the palette's document, so it positions every item.
    jGoPalette1.layoutItems();
    // The overview draws whatever view it observes; here that is the main editing view.
    jGoOverview1.setObserved(jGoView1);

    jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);
    jSplitPane2.setTopComponent(jGoOverview1);
    jSplitPane2.setBottomComponent(jGoPalette1);
    // The overview gets the top 150 pixels of the left pane, and the palette gets the rest.
    jSplitPane2.setDividerLocation(150);
    jSplitPane1.setLeftComponent(jSplitPane2);
    jSplitPane1.setRightComponent(jGoView1);
    // The left column is 190 pixels wide in the 640 by 480 window, and the view fills the
    // remainder.
    jSplitPane1.setDividerLocation(190);
    contentPane.add(jSplitPane1, BorderLayout.CENTER);

    FileMenu.add(OpenItem);
    FileMenu.add(SaveItem);
    EditMenu.add(CutItem);
    EditMenu.add(CopyItem);
    EditMenu.add(PasteItem);
    EditMenu.addSeparator();
    EditMenu.add(UndoItem);
    EditMenu.add(RedoItem);
    EditMenu.addSeparator();
    EditMenu.add(LayoutItem);
    jMenuBar1.add(FileMenu);
    jMenuBar1.add(EditMenu);
    this.setJMenuBar(jMenuBar1);
  }

  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    // The default handling runs first; on closing, the whole JVM exits. dispose does not post
    // WINDOW_CLOSING, so it does not reach this branch.
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }

  void OpenItem_actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    // If the chooser is cancelled or closed, nothing is read and the document is unchanged.
    if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
      try {
        FileInputStream fis = new FileInputStream(chooser.getSelectedFile());
        DefaultDocument doc = new DefaultDocument();
        // Parses the file into the view's existing document instead of replacing the document.
        doc.SVGReadDoc(fis, jGoView1.getDocument());
        fis.close();
      }
      catch(Exception ex) {
        // Read or parse errors are only printed; the user sees no message.
        ex.printStackTrace();
      }
    }
  }

  void SaveItem_actionPerformed(ActionEvent e) {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
      try {
        // FileOutputStream creates the chosen file or truncates it if it already exists.
        FileOutputStream fos = new FileOutputStream(chooser.getSelectedFile());
        DefaultDocument doc = new DefaultDocument();
        // SampleNode adds its intval to this output and reads it back on Open.
        doc.SVGWriteDoc(fos, jGoView1.getDocument());
        fos.close();
      }
      catch(Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  void CutItem_actionPerformed(ActionEvent e) {
    // Cut, copy and paste act on the view's current selection.
    jGoView1.cut();
  }

  void CopyItem_actionPerformed(ActionEvent e) {
    jGoView1.copy();
  }

  void PasteItem_actionPerformed(ActionEvent e) {
    jGoView1.paste();
  }

  void UndoItem_actionPerformed(ActionEvent e) {
    // Undo and Redo depend on the JGoUndoManager installed in jbInit; each step reverts one
    // recorded transaction.
    jGoView1.getDocument().undo();
  }

  void RedoItem_actionPerformed(ActionEvent e) {
    jGoView1.getDocument().redo();
  }

  void LayoutItem_actionPerformed(ActionEvent e) {
    // one transaction, so that a single Undo puts every node back
    jGoView1.getDocument().startTransaction();
    JGoLayeredDigraphAutoLayout layout = new JGoLayeredDigraphAutoLayout(jGoView1.getDocument());
    layout.setDirectionOption(3);
    // Layers and columns are spaced 10 pixels apart. In the tests, each linked node's left edge
    // ends up one node width plus 10 to the right of its predecessor.
    layout.setLayerSpacing(10);
    layout.setColumnSpacing(10);
    layout.performLayout();
    // The name "Layout" labels the transaction that Undo reverses.
    jGoView1.getDocument().endTransaction("Layout");
  }

  void jGoView1_documentChanged(JGoDocumentEvent e) {
    // Any link added to this document gets an arrowhead at its end, whichever command added it.
    if (e.getHint() == JGoDocumentEvent.INSERTED && e.getJGoObject() instanceof JGoLink) {
      ((JGoLink) e.getJGoObject()).setArrowHeads(false, true);
    }
  }

  void jGoView1_keyPressed(KeyEvent e) {
    // Only the Delete key is handled here; other keys pass through untouched.
    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
      jGoView1.deleteSelection();
    }
  }

  void jGoView1_viewChanged(JGoViewEvent e) {
    // Hints other than the two double-click cases fall through the switch and are ignored.
    switch (e.getHint()) {
      // double-click on an object
      case JGoViewEvent.DOUBLE_CLICKED:
        // A double-click may land on a part of a node, such as its label; the top-level object
        // is the whole node.
        JGoObject topLevelObj = e.getJGoObject().getTopLevelObject();
        if (topLevelObj instanceof SampleNode) {
          SampleNode sn = (SampleNode) topLevelObj;
          JOptionPane.showMessageDialog(this, sn.getText() + " " + Integer.toString(sn.getIntVal()));
        } else {
          // Any other top-level object, such as a link, is reported by its class name.
          JOptionPane.showMessageDialog(this, topLevelObj.getClass().getName());
        }
        break;
      // double-click on the background
      case JGoViewEvent.BACKGROUND_DOUBLE_CLICKED:
        JOptionPane.showMessageDialog(this, "Double-clicked on background");
        break;
    }
  }
}
