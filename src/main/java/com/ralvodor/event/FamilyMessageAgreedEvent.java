package com.ralvodor.event;

import com.ralvodor.parseBean.FamilyMessageItemParseBean;

/** Event: a family request or invitation was accepted. */
public class FamilyMessageAgreedEvent {
    public final FamilyMessageItemParseBean message;

    public FamilyMessageAgreedEvent(FamilyMessageItemParseBean message) {
        this.message = message;
    }
}
