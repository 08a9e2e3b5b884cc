package com.elvivan.jgo.examples.demo1SWT;

import com.elvivan.jgo.Insets;
import com.elvivan.jgo.JGoArea;
import com.elvivan.jgo.JGoButton;
import com.elvivan.jgo.JGoCopyEnvironment;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoTextNode;

import org.eclipse.swt.graphics.Rectangle;

// a Node that can increment/decrement a number shown on it.
public class TestCounterNode extends JGoTextNode
{   
    // Constructor (sometimes used for dynamically creating nodes). Do not put any creation of subobjects here!
    public TestCounterNode()
    { // always call base constructor to ensure proper initialization.
        super();
    }

    // nearly all the real construction must be factored into this overloaded Constructor where
    // you must be sure to always call JGoTextNode(String text).
    public TestCounterNode(String s)
    { // initialize Node Label and border
        super(s); 
        // set the inset (distance between label and border background) to be
        // larger than default
        setInsets(new Insets(10, 20, 5, 10));

        // add button objects
        myPlusButton = new TestButton(new Rectangle(0,0,14,14),"+");
        addObjectAtTail(myPlusButton);
        myMinusButton = new TestButton(new Rectangle(0,0,14,14),"-");
        addObjectAtTail(myMinusButton);
    }
    
    // after the default layout, position the buttons on the node's background
    public void layoutChildren(JGoObject who)
    {
    	// Layout is skipped while the node is still being built, before the buttons exist.
    	if ( isInitializing() ) return;
    	
    	// let default handle the rest of the layout
    	super.layoutChildren(who);
    	
    	// put the buttons on left of node
    	Rectangle re = getBackground().getBoundingRect();
    	// A node made with the no-argument constructor has no buttons, so both fields may be null.
    	if ( myPlusButton != null )
    		myPlusButton.setTopLeft(re.x+1,re.y+1);
    	if ( myMinusButton != null )
    		myMinusButton.setTopLeft(re.x+1,re.y+re.height-myMinusButton.getHeight());
    }
    
    // override this to copy the counter and point the button references
    // at the copies of the buttons
    protected void copyChildren(JGoArea newarea, JGoCopyEnvironment copier)
    {
        // The base copy runs first so the copier already holds each child's copy; the lookups
        // below then point the new node at its own buttons rather than this node's.
        super.copyChildren(newarea, copier);
    
        TestCounterNode that = (TestCounterNode)newarea;
        that.myCounter       =  this.myCounter;
        that.myPlusButton    =  (JGoButton)copier.get(this.myPlusButton);
        that.myMinusButton   =  (JGoButton)copier.get(this.myMinusButton);
    }
    
    private int myCounter = 0;
    private JGoButton myPlusButton;
    private JGoButton myMinusButton;
    
    // this is a method called from the Button to do the work of the button when clicked
	public boolean doTestButtonClick(JGoButton but)
	{
	    if ( but == myPlusButton )
	    {
	        myCounter++;
	    }
	    else if ( but == myMinusButton )
	    {
	        myCounter--;
	    }
	    
	    // The label is rewritten on every click, even from an unknown button, so it shows the
	    // counter rather than the constructor text afterwards.
	    getLabel().setText(Integer.toString(myCounter));
	    return true;
	}

}
