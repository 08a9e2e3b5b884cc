package com.elvivan.jgo.examples.flower;

import com.elvivan.jgo.JGoDocument;
import com.elvivan.jgo.JGoDocumentChangedEdit;
import com.elvivan.jgo.JGoListPosition;
import com.elvivan.jgo.JGoObject;
import com.elvivan.jgo.JGoUndoManager;
import com.elvivan.jgo.svg.DefaultDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * A workflow process: the ActivityNodes and FlowLinks of one internal frame, with its own undo
 * manager, a name and the file location it is saved to. The file is the document written as
 * JGo-XML.
 */
public class ProcessDocument extends JGoDocument {
    public ProcessDocument() {
        super();
        setUndoManager(new JGoUndoManager());
    }

    public String getName() {
        return myName;
    }

    /**
     * The name is the frame's title. Views hear of a new name through a NameChanged event,
     * which is also an undoable change.
     */
    public void setName(String name) {
        if (!name.equals(myName)) {
            String old = myName;
            myName = name;
            fireUpdate(NameChanged, 0, null, 0, old);
        }
    }

    public void copyNewValueForRedo(JGoDocumentChangedEdit e) {
        if (e.getHint() == NameChanged)
            e.setNewValue(getName());
        else
            super.copyNewValueForRedo(e);
    }

    public void changeValue(JGoDocumentChangedEdit e, boolean undo) {
        if (e.getHint() == NameChanged)
            setName((String)e.getValue(undo));
        else
            super.changeValue(e, undo);
    }

    public String getLocation() {
        return myLocation;
    }

    /**
     * Save is allowed only for a location that can be written. A document that was never saved
     * has no location.
     */
    public boolean isLocationModifiable() {
        return myLocationModifiable;
    }

    public void updateLocationModifiable() {
        boolean ok = false;
        if (!getLocation().equals("")) {
            File file = new File(getLocation());
            ok = !file.exists() || file.canWrite();
        }
        if (ok != myLocationModifiable) {
            myLocationModifiable = ok;
            AppAction.updateAllActions();
        }
    }

    /**
     * Each new ActivityNode gets the next number, starting at 1.
     */
    public int getNextNodeID() {
        return myNextNodeID++;
    }

    public boolean isOrthogonalFlows() {
        return myOrthogonalFlows;
    }

    /**
     * Switches every flow, and those drawn later, between straight and orthogonal routes.
     */
    public void toggleOrthogonalFlows() {
        startTransaction();
        myOrthogonalFlows = !myOrthogonalFlows;
        JGoListPosition pos = getFirstObjectPos();
        while (pos != null) {
            JGoObject obj = getObjectAtPos(pos);
            pos = getNextObjectPosAtTop(pos);
            if (obj instanceof FlowLink) {
                ((FlowLink)obj).setOrthogonal(myOrthogonalFlows);
            }
        }
        endTransaction("Toggle Orthogonal Flows");
    }

    /**
     * Asks for a .wfl file and reads it into a new document, or returns null when the user
     * cancels or the file can't be read.
     */
    public static ProcessDocument open(Flower app, String initialLocation) {
        JFileChooser chooser = new JFileChooser(initialLocation);
        chooser.setFileFilter(new Filter(".wfl", "Workflow Process Files (*.wfl)"));
        if (chooser.showOpenDialog(app) != JFileChooser.APPROVE_OPTION)
            return null;
        File file = chooser.getSelectedFile();
        ProcessDocument doc = new ProcessDocument();
        try {
            InputStream in = new FileInputStream(file);
            try {
                new DefaultDocument().SVGReadDoc(in, doc);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(app, "Could not read " + file.getPath() + "\n" + e,
                                          "Open", JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // Nodes read from the file keep their IDs, so new ones are numbered after the highest.
        JGoListPosition pos = doc.getFirstObjectPos();
        while (pos != null) {
            JGoObject obj = doc.getObjectAtPos(pos);
            pos = doc.getNextObjectPosAtTop(pos);
            if (obj instanceof ActivityNode && ((ActivityNode)obj).getID() >= doc.myNextNodeID) {
                doc.myNextNodeID = ((ActivityNode)obj).getID() + 1;
            }
        }
        doc.setName(file.getName());
        doc.myLocation = file.getPath();
        doc.setModified(false);
        doc.discardAllEdits();
        return doc;
    }

    public void save() {
        try {
            OutputStream out = new FileOutputStream(getLocation());
            try {
                new DefaultDocument().SVGWriteDoc(out, this);
            } finally {
                out.close();
            }
            setModified(false);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(Flower.mainFrame, "Could not save " + getLocation() + "\n" + e,
                                          "Save", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks for a file, adding the extension when the name lacks it, and saves there. The document
     * then takes the file's name.
     */
    public void saveAs(String ext) {
        JFileChooser chooser = new JFileChooser(getLocation());
        chooser.setFileFilter(new Filter(ext, "Workflow Process Files (*" + ext + ")"));
        if (chooser.showSaveDialog(Flower.mainFrame) == JFileChooser.APPROVE_OPTION) {
            String loc = chooser.getSelectedFile().getPath();
            if (!loc.toLowerCase().endsWith(ext))
                loc += ext;
            myLocation = loc;
            // taking the file's name is no undoable step
            setSkipsUndoManager(true);
            setName(new File(loc).getName());
            setSkipsUndoManager(false);
            save();
            updateLocationModifiable();
        }
    }

    public static final int NameChanged = 10001;

    private String myName = "";
    private String myLocation = "";
    private boolean myLocationModifiable = false;
    private boolean myOrthogonalFlows = false;
    private int myNextNodeID = 1;
}
