/*
 * Maps a language code to the numeric id that the databases store.
 */
package com.sylerel.medical.app.utils;

public final class LanguageIds {
    private static final String[] languages = {"en", "ru", "de", "fr", "es"};

    /**
     * The id that the databases use for a language: its place in the list from 1; an unknown
     * language gets the first.
     */
    public static int getId(String lang) {
        for (int i = 0; i < languages.length; i++) {
            // For example, "de" is third in the list, so it gives 3; "it" or null is not found and
            // gives 1.
            if (languages[i].equals(lang)) {
                return i + 1;
            }
        }
        return 1;
    }
}
