/*
 * Checks strings against two precompiled, fully anchored patterns: an 11-digit mobile number and
 * an http or https address with no whitespace. A null string returns false instead of throwing.
 */
package com.belredor.smart.util;

import java.util.regex.Pattern;

public class RegexUtil {

    // 11位大陆手机号：1开头，第二位3-9
    private static final Pattern PHONE_NUM = Pattern.compile("^1[3-9]\\d{9}$");
    // 扫码结果是网址（调用方把结果当作 url）
    private static final Pattern QR_CODE = Pattern.compile("^https?://\\S+$");

    public static boolean isPhoneNum(String text) {
        return text != null && PHONE_NUM.matcher(text).matches();
    }

    public static boolean isQRCode(String text) {
        return text != null && QR_CODE.matcher(text).matches();
    }
}
