/*
 * Receives a request's parsed result, completion or error from ApiObserver.subscribe.
 */
package com.c3.jbz.http;

/**
 * 描述：网络请求回调类--供Presenter层调用
 * <p/>
 */
public interface ApiCallback<T> {

    void onNext(T model);

    void onCompleted();

    void onError(Throwable error);
}
