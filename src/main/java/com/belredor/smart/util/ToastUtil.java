package com.belredor.smart.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.belredor.smart.application.BaseApplication;

/**
 * Short toasts over the app context. Callable from any thread: off the main thread the toast is
 * posted to the main looper.
 */
public class ToastUtil {

    public static void show(String msg) {
        toast(msg);
    }

    public static void showSuccess(String msg) {
        toast(msg);
    }

    public static void showFailed(String msg) {
        toast(msg);
    }

    public static void showWarning(String msg) {
        toast(msg);
    }

    private static void toast(final String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
