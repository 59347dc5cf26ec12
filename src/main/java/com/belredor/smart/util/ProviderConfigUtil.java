/*
 * Holds the authority string that names this app's content provider.
 */
package com.belredor.smart.util;

public class ProviderConfigUtil {
    public static String authority = "com.belredor.smart.provider";
}
