package com.ralvodor.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ExpressionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressions: codes such as "[微笑]" written in texts and shown as pictures. Also carries the
 * link data of timeline posts written with links (LinkBean).
 */
public class ExpressionUtil {

    private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");
    private static ExpressionUtil instance;

    private final Context context;
    private final ArrayList<ExpressionBean> expressions = new ArrayList<>();
    private final HashMap<String, Integer> codeToRes = new HashMap<>();

    /**
     * The links of a post with formatted content: links are the addresses, ftitle the link
     * texts with ficon the icons before them, ilinks the picture addresses with ititle their
     * labels; all lists run in the same order.
     */
    public static class LinkBean {
        public List<String> links;
        public List<String> ilinks;
        public List<String> ititle;
        public List<String> ficon;
        public List<String> ftitle;

        public LinkBean(List<String> links) {
            this.links = links;
        }
    }

    private ExpressionUtil(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        add("[微笑]", R.drawable.expression_smile);
        add("[大笑]", R.drawable.expression_laugh);
        add("[害羞]", R.drawable.expression_shy);
        add("[流泪]", R.drawable.expression_cry);
        add("[发怒]", R.drawable.expression_angry);
        add("[惊讶]", R.drawable.expression_surprise);
        add("[爱心]", R.drawable.expression_love);
        add("[赞]", R.drawable.expression_like);
    }

    private void add(String code, int resId) {
        expressions.add(new ExpressionBean(code, resId));
        codeToRes.put(code, resId);
    }

    public static synchronized ExpressionUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ExpressionUtil(context);
        }
        return instance;
    }

    /** All expressions, in the order the picker shows them. */
    public ArrayList<ExpressionBean> getExpressionList() {
        return new ArrayList<>(expressions);
    }

    /** Shows text in textView with its expression codes as pictures the size of its text. */
    public void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(parseExpression(textView, text));
        }
    }

    /** text with its expression codes as pictures sized to textView's text; spans it had stay. */
    public SpannableStringBuilder parseExpression(TextView textView, CharSequence text) {
        int size = textView == null ? 0 : (int) textView.getTextSize();
        return formatExpression(text, size);
    }

    /** text with its expression codes as pictures of size pixels (20dp when size is 0 or less). */
    public SpannableStringBuilder formatExpression(CharSequence text, int size) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        int px = size > 0 ? (int) (size * 1.2f) : DensityUtil.dip2px(context, 20);
        Matcher m = CODE.matcher(builder);
        while (m.find()) {
            Integer resId = codeToRes.get(m.group());
            if (resId == null) {
                continue;
            }
            Drawable drawable = context.getResources().getDrawable(resId);
            drawable.setBounds(0, 0, px, px);
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), m.start(), m.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
}
