package com.elvivan.jgo.examples.familySWT;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/** Information about a person, to be put into a database.
 */
public class Person implements Serializable {
  /**
   * equals and hashCode are not overridden, so maps keyed by Person go by instance identity.
   */
  public Person() { }

  /** Return true if this person is male.
   */
  public boolean isMale() { return sex == MALE; }
  /** Return true if this person is female.
   */
  public boolean isFemale() { return sex == FEMALE; }

  /** Return true if have marked with these flags.
   */
  public boolean isMarked(int f) { return (flags & f) == f; }
  /** Set the flags.
   */
  public void Mark(int f) { flags |= f; }
  /** Unset the flags.
   */
  public void Clear(int f) { flags &= ~f; }
  /** Flip the flags.
   */
  public void Invert(int f) { if (isMarked(f)) Clear(f); else Mark(f); }

  // constant general data:
  public int number = UNKNOWN;  // record number in the database, or -1 if not known
  public String name = null;
  /**
   * The default of 0 is UNSEXED, for which isMale and isFemale are both false.
   */
  public int sex = UNSEXED;  // unknown, male, or female: UNSEXED, MALE, FEMALE
  public int father = UNKNOWN;
  /**
   * -1 means no known parent. GenDB.getPerson returns null for -1.
   */
  public int mother = UNKNOWN;  // record numbers

  // optional data:
  public String alias = null;  // an identifying characteristic

  public Calendar birthdate = null;  // null if unknown
  public String birthplace = null;
  public Calendar baptizeddate = null;
  public String baptizedplace = null;
  public Calendar deathdate = null;
  public String deathplace = null;
  public Calendar burieddate = null;
  public String buriedplace = null;

  // the wedding date and place lists run parallel to spouseslist; entries may be null
  public Vector spouseslist = new Vector();  // List<Integer>, spouses
  /**
   * GenDB.makeMarriage appends to all three lists together, keeping them the same length.
   */
  public Vector weddingdateslist = new Vector();  // List<Calendar> (same size as spouseslist)
  public Vector weddingplaceslist = new Vector();  // List<String> (same size as spouseslist)
  public Vector childrenlist = new Vector();  // List<Integer>

  public String occupation = null;  // for example, "knight" or "serf" or "monk"
  public String notes = null;  // descriptive material, possibly with more dates and places

  /**
   * isMarked(f) needs every bit of f set. isMarked(0) is always true.
   */
  public int flags = 0;  // used for marking

  /**
   * UNKNOWN (-1) is distinct from UNSEXED (0). A new Person starts as UNSEXED, not UNKNOWN.
   */
  public static final int UNKNOWN = -1;
  public static final int UNSEXED = 0;
  public static final int FEMALE = 1;
  public static final int MALE = 2;

}
