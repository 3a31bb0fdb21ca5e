/*
 * Applies a saved language and country, read through SPUtils, to contexts. attachBaseContext wraps
 * a context in a configuration with that locale. changeAppLanguage updates the given and
 * application resources in place and can save the choice. isSameWithSetting compares an activity's
 * locale with the saved one. The setting counts as present only when both parts are non-empty.
 */
package com.calbenor.utils.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * 多语言切换：保存的语言优先，没有保存时跟随系统
 */
public class MultiLanguageUtil {

    /**
     * 记下系统语言，并让应用的 Context 使用保存的语言
     */
    public static Context attachBaseContext(Context context) {
        // Runs before the saved setting is checked, so the system language is recorded even when
        // nothing is saved.
        initSwLanguageMethod();
        Locale locale = getSavedLocale(context);
        if (locale == null) {
            // With no saved language, the context is returned unchanged and the app follows the
            // system language.
            return context;
        }
        // The configuration is copied rather than changed in place, so only the returned context
        // sees the new locale.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * 从系统配置读出系统语言，"跟随系统" 用它
     */
    public static void initSwLanguageMethod() {
        // Reads the system configuration instead of the app's.
        Locale system = Resources.getSystem().getConfiguration().locale;
        Consts.SYSTEM_LANGUAGE = system.getLanguage();
        Consts.SYSTEM_TOLANGUAGETAG = system.toLanguageTag();
    }

    /**
     * 当前 Activity 的语言是否就是保存的语言（调用者已确认有保存的语言）
     */
    public static boolean isSameWithSetting(Activity activity) {
        Locale current = activity.getResources().getConfiguration().locale;
        Locale saved = getSavedLocale(activity);
        // Precondition: a saved locale must exist, since getSavedLocale returns null otherwise.
        // Both parts must match, so a saved zh_TW against a current zh_CN gives false.
        return saved.getLanguage().equals(current.getLanguage()) && saved.getCountry().equals(current.getCountry());
    }

    /**
     * 切换语言；persist 为 true 时保存所选的语言
     */
    @SuppressWarnings("deprecation")
    public static void changeAppLanguage(Context context, Locale locale, boolean persist) {
        // The default Locale is changed as well, so formatting that uses it follows the new
        // language.
        Locale.setDefault(locale);
        // Both the given context and the application context are updated, so resources loaded
        // through either one use the new locale.
        for (Context c : new Context[]{context, context.getApplicationContext()}) {
            Resources res = c.getResources();
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
        // Without persist, the change lives only in these Resources objects, and attachBaseContext
        // keeps applying the earlier saved choice.
        if (persist) {
            SPUtils.saveLanguageString(context, Consts.LOCALE_LANGUAGE, locale.getLanguage());
            SPUtils.saveLanguageString(context, Consts.LOCALE_COUNTRY, locale.getCountry());
        }
    }

    private static Locale getSavedLocale(Context context) {
        String language = SPUtils.getLanguageString(context, Consts.LOCALE_LANGUAGE);
        String country = SPUtils.getLanguageString(context, Consts.LOCALE_COUNTRY);
        // SPUtils returns "" for a missing key, and a language without a country counts as no
        // setting.
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(country)) {
            return null;
        }
        return new Locale(language, country);
    }
}
