package com.ralvodor.storage.check;

import com.ralvodor.helper.KefuHelper;

/** Accounts that may not be put in the black list. */
public class BlackListChecker {

    /** Customer service is always reachable. */
    public static boolean isProtected(String imid) {
        return KefuHelper.getInstance().isKefu(imid);
    }
}
