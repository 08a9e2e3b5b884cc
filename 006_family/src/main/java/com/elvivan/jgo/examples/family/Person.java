package com.elvivan.jgo.examples.family;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/** A Person node in a family tree.
*/
public class Person implements Serializable
{
	/**
	 * Sentinel for an absent person number; father and mother hold it when unknown.
	 */
	public static final int UNKNOWN = -1;
	public static final int UNSEXED = 0;
	public static final int FEMALE = 1;
	public static final int MALE = 2;

	public boolean isMale()
	{
		return this.sex == MALE;
	}

	public boolean isFemale()
	{
		return this.sex == FEMALE;
	}

	public Person()
	{
	}

	public int number = UNKNOWN; // the unique id of this person
	public String name = null; // the person's name
	public int sex = UNSEXED;
	public int father = UNKNOWN; // the person's number
	public int mother = UNKNOWN; // the person's number
	public String alias = null; // a nickname, epithet, title, etc.
	public Calendar birthdate = null;
	public String birthplace = null;
	public Calendar baptizeddate = null;
	public String baptizedplace = null;
	public Calendar deathdate = null;
	public String deathplace = null;
	public Calendar burieddate = null;
	public String buriedplace = null;
	// spouses and wedding date/place
	public Vector spouseslist = new Vector(); // List<Integer>
	public Vector weddingdateslist = new Vector(); // List<Calendar>
	public Vector weddingplaceslist = new Vector(); // List<String>
	// children
	public Vector childrenlist = new Vector(); // List<Integer>
	public String occupation = null;
	public String notes = null;

	public int flags = 0;

	public boolean isMarked(int flag)
	{
		// True only when every bit of flag is set. Flags 5 gives true for 1 but false for 3. A
		// flag of 0 is always true.
		return (this.flags & flag) == flag;
	}
	public void Mark(int flag)
	{
		this.flags |= flag;
	}
	public void Clear(int flag)
	{
		this.flags = (this.flags & ~flag);
	}
	public void Invert(int flag)
	{
		// A partly set multi-bit flag gets all its bits set, not each one toggled: flags 1,
		// Invert(3) gives 3.
		if (this.isMarked(flag))
			this.Clear(flag);
		else
			this.Mark(flag);
	}
}
