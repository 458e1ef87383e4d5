/*
 * Stand-in for the crash-report SDK's entry class (no registry serves this build of it): it logs
 * the custom keys that the app sets; the non-fatal errors go through a.b (see h).
 */
package com.google.firebase.crashlytics;

import android.util.Log;

import com.google.firebase.crashlytics.a.c.h;

public class c {
    private static final c instance = new c();
    public final Core a = new Core();

    public static c a() {
        return instance;
    }

    public void a(String key, String value) {
        Log.i("CrashReport", key + " = " + value);
    }

    public static final class Core {
        public final h b = new h();
    }
}
