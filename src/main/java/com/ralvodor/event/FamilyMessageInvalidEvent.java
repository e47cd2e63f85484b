package com.ralvodor.event;

import com.ralvodor.parseBean.FamilyMessageItemParseBean;

/** Event: a family request or invitation can no longer be answered. */
public class FamilyMessageInvalidEvent {
    public final FamilyMessageItemParseBean message;

    public FamilyMessageInvalidEvent(FamilyMessageItemParseBean message) {
        this.message = message;
    }
}
