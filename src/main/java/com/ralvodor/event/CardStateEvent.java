package com.ralvodor.event;

/**
 * State of the class home card for the views around it. A flag left at -1 was not changed by this
 * event; otherwise 1 means shown and 0 hidden. babyName is null when it did not change.
 */
public class CardStateEvent {
    public int classListFlag = -1;
    public int notifyFlag = -1;
    public int visibleFlag = -1;
    public int nameFlag = -1;
    public String babyName;

    @Override
    public String toString() {
        return "CardStateEvent{classListFlag=" + classListFlag + ", notifyFlag=" + notifyFlag
                + ", visibleFlag=" + visibleFlag + ", nameFlag=" + nameFlag + ", babyName=" + babyName + "}";
    }
}
