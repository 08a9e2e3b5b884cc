/*
 * Each test launches the family tree application through FamilyTree.main and takes the showing
 * frame titled "The Tudors", its first content component as the JGoView, and that view's
 * FamilyTreeDoc. It then drives the program the way a user would, by selecting objects,
 * dispatching key presses and asking the canvas for tooltips, all on the Swing event thread.
 * CreditsDialogCloser.install runs before main, and close disposes the frame after every test, so
 * each test starts with a fresh window. The helpers walk the document's top-level objects, look up
 * a person's node by number, and build the synthetic mouse and key events.
 */
package com.elvivan.jgo.examples.family;

import static org.junit.jupiter.api.Assertions.*;

import com.elvivan.jgo.CreditsDialogCloser;
import com.elvivan.jgo.JGoBrush;
import com.elvivan.jgo.JGoDrawable;
import com.elvivan.jgo.JGoLabeledLink;
import com.elvivan.jgo.JGoLink;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoView;
import com.elvivan.jgo.examples.Comment;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The family tree's jobs, through the window that FamilyTree.main opens. */
class FamilyTreeTest
{
  /**
   * Set from the showing frames by title; if none matches it stays null, and start fails with a
   * NullPointerException when it reaches the content pane.
   */
  private JFrame frame;
  private JGoView view;
  private FamilyTreeDoc doc;

  @BeforeEach
  void start() throws Exception
  {
    CreditsDialogCloser.install();
    FamilyTree.main(new String[0]);
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && f.getTitle().equals("The Tudors"))
        frame = (JFrame)f;
    // The cast only holds if the frame's layout puts the JGoView first in the content pane.
    view = (JGoView)frame.getContentPane().getComponent(0);
    doc = (FamilyTreeDoc)view.getDocument();
  }

  @AfterEach
  void close() throws Exception
  {
    // Without this, an earlier test's window would still be showing and could be the one the frame
    // search in start picks up.
    SwingUtilities.invokeAndWait(() -> frame.dispose());
  }

  @Test
  void startBuildsTheLaidOutTreeWithItsComment()
  {
    GenDB db = doc.getDB();
    int people = 0;
    // Counts every person in the database and checks each person's node: its position after
    // layout, its background brush by sex, a child link when both parents have nodes, and a
    // marriage link for each spouse.
    for (Iterator it = db.getIterator(); it.hasNext(); people++) {
      Person p = (Person)it.next();
      PersonNode n = doc.findNode(p);
      // Layout must have moved each node at least 10 units right of or below the origin.
      assertTrue(n.getLeft() >= 10 || n.getTop() >= 10, p.name);
      // A person who is neither male nor female is expected to have the white brush.
      JGoBrush brush = p.isMale() ? PersonNode.myMaleRectBrush : p.isFemale() ? PersonNode.myFemaleRectBrush : JGoBrush.white;
      assertSame(brush, ((JGoDrawable)n.getBackground()).getBrush(), p.name);
      PersonNode father = doc.findNode(db.findPerson(p.father));
      PersonNode mother = doc.findNode(db.findPerson(p.mother));
      // A child link is required only when both parents are in the tree, and then the child must
      // sit lower than both of them.
      if (father != null && mother != null) {
        assertNotNull(doc.findChildLink(father, mother, n), p.name);
        assertTrue(n.getTop() > father.getTop() && n.getTop() > mother.getTop(), p.name);
      }
      for (int i = 0; i < p.spouseslist.size(); i++) {
        // spouseslist holds Integer person numbers, and each is resolved to a node. The marriage
        // link between the two nodes must exist, use the document's marriage pen, and offer a port
        // for children.
        JGoLabeledLink m = doc.findMarriageLink(n, doc.findNode(db.findPerson(((Integer)p.spouseslist.get(i)).intValue())));
        assertSame(doc.myMarriageLinkPen, m.getPen());
        assertNotNull(doc.getMarriageLinkPortForChild(m));
      }
    }
    // 44 people, and the same count of PersonNodes below, means one node for each person.
    assertEquals(44, people);
    List<Comment> comments = objects(Comment.class);
    assertEquals(1, comments.size());
    assertTrue(comments.get(0).getLabel().getText().startsWith("Some of the Tudors"));
    assertEquals(44, objects(PersonNode.class).size());
  }

  @Test
  void tooltipGivesTheYearsAndAlias()
  {
    // Birth year, " - ", death year, then the alias after a comma; an unknown year shows as "?",
    // and a person without an alias gets no comma.
    assertEquals("1457 - 1509, King of England 1485-1509", tooltip(node(1)));
    assertEquals("? - 1542", tooltip(node(12)));
  }

  @Test
  void deleteRemovesTheSelectedPeopleAndTheirLinks() throws Exception
  {
    PersonNode henry = node(8);
    // The selection is changed on the event thread before Delete is dispatched, so the key handler
    // sees it.
    SwingUtilities.invokeAndWait(() -> view.getSelection().selectObject(henry));
    key(0, KeyEvent.VK_DELETE);
    assertFalse(objects(PersonNode.class).contains(henry));
    // No remaining link may end at a port of the deleted node.
    for (JGoLink link : objects(JGoLink.class)) {
      assertNotSame(henry, link.getFromPort().getParent());
      assertNotSame(henry, link.getToPort().getParent());
    }
  }

  @Test
  void insertResetsTheTree() throws Exception
  {
    // The count is taken before the deletion, so Insert must restore the whole original tree and
    // not only the deleted node.
    int links = objects(JGoLink.class).size();
    SwingUtilities.invokeAndWait(() -> view.getSelection().selectObject(node(8)));
    key(0, KeyEvent.VK_DELETE);
    key(0, KeyEvent.VK_INSERT);
    assertNotNull(node(8));
    assertEquals(44, objects(PersonNode.class).size());
    assertEquals(links, objects(JGoLink.class).size());
    assertEquals(1, objects(Comment.class).size());
  }

  @Test
  void ctrlLLaysTheTreeOutAgain() throws Exception
  {
    PersonNode henry = node(8), margaret = node(5);
    Rectangle h = henry.getBoundingRect(), m = margaret.getBoundingRect();
    SwingUtilities.invokeAndWait(() -> view.getSelection().selectObject(henry));
    // Only henry is selected, yet Ctrl+L must also put margaret back, so the layout covers the
    // whole tree.
    henry.setTopLeft(700, 20);
    margaret.setTopLeft(20, 700);
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_L);
    assertEquals(h, henry.getBoundingRect());
    assertEquals(m, margaret.getBoundingRect());
  }

  @Test
  @SuppressWarnings("removal")
  void ctrlPPrintsAndCtrlQQuits() throws Exception
  {
    List<String> dialogs = new ArrayList<String>();
    // Polls every window every 20 ms until a dialog other than Credits shows, then records its
    // title and disposes it; an interrupt ends the loop.
    Thread closer = new Thread(() -> {
      while (dialogs.isEmpty()) {
        for (Window w : Window.getWindows())
          if (w instanceof Dialog && w.isShowing() && !"Credits".equals(((Dialog)w).getTitle())) {
            dialogs.add(((Dialog)w).getTitle());
            w.dispose();
          }
        try { Thread.sleep(20); } catch (InterruptedException e) { return; }
      }
    });
    // A daemon thread that is still polling after the 10-second join cannot keep the JVM alive.
    closer.setDaemon(true);
    closer.start();
    key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_P);  // the print dialog, or the message that there is no printer
    closer.join(10000);
    // Exactly one dialog must have appeared, whichever of the two kinds it was.
    assertEquals(1, dialogs.size());

    // System.exit is caught by a security manager where this Java still allows one
    int[] exit = { -1 };
    SecurityManager old = System.getSecurityManager();
    try {
      // This manager allows every permission except exit; it records the exit status and throws,
      // so Ctrl+Q does not end the test JVM.
      System.setSecurityManager(new SecurityManager() {
        public void checkPermission(Permission p) {}
        public void checkExit(int status) { exit[0] = status; throw new SecurityException("exit"); }
      });
    } catch (UnsupportedOperationException e) {
      // On a Java where setSecurityManager throws UnsupportedOperationException, the test is
      // skipped rather than failed.
      Assumptions.abort("no security manager to catch System.exit");
    }
    try {
      // The SecurityException escapes the action on the event thread, and invokeAndWait wraps it
      // in an InvocationTargetException.
      assertThrows(InvocationTargetException.class, () -> key(InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_Q));
    } finally {
      System.setSecurityManager(old);
    }
    // The value stays -1 unless checkExit ran, and Ctrl+Q must quit with status 0.
    assertEquals(0, exit[0]);
  }

  // helpers

  private <T> List<T> objects(Class<T> type)
  {
    List<T> list = new ArrayList<T>();
    // Steps only through top-level objects, so the parts inside a node are not collected.
    for (JGoListPosition pos = doc.getFirstObjectPos(); pos != null; pos = doc.getNextObjectPosAtTop(pos)) {
      JGoObject obj = doc.getObjectAtPos(pos);
      if (type.isInstance(obj)) list.add(type.cast(obj));
    }
    return list;
  }

  private PersonNode node(int number) { return doc.findNode(doc.getDB().findPerson(number)); }

  private String tooltip(JGoObject obj)
  {
    Rectangle r = obj.getBoundingRect();
    // Queries at the centre of the object's bounds, converted to view coordinates, as a mouse
    // moving there would.
    Point vc = view.docToViewCoords(new Point(r.x + r.width/2, r.y + r.height/2));
    return view.getCanvas().getToolTipText(new MouseEvent(view.getCanvas(), MouseEvent.MOUSE_MOVED,
        System.currentTimeMillis(), 0, vc.x, vc.y, 0, false));
  }

  private void key(int modifiers, int code) throws Exception
  {
    // A KEY_PRESSED event with no key char goes straight to the view; invokeAndWait blocks until
    // the handler is done and rethrows any exception it raises, wrapped.
    SwingUtilities.invokeAndWait(() -> view.dispatchEvent(
        new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, code, KeyEvent.CHAR_UNDEFINED)));
  }
}
