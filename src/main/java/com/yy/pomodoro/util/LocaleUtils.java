/*
 * Classifies the app context's current locale as simplified Chinese, traditional Chinese, English
 * or other.
 */
package com.yy.pomodoro.util;

import com.yy.pomodoro.appmodel.AppModel;

import java.util.Locale;

/**
 * 区域工具类
 */
public final class LocaleUtils {

    public static boolean isSimplifiedChinese() {
        // equals compares language and country, so only zh_CN matches here and only zh_TW below;
        // zh_HK or plain zh count as other.
        return AppModel.INSTANCE.getContext().getResources().getConfiguration().locale.equals(Locale.SIMPLIFIED_CHINESE);
    }

    public static boolean isTraditionalChinese() {
        return AppModel.INSTANCE.getContext().getResources().getConfiguration().locale.equals(Locale.TRADITIONAL_CHINESE);
    }

    /**
     * Any English locale (en, en_US, en_GB...) counts.
     */
    public static boolean isEnglish() {
        return Locale.ENGLISH.getLanguage().equals(AppModel.INSTANCE.getContext().getResources().getConfiguration().locale.getLanguage());
    }

    public static boolean isOtherLocale() {
        // English counts as other here too.
        return !isSimplifiedChinese() && !isTraditionalChinese();
    }
}
