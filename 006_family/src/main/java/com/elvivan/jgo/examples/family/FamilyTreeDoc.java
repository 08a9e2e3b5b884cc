package com.elvivan.jgo.examples.family;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoPen;
import com.elvivan.jgo.JGoPort;
import com.elvivan.jgo.examples.Comment;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * A document (with a database) for maintaining genealogical
 * information for drawing a family tree.
 */
public class FamilyTreeDoc extends JGoDocument {

	/**
	 * Creating a family tree doc loads in a database.
	 * When showing a document in a view, call initNodes to create PersonNodes and their links.
	 * Then call layoutNodes to layout the ancestry tree.
	 */
  public FamilyTreeDoc() {
		// The instance initializer has already created myDB and myMap by the time this body runs,
		// so load() fills an existing empty database.
		myDB.load();
  }

  /** Make PersonNodes and appropriate links to represent the database in the document.
   */
  public void initNodes() {
  	// don't do any kind of incremental updates on the view until
  	// all nodes have been added and all their links have been created
  	setSuspendUpdates(true);

		// do the children first, which will also create the marriage links and their and marriage nodes from parents to children
    Iterator it = myDB.getIterator();
		// The database iterates in ascending record number. getNode creates each node only once,
		// so a person reached again as a parent or spouse reuses the same node.
		while (it.hasNext()) {
		  Person p = (Person)it.next();
		  PersonNode child = getNode(p);
		  // Unknown parents (-1) are never stored in the database, so findPerson returns null,
		  // getNode returns null and getChildLink adds no link.
		  PersonNode mother = getNode(myDB.findPerson(p.mother));
		  getChildLink(getNode(myDB.findPerson(p.father)), mother, child);
		  Vector list = p.spouseslist;
		  for (int i = 0; i < list.size(); i++) {
		  	Integer id = (Integer)list.get(i);
		  	// Each marriage appears in both spouses' lists. The second visit finds the existing
		  	// link through findMarriageLink instead of adding a duplicate.
		  	getMarriageLink(child, getNode(myDB.findPerson(id)));
		  }
		}
  	// Updates must be resumed here because layoutNodes suspends and resumes them itself.
  	setSuspendUpdates(false);
  	layoutNodes();

  	setSuspendUpdates(true);
  	// add something to describe the sample
  	Comment c = new Comment("Some of the Tudors of English royalty in the 1500's.\n\n" +
				"Women are pink; men are blue; marriage links are green.\n\n" +
				"Tooltips provide more information about each person.\n" +
				"DELETE to remove selected people from the tree;\n" +
				"CTRL-L to reposition all the people;\n" +
				"INSERT to start over with the original tree;\n" +
				"CTRL-P to print; CTRL-Q to quit.");
  	// The comment is added after layout and is not a PersonNode, so later layouts never move it.
  	c.setTopLeft(350, 400);
  	addObjectAtHead(c);
  	setSuspendUpdates(false);
  }

  /**
   * Look for a PersonNode that represents the given Person.
   * @param person may be null
   * @return null if not found or is no such person or is null
   */
  public PersonNode findNode(Person person) {
  	if (person == null) return null;
  	// The instanceof test also covers a missing entry, for which get returns null.
  	Object obj = myMap.get(person);
  	return obj instanceof PersonNode ? (PersonNode)obj : null;
  }
  /** Allocate a PersonNode that represents the given Person, adding it to
   * the document if it hasn't already been added.
   * @return null only if the person is null
   */
  public PersonNode getNode(Person person) {
  	if (person == null) return null;
  	PersonNode n = findNode(person);
  	if (n == null) {
  		// Person does not override equals or hashCode, so myMap matches the exact Person instance.
  		n = new PersonNode("");
  		n.setPerson(person);
  		addObjectAtTail(n);
  		// Every node added here has a map entry. removeObject and deleteContents remove those
  		// entries again.
  		myMap.put(person, n);
  	}
  	return n;
  }

  /**
   * Override base class method in order 
   * to remove the person's node from our map.
   */
  public void removeObject(JGoObject obj) {
  	if (obj instanceof PersonNode) {
  		Person person = ((PersonNode)obj).getPerson();
  		if (person != null) {
		  	// Without this, a later getNode for this person would return the removed node instead
		  	// of making a new one.
		  	myMap.remove(person);
  		}
  	}
  	super.removeObject(obj);
  }
  /**
   * Override base class method in order to clear our mapping as well.
   */
  public void deleteContents() {
  	// The map is cleared so that initNodes after a reset builds fresh nodes instead of finding the
  	// deleted ones.
  	myMap.clear();
  	super.deleteContents();
  }

  // Utilities for finding, and making, and removing links

  /**
   * Look for a link between the two given nodes' right ports.
   * It does not matter which one is "from" and which is "to".
   * @param a a PersonNode
   * @param b a PersonNode
   * @return the link, or null if none
   */
  public JGoLabeledLink findMarriageLink(PersonNode a, PersonNode b) {
  	if (a == null) return null;
  	if (b == null) return null;
		// A link may have been made with either node as its first port. Scanning one port's links
		// and comparing the other end matches both directions.
		JGoPort fromport = a.getRightPort();
		JGoPort toport = b.getRightPort();
		// look at all the links at the from port
		JGoListPosition pos = fromport.getFirstLinkPos();
		while (pos != null) {
			JGoLink link = fromport.getLinkAtPos(pos);
			// Advance before using the link, matching the iteration pattern used elsewhere in this
			// class.
			pos = fromport.getNextLinkPos(pos);
			JGoPort other_port = link.getOtherPort(fromport);
			if (other_port == toport) {
				// a link to the to port already exists, so don't create another link
				return (JGoLabeledLink)link;
			}
		}
		return null;
  }
  /**
   * Create a marriage link between the two given nodes' right ports.
   * This ignores the marriage dates.
   * @param a a PersonNode
   * @param b a PersonNode
   * @return the existing or new link, or null if either person is null
   */
  public JGoLabeledLink getMarriageLink(PersonNode a, PersonNode b) {
  	if (a == null) return null;
  	if (b == null) return null;
  	JGoLabeledLink result = findMarriageLink(a, b);
  	if (result == null) {
  		// doesn't exist, add the link
  		JGoPort fromport = a.getRightPort();
  		JGoPort toport = b.getRightPort();
    	result = new JGoLabeledLink(fromport, toport);
    	result.setSelectable(false);  // avoid root looking stuff
  		result.setPen(myMarriageLinkPen);

  		// This invisible port is where child links attach. getChildLink connects each child's top
  		// port to it.
  		JGoPort label = new JGoPort();
  		// make the label itself not visible
  		label.setStyle(JGoPort.StyleHidden);
  		label.setFromSpot(JGoObject.BottomCenter);
  		label.setToSpot(JGoObject.BottomCenter);
  		result.setMidLabel(label);

  		// Links go at the head of the object list, ahead of the person nodes that getNode adds at
  		// the tail.
  		addObjectAtHead(result);
  	}
  	return result;
  }
  /** Return the middle label port, which has to exist.
   * If there is none, look for the other ones.
   */
  public JGoPort getMarriageLinkPortForChild(JGoLabeledLink link) {
  	JGoPort p = (JGoPort)link.getMidLabel();
  	// layoutTree moves this port from the mid label to the from or to label. After a layout the
  	// mid label can be empty, so both other labels are checked.
  	if (p == null) p = (JGoPort)link.getToLabel();
  	if (p == null) p = (JGoPort)link.getFromLabel();
  	return p;
  }

  /** Find a link between the two given nodes' right ports
   * and the given child's top port.  The child needs to be a
   * child of both parents.
   * @param father the male PersonNode
   * @param mother the female PersonNode
   * @param child the PersonNode for one of their children
   * @return the link between the marriage link at the father-mother and the top of the child,
   * or null if there is no such link
   */
  public JGoLink findChildLink(PersonNode father, PersonNode mother, PersonNode child) {
  	if (father == null) return null;
  	if (mother == null) return null;
  	if (child == null) return null;
  	JGoLabeledLink marriagelink = findMarriageLink(father, mother);
  	if (marriagelink == null) return null;
  	JGoPort marriageport = getMarriageLinkPortForChild(marriagelink);
  	JGoPort childport = child.getTopPort();
		JGoListPosition pos = childport.getFirstLinkPos();
		// Only the first link on the child's top port is checked, because getChildLink creates at
		// most one link into it.
		if (pos != null) {
			JGoLink link = childport.getLinkAtPos(pos);
			// should be only one link coming into the child
			if (link.getOtherPort(childport) == marriageport) {
				return link;
			}
		}
  	return null;
  }
  /**
   * Create a link from the child to the marriage link between the parents' nodes.
   * @param father should be the father's PersonNode
   * @param mother should be the mother's PersonNode
   * @param child should be one of their child PersonNodes
   * @return the link from the marriage link to the child
   */
  public JGoLink getChildLink(PersonNode father, PersonNode mother, PersonNode child) {
  	if (father == null) return null;
  	if (mother == null) return null;
  	if (child == null) return null;
  	JGoLink result = findChildLink(father, mother, child);
  	if (result == null) {
  		// doesn't exist, add the link
    	JGoPort marriageport = getMarriageLinkPortForChild(getMarriageLink(father, mother));
    	JGoPort childport = child.getTopPort();
    	result = new JGoLink(marriageport, childport);
    	result.setSelectable(false);  // avoid root looking stuff
  		// getNode always sets the person, so getPerson is not null. Unsexed people get a black
  		// link.
  		if (child.getPerson().isMale())
    		result.setPen(mySonLinkPen);
  		else if (child.getPerson().isFemale())
    		result.setPen(myDaughterLinkPen);
  		else 
    		result.setPen(JGoPen.black);

  		addObjectAtHead(result);
  	}
  	return result;
  }

  /** Position all of the nodes' top-left locations.
   */
  public void layoutNodes() {
    // Layout starts at (10, 10), so every node placed here has left or top of at least 10, which
    // isPositioned relies on.
    Rectangle forest = new Rectangle(10, 10, 0, 0);
    // have to position every node, done recursively by looking for all roots
  	setSuspendUpdates(true);
  	// first, make sure they are all in the same place
    PersonNode mostimportant = null;
    // This starting value is larger than any record number. The result is the lowest-numbered
    // person with no child link into the top port.
    int mostimportantnumber = 99999999;
    JGoListPosition pos = getFirstObjectPos();
		while (pos != null) {
			JGoObject obj = getObjectAtPos(pos);
			pos = getNextObjectPosAtTop(pos);
			if (obj instanceof PersonNode) {
				PersonNode pn = (PersonNode)obj;
				// Every node is reset to (0, 0) so that isPositioned reports false for all of them
				// before layout begins.
				pn.setTopLeft(0, 0);
				Person p = pn.getPerson();
			  if (p.number < mostimportantnumber && pn.getTopPort().hasNoLinks()) {  // is a root person
			  	mostimportant = pn;
			  	mostimportantnumber = p.number;
			  }
			}
		}
		// positions the nodes recursively starting from the most important root
		if (mostimportant != null) {
	    layoutTree(mostimportant, forest);
		}
	  // Move the origin past the first tree so the disconnected trees start to its right.
	  forest.x += forest.width;
	  forest.width = 0;
	  // now disconnected nodes
    pos = getFirstObjectPos();
		while (pos != null) {
			JGoObject obj = getObjectAtPos(pos);
			pos = getNextObjectPosAtTop(pos);
			if (obj instanceof PersonNode) {
				PersonNode pn = (PersonNode)obj;
				pn.getPerson();
			  // These are remaining roots that nothing has placed yet. Spouses already positioned
			  // by layoutTree are skipped.
			  if (!isPositioned(pn) && pn.getTopPort().hasNoLinks()) {
			  	layoutTree(pn, forest);
			  	forest.x += forest.width;
			  	forest.width = 0;
			  }
			}
		}
  	setSuspendUpdates(false);
  }
  /** Position the tree rooted at the given PersonNode.
   * This positions the tree based starting at forest.topleft + (forest.width, 0)
   * and returns the bounds of this tree in forest.size.
   */
  private void layoutTree(PersonNode root, Rectangle forest) {
    // This guard means a node reached from several ancestors is laid out only once, where it is
    // first reached.
    if (isPositioned(root)) return;
    int childrenw = 0;
    // this will eventually be the total size of this subtree
    Rectangle subtree = new Rectangle(0, 0, 0, 0);
    // avoid having to think negatively 
    subtree.x = forest.x+forest.width; 
    // Children go one generation lower: the root's height plus myVertSeparation (80) below the
    // root's top.
    subtree.y = forest.y+root.getHeight()+myVertSeparation;
    subtree.width = 0;

	  JGoPort mport = root.getRightPort();
		JGoListPosition mpos = mport.getFirstLinkPos();
		while (mpos != null) {
			JGoLabeledLink marriagelink = (JGoLabeledLink)mport.getLinkAtPos(mpos);
			mpos = mport.getNextLinkPos(mpos);
			JGoPort spouseport = marriagelink.getOtherPort(mport);
			PersonNode spouse = (PersonNode)spouseport.getParent();
  	  JGoPort marriageport = getMarriageLinkPortForChild(marriagelink);
			// Move the marriage port to the end of the link at the spouse, so the children hang
			// from the spouse's side.
			if (marriagelink.getFromPort() == spouseport) {
  	    marriagelink.setFromLabel(marriageport);
			} else if (marriagelink.getToPort() == spouseport) {
  	    marriagelink.setToLabel(marriageport);
			}

  	  // position the children, in the order they've been added to the marriage port
			JGoListPosition pos = marriageport.getFirstLinkPos();
			while (pos != null) {
				JGoLink link = marriageport.getLinkAtPos(pos);
				pos = marriageport.getNextLinkPos(pos);
				// Each child lays itself out into subtree, whose width grows by that child's
				// width. Children are therefore placed left to right.
				layoutTree((PersonNode)link.getOtherPort(marriageport).getParent(), subtree);
			}
			if (!isPositioned(spouse)) {
				// Spouses go directly below the root, side by side. childrenw sums the widths of
				// the spouses placed here.
				spouse.setTopLeft(forest.x + forest.width + childrenw, forest.y+root.getHeight());
				childrenw = childrenw + spouse.getWidth();
			}
		}
		// rootw is the widest of the root, its spouses placed here, and its descendants. For
		// example, a root 60 wide with spouses 50 + 50 and a 240-wide subtree gives 240.
		int rootw = Math.max(Math.max(root.getWidth(), childrenw), subtree.width);
		// put root node above center of all its spouses' children
		root.setSpotLocation(JGoObject.TopCenter, forest.x + forest.width + rootw/2, forest.y);
		// center the spouses' children under the root node
		if (childrenw < rootw) {
			// With rootw 240 and childrenw 100, each spouse shifts right by 70.
			int delta = (rootw - childrenw) / 2;
			mpos = mport.getFirstLinkPos();
			while (mpos != null) {
				JGoLabeledLink marriagelink = (JGoLabeledLink)mport.getLinkAtPos(mpos);
				mpos = mport.getNextLinkPos(mpos);
				PersonNode spouse = (PersonNode)marriagelink.getOtherPort(mport).getParent();
				// Only spouses lying within this root's span are shifted. Spouses placed earlier
				// under another tree stay where they are.
				if (spouse.getLeft() >= forest.x + forest.width &&
					  spouse.getLeft() <= forest.x + forest.width + rootw) {
					spouse.setLeft(spouse.getLeft() + delta);
				}
			}
		}
		// Growing forest.width makes the next sibling or tree start to the right of this one.
		forest.width += rootw;
	}

	/** Return my instance of the current genealogical database.
	 */
	public GenDB getDB() { return myDB; }

	/** Return true if the given node has been positioned (that is, if its top-left corner is not near the document's origin).
	 */
	private boolean isPositioned(PersonNode n) {
		// The threshold matches the layout origin of (10, 10). Nodes left at (0, 0) by the reset
		// count as not yet positioned.
		return n.getLeft() >= 10 || n.getTop() >= 10;
	}

	protected int myVertSeparation = 80;  // vertical distance between generations
	protected int myHorizSeparation = 4;  // horizontal distance between child nodes
  protected JGoPen myMarriageLinkPen = JGoPen.make(1, 2,  new Color(0, 150, 0));  // green marriage link
  protected JGoPen myDaughterLinkPen = JGoPen.make(1, 1,  new Color(200, 100, 100));  // pink line from marriage link to daughter
  protected JGoPen mySonLinkPen = JGoPen.make(1, 1,  new Color(100, 100, 200));  // blue line from marriage link to son
	protected GenDB myDB;  // the database for this document
	/**
	 * Keys are Person instances, compared by identity.
	 */
	protected HashMap myMap;  // map from Person to PersonNode, for updating the tree when reloading or deleting people

	{
		myDB = new GenDB();
		myMap = new HashMap();
	}
}
