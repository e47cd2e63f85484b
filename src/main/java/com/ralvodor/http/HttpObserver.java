package com.ralvodor.http;

import com.ralvodor.util.LogUtil;

import rx.Subscriber;

/**
 * Subscriber for background work whose result may be ignored: errors are logged instead of
 * crashing the stream; override onNext to use the values.
 */
public class HttpObserver<T> extends Subscriber<T> {

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
        LogUtil.error("HttpObserver", String.valueOf(e));
    }

    @Override
    public void onCompleted() {
    }
}
