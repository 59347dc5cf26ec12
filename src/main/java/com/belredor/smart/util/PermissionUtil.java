/*
 * Wraps AndPermission runtime requests for the camera, location, microphone and storage groups
 * behind a shared instance. with stores the instance and a Context, each checkX method passes its
 * group to check, and check reports the outcome through CallBack: onSucceed from the granted
 * action, onFailed from the denied one.
 */
package com.belredor.smart.util;

import android.content.Context;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

public class PermissionUtil {
    public static PermissionUtil instance;
    /**
     * Holds the first non-null context passed to with; later contexts are ignored, so every check
     * runs against that first one.
     */
    private static Context context;

    public PermissionUtil() {

    }



    public static PermissionUtil with(Context context){
        if(null == instance){
            instance = new PermissionUtil();
        }

        if(null == PermissionUtil.context){
            PermissionUtil.context = context;
        }

        return instance;
    }


    public void checkCamera(final CallBack callBack){

        check(context, Permission.Group.CAMERA, callBack);


    }

    public void checkLocation(final CallBack callBack){

        check(context, Permission.Group.LOCATION, callBack);


    }

    public void checkMicrophone(final CallBack callBack){

        check(context, Permission.Group.MICROPHONE, callBack);


    }


    public void checkStorage(final CallBack callBack){

        check(context, Permission.Group.STORAGE, callBack);


    }


    /**
     * The context parameter shadows the static field, and each caller passes the field. The
     * permission lists given to the actions are not used, so the callback learns only granted or
     * denied.
     */
    private void check(Context context, final String []permissions, final CallBack callBack){
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callBack.onSucceed();

                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        callBack.onFailed();
                    }
                }).start();

    }


    /**
     * Implemented by callers to receive the result of a check request.
     */
    public interface CallBack{
        void onSucceed();
        void onFailed();
    }
}
