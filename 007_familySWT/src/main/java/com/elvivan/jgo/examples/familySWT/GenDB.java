package com.elvivan.jgo.examples.familySWT;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

/**
 * A database of people and their generational relationships.
 * This can load information about families.
 */
public class GenDB implements Serializable {
  public GenDB() {
  }
  /** Load the database with information about some of the Tudors.
   */
  public void load() {

	// Record numbers rise from the oldest generation, so Henry VII (1) is the lowest-numbered root
	// and is laid out first. A parent of -1 means unknown. A year of -1 means no date.
	makePerson( 1, "Henry VII", Person.MALE, -1, -1, 1457, 1509).alias = "King of England 1485-1509";
	makePerson( 2, "Elizabeth", Person.FEMALE, -1, -1, 1465, 1503);
	makeMarriage( 1, 2);

	makePerson( 3, "Arthur", Person.MALE, 1, 2, 1486, 1502);
	makePerson( 4, "Catherine of Aragon", Person.FEMALE, -1, -1, 1485, 1536);
	makeMarriage( 3, 4);

	makePerson( 5, "Margaret", Person.FEMALE, 1, 2, 1489, 1541);
	makePerson( 6, "James IV", Person.MALE, -1, -1, 1473, 1513).alias = "of Scotland";
	makeMarriage( 5, 6);

	makePerson( 7, "Archibald Douglas", Person.MALE, -1, -1, 1489, 1557).alias = "Earl of Angus";
	makeMarriage( 5, 7);

	makePerson( 8, "Henry VIII", Person.MALE, 1, 2, 1491, 1547).alias = "King of England 1509-1547";
	makeMarriage( 8, 4);
	makePerson( 9, "Anne Boleyn", Person.FEMALE, -1, -1, 1507, 1536);
	makeMarriage( 8, 9);
	makePerson(10, "Jane Seymour", Person.FEMALE, -1, -1, 1509, 1537);
	makeMarriage( 8, 10);
	makePerson(11, "Anne of Cleves", Person.FEMALE, -1, -1, 1515, 1557);
	makeMarriage( 8, 11);
	makePerson(12, "Catherine Howard", Person.FEMALE, -1, -1, -1, 1542);
	makeMarriage( 8, 12);
	makePerson(13, "Catherine Parr", Person.FEMALE, -1, -1, 1512, 1548);
	makeMarriage( 8, 13);

	makePerson(14, "Elizabeth", Person.FEMALE, 1, 2, 1492, 1495);

	makePerson(15, "Mary", Person.FEMALE, 1, 2, 1496, 1533);
	makePerson(16, "Louis XII", Person.MALE, -1, -1, 1462, 1515).alias = "of France";
	makeMarriage( 15, 16);
	makePerson(17, "Charles Brandon", Person.MALE, -1, -1, -1, 1545).alias = "Duke of Suffolk";
	makeMarriage( 15, 17);

	makePerson(18, "Edmund", Person.MALE, 1, 2, 1499, 1499);
	makePerson(19, "Catherine", Person.FEMALE, 1, 2, 1503, 1503);

	makePerson(20, "James V", Person.MALE, 5, 6, 1512, 1542).alias = "of Scotland";
	makePerson(21, "Mary of Guise", Person.FEMALE, -1, -1, 1515, 1560);
	makeMarriage( 20, 21);
	makePerson(22, "5 died young", Person.UNSEXED, 5, 6, -1, -1);

	makePerson(23, "Margaret", Person.FEMALE, 5, 7, 1515, 1578);
	makePerson(24, "Matthew Stewart", Person.MALE, -1, -1, 1516, 1571).alias = "Earl of Lennox";
	makeMarriage( 23, 24);

	makePerson(25, "Mary I", Person.FEMALE, 8, 4, 1516, 1558).alias = "Queen of England 1553-1558";
	makePerson(26, "Philip II", Person.MALE, -1, -1, 1527, 1598).alias = "of Spain";
	makeMarriage( 25, 26);
	makePerson(27, "3 died young", Person.UNSEXED, 8, 4, -1, -1);

	makePerson(28, "Elizabeth I", Person.FEMALE, 8, 9, 1533, 1603).alias = "Queen of England 1558-1603";

	makePerson(29, "Edward VI", Person.MALE, 8, 10, 1537, 1553).alias = "King of England 1547-1553";

	makePerson(30, "Henry", Person.MALE, 15, 17, 1516, 1534).alias = "Earl of Lincoln";
	makePerson(31, "Frances", Person.FEMALE, 15, 17, 1517, 1559);
	makePerson(32, "Henry Grey", Person.MALE, -1, -1, 1517, 1554).alias = "Duke of Suffolk";
	makeMarriage( 31, 32);
	makePerson(33, "Eleanor", Person.FEMALE, 15, 17, 1519, 1547);
	makePerson(34, "Henry Clifford", Person.MALE, -1, -1, 1517, 1570).alias = "Earl of Cumberland";
	makeMarriage( 33, 34);

	makePerson(35, "2 died young", Person.UNSEXED, 20, 21, -1, -1);

	makePerson(36, "Mary", Person.FEMALE, 20, 21, 1542, 1587).alias = "Queen of Scots 1542-1567";
	makePerson(37, "Francis II", Person.MALE, -1, -1, 1544, 1560).alias = "of France";
	makeMarriage( 36, 37);
	makePerson(38, "Henry Stewart", Person.MALE, 23, 24, 1545, 1567).alias = "Lord Darnley";
	makeMarriage( 36, 38);
	makePerson(39, "James Hepburn", Person.MALE, -1, -1, 1536, 1578).alias = "Earl of Bothwell";
	makeMarriage( 36, 39);

	makePerson(40, "Charles", Person.MALE, 23, 24, 1556, 1576).alias = "Earl of Lennox";
	makePerson(41, "Elizabeth Cavendish", Person.FEMALE, -1, -1, -1, 1582);
	makeMarriage( 40, 41);
	makePerson(42, "6 died young", Person.UNSEXED, 23, 24, -1, -1);

	// Record numbers need not be contiguous; 43 to 49 are simply absent.
	makePerson(50, "James I", Person.MALE, 36, 38, 1566, 1625).alias = "King of England 1603-1625, King of Scotland 1567-1625";
	makePerson(51, "Anne", Person.FEMALE, -1, -1, 1574, 1619).alias = "daughter of Frederick II of Denmark";
	makeMarriage( 50, 51);

  }
  /** Create a person with the given data.
   * If that person already exists because of a forward reference reference, just change the data and return the same person.
   * Also adds this person to the other persons' lists of children in the database.
   */
  protected Person makePerson(int number, String name, int sex, int father, int mother, int birthyear, int deathyear) {
  	// getPerson creates the record if it is missing and returns null only for -1. The number must
  	// not be -1, because load() dereferences the result.
  	Person p = getPerson(number);
  	if (p == null) return p;
    p.name = name;
    p.sex = sex;
    p.father = father;
    p.mother = mother;
    // Years of 1000 or less, including -1, leave the date null. Known years become January 1 of
    // that year.
    if (birthyear > 1000)
    	p.birthdate = new GregorianCalendar(birthyear, Calendar.JANUARY, 1);
    if (deathyear > 1000)
    	p.deathdate = new GregorianCalendar(deathyear, Calendar.JANUARY, 1);
	  // record child with parents
    Person fp = getPerson(father);
    if (fp != null) {
      Vector children = fp.childrenlist;
      // Calling makePerson twice for one number adds the child to each parent's list twice.
      children.add(new Integer(number));
    }
    fp = getPerson(mother);
    if (fp != null) {
      Vector children = fp.childrenlist;
      children.add(new Integer(number));
    }
    return p;
  }
  /** Create two-way marriage link between the two people.
   * That is, this will add this marriage once for each person's spouse list.
   */
  protected void makeMarriage(int husb_number, int wife_number) {
  	// An unknown number creates a placeholder person. If it is never filled in, it keeps a null
  	// name and sex 0.
  	Person husb = getPerson(husb_number);
  	if (husb != null) {
  		husb.spouseslist.add(new Integer(wife_number));
  		// keep the wedding lists the same size as the spouses list
  		husb.weddingdateslist.add(null);
  		husb.weddingplaceslist.add(null);
  	}
  	Person wife = getPerson(wife_number);
  	if (wife != null) {
  		wife.spouseslist.add(new Integer(husb_number));
  		wife.weddingdateslist.add(null);
  		wife.weddingplaceslist.add(null);
  	}
  }

  /** Return a Person instance that exists in the database.
   * If necessary, creates a person in the database.
   * If the parameter is -1, this just returns null without
   * creating a new person.
   */
  protected Person getPerson(int id) {
  	// -1 is never stored, so findPerson(-1) always returns null.
  	if (id == Person.UNKNOWN) return null;
  	Person p = findPerson(id);
    if (p == null) {
      p = new Person();
      p.number = id;
	    myIdMap.put(new Integer(id), p);
    }
    return p;
  }
  /** Look for a particular person by their record ID.
   * If not found, returns null.
   */
  public Person findPerson(int id) {
  	// Integer keys compare by value, so a new Integer finds the stored entry.
  	return (Person)myIdMap.get(new Integer(id));
  }

  /** Return an iterator over all of the people currently in the database.
   */
  public Iterator getIterator() {
  	return myIdMap.values().iterator();
  }

  /**
   * Keyed by Integer record number, so values iterate in ascending numeric order.
   */
  protected TreeMap myIdMap = new TreeMap();
}
