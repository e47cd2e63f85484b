/*
 * Stands in for appcompat-v7's ContextThemeWrapper, which Glide names when it loads a placeholder
 * drawable: a context with the given theme, as the framework's ContextThemeWrapper makes it.
 * Without appcompat's AppCompatResources Glide then loads the drawable the plain way.
 */
package android.support.v7.view;

import android.content.Context;
import android.content.res.Resources;

public class ContextThemeWrapper extends android.view.ContextThemeWrapper {
    public ContextThemeWrapper(Context base, Resources.Theme theme) {
        super(base, theme);
    }
}
