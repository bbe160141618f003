/*
 * RxJava 1 subscriber that unwraps Result responses. Code 0 goes to onResult, any other code shows
 * the server's message, and a transport error shows a fixed network-failure message; toasts are
 * always posted to the main looper. onCompleted follows each handled outcome.
 */
package com.dalmeren.request;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Keep;
import android.widget.Toast;

import com.dalmeren.ui.DalmerenUI;

import rx.Subscriber;

@Keep
public class ApiSubcriber<T extends Result> extends Subscriber {


    public void onResult(T t) {

    }

    private void showMessage(final String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(DalmerenUI.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void onCompleted() {
    }

    public void onError(Throwable e) {
        e.printStackTrace();
        showMessage("服务器连接失败，请检查网络后重试");
        onCompleted();
    }

    public void onNext(Object o) {
        Result respBase = (Result) o;
        // A null item is skipped without calling onCompleted.
        if (respBase != null) {
            if (respBase.getCode() == 0) {
                onResult((T) respBase);
            } else {
                showMessage(respBase.getMessage());
            }
            onCompleted();
        }
    }


}
