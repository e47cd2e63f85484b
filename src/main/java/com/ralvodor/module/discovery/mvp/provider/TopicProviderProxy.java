/*
 * Forwards each TopicProvider call to a delegate that is built lazily, so the caller can decide
 * between native and web content once it knows which kind of topic it has. ensureDelegate must run
 * before any forwarded call has an effect; until then the void methods do nothing and the two
 * getters return null. The parent and presenter are kept only to hand to the delegate's
 * constructor.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.view.ViewGroup;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.view.MyWebView;

public class TopicProviderProxy implements TopicProvider {
    /**
     * Null until ensureDelegate first runs; it is never replaced after that.
     */
    private TopicProvider delegate;
    private ViewGroup parent;
    private TopicDetailContract.TopicReplyView presenter;

    public TopicProviderProxy(ViewGroup parent, TopicDetailContract.TopicReplyView presenter) {
        this.parent = parent;
        this.presenter = presenter;
    }

    /**
     * Only the first call decides the delegate; a later call with a different flag is ignored.
     */
    public void ensureDelegate(boolean old) {
        if (delegate == null) {
            delegate = createDelegate(old);
        }
    }

    protected TopicProvider createDelegate(boolean old) {
        // true builds the native TopicContentProvider and false the WebProvider; either one adds
        // its view to parent as it is constructed.
        return old ? new TopicContentProvider(parent, presenter) : new WebProvider(parent, presenter);
    }

    @Override
    public void setBeCovered(String self) {
        if (null != delegate) {
            delegate.setBeCovered(self);
        }
    }

    @Override
    public void setCountDuration() {
        if (null != delegate) {
            delegate.setCountDuration();
        }
    }

    @Override
    public void release() {
        if (null != delegate) {
            delegate.release();
        }
    }

    @Override
    public void loadUrl(String url, boolean old) {
        if (null != delegate) {
            delegate.loadUrl(url, old);
        }
    }

    @Override
    public MyWebView retrieveWebView() {
        // Returns null both before a delegate exists and when the native delegate is in use.
        if (delegate == null)
            return null;
        return delegate.retrieveWebView();
    }

    @Override
    public void setPlateId(String placeId) {
        if (null != delegate) {
            delegate.setPlateId(placeId);
        }
    }

    @Override
    public void initViewContent(TopicDetailBean bean, String response) {
        if (null != delegate) {
            delegate.initViewContent(bean, response);
        }
    }

    @Override
    public void clear() {
        if (null != delegate) {
            delegate.clear();
        }
    }

    @Override
    public TopicDetailBean getTopicContent() {
        if (delegate == null)
            return null;
        return delegate.getTopicContent();
    }

    @Override
    public void onConfigurationChanged() {
        if (null != delegate) {
            delegate.onConfigurationChanged();
        }
    }
}
