/*
 * Assorted static helpers: a top-activity check, clipboard copy, a BLE feature check, keyboard
 * focus, status-bar height and vibration through system services, plus dp and pixel conversion
 * from display density. Most reach resources and services through BaseApplication's instance,
 * while isClassRunning takes a context and the vibrate pair takes an activity.
 */
package com.belredor.smart.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.belredor.smart.application.BaseApplication;

import java.util.List;

/**
 * Util类分为几种，资源关联和非资源关联
 */
public class Util{


    /**
     * True only when the top activity of the top task is in this app's package and has the given
     * class name. getRunningTasks(1) asks for the top task only.
     */
    public static boolean isClassRunning(String className, Context context){

        //获取活动管理者
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        //获取栈顶的任务信息
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);

        if(null != runningTaskInfo){
            // The package check keeps a class with the same name in another app from matching.
            return TextUtils.equals(runningTaskInfo.topActivity.getPackageName(), context.getPackageName()) &&
                    TextUtils.equals(runningTaskInfo.topActivity.getClassName(), className);
        }

        return false;
    }


    public static int dp2px(float dp) {
        final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(float pxValue) {
        final float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        // The same rounding in reverse: 28 px at density 2.75 is about 10.18, plus 0.5 casts to 10
        // dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * @param content
     *            若content为null将被替换为空字符串""
     * @return 是否成功，false表示无该service或操作失败，true表示操作成功
     */
    public static boolean copyText2Clipboard(CharSequence content) {
        try {
            if (content == null) {
                content = "";
            }
            ClipboardManager cm = (ClipboardManager) BaseApplication.getInstance()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            // Sets the text as the current clip, replacing whatever was on the clipboard.
            cm.setText(content);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * 检测是否支持BLE
     */
    public static boolean isSupportBLE(){

        PackageManager pm = BaseApplication.getInstance().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }



    /**
     * 让用户的EditText获取焦点
     */
    public static void setEditTextFocus(EditText editText){
        // Both focusable flags are set first so that requestFocus can succeed on a view that could
        // not take focus before; showSoftInput with flags 0 then asks for the keyboard.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager)
                BaseApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(editText, 0);

    }


    /**
     *  获取状态栏高度
     */
    public static int getStatusBarHeight() {

        // -1 means not found yet; if the platform dimen is missing or the lookup throws, the
        // result is 30 dp in pixels instead.
        int result = -1;
        try {

            int resourceId = BaseApplication.getInstance().getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");

            // getIdentifier returns 0 when no resource has that name.
            if (resourceId > 0) {
                result = BaseApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
            }
            if(result<0){
                result= Util.dp2px(30);
            }
        } catch (Exception e) {
            result=Util.dp2px(30);
        }
        return result;
    }


    //触发震动功能
    public static void vibrate(Activity activity, long milliseconds) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // Vibrates once for the given number of milliseconds.
        vib.vibrate(milliseconds);
    }


    public static void vibrate(Activity activity, long[] pattern,boolean isRepeat) {
        Vibrator vib = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        // The pattern alternates wait and vibrate times in milliseconds, starting with a wait;
        // index 1 repeats it from its second entry until cancelled, while -1 plays it once.
        vib.vibrate(pattern, isRepeat ? 1 : -1);
    }




}
