package com.ralvodor.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn with the app's icon font, so single characters of its text show as icons.
 */
public class TextFont extends TextView {

    public TextFont(Context context) {
        super(context);
        init(context);
    }

    public TextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextFont(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        if (!isInEditMode()) {
            setTypeface(IconFontHelper.getTypeface(context));
        }
    }

    /**
     * The icon font, loaded once from the app's assets. Without the font file the default
     * typeface is used, so icons show as their plain characters.
     */
    public static class IconFontHelper {

        public static final String FONT_PATH = "fonts/iconfont.ttf";
        private static Typeface typeface;

        public static synchronized Typeface getTypeface(Context context) {
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), FONT_PATH);
                } catch (RuntimeException e) {
                    typeface = Typeface.DEFAULT;
                }
            }
            return typeface;
        }

        /**
         * A span that draws its text in the icon font.
         */
        public static TypefaceInSpan getIconSpan(Context context) {
            return new TypefaceInSpan(getTypeface(context));
        }

        /**
         * One icon character as text that any TextView shows in the icon font.
         */
        public static CharSequence getIconText(Context context, char icon) {
            SpannableString text = new SpannableString(String.valueOf(icon));
            text.setSpan(getIconSpan(context), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return text;
        }
    }
}
