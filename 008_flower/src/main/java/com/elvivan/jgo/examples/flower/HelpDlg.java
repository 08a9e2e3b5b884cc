/*
 * Builds the About dialog: an HTML label describing the program and an OK button that disposes it.
 * OK is the root pane's default button, so Enter closes the dialog as well, and whether the dialog
 * blocks its owner depends on the modal argument.
 */
package com.elvivan.jgo.examples.flower;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About dialog of the Flower application.
 */
public class HelpDlg extends JDialog {
    public HelpDlg(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        JLabel text = new JLabel("<html><b>Workflow Editor</b><br><br>" +
                                 "Draw a process of activities and the flows between them.<br>" +
                                 "Each flow shows the cumulative time up to its end.<br><br>" +
                                 "An example program of the JGo diagramming library.</html>");
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton ok = new JButton("OK");
        ok.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            });
        JPanel buttons = new JPanel();
        buttons.add(ok);
        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        getRootPane().setDefaultButton(ok);
        // pack comes before setLocationRelativeTo, so the dialog is centred on the owner using its
        // real size.
        pack();
        setLocationRelativeTo(frame);
    }
}
