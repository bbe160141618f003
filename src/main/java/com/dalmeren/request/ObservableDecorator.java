/*
 * Applies RxJava 1 schedulers to an Observable. decorate does the work on IO threads and delivers
 * and unsubscribes on the Android main thread for UI callers, while IODecorate keeps subscription,
 * delivery and unsubscription all on IO threads.
 */
package com.dalmeren.request;

import android.support.annotation.Keep;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

@Keep
public class ObservableDecorator {

    public static <T> Observable<T> decorate(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> Observable<T> IODecorate(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(Schedulers.io());
    }
}
