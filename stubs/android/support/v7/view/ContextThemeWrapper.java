// Stand-in for appcompat-v7's ContextThemeWrapper (appcompat is not part of the build): Glide's
// drawable decoder names this class, and without it Glide cannot load a placeholder or error
// drawable given by resource id. Glide then falls back to the support-v4 way of loading it.
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
