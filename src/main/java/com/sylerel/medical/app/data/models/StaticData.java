/*
 * Mutable settings shared by the whole process and read directly by adapters, queries and screens;
 * a change takes effect on the next read.
 */
package com.sylerel.medical.app.data.models;

/**
 * Settings the app reads process-wide.
 */
public final class StaticData {
    /**
     * LanguageIds turns this language code into a database id.
     */
    public static String lang = "en";
    /**
     * 0 is the light theme, anything else the dark one.
     */
    public static int theme = 0;
    /**
     * True while the images ship in the app's assets; false points their urls at the remote host.
     */
    public static boolean moduleAssets = true;
    public static int fontSize = 18;
    /**
     * The free app shows ads.
     */
    public static boolean needAdsShow = true;
}
