package com.ralvodor.event;

import com.ralvodor.parseBean.MemberInfoParseBean;

/**
 * A chat contact was saved, changed or cleared; carries the member's info when it is known, so
 * an open chat can retitle itself.
 */
public class ChatContactEvent {
    private final MemberInfoParseBean memberInfo;

    public ChatContactEvent() {
        this(null);
    }

    public ChatContactEvent(MemberInfoParseBean memberInfo) {
        this.memberInfo = memberInfo;
    }

    public MemberInfoParseBean getMemberInfo() {
        return memberInfo;
    }
}
