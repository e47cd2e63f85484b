package com.ralvodor.mvp_base;

import android.os.Bundle;

import com.ralvodor.activity.FrameBaseActivity;

/**
 * Screen with a presenter: the presenter is created and attached to this screen (its view V)
 * before the screen builds its layout, and detached when the screen is destroyed.
 */
public abstract class BaseMvpActivity<V, P extends BasePresenter<V>> extends FrameBaseActivity {

    protected P mPresenter;

    public abstract P initPresenter();

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = initPresenter();
        mPresenter.attachView((V) this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        super.onDestroy();
    }
}
