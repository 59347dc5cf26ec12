/*
 * Stand-in for the Bmob SDK's SaveListener (cn.bmob.v3.listener), not the real thing.
 */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class SaveListener<T> {

    /**
     * @param result what was saved or logged in; null on failure
     * @param e      null on success
     */
    public abstract void done(T result, BmobException e);
}
