package com.ralvodor.homepage.conversation.manager;

import android.content.Context;

import java.io.File;

/**
 * Prepares the local conversation store: the folder that holds chat files (voices, pictures),
 * without the unfinished downloads (".tmp") an earlier run left.
 */
public class ConversationInitializer {
    public static final String DIR_NAME = "conversation";

    public static File init(Context context) {
        File dir = new File(context.getFilesDir(), DIR_NAME);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith(".tmp")) {
                    f.delete();
                }
            }
        }
        return dir;
    }
}
