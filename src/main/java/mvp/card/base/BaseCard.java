package mvp.card.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A card: a part of a screen whose views are its children in the layout that declares it. Once
 * they are inflated, initView finds them and binds their clicks.
 */
public abstract class BaseCard extends LinearLayout {

    public BaseCard(Context context) {
        super(context);
    }

    public BaseCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView(getContext());
    }

    public abstract void initView(Context context);
}
