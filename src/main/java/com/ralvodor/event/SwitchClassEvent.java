package com.ralvodor.event;

/**
 * Asks the class page to switch to another class (the id the poster passed).
 */
public class SwitchClassEvent {
    private final String classInfo;

    public SwitchClassEvent(String classInfo) {
        this.classInfo = classInfo;
    }

    public String getClassInfo() {
        return classInfo;
    }
}
