/*
 * A Swing file-chooser filter that shows every directory and each file whose lowercased path
 * contains a dot and ends with the extension, which is stored lowercased so case is ignored.
 */
package com.elvivan.jgo.examples.flower;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class Filter extends FileFilter {

    public Filter(String extension, String description) {
        myExtension = extension.toLowerCase();
        myDescription = description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String s = f.getPath();
        s = s.toLowerCase();
        int i = s.indexOf(".");
        if (i != -1) {
            // For extension "xml", "Flow.XML" becomes "flow.xml" and is accepted.
            if (s.endsWith(myExtension))
                return true;
            return false;
        }
        return false;
    }

    public String getDescription() {
        return myDescription;
    }

    public String getExtension() {
        return myExtension;
    }

    private String myExtension;
    private String myDescription;

}
