/*
 * A Swing window holds three JGoView tabs filled with instrument objects and offers menus for cut,
 * copy and paste, undo and redo, zoom, SVG file input and output, inspection, and an animation
 * switch. The constructor calls jbInit to build the menus, then attaches view and key listeners,
 * fills and adds the tabs, gives each document an undo manager, and starts two Swing timers. Timer
 * 1 steps the meters listed in myMeters and drains the tanks on the Special page. Timer 2 advances
 * myClock. Every menu and key action works on the view in the currently selected tab and casts it
 * to JGoView, so each tab must hold a JGoView.
 */
package com.elvivan.jgo.examples.instrumentdemo;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoImage;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.JGoViewEvent;
import com.elvivan.jgo.JGoViewListener;
import com.elvivan.jgo.instruments.GraduatedScaleElliptical;
import com.elvivan.jgo.instruments.GraduatedScaleLinear;
import com.elvivan.jgo.instruments.Meter;
import com.elvivan.jgo.svg.DefaultDocument;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.Action;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Implements JGoViewListener so that selection and double-click events from all three views arrive
 * at viewChanged.
 */
public class InstrumentsDemoFrame extends JFrame	implements JGoViewListener  {
  JPanel contentPane;
  JMenuBar jMenuBar1 = new JMenuBar();
  JMenu jMenuFile = new JMenu();
  JMenuItem jMenuFileExit = new JMenuItem();
  JMenu jMenuHelp = new JMenu();
  JMenuItem jMenuHelpAbout = new JMenuItem();
  ImageIcon image1;
  ImageIcon image2;
  ImageIcon image3;
  BorderLayout borderLayout1 = new BorderLayout();
  JTabbedPane jTabbedPane1 = new JTabbedPane();
  JMenu jMenuEdit = new JMenu();
  JMenuItem jMenuZoomOut = new JMenuItem();
  JMenuItem jMenuZoomIn = new JMenuItem();
  JGoView jGoScales = new JGoView();
  JGoView jGoMeters = new JGoView();
  JGoView jGoSpecial = new JGoView();
  JMenuItem jMenuZoomNormalSize = new JMenuItem();
  JMenuItem jMenuZoomToFit = new JMenuItem();
  JMenuItem jMenuPaste = new JMenuItem();
  JMenuItem jMenuCopy = new JMenuItem();
  JMenuItem jMenuCut = new JMenuItem();
  JMenuItem jMenuUndo = new JMenuItem();
  JMenuItem jMenuRedo = new JMenuItem();
  JMenuItem jMenuInspect = new JMenuItem();

  /**
   * Meters that timer 1 animates. populateSampleMeters fills it, and the timer skips any entry
   * that is not a Meter.
   */
  ArrayList myMeters = new ArrayList ();
  private Action myTimer1Action = null;
  /**
   * Fires every 100 ms. jMenuToggleAnimation_actionPerformed stops and restarts it together with
   * myTimer2.
   */
  private Timer myTimer1 = null;

  /**
   * populateSpecial assigns this, and timer 2 checks it for null, so without a clock the ticks do
   * nothing.
   */
  Clock myClock = null; // We want a reference to the clock so that we can update it
  private Action myTimer2Action = null;
  /**
   * Fires every 1000 ms to move the clock forward.
   */
  private Timer myTimer2 = null;	
  
  //Construct the frame
  public InstrumentsDemoFrame() {
    // Without this mask processWindowEvent would not receive window events, and closing the window
    // would not reach the exit path.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // Any exception during construction is printed and swallowed, so the work after the failing
    // step does not run. For example, if jbInit throws, no tabs are added and no timers start.
    try  {
      jbInit();
      // monitor selection changes
      jGoScales.addViewListener(this);
      jGoMeters.addViewListener(this);
      jGoSpecial.addViewListener(this);
      
      // monitor key strokes
      jGoScales.addKeyListener(new KeyAdapter() {			
				// Each key listener forwards to handleKeyPressed, which acts on the selected tab
				// rather than on the view the key was typed into.
				public void keyPressed(KeyEvent e) {	handleKeyPressed (e); }		
		  });

      jGoMeters.addKeyListener(new KeyAdapter() {			
          public void keyPressed(KeyEvent e) {	handleKeyPressed (e); }		
      });

      jGoSpecial.addKeyListener(new KeyAdapter() {			
          public void keyPressed(KeyEvent e) {	handleKeyPressed (e); }		
      });
      // populate the pages of the tabbed pane 
      populateSpecial (jGoSpecial);
      // Special is added first, so it is the tab that is selected when the frame opens.
      jTabbedPane1.addTab("Special", jGoSpecial);				

      populateSampleMeters (jGoMeters);
      jTabbedPane1.addTab("Sample Meters", jGoMeters);
      
      populateBasicScales (jGoScales);			
      jTabbedPane1.addTab("Basic Scales", jGoScales);

      // set an undo manager if desired
      jGoScales.getDocument().setUndoManager(new JGoUndoManager() {
				// Refreshing the Inspector after each committed transaction keeps its displayed
				// properties in step with the edits.
				public void endTransaction(String s) { 
					super.endTransaction(s); 
					Inspector.refresh(); }
			});

      jGoMeters.getDocument().setUndoManager(new JGoUndoManager() {
				public void endTransaction(String s) { 
					super.endTransaction(s); 
					Inspector.refresh(); }
			});

      jGoSpecial.getDocument().setUndoManager(new JGoUndoManager() {
				public void endTransaction(String s) { 
					super.endTransaction(s); 
					Inspector.refresh(); }
			});			
			
      
      // Timer function to use if you want to shift the values to demonstrate the overrun meter
      myTimer1Action = new AbstractAction () {
        public void actionPerformed(ActionEvent e) {
          // Turning the undo manager off for every document keeps the periodic value changes out
          // of the undo history. The flags are turned back on at the end of the tick.
          jGoScales.getDocument ().setSkipsUndoManager (true);
          jGoMeters.getDocument ().setSkipsUndoManager (true);
          jGoSpecial.getDocument ().setSkipsUndoManager (true);
          
          for (int i = 0;i < myMeters.size ();i ++) {
          	if (!(myMeters.get (i) instanceof Meter))
          		continue; // Skip over non-meters
          	
            Meter meter = (Meter)myMeters.get (i);            
            double dCurrValue = meter.getValue ();
            // The meter advances by 1% of its scale range per tick. For example, with a range of
            // 100 and a value of 30, the next value is 31, so a full sweep takes 100 ticks, about
            // 10 seconds at 100 ms.
            meter.setValue (dCurrValue+meter.getScale ().getRange ()/100);
            // If setValue left the value unchanged, for example because it is held at the top of
            // the scale, the meter wraps back to the scale minimum.
            if (dCurrValue == meter.getValue ())
              meter.setValue (meter.getScale ().getMinimum ());

            // If this is the gauge meter, update the gauge within this meter
            if (meter instanceof GaugeMeter) {
              GaugeMeter gm = (GaugeMeter)meter;
              // The inner gauge moves by the same step, computed from the outer meter's range, and
              // is never wrapped here.
              gm.getGauge ().setValue (gm.getGauge ().getValue ()+gm.getScale ().getRange ()/100);
            }
          }
          // Other objects
          JGoDocument doc = jGoSpecial.getDocument ();
          JGoListPosition pos = doc.getFirstObjectPos();
          while (pos != null) {
          	JGoObject obj = doc.getObjectAtPos(pos);
          	// The next position is taken before the current object is used, and only Tank objects
          	// are drained. The pipes built in populateSpecial link the tanks.
          	pos = doc.getNextObjectPosAtTop(pos);

            if (obj instanceof Tank)
              ((Tank)obj).drain ();
          }
          
          jGoScales.getDocument ().setSkipsUndoManager (false);
          jGoMeters.getDocument ().setSkipsUndoManager (false);
          jGoSpecial.getDocument ().setSkipsUndoManager (false);
        }
      };
      // 100 ms per tick gives ten meter steps and ten tank drains per second.
      myTimer1 = new Timer (100, myTimer1Action);
      myTimer1.start ();

      // Timer function to use if you want to update the time property of the clock
      myTimer2Action = new AbstractAction () {
        public void actionPerformed(ActionEvent e) {
          JGoDocument doc = jGoSpecial.getDocument ();
          doc.setSkipsUndoManager (true);
          
          if (myClock != null)
            myClock.incrementTime ();

          doc.setSkipsUndoManager (false);
        }
      };
      myTimer2 = new Timer (1000, myTimer2Action);
      myTimer2.start ();
    	
    }
    catch(Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Creates some basic scale and ruler samples.
   */
  private void populateBasicScales(JGoView view) {
    JGoDocument doc = view.getDocument();
    GraduatedScaleLinear scale = null;
    
    // Create a basic linear scale
    scale = new GraduatedScaleLinear();
    scale.setSelectable (true);
    // The scale runs from (40,160) up and to the right to (210,45).
    scale.setStartPoint (new Point (40, 160));
    scale.setEndPoint (new Point (210, 45));
    scale.setTickLengthLeft (10);
    scale.setTickMajorLengthRatio (1.0f);
    // A tick every 2.5 units with every fourth tick major puts the major ticks 10 units apart. The
    // -23 to 77 range is 100 units, which gives 40 tick intervals.
    scale.setTickUnit (2.5);
    scale.setTickMajorFrequency (4);
    scale.setMinimum (-23);
    scale.setMaximum (77);
    doc.addObjectAtTail(scale);
    
    // Create a basic elliptical scale
    GraduatedScaleElliptical elliptical = new GraduatedScaleElliptical();
    elliptical.setSelectable (true);
    // An ellipse 100 wide and 80 high at (210,120), with its scale starting at angle 20 and
    // sweeping 200 over the values 40 to 150.
    elliptical.setBoundingRect (210, 120, 100, 80);
    elliptical.setStartAngle (20);
    elliptical.setSweepAngle (200);
    elliptical.setTickLengthLeft (10);
    elliptical.setMinimum (40);
    elliptical.setMaximum (150);
    doc.addObjectAtTail(elliptical);
    
    // Create a ruler
    Ruler ruler = new Ruler();
    // A horizontal ruler at y=300 that is 234 units long.
    ruler.setStartPoint (new Point (26, 300));
    ruler.setEndPoint(new Point(260, 300));
    doc.addObjectAtTail(ruler);
  }

  /**
   * Populates the view with several sample meters 
   */
  private void populateSampleMeters(JGoView view) {
    JGoDocument doc = view.getDocument();
    NeedleMeter nm1 = null;
    NeedleMeterElliptical nme1 = null;
    BarMeter bm1 = null;
    BarMeterElliptical bme1 = null;
    SliderMeterElliptical sme1 = null;
    SliderMeter sm1 = null;
    MultiPhaseMeter mpm = null;
    MultiPhaseMeterElliptical mpme = null;
    KnobMeter knob = null;
    GradientBarMeter gbm = null;
    OverrunMeter om = null;
    GaugeMeter gm = null;
    
    // Create a linear needle meter
    nm1 = new NeedleMeter ();
    // Each meter is initialized before it is positioned or given a value, and that order is kept
    // for every meter below.
    nm1.initialize ();
    nm1.setBoundingRect(10, 10, 200, 110);
    // Only the lower end of this meter's scale is changed.
    nm1.getScale ().setMinimum (-20);
    
    // Create an elliptical needle meter 
    nme1 = new NeedleMeterElliptical ();
    nme1.initialize ();
    nme1.setBoundingRect (7, 530, 201, 207);


    // Create a linear 'bar style' meter 
    bm1 = new BarMeter ();
    bm1.initialize ();
    bm1.setBoundingRect (234, 11, 200, 80);
    bm1.setValue (30);

    gbm = new GradientBarMeter ();
    gbm.initialize ();
    gbm.setBoundingRect (234, 105, 200, 80);
    gbm.setValue (90);

    // Create a elliptical 'bar style' meter 
    bme1 = new BarMeterElliptical ();
    bme1.initialize ();
    bme1.setBoundingRect (546, 11, 200, 200);
    bme1.setValue (30);
    
    // Create a vertical slider meter
    sm1 = new SliderMeter ();
    sm1.initialize ();
    sm1.setBoundingRect (450, 11, 80, 200);
    sm1.setValue (30);

    // Create an elliptical slider meter
    sme1 = new SliderMeterElliptical ();
    sme1.initialize ();
    // The height is 200 plus the label's height. A 20-pixel label, for example, makes it 220.
    sme1.setBoundingRect (274, 539, 200, 200+sme1.getLabel ().getHeight ());
    sme1.setValue (30);

    // Create a linear overrun meter
    om = new OverrunMeter ();
    om.initialize ();
    om.setBoundingRect (16, 250, 200, 200+om.getLabel ().getHeight ());
    om.setValue (30);
    // Only om, gm, mpm and mpme go into myMeters, so only these four move with timer 1 and the
    // others keep their set values.
    myMeters.add (om);

    // Create a linear gauge-radial meter
    gm = new GaugeMeter ();
    gm.initialize ();
    gm.setBoundingRect (266, 250, 200, 200+gm.getLabel ().getHeight ());
    // The gauge meter gets no starting value here. Timer 1 moves both the meter and its inner
    // gauge.
    myMeters.add (gm);
    
    // Create a linear multi-phase meter
    mpm = new MultiPhaseMeter ();
    mpm.initialize ();
    mpm.setBoundingRect (516, 250, 200, 200+mpm.getLabel ().getHeight ());
    mpm.setValue (30);
    myMeters.add (mpm);
    
    // Create a elliptical multi-phase meter
    mpme = new MultiPhaseMeterElliptical ();
    mpme.initialize ();
    mpme.setBoundingRect (766, 250, 200, 200+mpme.getLabel ().getHeight ());
    mpme.setValue (30);
    myMeters.add (mpme);
    
    // Knob meters
    knob = new KnobMeter ();
    knob.initialize ();
    knob.setBoundingRect (764, 12, 200, 200+knob.getLabel ().getHeight ());
    knob.setValue (30);
    
    // addObjectAtTail appends, so these calls fix the order of the objects in the document.
    doc.addObjectAtTail(nm1);
    doc.addObjectAtTail(nme1);
    doc.addObjectAtTail(bm1);
    doc.addObjectAtTail(gbm);
    doc.addObjectAtTail(bme1);
    doc.addObjectAtTail(sm1);
    doc.addObjectAtTail(sme1);
    doc.addObjectAtTail(om);
    doc.addObjectAtTail(gm);
    doc.addObjectAtTail(mpm);
    doc.addObjectAtTail(mpme);
    doc.addObjectAtTail(knob);
  }
  
  /**
   * Populate the view with special objects related to the instruments theme 
   */
  private void populateSpecial (JGoView view) {
    JGoDocument doc = view.getDocument();

    Clock clock = new Clock ();
    // The clock is initialized before its background image, bounds and time are set.
    clock.initialize ();

    
    JGoImage face = new JGoImage ();
    face.setSelectable (false);
    // The face image is looked up as a resource next to the InstrumentDemo class. It is not
    // selectable, so clicks do not pick it apart from the clock.
    face.loadImage (InstrumentDemo.class.getResource("clock_face2.gif"), false);
    clock.setBackground (face);
    
    clock.setBoundingRect (10, 10, 150, 150);
    
    Date date = new Date ();
    GregorianCalendar cal = new GregorianCalendar ();
    cal.setTime (date);
    // The clock starts at the current local time, with the hour on the 0 to 23 HOUR_OF_DAY scale.
    // After that, timer 2 advances it.
    clock.setTime (cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    myClock = clock; // save the link to the clock so that the timer function can use it.
    doc.addObjectAtTail(clock);
    
    // Thermometer for temperature indication
    Thermometer thermometer = new Thermometer ();
    thermometer.initialize ();
    thermometer.setBoundingRect (30, 200, 100, 250);
    doc.addObjectAtTail(thermometer);
    
    // tanks
    Tank tank1 = new Tank ();
    tank1.initialize ();
    tank1.setBoundingRect (220, 50, 70, 100);
    // Starting levels are 900, 600, 900 and 0 for tank1, tank2, tank21 and tank3.
    tank1.setValue (900);
    doc.addObjectAtTail(tank1);    
    Tank tank2 = new Tank ();
    tank2.initialize ();
    tank2.setBoundingRect (280, 200, 70, 100);
    tank2.setValue (600);
    doc.addObjectAtTail(tank2);
    Tank tank21 = new Tank ();
    tank21.initialize ();
    tank21.setBoundingRect (160, 200, 70, 100);
    tank21.setValue (900);
    doc.addObjectAtTail(tank21);
    Tank tank3 = new Tank ();
    tank3.initialize ();
    tank3.setBoundingRect (400, 200, 70, 100);
    tank3.setValue (0);
    doc.addObjectAtTail(tank3);
    
    Pipe pipe1 = new Pipe ();
    pipe1.setFromPort (tank1.getOutputPort ());
    pipe1.setToPort (tank2.getInputPort ());
    // tank1 feeds tank2 at rate 2.0 and tank21 at rate 0.5, and tank2 feeds tank3 at the pipe's
    // default rate. tank3 starts at 0 and can only fill through pipe3.
    pipe1.setRate (2.0);
    // Pipes go to the head of the object list, ahead of every tank, which is added at the tail.
    doc.addObjectAtHead(pipe1);
    Pipe pipe2 = new Pipe ();
    pipe2.setFromPort (tank1.getOutputPort ());
    pipe2.setToPort (tank21.getInputPort ());
    pipe2.setRate (0.5);
    doc.addObjectAtHead(pipe2);
    Pipe pipe3 = new Pipe ();
    pipe3.setFromPort (tank2.getOutputPort ());
    pipe3.setToPort (tank3.getInputPort ());
    doc.addObjectAtHead(pipe3);
    
    
    MultiBarMeter mbm = new MultiBarMeter ();
    mbm.initialize ();
    mbm.setBoundingRect (500, 50, 400, 300);
    doc.addObjectAtTail(mbm);
  }
  //Component initialization
  private void jbInit() throws Exception  {
    contentPane = (JPanel) this.getContentPane();
    contentPane.setLayout(borderLayout1);
    // The frame opens at 1024x870, larger than the 800x600 preferred size of the content pane and
    // the tabbed pane.
    this.setSize(new Dimension(1024, 870));
    this.setTitle("Instruments Demo");
    jMenuFile.setText("File");
    jMenuFileExit.setText("Exit");
    jMenuFileExit.addActionListener(new InstrumentsDemoFrame_jMenuFileExit_ActionAdapter(this));
    jMenuHelp.setText("Help");
    jMenuHelpAbout.setText("About");
    jMenuHelpAbout.addActionListener(new InstrumentsDemoFrame_jMenuHelpAbout_ActionAdapter(this));
    contentPane.setPreferredSize(new Dimension(800, 600));
    contentPane.setRequestFocusEnabled(true);
    jTabbedPane1.setPreferredSize(new Dimension(800, 600));
    jMenuEdit.setText("Edit");
    jMenuZoomOut.setText("Zoom Out");
    // All four zoom commands share F6: Shift+F6 zooms out, Ctrl+F6 zooms in, Ctrl+Shift+F6
    // restores normal size, and plain F6 zooms to fit.
    jMenuZoomOut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, Event.SHIFT_MASK, false));
    jMenuZoomOut.addActionListener(new InstrumentsDemoFrame_jMenuZoomOut_actionAdapter(this));
    jMenuZoomIn.setText("Zoom In");
    jMenuZoomIn.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, Event.CTRL_MASK, false));
    jMenuZoomIn.addActionListener(new InstrumentsDemoFrame_jMenuZoomIn_actionAdapter(this));
    jMenuZoomNormalSize.setText("Zoom Normal Size");
    jMenuZoomNormalSize.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, Event.SHIFT_MASK | Event.CTRL_MASK, false));
    jMenuZoomNormalSize.addActionListener(new InstrumentsDemoFrame_jMenuZoomNormalSize_actionAdapter(this));
    jMenuZoomToFit.setText("Zoom To Fit");
    jMenuZoomToFit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0, false));
    jMenuZoomToFit.addActionListener(new InstrumentsDemoFrame_jMenuZoomToFit_actionAdapter(this));
    jMenuCut.setText("Cut");
    jMenuCut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, Event.CTRL_MASK, false));
    jMenuCut.addActionListener(new InstrumentsDemoFrame_jMenuCut_actionAdapter(this));
    jMenuCopy.setText("Copy");
    jMenuCopy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, Event.CTRL_MASK, false));
    jMenuCopy.addActionListener(new InstrumentsDemoFrame_jMenuCopy_actionAdapter(this));
    jMenuPaste.setText("Paste");
    jMenuPaste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, Event.CTRL_MASK, false));
    jMenuPaste.addActionListener(new InstrumentsDemoFrame_jMenuPaste_actionAdapter(this));
    jMenuUndo.setText("Undo");
    jMenuUndo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Event.CTRL_MASK, false));
    jMenuUndo.addActionListener(new InstrumentsDemoFrame_jMenuUndo_actionAdapter(this));
    jMenuRedo.setText("Redo");
    jMenuRedo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Event.CTRL_MASK, false));
    jMenuRedo.addActionListener(new InstrumentsDemoFrame_jMenuRedo_actionAdapter(this));
    jMenuInspect.setText("Inspect");
    // Enter is both the Inspect accelerator and a key that handleKeyPressed maps to inspectAction.
    jMenuInspect.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, false));
    jMenuInspect.addActionListener(new InstrumentsDemoFrame_jMenuInspect_actionAdapter(this));
    
    // jMenuSVGOut, jMenuSVGIn and jMenuToggleAnimation are declared further down. Field
    // initializers run before the constructor body, so they already exist here.
    jMenuSVGOut.setText("Write SVG");
    jMenuSVGOut.addActionListener(new InstrumentsDemoFrame_jMenuSVGOut_actionAdapter(this)); 
    jMenuSVGIn.setText("Read SVG");
    jMenuSVGIn.addActionListener(new InstrumentsDemoFrame_jMenuSVGIn_actionAdapter(this));    

    // The initial text is "Stop Animation" because the constructor starts both timers.
    jMenuToggleAnimation.setText("Stop Animation");
    jMenuToggleAnimation.addActionListener(new InstrumentsDemoFrame_jMenuToggleAnimation_actionAdapter(this));
    
    // File lists Write SVG, then Read SVG, then Exit.
    jMenuFile.add(jMenuSVGOut);
    jMenuFile.add(jMenuSVGIn);    
    jMenuFile.add(jMenuFileExit);
    jMenuHelp.add(jMenuHelpAbout);
    jMenuBar1.add(jMenuFile);
    jMenuBar1.add(jMenuEdit);
    jMenuBar1.add(jMenuHelp);
    this.setJMenuBar(jMenuBar1);
    contentPane.add(jTabbedPane1, BorderLayout.CENTER);
    jMenuEdit.add(jMenuCut);
    jMenuEdit.add(jMenuCopy);
    jMenuEdit.add(jMenuPaste);
    jMenuEdit.addSeparator();
    jMenuEdit.add(jMenuUndo);
    jMenuEdit.add(jMenuRedo);
    jMenuEdit.addSeparator();
    jMenuEdit.add(jMenuZoomOut);
    jMenuEdit.add(jMenuZoomIn);
    jMenuEdit.add(jMenuZoomNormalSize);
    jMenuEdit.add(jMenuZoomToFit);
    jMenuEdit.addSeparator();
    jMenuEdit.add(jMenuToggleAnimation);
    jMenuEdit.addSeparator();
    jMenuEdit.add(jMenuInspect);
  }
  
  //File | Exit action performed
  public void jMenuFileExit_actionPerformed(ActionEvent e) {
    // Ends the whole JVM, which also stops the timers and closes any open inspector.
    System.exit(0);
  }
  //Help | About action performed
  public void jMenuHelpAbout_actionPerformed(ActionEvent e) {
    InstrumentsDemoFrame_AboutBox dlg = new InstrumentsDemoFrame_AboutBox(this);
    Dimension dlgSize = dlg.getPreferredSize();
    Dimension frmSize = this.getSize();
    Point loc = this.getLocation();
    // Centres the dialog on the frame. For example, a 1024-wide frame at x=0 and a 400-wide dialog
    // give x = (1024-400)/2 + 0 = 312.
    dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
    dlg.setModal(true);
    dlg.pack();
    dlg.setVisible(true);
  }
  //Overridden so we can exit when window is closed
  protected void processWindowEvent(WindowEvent e) {
    super.processWindowEvent(e);
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      // A window close takes the same path as File | Exit. The event argument is not read there,
      // so null is passed.
      jMenuFileExit_actionPerformed(null);
    }
  }
  
  void jMenuZoomOut_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    // The scale is multiplied by 0.9 and rounded to two decimals: 1.0 becomes 0.9, then 0.81, then
    // 0.729, which rounds to 0.73.
    myView.setScale(Math.rint(myView.getScale()*0.9f*100)/100);
  }
  
  void jMenuZoomIn_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    // Zoom in divides by 0.9 with the same rounding, so 1.0 becomes 1.11. Because of the rounding,
    // zooming in and out are not exact inverses.
    myView.setScale(Math.rint(myView.getScale()/0.9f*100)/100);
  }

  void jMenuZoomNormalSize_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
        myView.setScale(1.0);
  }

  void jMenuZoomToFit_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
        double factor = 1.0;
        // An empty document keeps factor at 1.0, so the scale is left as it is.
        if (!myView.getDocument().isEmpty()) {
            Dimension paperSize = myView.getPrintDocumentSize();
            Dimension extentSize = myView.getExtentSize();
            // Takes the smaller of the width and height ratios so both dimensions fit. For
            // example, an 800x600 extent and a 1000x500 document give min(0.8, 1.2) = 0.8.
            factor = Math.min((double)extentSize.width / paperSize.width,
                      (double)extentSize.height / paperSize.height);
        }
        // A factor above 2 is dropped back to 1, so fitting never enlarges the view by more than
        // 2x.
        if (factor > 2.0)
            factor = 1.0;
        // The fit factor is applied on top of the current scale, and the view is then scrolled to
        // the origin.
        myView.setScale(factor * myView.getScale());
        myView.setViewPosition(0, 0);
  }
  
  
  /**
   * Events can come from any of the three views, but the selection read here is always the one in
   * the currently selected tab.
   */
  public void viewChanged(JGoViewEvent e) {
  	switch (e.getHint()) {
  	  case 1 :
  	  case JGoViewEvent.SELECTION_GAINED :
  	  case JGoViewEvent.SELECTION_LOST : {
        // refresh the inspector only while it is shown
        JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
        // Hint 1, SELECTION_GAINED and SELECTION_LOST update the inspector only while it is shown,
        // whereas DOUBLE_CLICKED below inspects even when it is hidden.
        if (Inspector.getInspector() != null && Inspector.getInspector().isVisible()) 
  	        Inspector.inspect(myView.getSelection().getPrimarySelection());
  	    break;
  	  }
  	  // Unlike inspectAction, this path does not make a hidden inspector dialog visible itself.
  	  case JGoViewEvent.DOUBLE_CLICKED :
  	    Inspector.inspect(((JGoView)jTabbedPane1.getSelectedComponent ()).getSelection().getPrimarySelection());
  	    break;
  	  default :
  	    break;
  	}
  }
  
  /**
   * Plain keys are tested first, so for example Ctrl+Enter still inspects. Ctrl+A selects all and
   * Ctrl+Q exits.
   */
  void handleKeyPressed (KeyEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    int keyCode = e.getKeyCode ();
  	if (keyCode == KeyEvent.VK_ENTER) 
  		inspectAction ();
    else if (keyCode == KeyEvent.VK_DELETE)    			  
        myView.deleteSelection();
  	else if (keyCode == KeyEvent.VK_HOME)    
  	  { Rectangle contentsBounds = myView.getDocument().computeBounds ();
	    // Home scrolls to the top-left corner of the bounding box of all document objects.
	    myView.setViewPosition(contentsBounds.x, contentsBounds.y);  	      
  	  }
	else if (keyCode == KeyEvent.VK_END) {
	  // Makes sure that the last portion of the contentposition is in the view.
      Rectangle contentsBounds = myView.getDocument().computeBounds ();
      Dimension extentSize = myView.getExtentSize();
      // End scrolls so the bottom-right of the content fits, without going left of or above the
      // content's origin. For example, x=10, width 1000 and extent 800 give max(10, 210) = 210,
      // while a content width of 500 gives max(10, -290) = 10.
      myView.setViewPosition(Math.max(contentsBounds.x, contentsBounds.x+contentsBounds.width-extentSize.width),
                           Math.max(contentsBounds.y, contentsBounds.y + contentsBounds.height-extentSize.height));
	}
  	else if (e.isControlDown () && (keyCode == KeyEvent.VK_A))
 			myView.selectAll();
  	else if (e.isControlDown () && (keyCode == KeyEvent.VK_Q))
  		System.exit(0);
  }

  /**
   * Inspects the primary selection and shows the inspector dialog only if it exists and is hidden.
   */
  void inspectAction () {
	// Inspect the primary selection and show the inspector if it is hidden
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    Inspector.inspect(myView.getSelection().getPrimarySelection());
    JDialog dlg = Inspector.getInspector();
  	if (dlg != null && !dlg.isVisible())
  		dlg.setVisible (true);
  }
  /**
   * Cut, copy and paste all act on the view in the selected tab.
   */
  void jMenuCut_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    myView.cut();
  }
  
  void jMenuCopy_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    myView.copy();
  }  
  
  void jMenuPaste_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    myView.paste();
  }  
  
  void jMenuUndo_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    // Each tab's document has its own undo manager, so undo and redo affect only the current tab.
    myView.getDocument ().undo();
  }  
  
  void jMenuRedo_actionPerformed(ActionEvent e) {
    JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
    myView.getDocument ().redo();
  }  

  void jMenuInspect_actionPerformed(ActionEvent e) {
    inspectAction ();
  }  

  JMenuItem jMenuSVGOut = new JMenuItem();
  JMenuItem jMenuSVGIn = new JMenuItem();
  /**
   * Writes the selected tab's document to a fixed path with both the JGo XML and SVG generation
   * flags on. Try-with-resources closes the stream, and any failure is shown in an error dialog.
   */
  void jMenuSVGOut_actionPerformed(ActionEvent e)  {
      try (FileOutputStream stream = new FileOutputStream("c:\\temp\\test.svg")) {
          DefaultDocument svggen = new DefaultDocument();
          svggen.setGenerateJGoXML(true);
          svggen.setGenerateSVG(true);
          JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
          svggen.SVGWriteDoc(stream, myView.getDocument());
      } catch (Exception ex) {
          JOptionPane.showMessageDialog(this, "Could not write c:\\temp\\test.svg\n" + ex, "Write SVG", JOptionPane.ERROR_MESSAGE);
      }
  }
  
  /**
   * Reads the fixed file into the selected tab's document. A missing file or a parse failure is
   * reported in a dialog, and the stream is closed either way.
   */
  void jMenuSVGIn_actionPerformed (ActionEvent e) {
    try (FileInputStream stream = new FileInputStream("c:\\temp\\test.svg")) {
        JGoView myView = (JGoView)jTabbedPane1.getSelectedComponent ();
        JGoDocument doc = myView.getDocument ();
        DefaultDocument svggen = new DefaultDocument();
        svggen.SVGReadDoc(stream, doc);
    } catch (Exception ex) {
        JOptionPane.showMessageDialog(this, "Could not read c:\\temp\\test.svg\n" + ex, "Read SVG", JOptionPane.ERROR_MESSAGE);
    }
  }
  JMenuItem jMenuToggleAnimation = new JMenuItem();
  /**
   * Whether myTimer1 is running decides what happens to both timers, and the menu text always
   * names the action the next click will take.
   */
  void jMenuToggleAnimation_actionPerformed (ActionEvent e) {
  	if (myTimer1.isRunning ()) {
      myTimer1.stop ();
      myTimer2.stop ();
      jMenuToggleAnimation.setText ("Start Animation");
  	} else {
  	  // restart starts each timer again with its full delay before the first tick.
  	  myTimer1.restart ();
  	  myTimer2.restart ();
  	  jMenuToggleAnimation.setText ("Stop Animation");
    }
  }
}
