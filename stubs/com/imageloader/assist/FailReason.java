// Stand-in for the outside image-loading library's FailReason: why a load handed on to Glide failed.
package com.imageloader.assist;

public class FailReason {
    private final Throwable cause;

    public FailReason(Throwable cause) {
        this.cause = cause;
    }

    /** The error Glide gave, or null when none was given. */
    public Throwable getCause() {
        return cause;
    }
}
