package com.ralvodor.im;

/** The chat account whose chat screen is in the foreground ("" when none). */
public class ChatSessionTracker {
    private static final ChatSessionTracker INSTANCE = new ChatSessionTracker();
    private volatile String currentImid = "";

    public static ChatSessionTracker getInstance() {
        return INSTANCE;
    }

    public void setCurrentImid(String imid) {
        currentImid = imid == null ? "" : imid;
    }

    public String getCurrentImid() {
        return currentImid;
    }
}
