/*
 * Builds a Locale from a bare language code, with no country or variant.
 */
package com.sylerel.medical.app.ui.common;

import java.util.Locale;

public final class LocaleUtils {
    public static Locale forLanguage(String lang) {
        return new Locale(lang);
    }
}
