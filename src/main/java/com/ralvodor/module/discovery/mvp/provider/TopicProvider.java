/*
 * Operations the topic detail screen performs on its content area, implemented by a native view
 * provider and a WebView provider, with TopicProviderProxy choosing between them.
 */
package com.ralvodor.module.discovery.mvp.provider;

import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.view.MyWebView;

public interface TopicProvider {

    void setBeCovered(String self);

    void setCountDuration();

    void release();

    void loadUrl(String url, boolean old);

    MyWebView retrieveWebView();

    void setPlateId(String placeId);

    void initViewContent(TopicDetailBean bean, String response);

    void clear();

    TopicDetailBean getTopicContent();

    void onConfigurationChanged();

}
