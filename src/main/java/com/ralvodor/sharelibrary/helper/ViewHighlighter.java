package com.ralvodor.sharelibrary.helper;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks the views of the step on screen (the fields to fill and its button) as activated, so
 * their activated-state look shows which views the step is about; clear() unmarks them.
 */
public class ViewHighlighter {

    private static final ViewHighlighter INSTANCE = new ViewHighlighter();
    private final List<View> highlighted = new ArrayList<>();

    public static ViewHighlighter getInstance() {
        return INSTANCE;
    }

    public void highlight(View... views) {
        for (View view : views) {
            view.setActivated(true);
            highlighted.add(view);
        }
    }

    public void clear() {
        for (View view : highlighted) {
            view.setActivated(false);
        }
        highlighted.clear();
    }
}
