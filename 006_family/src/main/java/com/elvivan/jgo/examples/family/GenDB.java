/*
 * Builds an in-memory genealogy of people keyed by integer id, and fills it with a fixed set of
 * records when load is called. load calls makePerson and makeMarriage, which both go through
 * getPerson. getPerson returns the existing Person for an id, or creates and stores a blank one,
 * so an id can be referenced before its record is filled. makePerson adds each child id to its
 * parents' child lists, and makeMarriage records the link on both spouses. The TreeMap keeps
 * entries sorted by id, and getIterator hands that ordering to callers.
 */
package com.elvivan.jgo.examples.family;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TreeMap;

/** A 'database' of Persons.
 *
*/
public class GenDB implements Serializable
{
	/** Load a fixed set of people. */
	public void load()
	{
		// this only loads a small subset of the Tudors and their relatives

		// 1st generation : Henry VII
		Person henrytudor = this.makePerson(
				1, // number
				"Henry VII", // name
				Person.MALE, // sex
				-1, // father
				-1, // mother
				1457, // birth date
				1509); // death date
		// makePerson returns the stored Person, so fields it does not take, such as alias, are set
		// on the returned object afterwards.
		henrytudor.alias = "King of England 1485-1509";

		this.makePerson(2, "Elizabeth", Person.FEMALE, -1, -1, 1465, 1503);
		// Marriages refer to ids, so both people are made first; otherwise getPerson would create
		// a blank record for the missing id.
		this.makeMarriage(1, 2);

		// 2nd generation : Arthur, Margaret, Henry VIII are Henry's children
		this.makePerson(3, "Arthur", Person.MALE, 1, 2, 1486, 1502);
		this.makePerson(4, "Catherine of Aragon", Person.FEMALE, -1, -1, 1485, 1536);
		this.makeMarriage(3, 4);

		this.makePerson(5, "Margaret", Person.FEMALE, 1, 2, 1489, 1541);
		Person jamesstuart = this.makePerson(6, "James IV", Person.MALE, -1, -1, 1473, 1513);
		jamesstuart.alias = "of Scotland";
		this.makeMarriage(5, 6);

		Person angus = this.makePerson(7, "Archibald Douglas", Person.MALE, -1, -1, 1489, 1557);
		angus.alias = "Earl of Angus";
		// A second marriage appends to the same lists, so id 5 ends with spouses [6, 7] in call
		// order.
		this.makeMarriage(5, 7);

		Person henryviii = this.makePerson(8, "Henry VIII", Person.MALE, 1, 2, 1491, 1547);
		henryviii.alias = "King of England 1509-1547";
		this.makeMarriage(8, 4);
		this.makePerson(9, "Anne Boleyn", Person.FEMALE, -1, -1, 1507, 1536);
		this.makeMarriage(8, 9);
		this.makePerson(10, "Jane Seymour", Person.FEMALE, -1, -1, 1509, 1537);
		this.makeMarriage(8, 10);
		this.makePerson(11, "Anne of Cleves", Person.FEMALE, -1, -1, 1515, 1557);
		this.makeMarriage(8, 11);
		// birth year unknown
		this.makePerson(12, "Catherine Howard", Person.FEMALE, -1, -1, -1, 1542);
		this.makeMarriage(8, 12);
		this.makePerson(13, "Catherine Parr", Person.FEMALE, -1, -1, 1512, 1548);
		this.makeMarriage(8, 13);

		this.makePerson(14, "Elizabeth", Person.FEMALE, 1, 2, 1492, 1495);

		// Mary Tudor is Henry's sister
		this.makePerson(15, "Mary", Person.FEMALE, 1, 2, 1496, 1533);
		Person louisxii = this.makePerson(16, "Louis XII", Person.MALE, -1, -1, 1462, 1515);
		louisxii.alias = "of France";
		this.makeMarriage(15, 16);
		Person brandon = this.makePerson(17, "Charles Brandon", Person.MALE, -1, -1, -1, 1545);
		brandon.alias = "Duke of Suffolk";
		this.makeMarriage(15, 17);

		this.makePerson(18, "Edmund", Person.MALE, 1, 2, 1499, 1499);
		this.makePerson(19, "Catherine", Person.FEMALE, 1, 2, 1503, 1503);

		// 3rd generation : James V, Margaret, Mary I, Elizabeth I, Edward VI, Henry, Frances, Eleanor
		Person jamesfifth = this.makePerson(20, "James V", Person.MALE, 5, 6, 1512, 1542);
		jamesfifth.alias = "of Scotland";
		this.makePerson(21, "Mary of Guise", Person.FEMALE, -1, -1, 1515, 1560);
		this.makeMarriage(20, 21);

		// A group entry: UNSEXED, with both years -1, so neither date is set, but it is still
		// added to the child lists of ids 5 and 6.
		this.makePerson(22, "5 died young", Person.UNSEXED, 5, 6, -1, -1);

		this.makePerson(23, "Margaret", Person.FEMALE, 5, 7, 1515, 1578);
		Person matthewstuart = this.makePerson(24, "Matthew Stewart", Person.MALE, -1, -1, 1516, 1571);
		matthewstuart.alias = "Earl of Lennox";
		this.makeMarriage(23, 24);

		Person maryctudor = this.makePerson(25, "Mary I", Person.FEMALE, 8, 4, 1516, 1558);
		maryctudor.alias = "Queen of England 1553-1558";
		Person philipii = this.makePerson(26, "Philip II", Person.MALE, -1, -1, 1527, 1598);
		philipii.alias = "of Spain";
		this.makeMarriage(25, 26);

		this.makePerson(27, "3 died young", Person.UNSEXED, 8, 4, -1, -1);

		Person elizabethtudor = this.makePerson(28, "Elizabeth I", Person.FEMALE, 8, 9, 1533, 1603);
		elizabethtudor.alias = "Queen of England 1558-1603";

		Person edwardtudor = this.makePerson(29, "Edward VI", Person.MALE, 8, 10, 1537, 1553);
		edwardtudor.alias = "King of England 1547-1553";

		Person henrybrandon = this.makePerson(30, "Henry", Person.MALE, 15, 17, 1516, 1534);
		henrybrandon.alias = "Earl of Lincoln";

		this.makePerson(31, "Frances", Person.FEMALE, 15, 17, 1517, 1559);
		Person henrygrey = this.makePerson(32, "Henry Grey", Person.MALE, -1, -1, 1517, 1554);
		henrygrey.alias = "Duke of Suffolk";
		this.makeMarriage(31, 32);

		this.makePerson(33, "Eleanor", Person.FEMALE, 15, 17, 1519, 1547);
		Person henrycliffpp = this.makePerson(34, "Henry Clifford", Person.MALE, -1, -1, 1517, 1570);
		henrycliffpp.alias = "Earl of Cumberland";
		this.makeMarriage(33, 34);

		// 4th generation : children of James V and of Margaret
		this.makePerson(35, "2 died young", Person.UNSEXED, 20, 21, -1, -1);

		Person marystuart = this.makePerson(36, "Mary", Person.FEMALE, 20, 21, 1542, 1587);
		marystuart.alias = "Queen of Scots 1542-1567";
		Person francesii = this.makePerson(37, "Francis II", Person.MALE, -1, -1, 1544, 1560);
		francesii.alias = "of France";
		this.makeMarriage(36, 37);
		Person henrystuart = this.makePerson(38, "Henry Stewart", Person.MALE, 23, 24, 1545, 1567);
		henrystuart.alias = "Lord Darnley";
		this.makeMarriage(36, 38);
		Person bothwell = this.makePerson(39, "James Hepburn", Person.MALE, -1, -1, 1536, 1578);
		bothwell.alias = "Earl of Bothwell";
		this.makeMarriage(36, 39);

		Person charlesstuart = this.makePerson(40, "Charles", Person.MALE, 23, 24, 1556, 1576);
		charlesstuart.alias = "Earl of Lennox";
		this.makePerson(41, "Elizabeth Cavendish", Person.FEMALE, -1, -1, -1, 1582);
		this.makeMarriage(40, 41);

		this.makePerson(42, "6 died young", Person.UNSEXED, 23, 24, -1, -1);

		// 5th generation : James I
		Person jamesitudor = this.makePerson(50, "James I", Person.MALE, 36, 38, 1566, 1625);
		jamesitudor.alias = "King of England 1603-1625, King of Scotland 1567-1625";
		Person anneofdenmark = this.makePerson(51, "Anne", Person.FEMALE, -1, -1, 1574, 1619);
		anneofdenmark.alias = "daughter of Frederick II of Denmark";
		this.makeMarriage(50, 51);
	}

	protected Person makePerson(int i, String n, int sx, int fa, int mo, int birth, int death)
	{
		Person per = this.getPerson(i);
		if (per != null)
		{
			per.name = n;
			per.sex = sx;
			per.father = fa;
			per.mother = mo;

			// Years of 1000 or less, including the -1 used for unknown, leave the date null. A
			// known year becomes January 1 of that year, since GregorianCalendar months start at
			// 0; for example, 1457 gives 1 Jan 1457.
			if (birth > 1000)
				per.birthdate = new GregorianCalendar(birth, 0, 1);
			if (death > 1000)
				per.deathdate = new GregorianCalendar(death, 0, 1);

			// getPerson returns null for -1, so a person with unknown parents is added to no child
			// list; a parent id not yet made would be created blank here.
			Person father = this.getPerson(fa);
			if (father != null)
				father.childrenlist.add(new Integer(i));

			Person mother = this.getPerson(mo);
			if (mother != null)
				mother.childrenlist.add(new Integer(i));
		}
		// null comes back only when i is UNKNOWN, which load never passes.
		return per;
	}

	protected void makeMarriage(int i, int spo)
	{
		Person per = this.getPerson(i);
		if (per != null)
		{
			per.spouseslist.add(new Integer(spo)); // will add Integer object to this vector
			// A null date and place are added with each spouse so the three lists stay
			// index-aligned: entry k of each describes marriage k.
			per.weddingdateslist.add(null);
			per.weddingplaceslist.add(null);
		}
		// The reverse link is added separately, so each call records the pair on both people.
		per = this.getPerson(spo);
		if (per != null)
		{
			per.spouseslist.add(new Integer(i));
			per.weddingdateslist.add(null);
			per.weddingplaceslist.add(null);
		}
	}

	// return or create the appropriate Person, initialized with given Id,
	//  and no other fields are set
	protected Person getPerson(int id)
	{
		// Guards the -1 sentinel so that no record with id UNKNOWN is ever put in the map.
		if (id == Person.UNKNOWN)
			return null;
		Person per = this.findPerson(id);
		if (per == null)
		{
			per = new Person();
			per.number = id;
			// The new record is stored at once, so a later lookup of the same id returns this same
			// object.
			myIdMap.put(new Integer(id), per);
		}
		return per;
	}

	// find the existing Person
	public Person findPerson(int id)
	{
		// Unlike getPerson, this never creates an entry; an id not in the map yields null.
		return (Person)myIdMap.get(new Integer(id));
	}

	// get an Iterator over all the People
	public Iterator getIterator()
	{
		return myIdMap.values().iterator(); //preserves id number ordering
	}

	/**
	 * Keys are Integer ids and values are Person objects; the code here only adds entries and
	 * never removes them.
	 */
	protected TreeMap myIdMap = new TreeMap();
}
