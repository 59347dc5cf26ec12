package com.belredor.smart.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the user chose, kept as a language tag under ShareKey.language.
 */
public class LanguageUtil {

    public static final Locale LOCALE_SIMPLIFIED_CHINESE = Locale.SIMPLIFIED_CHINESE;
    public static final Locale LOCALE_TRADITIONAL_CHINESE = Locale.TRADITIONAL_CHINESE;
    public static final Locale LOCALE_ENGLISH = Locale.ENGLISH;

    /**
     * @return the chosen locale, or null when none was chosen
     */
    public static Locale getLocale(Context context) {
        String tag = SharePreferenceUtil.getString(ShareKey.language);
        if (TextUtils.isEmpty(tag)) {
            return null;
        }
        return Locale.forLanguageTag(tag);
    }

    /**
     * Keeps the choice and applies it to the app's and this context's resources.
     *
     * @return false when the locale is already in use
     */
    public static boolean updateLocale(Context context, Locale locale) {
        Locale current = getLocale(context);
        if (current == null) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        }
        // the same language, and the same country where the choice names one
        if (locale.getLanguage().equals(current.getLanguage())
                && (locale.getCountry().isEmpty() || locale.getCountry().equals(current.getCountry()))) {
            return false;
        }
        SharePreferenceUtil.putString(ShareKey.language, locale.toLanguageTag());
        apply(context.getApplicationContext().getResources(), locale);
        apply(context.getResources(), locale);
        return true;
    }

    private static void apply(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
