// Stand-in for the bank's secure-keyboard helper: a page asks for the keyboard by loading an
// address on the "cmbls" host; the stand-in answers by showing Android's own keyboard for the page.
package cmb.pb.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class CMBKeyboardFunc {
    private final Activity activity;

    public CMBKeyboardFunc(Activity activity) {
        this.activity = activity;
    }

    /** True when the address was a keyboard call and was handled, false for an ordinary page. */
    public boolean HandleUrlCall(View webView, String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (uri.getHost() == null || !"cmbls".equalsIgnoreCase(uri.getHost())) {
            return false;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && webView != null) {
            webView.requestFocus();
            imm.showSoftInput(webView, InputMethodManager.SHOW_IMPLICIT);
        }
        return true;
    }
}
