/*
 * Subscribes the given Observable on the RxJava io scheduler and delivers its events to an
 * ApiCallback on the Android main thread, mapping onNext, onError and onComplete one to one. Per
 * RxJava rules, a stream gives zero or more onNext calls followed by at most one of onError or
 * onCompleted. The Disposable is not kept, so callers get no handle to stop the request.
 */
package com.c3.jbz.http;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 描述：在 io 线程请求，在主线程把结果交给 ApiCallback
 * <p/>
 */
public class ApiObserver {

    private ApiObserver() {
    }

    public static <T> void subscribe(Observable<T> observable, final ApiCallback<T> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<T>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(T model) {
                        callback.onNext(model);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete() {
                        callback.onCompleted();
                    }
                });
    }
}
