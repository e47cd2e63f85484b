package com.ralvodor.util;

import com.ralvodor.report.CrashReporter;

/** Reports problems that do not crash the app, with the screen the user was on. */
public class ErrorReporter {
    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private volatile String currentPage = "";
    private volatile boolean enabled = true;

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public void setCurrentPage(String page) {
        currentPage = page == null ? "" : page;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    /** Turns reporting off (e.g. when the server asks for it) or back on. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Reports the message under a problem code ("100", "200"...). */
    public void report(String message, String code) {
        if (!enabled) {
            return;
        }
        int c;
        try {
            c = Integer.parseInt(code);
        } catch (NumberFormatException e) {
            c = -1;
        }
        CrashReporter.report(null, c, new Exception("[" + currentPage + "] " + message));
    }
}
