package com.ralvodor.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;

/**
 * Centered confirm dialog filled from a {@link DialogConfirmBean}. The layout (see
 * {@link #getLayoutId()}) holds iv_icon, tv_title, tv_content, btn_ok and btn_cancel, and
 * optionally dialog_btn_divider between the two buttons; a view the layout leaves out is skipped.
 * A button closes the dialog and then tells the bean's listener which button it was.
 */
public class ConfirmDialog2 extends Dialog implements View.OnClickListener {

    private DialogConfirmBean data;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private TextView okButton;
    private TextView cancelButton;
    private View buttonDivider;

    public ConfirmDialog2(Context context) {
        this(context, null);
    }

    public ConfirmDialog2(Context context, DialogConfirmBean data) {
        super(context, R.style.transparentFrameWindowStyle);
        this.data = data;
        setContentView(getLayoutId());
        imageView = (ImageView) findViewById(R.id.iv_icon);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        okButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        buttonDivider = findViewById(R.id.dialog_btn_divider);
        if (okButton != null) {
            okButton.setOnClickListener(this);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        bindData();
    }

    /**
     * The dialog's layout; subclasses give another one with the same view ids.
     */
    protected int getLayoutId() {
        return R.layout.layout_dialog_confirm;
    }

    public void setData(DialogConfirmBean data) {
        this.data = data;
        bindData();
    }

    public DialogConfirmBean getData() {
        return data;
    }

    private void bindData() {
        DialogConfirmBean bean = data != null ? data : new DialogConfirmBean();
        if (imageView != null) {
            imageView.setImageDrawable(bean.mDrawableImg);
            imageView.setVisibility(bean.mDrawableImg != null ? View.VISIBLE : View.GONE);
        }
        setText(titleView, bean.mTitle, null);
        setText(contentView, bean.mContent, null);
        setText(okButton, bean.mOkText, getContext().getString(R.string.btn_sure));
        setText(cancelButton, bean.mCancelText, getContext().getString(R.string.cancel));
        boolean twoButtons = bean.btnType != DialogConfirmBean.TYPE_OK_ONLY;
        if (cancelButton != null) {
            cancelButton.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        }
        if (buttonDivider != null) {
            buttonDivider.setVisibility(twoButtons ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the text, or the fallback when it is empty; with neither the view is hidden.
     */
    private static void setText(TextView view, String text, String fallback) {
        if (view == null) {
            return;
        }
        String shown = !TextUtils.isEmpty(text) ? text : fallback;
        view.setText(shown);
        view.setVisibility(TextUtils.isEmpty(shown) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int which = v == okButton ? DialogConfirmBean.BUTTON_OK : DialogConfirmBean.BUTTON_CANCEL;
        dismiss();
        if (data != null && data.mOnClickBtn != null) {
            data.mOnClickBtn.onClick(v, which);
        }
    }
}
