package com.elvivan.jgo.examples.family;

import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoTextNode;

import java.awt.Color;
import java.util.Calendar;

/**  A PersonNode is an editable text node that displays the name of a person.
 *  A PersonNode has improved tool tips, showing the years each person was
 *  alive and any alias.
*/
public class PersonNode extends JGoTextNode
{
	/** Constructs a PersonNode displaying <text>null</text>. */
	public PersonNode()
	{
		super();
		initCommon();
	}
	/**
		Constructs a PersonNode displaying <text>text</text>.
		@param text             a String
	*/
	public PersonNode(String text)
	{
		super(text);
		initCommon();
	}

	/** Let links connect to the right port without a fixed spot.
	 *
	 */
	private void initCommon()
	{
		// The port may be absent. A spot of NoSpot for both ends leaves links free to attach anywhere
		// on it.
		if (this.getRightPort() != null)
		{
			this.getRightPort().setFromSpot(NoSpot);
			this.getRightPort().setToSpot(NoSpot);
		}
	}

	/** Re-layout children (label) and reposition the right port.
		@param layouter        The object that changed, potentially causing a relayout.
	*/
	public void layoutChildren(JGoObject layouter)
	{
		if (this.isInitializing())
			return;

		// Only a change to the label, or a general relayout with null, repositions anything. Other
		// child changes leave the layout as it is.
		if (layouter == null ||
				layouter == this.getLabel())
		{
			super.layoutChildren(layouter);
			if (this.getRightPort() != null)
			{
				// The port is placed after super lays out the label and background, so it follows
				// the resized background.
				this.getRightPort().setSpotLocation(Center,
						this.getBackground(), Center);
			}
		}
	}

	public void resetColors()
	{
		// This does nothing without a Person. Any sex other than MALE or FEMALE, such as UNSEXED,
		// gets black text on white.
		if (this.getPerson() == null)
			return;
		if (this.getPerson().isMale())
		{
			this.getLabel().setTextColor(myMaleTextColor);
			this.setPen(myMaleRectPen);
			this.setBrush(myMaleRectBrush);
		}
		else if (this.getPerson().isFemale())
		{
			this.getLabel().setTextColor(myFemaleTextColor);
			this.setPen(myFemaleRectPen);
			this.setBrush(myFemaleRectBrush);
		}
		else
		{
			this.getLabel().setTextColor(Color.black);
			this.setPen(JGoPen.black);
			this.setBrush(JGoBrush.white);
		}
	}

	public String getToolTipText()
	{
		// Null when no Person is set. Unknown years show as "?", e.g. "? - 1542" or "1491 - 1547,
		// King of England 1509-1547".
		String tip = null;
		Person per = this.getPerson();
		if (per != null)
		{
			// begin with years
			if (per.birthdate == null)
				tip = "?";
			else
				tip = "" + per.birthdate.get(Calendar.YEAR);
			tip += " - ";
			if (per.deathdate == null)
				tip += "?";
			else
				tip += per.deathdate.get(Calendar.YEAR);

			if (per.alias != null)
			{
				tip += ", ";
				tip += per.alias;
			}
		}
		return tip;
	}

	public Person getPerson()
	{
		return this.myPerson;
	}

	public void setPerson(Person info)
	{
		// info must not be null because it is dereferenced. myPerson is set before resetColors,
		// which reads it.
		this.myPerson = info;
		if (info.name == null)
			this.setText("<unknown>");
		else
			this.setText(info.name);
		this.resetColors();
	}

	/**
	 * These are shared by all nodes, and a change shows on a node only at its next resetColors
	 * call.
	 */
	public static Color myFemaleTextColor = Color.black;
	public static JGoPen myFemaleRectPen = JGoPen.Null;
	public static JGoBrush myFemaleRectBrush = JGoBrush.makeStockBrush(new Color(250, 200, 200)); // pink
	public static Color myMaleTextColor = Color.black;
	public static JGoPen myMaleRectPen = JGoPen.Null;
	public static JGoBrush myMaleRectBrush = JGoBrush.makeStockBrush(new Color(200, 200, 250)); // blue

	private Person myPerson = null;
}
