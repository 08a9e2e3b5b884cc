package com.elvivan.jgo.examples.flower;

import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/**
 * The Action behind a menu item or toolbar button of the Flower application. It works on the
 * application's current view, and is enabled only while canAct says so. Every action is kept in
 * a static list, so updateAllActions can refresh them all after a change.
 */
public abstract class AppAction extends AbstractAction {
    public AppAction(String name, Flower app) {
        super(name);
        init(app);
    }

    public AppAction(String name, Icon icon, Flower app) {
        super(name, icon);
        init(app);
    }

    private void init(Flower app) {
        myApp = app;
        allActions.add(this);
    }

    public ProcessView getView() {
        return myApp.getCurrentView();
    }

    /**
     * By default an action needs a current view. Overrides add their own conditions after this.
     */
    public boolean canAct() {
        return getView() != null;
    }

    public void updateEnabled() {
        setEnabled(canAct());
    }

    public static void updateAllActions() {
        for (int i = 0; i < allActions.size(); i++) {
            AppAction act = (AppAction)allActions.get(i);
            act.updateEnabled();
        }
    }

    private Flower myApp;
    private static ArrayList allActions = new ArrayList();
}
