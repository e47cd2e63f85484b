// Stand-in for the push SDK's GTCmdMessage: the result of a command the app sent to the push
// service (here: the feedback receipt of a message, action FEEDBACK).
package com.igexin.sdk.message;

import java.io.Serializable;

public class GTCmdMessage implements Serializable {
    public static final int FEEDBACK = 10006;

    private final int action;
    private final String appid;
    private final String clientId;
    private final String pkgName;

    public GTCmdMessage(int action, String appid, String clientId, String pkgName) {
        this.action = action;
        this.appid = appid;
        this.clientId = clientId;
        this.pkgName = pkgName;
    }

    public int getAction() {
        return action;
    }

    public String getAppid() {
        return appid;
    }

    public String getClientId() {
        return clientId;
    }

    public String getPkgName() {
        return pkgName;
    }
}
