package com.ralvodor.bean;

/** A family title offered for choice: its code 1..7, its name, and whether it is chosen. */
public class FamilyIdentifyBean {
    public int identifyIndex;
    public String IdentifyName;
    public boolean selected;

    public FamilyIdentifyBean(int identifyIndex, String identifyName, boolean selected) {
        this.identifyIndex = identifyIndex;
        this.IdentifyName = identifyName;
        this.selected = selected;
    }
}
