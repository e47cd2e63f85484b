package com.ralvodor.view;

/**
 * A menu that a screen pops up over itself and hides again.
 */
public interface MenuView {
    void hide();
}
