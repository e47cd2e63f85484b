package com.ralvodor.module.creditmall;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.util.IntentUtil;

/**
 * The credit mall: its entrance page (the "weburl" extra) shown as a web page.
 */
public class CreditMallActivity extends WebviewAct {

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, CreditMallActivity.class);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        IntentUtil.startActivity(context, intent);
    }
}
