/*
 * Shows a process document's name in an editable field and its location as fixed text, with "<no
 * location>" when the location is empty. OK writes the field back through setName, which fires a
 * change only when the name differs. Cancel, or closing the window, leaves the document unchanged.
 * Since the dialog is modal, showing it blocks the caller until it is closed.
 */
package com.elvivan.jgo.examples.flower;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The modal dialog of a process document's properties: its name, and the file it was read from
 * or last saved to, which only Save As changes.
 */
public class ProcessDialog extends JDialog {
    public ProcessDialog(Frame frame, ProcessDocument doc) {
        super(frame, "Process Properties", true);
        myDoc = doc;

        // Two rows, each a label and its value, with 5-pixel gaps.
        JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Name:"));
        myName = new JTextField(doc.getName(), 20);
        fields.add(myName);
        fields.add(new JLabel("Location:"));
        // A plain label, so the location can be seen here but never edited.
        fields.add(new JLabel(doc.getLocation().equals("") ? "<no location>" : doc.getLocation()));

        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The typed name reaches the document only here, so an edit that is then
                    // cancelled is lost.
                    myDoc.setName(myName.getText());
                    dispose();
                }
            });
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);

        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        pack();
        setLocationRelativeTo(frame);
    }

    private ProcessDocument myDoc;
    private JTextField myName;
}
