/*
 * Key names for preference storage, each equal to its own field name, so changing a value stops
 * data saved under the old key from being read.
 */
package com.belredor.smart.util;

public class ShareKey {

    public static String lampSwitchSafe = "lampSwitchSafe";//灯的安防开关
    public static String lampAudioType = "lampAudioType";//灯是否静音

    public static String lampDurationString = "lampDurationString";//灯的查询时长
    public static String lampDurationInt = "lampDurationInt";//灯的安防时长

    public static String lampVibrate = "lampVibrate";//灯的是否触发震动报警

    public static String lampDid = "lampDid";

    public static String language = "language";//选择的语言



}
