/*
 * Keeps ad switches in static fields: one is persisted to a private SharedPreferences file and one
 * lasts only for the running process. loadAdsOption must run first so the saved flag is in memory
 * before the checks read it.
 */
package com.sylerel.medical.app.utils.ads;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylerel.medical.app.data.models.StaticData;

public final class AdsManager {
    private static boolean adsDisabled = false;
    private static boolean sessionAdsDisabled = false;

    /**
     * True when StaticData.needAdsShow is false or the saved disable flag is set.
     */
    public static boolean isAdsAllowed() {
        return !StaticData.needAdsShow || adsDisabled;
    }

    /**
     * Adds the session-only flag on top of isAdsAllowed.
     */
    public static boolean isAdsBlocked() {
        return sessionAdsDisabled || isAdsAllowed();
    }

    public static void disableAdsForSession() {
        sessionAdsDisabled = true;
    }

    public static void saveAdsOption(Context context, AdsOption option, boolean isDisabled) {
        SharedPreferences.Editor edit = context.getSharedPreferences("com.soft24hours.directorys.directorynames.free.settings", 0).edit();
        switch (option) {
            case DISABLE_ADS:
                edit.putBoolean("disabledADS", isDisabled);
                adsDisabled = isDisabled;
                break;
            default:
                break;
        }
        edit.apply();
    }

    public static void loadAdsOption(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("com.soft24hours.directorys.directorynames.free.settings", 0);
        // An empty preferences file resets the flag to false.
        if (sharedPreferences.getAll().size() == 0) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.clear().apply();
            adsDisabled = false;
            return;
        }
        adsDisabled = sharedPreferences.getBoolean("disabledADS", false);
    }

    public enum AdsOption {
        DISABLE_ADS
    }
}
