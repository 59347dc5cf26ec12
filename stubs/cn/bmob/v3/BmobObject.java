/*
 * Stand-in for the Bmob cloud-data SDK's BmobObject (cn.bmob.v3), not the real thing: saved
 * objects are held in this process only and nothing is sent anywhere.
 */
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

public class BmobObject {

    // What was saved in this process, by object id
    static final Map<String, BmobObject> saved = new HashMap<>();

    String objectId;

    /**
     * Keeps the object under a new object id and answers with that id on the main thread.
     */
    public void save(SaveListener<String> listener) {
        objectId = newObjectId();
        synchronized (saved) {
            saved.put(objectId, this);
        }
        deliver(listener, objectId, null);
    }

    static String newObjectId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    }

    // Like the real SDK, the answer comes later on the main thread, never inside the call.
    static <T> void deliver(final SaveListener<T> listener, final T result, final BmobException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.done(result, e);
            }
        });
    }
}
