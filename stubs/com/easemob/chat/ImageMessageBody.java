// Stand-in for the chat SDK's ImageMessageBody: the picture of an image message, a file on the
// device (there is no chat server to upload it to, so its remote address is the file's).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    private final String localUrl;

    public ImageMessageBody(File localFile) {
        this.localUrl = localFile.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public String getRemoteUrl() {
        return localUrl;
    }
}
