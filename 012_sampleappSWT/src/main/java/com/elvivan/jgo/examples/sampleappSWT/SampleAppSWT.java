/*
 * Builds an SWT window for editing a JGo diagram: a palette of three sample nodes and an overview
 * of the main view sit in a vertical split on the left, and the editable view is on the right.
 * createSShell must run first; it builds the split panes, then the palette and overview, then the
 * view, and finally links the overview to the view. Listeners on the view give inserted links
 * arrowheads, delete the selection on the Delete key, and show a message box on double-clicks.
 * Menu items call the view and its document for clipboard, undo/redo, auto-layout and SVG
 * save/load.
 */
package com.elvivan.jgo.examples.sampleappSWT;

import com.elvivan.jgo.JGoOverview;
import com.elvivan.jgo.JGoPalette;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoView;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class SampleAppSWT {

  private Shell sShell = null;
  private SashForm sashForm = null;
  private SashForm leftSashForm = null;
  private JGoView jGoView = null;
  private JGoOverview jGoOverview = null;
  private JGoPalette jGoPalette = null;

  /**
   * This method initializes sashForm
   *
   */
  private void createSashForm() {
    // The shell is the only field set before this runs, so createSShell has to assign it first.
    sashForm = new SashForm(sShell, SWT.BORDER);
    // The left pane is created before the view so it becomes the first child, which puts it on the
    // left and gives it the first weight.
    createLeftSashForm();
    createJGoView();
    // The overview can only be tied to the view once both exist, which is why this follows both
    // create calls.
    jGoOverview.setObserved(jGoView);
    // One weight per child, in creation order: 30 for the left pane and 70 for the view.
    sashForm.setWeights(new int[] {30, 70});
  }

  /**
   * This method initializes leftSashForm
   *
   */
  private void createLeftSashForm() {
    leftSashForm = new SashForm(sashForm, SWT.BORDER);
    createJGoOverview();
    createJGoPalette();
    // The overview was added first, so it sits above the palette.
    leftSashForm.setOrientation(SWT.VERTICAL);
    leftSashForm.setBounds(new Rectangle(142, 87, 15, 5));
  }

  /**
   * This method initializes jGoView
   *
   */
  private void createJGoView() {
    jGoView = new JGoView(sashForm, SWT.H_SCROLL | SWT.V_SCROLL);
    // An undo manager has to be on the view's document before edits are made, or the Undo and Redo
    // menu items have no recorded edits to replay.
    jGoView.getDocument().setUndoManager(new JGoUndoManager());
    jGoView.setBounds(new Rectangle(291, 102, 50, 50));
    jGoView.addDocumentListener(new com.elvivan.jgo.JGoDocumentListener() {
      public void documentChanged(com.elvivan.jgo.JGoDocumentEvent event) {
        switch (event.getHint()) {
          // an object was added to the document
          case com.elvivan.jgo.JGoDocumentEvent.INSERTED:
            // This runs for every link added to the document, whether it is drawn, pasted or
            // loaded from a file, so they all get the same arrowheads.
            if (event.getJGoObject() instanceof com.elvivan.jgo.JGoLink) {
              ((com.elvivan.jgo.JGoLink) event.getJGoObject()).setArrowHeads(false, true);
            }
            break;
        }
      }
    });
    jGoView.addKeyListener(new KeyAdapter(){
      public void keyPressed(KeyEvent event){
        switch (event.keyCode){
          case SWT.DEL:
            jGoView.deleteSelection();
        }
      }
    });
    
    jGoView.addViewListener(new com.elvivan.jgo.JGoViewListener(){
      public void viewChanged(com.elvivan.jgo.JGoViewEvent event) {
        // A new box is built for each view event, but it is only opened for the two double-click
        // hints.
        MessageBox mb = new MessageBox(sShell);
        
      switch(event.getHint()) {
        // double-click on an object
        case com.elvivan.jgo.JGoViewEvent.DOUBLE_CLICKED:
          // The top-level object is used so that a double-click on part of a node, such as its
          // label, still reports the whole node.
          com.elvivan.jgo.JGoObject topLevelObj = event.getJGoObject().getTopLevelObject();
          if (topLevelObj instanceof SampleNode) {
            SampleNode sn = (SampleNode) topLevelObj;
            // For the palette's blue node this shows "Blue Node 1".
            mb.setMessage(sn.getText() + " " + Integer.toString(sn.getIntVal()));
            
          } else {
            // Any other object is identified only by its class name.
            mb.setMessage(event.getJGoObject().getTopLevelObject().getClass().getName());
          }
          mb.open();
          break;          
          // double-click on the background
          case com.elvivan.jgo.JGoViewEvent.BACKGROUND_DOUBLE_CLICKED:
          mb.setMessage("Double-clicked on background");
          mb.open();
      }
      }
    });

  }

  /**
   * This method initializes jGoOverview
   *
   */
  private void createJGoOverview() {
    jGoOverview = new JGoOverview(leftSashForm, SWT.NONE);
    jGoOverview.setBounds(new Rectangle(88, 114, 50, 50));
  }

  /**
   * This method initializes jGoPalette
   *
   */
  private void createJGoPalette() {
    jGoPalette = new JGoPalette(leftSashForm, SWT.V_SCROLL);
    // Each palette node gets a distinct value from 1 to 3. Those values are carried into copies
    // made from the palette and are shown when a node is double-clicked.
    SampleNode n1 = new SampleNode("Blue Node");
    n1.setBrush(com.elvivan.jgo.JGoBrush.makeStockBrush(com.elvivan.jgo.JGoBrush.ColorBlue));
    n1.setIntVal(1);
    SampleNode n2 = new SampleNode("Red Node");
    n2.setBrush(com.elvivan.jgo.JGoBrush.makeStockBrush(com.elvivan.jgo.JGoBrush.ColorRed));
    n2.setIntVal(2);
    SampleNode n3 = new SampleNode("Green Node");
    n3.setBrush(com.elvivan.jgo.JGoBrush.makeStockBrush(com.elvivan.jgo.JGoBrush.ColorGreen));
    n3.setIntVal(3);
    jGoPalette.getDocument().addObjectAtTail(n1);
    jGoPalette.getDocument().addObjectAtTail(n2);
    jGoPalette.getDocument().addObjectAtTail(n3);
    // The palette items are laid out only after all three nodes are in the palette's document.
    jGoPalette.layoutItems();
    jGoPalette.setBounds(new Rectangle(88, 161, 50, 50));
  }

  public static void main(String[] args) {
    Display display = Display.getDefault();
    SampleAppSWT sampleAppSWT = new SampleAppSWT();
    sampleAppSWT.createSShell();

    sampleAppSWT.sShell.open();

    // Events are dispatched until the window is closed. The thread sleeps whenever no event is
    // waiting, and the display is disposed once the loop ends.
    while (!sampleAppSWT.sShell.isDisposed()) {
      if (!display.readAndDispatch())
        display.sleep();
    }
    display.dispose();
  }

  /**
   * This method initializes sShell
   */
  private void createSShell() {
    sShell = new Shell(SWT.SHELL_TRIM | SWT.BORDER);
    // The panes and JGo controls must exist before the menus are built, because the menu listeners
    // reach jGoView directly.
    createSashForm();
    sShell.setText("Shell");
    sShell.setLayout(new FillLayout());
    sShell.setSize(new Point(494, 313));
    Menu menu = new Menu(sShell, SWT.BAR);
    sShell.setMenuBar(menu);
    MenuItem fileMenu = new MenuItem(menu, SWT.CASCADE);
    Menu fileSubMenu = new Menu(sShell, SWT.DROP_DOWN);
    fileMenu.setMenu(fileSubMenu);
    fileMenu.setText("&File");
    MenuItem editMenu = new MenuItem(menu, SWT.CASCADE);
    Menu editSubMenu = new Menu(sShell, SWT.DROP_DOWN);
    editMenu.setMenu(editSubMenu);
    editMenu.setText("Edit");
    MenuItem copyItem = new MenuItem(editSubMenu, SWT.NONE);
    copyItem.setText("Copy");
    MenuItem cutItem = new MenuItem(editSubMenu, SWT.NONE);
    cutItem.setText("Cut");
    MenuItem pasteItem = new MenuItem(editSubMenu, SWT.NONE);
    pasteItem.setText("Paste");
    MenuItem undoItem = new MenuItem(editSubMenu, SWT.NONE);
    undoItem.setText("Undo");
    MenuItem redoItem = new MenuItem(editSubMenu, SWT.NONE);
    redoItem.setText("Redo");
    MenuItem layoutItem = new MenuItem(editSubMenu, SWT.NONE);
    layoutItem.setText("Layout");
    MenuItem saveItem = new MenuItem(fileSubMenu, SWT.NONE);
    saveItem.setText("Save...");
    MenuItem openItem = new MenuItem(fileSubMenu, SWT.NONE);
    openItem.setText("Open...");
    
    copyItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        jGoView.copy();
      }
    });
    cutItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        jGoView.cut();
      }
    });
    pasteItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        jGoView.paste();
      }
    });
    undoItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Undo and redo act on the document that got the undo manager in createJGoView.
        jGoView.getDocument().undo();
      }
    });
    redoItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        jGoView.getDocument().redo();
      }
    });
    layoutItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // The layout runs on whatever is in the view's document when the item is chosen, with
        // layer and column spacing of 10.
        com.elvivan.jgo.layout.JGoLayeredDigraphAutoLayout layout = 
          new com.elvivan.jgo.layout.JGoLayeredDigraphAutoLayout(jGoView.getDocument());
        layout.setDirectionOption(3);
        layout.setLayerSpacing(10);
        layout.setColumnSpacing(10);
        layout.performLayout();
      }
    });
    saveItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(sShell, SWT.SAVE);
        String file = dialog.open();
        // The dialog returns null when it is cancelled, and then nothing is written.
        if (file != null) {
          // Try-with-resources closes the stream even if writing fails. Any failure is only
          // printed to the error stream and no message reaches the user.
          try (FileOutputStream fos = new FileOutputStream(file)) {
            com.elvivan.jgo.svg.DefaultDocument doc = new com.elvivan.jgo.svg.DefaultDocument();
            doc.SVGWriteDoc(fos, jGoView.getDocument());
          }
          catch(Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    });
    openItem.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        FileDialog dialog = new FileDialog(sShell, SWT.OPEN);
        String file = dialog.open();
        if (file != null) {
          try (FileInputStream fis = new FileInputStream(file)) {
            com.elvivan.jgo.svg.DefaultDocument doc = new com.elvivan.jgo.svg.DefaultDocument();
            // The file is read into the document the view already shows, rather than into a new
            // one.
            doc.SVGReadDoc(fis, jGoView.getDocument());
          }
          catch(Exception ex) {
            ex.printStackTrace();
          }
        }
      }
    });
  }
}
