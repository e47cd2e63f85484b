/*
 * Shows a topic with a native TopicContentView instead of a web page. The view is created and
 * added to the parent as soon as the provider is constructed. initViewContent binds the bean to
 * that view, keeps it for getTopicContent and then calls presenter.showLoadingView.
 * retrieveWebView returns null, so callers get no web view from this provider.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.view.ViewGroup;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.module.discovery.view.TopicContentView;
import com.ralvodor.view.MyWebView;

public class TopicContentProvider implements TopicProvider {
    private TopicDetailBean topicDetailBean;
    private TopicDetailContract.TopicReplyView presenter;
    private TopicContentView contentView;

    public TopicContentProvider(ViewGroup parent, TopicDetailContract.TopicReplyView presenter) {
        this.presenter = presenter;
        // The view is attached here in the constructor, so building a provider already changes the
        // parent's children before any content arrives.
        contentView = new TopicContentView(parent.getContext());
        parent.addView(contentView);
    }

    @Override
    public void setBeCovered(String self) {

    }

    @Override
    public void setCountDuration() {

    }

    @Override
    public void release() {

    }

    @Override
    public void loadUrl(String url, boolean old) {

    }

    @Override
    public MyWebView retrieveWebView() {
        // No web view exists on this path; TopicProviderProxy hands this null straight back to its
        // callers.
        return null;
    }

    @Override
    public void setPlateId(String placeId) {

    }

    @Override
    public void initViewContent(TopicDetailBean bean, String response) {
        // Kept so getTopicContent can return the same bean later; it stays null until this method
        // runs.
        this.topicDetailBean = bean;
        contentView.bindTopic(bean);
        // This is the same presenter call WebProvider makes when its page reports success, so the
        // native path signals completion right after binding.
        presenter.showLoadingView();
    }

    @Override
    public void clear() {

    }

    @Override
    public TopicDetailBean getTopicContent() {
        return topicDetailBean;
    }

    @Override
    public void onConfigurationChanged() {

    }
}
